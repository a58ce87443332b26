package com.veltera.rts;

/**
 * Callback run when the owning Monitor finalizes.
 */
public interface MonitorFinalize {
	/**
	 * The monitor is finalize
	 */
	public void monitorFinalize();
}
