/*
 * Named settings that hold two nested maps, modes and runtime modes, each with its own getter and
 * setter.
 */
package com.veltera.interfaces.runtime;

import java.util.Map;

public interface IIDESettings {
	public abstract String getName();

	public abstract void setName(String name);

	/**
	 * Each outer string key maps to an inner map of string keys to string values.
	 */
	public abstract Map<String, Map<String, String>> getModes();

	public abstract void setModes(Map<String, Map<String, String>> modes);

	/**
	 * @return the runtimeModes
	 */
	public abstract Map<String, Map<String, String>> getRuntimeModes();

	/**
	 * @param runtimeModes
	 *            the runtimeModes to set
	 */
	public abstract void setRuntimeModes(Map<String, Map<String, String>> runtimeModes);

}
