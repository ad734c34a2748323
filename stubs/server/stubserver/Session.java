// Stand-in for the server's view of a client connection (part of the server stand-in).
package stubserver;

/**
 * Stand-in for the server's view of one client connection: the identity the client sent in its
 * iden frame, and the GUID the server gave it.
 */
public class Session {

	private byte[] guid;

	private String authToken;

	private String mdn;

	Session(byte[] guid, String authToken, String mdn) {
		this.guid = guid;
		this.authToken = authToken;
		this.mdn = mdn;
	}

	public byte[] getGuid() {
		return guid;
	}

	/**
	 * @return the auth token the client sent, or null
	 */
	public String getAuthToken() {
		return authToken;
	}

	/**
	 * @return the client's phone number, or null
	 */
	public String getMdn() {
		return mdn;
	}
}
