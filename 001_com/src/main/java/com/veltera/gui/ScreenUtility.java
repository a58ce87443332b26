package com.veltera.gui;

import com.veltera.rts.VelteraSystem;

/**
 * Screen helpers of the runtime.
 */
public class ScreenUtility {

	/**
	 * The GUI factory of the runtime environment; null while no GUI has been set up.
	 */
	public static GuiFactory getGuiFactory() {
		return (GuiFactory) VelteraSystem.get(GuiFactory.class);
	}
}
