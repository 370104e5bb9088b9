package com.lanrotor.anywhere.util.cryptography;

/**
 * Utility class to perform cryptographic operation requested by the application.
 */
public class ANWCryptography {
	
	/**
	 * Encrypts/Decrypts data using XOR algorithm.
	 *
	 * @param data the data to treat
	 * @param passKey the key used to encrypt/decrypt the data
	 * @return the encrypted/decrypted data
	 */
	public static byte[] crypt(final byte[] data, final byte[] passKey) {
		byte[] dataArray = new byte[data.length];
        
        int pos = 0;
        for(int i = 0; i < dataArray.length; i++) {
            dataArray[i] = (byte) (data[i] ^ passKey[pos % passKey.length]);
            pos++;
        }
        
        return dataArray;	
	}
}
