/*
 * Callback that receives a laid-out width and height, a character size and a root view.
 */
package text.layout.callback;

import android.view.View;

public interface LayoutCallback {
    void onLayout(int width, int height,int charSize, View rootView);
}
