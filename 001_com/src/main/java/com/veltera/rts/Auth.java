package com.veltera.rts;

import com.veltera.types.CobolVar;
import com.veltera.types.PicX;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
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

	/**
	 * The digest algorithm a challenge names (MD5 for a challenge of random bytes only).
	 */
	public static String getAlgorithmFromChallenge(PicX challenge) {
		byte[] b = challenge.getBytes();
		return b.length > 16 ? new String(b, 0, b.length - 16 - 1, StandardCharsets.ISO_8859_1) : "MD5";
	}

	/**
	 * Sets vars[0] to the digest of the bytes of vars[1], vars[2] ... made with the algorithm.
	 */
	public static void getDigest(CobolVar[] vars, String algorithm) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException(algorithm, e);
		}
		for (int i = 1; i < vars.length; i++) {
			md.update(vars[i].getBytes());
		}
		vars[0].set(md.digest());
	}
}
