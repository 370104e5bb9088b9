/*
 * XORs each byte with the key repeated cyclically, so a second call with that key restores the
 * input.
 */
package com.lanlevio.smartmeeting.util.cryptography;

public class ANWCryptography {

    public static byte[] crypt(byte[] data, byte[] key) {

        byte[] dataArray = new byte[data.length];

        for (int i = 0; i < dataArray.length; i++) {
            dataArray[i] = (byte) (data[i] ^ key[i % (key.length)]);
        }

        return dataArray;
    }
}
