package stubserver;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;
import com.jalnetec.util.DateTimeUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the server's sharing service and place-message inboxes. "share" delivers a place
 * message to the inbox of each recipient phone number (error "F" when that inbox holds
 * INBOX_LIMIT messages, "I" for a recipient that is neither a phone number nor "facebook"; a post
 * to "facebook" goes to the FacebookData stand-in, which refuses it with 7002 from a number not
 * linked). "sync-status" answers the generation of the caller's inbox
 * ("placeinbox"), which grows with every change; "sync" first deletes the items the caller sent,
 * then answers the messages with a higher id than the caller's last one, the inbox's generation,
 * its last id and how many messages it holds. Every other list a caller syncs ("favorites",
 * "recents") is kept per phone number the same way and merged: "sync" deletes the items the caller
 * names by id, adds the items it sends with a client id and a place (answered with their new id and
 * that client id), then answers the other items with a higher id than the caller's last one.
 */
public class ShareStub implements RequestHandler {

	static final int INBOX_LIMIT = 100;

	/** mdn to its Inbox. */
	private Hashtable inboxes = new Hashtable();

	/** mdn + "/" + list name to that synchronised list (an Inbox of items). */
	private Hashtable lists = new Hashtable();

	/**
	 * One phone number's inbox: its messages (oldest first) and counters.
	 */
	private static class Inbox {

		Vector messages   = new Vector();

		long   generation = 0;

		long   lastId     = 0;
	}

	/**
	 * Registers a new stub for its three request names.
	 */
	public static ShareStub register(StubServer server) {

		ShareStub stub = new ShareStub();
		server.register("share", stub);
		server.register("sync", stub);
		server.register("sync-status", stub);
		return stub;
	}

	public synchronized MutableTPSElement handle(TPSElement query, Session session)
		throws ServerError {

		if (query.getName().equals("share")) {
			return share(query);
		}
		boolean status = query.getName().equals("sync-status");
		MutableTPSElement reply = new MutableTPSElement(query.getName() + "-reply");
		Enumeration en = query.enumChildren("sync-db");
		while (en.hasMoreElements()) {
			TPSElement db = (TPSElement) en.nextElement();
			String name = tpsstr.get(db, "name");
			boolean messages = name.equals("placeinbox");
			Inbox inbox = messages ? getInbox(String.valueOf(session.getMdn())) : getList(session, name);
			MutableTPSElement r = new MutableTPSElement("sync-db", reply);
			tpsstr.set(r, "name", name);
			if (!status) {
				if (messages) {
					sync(db, inbox, r);
				}
				else {
					merge(db, inbox, r);
				}
			}
			tpsuint.set(r, "generation", inbox.generation);
		}
		return reply;
	}

	private MutableTPSElement share(TPSElement query) {

		TPSElement sender = tpschild.getone(query, "sender");
		TPSElement message = tpschild.getone(query, "message");
		MutableTPSElement reply = new MutableTPSElement("share-reply");
		Enumeration en = query.enumChildren("recipient");
		while (en.hasMoreElements()) {
			String address = tpsstr.get((TPSElement) en.nextElement(), "address");
			MutableTPSElement result = new MutableTPSElement("share-result", reply);
			tpsstr.set(result, "recipient", address);
			if (address.equals("facebook")) {
				TPSElement place = tpschild.getone(message, "place");
				String error = FacebookData.post(tpsstr.getsafe(sender, "phone"),
					tpsstr.getsafe(message, "text"), place == null ? "" : tpsstr.getsafe(place, "name"));
				if (error != null) {
					tpsstr.set(result, "error-code", error);
					tpsstr.set(result, "error-message", "not linked to Facebook");
				}
				continue;
			}
			if (!isPhoneNumber(address)) {
				tpsstr.set(result, "error-code", "I");
				tpsstr.set(result, "error-message", "not a phone number: " + address);
				continue;
			}
			Inbox inbox = getInbox(address);
			if (inbox.messages.size() >= INBOX_LIMIT) {
				tpsstr.set(result, "error-code", "F");
				tpsstr.set(result, "error-message", "inbox full: " + address);
				continue;
			}
			MutableTPSElement item = new MutableTPSElement("item");
			tpsstr.set(item, "id", String.valueOf(++inbox.lastId));
			MutableTPSElement pm = new MutableTPSElement("place-message", item);
			tpsstr.set(pm, "text", tpsstr.getsafe(message, "text"));
			tpsstr.set(pm, "from", tpsstr.getsafe(sender, "phone"));
			tpsstr.set(pm, "from-name", tpsstr.getsafe(sender, "name"));
			// the time sent, in seconds since the GPS epoch, as the client reads an inbox time
			tpsuint.set(pm, "time", System.currentTimeMillis() / 1000 - DateTimeUtil.GPS_UTC_OFFSET);
			TPSElement place = tpschild.getone(message, "place");
			if (place != null) {
				copyPlace(place, pm);
			}
			inbox.messages.addElement(item);
			inbox.generation++;
		}
		return reply;
	}

	/**
	 * Copies the sender's place into the message. The client sends the place id as a 4-byte
	 * integer; the server gives it back as a decimal string, as the client's place reader expects.
	 */
	private static void copyPlace(TPSElement place, MutableTPSElement pm) {

		MutableTPSElement copy = new MutableTPSElement("place", pm);
		tpsstr.set(copy, "name", tpsstr.getsafe(place, "name"));
		if (place.hasAttr("id")) {
			tpsstr.set(copy, "id", String.valueOf((int) tpsuint.get(place, "id")));
		}
		Enumeration en = place.enumChildren();
		while (en.hasMoreElements()) {
			copy.attach((TPSElement) en.nextElement());
		}
	}

	private void sync(TPSElement db, Inbox inbox, MutableTPSElement r) {

		Enumeration en = db.enumChildren("item");
		while (en.hasMoreElements()) {
			String id = tpsstr.get((TPSElement) en.nextElement(), "id");
			for (int i = 0; i < inbox.messages.size(); i++) {
				if (tpsstr.get((TPSElement) inbox.messages.elementAt(i), "id").equals(id)) {
					inbox.messages.removeElementAt(i);
					inbox.generation++;
					break;
				}
			}
		}
		long last = db.hasAttr("id") ? tpsuint.get(db, "id") : 0;
		for (int i = 0; i < inbox.messages.size(); i++) {
			TPSElement item = (TPSElement) inbox.messages.elementAt(i);
			if (Long.parseLong(tpsstr.get(item, "id")) > last) {
				r.attach(item);
			}
		}
		tpsuint.set(r, "id", inbox.lastId);
		tpsuint.set(r, "server-count", inbox.messages.size());
	}

	/**
	 * Deletes the items named by id, adds the items sent with a client id, answers those with
	 * their new id and client id and the other items the caller lacks.
	 */
	private void merge(TPSElement db, Inbox list, MutableTPSElement r) {

		long last = db.hasAttr("id") ? tpsuint.get(db, "id") : 0;
		Vector added = new Vector();
		Enumeration en = db.enumChildren("item");
		while (en.hasMoreElements()) {
			TPSElement sent = (TPSElement) en.nextElement();
			TPSElement pm = tpschild.getone(sent, "place-message");
			if (pm == null) {
				String id = tpsstr.getsafe(sent, "id");
				for (int i = 0; i < list.messages.size(); i++) {
					if (tpsstr.get((TPSElement) list.messages.elementAt(i), "id").equals(id)) {
						list.messages.removeElementAt(i);
						list.generation++;
						break;
					}
				}
				continue;
			}
			MutableTPSElement item = new MutableTPSElement("item");
			tpsstr.set(item, "id", String.valueOf(++list.lastId));
			MutableTPSElement copy = new MutableTPSElement("place-message", item);
			tpsstr.set(copy, "text", tpsstr.getsafe(pm, "text"));
			TPSElement place = tpschild.getone(pm, "place");
			if (place != null) {
				copyPlace(place, copy);
			}
			list.messages.addElement(item);
			list.generation++;
			MutableTPSElement answer = new MutableTPSElement("item", r);
			tpsstr.set(answer, "id", tpsstr.get(item, "id"));
			tpsstr.set(answer, "client-id", tpsstr.getsafe(sent, "client-id"));
			added.addElement(item);
		}
		for (int i = 0; i < list.messages.size(); i++) {
			TPSElement item = (TPSElement) list.messages.elementAt(i);
			if (Long.parseLong(tpsstr.get(item, "id")) > last && !added.contains(item)) {
				r.attach(item);
			}
		}
		tpsuint.set(r, "id", list.lastId);
		tpsuint.set(r, "server-count", list.messages.size());
	}

	private Inbox getList(Session session, String name) {

		String key = session.getMdn() + "/" + name;
		Inbox list = (Inbox) lists.get(key);
		if (list == null) {
			list = new Inbox();
			lists.put(key, list);
		}
		return list;
	}

	private Inbox getInbox(String mdn) {

		Inbox inbox = (Inbox) inboxes.get(mdn);
		if (inbox == null) {
			inbox = new Inbox();
			inboxes.put(mdn, inbox);
		}
		return inbox;
	}

	private static boolean isPhoneNumber(String address) {

		if (address.length() == 0) {
			return false;
		}
		for (int i = 0; i < address.length(); i++) {
			if (!Character.isDigit(address.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
