/*
 * Converts between network location parameters and TPS elements. buildLocationQuery turns each
 * observed cell or Wi-Fi network into a child element of the query, and the two static readers
 * pull the error code or the position fix out of a reply. The class holds no state; every method
 * works only on the elements passed in.
 */
package com.jalnetec.nb.location.network.internal;

import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.location.network.AbstractNetworkType;
import com.jalnetec.nb.location.network.CDMANetwork;
import com.jalnetec.nb.location.network.GSMNetwork;
import com.jalnetec.nb.location.network.NetworkLocationInformation;
import com.jalnetec.nb.location.network.NetworkLocationParameters;
import com.jalnetec.nb.location.network.WIFINetwork;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsdouble;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

final class NetworkLocationTPSAdapter {
	private static void buildCDMA(MutableTPSElement parent,
			CDMANetwork network) {
		MutableTPSElement cdmaElement = new MutableTPSElement(
				"cdma", parent);
		tpsuint.set(cdmaElement, "nid", network.getNID());
		tpsuint.set(cdmaElement, "sid", network.getSID());
		// Cell id and signal strength are written as absolute values because the fields are set
		// through tpsuint; a signal reading of -75 is sent as 75.
		tpsuint.set(cdmaElement, "cellid",
				Math.abs(network.getCellID()));
		tpsuint.set(cdmaElement, "signal-strength",
				Math.abs(network.getSignalStrength()));
	}

	private static void buildGSM(MutableTPSElement parent,
			GSMNetwork network) {
		MutableTPSElement gsmElement = new MutableTPSElement("gsm",
				parent);

		tpsuint.set(gsmElement, "mcc", network.getMCC());
		tpsuint.set(gsmElement, "mnc", network.getMNC());
		tpsuint.set(gsmElement, "lac", network.getLAC());
		tpsuint.set(gsmElement, "cellid",
				Math.abs(network.getCellID()));
		tpsuint.set(gsmElement, "signal-strength",
				Math.abs(network.getSignalStrength()));
	}

	/**
	 * CDMA and GSM entries share one network-type element, and Wi-Fi entries get a second one.
	 * Each is created only when its first entry appears, and other network types are skipped. For
	 * [GSM, WIFI, GSM] the query gains a network-type holding two gsm children, then a
	 * network-type holding one wifi child; an empty list adds nothing.
	 */
	static void buildLocationQuery(MutableTPSElement queryElement,
			NetworkLocationParameters parameters) {
		int size = parameters.getSize();
		MutableTPSElement cellElement = null;
		MutableTPSElement wifiElement = null;
		for (int j = 0;; j++) {
			if (j >= size)
				return;
			AbstractNetworkType networkType = parameters
					.getNetworkType(j);
			if ((networkType instanceof CDMANetwork)) {
				if (cellElement == null)
					cellElement = new MutableTPSElement(
							"network-type", queryElement);
				buildCDMA(cellElement,
						(CDMANetwork) networkType);
			} else if ((networkType instanceof GSMNetwork)) {
				if (cellElement == null)
					cellElement = new MutableTPSElement(
							"network-type", queryElement);
				buildGSM(cellElement,
						(GSMNetwork) networkType);
			} else if ((networkType instanceof WIFINetwork)) {
				if (wifiElement == null)
					wifiElement = new MutableTPSElement(
							"network-type", queryElement);
				buildWIFI(wifiElement,
						(WIFINetwork) networkType);
			}
		}
	}

	private static void buildWIFI(MutableTPSElement parent,
			WIFINetwork network) {
		MutableTPSElement wifiElement = new MutableTPSElement(
				"wifi", parent);
		tpsstr.set(wifiElement, "mac-address",
				network.getMACAddress());
		tpsuint.set(wifiElement, "signal-strength",
				Math.abs(network.getSignalStrength()));
	}

	/**
	 * Reads the code attribute through tpsuint and narrows it to int.
	 */
	static int getCellIDError(TPSElement errorElement) {
		return (int) tpsuint.get(errorElement, "code");
	}

	static NetworkLocationInformation parseLocationResult(
			TPSElement positionElement) {
		return new NetworkLocationInformation(new GPSPoint(tpsdouble.get(
				positionElement, "lat"), tpsdouble.get(positionElement, "lon")),
				(int) tpsuint.get(positionElement, "accuracy"),
				tpsstr.get(positionElement, "sourcetype"));
	}
}
