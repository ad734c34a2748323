package com.jalnetec.nb;

/**
 * <code>IdenInformation</code> holds the identification the server returns
 * when a connection opens: the client's GUID.
 */
public class IdenInformation {

	/** the client GUID */
	private byte[] guid;

	/**
	 * @param guid the client GUID sent by the server
	 */
	public IdenInformation(byte[] guid) {
		this.guid = guid;
	}

	/**
	 * @return the client GUID
	 */
	public byte[] getGuid() {
		return guid;
	}
}
