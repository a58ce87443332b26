package com.veltera.rts;

/**
 * Base64 of bytes.
 */
public class Base64 {
	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}
}
