/*
 * Fans events out to a counted list of ChangeRequestListener observers. dispatch passes a
 * ChangeEvent only to observers that also implement ChangeListener. notifyChanged passes a
 * ChangeEvent2 to every observer's onChangeRequest. The list is created on the first add and reset
 * to null once the last copy is removed, so each reader checks for null first.
 */
package app.observe;

/**
 * 事件广播器
 *
 */
public class ObserverBroadcaster {
    protected CountedList observers = null;

    /**
     * 判断是否存在监听器
     */
    public boolean hasObservers() { return observers != null && observers.size() > 0; }

    /**
     * 广播事件，通知各监听器响应事件
     */
    public void dispatch(ChangeEvent e) {
        if (observers != null) {
            for (ChangeRequestListener l : (Iterable<ChangeRequestListener>) observers) {
                // An exception from one observer is swallowed, so the observers after it are still
                // notified.
                try {
                    if (l instanceof ChangeListener) {
                        ((ChangeListener)l).onChanged(e);
                    }
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * 广播属性修改事件，通知被绑定的观察者进行响应
     */
    public void notifyChanged(ChangeEvent2 event) {
        if (observers != null) {
            for (ChangeRequestListener l : (Iterable<ChangeRequestListener>) observers) {
                try {
                    l.onChangeRequest(event);
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * 添加事件监听器
     */
    public void addObserver(ChangeRequestListener l) {
        if (l != null) {
            if (observers == null) {
                observers = new CountedList();
            }
            observers.put(l);
        }
    }

    /**
     * 移除事件监听器
     */
    public void removeObserver(ChangeRequestListener l) {
        if (l != null && observers != null) {
            observers.remove(l);
            if (observers.isEmpty()) {
                observers = null;
            }
        }
    }
}
