/*
 * Describes one editable property: its owner class, default value, flag bits and the DzParser that
 * converts its values. Every constructor ends in the main one. It takes the first split key as
 * Name, derives Key through DzString.toKey and registers the instance with DzFactory under each
 * split key, so creating a property also registers it. The getters parse a raw value with the
 * matching helper, then fall back to the default and finally to a zero-like result. Equality and
 * hashing go by Key, and DzFactory lookups let properties of different owners match.
 */
package com.syrovia.editor;

import com.syrovia.common.DzBoolean;
import com.syrovia.common.DzClass;
import com.syrovia.common.DzColor;
import com.syrovia.common.DzEnum;
import com.syrovia.common.FloatConfigValue;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzString;

import java.util.ArrayList;

/**
 * 属性对象
 */
public class DzProperty {
    /** 属性默认值 */
    public final Object DefValue;

    /** 属性标识 */
    public final int Flags;

    /** 属性名称 */
    public final String Name;

    /** 属性键值：用于哈希检索 */
    public final String Key;

    /** 类型解析分析对象 */
    public final DzParser Parser;

    /** 属性拥有者 */
    public final Class<?> Owner;

    // 未指明属性改变影响的视图
    public static final int AffectNone = 0;

    // 属性改变影响视图
    public static final int AffectView = 1;

    // 属性改变影响到白板数据
    public static final int AffectData = 2;

    // 属性改变影响到对象位置
    public static final int AffectPosition = 4;

    // 属性改变影响到对象尺寸
    public static final int AffectDimension = 8;

    // 属性改变影响对象的方向
    public static final int AffectOrientation = 256;

    // 属性改变影响到对象在组合中的位置
    public static final int AffectParent = 16;

    // 属性改变影响到对象的其它属性
    public static final int AffectProp = 32;

    // 属性改变影响到对象的外部环境
    public static final int AffectEnv = 64;

    // 属性改变后会触发相关属性计算
    public static final int NeedTrigger = 128;

    // 所有影响视图改变的属性标识
    public static final int AllAffectViews = 4131;

    // 属性枚举类型使用名称作为存储值
    public static final int UseEnumName = 1 << 11;

    // 属性整型使用16进制显示
    public static final int UseHexadecimal = UseEnumName;

    // 强制保存到文件，而不管属性值是否为默认值
    public static final int XmlForceSave = 1 << 12;

    // 作为属性值保存
    public static final int XmlAttribute = 1 << 13;

    /**
     * Main constructor. A null parser becomes the pass-through sObjectParser. If keys splits to
     * nothing, Name is empty and the registration loop does not run.
     */
    public DzProperty(Class<?> owner, String keys, Object value, int flags, DzParser parser) {
        Owner = owner;
        DefValue = value;
        Flags = flags;
        Parser = (parser == null ? DzParser.sObjectParser : parser);

        ArrayList<String> ks = DzString.splitUnique(keys);
        Name = (ks.size() > 0 ? ks.get(0) : "");
        // Key comes from the first key only. The other keys are registered as aliases but play no
        // part in hashCode or in the key comparison of equals.
        Key = DzString.toKey(Name);

        for (String k : ks) {
            DzFactory.addProperty(k, this);
        }
    }

    /**
     * UseHexadecimal is the same bit as UseEnumName, so an integer property with that bit gets the
     * hexadecimal parser and stores DzInteger.toHexString text.
     */
    public DzProperty(Class<?> owner, String keys, int value, int flags) {
        this(owner, keys, new DzInteger(value), flags, ((flags & UseHexadecimal) != 0 ? DzParser.sHexadecimalParser : DzParser.sIntegerParser));
    }

    public DzProperty(Class<?> owner, String keys, float value, int flags) {
        this(owner, keys, new FloatConfigValue(value), flags, DzParser.sFloatParser);
    }

    public DzProperty(Class<?> owner, String keys, double value, int flags) {
        this(owner, keys, new FloatConfigValue(value), flags, DzParser.sFloatParser);
    }

    public DzProperty(Class<?> owner, String keys, String value, int flags) {
        this(owner, keys, value, flags, DzParser.sStringParser);
    }

    public DzProperty(Class<?> owner, String keys, boolean value, int flags) {
        this(owner, keys, new DzBoolean(value), flags, DzParser.sBooleanParser);
    }

    public DzProperty(Class<?> owner, String keys, Object value, int flags) {
        this(owner, keys, value, flags, DzParser.sObjectParser);
    }

    /**
     * With UseEnumName, DzEnumParser stores the constant's own toString. Without it, DzIndexParser
     * stores the HasValue value or the ordinal.
     */
    public <T extends Enum<T>> DzProperty(Class<?> owner, String keys, T[] values, T value, int flags) {
        this(owner, keys, value, flags, ((flags & UseEnumName) != 0 ? new DzParser.DzEnumParser<T>(values) : new DzParser.DzIndexParser<T>(values)));
    }

    /**
     * Redefines a property for another owner with new flags and the original parser. This
     * constructor and the copy constructors below pass prop.Name as the keys, so the new instance
     * is registered under keys split from that name, not under the original's aliases.
     */
    public DzProperty(Class<?> owner, int flags, DzProperty prop) {
        this(owner, prop.Name, prop.DefValue, flags, prop.Parser);
    }

    public DzProperty(Class<?> owner, DzProperty prop, Object value) {
        this(owner, prop.Name, value, prop.Flags, prop.Parser);
    }

    public DzProperty(Class<?> owner, DzProperty prop, int value) {
        this(owner, prop.Name, new DzInteger(value), prop.Flags, prop.Parser);
    }

    public DzProperty(Class<?> owner, DzProperty prop, float value) {
        this(owner, prop.Name, new FloatConfigValue(value), prop.Flags, prop.Parser);
    }

    public DzProperty(Class<?> owner, DzProperty prop, double value) {
        this(owner, prop.Name, new FloatConfigValue(value), prop.Flags, prop.Parser);
    }

    public DzProperty(Class<?> owner, DzProperty prop, boolean value) {
        this(owner, prop.Name, new DzBoolean(value), prop.Flags, prop.Parser);
    }

    public DzProperty(Class<?> owner, DzProperty prop, String value) {
        this(owner, prop.Name, value, prop.Flags, prop.Parser);
    }

    public <T extends Enum<T>> DzProperty(Class<?> owner, DzProperty prop, T value) {
        this(owner, prop.Name, value, prop.Flags, prop.Parser);
    }

    /**
     * Takes only flags and parser from prop; the keys and the default value are new.
     */
    public DzProperty(Class<?> owner, DzProperty prop, String keys, Object value) {
        this(owner, keys, value, prop.Flags, prop.Parser);
    }

    public DzProperty(Class<?> owner, DzProperty prop, String keys, int value) {
        this(owner, keys, new DzInteger(value), prop.Flags, prop.Parser);
    }

    public DzProperty(Class<?> owner, DzProperty prop, String keys, float value) {
        this(owner, keys, new FloatConfigValue(value), prop.Flags, prop.Parser);
    }

    public DzProperty(Class<?> owner, DzProperty prop, String keys, double value) {
        this(owner, keys, new FloatConfigValue(value), prop.Flags, prop.Parser);
    }

    public DzProperty(Class<?> owner, DzProperty prop, String keys, boolean value) {
        this(owner, keys, new DzBoolean(value), prop.Flags, prop.Parser);
    }

    public DzProperty(Class<?> owner, DzProperty prop, String keys, String value) {
        this(owner, keys, value, prop.Flags, prop.Parser);
    }

    public <T extends Enum<T>> DzProperty(Class<?> owner, DzProperty prop, String keys, T value) {
        this(owner, keys, value, prop.Flags, prop.Parser);
    }

    /**
     * Conversion is left entirely to the parser; the default value is not applied here.
     */
    public Object valueOf(Object src) {
        return Parser.valueOf(src);
    }

    /**
     * If obj does not parse, DefValue is parsed instead, and 0 is returned when neither parses.
     */
    public int getInteger(Object obj) {
        DzInteger val = DzInteger.parse(obj);
        if (val != null)
            return val.value;

        val = DzInteger.parse(DefValue);
        return (val == null ? 0 : val.value);
    }

    /**
     * Same fallback chain as getInteger: obj, then DefValue, then 0.
     */
    public float getFloat(Object obj) {
        FloatConfigValue val = FloatConfigValue.parse(obj);
        if (val != null)
            return val.value;

        val = FloatConfigValue.parse(DefValue);
        return (val == null ? 0 : val.value);
    }

    /**
     * Text goes through the parser's toString, so a float property yields format(3) text and an
     * index enum yields its number. A null obj, or a parser that returns null, falls back to the
     * default's text; a null default gives null rather than an empty string.
     */
    public String getString(Object obj) {
        String val = (obj == null ? null : Parser.toString(obj));
        return (val == null ? (DefValue == null ? null : Parser.toString(DefValue)) : val);
    }

    /**
     * Returns the component array parsed from obj, else the one parsed from the default, else null
     * when neither parses.
     */
    public int[] getColor(Object obj) {
        DzColor val = DzColor.parse(obj);
        if (val != null)
            return val.values;

        val = DzColor.parse(DefValue);
        return (val == null ? null : val.values);
    }

    /**
     * Display counterpart of getString and never null: the shown text of obj, else of the default,
     * else an empty string.
     */
    public String getShown(Object obj) {
        if (obj != null) {
            String val = Parser.toShown(obj);
            if (val != null)
                return val;
        }

        if (DefValue != null) {
            String val = Parser.toShown(DefValue);
            if (val != null)
                return val;
        }

        return "";
    }

    /**
     * An unparseable obj falls back to the default, then to false.
     */
    public boolean getBoolean(Object obj) {
        DzBoolean val = DzBoolean.parse(obj);
        if (val != null)
            return val.value;

        val = DzBoolean.parse(DefValue);
        return (val == null ? false : val.value);
    }

    /**
     * Resolves obj against the given constants, falls back to the default resolved the same way,
     * and returns null when neither matches.
     */
    public <T extends Enum<T>> T getEnum(T[] values, Object obj) {
        T val = DzEnum.valueOf(values, obj);
        return (val != null ? val : DzEnum.valueOf(values, DefValue));
    }

    public <T extends Enum<T>> T getEnum(Class<T> cls, Object obj) {
        T val = DzEnum.valueOf(cls, obj);
        return (val != null ? val : DzEnum.valueOf(cls, DefValue));
    }

    /**
     * Example: Name width, owner class Shape and flags AffectView | AffectDimension (9) give
     * width(Shape, 0x00000009).
     */
    public String toString() {
        return String.format("%s(%s, 0x%08X)", Name, Owner.getSimpleName(), Flags);
    }

    /**
     * Hashes by Key, the same string that equals(DzProperty) compares first.
     */
    @Override
    public int hashCode() {
        return Key.hashCode();
    }

    /**
     * A string matches if it equals Key ignoring case, or if DzFactory resolves it for this owner
     * to this exact instance, which lets an alias match.
     */
    public boolean equals(String v) {
        if (DzString.equalsIgnoreCase(Key, v))
            return true;

        DzProperty p = DzFactory.getProperty(Owner, v);
        return (p == this);
    }

    /**
     * Identity or equal Keys give true. Different keys on the same owner give false with no
     * lookup. Across owners, the two are equal if DzFactory resolves either one's Key under the
     * other's owner to the other instance.
     */
    public boolean equals(DzProperty v) {
        if (this == v)
            return true;
        else if (v == null)
            return false;
        else if (DzString.equals(Key, v.Key))
            return true;
        else if (Owner == v.Owner)
            return false;

        DzProperty p = DzFactory.getProperty(Owner, v.Key);
        if (p == this)
            return true;

        p = DzFactory.getProperty(v.Owner, Key);
        return (p == v);
    }

    /**
     * Dispatches on the runtime type; anything that is not a String or a DzProperty is unequal.
     */
    @Override
    public boolean equals(Object val) {
        if (val == null)
            return false;
        else if (val instanceof String)
            return equals((String) val);
        else if (val instanceof DzProperty)
            return equals((DzProperty) val);

        return false;
    }

    /**
     * True for the owner class itself or when DzClass.isSubclassOf(owner, Owner) holds; a null
     * owner always gives false.
     */
    public boolean belongTo(Class<?> owner) {
        if (owner == null)
            return false;
        else if (owner == Owner)
            return true;
        return DzClass.isSubclassOf(owner, Owner);
    }

    public boolean belongTo(Object owner) {
        if (owner == null)
            return false;
        return belongTo(owner.getClass());
    }

    /**
     * A null default matches only null; otherwise the result is whatever DefValue.equals returns
     * for value.
     */
    public boolean isDefValue(Object value) {
        if (DefValue == null) {
            return (value == null);
        } else {
            return DefValue.equals(value);
        }
    }

    /**
     * True when any bit of the mask is set, not all of them: hasFlag(AffectPosition |
     * AffectDimension) is true for flags 4 alone.
     */
    public boolean hasFlag(int flags) {
        return ((flags & Flags) != 0);
    }

    /**
     * AffectData also counts as affecting the view, so flags 2 alone makes this true.
     */
    public boolean isAffectView() {
        return (((AffectView | AffectData) & Flags) != 0);
    }

    /**
     * XmlForceSave also counts as data, so a property forced to save reports a data change even
     * without AffectData.
     */
    public boolean isAffectData() {
        return (((AffectData | XmlForceSave) & Flags) != 0);
    }

    public boolean isAffectPosition() {
        return ((AffectPosition & Flags) != 0);
    }

    public boolean isAffectDimension() {
        return ((AffectDimension & Flags) != 0);
    }

    /**
     * True when either bit is set.
     */
    public boolean isAffectPositionDimension() {
        return (((AffectPosition | AffectDimension) & Flags) != 0);
    }

    public boolean isAffectOrientation() {
        return ((AffectOrientation & Flags) != 0);
    }

    public boolean isAffectParent() {
        return ((AffectParent & Flags) != 0);
    }

    public boolean isAffectProp() {
        return ((AffectProp & Flags) != 0);
    }

    public boolean isAffectEnv() {
        return ((AffectEnv & Flags) != 0);
    }

    public boolean needTrigger() {
        return ((NeedTrigger & Flags) != 0);
    }

    public boolean isAttribute() {
        return ((XmlAttribute & Flags) != 0);
    }

    public boolean isForceSave() {
        return ((XmlForceSave & Flags) != 0);
    }

    /**
     * These static forms test a raw flag word with the same masks as the instance methods, for
     * callers that hold only flags.
     */
    public static boolean isAffectData(int flags) {
        return (((AffectData | XmlForceSave) & flags) != 0);
    }

    public static boolean isAffectDimension(int flags) {
        return ((AffectDimension & flags) != 0);
    }

    public static boolean isAffectOrientation(int flags) {
        return ((AffectOrientation & flags) != 0);
    }

    public static boolean isAffectParent(int flags) {
        return ((AffectParent & flags) != 0);
    }

    public static boolean isAffectPosition(int flags) {
        return ((AffectPosition & flags) != 0);
    }

    public static boolean isAffectPositionDimension(int flags) {
        return (((AffectPosition | AffectDimension) & flags) != 0);
    }

    public static boolean isAffectProp(int flags) {
        return ((AffectProp & flags) != 0);
    }

    public static boolean isAffectView(int flags) {
        return (((AffectView | AffectData) & flags) != 0);
    }
}
