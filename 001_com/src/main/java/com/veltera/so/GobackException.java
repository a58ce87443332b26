package com.veltera.so;

/**
 * This Exception is thrown when the <code>goback</code> or the
 * <code>stop program</code> statements are executed
 */
public class GobackException extends Exception {
   /** 
    *  Create the Exception
    */   
   public GobackException() {
      // No message is set.
      super();
   }   
  /** 
    *  Create the Exception
    * @param s  The description of the exception
    */   
  public GobackException(String s) {
      // The text becomes the exception message.
      super(s);
   }   
}
