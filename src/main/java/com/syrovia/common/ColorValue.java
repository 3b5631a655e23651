/*
 * Holds one or more ARGB colours in an int array, built from an Integer, another ColorValue or a
 * delimited hex string. Equality and hashing both use the array contents, so values with the same
 * colours in the same order compare and hash alike. toString writes them back as comma-separated
 * six-digit hex without alpha.
 */
package com.syrovia.common;

import android.graphics.Color;

import java.util.Arrays;

public class ColorValue {
	public int[] values;

	public static int toGray(int color) {
		// Weighted channel sum whose weights add up to 1.0, e.g. pure red 0xFF0000 gives 255*0.213
		// = 54.3, truncated to 54.
		return Math.min((int) (Color.red(color)*0.213F + Color.green(color)*0.715F + Color.blue(color)*0.072F), 255);
	}

	public static ColorValue parse(Object v) {
		if (v == null) {
			return null;
		} else if (v instanceof Integer) {
			return new ColorValue(((Integer) v).intValue());
		} else if (v instanceof ColorValue) {
			// The new instance is given the same array reference, not a copy.
			return new ColorValue(((ColorValue) v).values);
		} else if (v instanceof String) {
			String[] vs = StringUtils.splitByDelimiters(((String) v).trim());
			if (vs != null && vs.length > 0) {
				int[] buf = new int[vs.length];
				for (int i = 0; i < vs.length; ++i) {
					String s = vs[i];
					// One empty token rejects the whole string rather than skipping it.
					if (StringUtils.isEmpty(s)) {
						return null;
					} else if (s.startsWith("0x")) {
						s = StringUtils.substringFrom(s, 2);
					}

					try {
						long l = Long.parseLong(s, 16);
						// Alpha is forced to opaque, so "ff8000" or "0xff8000" becomes 0xFFFF8000.
						buf[i] = (int) (l | 0xFF000000L);
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}
				return new ColorValue(buf);
			}
		}
		return null;
	}

	public ColorValue(int color) {
		values = new int[1];
		values[0] = color;
	}

	public ColorValue(int[] colors) {
		this.values = colors;
	}

	public boolean sameColor(ColorValue other) {
		if (other == null) {
			return false;
		} else {
			return arraysEqual(values, other.values);
		}
	}

	public boolean arraysEqual(int[] a1, int[] a2) {
		if (a1 == null || a2 == null) {
			return false;
		} else if (a1.length != a2.length) {
			return false;
		} else {
			try {
				for (int index = 0; index < a1.length; index++) {
					if (a1[index] != a2[index]) {
						return false;
					}
				}
				return true;
			} catch (Throwable t) {
				t.printStackTrace();
				return false;
			}
		}

	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		} else if (o instanceof ColorValue) {
			return sameColor((ColorValue) o);
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		return Arrays.hashCode(values);
	}
	
	@Override
	public String toString() {
		String rs = "";
		if (values != null && values.length > 0) {
			for (int i = 0; i < values.length; ++i) {
				// Masks off alpha and zero-pads to six digits, e.g. 0xFF0000FF gives "0000ff".
				String cs = String.format("%6s", Integer.toHexString(values[i] & 0xFFFFFF)).replace(' ', '0');
				if (i == 0) {
					rs += cs;
				} else {
					rs += "," + cs;
				}
			}
		}
		return rs;
	}
}
