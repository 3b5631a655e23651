/*
 * Encodes and decodes Base64 in a URL-safe alphabet: bytes run through android.util.Base64 without
 * padding or line breaks, then '+' and '/' become '-' and '_', and decode swaps them back before
 * decoding. fromChar and toChar convert between a character of that alphabet and its index.
 */
package com.syrovia.common;

import android.text.TextUtils;
import android.util.Base64;

public class DzBase64 {
	protected static final int sEncodeFlags = Base64.NO_PADDING | Base64.NO_WRAP;

	public static String encode(String s) {
		return encode(s.getBytes());
	}

	public static String encode(byte[] input) {
		if (input == null) return null;
		return encode(input, 0, input.length);
	}

	public static String encode(byte[] input, int offset, int len) {
		// A zero or negative length yields an empty string, not null.
		if (len <= 0) return "";
		try {
			// Base64, U.R.L Safe, 输出无'='
			String output = android.util.Base64.encodeToString(input, offset, len, sEncodeFlags);
			if (TextUtils.isEmpty(output)) return output;
			// For example bytes 0xFB 0xFF encode as "+/8" and come out as "-_8".
			return output.replace('+', '-').replace('/', '_').replace('=', '.');
		} catch (Throwable e) {
			return null;
		}
	}

	public static byte[] decode(String input) {
		if (input == null) return null;
		if (input.length() <= 0) return new byte[0];
		// Base64, U.R.L Safe, 输入可无'='
		input = input.replace('-', '+').replace('_', '/').replace('.', '=');
		try {
			return android.util.Base64.decode(input, Base64.NO_PADDING);
		} catch (Throwable e) {
			return null;
		}
	}

	public static int fromChar(char ch) {
		// 0 ... 25    ‘A’ ... ‘Z'
		// 26 ... 51   ‘a’ ... ‘z’
		// 52 ... 61   ‘0’ .... ‘9'
		// 62          ‘-’
		// 63          ‘_’
		// 64          ‘.’
		// other       -1
		if (ch >= 'A' && ch <= 'Z') return ch - 'A';
		// For example 'c' gives 2 + 26 = 28, and toChar(28) returns 'c'.
		if (ch >= 'a' && ch <= 'z') return ch - 'a' + 26;
		if (ch >= '0' && ch <= '9') return ch - '0' + 52;
		switch (ch) {
		case '-':
			return 62;
		case '_':
			return 63;
		case '.':
			return 64;
		}
		return -1;
	}

	public static char toChar(int v) {
		if (v < 0) return 0;
		if (v < 26) return (char) ('A' + v);
		if (v < 52) return (char) ('a' + v - 26);
		if (v < 62) return (char) ('0' + v - 52);
		if (v == 62)
			return '-';
		if (v == 63)
			return '_';
		return 0;
	}

}
