/*
 * Describes one named, typed setting that a class exposes: its owner class, primary name and
 * upper-cased key, default value, bit flags, and a PropertyType that converts and prints values.
 * Constructing a Property registers it with ClassRegistry under every alias in its name string, so
 * creating one has an effect beyond the object itself. The overloaded constructors wrap primitive
 * defaults in IntValue, FloatConfigValue or DzBoolean and pick a matching PropertyType. The
 * overloads taking a base Property reuse its name and flags, so another owner class can carry the
 * same key with its own default. The asX readers parse a value, fall back to the default, then to
 * a fixed false, zero or null.
 */
package app.observe;

import com.syrovia.common.DzBoolean;
import com.syrovia.common.ColorValue;
import com.syrovia.common.EnumUtils;
import com.syrovia.common.FloatConfigValue;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;

import java.util.ArrayList;

public class Property {

    /**
     * Class the property belongs to; isNamed and isSameAs use it for alias lookups in
     * ClassRegistry.
     */
    public final Class ownerClass;

    public final Object defaultValue;

    /**
     * Never null: a null type passed to the main constructor becomes RAW_TYPE.
     */
    public final PropertyType valueType;

    /**
     * Bit set tested by hasFlag; any overlap with the tested bits counts as a match.
     */
    public final int flags;

    public final String name;

    /**
     * Upper-cased form of name from StringUtils.upperKey; PropertyObject stores values under it,
     * and it alone feeds hashCode.
     */
    public final String key;

    public Property(Class type, String name, Object defaultValue, int flags, PropertyType valueType) {
        ownerClass = type;
        this.defaultValue = defaultValue;
        this.flags = flags;
        this.valueType = (valueType == null) ? PropertyType.RAW_TYPE : valueType;

        // The first name is the primary one; every name is registered as an alias
        ArrayList names = StringUtils.splitUnique(name);
        // When splitting yields nothing, name falls back to the empty string and no alias is
        // registered.
        this.name = (names.size() > 0) ? (String) names.get(0) : "";
        this.key = StringUtils.upperKey(this.name);
        // Registration happens inside the constructor, so each new Property, including those built
        // from a base, is registered under all its names.
        for (Object _alias : names) {
            String alias = (String) _alias;
            ClassRegistry.registerHandler(alias, this);
        }
    }

    public Property(Class type, String name, Object defaultValue, int flags) {
        this(type, name, defaultValue, flags, PropertyType.RAW_TYPE);
    }

    /**
     * Copies the base's name, flags and type but supplies a float default, giving another owner
     * class the same key with its own default.
     */
    public Property(Class type, Property base, double defaultValue) {
        this(type, base.name, new FloatConfigValue(defaultValue), base.flags, base.valueType);
    }

    public Property(Class type, Property base, float defaultValue) {
        this(type, base.name, new FloatConfigValue(defaultValue), base.flags, base.valueType);
    }

    public Property(Class type, Property base, boolean defaultValue) {
        this(type, base.name, new DzBoolean(defaultValue), base.flags, base.valueType);
    }

    public Property(Class type, Property base, Enum defaultValue) {
        this(type, base.name, defaultValue, base.flags, base.valueType);
    }

    /**
     * The String argument becomes the default value; the name is taken from base.
     */
    public Property(Class type, Property base, String name) {
        this(type, base.name, name, base.flags, base.valueType);
    }

    /**
     * Keeps base's name, default and type while replacing only the flags.
     */
    public Property(Class type, int flags, Property base) {
        this(type, base.name, base.defaultValue, flags, base.valueType);
    }

    /**
     * Takes only flags and type from prop; the name comes from the argument, so the key may differ
     * from prop's.
     */
    public Property(Class type, Property prop, String name, int defaultValue) {
        this(type, name, new IntValue(defaultValue), prop.flags, prop.valueType);
    }

    public Property(Class type, Property prop, String name, double defaultValue) {
        this(type, name, new FloatConfigValue(defaultValue), prop.flags, prop.valueType);
    }

    /**
     * Bit 0x800 in flags selects HEX_INT_TYPE, which prints through IntValue.intToHex; otherwise
     * OBJECT_TYPE is used. Both parse input as IntValue.
     */
    public Property(Class type, String name, int defaultValue, int flags) {
        this(type, name, new IntValue(defaultValue), flags,
            ((flags & 0x800) == 0) ? PropertyType.OBJECT_TYPE : PropertyType.HEX_INT_TYPE);
    }

    public Property(Class type, String name, float defaultValue, int flags) {
        this(type, name, new FloatConfigValue(defaultValue), flags, PropertyType.FLOAT_TYPE);
    }

    public Property(Class type, String name, double defaultValue, int flags) {
        this(type, name, new FloatConfigValue(defaultValue), flags, PropertyType.FLOAT_TYPE);
    }

    public Property(Class type, String name, boolean defaultValue, int flags) {
        this(type, name, new DzBoolean(defaultValue), flags, PropertyType.BOOLEAN_TYPE);
    }

    public Property(Class type, String name, String defaultValue, int flags) {
        this(type, name, defaultValue, flags, PropertyType.STRING_TYPE);
    }

    /**
     * Bit 0x800 set chooses EnumType, which writes the constant's toString; clear chooses
     * EnumOrdinalType, which writes its numeric value or ordinal.
     */
    public Property(Class type, String name, Enum[] values, Enum defaultValue, int flags) {
        this(type, name, defaultValue, flags,
            ((flags & 0x800) == 0) ? new PropertyType.EnumOrdinalType(values) : new PropertyType.EnumType(values));
    }

    /**
     * Three-step fallback shared by the asX readers: parse the given value, else parse
     * defaultValue, else return false.
     */
    public boolean asBoolean(Object value) {
        DzBoolean boolValue = DzBoolean.parse(value);
        if (boolValue != null) {
            return boolValue.value;
        }
        boolValue = DzBoolean.parse(defaultValue);
        if (boolValue != null) {
            return boolValue.value;
        }
        return false;
    }

    /**
     * Returns null, not an empty array, when neither the value nor the default parses as a
     * ColorValue.
     */
    public int[] asIntArray(Object value) {
        ColorValue colorValue = ColorValue.parse(value);
        if (colorValue != null) {
            return colorValue.values;
        }
        colorValue = ColorValue.parse(defaultValue);
        if (colorValue != null) {
            return colorValue.values;
        }
        return null;
    }

    public int asInt(Object value) {
        IntValue intValue = IntValue.parseValue(value);
        if (intValue != null) {
            return intValue.value;
        }
        intValue = IntValue.parseValue(defaultValue);
        if (intValue != null) {
            return intValue.value;
        }
        return 0;
    }

    public float asFloat(Object value) {
        FloatConfigValue floatValue = FloatConfigValue.parse(value);
        if (floatValue != null) {
            return floatValue.value;
        }
        floatValue = FloatConfigValue.parse(defaultValue);
        if (floatValue != null) {
            return floatValue.value;
        }
        return 0.0f;
    }

    /**
     * Text goes through valueType.toText, so its form follows the property's type. A non-null
     * value whose toText is null falls back to the default's text.
     */
    public String asString(Object value) {
        if (value != null) {
            String text = valueType.toText(value);
            if (text != null) {
                return text;
            }
        }
        if (defaultValue != null) {
            return valueType.toText(defaultValue);
        }
        return null;
    }

    /**
     * Looks the value up among the given constants, then the default, and returns null when
     * neither matches.
     */
    public Enum asEnumOf(Enum[] enumArray, Object value) {
        Enum enumItem = EnumUtils.enumByValue(enumArray, value);
        if (enumItem != null) {
            return enumItem;
        }
        return EnumUtils.enumByValue(enumArray, defaultValue);
    }

    public Enum asEnum(Class type, Object value) {
        Enum enumItem = EnumUtils.enumOfClass(type, value);
        if (enumItem != null) {
            return enumItem;
        }
        return EnumUtils.enumOfClass(type, defaultValue);
    }

    /**
     * True when any bit of flag is also set in flags. For example, passing 3 asks whether either
     * of the two lowest bits is set.
     */
    public boolean hasFlag(int flag) {
        return (flag & flags) != 0;
    }

    /**
     * 4098 spans two bits, so either one makes the property storable; PropertyObject.isPersistable
     * uses this to choose what gets written.
     */
    public boolean isStorable() {
        return hasFlag(4098);
    }

    public boolean isElement() {
        return hasFlag(8);
    }

    public boolean isHidden() {
        return hasFlag(64);
    }

    public boolean isRequired() {
        return hasFlag(4);
    }

    public boolean isOptional() {
        return hasFlag(3);
    }

    public boolean isAttribute() {
        return hasFlag(8192);
    }

    public boolean isEditable() {
        return hasFlag(4096);
    }

    /**
     * Matches the key loosely first, then accepts any alias by asking the registry whether key
     * resolves to this instance for ownerClass.
     */
    public boolean isNamed(String key) {
        if (StringUtils.equalsLoose(this.key, key)) {
            return true;
        }
        return ClassRegistry.findHandler(ownerClass, key) == this;
    }

    /**
     * Identity or equal keys match at once. Two different keys on the same owner class never
     * match; across owner classes, either side may reach the other through its aliases in the
     * registry.
     */
    public boolean isSameAs(Property prop) {
        if (this == prop) {
            return true;
        }
        if (prop == null) {
            return false;
        }
        if (StringUtils.equalsNullable(key, prop.key)) {
            return true;
        }
        Class type = ownerClass;
        if (type == prop.ownerClass) {
            return false;
        }
        if (ClassRegistry.findHandler(type, prop.key) == this) {
            return true;
        }
        return ClassRegistry.findHandler(prop.ownerClass, key) == prop;
    }

    /**
     * Because only key feeds the hash, properties with equal keys from different owner classes
     * hash alike; they also compare equal through isSameAs.
     */
    @Override
    public int hashCode() {
        return key.hashCode();
    }

    /**
     * Accepts a String as well as a Property: a String compares as a name or alias through
     * isNamed.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (object instanceof String) {
            return isNamed((String) object);
        }
        if (object instanceof Property) {
            return isSameAs((Property) object);
        }
        return false;
    }

    @Override
    public String toString() {
        // Example: name Width, owner class Foo and flags 4098 give "Width(Foo, 0x00001002)".
        return String.format("%s(%s, 0x%08X)", name, ownerClass.getSimpleName(), flags);
    }
}
