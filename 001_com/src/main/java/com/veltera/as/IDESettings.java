/*
 * Holds the IDE settings: a name and two maps from mode name to option/value pairs. It serializes
 * itself by hand, writing the name and then each map as a mode count followed by, per mode, its
 * name, option count and option/value strings. Reading rebuilds the maps as LinkedHashMaps so the
 * stored mode and option order survives.
 */
package com.veltera.as;

import com.veltera.interfaces.runtime.IIDESettings;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedHashMap;
import java.util.Map;

public class IDESettings implements IIDESettings, Externalizable {

	private String name;
	private Map<String, Map<String, String>> modes;
	private Map<String, Map<String, String>> runtimeModes;
	
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeUTF(name);
		writeMap(modes, out);
		writeMap(runtimeModes, out);
	}

	/**
	 * A null map is written as count 0, just like an empty one, so both read back as null. Each
	 * option value passes through writeUTF, which throws on null.
	 */
	private void writeMap(Map<String, Map<String, String>> map, 
			ObjectOutput out) throws IOException {
		if (map != null) {
			out.writeInt(map.size());
			Map<String, String> options;
			for (String mode : map.keySet()) {
				out.writeUTF(mode);
				options = map.get(mode);
				out.writeInt(options.size());
				for (String option : options.keySet()) {
					out.writeUTF(option);
					out.writeUTF(options.get(option));
				}
			}
		} else {
			out.writeInt(0);
		}
	}

	private void readMap(Map<String, Map<String, String>> map, int size, 
			ObjectInput in) throws IOException {
		for (int i = 0; i < size; i++) {
			String mode = in.readUTF();
			Map<String, String> options = new LinkedHashMap<String, String>();
			map.put(mode, options);
			int sz = in.readInt();
			for (int j = 0; j < sz; j++) {
				options.put(in.readUTF(), in.readUTF());
			}
		}
	}
	
	/**
	 * Deserialization builds the object with the implicit public no-argument constructor before
	 * calling this, and the reads must follow writeExternal's order exactly. A map whose stored
	 * count is zero stays null, which getConfigurationFile answers by falling back to defaults.
	 */
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		name = in.readUTF();
		
		int size = in.readInt();
		if (size > 0) {
			modes = new LinkedHashMap<String, Map<String, String>>();
			readMap(modes, size, in);
		}
		size = in.readInt();
		if (size > 0) {
			runtimeModes = new LinkedHashMap<String, Map<String, String>>();
			readMap(runtimeModes, size, in);
		}
	}

	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the modes
	 */
	public Map<String, Map<String, String>> getModes() {
		return modes;
	}

	/**
	 * @param modes the modes to set
	 */
	public void setModes(Map<String, Map<String, String>> modes) {
		this.modes = modes;
	}

	public Map<String, Map<String, String>> getRuntimeModes() {
		return runtimeModes;
	}

	public void setRuntimeModes(Map<String, Map<String, String>> runtimeModes) {
		this.runtimeModes = runtimeModes;
	}
}
