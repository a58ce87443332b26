/*
 * Holds the runtime environment type and a live-call counter that never goes below zero, kept as
 * one shared instance in VelteraSystem under this class. The one-argument set installs an instance
 * only when none exists; force replaces it, which also resets the counter to zero.
 */
package com.veltera.rts;

/**
 * Runtime-wide record of the environment type, stored once in VelteraSystem under its own class
 * key.
 */
public class RuntimeInfo {
	
	private final RuntimeEnvironmentType environmentType;
	private int aliveCallRunCount = 0;
	
	private RuntimeInfo(RuntimeEnvironmentType environmentType) {
		super();
		this.environmentType = environmentType;
	}
	
	public RuntimeEnvironmentType getRuntimeEnvironmentType() {
		return environmentType;
	}
	
	public void incrementCallRunCount() {
		aliveCallRunCount++;
	}
	
	public void decrementCallRunCount() {
		// Clamps at zero, so an unmatched decrement leaves the count at 0.
		if (aliveCallRunCount > 0) {
			aliveCallRunCount--;
		}
	}
	
	public int getAliveCallRunCount() {
		return aliveCallRunCount;
	}
	
	public static void set(RuntimeEnvironmentType environmentType) {
		set(environmentType, false);
	}

	public static void set(RuntimeEnvironmentType environmentType, boolean force) {
		if (force || VelteraSystem.get(RuntimeInfo.class) == null) {
			VelteraSystem.set(RuntimeInfo.class, new RuntimeInfo(environmentType));
		}
	}

}
