/*
 * Publisher contract that keeps ChangeListener registrations and dispatches ChangeEvent objects to
 * them.
 */
package app.observe;

public interface ChangeSource {
    void addListener(ChangeListener listener);

    void removeListener(ChangeListener listener);

    void notifyChange(ChangeEvent event, boolean immediate);
}
