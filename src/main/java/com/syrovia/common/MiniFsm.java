/*
 * Runs a hierarchical state machine whose state is a 32-bit int split into four byte-wide levels,
 * with the top byte as the outermost state and each lower non-zero byte as a nested child.
 * Subclasses implement stateEvent. changeState sends EVENT_EXIT from the deepest old level up to
 * the level shared with the new state, then EVENT_ENTRY down to the new deepest level. treatEvent
 * offers an event to the deepest level first and then to each parent. postEvent and the tick
 * timers go through one lazily created Handler, whose callback calls treatEvent on that Handler's
 * thread.
 */
package com.syrovia.common;

import android.os.Handler;
import android.os.Message;

/**
 * 最小化的有限状态机：
 *   1、状态改变通知；
 *   2、事件通知；
 *   3、定时器功能；
 *   4、事件处理异步化；
 */
public abstract class MiniFsm {
	public static final DzLogger Log = DzLogger.getLogger("MiniFsm");
    /**
     * Gates every verbose trace in this class; the error log in treatEvent is written regardless.
     */
    protected static       boolean DEBUG = false;


	// 表示无状态，同时有无穷多的状态
	public static final int STATE_NONE = 0;


    // 进入状态的事件
    public static final int EVENT_ENTRY = 0x7F0000F1;

    // 离开状态的事件
    public static final int EVENT_EXIT = 0x7F0000F2;

    // 定时器事件, 可以同时启动4个独立的定时器, 定时器id 0 ~ 3
    public static final int EVENT_TICK  = 0x7F0000F3;
    /**
     * Ids 0 to 3 map through getTickEvent to these four values; EVENT_TICK0 has the same value as
     * EVENT_TICK.
     */
    public static final int EVENT_TICK0 = 0x7F0000F3;
    public static final int EVENT_TICK1 = 0x7F0000F4;
    public static final int EVENT_TICK2 = 0x7F0000F5;
    public static final int EVENT_TICK3 = 0x7F0000F6;


    // 事件处理没有处理
    public static final int RESULT_NOTTREATED = 0;
    // 事件处理已经处理
    public static final int RESULT_TREATED    = 1;

    // 表示事件处理中（挂起）。可以用在对异步操作的结果标识上。
    public static final int RESULT_PENDING    = 2;
    // 表示事件处理成功。可以用在对异步操作的结果标识上。
    public static final int RESULT_SUCCESS    = 3;
    // 表示事件处理失败。可以用在对异步操作的结果标识上。
    public static final int RESULT_FAILED     = 4;


    // 当前状态，包括多个并行的子状态
	protected int mState = STATE_NONE;

    // 当前状态机的标识，可以为额外的值。
    public int mFlag = 0;

    // 名称
    public final String mName;

	public MiniFsm(String name) {
        mName = name;
    }

    /**
     * 虚函数，用于状态时间处理。
     * @return 如果事件事件状态正常处理，则返回RESULT_TREATED，否则，其父类状态机有机会处理。
     */
	public abstract int stateEvent(int state, int event, int wParam, Object lParam);


    /**
     * 返回当前（第一个）状态
     */
    public int getActiveState() {
        return mState;
    }


	/**
	 * 设置状态
	 */
	public void changeState(int newState) {
        changeState(newState, 0, null);
	}


	/**
	 * 设置状态，并传递1个参数
	 */
	public void changeState(int newState, int wParam) {
        changeState(newState, wParam, null);
	}


	/**
	 * 设置状态，并传递2个参数
	 */
	public void changeState(int newState, Object lParam) {
		changeState(newState, 0, lParam);
	}

    /**
     * Reentrancy marker for changeState: 0 when no transition is running, 1 while exit and entry
     * events are being sent, and 2 when a nested changeState call during that time has queued a
     * change in the fields below.
     */
    protected byte mAsyncStateChange = 0;

    /**
     * Only the latest queued change is kept, because each nested call overwrites these.
     */
    protected int mAsyncState;
    protected int mAsyncwParam;
    protected Object mAsynclParam;

	/**
	 * 设置状态，并传递3个参数
	 */
	public void changeState(int newState, int wParam, Object lParam) {
		// Requesting the current state sends no exit or entry events and does not call
		// onStateChange.
		if (newState == mState)
		    return; // 无状态变化

        // 异步状态改变队列
        if (mAsyncStateChange != 0) {
            // A call made while a transition is running, such as from stateEvent or onStateChange,
            // is deferred and replayed after it ends, so the two transitions never interleave.
            mAsyncStateChange = 2;
            mAsyncState = newState;
            mAsyncwParam = wParam;
            mAsynclParam = lParam;
            return;
        }

        // Each mask covers the top byte down to the state's deepest non-zero byte; for example
        // 0x01020000 gives 0xFFFF0000.
        int oldState = getStateMask(mState);
        int NewState = getStateMask(newState);
        int m;
        // m ends as the widest mask on which the old and new state agree, dropping one byte per
        // step: from 0x01020000 to 0x01030000 it stops at 0xFF000000, and with nothing shared it
        // ends at 0.
        for (m = -1; m != 0 && (mState & m) != (m & newState); m <<= 8)
            ;  // 找到最顶层公共状态 m
        mAsyncStateChange = 1;
        try {

        // Each shift drops the lowest byte of the mask, so exits go deepest level first and stop
        // at the shared level m; in the example above 0x01020000 gets EVENT_EXIT and 0x01000000
        // does not.
        for (; oldState != m; oldState <<= 8) {
            if (DEBUG && Log.isVerboseEnabled()) Log.verboseFormat(null, "%s.stateEvent(0x%08X, %s, %d, ...)", mName, (mState & oldState), "EVENT_EXIT", wParam);
            stateEvent(mState & oldState, EVENT_EXIT, wParam, lParam);
        }
        // Runs after all exits and before any entry, while mState still holds the old state.
        onStateChange(mState, newState);

        // Set before the entry events, so isStateActive and getActiveState called from entry
        // handlers already see the new state.
        mState = newState;

        // i starts one byte below the shared mask m (0xFF000000 when nothing is shared) and grows
        // by one byte per pass up to the new state's mask. Going from 0 to 0x01020000 enters
        // 0x01000000 and then 0x01020000. For a new state of 0 the mask is 0, so no entry runs.
        for (int i = 0xFF000000 | (m >>> 8); (i & 0x7FFFFFFF) <= (NewState & 0x7FFFFFFF); i |= (i >>> 8)) {
            if (DEBUG && Log.isVerboseEnabled()) Log.verboseFormat(null, "%s.stateEvent(0x%08X, %s, %d, ...)", mName, (newState & i), "EVENT_ENTRY", wParam);
            stateEvent(newState & i, EVENT_ENTRY, wParam, lParam);
            // Needed because at 0xFFFFFFFF the mask stops growing and the loop condition stays
            // true.
            if (i == NewState) break;
        }
        } catch (RuntimeException e) {
            // Clearing the marker keeps later changeState calls from all being deferred; any
            // queued change is dropped, and mState may already hold the new state if entry failed.
            mAsyncStateChange = 0;
            throw e;
        }

        if (mAsyncStateChange == 2) {
            mAsyncStateChange = 0;
            // The queued object is taken out of the field before replaying; the replay returns at
            // once if it targets the state just reached.
            Object aParam = mAsynclParam;
            mAsynclParam = null;
            changeState(mAsyncState, mAsyncwParam, aParam);
        } else {
            mAsyncStateChange = 0;
        }
	}

	/**
	 * 状态改变通知。
	 */
    protected void onStateChange(int oldState, int newState) {
        if (DEBUG && Log.isVerboseEnabled()) Log.verboseFormat(null, "%s.onStateChange(0x%08X, 0x%08X)", mName, oldState, newState);
    }

    /**
     * 处理事件
     * @param event 事件名（不能与事件定时器事件类型有重复）
     * @return 事件处理结果；如果处理过程中状态有改变，则返回RESULT_TREATED。
     */
	public int treatEvent(int event) {
		return treatEvent(event, 0, null);
	}


    /**
     * @see #treatEvent(int)
     */
	public int treatEvent(int event, int wParam) {
		return treatEvent(event, wParam, null);
	}

	/**
	 * @see #treatEvent(int)
	 */
	public int treatEvent(int event, Object lParam) {
		return treatEvent(event, 0, lParam);
	}

	/**
	 * @see #treatEvent(int)
	 */
	public int treatEvent(int event, int wParam, Object lParam) {
        int result;

		// The mask starts at the deepest level and shifts left once per pass, so with mState
		// 0x01020000 the event goes to 0x01020000 and then to 0x01000000; a state of 0 gives mask
		// 0 and no call.
		int state = getStateMask(mState);
		int saveState = mState;
		while ((mState & state) != 0) {
			result = RESULT_NOTTREATED;
			try {
                if (DEBUG && Log.isVerboseEnabled()) Log.verboseFormat(null, "%s.stateEvent(0x%08X, 0x%08X, %d, ...)", mName, (mState & state), event, wParam);
				result = stateEvent(mState & state, event, wParam, lParam);
			} catch (Exception e) {
				// A thrown exception is logged and counted as RESULT_NOTTREATED, so the event
				// moves to the parent level unless the state changed.
				Log.errorFormat(null, "%s.stateEvent(0x%08X, 0x%08X, %d, ...) failed for exception [%s]!", mName, (mState & state), event, wParam, e.getMessage());
			}
			// Any other value, including RESULT_PENDING, RESULT_SUCCESS or RESULT_FAILED, ends the
			// search and is returned as is.
			if (result != RESULT_NOTTREATED)
                return result;

            // 如果发生了状态改变，则返回已经处理
			if (saveState != mState)
				return RESULT_TREATED;

			state <<= 8;
		}
		return RESULT_NOTTREATED;
	}

    /**
     * 延后处理事件
     * @param event 事件
     * @return 是否加入消息队列成功
     */
	public boolean postEvent(int event) {
		return postEvent(event, 0, null);
	}

    /**
     * @see #postEvent(int)
     */
    public boolean postEvent(int event, int wParam) {
		return postEvent(event, wParam, null);
	}

    /**
	 * @see #postEvent(int)
	 */
	public boolean postEvent(int event, Object lParam) {
		return postEvent(event, 0, lParam);
	}

    /**
	 * @see #postEvent(int)
	 */
	public boolean postEvent(int event, int wParam, Object lParam) {
        // The first postEvent or startTick creates the Handler, and so fixes which thread's Looper
        // runs all later events.
        createHandler();
		// event becomes what, wParam arg1 and lParam obj, which the Handler callback hands back to
		// treatEvent.
		Message m = mThisHandler.obtainMessage(event, wParam, 0, lParam);
        if (m == null) return false;
		m.sendToTarget();
        return true;
	}

    /**
     * 延后执行一个runnable，如果消息处理句柄尚未创建，函数不会被执行，返回false。
     * @param r 需要执行的runnable
     * @return 是否加入消息队列成功
     */
    public synchronized boolean postRunnable(Runnable r) {
		// Unlike postEvent, this does not create the Handler; the Runnable runs on the Handler's
		// thread and is not passed to treatEvent.
		if (mThisHandler == null) return false;
        return mThisHandler.post(r);
    }

    /**
     * 延后delay毫秒执行一个runnable，如果消息处理句柄尚未创建，函数不会被执行，返回false。
     * @param r 需要执行的runnable
     * @param delayMillis 延时时间
     * @return 是否加入消息队列成功
     */
    public synchronized boolean postRunnableDelayed(Runnable r, long delayMillis) {
		if (mThisHandler == null) return false;
        return mThisHandler.postDelayed(r, delayMillis);
    }

    /**
     * 判断一个状态是否由效
     * @param state 子状态（可以多个状态组组合）
     * @return 是否有效
     */
    public boolean isStateActive(int state) {
        // Only the levels the argument uses are compared: with mState 0x01020000, both 0x01000000
        // and 0x01020000 are active but 0x01030000 is not; 0 is always reported active.
        return state == (getStateMask(state) & mState);
    }

    /**
     * 启动一个定时器，tick 为 0 ~ 9 时定时器event类型为 EVENT_TICK + tick，否则为 tick 本身
     * @param tick 定时器id或事件
     * @param delayMillis 延时时长
     */
	public void startTick(int tick, long delayMillis) {
        // Removing any pending message first makes a restart replace the old timer instead of
        // adding a second one.
        stopTick(tick);

        createHandler();

		int priority = getTickEvent(tick);
		// One-shot: the message arrives once through treatEvent with wParam 0 and lParam null.
		mThisHandler.sendEmptyMessageDelayed(priority, delayMillis);
	}



    /**
     * tick0 延时发送消息
	 * @see #startTick(int,long)
     */
	public void startTick0(long delayMillis) {
		startTick(EVENT_TICK0, delayMillis);
	}

    /**
     * tick1 延时发送消息
	 * @see #startTick(int,long)
     */
	public void startTick1(long delayMillis) {
		startTick(EVENT_TICK1, delayMillis);
	}

    /**
     * tick2 延时发送消息
	 * @see #startTick(int,long)
     */
	public void startTick2(long delayMillis) {
		startTick(EVENT_TICK2, delayMillis);
	}

    /**
     * tick3 延时发送消息
	 * @see #startTick(int,long)
     */
	public void startTick3(long delayMillis) {
		startTick(EVENT_TICK3, delayMillis);
	}

    /**
     * 停止tick定时器
     */
	public void stopTick(int tick) {
        if (mThisHandler == null) return;

		int priority = getTickEvent(tick);
		// removeMessages drops every pending message with this what, including ones queued by
		// postEvent with the same value.
		mThisHandler.removeMessages(priority);
	}



    /**
     * 停止tick0
	 * @see #stopTick(int)
     */
	public void stopTick0() {
		stopTick(EVENT_TICK0);
	}

    /**
     * 停止tick1
	 * @see #stopTick(int)
     */
	public void stopTick1() {
		stopTick(EVENT_TICK1);
	}

    /**
     * 停止tick2
	 * @see #stopTick(int)
     */
	public void stopTick2() {
		stopTick(EVENT_TICK2);
	}

    /**
     * 停止tick3
	 * @see #stopTick(int)
     */
	public void stopTick3() {
		stopTick(EVENT_TICK3);
	}

    /**
     * tick定时器是否启动
     */
	public boolean isTickStarted(int tick) {
        if (mThisHandler == null) return false;

		int priority = getTickEvent(tick);
		// True only while the delayed message is still queued, so it turns false once the tick is
		// delivered.
		return mThisHandler.hasMessages(priority);
	}



    /**
     * tick0定时器是否启动
     */
	public boolean isTickStarted0() {
		return isTickStarted(EVENT_TICK0);
	}

    /**
     * tick1定时器是否启动
     */
	public boolean isTickStarted1() {
		return isTickStarted(EVENT_TICK1);
	}

    /**
     * tick2定时器是否启动
     */
	public boolean isTickStarted2() {
		return isTickStarted(EVENT_TICK2);
	}

    /**
     * tick3定时器是否启动
     */
	public boolean isTickStarted3() {
		return isTickStarted(EVENT_TICK3);
	}


    protected Handler mThisHandler;

    public synchronized void createHandler() {
        if (mThisHandler == null) {
            // The Callback-only constructor binds to the Looper of the thread calling this, and
            // that thread must have one.
            mThisHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    treatEvent(msg.what, msg.arg1, msg.obj);
                    return true;
                }
            });
        }
    }



	protected static int getStateMask(int state) {
		if ((state & 0x000000FF) != 0)
			return 0xFFFFFFFF;
		if ((state & 0x0000FF00) != 0)
			return 0xFFFFFF00;
		if ((state & 0x00FF0000) != 0)
			return 0xFFFF0000;
		if ((state & 0xFF000000) != 0)
			return 0xFF000000;
        return 0;
	}


    protected static int getTickEvent(int tick) {
        // Ids 0 to 9 become EVENT_TICK plus the id, so startTick(0, ...) and startTick0 share a
        // message; any other value, such as EVENT_TICK2 itself, is used unchanged.
        return (tick >= 0 && tick < 10) ? tick + EVENT_TICK : tick;
    }
}
