package com.syrovia.common;

import android.text.TextUtils;

/**
 * Integer值对象封装类
 * @see Integer
 */
public class IntValue {

	/**
	 * 数值
	 */
	public int value;

	/**
	 * 通过整数值构造Integer值对象
	 *
	 * @param aValue
	 *
	 * @see #IntValue(long)
	 */
	public IntValue(int aValue) {
		value = aValue;
	}

	/**
	 * 通过长整数值构造Integer值对象，取低32位的值
	 *
	 * @param aValue
	 *
	 * @see #IntValue(int)
	 */
	public IntValue(long aValue) {
		// Keeps only the low 32 bits, so 0x100000001L becomes 1 and 0xFFFFFFFFL becomes -1.
		value = (int)aValue;
	}

	/**
	 * Integer默认构造函数，不包含值
	 */
	public IntValue() {
	}

	/**
	 * 格式化<tt>aValue</tt>，以十进制的带符号文字表示, 无长度限制
	 * 
	 * @param aValue
	 *            要格式化的数值
	 * @return 返回格式化后的文字
	 * @see #formatDecimalPadded(int, int)
	 */
	public static String formatDecimal(int aValue) {
		return formatDecimalPadded(aValue, 0);
	}

	/**
	 * 格式化<tt>aValue</tt>，以十进制的带符号文字表示, 不足长度前补零
	 *
	 * @param aValue
	 *            要格式化的数值
	 * @param aMinLength
	 *            长度限制，长度不足会在文字前补零
	 * @return 返回格式化后的文字
	 * @see #formatDecimal(int)
	 * @see StringUtils#repeatChar(char, int)
	 */
	static public String formatDecimalPadded(int aValue, int aMinLength) {
		String valueText = Integer.toString(aValue);
		if (valueText.length() >= aMinLength)
			return valueText;
		// Pads with zeros up to aMinLength, e.g. 42 with length 5 gives "00042". A length of zero
		// or less returns the plain text.
		return StringUtils.repeatChar('0', aMinLength - valueText.length()) + valueText;
	}

	/**
	 * 取Integer值的第1个字节（位8-15）
	 * 
	 * @param aValue
	 *            Integer值
	 * @return 返回Integer值的第1个字节
	 * @see #byte0OfInt(int)
	 */
	static public byte byte1OfInt(int aValue) {
		// The unsigned shift plus mask keeps bits 8-15 only, e.g. 0x1234 gives 0x12.
		return (byte)((aValue >>> 8) & 0xFF);
	}

	/**
	 * 取Short值的高字节，第一个字节
	 * 
	 * @param aValue
	 *            Short值
	 * @return 返回Short值的高字节
	 * @see #byte0OfShort(short)
	 */
	static public byte byte1OfShort(short aValue) {
		// The short is widened to int with sign extension first, so the mask is needed to keep
		// bits 8-15; (short)0xFF00 gives (byte)0xFF.
		return (byte)((aValue >>> 8) & 0xFF);
	}

	/**
	 * 取Integer值的低字节，第零个字节
	 * 
	 * @param aValue
	 * @return 返回Integer值的低字节
	 * @see #byte1OfInt(int)
	 */
	static public byte byte0OfInt(int aValue) {
		return (byte)(aValue & 0xFF);
	}

	/**
	 * 取Short值的低字节，第零个字节
	 *
	 * @param aValue
	 * @return 返回Short值的低字节
	 * @see #byte1OfShort(short)
	 */
	static public byte byte0OfShort(short aValue) {
		return (byte)(aValue & 0xFF);
	}

	/**
	 * 根据<tt>aValue</tt>的类型，转换为Integer值
	 * 
	 * @param aValue
	 *            转换值
	 * @param aDefaultIntValue
	 *            转换失败时的默认值
	 * @return <tt>aValue</tt>为Integer型时，直接返回它<br>
	 *         <tt>aValue</tt>为Integer值时，直接返回它的数值<br>
	 *         <tt>aValue</tt>为String时，转换到Integer值, 转换失败则返回默认值
	 *         <tt>aDefaultValue</tt><br>
	 *         其它情况返回默认值 <tt>aDefaultValue</tt>
	 * @see #parseIntOrDefault(String, int)
	 */
	static public int getIntOrDefault(Object aValue, int aDefaultIntValue) {
		if (aValue != null) {
			// Unboxes the Integer directly. Any type not listed below falls through to the
			// default.
			if (aValue instanceof Integer)
				return (Integer)aValue;

			if (aValue instanceof IntValue)
				return ((IntValue)aValue).value;

			if (aValue instanceof String)
				return parseIntOrDefault((String)aValue, aDefaultIntValue);
		}
		return aDefaultIntValue;
	}

	/**
	 * 将String转换为Integer值
	 *
	 * @param aValue
	 *            转换值
	 * @param aDefaultIntValue
	 *            转换失败时的默认值
	 * @return 转换成功返回转换的Integer值，否则返回默认值
	 *         <tt>aDefaultIntValue</tt>
	 * @see #parseValue(Object)
	 * @see #getIntOrDefault(Object, int)
	 */
	public static int parseIntOrDefault(String aValue, int aDefaultIntValue) {
		IntValue value = parseValue(aValue);
		return (value == null) ? aDefaultIntValue : value.value;
	}

	/**
	 * 将Object转换为Integer值对象
	 *
	 * @param aValue
	 *            转换值
	 * @return <tt>aValue</tt>为null时，返回null<br>
	 *         <tt>aValue</tt>为Integer型、Integer值时，返回它的实例<br>
	 *         <tt>aValue</tt>为String时，转换到Integer值，转换失败则返回null<br>
	 *         其它情况返回null
	 * @see #getIntOrDefault(Object, int)
	 */
	public static IntValue parseValue(Object aValue) {
		if (aValue == null)
			return null;

		if (aValue instanceof Integer)
			return new IntValue((Integer)aValue);

		if (aValue instanceof IntValue)
			return new IntValue(((IntValue)aValue).value);

		if (aValue instanceof String) {
			String valueText = ((String)aValue).trim();
			if (!TextUtils.isEmpty(valueText)) {
				try {
					// A prefix is only recognised when text follows it, so "0x" alone is parsed as
					// decimal, fails and yields null.
					String prefix = (valueText).length() > 2 ? valueText.substring(0, 2) : "";
					if (prefix.compareToIgnoreCase("0x") == 0)
						return new IntValue(Long.parseLong(valueText.substring(2), 16));
					if (prefix.compareToIgnoreCase("0b") == 0)
						return new IntValue(Long.parseLong(valueText.substring(2), 2));
					// Decimal goes through Integer.parseInt, so values outside the int range fail
					// and yield null instead of wrapping.
					return new IntValue(Integer.parseInt(valueText));
				} catch (Exception e) {
					// Any parse failure is logged here and ends at the null return below.
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 将aValue转换成小写十六进制Java字节码格式文字 (如 03)
	 * 
	 * @param aValue
	 * @return 返回转换后的字节码文字
	 */
	public static String byteToHex(byte aValue) {
		return byteToHex(aValue, false, DzArrays.HexSeperator.None);
	}

	/**
	 * 将aValue转换成的Java字节码格式文字 (如 03)
	 *
	 * @param aValue
	 * @param aUpperText 是否使用大写，否则用小写
	 * @return 返回转换后的字节码文字
	 */
	public static String byteToHex(byte aValue, boolean aUpperText) {
		return byteToHex(aValue, aUpperText, DzArrays.HexSeperator.None);
	}

	/**
	 * 将aValue转换成的Java字节码格式文字 (如 0x03)
	 *
	 * @param aValue
	 * @param aUpperText 是否使用大写，否则用小写
	 * @param aSeperator 是否使用分隔符 (Java格式如 0x03)
	 * @return 返回转换后的字节码文字
	 */
	public static String byteToHex(byte aValue, boolean aUpperText, DzArrays.HexSeperator aSeperator) {
		// Masking stops sign extension of negative bytes: (byte)-1 becomes 255 and formats as
		// "ff", not "ffffffff".
		return intToHex(aValue & 0xFF, aUpperText, aSeperator);
	}

	/**
	 * 将aValue转换成小写的十六进制文字 (如 0003 pr 00000003)
	 * 
	 * @param aValue
	 *            要转换的值
	 * @return 返回转换后的文字
	 */
	public static String intToHex(int aValue) {
		return intToHex(aValue, false, DzArrays.HexSeperator.None);
	}

	/**
	 * 将aValue转换成的十六进制文字 (如 0003 pr 00000003)
	 *
	 * @param aValue
	 *            要转换的值
	 * @param aUpperText 是否使用大写，否则用小写
	 * @return 返回转换后的文字
	 */
	public static String intToHex(int aValue, boolean aUpperText) {
		return intToHex(aValue, aUpperText, DzArrays.HexSeperator.None);
	}

	/**
	 * 将aValue转换成的十六进制文字 (如 0003 pr 00000003)
	 *
	 * @param aValue
	 *            要转换的值
	 * @param aUpperText 是否使用大写，否则用小写
	 * @param aSeperator 是否使用分隔符 (Java格式如 0x03)
	 * @return 返回转换后的文字
	 */
	public static String intToHex(int aValue, boolean aUpperText, DzArrays.HexSeperator aSeperator) {
		String prefix = "";
		switch (aSeperator) {
		case WithOx:	prefix += "0x";		break;
		case Space:		prefix += " ";		break;
		default:										break;
		}
		// Width depends on magnitude: 0-0xFF gives 2 digits, up to 0xFFFF gives 4, and anything
		// larger or negative gives 8. For example 0x3 gives "03", 0x123 gives "0123", and -1 gives
		// "ffffffff". The prefix from aSeperator is put in front of every width.
		if (aValue < 0x10000 && aValue >= 0) {
			if (aValue < 0x100)
				return String.format(prefix + "%02" + (aUpperText ? "X" : "x"), aValue);
			else
				return String.format(prefix + "%04" + (aUpperText ? "X" : "x"), aValue);
		} else
			return String.format(prefix + "%08" + (aUpperText ? "X" : "x"), aValue);
	}

	/**
	 * 取<tt>aValue</tt>的无符号Integer值
	 * 
	 * @param aValue
	 *            转换字节
	 * @return 返回两位的Integer值，<tt>aValue</tt>为负时会加上0x0100
	 */
	public static int unsignedByteValue(byte aValue) {
		return (aValue & 0xFF);
	}

	/**
	 * 根据字节组装两位的Integer值，每个字节分别为低字节及高字节
	 * 
	 * @param aLowByte
	 *            低字节
	 * @param aHighByte
	 *            高字节
	 * @return 返回两位的Integer值
	 */
	public static int combineBytes2(byte aLowByte, byte aHighByte) {
		// Both bytes are masked before combining so a negative low byte cannot set the high bits.
		// Low 0x34 and high 0x12 give 0x1234, a result always in the range 0-0xFFFF.
		return (unsignedByteValue(aHighByte) << 8) | unsignedByteValue(aLowByte);
	}

	/**
	 * 根据字节组装四位的Integer值，每个字节分别为0, 1, 2, 3（由低到高）
	 * 
	 * @param aByte0
	 *            第0个字节
	 * @param aByte1
	 *            第1个字节
	 * @param aByte2
	 *            第2个字节
	 * @param aByte3
	 *            第3个字节
	 * @return 返回四位的Integer值
	 */
	public static int combineBytes4(byte aByte0, byte aByte1, byte aByte2, byte aByte3) {
		// Each byte is masked first. aByte3 lands in the sign bit, so a high byte of 0x80 or more
		// gives a negative int.
		return (unsignedByteValue(aByte3) << 24) | (unsignedByteValue(aByte2) << 16) | (unsignedByteValue(aByte1) << 8) | unsignedByteValue(aByte0);
	}

	/**
	 * 根据字节和Integer值组装新的两位的Integer值
	 * 
	 * @param aLowByte
	 *            低字节
	 * @param aIntValue
	 *            Integer值，只取其中的低字节作为高字节
	 * @return 返回组装的结果
	 */
	public static int combineByteAndInt(byte aLowByte, int aIntValue) {
		// Only the low 8 bits of aIntValue are used. 0x1234 as aIntValue with low byte 0x56 gives
		// 0x3456.
		return combineBytes2(aLowByte, (byte)aIntValue);
	}

	/**
	 * 取<tt>aValue</tt>的无符号Short值
	 *
	 * @param aValue 转换值
	 * @return 返回两位的无符号Short值，<tt>aValue</tt>为负时会加上0x0100
	 */
	public static short unsignedByteToShort(byte aValue) {
		return (short)(aValue & 0xFF);
	}

	/**
	 * 根据两个字节合并成一个Short
	 *
	 * @param aLowByte 低位字节
	 * @param aHighByte 高位字节
	 * @return 返回合并后的值
	 */
	public static short combineBytesToShort(byte aLowByte, byte aHighByte) {
		// The cast back to short makes a high byte of 0x80 or more negative. Low 0x00 and high
		// 0x80 give -32768.
		return (short)combineBytes2(aLowByte, aHighByte);
	}

	/**
	 * 根据字节和Integer值组装新的两位Short
	 *
	 * @param aLowByte
	 *            低字节
	 * @param aIntValue
	 *            Integer值，只取其中的低字节作为高字节
	 * @return 返回组装的结果
	 */
	public static short combineByteAndIntToShort(byte aLowByte, int aIntValue) {
		return (short)combineBytes2(aLowByte, (byte)aIntValue);
	}

	/**
	 * 将<tt>aStringValue</tt>转换成指定进制的Integer值
	 * 
	 * @param aStringValue
	 *            要转换的值
	 * @param aRadix
	 *            要转换的进制
	 * @param aDefaultValue
	 *            当<tt>aStringValue</tt>为空或格式不正确时返回的默认值
	 * @return 返回转换的结果
	 */
	public static int parseRadix(String aStringValue, int aRadix, int aDefaultValue) {
		if (aStringValue == null || aStringValue.isEmpty())
			return aDefaultValue;
		try {
			// Catching Throwable covers both malformed text and a radix outside what
			// Integer.parseInt accepts. Both give aDefaultValue.
			return Integer.parseInt(aStringValue, aRadix);
		} catch (Throwable e) {
			return aDefaultValue;
		}
	}

	/**
	 * 取<tt>aValue</tt>的无符号值
	 *
	 * @param aValue
	 *            Short值
	 * @return 返回转换的结果，<tt>aValue</tt>为负时会加上0x10000
	 * @see #unsignedByteValue(byte)
	 */
	public static int unsignedShortValue(short aValue) {
		return aValue & 0xFFFF;
	}

	/**
	 * 字节数组转换成四位Integer值对象
	 *
	 * @param aBytes
	 *            字节数组，长度不大于4
	 * @param isRightFirst
	 *            存储是否右字节开始，为false时左字节开始
	 * @throws ArrayIndexOutOfBoundsException
	 *             字节数组长度大于4
	 * @see #combineBytes4(byte, byte, byte, byte)
	 */
	public static int bytesToInt(byte[] aBytes, boolean isRightFirst) {
		if (aBytes == null)
			return 0;
		byte[] tempBytes = new byte[4];
		// Right-aligns aBytes in a 4-byte buffer with leading zeros, so {0x12,0x34} becomes
		// {0,0,0x12,0x34}. With isRightFirst true this gives 0x00001234, and with false it gives
		// 0x34120000. A null array gives 0.
		DzArrays.copyBytesRange(tempBytes, 4 - aBytes.length, aBytes, 0, aBytes.length);
		if (isRightFirst)
			return combineBytes4(tempBytes[3], tempBytes[2], tempBytes[1], tempBytes[0]);
		else
			return combineBytes4(tempBytes[0], tempBytes[1], tempBytes[2], tempBytes[3]);
	}

	/**
	 * 判断与<tt>aOther</tt>是否是相同的数值
	 *
	 * @param aOther
	 *            判断对象
	 * @return 包含相同的数值返回true, 否则返回false
	 */
	public boolean sameValue(IntValue aOther) {
		if (aOther == null)
			return false;
		return value == aOther.value;
	}

	/**
	 * 判断与<tt>aOther</tt>是否是相同的数值
	 * 
	 * @param aOther
	 *            判断对象
	 * @return 包含相同的数值返回true, 否则返回false
	 */
	public boolean sameValue(Integer aOther) {
		if (aOther == null)
			return false;
		return value == aOther;
	}

	/**
	 * 判断与<tt>aOther</tt>包含相同内容<br>
	 * 先转换为String, 再判断文字是否相同
	 * 
	 * @param aOther
	 *            判断对象
	 * @return 包含相同的内容返回true, 否则返回false
	 */
	public boolean sameText(String aOther) {
		// Null or empty text never matches. Otherwise the match is an exact string compare, so "
		// 5" or "05" does not equal 5.
		if (TextUtils.isEmpty(aOther))
			return false;
		return toString().equals(aOther);
	}

	/**
	 * 判断与<tt>aOther</tt>是否包含相同的值
	 * 
	 * @param aOther
	 *            要判断的对象
	 * @return <tt>aOther</tt>为null时返回false<br>
	 *         <tt>aOther</tt>为Integer型时，比较数值是否相等<br>
	 *         <tt>aOther</tt>为Integer值时，比较数值是否相等<br>
	 *         <tt>aOther</tt>为String时，比较文字是否相等
	 *         <p>
	 *         其余情况调用父类的原值比较
	 */
	@Override
	public boolean equals(Object aOther) {
		if (aOther == null)
			return false;
		if (aOther instanceof Integer)
			return sameValue((Integer)aOther);
		if (aOther instanceof IntValue)
			return sameValue((IntValue)aOther);
		if (aOther instanceof String)
			return sameText((String)aOther);
		// No other type can match, because the super call compares identity and an IntValue is
		// never the same object as a value of another type.
		return super.equals(aOther);
	}

	/**
	 * The hash is the value itself, so IntValue objects that are equal by value also share a hash.
	 */
	@Override
	public int hashCode() {
		return value;
	}

	/**
	 * 返回文字表现形式
	 * 
	 * @return 返回数值的文字表现形式，调用Integer.toString(value)实现
	 */
	@Override
	public String toString() {
		return Integer.toString(value);
	}


	public static IntValue parse(Object aValue) {
		return parseValue(aValue);
	}

	// 一个字节的16进制文字（两位大写）
	public static String toHex(byte value) {
		return byteToHex(value, true);
	}

	// 字节数组的16进制文字，无分隔符
	public static String toHex(byte[] data) {
		return DzArrays.toHexStringAll(data, DzArrays.HexSeperator.None);
	}
}
