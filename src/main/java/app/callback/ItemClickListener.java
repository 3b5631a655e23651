/*
 * Callback that receives the clicked item's object and its position.
 */
package app.callback;

public interface ItemClickListener {
    void onItemClick(Object obj, int position);
}
