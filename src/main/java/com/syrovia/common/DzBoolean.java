/*
 * Holds a mutable boolean and reads booleans leniently from text and from boxed, integer-holding
 * and string-holding objects. All string parsing goes through valueOf, which looks only at the
 * first non-blank character, and the other parse and equals overloads reuse it.
 */
package com.syrovia.common;

import android.text.TextUtils;

public class DzBoolean {
	public boolean value;

	public static boolean valueOf(String s) {
		return valueOf(s, false);
	}

	public static boolean valueOf(String s, boolean defValue) {
		if (TextUtils.isEmpty(s)) return defValue;
		s = s.trim();
		if (TextUtils.isEmpty(s)) return defValue;
		// Only the first character counts: "Yes" and "10" are true, "0.5" and "nope" are false,
		// and a leading 'o' needs an 'n' next, so "on" is true while "off" and "o" are false; any
		// other start returns defValue.
		switch (s.charAt(0)) {
		case 't':
		case 'T':
		case 'y':
		case 'Y':
		case '+':
		case '1':
		case '2':
		case '3':
		case '4':
		case '5':
		case '6':
		case '7':
		case '8':
		case '9':
			// yes, true, +, 1..9
			return true;
		case 'o':
		case 'O':
			if (s.length() == 1) return false;
			// on
			return s.charAt(1) == 'n' || s.charAt(1) == 'N';
		case 'f':
		case 'F':
		case '-':
		case '0':
			// false, -, 0
			return false;
		case 'n':
		case 'N':
			// no
			return false;
		}
		return defValue;
	}

	public static boolean parse(String s) {
		return parse(s, false);
	}

	public static boolean parse(String s, boolean defValue) {
		return valueOf(s, defValue);
	}

	/**
	 * Returns a new holder, with non-zero integers read as true; null means a null, unsupported or
	 * empty-string input, so callers must tell that apart from false.
	 */
	public static DzBoolean parse(Object o) {
		if (o == null) return null;
		if (o instanceof DzBoolean) return new DzBoolean(((DzBoolean) o).value);
		if (o instanceof Boolean) return new DzBoolean(((Boolean) o).booleanValue());
		if (o instanceof DzInteger) return new DzBoolean((((DzInteger) o).value != 0));
		if (o instanceof Integer) return new DzBoolean((((Integer) o).intValue() != 0));
		if (o instanceof DzString) {
			String s = ((DzString) o).value;
			if (!TextUtils.isEmpty(s)) {
				return new DzBoolean(valueOf(s));
			}
		}
		if (o instanceof String) {
			String s = ((String) o).trim();
			if (!TextUtils.isEmpty(s)) {
				return new DzBoolean(valueOf(s));
			}
		}
		return null;
	}

	public DzBoolean() {
		value = false;
	}

	public DzBoolean(boolean b) {
		value = b;
	}

	public DzBoolean(String s) {
		value = valueOf(s);
	}

	public DzBoolean(DzBoolean o) {
		value = o.value;
	}

	public boolean equals(DzBoolean o) {
		return o != null && value == o.value;
	}

	public boolean equals(Boolean o) {
		return o != null && value == o.booleanValue();
	}

	public boolean equals(DzString o) {
		return o != null && value == parse(o.value);
	}

	public boolean equals(String o) {
		return !TextUtils.isEmpty(o) && value == parse(o);
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) return false;
		if (o instanceof DzBoolean) return equals((DzBoolean) o);
		if (o instanceof Boolean) return equals((Boolean) o);
		// A DzString compares by its text, so an empty text never equals.
		if (o instanceof DzString) return equals(((DzString) o).value);
		if (o instanceof String) return equals((String) o);
		return super.equals(o);
	}

	@Override
	public String toString() {
		// valueOf reads "yes" and "no" back to the same value.
		return value ? "yes" : "no";
	}

	@Override
	public int hashCode() {
		// 该hashcode与Android的Boolean.hashCode算法一致
		return value ? 1231 : 1237;
	}
}
