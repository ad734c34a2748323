package stubserver;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Stand-in for the server's "profile" service: keeps the values each phone number sets and
 * answers the values asked for; "privacy" is "ask" until set, other unset keys are empty. The
 * Facebook keys go to the FacebookData stand-in: "fb:activation-code" links the number (error 7002
 * for a wrong key), "fb:activation-code-url" is the page where a user gets a key.
 */
public class ProfileStub implements RequestHandler {

	/** mdn to (key to value). */
	private Hashtable profiles = new Hashtable();

	/**
	 * Registers a new stub for "profile".
	 */
	public static ProfileStub register(StubServer server) {

		ProfileStub stub = new ProfileStub();
		server.register("profile", stub);
		return stub;
	}

	public synchronized MutableTPSElement handle(TPSElement query, Session session)
		throws ServerError {

		String user = tpsstr.getsafe(query, "user");
		String owner = user.length() > 0 ? user : String.valueOf(session.getMdn());
		Hashtable values = (Hashtable) profiles.get(owner);
		if (values == null) {
			values = new Hashtable();
			values.put("privacy", "ask");
			profiles.put(owner, values);
		}
		String error = null;
		Enumeration en = query.enumChildren("set-value");
		while (en.hasMoreElements()) {
			TPSElement e = (TPSElement) en.nextElement();
			if (tpsstr.get(e, "key").equals("fb:activation-code")) {
				error = FacebookData.activate(owner, tpsstr.getsafe(e, "value"));
				continue;
			}
			values.put(tpsstr.get(e, "key"), tpsstr.getsafe(e, "value"));
		}
		MutableTPSElement reply = new MutableTPSElement("profile-reply");
		if (error != null) {
			tpsstr.set(reply, "error-code", error);
		}
		en = query.enumChildren("get-value");
		while (en.hasMoreElements()) {
			String key = tpsstr.get((TPSElement) en.nextElement(), "key");
			MutableTPSElement v = new MutableTPSElement("value", reply);
			tpsstr.set(v, "key", key);
			if (key.equals("fb:activation-code-url")) {
				tpsstr.set(v, "value", FacebookData.KEY_PAGE);
				continue;
			}
			tpsstr.set(v, "value", values.containsKey(key) ? (String) values.get(key) : "");
		}
		return reply;
	}
}
