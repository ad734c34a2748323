package stubserver;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the server's "datastore" service: stores data blobs under new ids, gives them
 * back and deletes them. A retrieve or delete of an unknown id fails (completion code 1). The
 * expiry time is not enforced.
 */
public class DataStoreStub implements RequestHandler {

	private Hashtable store = new Hashtable();

	private int       nextId = 1;

	/**
	 * Registers a new stub for "datastore".
	 */
	public static DataStoreStub register(StubServer server) {

		DataStoreStub stub = new DataStoreStub();
		server.register("datastore", stub);
		return stub;
	}

	public synchronized MutableTPSElement handle(TPSElement query, Session session)
		throws ServerError {

		String action = tpsstr.get(query, "saved-data-action");
		Vector elems = new Vector();
		Enumeration en = query.enumChildren("data-elem");
		while (en.hasMoreElements()) {
			elems.addElement(en.nextElement());
		}
		MutableTPSElement reply = new MutableTPSElement("datastore-reply");
		if (!action.equals("store")) {
			for (int i = 0; i < elems.size(); i++) {
				if (!store.containsKey(tpsstr.get((TPSElement) elems.elementAt(i), "id"))) {
					tpsuint.set(reply, "completion-code", 1);
					return reply;
				}
			}
		}
		for (int i = 0; i < elems.size(); i++) {
			TPSElement e = (TPSElement) elems.elementAt(i);
			MutableTPSElement r = new MutableTPSElement("data-elem", reply);
			if (action.equals("store")) {
				String id = String.valueOf(nextId++);
				store.put(id, e.getAttr("data"));
				tpsstr.set(r, "id", id);
			}
			else {
				String id = tpsstr.get(e, "id");
				if (action.equals("retrieve")) {
					r.setAttr("data", (byte[]) store.get(id));
				}
				else {
					store.remove(id);
				}
				tpsstr.set(r, "id", id);
			}
		}
		tpsuint.set(reply, "completion-code", 0);
		return reply;
	}
}
