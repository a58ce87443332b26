package com.veltera.rts;

public class ContextEnv {

    /**
     * Displays a message on the standard error stream.
     * 
     * @param is_error
     *            true if this is an error message
     * @param message
     *            the message
     * @param lineFeed
     *            true displays a new line after the message and false write the message without any trailing spaces. 
     */
    public void displayUponSysErr(boolean is_error, String message,
    		boolean lineFeed) {
    	// The is_error flag is not consulted; both error and normal messages go to standard error.
    	if (lineFeed) {
    		System.err.println(message);
        } else {
        	System.err.print(message);
        }
    }
    
    
    /**
     * Returns the value of the environment variable with specified name. 
     * 
     * @param  name the environment variable name.
     * @return the string value of the variable, null if it doesn't exist
     */
    public String getProperty(String name) {
    	// Reads the process environment, not Java system properties, despite the method name.
    	return System.getenv(name);
    }
    
    /**
     * Returns the current instance.
     * @return the current instance
     */
    public static ContextEnv get() {
    	// One instance per VelteraSystem context, created lazily on first use and cached for later
    	// calls.
    	ContextEnv gui = (ContextEnv) VelteraSystem.get(ContextEnv.class);
        if (gui == null) {
        	gui = new ContextEnv();
        	VelteraSystem.set(ContextEnv.class, gui);
        }
        return gui;
    }
    
    /**
     * Sets the current instance.
     * @param gui the instance to use
     */
    public static void set(ContextEnv gui) {
    	// Replaces the cached instance, so later get() calls return this one instead of a default.
    	VelteraSystem.set(ContextEnv.class, gui);
    }
    
}
