/*
 * Single observer type that combines the change-request and change-notification callbacks.
 */
package app.observe;

public interface ChangeObserver extends ChangeRequestListener, ChangeListener {
}
