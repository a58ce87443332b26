/*
 * Tokenizer over a debugger command line. It parses command ids, hands out tokens with or without
 * commas, supports push-back and marker-based rewind, and counts tokens.
 */
package com.veltera.interfaces.debugger;

public interface IDebugTM {

	public int getCommand(String commandLine) throws Exception;

	public int getCommand() throws Exception;

	/**
	 * Pair this with rewindToMarker to return to the saved position.
	 */
	public IDebugTMMarker setMarker();

	public void rewindToMarker(IDebugTMMarker mark);

	public String getAllToken();

	public void ungetAllToken();

	public void ungetToken();

	public String getTokenAndComma();

	public String getToken(); // Get a token with no comma separators

	public int countAllTokens();

	public int countTokens();

}
