/*
 * Holds property values for one object, keyed by upper-cased property key, plus a list of tags
 * read from XML that matched no property, and reports each change to attached observers. Reads
 * resolve the caller's Property against those ClassRegistry holds for the runtime class, then fall
 * back to that property's default when nothing is stored. Writes go through setPropertyValue,
 * which resolves, asks canChangeProperty, converts through the PropertyType, skips no-op changes,
 * stores and broadcasts a Set event; removals broadcast Clear. Loading feeds parsed tags to
 * setChildren. Saving writes attributes in writeHeader, child elements in writeBody and the
 * closing tag in writeFooter, in that order. onChanged replays or rolls back events this object
 * sent.
 */
package app.observe;

import android.text.TextUtils;

import com.syrovia.common.DzBoolean;
import com.syrovia.common.ColorValue;
import com.syrovia.common.FloatConfigValue;
import com.syrovia.common.IntValue;
import com.syrovia.common.ObjectUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.data.DzTagObject;
import com.syrovia.editor.DzProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class PropertyObject implements ChangeObserver2, XmlTagSerializer.XmlObject {

    /**
     * Shared empty list that getTagObjects returns when no tags are held, so callers can always
     * iterate.
     */
    protected static final Iterable EMPTY_TAGS = new ArrayList();

    /**
     * Pairs this class with a creator that builds a blank PropertyObject for the tag name
     * DzObject.
     */
    protected static final ClassRegistry.ClassInfo TYPE_INFO = new ClassRegistry.ClassInfo(PropertyObject.class, new XmlTagSerializer.TagCreator() {
        @Override
        public Object create(XmlTagSerializer.TypeContext context) {
            return new PropertyObject();
        }

        @Override
        public String getTagName() {
            return "DzObject";
        }
    });

    /**
     * Observers added through onAttached; notifyChanged builds no event when there are none.
     */
    protected final ObserverBroadcaster listeners = new ObserverBroadcaster();

    /**
     * Stored values keyed by upper-cased key. A key present with a null value shadows the
     * property's default, because lookups test containsKey before falling back.
     */
    protected final HashMap values = new HashMap(15);

    /**
     * Created lazily and set back to null whenever it becomes empty, which isEmpty depends on.
     */
    protected ArrayList tagObjects = null;

    /**
     * Hook that setChildren calls for tags it cannot map; a subclass can override it to handle
     * such tags.
     */
    public void addUnknownTag(DzTagObject tagObject) {
        addTagObject(tagObject);
    }

    /**
     * Refuses tags with no name and returns false.
     */
    public boolean addTagObject(DzTagObject tagObject) {
        if ((tagObject == null) || TextUtils.isEmpty(tagObject.name)) {
            return false;
        }
        if (tagObjects == null) {
            tagObjects = new ArrayList();
        }
        tagObjects.add(tagObject);
        return true;
    }

    /**
     * Returns false and sends nothing when the object is already empty.
     */
    public boolean clearValues() {
        if (isEmpty()) {
            return false;
        }
        // Events go out before values.clear, so each carries the value being dropped. Keys stored
        // through setValue with no registered property produce no event.
        if (listeners.hasObservers()) {
            for (Object _name : values.keySet()) {
                String name = (String) _name;
                Property prop = findProperty(name);
                if (prop != null) {
                    notifyChanged(prop, values.get(name), null, DzProvider.ChangedType.Clear);
                }
            }
        }
        values.clear();
        // Unknown tags are dropped too, leaving isEmpty true.
        tagObjects = null;
        return true;
    }

    public boolean removeValue(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        key = StringUtils.upperKey(key);
        if (!values.containsKey(key)) {
            return false;
        }
        // The value is removed before the Clear event, so an observer reading this object already
        // sees the default.
        Property prop = findProperty(key);
        Object value = values.get(key);
        values.remove(key);
        if (prop != null) {
            notifyChanged(prop, value, null, DzProvider.ChangedType.Clear);
        }
        return true;
    }

    public boolean removeValueOf(Property prop) {
        if (prop == null) {
            return false;
        }
        return removeValue(prop.key);
    }

    /**
     * Scans from the end, so the most recently added tag with a loosely equal name is removed and
     * returned first.
     */
    public DzTagObject removeTagObject(String key) {
        if (tagObjects == null) {
            return null;
        }
        for (int i = tagObjects.size() - 1; i >= 0; --i) {
            DzTagObject tagObject = (DzTagObject) tagObjects.get(i);
            if (StringUtils.equalsLoose(tagObject.name, key)) {
                tagObjects.remove(i);
                // Dropping the emptied list keeps isEmpty accurate.
                if (tagObjects.isEmpty()) {
                    tagObjects = null;
                }
                return tagObject;
            }
        }
        return null;
    }

    /**
     * Consumes the tag: a second call with the same key returns the next matching tag or null.
     */
    public String getTagValue(String key) {
        DzTagObject tagObject = removeTagObject(key);
        return (tagObject == null) ? null : tagObject.text;
    }

    @Override
    public Iterable getChildren() {
        Class type = getClass();
        // Passes the stored keys to ClassRegistry for the runtime class, so a subclass uses its
        // own registrations.
        return ClassRegistry.getFilteredHandlers(type, values.keySet());
    }

    /**
     * Each child is cast to DzTagObject. Results land in values, in tagObjects, or in the
     * onUnmatchedProperties callback.
     */
    @Override
    public void setChildren(Iterable children) {
        if (children == null) {
            return;
        }
        Class type = getClass();
        ArrayList startedTags = new ArrayList();

        for (Object obj : children) {
            DzTagObject tagObject = (DzTagObject) obj;
            // Only tags with text are recorded as present; this list decides which properties
            // count as unmatched below.
            if (!StringUtils.isEmpty(tagObject.text)) {
                startedTags.add(tagObject.name);
            }
            // Container tags are kept whole as unknown tags, never mapped to a property, and
            // writeTagObjects writes them back.
            if (tagObject.type == DzTagObject.Type.Container) {
                addUnknownTag(tagObject);
                continue;
            }
            Property prop = ClassRegistry.findHandler(type, tagObject.name);
            if (prop == null) {
                addUnknownTag(tagObject);
            } else {
                // Text goes through applyStringValue, which a subclass can override, before
                // setPropertyValue converts it.
                applyStringValue(prop, tagObject.text);
            }
        }

        // Collect the registered properties that the loaded tags did not mention
        Collection props = ClassRegistry.getAllHandlers(type);
        List unmatched = new ArrayList();
        for (Object _prop : props) {
            Property prop = (Property) _prop;
            // Compares exactly against the primary name, so a tag written under an alias or in
            // other letter case leaves its property in the unmatched list.
            if (!startedTags.contains(prop.name)) {
                unmatched.add(prop);
            }
        }
        onUnmatchedProperties(unmatched);
    }

    /**
     * By default the raw text goes to setPropertyValue, where the property's type converts it.
     */
    public void applyStringValue(Property prop, String value) {
        setPropertyValue(prop, value);
    }

    /**
     * True if a value is stored under the key or the runtime class registers a property for it,
     * even one never set.
     */
    public boolean hasProperty(String key) {
        return hasStoredValue(key) || (findProperty(key) != null);
    }

    public boolean hasPropertyDef(Property prop) {
        return hasStoredValueFor(prop) || (findPropertyOf(prop) != null);
    }

    public boolean hasStoredValue(String key) {
        return values.containsKey(StringUtils.upperKey(key));
    }

    public boolean hasStoredValueFor(Property prop) {
        if (prop == null) {
            return false;
        }
        return hasStoredValue(prop.key);
    }

    /**
     * Returns the stored value first, then the registered property's default, else null. Keys
     * stored through setValue without a property return their raw value.
     */
    public Object getValue(String key) {
        key = StringUtils.upperKey(key);
        if (values.containsKey(key)) {
            return values.get(key);
        }
        Property prop = findProperty(key);
        if (prop == null) {
            return null;
        }
        return prop.defaultValue;
    }

    // Prefers the property this class registers under the same key, else keeps the given one
    protected Property resolveProperty(Property prop) {
        // A subclass registration with its own default wins over a Property object declared for a
        // base class.
        Property found = findPropertyOf(prop);
        if (found == null) {
            return prop;
        }
        return found;
    }

    public Property findPropertyOf(Property prop) {
        if (prop == null) {
            return null;
        }
        return findProperty(prop.key);
    }

    /**
     * Lookup uses the runtime class, so a subclass sees its own registered properties.
     */
    public Property findProperty(String key) {
        return ClassRegistry.findHandler(getClass(), key);
    }

    /**
     * Checks the stored map under the caller's key before resolving, then returns the resolved
     * property's default, so a default defined for this class applies.
     */
    public Object getPropertyValue(Property prop) {
        if (prop == null) {
            return null;
        }

        if (values.containsKey(prop.key)) {
            return values.get(prop.key);
        }
        prop = resolveProperty(prop);
        return prop.defaultValue;
    }

    /**
     * Each getter resolves first, so conversion and fallback use this class's own default; prop is
     * null only when the argument was.
     */
    public boolean getBoolean(Property prop) {
        prop = resolveProperty(prop);
        if (prop == null) {
            return false;
        }
        return prop.asBoolean(getPropertyValue(prop));
    }

    public int[] getIntArray(Property prop) {
        prop = resolveProperty(prop);
        if (prop == null) {
            return null;
        }
        return prop.asIntArray(getPropertyValue(prop));
    }

    public Enum getEnumOf(Enum[] enumArray, Property prop) {
        prop = resolveProperty(prop);
        if (prop == null) {
            return null;
        }
        return prop.asEnumOf(enumArray, getPropertyValue(prop));
    }

    public Enum getEnum(Class type, Property prop) {
        prop = resolveProperty(prop);
        if (prop == null) {
            return null;
        }
        return prop.asEnum(type, getPropertyValue(prop));
    }

    public float getFloat(Property prop) {
        prop = resolveProperty(prop);
        if (prop == null) {
            return 0.0f;
        }
        return prop.asFloat(getPropertyValue(prop));
    }

    public int getInt(Property prop) {
        prop = resolveProperty(prop);
        if (prop == null) {
            return 0;
        }
        return prop.asInt(getPropertyValue(prop));
    }

    public String getString(Property prop) {
        prop = resolveProperty(prop);
        if (prop == null) {
            return null;
        }
        return prop.asString(getPropertyValue(prop));
    }

    public boolean setBoolean(Property prop, boolean value) {
        return setPropertyValue(prop, new DzBoolean(value));
    }

    public boolean setIntArray(Property prop, int[] value) {
        return setPropertyValue(prop, new ColorValue(value));
    }

    /**
     * Wraps a single int as a ColorValue, the same type setIntArray stores.
     */
    public boolean setSingleInt(Property prop, int value) {
        return setPropertyValue(prop, new ColorValue(value));
    }

    public boolean setInt(Property prop, int value) {
        return setPropertyValue(prop, new IntValue(value));
    }

    public boolean setFloat(Property prop, float value) {
        return setPropertyValue(prop, new FloatConfigValue(value));
    }

    public boolean setDouble(Property prop, double value) {
        return setPropertyValue(prop, new FloatConfigValue(value));
    }

    public boolean setString(Property prop, String value) {
        return setPropertyValue(prop, value);
    }

    /**
     * Returns true only when the stored value changed and a Set event was sent.
     */
    public boolean setPropertyValue(Property prop, Object value) {
        if (prop == null) {
            return false;
        }
        prop = resolveProperty(prop);
        // The veto comes before conversion and storage, so a refused change leaves values
        // untouched and sends nothing.
        if (!canChangeProperty(prop)) {
            return false;
        }
        if (value != null) {
            // Keep the raw value when the property type cannot convert it
            Object param = prop.valueType.fromObject(value);
            if (param != null) {
                value = param;
            }
        }
        // Because the default is used when nothing is stored, setting a value equal to the default
        // stores nothing and returns false.
        Object oldValue = values.containsKey(prop.key) ? values.get(prop.key) : prop.defaultValue;
        if (oldValue == null) {
            if (value == null) {
                return false;
            }
        } else {
            // The comparison relies on the old value's own equals, so its result depends on the
            // wrapper types.
            if (oldValue.equals(value)) {
                return false;
            }
        }
        values.put(prop.key, value);
        notifyChanged(prop, oldValue, value, DzProvider.ChangedType.Set);
        return true;
    }

    /**
     * Known keys take the full typed path with veto and event; unknown keys are stored raw under
     * the upper-cased key with no conversion or event.
     */
    public boolean setValue(String key, Object value) {
        Property prop = findProperty(key);
        if (prop != null) {
            return setPropertyValue(prop, value);
        }
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        key = StringUtils.upperKey(key);
        // An unknown key has no default, so the old value is only what was stored.
        Object oldValue = values.containsKey(key) ? values.get(key) : null;
        if (oldValue == null) {
            if (value == null) {
                return false;
            }
        } else {
            if (oldValue.equals(value)) {
                return false;
            }
        }
        values.put(key, value);
        return true;
    }

    @Override
    public boolean isSerializable() {
        return true;
    }

    @Override
    public void writeFooter(XmlSerializer serializer, String namespace, Iterable properties) throws IOException {
        serializer.endTag(null, namespace);
    }

    /**
     * Attributes must be emitted right after startTag, before any child content, so both attribute
     * passes run here rather than in writeBody.
     */
    @Override
    public void writeHeader(XmlSerializer serializer, String namespace, Iterable properties) throws IOException {
        // The namespace argument is used as the element name, and writeFooter closes the same
        // name.
        serializer.startTag(null, namespace);

        for (Object _prop : properties) {
            Property prop = (Property) _prop;
            if (!prop.isAttribute()) {
                continue;
            }
            if (!isPersistable(prop)) {
                continue;
            }
            writeProperty(serializer, prop);
        }

        // Attribute-type unknown tags are written only when no property has that name, so no
        // attribute is written twice.
        for (DzTagObject tagObject : (Iterable<DzTagObject>) getTagObjects()) {
            if (!tagObject.isAttribute()) {
                continue;
            }
            if (hasProperty(tagObject.name)) {
                continue;
            }
            writeTagObject(serializer, tagObject);
        }
    }

    /**
     * Runs after writeHeader: non-attribute persistable properties become text child elements,
     * then the leftover non-attribute tags follow.
     */
    @Override
    public void writeBody(XmlSerializer serializer, String namespace, Iterable properties) throws IOException {
        for (Object _prop : properties) {
            Property prop = (Property) _prop;
            if (prop.isAttribute()) {
                continue;
            }
            if (!isPersistable(prop)) {
                continue;
            }
            writeTypedProperty(serializer, prop, namespace);
        }
        writeTagObjects(serializer, namespace);
    }

    public boolean isEmpty() {
        return values.isEmpty() && (tagObjects == null);
    }

    public Iterable getTagObjects() {
        return (tagObjects == null) ? EMPTY_TAGS : tagObjects;
    }

    public void writeTagObject(XmlSerializer serializer, DzTagObject tagObject) throws IOException {
        serializer.attribute(null, tagObject.name, StringUtils.nullToEmpty(tagObject.text));
    }

    public void writeProperty(XmlSerializer serializer, Property prop) throws IOException {
        // A null string value is written as an empty attribute.
        serializer.attribute(null, prop.name, StringUtils.nullToEmpty(getString(prop)));
    }

    public void writeTypedProperty(XmlSerializer serializer, Property prop, String namespace) throws IOException {
        XmlTagSerializer.writeTextTag(serializer, prop.name, getString(prop), namespace);
    }

    /**
     * Subclasses refuse changes here (a control under movement lock keeps its size).
     */
    protected boolean canChangeProperty(Property prop) {
        return true;
    }

    /**
     * Only properties whose flags include a storable bit are written; null is skipped.
     */
    protected boolean isPersistable(Property prop) {
        return (prop != null) && prop.isStorable();
    }

    protected void writeTagObjects(XmlSerializer serializer, String namespace) throws IOException {
        for (DzTagObject tagObject : (Iterable<DzTagObject>) getTagObjects()) {
            if (tagObject.isAttribute()) {
                continue;
            }
            // Skips tags whose names match a stored or registered property, so the property's own
            // output is not repeated.
            if (hasProperty(tagObject.name)) {
                continue;
            }
            tagObject.writeTo(serializer, namespace);
        }
    }

    public ClassRegistry.ClassInfo getTypeInfo() {
        throw null;
    }

    /**
     * setLoaded(false) copies the registry's template object into this one; setDirty does nothing
     * here unless overridden.
     */
    public void reset() {
        setLoaded(false);
        setDirty(false);
    }

    public void onUnmatchedProperties(List properties) {
    }

    @Override
    public void setDirty(boolean dirty) {
    }

    /**
     * Handles only events whose listener equals this object. With flag set it rolls back: if the
     * current value still equals the event's new value, or the default when that is null, the old
     * value is restored. Otherwise it reapplies: if the current value still equals the old value,
     * a Set stores the new value and a Clear removes it. These guards leave the value alone when
     * something else changed it after the event.
     */
    @Override
    public void onChanged(ChangeEvent2 event, boolean flag) {
        if (event == null || !equals(event.listener)) {
            return;
        }

        if (flag) {
            Object value = event.newValue;
            if (value == null) {
                Property prop = event.source;
                if (prop != null) {
                    value = prop.defaultValue;
                }
            }
            if (ObjectUtils.isEqual(getPropertyValue(event.source), value)) {
                setPropertyValue(event.source, event.oldValue);
            }
        } else {
            Object value = event.oldValue;
            if (value == null) {
                Property prop = event.source;
                if (prop != null) {
                    value = prop.defaultValue;
                }
            }
            switch (event.changeType) {
                case Set:
                {
                    if (ObjectUtils.isEqual(getPropertyValue(event.source), value)) {
                        setPropertyValue(event.source, event.newValue);
                    }
                    break;
                }
                case Clear:
                {
                    if (ObjectUtils.isEqual(getPropertyValue(event.source), value)) {
                        removeValueOf(event.source);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onAttached(ChangeRequestListener listener) {
        listeners.addObserver(listener);
    }

    @Override
    public void onDetached(ChangeRequestListener listener) {
        listeners.removeObserver(listener);
    }

    /**
     * The event carries this object, the property, both values and the change kind; it is built
     * only when an observer is attached.
     */
    protected void notifyChanged(Property prop, Object oldValue, Object newValue, DzProvider.ChangedType changedType) {
        if (listeners.hasObservers()) {
            ChangeEvent2 event = new ChangeEvent2(this, prop, oldValue, newValue, changedType);
            listeners.notifyChanged(event);
        }
    }

    /**
     * Goes through setValue, so registered keys are converted, vetoed by canChangeProperty and
     * announced. Existing values and tags are kept, and the same DzTagObject instances are
     * appended.
     */
    public void copyFrom(PropertyObject srcObject) {
        for (Object _name : srcObject.values.keySet()) {
            String name = (String) _name;
            setValue(name, srcObject.getValue(name));
        }
        if (srcObject.tagObjects != null) {
            for (Object tagObject : srcObject.tagObjects) {
                addTagObject((DzTagObject) tagObject);
            }
        }
    }

    /**
     * Only the unloaded case does work: values and tags of the object ClassRegistry holds for this
     * class are copied in, without clearing this object first.
     */
    @Override
    public void setLoaded(boolean value) {
        if (!value) {
            PropertyObject defaultObject = ClassRegistry.getHandler(getClass());
            if (defaultObject != null) {
                copyFrom(defaultObject);
            }
        }
    }
}
