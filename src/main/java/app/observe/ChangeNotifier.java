package app.observe;

/**
 * Marks an object whose changes are sent to listeners (the selection manager); it adds no members
 * of its own beyond those of ChangeSource.
 */
public interface ChangeNotifier {
}
