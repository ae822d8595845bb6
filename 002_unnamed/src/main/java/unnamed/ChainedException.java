/*
 * Wraps a lower-level Throwable with an optional message and parser position, so that printing the
 * exception also shows the underlying failure's trace.
 */
package unnamed;

/** 
 * Exception which preserves caused-by stack trace. 
 */ 
public final class ChainedException extends Exception
{
    private Throwable cause;
    
    public ChainedException(String message, org.xmlpull.v1.XmlPullParser position, Throwable cause)
    {
      // The message is built only from the parts present. For example, message "bad", position "p"
      // and cause c give "bad (position:p) caused by: c".
      super((message == null ? "" : new StringBuffer().append(message).append(" ").toString()) + (position == null ? "" : new StringBuffer().append("(position:").append(position.getPositionDescription()).append(") ").toString()) + (cause == null ? "" : new StringBuffer().append("caused by: ").append(cause).toString()));
        this.cause = cause;
    }
      
    public final void printStackTrace()
    {
      // It holds System.err's lock so the message and the cause's trace print together.
      if (cause != null)
        synchronized (System.err)
        {
          System.err.println(new StringBuffer().append(super.getMessage()).append("; nested exception is:").toString());
          cause.printStackTrace();
        }
        else super.printStackTrace();
    }
}
