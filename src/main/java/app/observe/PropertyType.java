/*
 * Converts property values between loose input and stored form, and back to text for XML.
 * fromObject returns the normalized value, or null when the input cannot be converted, in which
 * case PropertyObject.setPropertyValue keeps the raw input. toText falls back to toString. The
 * static instances are stateless converters chosen by Property's constructors. EnumType and
 * EnumOrdinalType carry state: the constant array given at construction.
 */
package app.observe;

import com.syrovia.common.DzBoolean;
import com.syrovia.common.ColorValue;
import com.syrovia.common.DzArrays;
import com.syrovia.common.EnumUtils;
import com.syrovia.common.FloatConfigValue;
import com.syrovia.common.IntValue;

public abstract class PropertyType {

    /**
     * Parses ints but prints them with plain toString; Property's int constructor picks it when
     * bit 0x800 is clear.
     */
    public static final AnyType OBJECT_TYPE = new AnyType();

    public static final HexIntType HEX_INT_TYPE = new HexIntType();

    public static final FloatType FLOAT_TYPE = new FloatType();

    public static final StringType STRING_TYPE = new StringType();

    public static final IntArrayType INT_ARRAY_TYPE = new IntArrayType();

    public static final IntType INT_TYPE = new IntType();

    public static final BooleanType BOOLEAN_TYPE = new BooleanType();

    public static final RawType RAW_TYPE = new RawType();

    /**
     * Returns null when the input cannot be converted; callers then keep the raw value.
     */
    public abstract Object fromObject(Object object);

    public String toText(Object object) {
        if (object == null) {
            return null;
        }
        return object.toString();
    }

    public static class AnyType extends PropertyType {
        @Override
        public Object fromObject(Object object) {
            return IntValue.parseValue(object);
        }
    }

    /**
     * Parses the same way as AnyType; prints through IntValue.intToHex when the value parses, and
     * through toString otherwise.
     */
    public static class HexIntType extends AnyType {
        @Override
        public String toText(Object object) {
            IntValue value = IntValue.parseValue(object);
            if (value != null) {
                return IntValue.intToHex(value.value, true, DzArrays.HexSeperator.WithOx);
            }
            return super.toText(object);
        }
    }

    public static class IntType extends PropertyType {
        @Override
        public Object fromObject(Object object) {
            return IntValue.parseValue(object);
        }

        @Override
        public String toText(Object object) {
            IntValue value = IntValue.parseValue(object);
            if (value != null) {
                return value.toString();
            }
            return super.toText(object);
        }
    }

    public static class BooleanType extends PropertyType {
        @Override
        public Object fromObject(Object object) {
            return DzBoolean.parse(object);
        }

        @Override
        public String toText(Object object) {
            DzBoolean value = DzBoolean.parse(object);
            if (value != null) {
                return value.toString();
            }
            return super.toText(object);
        }
    }

    public static class FloatType extends PropertyType {
        @Override
        public Object fromObject(Object object) {
            return FloatConfigValue.parse(object);
        }

        @Override
        public String toText(Object object) {
            FloatConfigValue parsed = FloatConfigValue.parse(object);
            if (parsed != null) {
                // Every float property is printed by passing 3 to FloatConfigValue.format.
                return parsed.format(3);
            }
            return super.toText(object);
        }
    }

    public static class StringType extends PropertyType {
        @Override
        public Object fromObject(Object object) {
            // Any non-null object becomes its toString, so this type never rejects non-null input.
            if (object == null) {
                return null;
            }
            return object.toString();
        }
    }

    public static class IntArrayType extends PropertyType {
        @Override
        public Object fromObject(Object object) {
            return ColorValue.parse(object);
        }

        @Override
        public String toText(Object object) {
            ColorValue parsed = ColorValue.parse(object);
            if (parsed != null) {
                return parsed.toString();
            }
            return super.toText(object);
        }
    }

    public static class EnumType extends PropertyType {
        protected final Enum[] values;
        protected final Class enumClass;

        /**
         * enumClass comes from the first constant; a null or empty array leaves it null.
         */
        public EnumType(Enum[] enumArray) {
            values = enumArray;
            if ((enumArray == null) || (enumArray.length <= 0)) {
                enumClass = null;
            } else {
                Enum enumItem = enumArray[0];
                enumClass = enumItem.getDeclaringClass();
            }
        }

        /**
         * With a non-empty array this never returns null: unmatched input falls through to the
         * first constant, so a typed write always stores some constant.
         */
        @Override
        public Object fromObject(Object object) {
            Enum enumItem;
            Enum[] enumArray = values;
            if ((enumArray == null) || (enumArray.length <= 0)) {
                enumItem = EnumUtils.enumOfClass(enumClass, object);
                if (enumItem != null) {
                    return enumItem;
                }
                if (enumClass == null) {
                    return enumItem;
                }
                enumArray = (Enum[]) enumClass.getEnumConstants();
            } else {
                enumItem = EnumUtils.enumByValue(enumArray, object);
                if (enumItem != null) {
                    return enumItem;
                }
            }
            // Two-valued enums also accept boolean text: false picks the first, true the second
            if ((enumArray != null) && (enumArray.length >= 2)) {
                // Example: with constants {OFF, ON}, input that enumByValue misses but DzBoolean
                // parses as true gives ON.
                DzBoolean boolValue = DzBoolean.parse(object);
                if (boolValue != null) {
                    return enumArray[boolValue.value ? 1 : 0];
                }
            }
            // A null or empty constant array gives null here.
            return ((values != null) && (values.length > 0)) ? values[0] : null;
        }
    }

    public static class EnumOrdinalType extends EnumType {
        public EnumOrdinalType(Enum[] enumArray) {
            super(enumArray);
        }

        /**
         * Example: the third constant prints "2" when it does not implement HasValue; one that
         * implements HasValue prints its value() instead.
         */
        @Override
        public String toText(Object object) {
            Enum enumItem = EnumUtils.enumByValue(values, object);
            if (enumItem != null) {
                if (enumItem instanceof EnumUtils.HasValue) {
                    return Integer.toString(((EnumUtils.HasValue) enumItem).value());
                }
                return Integer.toString(enumItem.ordinal());
            }
            return super.toText(object);
        }
    }

    /**
     * Stores input unchanged; Property uses it when no type is given or null is passed.
     */
    public static class RawType extends PropertyType {
        @Override
        public Object fromObject(Object object) {
            return object;
        }
    }
}
