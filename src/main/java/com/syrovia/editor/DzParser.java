/*
 * Converts loose Java values into typed property values, and those values into the text that is
 * stored or shown. Each nested parser overrides valueOf to parse with one helper (DzInteger,
 * FloatConfigValue, DzColor, DzBoolean or DzEnum). Some parsers also override toString for stored
 * text and toShown for displayed text. When parsing fails, toString falls back to the raw object's
 * own toString. The static fields hold single shared instances, while enum parsers are created per
 * property because each carries its own value array.
 */
package com.syrovia.editor;

import com.syrovia.common.DzArrays;
import com.syrovia.common.DzBoolean;
import com.syrovia.common.DzColor;
import com.syrovia.common.DzEnum;
import com.syrovia.common.FloatConfigValue;
import com.syrovia.common.DzInteger;

/**
 * 基本类型自动转换工厂
 */
public abstract class DzParser {
    /**
     * 转换整型值，能转化为数字时得到DzInteger对象，否则为null
     */
    public static final DzIntegerParser sIntegerParser = new DzIntegerParser();

    /**
     * 转换整型值，以十六进制形式输出字符串
     */
    public static final DzIntegerParser sHexadecimalParser = new DzHexadecimalParser();

    /**
     * 转换单精度浮点值，能转化为数字时得到DzFloat对象，否则为null
     */
    public static final DzFloatParser sFloatParser = new DzFloatParser();

    /**
     * 转换字符串值
     */
    public static final DzStringParser sStringParser = new DzStringParser();

    /**
     * 转换颜色值，能转化时得到DzColor对象，否则为null
     */
    public static final DzColorParser sColorParser = new DzColorParser();

    /**
     * 水印模式
     */
    public static final DzWaterModeParser sWaterModeParser = new DzWaterModeParser();

    /**
     * 布尔类型
     */
    public static final DzBooleanParser sBooleanParser = new DzBooleanParser();

    /**
     * 转换对象值，返回原对象
     */
    public static final DzObjectParser sObjectParser = new DzObjectParser();

    /**
     * 转换为属性值
     *
     * @param src 要转换的Java对象
     * @return 转换后的对象，无法转换时为null
     */
    public abstract Object valueOf(Object src);

    /**
     * Stored text. Null stays null, so callers can tell "no value" apart from an empty string;
     * subclasses override this to normalize input that parses.
     */
    public String toString(Object src) {
        return (src == null ? null : src.toString());
    }

    /**
     * Display text, never null: the stored text from the virtual toString, with null turned into
     * an empty string. A subclass's stored format is therefore also what gets shown, unless the
     * subclass overrides this method too.
     */
    public String toShown(Object src) {
        String val = toString(src);
        return (val == null ? "" : val);
    }

    /**
     * Pass-through parser that DzProperty uses when it is given no parser; values are kept exactly
     * as given.
     */
    public static class DzObjectParser extends DzParser {
        @Override
        public Object valueOf(Object src) {
            return src;
        }
    }

    public static class DzBooleanParser extends DzParser {
        @Override
        public Object valueOf(Object src) {
            return DzBoolean.parse(src);
        }

        /**
         * Input that DzBoolean.parse accepts is rewritten as that DzBoolean's text; other input
         * keeps its raw text.
         */
        @Override
        public String toString(Object src) {
            DzBoolean val = DzBoolean.parse(src);
            return (val == null ? super.toString(src) : val.toString());
        }
    }

    /**
     * Water mode values are held as integers: valueOf and toString both go through
     * DzInteger.parse, with raw text kept for input that does not parse.
     */
    public static class DzWaterModeParser extends DzParser {
        @Override
        public Object valueOf(Object src) {
            return DzInteger.parse(src);
        }

        @Override
        public String toString(Object src) {
            DzInteger val = DzInteger.parse(src);
            return (val == null ? super.toString(src) : val.toString());
        }
    }

    public static class DzColorParser extends DzParser {
        @Override
        public Object valueOf(Object src) {
            return DzColor.parse(src);
        }

        @Override
        public String toString(Object src) {
            DzColor val = DzColor.parse(src);
            return (val == null ? super.toString(src) : val.toString());
        }
    }

    /**
     * Any non-null input is returned as its text, so valueOf yields null only for null input;
     * stored and shown text come from the base methods.
     */
    public static class DzStringParser extends DzParser {
        @Override
        public Object valueOf(Object src) {
            return (src == null ? null : src.toString());
        }
    }

    public static class DzFloatParser extends DzParser {
        @Override
        public Object valueOf(Object src) {
            return FloatConfigValue.parse(src);
        }

        @Override
        public String toString(Object src) {
            FloatConfigValue val = FloatConfigValue.parse(src);
            // Parseable values are written with format(3); input that does not parse keeps its
            // raw text.
            return (val == null ? super.toString(src) : val.format(3));
        }

        /**
         * Shown text bypasses this class's toString. super.toString is the base raw conversion, so
         * a value is displayed as its own toString while it is stored through format(3).
         */
        @Override
        public String toShown(Object src) {
            return super.toString(src);
        }
    }

    /**
     * Extends DzIntegerParser, so valueOf still yields a DzInteger and only the stored text
     * changes to DzInteger.toHexString with the WithOx separator. The base toShown calls this
     * toString, so the hexadecimal text is also what gets shown.
     */
    public static class DzHexadecimalParser extends DzIntegerParser {
        @Override
        public String toString(Object src) {
            DzInteger val = DzInteger.parse(src);
            return (val == null ? super.toString(src) : DzInteger.toHexString(val.value, true, DzArrays.HexSeperator.WithOx));
        }
    }

    /**
     * Keeps the base toString and toShown, so text is the input's own toString and is not
     * rewritten into a normalized number.
     */
    public static class DzIntegerParser extends DzParser {
        @Override
        public Object valueOf(Object src) {
            return DzInteger.parse(src);
        }
    }

    /**
     * Stores an enum as a number. A HasValue constant writes its own value(); any other constant
     * writes its ordinal, so reordering such an enum changes what gets stored.
     */
    public static class DzIndexParser<T extends Enum<T>> extends DzEnumParser<T> {
        public DzIndexParser(T[] values) {
            super(values);
        }

        @Override
        public String toString(Object src) {
            T val = DzEnum.valueOf(mValues, src);
            return (val == null ? super.toString(src) : (val instanceof DzEnum.HasValue ? Integer.toString(((DzEnum.HasValue) val).value()) : Integer.toString(val.ordinal())));
        }

        /**
         * Shown text skips the numeric form. The super call reaches the base raw conversion
         * because DzEnumParser does not override toString, so a constant is displayed through its
         * own toString while it is stored as a number.
         */
        @Override
        public String toShown(Object src) {
            return super.toString(src);
        }
    }

    /**
     * Parses enum constants from a fixed array or, when built from a Class, from that class. The
     * array constructor takes the class from the first element, so a null or empty array leaves
     * mClass null.
     */
    public static class DzEnumParser<T extends Enum<T>> extends DzParser {
        protected final T[] mValues;
        protected final Class<T> mClass;

        public DzEnumParser(T[] values) {
            mValues = values;

            if (mValues != null && mValues.length > 0) {
                mClass = mValues[0].getDeclaringClass();
            } else {
                mClass = null;
            }
        }

        public DzEnumParser(Class<T> enumClass) {
            mValues = null;
            mClass = enumClass;
        }

        @Override
        public Object valueOf(Object src) {
            T[] values = mValues;
            // With no array, matching goes through the class. A null class then ends with null;
            // otherwise getEnumConstants supplies the array for the boolean fallback below.
            if (values == null) {
                T val = DzEnum.valueOf(mClass, src);
                if (val != null)
                    return val;

                if (mClass == null)
                    return null;

                values = mClass.getEnumConstants();
            } else {
                T val = DzEnum.valueOf(values, src);
                if (val != null)
                    return val;
            }

            // 布尔值映射到前两个枚举值
            if (values != null && values.length >= 2) {
                // Example: for constants {Off, On}, input that DzBoolean.parse reads as true
                // returns On (index 1) and input read as false returns Off (index 0). With fewer
                // than two constants, no boolean mapping is tried.
                DzBoolean val = DzBoolean.parse(src);
                if (val != null)
                    return values[val.value ? 1 : 0];
            }

            return null;
        }
    }
}
