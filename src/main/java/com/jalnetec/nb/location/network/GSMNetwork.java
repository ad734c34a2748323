package com.jalnetec.nb.location.network;

/**
 * A GSM cell: country and network code, location area and cell id.
 */
public class GSMNetwork extends AbstractNetworkType {

	private int mcc;

	private int mnc;

	private int lac;

	private int cellID;

	public GSMNetwork(int mcc, int mnc, int lac, int cellID, int signalStrength) {
		super(signalStrength);
		this.mcc = mcc;
		this.mnc = mnc;
		this.lac = lac;
		this.cellID = cellID;
	}

	public int getMCC() {
		return mcc;
	}

	public int getMNC() {
		return mnc;
	}

	public int getLAC() {
		return lac;
	}

	public int getCellID() {
		return cellID;
	}
}
