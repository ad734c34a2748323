package stubserver;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsdouble;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

import java.util.Enumeration;

/**
 * Stand-in for the server's network location service ("location"): knows a few cells and Wi-Fi
 * access points of the stub town and answers the signal-weighted mean of the known ones in the
 * query, or "networklocation-error" code 1 when it knows none.
 */
public class LocationStub implements RequestHandler {

	/** Known GSM cells: mcc, mnc, lac, cell id, lat, lon. */
	private static final double[][] GSM = { { 310, 260, 100, 1001, 33.6010, -117.7010 },
			{ 310, 260, 100, 1002, 33.6120, -117.6900 } };

	/** Known CDMA cells: sid, nid, base station id, lat, lon. */
	private static final double[][] CDMA = { { 4, 1, 2001, 33.6000, -117.7000 } };

	/** Known access points: mac, lat, lon. */
	private static final Object[][] WIFI = { { "00:11:22:33:44:55", Double.valueOf(33.6032), Double.valueOf(-117.6985) },
			{ "66:77:88:99:aa:bb", Double.valueOf(33.5980), Double.valueOf(-117.7060) } };

	public static void register(StubServer server) {
		server.register("location", new LocationStub());
	}

	public MutableTPSElement handle(TPSElement query, Session session) throws ServerError {
		double sumW = 0, lat = 0, lon = 0;
		boolean wifi = false;
		Enumeration types = query.enumChildren("network-type");
		while (types.hasMoreElements()) {
			Enumeration e = ((TPSElement) types.nextElement()).enumChildren();
			while (e.hasMoreElements()) {
				TPSElement n = (TPSElement) e.nextElement();
				double[] where = null;
				if ("gsm".equals(n.getName())) {
					for (int i = 0; i < GSM.length; i++) {
						if (GSM[i][0] == tpsuint.get(n, "mcc") && GSM[i][1] == tpsuint.get(n, "mnc")
								&& GSM[i][2] == tpsuint.get(n, "lac") && GSM[i][3] == tpsuint.get(n, "cellid"))
							where = new double[] { GSM[i][4], GSM[i][5] };
					}
				} else if ("cdma".equals(n.getName())) {
					for (int i = 0; i < CDMA.length; i++) {
						if (CDMA[i][0] == tpsuint.get(n, "sid") && CDMA[i][1] == tpsuint.get(n, "nid")
								&& CDMA[i][2] == tpsuint.get(n, "cellid"))
							where = new double[] { CDMA[i][3], CDMA[i][4] };
					}
				} else if ("wifi".equals(n.getName())) {
					String mac = tpsstr.getsafe(n, "mac-address");
					for (int i = 0; i < WIFI.length; i++) {
						if (((String) WIFI[i][0]).equalsIgnoreCase(mac)) {
							where = new double[] { ((Double) WIFI[i][1]).doubleValue(),
									((Double) WIFI[i][2]).doubleValue() };
							wifi = true;
						}
					}
				}
				if (where != null) {
					// stronger signal (smaller magnitude) weighs more
					double w = 1.0 / Math.max(1, tpsuint.get(n, "signal-strength"));
					lat += where[0] * w;
					lon += where[1] * w;
					sumW += w;
				}
			}
		}
		MutableTPSElement reply = new MutableTPSElement("location-reply");
		if (sumW == 0) {
			MutableTPSElement err = new MutableTPSElement("networklocation-error", reply);
			tpsuint.set(err, "code", 1);
			return reply;
		}
		MutableTPSElement pos = new MutableTPSElement("networklocation-position", reply);
		tpsdouble.set(pos, "lat", lat / sumW);
		tpsdouble.set(pos, "lon", lon / sumW);
		tpsuint.set(pos, "accuracy", wifi ? 50 : 1500);
		tpsstr.set(pos, "sourcetype", wifi ? "wifi" : "cell");
		return reply;
	}
}
