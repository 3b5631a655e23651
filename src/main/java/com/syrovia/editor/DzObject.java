/*
 * Keeps an object's property values in a map by property key, falling back to each property's
 * default from the class registry when a key is unset, plus a list of unrecognized XML tags so
 * they can be written back out. Setters convert values through the property's parser and skip
 * writes equal to the current or default value. A real change is sent to registered observers with
 * old value, new value and change type, and applyUndoRedo consumes those same records. Loading
 * from XML runs beginInit, then serializeProperties, then endInit. Writing runs serializeHead for
 * the start tag and attributes, serializeBody for child elements and dummy tags, and serializeTail
 * for the end tag.
 */
package com.syrovia.editor;

import android.text.TextUtils;

import com.syrovia.common.DzBoolean;
import com.syrovia.common.DzColor;
import com.syrovia.common.FloatConfigValue;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzObjectsUtils;
import com.syrovia.common.DzString;
import com.syrovia.data.DzTagObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 支持属性的基类
 */
public class DzObject implements DzProvider.DzPropertyProvider, DzSerializer.DzSerializeObject {
    /**
     * 预先定义的空集合
     */
    protected static final Iterable<DzTagObject> sDummyValues = new ArrayList<>();

    /**
     * 反射所需要的静态类方法和对象
     */
    protected static final DzFactory.ClassCreator CREATOR = new DzFactory.ClassCreator(DzObject.class, new DzSerializer.DzSerializeClass() {
        @Override
        public String getTagName() {
            return "DzObject";
        }

        @Override
        public Object createInstance(DzSerializer.DzEnvironment e) {
            // The environment argument is not used, and the new instance has no values stored;
            // init or beginInit(false) fills in class defaults.
            return new DzObject();
        }
    });

    /**
     * 属性集合
     */
    protected final HashMap<String, Object> mPropValues = new HashMap<>(15);

    /**
     * 虚拟字段集合
     */
    protected ArrayList<DzTagObject> mDummyValues = null;

    /**
     * 属性变化监听器的遍历辅助类
     */
    protected final DzProvider.DzPropertyProviderHelper mPropertyProviderHelper = new DzProvider.DzPropertyProviderHelper();

    public DzObject() {
    }

    /**
     * No observers are registered yet while the constructor runs, so the copy sends no change
     * notifications.
     */
    public DzObject(DzObject source) {
        copyProperties(source);
    }

    /**
     * Copies each explicitly stored value by name through setValue, so values equal to this
     * object's current value are skipped and observers already on this object get Set
     * notifications. Dummy entries are appended as the same instances, not replaced, so copying
     * twice duplicates them.
     */
    public void copyProperties(DzObject source) {
        for (String propName : source.mPropValues.keySet()) {
            setValue(propName, source.getValue(propName));
        }

        if (source.mDummyValues != null) {
            for (DzTagObject dummy : source.mDummyValues) {
                addDummyValue(dummy);
            }
        }
    }

    @Override
    public Iterable<DzProperty> getSerializeProperties() {
        // Only keys that have a stored value are offered for writing; which property objects match
        // those keys is decided by the factory for the runtime class.
        return DzFactory.getProperties(getClass(), mPropValues.keySet());
    }

    /**
     * 是否属性是默认
     */
    public boolean isDefault() {
        // removeDummyValue and popDummyValue reset the list to null when it empties, which lets
        // this return true again after the last dummy is removed.
        return mPropValues.isEmpty() && mDummyValues == null;
    }

    /**
     * 返回实际属性，可能是属性本身或者其父属性
     */
    public DzProperty getProperty(DzProperty property) {
        if (property == null) return null;
        return getProperty(property.Key);
    }

    /**
     * 返回实际属性，可能是key对应的属性或者其父属性
     */
    public DzProperty getProperty(String propName) {
        // Looks up by runtime class, so a subclass sees the properties registered for it; returns
        // null for names the registry does not know.
        return DzFactory.getProperty(getClass(), propName);
    }

    /**
     * 返回实际属性，可能是属性本身或者其父属性
     */
    protected DzProperty getRealProperty(DzProperty property) {
        if (property == null) return null;
        DzProperty realProperty = getProperty(property.Key);
        // Falls back to the passed property when the registry has nothing for this class, so the
        // typed getters still work with a property not registered here.
        return realProperty != null ? realProperty : property;
    }

    /**
     * 是否包含属性或者其父属性
     */
    public boolean containProperty(DzProperty property) {
        // True when a value is stored under the key or the registry knows the name; serializeHead
        // and serializeDummies use this to drop dummy tags that would duplicate a real property.
        return containPropertyIf(property) || getProperty(property) != null;
    }

    public boolean containProperty(String propName) {
        return containPropertyIf(propName) || getProperty(propName) != null;
    }

    /**
     * 是否包含属性本身
     */
    public boolean containPropertyIf(DzProperty property) {
        if (property == null) return false;
        return containPropertyIf(property.Key);
    }

    public boolean containPropertyIf(String propName) {
        // Checks only stored values, not the registry.
        return mPropValues.containsKey(DzString.toKey(propName));
    }

    /**
     * 属性是否为默认，属性或者其父属性
     */
    public boolean isDefault(DzProperty property) {
        if (property == null) {
            return false;
        } else if (!mPropValues.containsKey(property.Key)) {
            // An unset key reads as its default, so it counts as default without consulting the
            // registry.
            return true;
        }
        property = getRealProperty(property);
        return property.isDefValue(mPropValues.get(property.Key));
    }

    public boolean isDefault(String propName) {
        propName = DzString.toKey(propName);
        if (!mPropValues.containsKey(propName)) {
            return true;
        }
        DzProperty property = getProperty(propName);
        // A raw value stored under a name the registry does not know is never reported as default.
        if (property == null) return false;
        return property.isDefValue(mPropValues.get(propName));
    }

    /**
     * 属性或者其父属性的值
     */
    public Object getValue(DzProperty property) {
        if (property == null) {
            return null;
        } else if (mPropValues.containsKey(property.Key)) {
            // A stored value wins even when it is null, so a stored null is returned instead of
            // the property default.
            return mPropValues.get(property.Key);
        }
        property = getRealProperty(property);
        return property.DefValue;
    }

    public Object getValue(String propName) {
        propName = DzString.toKey(propName);
        if (mPropValues.containsKey(propName)) {
            return mPropValues.get(propName);
        }
        DzProperty property = getProperty(propName);
        // Unset names the registry does not know read as null.
        return property == null ? null : property.DefValue;
    }

    /**
     * 属性或者其父属性的值
     */
    public int getInteger(DzProperty property) {
        // Each typed getter resolves the registered property first and converts through it,
        // returning 0, false, null or an empty string only when the property is null.
        property = getRealProperty(property);
        if (property == null) return 0;
        return property.getInteger(getValue(property));
    }

    public float getFloat(DzProperty property) {
        property = getRealProperty(property);
        if (property == null) return 0;
        return property.getFloat(getValue(property));
    }

    public String getString(DzProperty property) {
        property = getRealProperty(property);
        if (property == null) return null;
        return property.getString(getValue(property));
    }

    public int[] getColor(DzProperty property) {
        property = getRealProperty(property);
        if (property == null) return null;
        return property.getColor(getValue(property));
    }

    public String getShown(DzProperty property) {
        property = getRealProperty(property);
        if (property == null) return "";
        return property.getShown(getValue(property));
    }

    public boolean getBoolean(DzProperty property) {
        property = getRealProperty(property);
        if (property == null) return false;
        return property.getBoolean(getValue(property));
    }

    public <T extends Enum<T>> T getEnum(T[] values, DzProperty property) {
        property = getRealProperty(property);
        if (property == null) return null;
        return property.getEnum(values, getValue(property));
    }

    public <T extends Enum<T>> T getEnum(Class<T> values, DzProperty property) {
        property = getRealProperty(property);
        if (property == null) return null;
        return property.getEnum(values, getValue(property));
    }

    public int getInteger(String propName) {
        // Lookups by name go only through the registry, so a raw value stored under an
        // unregistered name is never returned here; the fallback value comes back instead.
        DzProperty property = getProperty(propName);
        if (property == null) return 0;
        return property.getInteger(getValue(property));
    }

    public float getFloat(String propName) {
        DzProperty property = getProperty(propName);
        if (property == null) return 0;
        return property.getFloat(getValue(property));
    }

    public String getString(String propName) {
        DzProperty property = getProperty(propName);
        if (property == null) return null;
        return property.getString(getValue(property));
    }

    public String getShown(String propName) {
        DzProperty property = getProperty(propName);
        if (property == null) return "";
        return property.getShown(getValue(property));
    }

    public boolean getBoolean(String propName) {
        DzProperty property = getProperty(propName);
        if (property == null) return false;
        return property.getBoolean(getValue(property));
    }

    public <T extends Enum<T>> T getEnum(T[] values, String propName) {
        DzProperty property = getProperty(propName);
        if (property == null) return null;
        return property.getEnum(values, getValue(property));
    }

    public <T extends Enum<T>> T getEnum(Class<T> values, String propName) {
        DzProperty property = getProperty(propName);
        if (property == null) return null;
        return property.getEnum(values, getValue(property));
    }

    /**
     * 仅当属性尚未设置时设置属性
     *
     * @param property 属性
     * @param value    属性值
     * @return 是否属性有变化。属性已经设置时不做修改，返回false
     */
    public boolean setValueIf(DzProperty property, Object value) {
        if (property == null) return false;
        // A key that is present counts as set even when its stored value is null.
        if (mPropValues.containsKey(property.Key)) return false;

        return setValue(property, value);
    }

    public boolean setValueIf(String propName, Object value) {
        if (TextUtils.isEmpty(propName)) return false;
        propName = DzString.toKey(propName);
        if (mPropValues.containsKey(propName)) return false;

        return setValue(propName, value);
    }

    /**
     * 设置属性
     *
     * @param property 属性
     * @param value    属性值
     * @return 是否属性有变化。例如，属性值从true变更为false，返回true；属性值保持true，返回false
     */
    public boolean setValue(DzProperty property, Object value) {
        if (property == null) return false;

        property = getRealProperty(property);

        if (value != null) {
            // Raw input, such as text read from XML, is converted by the property parser; if the
            // parser returns null the raw value is kept as given.
            Object newValue = property.Parser.valueOf(value);
            if (newValue != null) {
                value = newValue;
            }
        }

        Object maybeSameValue;
        if (mPropValues.containsKey(property.Key)) {
            maybeSameValue = mPropValues.get(property.Key);
        } else {
            // When nothing is stored the comparison is against the default, so setting a value
            // equal to the default stores nothing and isDefault stays true.
            maybeSameValue = property.DefValue;
        }

        if (maybeSameValue == null) {
            if (value == null) {
                // 默认值为null，而目标值也为null，因此没有变化
                return false;
            }
        } else if (maybeSameValue.equals(value)) {
            // 此属性不变化
            return false;
        }

        // The map is updated before observers are notified, so they read the new state. For
        // example, stored "a" set to "a" returns false with no event, while set to "b" stores "b"
        // and sends old "a", new "b", type Set.
        mPropValues.put(property.Key, value);
        onPropertyChanged(property, maybeSameValue, value, DzProvider.ChangedType.Set);
        return true;
    }

    public boolean setValue(String propName, Object value) {
        DzProperty property = getProperty(propName);
        // Registered names take the parsing and notifying path; only unregistered names fall
        // through.
        if (property != null) return setValue(property, value);
        if (TextUtils.isEmpty(propName)) return false;
        propName = DzString.toKey(propName);

        // 属性定义为null时，视为未定义属性
        Object maybeSameValue = null;
        if (mPropValues.containsKey(propName)) {
            maybeSameValue = mPropValues.get(propName);
        }

        if (maybeSameValue == null) {
            if (value == null) {
                // 属性未设置也未定义，而目标值也为null，因此没有变化
                return false;
            }
        } else if (maybeSameValue.equals(value)) {
            // 此属性不变化
            return false;
        }

        // Values under unregistered names are stored as given, without parsing or notification, so
        // they never reach observers or undo.
        mPropValues.put(propName, value);
        return true;
    }

    public boolean setColor(DzProperty property, int value) {
        // Each typed setter wraps the primitive in a value object, so the no-change check relies
        // on that wrapper's equals.
        return setValue(property, new DzColor(value));
    }

    public boolean setColor(DzProperty property, int[] value) {
        return setValue(property, new DzColor(value));
    }

    public boolean setInteger(DzProperty property, int value) {
        return setValue(property, new DzInteger(value));
    }

    public boolean setFloat(DzProperty property, float value) {
        return setValue(property, new FloatConfigValue(value));
    }

    public boolean setFloat(DzProperty property, double value) {
        return setValue(property, new FloatConfigValue(value));
    }

    public boolean setString(DzProperty property, String value) {
        return setValue(property, value);
    }

    public boolean setBoolean(DzProperty property, boolean value) {
        return setValue(property, new DzBoolean(value));
    }

    public boolean setInteger(String propName, int value) {
        return setValue(propName, new DzInteger(value));
    }

    public boolean setFloat(String propName, float value) {
        return setValue(propName, new FloatConfigValue(value));
    }

    public boolean setFloat(String propName, double value) {
        return setValue(propName, new FloatConfigValue(value));
    }

    public boolean setString(String propName, String value) {
        return setValue(propName, value);
    }

    public boolean setBoolean(String propName, boolean value) {
        return setValue(propName, new DzBoolean(value));
    }

    /**
     * 移除属性。未定义属性和属性都会移除
     */
    public boolean removeProperty(DzProperty property) {
        if (property == null) return false;
        return removeProperty(property.Key);
    }

    public boolean removeProperty(String propName) {
        if (TextUtils.isEmpty(propName)) return false;
        propName = DzString.toKey(propName);

        // Returns false when nothing is stored, even if the name is registered.
        if (!mPropValues.containsKey(propName)) return false;

        DzProperty property = getProperty(propName);
        Object oldValue = mPropValues.get(propName);
        mPropValues.remove(propName);
        if (property != null) {
            // Only registered properties send Clear; raw values under unregistered names are
            // removed silently.
            onPropertyChanged(property, oldValue, null, DzProvider.ChangedType.Clear);
        }
        return true;
    }

    /**
     * 清除所有属性
     */
    public boolean removeAllProperties() {
        if (isDefault()) {
            return false;
        } else if (mPropertyProviderHelper.hasPropertyChangedObserver()) {
            for (String key : mPropValues.keySet()) {
                DzProperty property = getProperty(key);
                if (property != null) {
                    onPropertyChanged(property, mPropValues.get(key), null, DzProvider.ChangedType.Clear);
                }
            }
        }
        mPropValues.clear();
        // Dummy entries are dropped without any notification.
        mDummyValues = null;
        return true;
    }

    /**
     * 附加虚拟字段
     */
    public boolean addDummyValue(DzTagObject dummy) {
        // Entries without a name are rejected; duplicates are allowed, so one name may appear more
        // than once.
        if (dummy == null || TextUtils.isEmpty(dummy.name)) {
            return false;
        }
        if (mDummyValues == null) {
            mDummyValues = new ArrayList<>();
        }
        mDummyValues.add(dummy);
        return true;
    }

    public boolean addDummyValue(String tagName, String value) {
        return addDummyValue(new DzTagObject(tagName, value, DzTagObject.Type.Property));
    }

    public boolean addDummyValue(String tagName, String value, boolean isAttribute) {
        return addDummyValue(new DzTagObject(tagName, value, isAttribute ? DzTagObject.Type.Attribute : DzTagObject.Type.Property));
    }

    public boolean removeDummyValue(String tagName) {
        if (mDummyValues == null) return false;

        // Scans from the end, so the most recently added entry with that name is removed; names
        // match ignoring case.
        for (int i = mDummyValues.size() - 1; i >= 0; i--) {
            if (DzString.equalsIgnoreCase(mDummyValues.get(i).name, tagName)) {
                mDummyValues.remove(i);
                if (mDummyValues.isEmpty()) mDummyValues = null;
                return true;
            }
        }
        return false;
    }

    public String getDummyString(String tagName) {
        DzTagObject dummyValue = getDummyValue(tagName);
        return dummyValue == null ? null : dummyValue.text;
    }

    public DzTagObject getDummyValue(String tagName) {
        if (mDummyValues == null) return null;

        // Returns the earliest added match, while popDummyValue removes and returns the latest.
        for (DzTagObject dummyValue : mDummyValues) {
            if (DzString.equalsIgnoreCase(dummyValue.name, tagName)) {
                return dummyValue;
            }
        }
        return null;
    }

    public String popDummyString(String tagName) {
        DzTagObject dummyValue = popDummyValue(tagName);
        return dummyValue == null ? null : dummyValue.text;
    }

    public DzTagObject popDummyValue(String tagName) {
        if (mDummyValues == null) return null;

        for (int i = mDummyValues.size() - 1; i >= 0; i--) {
            DzTagObject dummyValue = mDummyValues.get(i);
            if (DzString.equalsIgnoreCase(dummyValue.name, tagName)) {
                mDummyValues.remove(i);
                if (mDummyValues.isEmpty()) mDummyValues = null;
                return dummyValue;
            }
        }
        return null;
    }

    public Iterable<DzTagObject> getDummyValues() {
        // Returns the shared empty instance when no list exists, so callers can iterate without a
        // null check.
        return mDummyValues == null ? sDummyValues : mDummyValues;
    }

    @Override
    public void registerPropertyChanged(DzObserver.DzPropertyObserver observer) {
        mPropertyProviderHelper.registerPropertyChanged(observer);
    }

    @Override
    public void unregisterPropertyChanged(DzObserver.DzPropertyObserver observer) {
        mPropertyProviderHelper.unregisterPropertyChanged(observer);
    }

    @Override
    public void unregisterAllPropertyChanged() {
        mPropertyProviderHelper.unregisterAllPropertyChanged();
    }

    @Override
    public boolean hasPropertyChangedObserver() {
        return mPropertyProviderHelper.hasPropertyChangedObserver();
    }

    @Override
    public void applyUndoRedo(DzProvider.DzPropertyChangedInfo info, boolean isUndo) {
        // Records from another owner are ignored.
        if (info == null || !this.equals(info.owner)) return;

        if (isUndo) {
            Object newValue = info.newValue;
            // A null new value is read as the default because a Clear leaves the key unset and
            // getValue then returns the default. For example, a Clear with old 5 is undone only
            // while the value still reads as the default, and then 5 is set back.
            if (newValue == null && info.property != null) {
                newValue = info.property.DefValue;
            }
            if (DzObjectsUtils.equals(getValue(info.property), newValue)) {
                // Restores the old value only if nothing has changed it since the record, so a
                // later edit is not overwritten; setValue sends its own notification.
                setValue(info.property, info.oldValue);
            }
        } else {
            Object oldValue = info.oldValue;
            if (oldValue == null && info.property != null) {
                // A null old value is read as the default, so a Set from an unset key can be
                // redone while the value still reads as the default.
                oldValue = info.property.DefValue;
            }

            switch (info.changeType) {
                case Set:
                    if (DzObjectsUtils.equals(getValue(info.property), oldValue)) {
                        setValue(info.property, info.newValue);
                    }
                    break;
                case Clear:
                    if (DzObjectsUtils.equals(getValue(info.property), oldValue)) {
                        removeProperty(info.property);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    protected void onPropertyChanged(DzProperty property, Object oldValue, Object newValue, DzProvider.ChangedType changeType) {
        // The change record is built only when someone is listening.
        if (mPropertyProviderHelper.hasPropertyChangedObserver()) {
            DzProvider.DzPropertyChangedInfo arg = new DzProvider.DzPropertyChangedInfo(this, property, oldValue, newValue, changeType);
            mPropertyProviderHelper.onPropertyChanged(arg);
        }
    }

    public DzFactory.ClassCreator getCreator() {
        return CREATOR;
    }

    /**
     * Builds defaults without XML: beginInit(false) copies the registered class default, and
     * endInit does nothing in this class.
     */
    public void init() {
        beginInit(false);
        endInit(false);
    }

    @Override
    public void beginInit(boolean readXml) {
        if (!readXml) {
            // Init to default dzobject.
            DzObject objDef = DzFactory.getClassDefault(getClass());
            if (objDef != null) {
                this.copyProperties(objDef);
            }
        }
    }

    @Override
    public void serializeProperties(Iterable<DzTagObject> xmlTags) throws XmlPullParserException {
        if (xmlTags == null) return;

        Class<?> targetClass = getClass();
        List<String> definedFields = new ArrayList<>();
        // Each tag with non-empty text is recorded as defined. Containers and names the registry
        // does not know are kept as dummy entries. Known names are applied as text through
        // setValue, where the property parser converts them.
        for (DzTagObject xmlTag : xmlTags) {
            if (!DzString.isEmpty(xmlTag.text)) {
                definedFields.add(xmlTag.name);
            }

            if (xmlTag.type == DzTagObject.Type.Container) {
                serializeUnknown(xmlTag);
                continue;
            }

            DzProperty property = DzFactory.getProperty(targetClass, xmlTag.name);
            if (property == null) {
                serializeUnknown(xmlTag);
                continue;
            }
            serializeProperty(property, xmlTag.text);
        }

        Collection<DzProperty> properties = DzFactory.getProperties(targetClass);
        List<DzProperty> initProps = new ArrayList<>();
        for (DzProperty prop : properties) {
            // Matches by exact name against tags with text, so a property whose tag had empty text
            // is applied and also passed on as undefined. For example, width="10" and color=""
            // leave color in the list.
            if (!definedFields.contains(prop.Name)) initProps.add(prop);
        }
        initUndefinedProperty(initProps);
    }

    public void serializeProperty(DzProperty property, String value) throws XmlPullParserException {
        setValue(property, value);
    }

    public void serializeUnknown(DzTagObject xmlTag) throws XmlPullParserException {
        addDummyValue(xmlTag);
    }

    protected boolean needSerialize(DzProperty property) {
        // Only properties flagged as affecting data are written.
        return property != null && property.isAffectData();
    }

    public void serializeAttribute(XmlSerializer serializer, DzProperty property) throws IOException {
        serializer.attribute(null, property.Name, DzString.noNull(getString(property)));
    }

    public void serializeAttribute(XmlSerializer serializer, DzTagObject dummyValue) throws IOException {
        serializer.attribute(null, dummyValue.name, DzString.noNull(dummyValue.text));
    }

    public void serializeProperty(XmlSerializer serializer, DzProperty property, String xmlns) throws IOException {
        DzSerializer.serializeText(serializer, property.Name, getString(property), xmlns);
    }

    @Override
    public void serializeHead(XmlSerializer serializer, String xmlns, Iterable<DzProperty> properties) throws IOException {
        // The xmlns argument is used as the element name with a null namespace. Attributes must
        // follow startTag before any child content, so they are written here and child elements
        // come in serializeBody.
        serializer.startTag(null, xmlns);
        for (DzProperty property : properties) {
            if (!property.isAttribute()) continue;
            if (!needSerialize(property)) continue;
            serializeAttribute(serializer, property);
        }
        for (DzTagObject dummyValue : getDummyValues()) {
            if (!dummyValue.isAttribute()) continue;
            // A dummy is skipped when a property with its name is stored or registered, so an
            // unknown tag never duplicates a real attribute.
            if (containProperty(dummyValue.name)) continue;
            serializeAttribute(serializer, dummyValue);
        }
    }

    @Override
    public void serializeBody(XmlSerializer serializer, String xmlns, Iterable<DzProperty> properties) throws IOException {
        // Properties written as attributes in serializeHead are skipped here, then dummy child
        // tags follow the real properties.
        for (DzProperty property : properties) {
            if (property.isAttribute()) continue;
            if (!needSerialize(property)) continue;
            serializeProperty(serializer, property, xmlns);
        }

        serializeDummies(serializer, xmlns);
    }

    protected void serializeDummies(XmlSerializer serializer, String xmlns) throws IOException {
        for (DzTagObject dummyValue : getDummyValues()) {
            if (dummyValue.isAttribute()) continue;
            if (containProperty(dummyValue.name)) continue;
            dummyValue.writeTo(serializer, xmlns);
        }
    }

    @Override
    public void serializeTail(XmlSerializer serializer, String xmlns, Iterable<DzProperty> properties) throws IOException {
        // Closes the element with the same name serializeHead opened.
        serializer.endTag(null, xmlns);
    }

    @Override
    public boolean needSerialize() {
        // Every instance of this base class is written.
        return true;
    }

    @Override
    public void endInit(boolean readXml) {
    }

    /**
     * Receives registered properties that had no tag with text in the loaded XML; the base class
     * does nothing with them.
     */
    public void initUndefinedProperty(List<DzProperty> undefinedProperties) {

    }
}
