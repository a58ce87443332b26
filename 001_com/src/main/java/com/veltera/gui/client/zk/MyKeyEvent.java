/*
 * Plain holder for one key press: key code, key character and the Shift, Control and Alt states,
 * each with its own getter and setter.
 */
package com.veltera.gui.client.zk;

public class MyKeyEvent {
	public static final String rcsid = "$Id: MyKeyEvent.java 15632 2013-03-26 13:06:23Z developer1 $";
	int keycode;
	char keychar;
	boolean shiftdown;
	boolean controldown;
	boolean altdown;
	
	public void setKeyCode(int k) { keycode = k; }
	public int getKeyCode() { return keycode; }
	public void setKeyChar(char k) { keychar = k; }
	public char getKeyChar() { return keychar; }
	public boolean isShiftDown() { return shiftdown; }
	public boolean isControlDown() { return controldown; }
	public boolean isAltDown() { return altdown; }
	public void setShiftDown(boolean b) { shiftdown = b; }
	public void setControlDown(boolean b) { controldown = b; }
	public void setAltDown(boolean b) { altdown = b; }
}
