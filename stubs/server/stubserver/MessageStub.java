package stubserver;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the server's message service: answers "message" (the messages newer than the
 * client's time stamp), "message-status" (whether such a message is one the client does not hold)
 * and "message-confirm" (records the user's accept/decline per phone number). The messages are the
 * small data set below: a licence agreement (type 1, must be confirmed) and the traffic probes
 * consent (type 6).
 */
public class MessageStub implements RequestHandler {

	/** Each row: id, type, time stamp (seconds), title, text, accept, decline, confirm required. */
	private static final String[][] MESSAGES = {
		{ "eula-1", "1", "1000", "License agreement",
			"By using this application you agree to its terms of use.", "Accept", "Decline",
			"1" },
		{ "probes-1", "6", "1001", "Share traffic data",
			"Allow the application to send anonymous speed data to improve traffic information?",
			"Allow", "Deny", "1" } };

	/** "mdn/message id" to the action the user confirmed. */
	private Hashtable confirmations = new Hashtable();

	/**
	 * Registers a new stub for its three request names.
	 */
	public static MessageStub register(StubServer server) {

		MessageStub stub = new MessageStub();
		server.register("message", stub);
		server.register("message-status", stub);
		server.register("message-confirm", stub);
		return stub;
	}

	public MutableTPSElement handle(TPSElement query, Session session) throws ServerError {

		if (query.getName().equals("message-confirm")) {
			return confirm(query, session);
		}
		long ts = query.hasAttr("ts") ? tpsuint.get(query, "ts") : 0;
		if (query.getName().equals("message-status")) {
			Vector held = new Vector();
			Enumeration en = query.enumChildren("message-id");
			while (en.hasMoreElements()) {
				held.addElement(tpsstr.get((TPSElement) en.nextElement(), "id"));
			}
			boolean pending = false;
			for (int i = 0; i < MESSAGES.length; i++) {
				if (Long.parseLong(MESSAGES[i][2]) > ts && !held.contains(MESSAGES[i][0])) {
					pending = true;
				}
			}
			MutableTPSElement reply = new MutableTPSElement("message-status-reply");
			tpsuint.set(reply, "pending", pending ? 1 : 0);
			return reply;
		}
		MutableTPSElement reply = new MutableTPSElement("message-reply");
		long newest = 0;
		for (int i = 0; i < MESSAGES.length; i++) {
			long mts = Long.parseLong(MESSAGES[i][2]);
			newest = Math.max(newest, mts);
			if (mts > ts) {
				reply.attach(toElement(MESSAGES[i], "message"));
			}
		}
		tpsuint.set(reply, "ts", newest);
		return reply;
	}

	/**
	 * The user's answer to a known message is recorded; an unknown id is refused (code 1).
	 */
	private MutableTPSElement confirm(TPSElement query, Session session) {

		String id = tpsstr.get(query, "id");
		String action = tpsstr.get(query, "action");
		boolean known = false;
		for (int i = 0; i < MESSAGES.length; i++) {
			known |= MESSAGES[i][0].equals(id);
		}
		boolean valid = known && (action.equals("accept") || action.equals("decline"));
		if (valid) {
			confirmations.put(session.getMdn() + "/" + id, action);
		}
		MutableTPSElement reply = new MutableTPSElement("message-confirm-reply");
		tpsuint.set(reply, "completion-code", valid ? 0 : 1);
		return reply;
	}

	/**
	 * @return the action the phone number confirmed for the message, or null
	 */
	public String getConfirmation(String mdn, String id) {
		return (String) confirmations.get(mdn + "/" + id);
	}

	/**
	 * Writes a message row as an element of the given name.
	 */
	static MutableTPSElement toElement(String[] m, String name) {

		MutableTPSElement e = new MutableTPSElement(name);
		tpsstr.set(e, "id", m[0]);
		tpsuint.set(e, "type", Long.parseLong(m[1]));
		tpsuint.set(e, "ts", Long.parseLong(m[2]));
		tpsstr.set(e, "title", m[3]);
		tpsstr.set(new MutableTPSElement("text", e), "value", m[4]);
		tpsstr.set(e, "accept-text", m[5]);
		tpsstr.set(e, "decline-text", m[6]);
		tpsstr.set(e, "center-text", "");
		tpsuint.set(e, "confirm-required", Long.parseLong(m[7]));
		tpsuint.set(e, "exit-on-decline", m[1].equals("1") ? 1 : 0);
		return e;
	}
}
