/*
 * Callback interface that takes a ChangeEvent2 through onChangeRequest.
 */
package app.observe;

public interface ChangeRequestListener {
    void onChangeRequest(ChangeEvent2 event);
}
