package com.veltera.as;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.veltera.rts.Auth;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The login of the application server: a user answers the server's challenge with the digest of
 * the challenge and of the password digest kept in the password file.
 */
public class LoginTest {

	@TempDir
	File dir;

	private static byte[] answer(byte[] challenge, byte[] pwdDigest) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(challenge);
		md.update(pwdDigest);
		return md.digest();
	}

	@Test
	void answerToTheChallengeLogsInAndAnythingElseIsRefused() throws Exception {
		byte[] pwdDigest = MessageDigest.getInstance("SHA-1").digest("secret".getBytes(StandardCharsets.UTF_16BE));
		StringBuilder hex = new StringBuilder();
		for (byte b : pwdDigest) {
			hex.append(String.format("%02x", b));
		}
		File passwords = new File(dir, "password.properties");
		Files.write(passwords.toPath(), ("admin=0," + hex + "\nguest=7," + hex + "\n").getBytes(StandardCharsets.ISO_8859_1));

		byte[] challenge = Auth.newChallenge();
		UserData admin = new Login().checkLogin("admin", answer(challenge, pwdDigest), challenge, passwords.getPath());
		assertNotNull(admin);
		assertEquals(0, admin.getId());
		assertEquals(7, new Login().checkLogin("guest", answer(challenge, pwdDigest), challenge, passwords.getPath()).getId());

		// an answer to another challenge, a wrong password, an unknown user
		assertNull(new Login().checkLogin("admin", answer(Auth.newChallenge(), pwdDigest), challenge, passwords.getPath()));
		assertNull(new Login().checkLogin("admin", answer(challenge, new byte[20]), challenge, passwords.getPath()));
		assertNull(new Login().checkLogin("nobody", answer(challenge, pwdDigest), challenge, passwords.getPath()));
	}
}
