package com.veltera.rts;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * Login challenges of the application server. A challenge is the name of the digest algorithm, a
 * zero byte and 16 random bytes; the client answers with the digest of the challenge followed by
 * the digest of the password (see com.veltera.as.Login).
 */
public class Auth {
	private static final String ALGORITHM = "SHA-1";
	private static final SecureRandom random = new SecureRandom();

	public static byte[] newChallenge() {
		byte[] name = ALGORITHM.getBytes(StandardCharsets.ISO_8859_1);
		byte[] challenge = new byte[name.length + 1 + 16];
		System.arraycopy(name, 0, challenge, 0, name.length);
		byte[] rand = new byte[16];
		random.nextBytes(rand);
		System.arraycopy(rand, 0, challenge, name.length + 1, 16);
		return challenge;
	}

	/**
	 * The challenge of a server that asks no login.
	 */
	public static byte[] nullChallenge() {
		return new byte[16];
	}
}
