package com.veltera.as;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Properties;

/**
 * Checks a user's answer to a login challenge against the password file. A challenge is the name
 * of the digest algorithm, a separator byte and 16 random bytes (16 random bytes alone: MD5).
 * The password file holds, for each user name, "id,digest": the user id (0 for the administrator)
 * and the hex digest of the password made with that algorithm. The answer must be the digest of
 * the challenge followed by the password digest.
 */
public class Login {

	/**
	 * @return the user, or null when the user is unknown or the answer is wrong
	 */
	public UserData checkLogin(String userName, byte[] answer, byte[] challenge, String passwordFile)
			throws IOException {
		Properties users = new Properties();
		InputStream in = new FileInputStream(passwordFile);
		try {
			users.load(in);
		} finally {
			in.close();
		}
		String entry = users.getProperty(userName);
		int comma;
		if (entry == null || answer == null || (comma = entry.indexOf(',')) < 0) {
			return null;
		}
		String algorithm = challenge.length > 16 ? new String(challenge, 0, challenge.length - 16 - 1, "ISO-8859-1")
				: "MD5";
		String hex = entry.substring(comma + 1).trim();
		byte[] pwdDigest = new byte[hex.length() / 2];
		try {
			for (int i = 0; i < pwdDigest.length; i++) {
				pwdDigest[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			MessageDigest md = MessageDigest.getInstance(algorithm);
			md.update(challenge);
			md.update(pwdDigest);
			if (!MessageDigest.isEqual(md.digest(), answer)) {
				return null;
			}
			UserData user = new UserData();
			user.name = userName;
			user.id = Integer.parseInt(entry.substring(0, comma).trim());
			return user;
		} catch (NumberFormatException | NoSuchAlgorithmException e) {
			return null;
		}
	}

	/**
	 * A client's answer to the challenge, in hex: the digest of the challenge followed by the
	 * digest of the password (its characters as PIC N, two bytes each).
	 */
	public static String answer(byte[] challenge, String password) throws IOException {
		return answer(challenge, (byte[]) null, password);
	}

	/**
	 * The answer of a user of the password file, made with the password digest the file keeps
	 * (the server's answer for the user its session let in); null for a user it does not hold.
	 */
	public static String answer(byte[] challenge, String userName, String passwordFile) throws IOException {
		Properties users = new Properties();
		try (InputStream in = new FileInputStream(passwordFile)) {
			users.load(in);
		}
		String entry = users.getProperty(userName);
		return entry == null || entry.indexOf(',') < 0 ? null
				: answer(challenge, HexFormat.of().parseHex(entry.substring(entry.indexOf(',') + 1).trim()), null);
	}

	/** The answer made with the password digest, or with the digest of the password. */
	private static String answer(byte[] challenge, byte[] pwdDigest, String password) throws IOException {
		String algorithm = challenge.length > 16 ? new String(challenge, 0, challenge.length - 16 - 1, "ISO-8859-1")
				: "MD5";
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			if (pwdDigest == null)
				pwdDigest = md.digest(password.getBytes("UTF-16BE"));
			md.update(challenge);
			md.update(pwdDigest);
			StringBuilder hex = new StringBuilder();
			for (byte b : md.digest()) {
				hex.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
