/*
 * Does decimal arithmetic on doubles through BigDecimal so results match the written decimal
 * values. Each operand passes through Double.toString first, so 0.1 + 0.2 yields 0.3 rather than
 * 0.30000000000000004.
 */
package com.syrovia.common;

import java.math.BigDecimal;

// 提供基于 BigDecimal 的精确浮点数运算
public class DzArith {
		// 默认除法运算精度
		private static final int DEF_DIV_SCALE = 4;

		// 构造函数。
		private DzArith() {
		}

		public static double add(double v1, double v2) {
			BigDecimal b1 = new BigDecimal(Double.toString(v1));
			BigDecimal b2 = new BigDecimal(Double.toString(v2));
			return b1.add(b2).doubleValue();
		}

		public static double sub(double v1, double v2) {
			BigDecimal b1 = new BigDecimal(Double.toString(v1));
			BigDecimal b2 = new BigDecimal(Double.toString(v2));
			return b1.subtract(b2).doubleValue();
		}

		public static double mul(double v1, double v2) {
			BigDecimal b1 = new BigDecimal(Double.toString(v1));
			BigDecimal b2 = new BigDecimal(Double.toString(v2));
			return b1.multiply(b2).doubleValue();
		}

		public static double div(double v1, double v2) {
			return div(v1, v2, DEF_DIV_SCALE);
		}

		// 通过其中一个方法可以设定小数点后面位数
		public static double div(double v1, double v2, int scale) {
			if (scale < 0)
				throw new IllegalArgumentException("The scale must be a positive integer or zero");
			BigDecimal b1 = new BigDecimal(Double.toString(v1));
			BigDecimal b2 = new BigDecimal(Double.toString(v2));
			// Rounds half up to scale decimals, so div(1, 3) gives 0.3333 by default; a zero
			// divisor throws ArithmeticException.
			return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
		}

		public static double div(int i1, int i2) {
			return div(i1, i2, DEF_DIV_SCALE);
		}

		// 通过其中一个方法可以设定小数点后面位数
		public static double div(int i1, int i2, int scale) {
			if (scale < 0)
				throw new IllegalArgumentException("The scale must be a positive integer or zero");
			// Integers convert exactly, without passing through a string.
			BigDecimal b1 = new BigDecimal(i1);
			BigDecimal b2 = new BigDecimal(i2);
			return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
		}

		//提供精确的小数位四舍五入
		public static double round(String str) {
			double value;
			try {
				value = Double.parseDouble(str);
			} catch (Exception e) {
				// Unparsable text, including null, yields 0 rather than an exception.
				return 0;
			}
			return round(value);
		}

		public static double round(double v) {
			return round(v, DEF_DIV_SCALE);
		}

		// 通过其中一个方法可以设定小数点后面位数
		public static double round(double v, int scale) {
			if (scale < 0)
				throw new IllegalArgumentException("The scale must be a positive integer or zero");
			BigDecimal b = new BigDecimal(Double.toString(v));
			BigDecimal one = new BigDecimal("1");
			// Dividing by one with a scale is how the value is rounded half up; for example,
			// 2.34565 at scale 4 becomes 2.3457.
			return b.divide(one, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
		}
	}
