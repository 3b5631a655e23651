/*
 * Keeps process-wide static registries that map classes and tag names to the creators that build
 * objects for them, along with per-class tables of Property handlers and one cached PropertyObject
 * per class. Building a ClassInfo registers it under its class and under each of its tag names.
 * registerHandler starts a class's table as a copy of its nearest ancestor's table. Lookups by
 * class walk up the superclass chain until they reach a registered class. Lookups by name go
 * through StringUtils.upperKey, so keys are stored and matched in that form. classCreators guards
 * the creators and the instance cache, and tagHandlers guards the handler tables.
 */
package app.observe;

import android.text.TextUtils;

import com.syrovia.common.DzArrayList;
import com.syrovia.common.IntValue;
import com.syrovia.common.DzLogger;
import com.syrovia.common.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class ClassRegistry {
    public static final DzLogger LOG = DzLogger.getLogger("DzEditor");
    /**
     * Class to ClassInfo; written only by the ClassInfo constructor.
     */
    private static final HashMap classCreators = new HashMap(29);
    /**
     * Key from upperKey to ClassInfo; one ClassInfo can sit under several names.
     */
    private static final HashMap tagCreators = new HashMap(53);
    /**
     * Exact Class to PropertyObject cache, filled by getOrCreateHandler.
     */
    private static final HashMap instances = new HashMap(29);
    /**
     * Class to HandlerTable, written only by registerHandler.
     */
    private static final HashMap tagHandlers = new HashMap(29);

    /**
     * Every lookup that finds no table returns this one shared list, so anything added to it shows
     * up in all later empty results.
     */
    public static final List EMPTY = new ArrayList();

    static void registerHandler(String name, Property handler) {
        synchronized (tagHandlers) {
            // A class's first handler copies the nearest ancestor's table, cloned so the ancestor
            // keeps its own map. Handlers added to that ancestor afterwards do not reach the copy.
            if (!tagHandlers.containsKey(handler.ownerClass)) {
                HandlerTable map = findHandlers(handler.ownerClass);
                if (map == null) {
                    map = new HandlerTable();
                } else {
                    map = map.clone();
                }
                tagHandlers.put(handler.ownerClass, map);
            }
            HandlerTable map = (HandlerTable) tagHandlers.get(handler.ownerClass);
            // A name already in the table is replaced, so a subclass can override an inherited
            // handler without touching the parent's table.
            map.put(name, handler);
        }
    }

    public static Object createObject(XmlTagSerializer.TypeContext context, String tagName) {
        // Names are matched exactly after upperKey, with no inheritance; an unknown tag yields
        // null.
        ClassInfo classInfo = findCreator(tagName);
        if (classInfo == null)
            return null;
        return classInfo.createObject(context);
    }

    public static ClassInfo getClassCreator(Class clazz) {
        synchronized (classCreators) {
            // Walks up from clazz. For example, if only A is registered and B extends A, a call
            // with B returns A's ClassInfo.
            Class curClass = clazz;
            while (true) {
                if (curClass == null) {
                    break;
                }
                if (classCreators.containsKey(curClass))
                    return (ClassInfo) classCreators.get(curClass);
                curClass = curClass.getSuperclass();
            }
        }
        // Reached only when no class in the chain has a creator.
        LOG.error("getClassCreator() failed! " + clazz.toString());
        return null;
    }

    public static ClassInfo findCreator(String tagName) {
        String name = StringUtils.upperKey(tagName);
        synchronized (classCreators) {
            if (!tagCreators.containsKey(name))
                return null;
            return (ClassInfo) tagCreators.get(name);
        }
    }

    public static PropertyObject getHandler(Class clazz) {
        return getOrCreateHandler(clazz, null);
    }

    public static PropertyObject getOrCreateHandler(Class clazz, XmlTagSerializer.TypeContext context) {
        synchronized (classCreators) {
            // The cache is keyed by the exact class, with no superclass walk, and it is checked
            // before context.
            if (instances.containsKey(clazz))
                return (PropertyObject) instances.get(clazz);
            if (context == null)
                return null;
            PropertyObject value = null;
            try {
                // Nested call re-enters the classCreators lock, which Java monitors allow.
                ClassInfo classInfo = getClassCreator(clazz);
                if (classInfo != null) {
                    Object obj = classInfo.createObject(context);
                    if (obj instanceof PropertyObject) {
                        value = (PropertyObject) obj;
                    }
                }
            } catch (Exception e) {
                // A failing creator is logged and swallowed so that the fallback below still runs.
                e.printStackTrace();
            }
            if (value == null)
                value = new PropertyObject();
            // The fallback is cached as well, so creation is not retried for that class.
            instances.put(clazz, value);
            return value;
        }
    }

    static HandlerTable findHandlers(Class clazz) {
        Class curClass = clazz;
        while (true) {
            if (curClass == null) {
                return null;
            }
            // The lock is taken for each step of the walk rather than across the whole walk.
            synchronized (tagHandlers) {
                if (tagHandlers.containsKey(curClass))
                    return (HandlerTable) tagHandlers.get(curClass);
            }
            curClass = curClass.getSuperclass();
        }
    }

    public static Collection getAllHandlers(Class clazz) {
        HandlerTable table = findHandlers(clazz);
        if (table == null)
            return EMPTY;
        // This is the live values view of the table's map, so a Property stored under several
        // names appears once for each name.
        return table.handlers.values();
    }

    public static List getFilteredHandlers(Class clazz, Collection filter) {
        HandlerTable table = findHandlers(clazz);
        if (table == null)
            return EMPTY;
        List collection = new ArrayList(15);

        // tags holds names in first-registration order, so the result follows that order.
        Iterator iterator = table.tags.iterator();

        while (iterator.hasNext()) {
            String tagName = (String) iterator.next();
            Property handler = (Property) table.handlers.get(StringUtils.upperKey(tagName));
            if (!handler.isStorable())
                continue;
            // Entries whose tag does not match the handler's own name under equalsLoose are
            // skipped.
            if (!StringUtils.equalsLoose(tagName, handler.name))
                continue;
            // Element handlers pass every filter; the rest need a null filter or their key in it.
            if (handler.isElement() || filter == null || filter.contains(handler.key))
                collection.add(handler);
        }
        return collection;
    }

    public static Property findHandler(Class clazz, String tagName) {
        HandlerTable table = findHandlers(clazz);
        if (table == null)
            return null;
        return table.get(tagName);
    }

    public static void dumpRegistry() {
        // Produces output only when verbose logging is on. It lists registered classes and then
        // handler tables.
        if (!LOG.isVerboseEnabled()) {
            return;
        }
        synchronized (classCreators) {
            DzArrayList classNames = new DzArrayList();
            for (ClassInfo classInfo : (Collection<ClassInfo>) classCreators.values()) {
                // Classes are listed by primary tag name, sorted ignoring case and numbered from
                // 01.
                classNames.addSorted(classInfo.tagName, StringUtils.ascendingIgnoreCaseComparator);
            }
            int index = 0;
            for (Iterator iterator = classNames.iterator(); iterator.hasNext(); ) {
                String tagName = (String) iterator.next();
                ++index;
                // An empty tagName finds no creator and is listed with no handlers.
                ClassInfo creator = findCreator(tagName);
                // A null filter lists every storable handler whose tag matches its name.
                List collection = creator == null ? null : getFilteredHandlers(creator.clazz, null);
                if (collection != null && !collection.isEmpty()) {
                    LOG.verbose("Class " + IntValue.formatDecimalPadded(index, 2) + " " + tagName + " (" + collection.size() + ")");
                    for (Iterator iterator1 = collection.iterator(); iterator1.hasNext(); ) {
                        Property obj = (Property) iterator1.next();
                        LOG.verbose("    " + obj.name + ", " + IntValue.intToHex(obj.flags) + ", " + obj.defaultValue);
                    }
                    continue;
                }
                LOG.verbose("Class " + IntValue.formatDecimalPadded(index, 2) + " " + tagName + " (0)");
                LOG.verbose("    (none)");
            }

            LOG.verbose("************************");

            classNames.clear();
            HashMap<String, Class> classMap = new HashMap();
            for (Class clazz : (Set<Class>) tagHandlers.keySet()) {
                classNames.addSorted(clazz.getName(), StringUtils.ascendingComparator);
                // classMap turns each sorted name back into its Class so its table can be looked
                // up.
                classMap.put(clazz.getName(), clazz);
            }
            index = 0;
            for (Iterator iterator = classNames.iterator(); iterator.hasNext(); ) {
                String className = (String) iterator.next();
                ++index;
                HandlerTable table = (HandlerTable) tagHandlers.get(classMap.get(className));
                LOG.verbose("Class " + IntValue.formatDecimalPadded(index, 2) + " " + className + ", " + table.tags.size());
            }
        }
    }

    public static class ClassInfo {
        public final Class clazz;
        public final XmlTagSerializer.TagCreator creator;
        public final String tagName;

        public ClassInfo(Class clazz, XmlTagSerializer.TagCreator creator) {
            this.clazz = clazz;
            this.creator = creator;
            // The first name from splitUnique becomes the primary tagName, or "" when there is
            // none. Every name is registered as a lookup key.
            ArrayList items = StringUtils.splitUnique(creator.getTagName());
            tagName = items.size() > 0 ? (String) items.get(0) : "";
            synchronized (classCreators) {
                // Registering the same class or tag again replaces the earlier ClassInfo.
                classCreators.put(clazz, this);
                for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
                    String key = (String) iterator.next();
                    tagCreators.put(StringUtils.upperKey(key), this);
                }
            }
        }

        public Object createObject(XmlTagSerializer.TypeContext context) {
            return creator.create(context);
        }
    }

    static class HandlerTable {
        /**
         * Keeps names in their first-registered spelling and order, while handlers is keyed by
         * upperKey.
         */
        final List tags = new ArrayList(15);
        final HashMap handlers = new HashMap(15);

        public void put(String name, Property handler) {
            // A null or empty name is ignored.
            if (TextUtils.isEmpty(name))
                return;
            String key = StringUtils.upperKey(name);
            // An equal string is swapped for the handler's own key instance; lookups are
            // unaffected.
            if (handler.key.equals(key))
                key = handler.key;
            // A repeated key replaces the handler but adds no second tag, so tags stays free of
            // duplicates.
            if (!handlers.containsKey(key))
                tags.add(name);
            handlers.put(key, handler);
        }

        @Override
        public HandlerTable clone() {
            // Shallow copy: both tables share the same Property objects.
            HandlerTable newObj = new HandlerTable();
            newObj.tags.addAll(tags);
            newObj.handlers.putAll(handlers);
            return newObj;
        }

        public Property get(String name) {
            String key = StringUtils.upperKey(name);
            if (!handlers.containsKey(key))
                return null;
            return (Property) handlers.get(key);
        }
    }
}
