package app.observe;

/**
 * 事件广播器
 *
 */
public class EventBroadcaster {
    /**
     * Stays null until the first listener is added and is set back to null once the last is
     * removed, so every use checks for null first.
     */
    protected CountedList listeners = null;

    /**
     * 判断是否存在监听器
     */
    public boolean hasListeners() { return listeners != null && listeners.size() > 0; }

    /**
     * 广播事件，通知各监听器响应事件
     */
    public void dispatch(ChangeEvent e) {
        if (listeners != null) {
            // Iterates a snapshot of the list, so a listener that adds or removes listeners while
            // handling an event does not disturb this loop.
            for (ChangeListener l : (Iterable<ChangeListener>) listeners) {
                try {
                    // An exception from one listener is swallowed so the remaining listeners are
                    // still notified.
                    l.onChanged(e);
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * 添加事件监听器
     */
    public void addListener(ChangeListener l) {
        if (l != null) {
            if (listeners == null) {
                listeners = new CountedList();
            }
            listeners.put(l);
        }
    }

    /**
     * 移除事件监听器
     */
    public void removeListener(ChangeListener l) {
        if (l != null && listeners != null) {
            listeners.remove(l);
            // Dropping the empty list keeps hasListeners false without allocating.
            if (listeners.isEmpty()) {
                listeners = null;
            }
        }
    }
}
