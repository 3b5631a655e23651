package com.syrovia.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 后台工作线程的封装
 *
 */
public abstract class WorkThread implements Runnable {

	public static final DzLogger Log = DzLogger.getLogger("DzWorkThread");

	protected Handler mThisHandler = null; // 记录后台线程Handler
	protected final WorkLock LOCK = new WorkLock();

	/**
	 * 后台工作线程入口
	 */
	@Override
	public void run() {
		// The Looper must exist before init creates the Handler, since a Handler built without a
		// Looper on this thread throws.
		Looper.prepare();

		if (init()) {
			// Releasing before init2 lets start() return as soon as the Handler exists; init2 then
			// runs while callers may already be posting.
			LOCK.release(); // 初始化完毕，释放锁
			init2();
			loop();
			// Runs only after Looper.loop returns, that is after quit stopped the Looper.
			fini();
		} else {
			// Failed init may still have set mThisHandler, so the Looper is stopped and the field
			// cleared before waiters are released; start() then sees isValid false.
			quit(false);
			synchronized (LOCK) {
				mThisHandler = null;
			}
			// Without this release, start() would block forever in waitInit.
			LOCK.release(); // 初始化失败也要释放锁
		}
	}

	protected void fini() {
		synchronized (LOCK) {
			mThisHandler = null;
		}

		Log.verbose("WorkThread.fini()");
	}

	/**
	 * May return null before init finishes, after quit, or after fini.
	 */
	public Handler getThisHandler() {
		synchronized (LOCK) {
			return mThisHandler;
		}
	}

	/**
	 * 重载此方法执行后台线程的消息处理。<br>
	 * 此方法可能被 {@link #fini()} 返回后还有胡调用，所以要小心处理。
	 *
	 * @param msg 消息内容
	 * @return true 表示不要继续执行其他Callback
	 */
	protected boolean handleMessage(Message msg) {
		// Runs on the worker thread; returning false lets the Handler go on to its own handling.
		return false;
	}

	/**
	 * 重载此方法执行后台线程的初始化工作，如果初始化失败，返回false。
	 */
	protected boolean init() {
		Log.verbose("WorkThread.init()");
		// Bound to this thread's Looper because Looper.prepare ran just before on the same thread.
		mThisHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				return WorkThread.this.handleMessage(msg);
			}
		});
		return true;
	}

	/**
	 * 后台线程的初始化工作完毕
	 */
	protected void init2() {
		Log.verbose("WorkThread.init2()");
	}

	/**
	 * 后台线程是否可以使用。<br>
	 * 可以调用 {@link #start()} 开始后台线程的工作，可以调用 {@link #quit()} 停止后台线
	 * 程的工作。或者直接调用 {@link #init()} 和 {@link #loop()}。
	 */
	public boolean isValid() {
		synchronized (LOCK) {
			return mThisHandler != null;
		}
	}

	/**
	 * 运行后台线程的消息队列消息。<br>
	 * 缺省是执行 {@link  Looper#loop()}
	 */
	public void loop() {
		Looper.loop();
	}

	public Message obtainMessage() {
		synchronized (LOCK) {
			return mThisHandler != null ? mThisHandler.obtainMessage() : null;
		}
	}

	public Message obtainMessage(int what) {
		synchronized (LOCK) {
			return mThisHandler != null ? mThisHandler.obtainMessage(what) : null;
		}
	}

	/**
	 * arg2 is always 0 in the arg1 overloads.
	 */
	public Message obtainMessage(int what, int arg1) {
		synchronized (LOCK) {
			return mThisHandler != null ? mThisHandler.obtainMessage(what, arg1, 0) : null;
		}
	}

	public Message obtainMessage(int what, Object obj) {
		synchronized (LOCK) {
			return mThisHandler != null ? mThisHandler.obtainMessage(what, obj) : null;
		}
	}

	public Message obtainMessage(int what, int arg1, Object obj) {
		synchronized (LOCK) {
			return mThisHandler != null ? mThisHandler.obtainMessage(what, arg1, 0, obj) : null;
		}
	}

	/**
	 * 在后台线程中执行 runnable。
	 *
	 * @param r 传入的 Runnable
	 * @return 执行是否成功
	 */
	public boolean postRunnable(Runnable r) {
		synchronized (LOCK) {
			// Returns false rather than throwing once the thread has quit or failed to start.
			return mThisHandler != null ? mThisHandler.post(r) : false;
		}
	}

	/**
	 * 在后台线程中延迟执行 runnable。
	 *
	 * @param r           传入的 Runnable
	 * @param delayMillis 延时的毫秒数。
	 * @return 执行是否成功
	 */
	public boolean postRunnableDelayed(Runnable r, long delayMillis) {
		synchronized (LOCK) {
			return mThisHandler != null ? mThisHandler.postDelayed(r, delayMillis) : false;
		}
	}

	/**
	 * 退出后台线程。<br>
	 * 已在消息队列中的消息执行完后再结束。
	 */
	public void quit() {
		quit(true);
	}

	/**
	 * 清空后台主线程消息队列
	 */
	public void removeAllMessages() {
		removeMessages(null);
	}

	/**
	 * 移除消息队列中的消息
	 *
	 * @param r 希望移除的消息
	 */
	public void removeCallbacks(Runnable r) {
		synchronized (LOCK) {
			if (mThisHandler != null) {
				mThisHandler.removeCallbacks(r);
			}
		}
	}

	/**
	 * 移除队列中特定的消息内容
	 *
	 * @param what 希望移除的消息的标识
	 */
	public void removeMessages(int what) {
		synchronized (LOCK) {
			if (mThisHandler != null) {
				mThisHandler.removeMessages(what);
			}
		}
	}

	/**
	 * 移除队列中特定的消息内容
	 *
	 * @param token 希望移除的消息的标识
	 */
	public void removeMessages(Object token) {
		synchronized (LOCK) {
			if (mThisHandler != null) {
				mThisHandler.removeCallbacksAndMessages(token);
			}
		}
	}

	/**
	 * 移除队列中特定的消息内容
	 *
	 * @param what  希望移除的消息的标识
	 * @param token 希望移除的消息的标识
	 */
	public void removeMessages(int what, Object token) {
		synchronized (LOCK) {
			if (mThisHandler != null) {
				mThisHandler.removeMessages(what, token);
			}
		}
	}

	/**
	 * 在后台线程中执行一个消息
	 *
	 * @param msg 传入的消息
	 * @return 执行是否成功
	 */
	public boolean sendMessage(Message msg) {
		// A null message can come from obtainMessage after quit; it is turned into false here.
		if (msg == null) {
			return false;
		}

		synchronized (LOCK) {
			return mThisHandler != null ? mThisHandler.sendMessage(msg) : false;
		}
	}

	/**
	 * 在后台线程中执行一个消息
	 *
	 * @param what 传入的消息标识
	 * @return 执行是否成功
	 */
	public boolean sendMessage(int what) {
		synchronized (LOCK) {
			// Reenters the public sendMessage while already holding LOCK; Java monitors are
			// reentrant, so this does not deadlock.
			return mThisHandler != null ? sendMessage(mThisHandler.obtainMessage(what)) : false;
		}
	}

	/**
	 * 在后台线程中执行一个消息，其中 arg1 字段包含了一个简单的整数值。
	 *
	 * @param what 传入的消息标识
	 * @param arg1 传入的整数参数
	 * @return 执行是否成功
	 */
	public boolean sendMessage(int what, int arg1) {
		synchronized (LOCK) {
			return mThisHandler != null ? sendMessage(mThisHandler.obtainMessage(what, arg1, 0)) : false;
		}
	}

	/**
	 * 在后台线程中执行一个消息，其中 obj 字段包含了一个对象引用。
	 *
	 * @param what 传入的消息标识
	 * @param obj  传入的对象参数
	 * @return 执行是否成功
	 */
	public boolean sendMessage(int what, Object obj) {
		synchronized (LOCK) {
			return mThisHandler != null ? sendMessage(mThisHandler.obtainMessage(what, obj)) : false;
		}
	}

	/**
	 * 在后台线程中执行一个消息，其中 arg1 字段包含了一个简单的整数值，obj 字段包含
	 * 了一个对象引用。
	 *
	 * @param what 传入的消息标识
	 * @param arg1 传入的整数参数
	 * @param obj  传入的对象参数
	 * @return 执行是否成功
	 */
	public boolean sendMessage(int what, int arg1, Object obj) {
		synchronized (LOCK) {
			return mThisHandler != null ? sendMessage(mThisHandler.obtainMessage(what, arg1, 0, obj)) : false;
		}
	}

	/**
	 * 在后台线程中延迟执行一个消息。<br>
	 * 注意，如果后台线程已经堵塞在更长的延时语句上，该延时的消息可能比预期延时更长才
	 * 执行。
	 *
	 * @param msg         传入的消息
	 * @param delayMillis 延时的毫秒数
	 * @return 执行是否成功
	 */
	public boolean sendMessageDelayed(Message msg, long delayMillis) {
		if (msg == null) {
			return false;
		}

		synchronized (LOCK) {
			return mThisHandler != null ? mThisHandler.sendMessageDelayed(msg, delayMillis) : false;
		}
	}

	/**
	 * 在后台线程中延迟执行一个消息。<br>
	 * 注意，如果后台线程已经堵塞在更长的延时语句上，该延时的消息可能比预期延时更长才
	 * 执行。
	 *
	 * @param what        传入的消息标识
	 * @param delayMillis 延时的毫秒数
	 * @return 执行是否成功
	 */
	public boolean sendMessageDelayed(int what, long delayMillis) {
		synchronized (LOCK) {
			return mThisHandler != null ? sendMessageDelayed(mThisHandler.obtainMessage(what), delayMillis) : false;
		}
	}

	/**
	 * 在后台线程中延迟执行一个消息，其中 arg1 字段包含了一个简单的整数值。<br>
	 * 注意，如果后台线程已经堵塞在更长的延时语句上，该延时的消息可能比预期延时更长才
	 * 执行。
	 *
	 * @param what        传入的消息标识
	 * @param arg1        传入的整数参数
	 * @param delayMillis 延时的毫秒数
	 * @return 执行是否成功
	 */
	public boolean sendMessageDelayed(int what, int arg1, long delayMillis) {
		synchronized (LOCK) {
			return mThisHandler != null ? sendMessageDelayed(mThisHandler.obtainMessage(what, arg1, 0), delayMillis) : false;
		}
	}

	/**
	 * 在后台线程中延迟执行一个消息，其中 obj 字段包含了一个对象引用。<br>
	 * 注意，如果后台线程已经堵塞在更长的延时语句上，该延时的消息可能比预期延时更长才
	 * 执行。
	 *
	 * @param what        传入的消息标识
	 * @param obj         传入的对象参数
	 * @param delayMillis 延时的毫秒数
	 * @return 执行是否成功
	 */
	public boolean sendMessageDelayed(int what, Object obj, long delayMillis) {
		synchronized (LOCK) {
			return mThisHandler != null ? sendMessageDelayed(mThisHandler.obtainMessage(what, obj), delayMillis) : false;
		}
	}

	/**
	 * 在后台线程中延迟执行一个消息，其中 arg1 字段包含了一个简单的整数值，obj 字段包
	 * 含了一个对象引用。<br>
	 * 注意，如果后台线程已经堵塞在更长的延时语句上，该延时的消息可能比预期延时更长才
	 * 执行。
	 *
	 * @param what        传入的消息标识
	 * @param arg1        传入的整数参数
	 * @param obj         传入的对象参数
	 * @param delayMillis 延时的毫秒数
	 * @return 执行是否成功
	 */
	public boolean sendMessageDelayed(int what, int arg1, Object obj, long delayMillis) {
		synchronized (LOCK) {
			return mThisHandler != null ? sendMessageDelayed(mThisHandler.obtainMessage(what, arg1, 0, obj), delayMillis) : false;
		}
	}

	/**
	 * 在后台线程中优先执行一个消息（放在消息队列的最前面）
	 *
	 * @param msg 传入的消息
	 * @return 执行是否成功
	 */
	public boolean sendMessageAtFrontOfQueue(Message msg) {
		if (msg == null) {
			return false;
		}

		synchronized (LOCK) {
			return mThisHandler != null ? mThisHandler.sendMessageAtFrontOfQueue(msg) : false;
		}
	}

	/**
	 * 启动后台线程
	 *
	 * @return true 表示启动成功
	 */
	public boolean start() {
		return start(Thread.NORM_PRIORITY);
	}

	/**
	 * 等待线程初始化结束
	 */
	public void waitInit() {
		LOCK.await(); // 等待线程初始化
	}

	/**
	 * 结束后台线程。<br>
	 * 如果 expectedQueue 为 true，在执行完当前在消息队列的消息后将结束。
	 * 否则立即结束消息循环，队列中尚未执行的消息将被丢弃。
	 *
	 * @param expectedQueue true 表示消息队列中的消息要被执行
	 */
	public void quit(boolean expectedQueue) {
		// Clearing the field under LOCK makes every later send, post or remove a no-op, even while
		// queued messages still drain.
		synchronized (LOCK) {
			if (mThisHandler != null) {
				if (expectedQueue) {
					final Looper looper = mThisHandler.getLooper();
					// The quit is queued behind the messages already waiting, so those run first;
					// anything sent after this point is refused here.
					mThisHandler.post(new Runnable() {
						@Override
						public void run() {
							looper.quit();
						}
					});
				} else {
					// Stops at once; messages still queued are dropped.
					mThisHandler.getLooper().quit();
				}

				mThisHandler = null;
			}
		}
	}

	/**
	 * 启动后台线程
	 *
	 * @param priority 指定后台线程的运行优先级。高优先级的线程享有
	 *                 更多的CPU执行时间片。{@link Thread#NORM_PRIORITY} 是
	 *                 缺省，{@link Thread#MIN_PRIORITY} 是最低。
	 * @return true 表示启动成功
	 */
	public boolean start(int priority) {
		Thread t = new Thread(this);
		t.setPriority(priority);
		t.start();
		// Blocks until run() releases LOCK on either success or failure, so isValid reflects the
		// outcome of init.
		waitInit(); // 等待线程初始化
		return isValid();
	}
}
