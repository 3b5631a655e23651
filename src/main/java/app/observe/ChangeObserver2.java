package app.observe;

/**
 * 属性观察者
 */
public interface ChangeObserver2 {

    /**
     * 当前属性变化时触发的事件，通知到属性观察者
     */
    void onChanged(ChangeEvent2 event, boolean busy);

    /**
     * 当前属性观察者添加时触发
     *
     * @param sender 事件的监听器
     */
    void onAttached(ChangeRequestListener sender);

    /**
     * 当前属性观察者移除时触发
     *
     * @param sender 事件的监听器
     */
    void onDetached(ChangeRequestListener sender);
}
