/*
 * Callback that receives the object that was dismissed.
 */
package app.callback;

public interface DismissListener {
    void onDismiss(Object obj);
}
