package com.jalnetec.nb.location.network;

/**
 * A CDMA base station: system id, network id and base station id.
 */
public class CDMANetwork extends AbstractNetworkType {

	private int sid;

	private int nid;

	private int cellID;

	public CDMANetwork(int sid, int nid, int cellID, int signalStrength) {
		super(signalStrength);
		this.sid = sid;
		this.nid = nid;
		this.cellID = cellID;
	}

	public int getSID() {
		return sid;
	}

	public int getNID() {
		return nid;
	}

	public int getCellID() {
		return cellID;
	}
}
