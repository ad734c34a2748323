package stubserver;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

/**
 * Stand-in for the server's "auth" service. It answers as for an account without subscription:
 * status 10, no features, a client-store message (type 7) offering the bundles below and a
 * subscription message without bundles, which the app turns into its purchase screen. A licence
 * key sent for binding is not known (status 1). Only test code can switch to a paid account,
 * through setPaid; no request, setting or start does.
 */
public class AuthStub implements RequestHandler {

	/** Each row: bundle name, title, description, feature codes (comma separated). */
	private static final String[][] BUNDLES = {
		{ "NAV", "Navigation", "Turn-by-turn navigation with traffic",
			"NAVITRF,NMAP,LOCSRCH,CAROSL,CPOI" } };

	/** Each row: bundle name, price label, price type, recommended. */
	private static final String[][] PRICES = {
		{ "NAV", "Monthly", "MONTHLY", "1" },
		{ "NAV", "Daily", "DAILY", "0" } };

	/** Time stamp (seconds) of the purchase messages. */
	private static final long MESSAGE_TS = 2000;

	private static boolean paid;

	/**
	 * For tests only: makes every later auth reply that of a paid account (all features of the
	 * bundles, the bundles subscribed).
	 */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/**
	 * Registers a new stub for "auth".
	 */
	public static AuthStub register(StubServer server) {

		AuthStub stub = new AuthStub();
		server.register("auth", stub);
		return stub;
	}

	public MutableTPSElement handle(TPSElement query, Session session) throws ServerError {

		MutableTPSElement reply = new MutableTPSElement("auth-reply");
		if (query.hasAttr("license-key")) {
			// no licence key is known to this stand-in
			tpsuint.set(reply, "status-code", 1);
			return reply;
		}
		tpsuint.set(reply, "status-code", 10);
		if (paid) {
			for (int i = 0; i < BUNDLES.length; i++) {
				String[] codes = BUNDLES[i][3].split(",");
				for (int j = 0; j < codes.length; j++) {
					MutableTPSElement f = new MutableTPSElement("feature", reply);
					tpsstr.set(f, "name", codes[j]);
					tpsstr.set(f, "type", "monthly");
					tpsstr.set(f, "end-date", "2037-12-31T12:00Z");
				}
			}
		}
		if (query.enumChildren("want-purchase-message").hasMoreElements()) {
			reply.attach(purchaseMessage("client-store-message", "store", 7, !paid));
			reply.attach(purchaseMessage("subscribed-message", "subscribed", 8, paid));
		}
		return reply;
	}

	/**
	 * A message carrying a purchase option with the bundles, or with none.
	 */
	private MutableTPSElement purchaseMessage(String name, String id, int type, boolean withBundles) {

		MutableTPSElement m = new MutableTPSElement(name);
		tpsstr.set(m, "id", id);
		tpsuint.set(m, "type", type);
		tpsuint.set(m, "ts", MESSAGE_TS);
		tpsstr.set(m, "title", type == 7 ? "Upgrade" : "Your subscription");
		tpsstr.set(m, "accept-text", "Next");
		tpsstr.set(m, "decline-text", "Cancel");
		MutableTPSElement option = new MutableTPSElement("purchase-option", m);
		tpsuint.set(option, "token-index", 0);
		for (int i = 0; withBundles && i < BUNDLES.length; i++) {
			MutableTPSElement b = new MutableTPSElement("bundle", option);
			tpsstr.set(b, "name", BUNDLES[i][0]);
			tpsstr.set(b, "title", BUNDLES[i][1]);
			tpsstr.set(b, "description", BUNDLES[i][2]);
			String[] codes = BUNDLES[i][3].split(",");
			for (int j = 0; j < codes.length; j++) {
				tpsstr.set(new MutableTPSElement("feature-code", b), "code", codes[j]);
			}
			for (int j = 0; j < PRICES.length; j++) {
				if (PRICES[j][0].equals(BUNDLES[i][0])) {
					MutableTPSElement p = new MutableTPSElement("price", b);
					tpsstr.set(p, "data", PRICES[j][1]);
					tpsstr.set(p, "type", PRICES[j][2]);
					tpsuint.set(p, "recommended", Long.parseLong(PRICES[j][3]));
					if (type == 8) {
						tpsstr.set(p, "end-date", "2037-12-31T12:00Z");
					}
				}
			}
		}
		return m;
	}
}
