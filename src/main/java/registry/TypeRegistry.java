package registry;

/**
 * Registers the types of a module: the editor's types put their tag names into ClassRegistry from
 * their static initializers, so a type is known only after its class has been initialized.
 * register(module) initializes the module class, whose static block hands its types to
 * registerTypes.
 */
public abstract class TypeRegistry {

    public static void register(Class<?> module) {
        initialize(module);
    }

    public static void registerTypes(Class<?>... types) {
        for (Class<?> type : types) {
            initialize(type);
        }
    }

    private static void initialize(Class<?> clazz) {
        try {
            // Passing true makes static initializers run, which is what registers the types. A
            // class already initialized does not run them again.
            Class.forName(clazz.getName(), true, clazz.getClassLoader());
        } catch (ClassNotFoundException e) {
            // A missing class becomes an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
