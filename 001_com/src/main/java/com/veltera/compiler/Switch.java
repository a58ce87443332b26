package com.veltera.compiler;

/**
 * A switch of the SPECIAL-NAMES paragraph (SWITCH-n IS mnemonic ON STATUS IS cond OFF STATUS IS
 * cond): its mnemonic name, the names of its two conditions and the item holding its state.
 */
public class Switch {
	final int number;
	String mnemonic;
	String condNameOn;
	String condNameOff;
	VariableDeclaration var;

	public Switch(int number) {
		this.number = number;
	}

	/** The mnemonic name of the switch. */
	public String getName() {
		return mnemonic;
	}
}
