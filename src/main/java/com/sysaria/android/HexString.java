package com.sysaria.android;

import java.nio.charset.StandardCharsets;

public class HexString {

	/**
	 * Turns hex pairs ("3c62" is "<b") into bytes and reads them as UTF-8 text.
	 */
	public static String Asc2Bin(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
