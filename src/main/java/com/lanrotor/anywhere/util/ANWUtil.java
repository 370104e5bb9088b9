/*
 * Collects static helpers for strings, chat markup, phone numbers, a blinking text color and
 * bitmaps. The regex helpers compile case-insensitive patterns, and the chat helpers use them to
 * split a message into a bold sender prefix and its body. The bitmap helpers share a debug counter
 * that each successful createBitmap raises and recycleBitmap lowers, so bitmaps made here should
 * be freed through recycleBitmap for the logged count to mean anything.
 */
package com.lanrotor.anywhere.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.lanrotor.anywhere.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ANWUtil {
  private final static String TAG = "ANW_Util";

  public final static boolean isEmpty(String msg) {
    // Whitespace-only text counts as empty.
    return msg == null || msg.trim().length() == 0;
  }

  public final static Matcher regexPattern(String strPattern, StringBuffer data) {

    return regexPattern(strPattern, data.toString());
  }

  public final static Matcher regexPattern(String strPattern, String data) {

    // The pattern is compiled on every call and matches case-insensitively.
    Pattern pattern = Pattern.compile(strPattern, Pattern.CASE_INSENSITIVE);

    return pattern.matcher(data);
  }

  public final static String cleanData(String data) {
    // Tag removal is case-sensitive and exact, so <SCRIPT> or a tag carrying attributes is left in
    // place.
    return data.replaceAll("<script>", "").replaceAll("</script>", "").replaceAll("\n", "").replaceAll("\r", "");
  }

  public final static String getChatSenderFromMessage(String chatMessage) {

    String returnValue = null;

    // Matches only a bold prefix at the very start: "<b class=x>user1: </b>hi" gives "user1", and
    // text without that prefix gives null.
    Matcher matcher = regexPattern("^<b\\b[^>]*>(.*?): </b>", chatMessage);

    if (matcher.find()) {
      if (matcher.groupCount() > 0) {

        returnValue = matcher.group(1);
      }
    }

    return returnValue;
  }

  public final static String getChatMessageFromMessage(String chatMessage) {

    String returnValue = null;

    Matcher matcher = regexPattern("^<b\\b[^>]*>(.*?): </b>", chatMessage);

    if (matcher.find()) {
      if (matcher.groupCount() > 0) {

        // Because of the ^ anchor the whole match starts at index 0, so its length is where the
        // body begins; the example above yields "hi".
        returnValue = chatMessage.substring(matcher.group(0).length());
      }
    }

    return returnValue;
  }

  public final static String filterEscapedChars(String stringToFilter) {

    // The regex matches a backslash followed by a quote, turning \' into '.
    return stringToFilter.replaceAll("\\\\\'", "\'");
  }

  public final static void playSound(Context aContext) {
  }

  public final static void tick(final Context aContext, final TextView aTextView, final boolean aStayBlink) {
    final int colorBlink = aContext.getResources().getColor(R.color.color_tar_bar_text_selected);
    final int colorNormal = aContext.getResources().getColor(R.color.color_tab_bar_text);
    
    // Alternates the two colors every 500 ms for 3 s, starting with the highlight color, then
    // settles on the highlight or the normal color according to aStayBlink.
    new CountDownTimer(3000, 500) {

      private boolean blink = true;
      
      
      public void onTick(long millisUntilFinished) {
        aTextView.setTextColor(blink ? colorBlink : colorNormal);
        blink = !blink;
      }

      public void onFinish() {
        aTextView.setTextColor(aStayBlink ? colorBlink : colorNormal);
      }

    }.start();
  }

  public final static String checkPhoneNumber(String aString) {

    int index;
    int lastIndex;

    ANWDebug.log(TAG, "Number before: " + aString);
    String nb = aString;
    // Example: "+33(0)1-23/45" is cut at "/" to "+33(0)1-23", then loses its dashes and "(0)" to
    // become "+33123".
    if ((index = aString.indexOf("/")) >= 0)
      nb = aString.substring(0, index);
    nb = nb.replaceAll("-", "");
    nb = nb.replaceAll("\\(0\\)", "");
    // Plus signs after the first character become commas behind a leading '+': "+331+44" gives
    // "+331,44".
    if ((lastIndex = nb.indexOf("+", 1)) > 0) {
      nb = "+" + nb.substring(1).replaceAll("\\+", ",");
    }

    ANWDebug.log(TAG, "Number after: " + nb);

    return nb;
  }

  private static String bitmapDebugCounterToken = "bitmapDebugCounterToken";
  /**
   * Holds the number of bitmaps made through createBitmap minus those passed to recycleBitmap,
   * changed under the token lock; it is only logged.
   */
  private static int bitmapDebugCounter = 0;

  private static final void incrementeBitmapDebugCounter(Bitmap aBitmap, String aUrl) {
    synchronized (bitmapDebugCounterToken) {
      ++bitmapDebugCounter;
    }

    ANWDebug.log(TAG, "incrementeBitmapDebugCounter: " + bitmapDebugCounter + "(" + aBitmap.toString() + ")", ANWDebug.eSeverityType.DEBUG);
  }

  private static final void decrementeBitmapDebugCounter(Bitmap aBitmap) {
    synchronized (bitmapDebugCounterToken) {
      --bitmapDebugCounter;
    }

    ANWDebug.log(TAG, "decrementeBitmapDebugCounter: " + bitmapDebugCounter + "(" + aBitmap.toString() + ")", ANWDebug.eSeverityType.DEBUG);
  }

  public final static Bitmap createBitmap(Bitmap aBitmap) {
    Bitmap newBitmap = Bitmap.createBitmap(aBitmap);

    incrementeBitmapDebugCounter(newBitmap, null);

    return newBitmap;
  }

  public final static Bitmap createBitmap(int aBitmapWidth, int aBitmapHeight, Bitmap.Config aBitmapConfig) {
    Bitmap newBitmap = Bitmap.createBitmap(aBitmapWidth, aBitmapHeight, aBitmapConfig);

    incrementeBitmapDebugCounter(newBitmap, null);

    return newBitmap;
  }

  public final static Bitmap createBitmap(byte[] value, String aUrl) {

    Bitmap newBitmap = BitmapFactory.decodeByteArray(value, 0, value.length);

    // An undecodable array makes decodeByteArray return null, which is passed back without being
    // counted.
    if (null != newBitmap)
      incrementeBitmapDebugCounter(newBitmap, aUrl);

    return newBitmap;
  }

  public final static void recycleBitmap(Bitmap aBitmap) {
    recycleBitmap(aBitmap, null);
  }

  public final static void recycleBitmap(Bitmap aBitmap, String aBitmapUrl) {
    // A null bitmap is ignored; otherwise the bitmap is logged, uncounted and recycled, after
    // which it can no longer be drawn.
    if (null != aBitmap) {

      if (null != aBitmapUrl)
        ANWDebug.log(TAG, "RecycleBitmap: " + aBitmapUrl + "(" + aBitmap.toString() + ")", ANWDebug.eSeverityType.DEBUG);
      else
        ANWDebug.log(TAG, "RecycleBitmap: " + "(" + aBitmap.toString() + ")", ANWDebug.eSeverityType.DEBUG);

      decrementeBitmapDebugCounter(aBitmap);
      
      System.gc();
      
      aBitmap.recycle();
    }
  }
}
