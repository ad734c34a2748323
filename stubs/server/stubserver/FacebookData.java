package stubserver;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for Facebook, the sign-in service that the app links a phone number to. The app reaches
 * it only through the server: a "profile" request asks for the page where a user gets a
 * verification key ("fb:activation-code-url") and sets that key ("fb:activation-code"), and a
 * "share" to the recipient "facebook" posts a text with a place. Each phone number has one key
 * (keyFor); a wrong key is refused with error 7002, and a post from a number not yet linked is
 * refused with 7002 too. Accepted posts are kept per phone number.
 */
public final class FacebookData {

	/** Error code for a wrong key or an unlinked number. */
	static final String NOT_ACTIVATED = "7002";

	/** The page where a user gets a key; nothing is served there. */
	static final String KEY_PAGE = "http://127.0.0.1/facebook/key";

	/** Linked phone numbers. */
	private static Vector linked = new Vector();

	/** mdn to its posts (String[] {text, place name}). */
	private static Hashtable posts = new Hashtable();

	private FacebookData() {
	}

	/**
	 * The verification key that the stand-in shows the user of mdn: six digits from the number.
	 */
	public static String keyFor(String mdn) {
		String k = "00000" + Math.abs(("facebook:" + mdn).hashCode() % 1000000);
		return k.substring(k.length() - 6);
	}

	/**
	 * Links mdn when code is its key.
	 * 
	 * @return null when linked, else the error code
	 */
	static synchronized String activate(String mdn, String code) {
		if (!keyFor(mdn).equals(code == null ? "" : code.trim())) {
			return NOT_ACTIVATED;
		}
		if (!linked.contains(mdn)) {
			linked.addElement(mdn);
		}
		return null;
	}

	/**
	 * Keeps a post of a linked number.
	 * 
	 * @return null when posted, else the error code
	 */
	static synchronized String post(String mdn, String text, String placeName) {
		if (!linked.contains(mdn)) {
			return NOT_ACTIVATED;
		}
		Vector v = (Vector) posts.get(mdn);
		if (v == null) {
			v = new Vector();
			posts.put(mdn, v);
		}
		v.addElement(new String[] { text, placeName });
		return null;
	}

	/**
	 * The posts of mdn, oldest first, each {text, place name}.
	 */
	public static synchronized Vector postsOf(String mdn) {
		Vector v = (Vector) posts.get(mdn);
		return v == null ? new Vector() : (Vector) v.clone();
	}

	/**
	 * Whether mdn is linked.
	 */
	public static synchronized boolean isLinked(String mdn) {
		return linked.contains(mdn);
	}
}
