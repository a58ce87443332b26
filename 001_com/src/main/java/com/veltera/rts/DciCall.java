package com.veltera.rts;

public interface DciCall extends VelteraCall {
	
	// maximum lengths of keys and values
	public int MAX_KEY_LEN = 30;
	public int MAX_VAL_LEN = 8192;
}
