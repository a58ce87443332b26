package com.veltera.debugger.commands;

/**
 * Command with id 41; its string id, usage and help page are all empty, so it has no typed form
 * and no help text.
 */
public class ConnectCommand implements DebugCommand {

  private static final long serialVersionUID = 1L;
	/**
	 * Field ID.
	 * int ID
	 */
	public final static int ID=41;
  
  /**
	 * Field SHORT_DESCRIPTION.
	 * @type String
	 */
	public final static String SHORT_DESCRIPTION=" ConnectCommand ";
	
	/**
	 * Method getId.
	 *  @return int
	 */
	public int getId() {
		// Id 41 must stay distinct from the other commands' ids, for example 42 used by
		// GetThreadsCommand.
		return ID;
	}

	/**
	 * Method getStringId.
	 *  @return String
	 */
	public String getStringId() {
  		return "";
  	}
	/**
	 * Method getUsage.
	 *  @return String
	 */
	public String getUsage() {
	 	return "";
	}
  
  /**
	 * Method getHelpPage.
	 *  @return String
	 */
  public String getHelpPage() {
      return "";
  }
    
	/**
	 * Method getShortDescription.
	 *  @return String
	 */
	public String getShortDescription() {
		return SHORT_DESCRIPTION;
	}
  
    public boolean isWholeWord() {
      return false;
    }
}
