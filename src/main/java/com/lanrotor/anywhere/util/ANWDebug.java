/*
 * Sends debug text to the Android log. The log overloads check a compile-time switch and a prefix
 * filter before writing. The exception overloads fold the throwable's message and its stack frames
 * into one error-level entry, and the nested enum maps severity names to the platform's numeric
 * priorities.
 */
package com.lanrotor.anywhere.util;

import android.util.Log;

public final class ANWDebug {

  private static final boolean DEBUG_ACTIVATED = true;
  private static final String DEBUG_FILTER = "";  
  
  /**
   * Lets a message through when it is null or starts with the filter prefix; a null filter lets
   * everything through.
   */
  private static final boolean debugFilter(String msg)
  {
    if (DEBUG_FILTER == null)
      return true;
    if (msg == null)
      return true;
    if (msg.startsWith(DEBUG_FILTER))
      return true;
    return false;
  }
    
  public static final void log(String ClassName, String msg) {

    if (DEBUG_ACTIVATED)
      if (debugFilter(msg))
        Log.v(ClassName, "" + msg);
  }
  public static final void log(String ClassName, String txt, Throwable ex) {
    // A null throwable writes nothing.
    if (null != ex) {
      
      String errorMsg = "Exception message: " + ex.getMessage();
      
      log(ClassName, txt + " (" + errorMsg + ")\n" + stackTraceToString(ex.getStackTrace()), eSeverityType.ERROR);   
    }
  }
  public static final void log(String ClassName, Throwable ex) {
    log(ClassName, "EXCEPTION", ex);
  }  
  
  
  public static final void log(String ClassName, String txt, eSeverityType eSeverity)
  {
    if (DEBUG_ACTIVATED)
      if (debugFilter(txt))
        Log.println(eSeverity.getValue(), ClassName, "" + txt);
  }


  
  
  /**
   * Unlike the log overloads, this writes without checking the switch or the filter.
   */
  public static final void logStackTrace(String ClassName, String txt, eSeverityType eSeverity)
  {
    StackTraceElement[] elements = Thread.currentThread().getStackTrace();
    Log.println(eSeverity.getValue(), ClassName, txt + "\n"  + stackTraceToString(elements));   
  }
 
  /**
   * Writes one frame per line, each ending in a newline; an empty array yields an empty string.
   */
  public static final String stackTraceToString(StackTraceElement[] stackTraceElements)
  {
    StringBuilder sb = new StringBuilder();
    for(StackTraceElement element : stackTraceElements)
    {
        sb.append(element.toString());
        sb.append("\n");
    }
    return sb.toString();
  }
  public enum eSeverityType
  {
    VERBOSE(Log.VERBOSE),DEBUG(Log.DEBUG),INFO(Log.INFO),WARN(Log.WARN),ERROR(Log.ERROR),ASSERT(Log.ASSERT);
    private final int value;
    private eSeverityType(int newValue)
    {
      value = newValue;
    }
    public int getValue(){ return value; }
  }
}
