package com.veltera.debugger.commands;

/**
 * getThreads
 *
 *
 */
public class GetThreadsCommand implements DebugCommand 
{
  
	/**
	 * Thread listing command with id 42; like ConnectCommand it has no typed form or help text.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Field rcsid.
	 * @type String
	 */
  public final static String rcsid = "$Id$";

	/**
	 * Field ID.
	 * @type int
	 */
	public final static int ID=42;
  
  /**
	 * Field SHORT_DESCRIPTION.
	 * @type String
	 */
	public final static String SHORT_DESCRIPTION=" getThreadsCommand ";
	
	/**
	 * Field wait.
	 * @type boolean
	 */
	private boolean wait;

	/**
	 * Constructor getThreadsCommand.
	 */
	public GetThreadsCommand() {
	  // Default form leaves wait false.
	  super();
	}	// ---------------------------------------------------------------------
  
	/**
	 * Constructor getThreadsCommand.
	 * @param wait boolean
	 */
	public GetThreadsCommand(boolean wait) {
	  super();
		// Only carried for the receiver, which reads it back through getWait; this class does not
		// act on it.
		this.wait = wait;
	}	// ---------------------------------------------------------------------
	
	/**
   * Method getId.
   *  @return int
   */
	public int getId() {
		return ID;
	}	// ---------------------------------------------------------------------

	/**
	 * Method getStringId.
	 *  @return String
	 */
	public String getStringId() {
  		return "";
  }

	/**
	 * Method getShortDescription.
	 *  @return String
	 */
	public String getShortDescription() {
		return SHORT_DESCRIPTION;
	}

	/**
	 * Method getUsage.
	 *  @return String
	 */
	public String getUsage() {
  		return "";
  }
  
    public boolean isWholeWord() {
        return false;
    }
    
    /**
     * Method getHelpPage.
     * @return String
     */
    public String getHelpPage(){ 
        return "";
    }
	
	/**
	 * Method getWait.
	 * @return boolean
	 */
	public boolean getWait() {
		// False unless the boolean constructor was given true.
		return wait;
	}
}
