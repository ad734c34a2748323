package com.jalnetec.nb.internal.dispatch;

/**
 * <code>SystemEvent</code> is an event queued on the {@link Dispatcher}: a
 * type and a payload.
 */
public class SystemEvent {

	private int type;

	private Object payload;

	/**
	 * @param type the event type
	 * @param payload the event data, or null
	 */
	public SystemEvent(int type, Object payload) {
		this.type = type;
		this.payload = payload;
	}

	/**
	 * @return the event type
	 */
	public int getSystemEventType() {
		return type;
	}

	/**
	 * @return the event data, or null
	 */
	public Object getPayload() {
		return payload;
	}
}
