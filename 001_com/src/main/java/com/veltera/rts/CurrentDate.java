package com.veltera.rts;

import java.util.GregorianCalendar;

/**
 * CurrentDate provides the current date.
 * 
 */
public class CurrentDate {

	/** Returns the current date.
	 * 
	 * @return the current date.
	 */
	public static GregorianCalendar get() {
		// Subclasses registered through set() can supply a fixed or shifted date by overriding
		// now().
		CurrentDate t = (CurrentDate)VelteraSystem.get(CurrentDate.class);
		if (t == null) {
			VelteraSystem.set(CurrentDate.class, t = new CurrentDate());
		}
		return t.now();
	}
	
	public static void set(CurrentDate now) {
		VelteraSystem.set(CurrentDate.class, now);
	}
	
	/**
	 * Returns a new calendar on each call, so callers may modify it freely.
	 */
	protected GregorianCalendar now(){
		return new GregorianCalendar();
	}
}
