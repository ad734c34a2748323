/*
 * Shares three vectors, guarded by the dispatcher's own monitor, between caller threads and the
 * single worker thread. Callers add listeners and events under the lock. run copies the listeners
 * under that lock and calls them outside it. Events put before start stay queued until the worker
 * runs, and destroy both drops the singleton and wakes the worker so that it exits.
 */
package com.jalnetec.nb.internal.dispatch;

import com.jalnetec.debug.Debug;

import java.util.Vector;

/**
 * <code>Dispatcher</code> is the SDK's background thread: every
 * {@link #HEARTBEAT_INTERVAL} milliseconds it calls its heartbeat listeners,
 * and in between it hands each queued system event to the system event
 * listeners, in the order they were added, until one handles it. One
 * dispatcher exists at a time; after destroy a new one is made.
 */
public class Dispatcher implements IDispatcher, Runnable {

	/** milliseconds between heartbeats */
	public static final long HEARTBEAT_INTERVAL = 1000L;

	/**
	 * destroy clears this only when it still refers to the dispatcher being destroyed, so a newer
	 * instance is never unset.
	 */
	private static Dispatcher instance;

	private Vector heartBeatListeners = new Vector();

	private Vector systemEventListeners = new Vector();

	/** queued SystemEvents */
	private Vector events = new Vector();

	private Thread thread;

	private boolean running;

	private Dispatcher() {
	}

	/**
	 * @return the dispatcher
	 */
	public static synchronized Dispatcher getDispatcher() {
		if (instance == null) {
			instance = new Dispatcher();
		}
		return instance;
	}

	public synchronized void start() {
		// A second call while running returns early, so only one worker thread is started per
		// running period.
		if (running) {
			return;
		}
		running = true;
		thread = new Thread(this, "Dispatcher");
		thread.setDaemon(true);
		thread.start();
	}

	public void destroy() {
		// Takes the class lock and then the instance lock one after the other, not nested.
		// Clearing the queue drops undelivered events, and notifyAll wakes the worker so that it
		// sees running is false and returns.
		synchronized (Dispatcher.class) {
			if (instance == this) {
				instance = null;
			}
		}
		synchronized (this) {
			running = false;
			heartBeatListeners.removeAllElements();
			systemEventListeners.removeAllElements();
			events.removeAllElements();
			notifyAll();
		}
	}

	public void addHeartBeatListener(HeartBeatListener listener) {
		synchronized (this) {
			// Adding the same listener twice has no effect, so each listener is called once per
			// beat.
			if (!heartBeatListeners.contains(listener)) {
				heartBeatListeners.addElement(listener);
			}
		}
	}

	public void removeHeartBeatListener(HeartBeatListener listener) {
		synchronized (this) {
			heartBeatListeners.removeElement(listener);
		}
	}

	public void addSystemEventListener(SystemEventListener listener) {
		synchronized (this) {
			if (!systemEventListeners.contains(listener)) {
				systemEventListeners.addElement(listener);
			}
		}
	}

	public void removeSystemEventListener(SystemEventListener listener) {
		synchronized (this) {
			systemEventListeners.removeElement(listener);
		}
	}

	public synchronized void putSystemEvent(int type, Object payload) {
		events.addElement(new SystemEvent(type, payload));
		// Wakes the worker from its wait, so the event is handled without waiting for the next
		// beat.
		notifyAll();
	}

	/**
	 * The dispatcher thread.
	 */
	public void run() {
		long nextBeat = System.currentTimeMillis() + HEARTBEAT_INTERVAL;
		for (;;) {
			SystemEvent event = null;
			Object[] listeners;
			synchronized (this) {
				// Loops until an event arrives, the next beat is due or the dispatcher stops. Each
				// wake-up is rechecked, because a notifyAll or an early wake-up does not guarantee
				// any of these.
				while (running && events.isEmpty() && System.currentTimeMillis() < nextBeat) {
					try {
						// Math.max keeps the timeout at 1 ms or more, since wait(0) would block
						// with no timeout.
						wait(Math.max(1, nextBeat - System.currentTimeMillis()));
					} catch (InterruptedException e) {
						// An interrupt stops the dispatcher the way destroy does, except that the
						// listeners stay registered.
						running = false;
					}
				}
				if (!running) {
					return;
				}
				// Queued events go before the heartbeat. One event is taken per pass, and a beat
				// fires only when the queue is empty, so a steady flow of events delays beats.
				if (!events.isEmpty()) {
					event = (SystemEvent) events.elementAt(0);
					events.removeElementAt(0);
					// Listeners are copied under the lock and called after it is released. A
					// listener may therefore add or remove listeners, or put events, and those
					// changes take effect on the next pass.
					listeners = new Object[systemEventListeners.size()];
					systemEventListeners.copyInto(listeners);
				} else {
					// The next beat is timed from now, not from the due time, so beats drift
					// instead of catching up. A beat that fires 400 ms late sets the next one 1000
					// ms after that late start, and a listener round longer than 1000 ms makes the
					// next beat fire at once.
					nextBeat = System.currentTimeMillis() + HEARTBEAT_INTERVAL;
					listeners = new Object[heartBeatListeners.size()];
					heartBeatListeners.copyInto(listeners);
				}
			}
			for (int i = 0; i < listeners.length; i++) {
				try {
					if (event != null) {
						// The first listener that returns true consumes the event, and the
						// listeners after it never see it.
						if (((SystemEventListener) listeners[i]).onSystemEvent(event)) {
							break;
						}
					} else {
						((HeartBeatListener) listeners[i]).onHeartBeat();
					}
				} catch (RuntimeException e) {
					// A listener that throws a RuntimeException is logged and skipped, so the
					// remaining listeners still run and the loop goes on.
					Debug.log(e, Debug.DEBUG_SOURCE_SDK);
				}
			}
		}
	}
}
