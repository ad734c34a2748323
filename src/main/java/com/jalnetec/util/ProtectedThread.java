package com.jalnetec.util;

import com.jalnetec.nb.NBGlobalListener;

/**
 * <code>ProtectedThread</code> is a thread whose work, {@link #runprotected()},
 * cannot end it silently: an error that escapes the work is reported to the
 * thread's {@link NBGlobalListener}.
 */
public abstract class ProtectedThread extends Thread {

	/**
	 * @param name the thread name
	 */
	public ProtectedThread(String name) {
		super(name);
	}

	public final void run() {
		try {
			runprotected();
		} catch (Throwable t) {
			NBGlobalListener l = getNBGlobalListener();
			if (l != null) {
				l.onError(t);
			}
		}
	}

	/**
	 * The thread's work.
	 */
	public abstract void runprotected();

	/**
	 * @return the listener told of errors that escape the work, or null
	 */
	public abstract NBGlobalListener getNBGlobalListener();
}
