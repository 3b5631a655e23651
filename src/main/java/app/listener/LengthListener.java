package app.listener;

/**
 * Receives a length, in millimetres, to show.
 */
public interface LengthListener {
    /**
     * Called for each new length; no range is enforced here.
     */
    void onLengthChanged(float value);
}
