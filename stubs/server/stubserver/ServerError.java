// Stand-in for the server's error answer (part of the server stand-in).
package stubserver;

/**
 * Stand-in for the server's error answer: a handler throws it, and the client's request ends
 * with a server error carrying this code and message.
 */
public class ServerError extends Exception {

	private int code;

	public ServerError(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
