/*
 * Drives the Dispatcher singleton, whose listeners run on its own thread. Each test registers
 * listeners, calls start, then waits on a monitor until the expected count arrives or 5 seconds
 * pass, waking at least every 500 ms to check again. destroy runs after every test.
 */
package com.jalnetec.nb.internal.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * The dispatcher thread: heartbeats and queued system events.
 */
public class DispatcherTest {

	@After
	public void stop() {
		Dispatcher.getDispatcher().destroy();
	}

	@Test
	public void heartBeatsArrive() throws Exception {
		// The listener counts and notifies under this lock, so the waiting test thread sees each
		// new count.
		final Object lock = new Object();
		final int[] beats = new int[1];
		Dispatcher d = Dispatcher.getDispatcher();
		d.addHeartBeatListener(new HeartBeatListener() {
			public void onHeartBeat() {
				synchronized (lock) {
					beats[0]++;
					lock.notifyAll();
				}
			}
		});
		d.start();
		synchronized (lock) {
			long end = System.currentTimeMillis() + 5000;
			// Loops because wait can return before the count changes; the deadline keeps a missing
			// heartbeat from hanging the test.
			while (beats[0] < 2 && System.currentTimeMillis() < end) {
				lock.wait(500);
			}
		}
		assertTrue(beats[0] >= 2);
	}

	@Test
	public void eventGoesToListenersUntilOneHandlesIt() throws Exception {
		final Vector seen = new Vector();
		Dispatcher d = Dispatcher.getDispatcher();
		d.addSystemEventListener(new SystemEventListener() {
			public boolean onSystemEvent(SystemEvent event) {
				seen.addElement("first " + event.getSystemEventType());
				// The first listener handles only type 1, so event 1 stops there and event 2 goes
				// on to the second listener.
				return event.getSystemEventType() == 1;
			}
		});
		d.addSystemEventListener(new SystemEventListener() {
			public boolean onSystemEvent(SystemEvent event) {
				// Adding and notifying under the Vector's monitor wakes the test thread waiting on
				// it.
				synchronized (seen) {
					seen.addElement("second " + event.getSystemEventType() + " " + event.getPayload());
					seen.notifyAll();
				}
				return true;
			}
		});
		d.start();
		// The events are queued and delivered in the order they were put.
		d.putSystemEvent(1, null);
		d.putSystemEvent(2, "x");
		synchronized (seen) {
			long end = System.currentTimeMillis() + 5000;
			while (seen.size() < 3 && System.currentTimeMillis() < end) {
				seen.wait(500);
			}
		}
		assertEquals("first 1", seen.elementAt(0));
		assertEquals("first 2", seen.elementAt(1));
		assertEquals("second 2 x", seen.elementAt(2));
		// Exactly three entries, because event 1 never reaches the second listener.
		assertEquals(3, seen.size());
	}
}
