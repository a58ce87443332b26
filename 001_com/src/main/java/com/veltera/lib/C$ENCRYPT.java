package com.veltera.lib;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraCall;
import com.veltera.types.NumericVar;

/**
 * Encodes an item; C$DECRYPT gives it back with the same key.
 */
public class C$ENCRYPT implements VelteraCall {

	public Object call(Object[] p) {
		long result = -1;
		// item, length and key; a fourth item, when given, is taken as the initial vector
		if (p != null && p.length > 2) {
			result = enDeCrypt((ICobolVar) p[0], (ICobolVar) p[1], (ICobolVar) p[2], false,
					p.length > 3 ? (ICobolVar) p[3] : null);
		}
		return NumericVar.literal(result, false);
	}

	/**
	 * Changes the first length bytes of item in place with AES in counter mode, which keeps the
	 * length: the same call with decrypt true gives them back. Returns 0, or -1 on error.
	 */
	public static long enDeCrypt(ICobolVar item, ICobolVar length, ICobolVar key, boolean decrypt, ICobolVar extra) {
		byte[] data = item.getBytes();
		int len = Math.min(length.toint(), data.length);
		if (len < 0)
			return -1;
		try {
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			byte[] k = sha.digest(key.toString().trim().getBytes());
			byte[] iv = sha.digest(extra == null ? new byte[0] : extra.toString().trim().getBytes());
			Cipher c = Cipher.getInstance("AES/CTR/NoPadding");
			c.init(decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, new SecretKeySpec(k, 0, 16, "AES"),
					new IvParameterSpec(iv, 0, 16));
			c.doFinal(data, 0, len, data, 0);
		} catch (Exception e) {
			return -1;
		}
		// through the item's (1:) view, so a numeric item takes the bytes as they are
		item.intISub(1).set(data, 0, data.length, false);
		return 0;
	}

	public void finalize() {
	}

	public void perform(int startLine, int statement) {
	}

}
