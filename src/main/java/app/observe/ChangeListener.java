/*
 * Callback interface that receives a ChangeEvent after a change happens.
 */
package app.observe;

public interface ChangeListener {
    void onChanged(ChangeEvent event);
}
