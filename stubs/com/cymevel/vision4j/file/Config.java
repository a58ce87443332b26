package com.cymevel.vision4j.file;

/** Stand-in for the settings of the vision4j library: the ones the runtime reads and sets. */
public class Config {
	public static final ConfigEntry V_WAIT_TIMEOUT = new ConfigEntry("wait_timeout", 100);
	public static final ConfigEntry V_MAX_FILES = new ConfigEntry("max_files", 256);
	public static final ConfigEntry[] ALL_STATIC_ENTRIES = { V_WAIT_TIMEOUT, V_MAX_FILES };

	public final ConfigEntry[] ALL_ENTRIES = {};
	/** 1: reads take no record lock */
	public int F_NO_LOCK;
}
