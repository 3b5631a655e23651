/*
 * Adapts MiniFsm to the names its subclasses call. stateEvent forwards to the abstract onEvent,
 * and each enter, send, timer and post method forwards to one MiniFsm call. treatEvent is
 * overridden to go through dispatch(int,int,Object), so an override of that dispatch sees every
 * event, including those from sendEvent. dispatch then hands the event to MiniFsm's own
 * treatEvent.
 */
package com.syrovia.common;

/**
 * 状态机：MiniFsm 的另一套调用名（BluetoothPrinter、BleDataChannel、PrintStateMonitor 使用）。
 * tick0 = 超时(EVENT_TICK0)，tick1 = 轮询(EVENT_TICK1)，tick2 = EVENT_TICK2，tick3 = 看门狗(EVENT_TICK3)。
 */
public abstract class StateMachine extends MiniFsm {
    // 子类在各状态中使用的步骤计数
    protected int step;
    // 进入状态时保存的参数
    public int savedArg;

    public StateMachine(String name) {
        super(name);
    }

    /**
     * 状态事件处理。
     */
    public abstract int onEvent(int state, int event, int param, Object info);

    @Override
    public int stateEvent(int state, int event, int wParam, Object lParam) {
        // The state, event and both parameters are passed to onEvent unchanged.
        return onEvent(state, event, wParam, lParam);
    }

    /**
     * 事件分发入口，子类可以先行过滤。
     */
    public int dispatch(int event, int param, Object info) {
        // This must call super.treatEvent and not treatEvent. The override below calls dispatch,
        // so calling it from here would recurse without end.
        return super.treatEvent(event, param, info);
    }

    public int dispatch(int event) {
        // The short forms fill in 0 for a missing param and null for missing info.
        return dispatch(event, 0, null);
    }

    public int dispatch(int event, int param) {
        return dispatch(event, param, null);
    }

    public int dispatch(int event, Object info) {
        return dispatch(event, 0, info);
    }

    @Override
    public int treatEvent(int event, int wParam, Object lParam) {
        return dispatch(event, wParam, lParam);
    }

    public void enter(int state) {
        changeState(state);
    }

    public void enter(int state, int param) {
        changeState(state, param);
    }

    public void enter(int state, int param, Object info) {
        changeState(state, param, info);
    }

    public void enterWith(int state, Object info) {
        changeState(state, info);
    }

    public void enterState(int state) {
        changeState(state);
    }

    public void enterStateWithArgs(int state, int param, Object info) {
        changeState(state, param, info);
    }

    public boolean isInState(int state) {
        return isStateActive(state);
    }

    public int sendEvent(int event) {
        return treatEvent(event, 0, null);
    }

    public int sendEventArg(int event, int param) {
        return treatEvent(event, param, null);
    }

    public int sendEventData(int event, int param, Object info) {
        return treatEvent(event, param, info);
    }

    public void ensureStarted() {
        createHandler();
    }

    public boolean post(Runnable r) {
        // post and postDelayed both call createHandler before handing over the runnable, the same
        // step ensureStarted takes.
        createHandler();
        return postRunnable(r);
    }

    public boolean postDelayed(Runnable r, long delayMillis) {
        createHandler();
        return postRunnableDelayed(r, delayMillis);
    }

    public void setTimeout(long delayMillis) {
        // setTimeout and startTimer both drive tick0, and cancelTimeout and stopTimer both stop
        // it. They share one timer, so cancelling under either name stops a timer started under
        // the other.
        startTick0(delayMillis);
    }

    public void cancelTimeout() {
        stopTick0();
    }

    public void startTimer(long delayMillis) {
        startTick0(delayMillis);
    }

    public void stopTimer() {
        stopTick0();
    }

    public void setTick(long delayMillis) {
        // setTick and setPollTimer share tick1 in the same way, and cancelTick and cancelPollTimer
        // both stop it.
        startTick1(delayMillis);
    }

    public void cancelTick() {
        stopTick1();
    }

    public void setPollTimer(long delayMillis) {
        startTick1(delayMillis);
    }

    public void cancelPollTimer() {
        stopTick1();
    }

    public void setTick2(long delayMillis) {
        startTick2(delayMillis);
    }

    public void cancelTick2() {
        stopTick2();
    }

    public boolean isTick2Set() {
        return isTickStarted2();
    }

    public void setWatchdog(long delayMillis) {
        startTick3(delayMillis);
    }

    public void cancelWatchdog() {
        stopTick3();
    }
}
