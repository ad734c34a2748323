package com.jalnetec.nb.internal.network;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex and hash helpers for ids and host names.
 */
public class HashUtil {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * @return the bytes as lower-case hex, two digits per byte, or null for null
	 */
	public static String hexlify(byte[] data) {
		if (data == null) {
			return null;
		}
		char[] c = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			c[2 * i] = HEX[(data[i] >> 4) & 0x0f];
			c[2 * i + 1] = HEX[data[i] & 0x0f];
		}
		return new String(c);
	}

	/**
	 * @return the SHA-1 of the token's UTF-8 bytes in hex (40 characters, usable as a host label)
	 */
	public static String encodeToString(String token) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			return hexlify(md.digest(token.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e.toString());
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.toString());
		}
	}
}
