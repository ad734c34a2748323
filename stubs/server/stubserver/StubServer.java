// Stand-in for the app's server (not available): a loopback TCP server speaking the app's frame format.
package stubserver;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.Packer;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;

/**
 * Stand-in for the app's server, which cannot be had. Listens on 127.0.0.1 and speaks the frame
 * format of com.jalnetec.nb.internal.network:
 * <ul>
 * <li>client frames (MuxOutputStream): target (writeUTF), body length (int), body. The first is
 * "iden!" with the packed "iden" element (guid, auth-token, mdn); each later one is a request whose
 * body is [flags][id][packed "query" element holding the request element].
 * <li>server frames (read by MuxInputStream): kind, id, payload length (int), payload. 'I' answers
 * the iden frame with an "iden" element carrying the client's guid (a new one when the client
 * sent none); 'R' is a reply element; 'E' a server error (int code, writeUTF message).
 * </ul>
 * Each request is dispatched by its target name to the RequestHandler registered for it; the
 * reply goes out with the request's id. Tests and the start launcher run it in-process.
 */
public class StubServer {

	/** Error code for a target that has no handler. */
	public static final int NO_HANDLER = 1;

	/** Error code for a handler that failed. */
	public static final int HANDLER_FAILED = 2;

	private int port;

	private ServerSocket serverSocket;

	private Hashtable handlers = new Hashtable();

	private Vector sockets = new Vector();

	/**
	 * @param port the port to listen on, 0 for any free one (see getPort)
	 */
	public StubServer(int port) {
		this.port = port;
	}

	/**
	 * Makes handler answer every request whose target is target.
	 */
	public void register(String target, RequestHandler handler) {
		handlers.put(target, handler);
	}

	/**
	 * Opens the listening socket and starts accepting clients, each on its own thread.
	 */
	public void start() throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread("stub server") {
			public void run() {
				try {
					for (;;) {
						final Socket s = serverSocket.accept();
						sockets.addElement(s);
						Thread client = new Thread("stub server client") {
							public void run() {
								serve(s);
							}
						};
						client.setDaemon(true);
						client.start();
					}
				} catch (IOException e) {
					// the server socket was closed by stop()
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
	}

	/**
	 * @return the port the server listens on
	 */
	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/**
	 * Closes the listening socket and every client connection.
	 */
	public void stop() throws IOException {
		serverSocket.close();
		// a client thread removes its own socket as it ends, so close a copy
		Object[] open = sockets.toArray();
		for (int i = 0; i < open.length; i++) {
			((Socket) open[i]).close();
		}
		sockets.removeAllElements();
	}

	private void serve(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			if (!"iden!".equals(in.readUTF())) {
				return;
			}
			byte[] body = readBody(in);
			Session session = iden(new Packer(null).unpack(body, 0, body.length));
			MutableTPSElement idenReply = new MutableTPSElement("iden");
			idenReply.setAttr("guid", session.getGuid());
			writeFrame(out, 'I', (byte) -1, pack(idenReply));
			for (;;) {
				String target = in.readUTF();
				body = readBody(in);
				// body[0] holds the query flags; replies are never compressed
				byte id = body[1];
				TPSElement query = new Packer(null).unpack(body, 2, body.length - 2).getChild(0);
				answer(out, target, id, query, session);
			}
		} catch (EOFException e) {
			// the client closed the connection
		} catch (IOException e) {
			// the connection broke or was closed by stop()
		} finally {
			try {
				s.close();
			} catch (IOException e) {
				// nothing left to do
			}
			sockets.removeElement(s);
		}
	}

	/**
	 * The client's identity from its iden element; a client without guid gets a new one.
	 */
	private static Session iden(TPSElement iden) {
		byte[] guid = iden.getAttr("guid");
		if (guid == null) {
			UUID u = UUID.randomUUID();
			guid = new byte[16];
			for (int i = 0; i < 8; i++) {
				guid[i] = (byte) (u.getMostSignificantBits() >>> (56 - 8 * i));
				guid[8 + i] = (byte) (u.getLeastSignificantBits() >>> (56 - 8 * i));
			}
		}
		return new Session(guid, iden.hasAttr("auth-token") ? tpsstr.get(iden, "auth-token") : null,
				iden.hasAttr("mdn") ? tpsstr.get(iden, "mdn") : null);
	}

	private void answer(DataOutputStream out, String target, byte id, TPSElement query,
			Session session) throws IOException {
		RequestHandler handler = (RequestHandler) handlers.get(target);
		if (handler == null) {
			writeError(out, id, NO_HANDLER, "no handler for " + target);
			return;
		}
		try {
			writeFrame(out, 'R', id, pack(handler.handle(query, session)));
		} catch (ServerError e) {
			writeError(out, id, e.getCode(), e.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			writeError(out, id, HANDLER_FAILED, target + ": " + e);
		}
	}

	private static byte[] pack(TPSElement e) {
		Packer packer = new Packer(null);
		packer.start(e);
		byte[] buf = new byte[packer.valuelen()];
		packer.valueinto(buf, 0);
		packer.close();
		return buf;
	}

	private static byte[] readBody(DataInputStream in) throws IOException {
		int len = in.readInt();
		if (len < 2) {
			throw new IOException("bad frame length " + len);
		}
		byte[] body = new byte[len];
		in.readFully(body);
		return body;
	}

	private static void writeError(DataOutputStream out, byte id, int code, String message)
			throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream p = new DataOutputStream(buf);
		p.writeInt(code);
		p.writeUTF(message);
		writeFrame(out, 'E', id, buf.toByteArray());
	}

	private static void writeFrame(DataOutputStream out, int kind, byte id, byte[] payload)
			throws IOException {
		out.writeByte(kind);
		out.writeByte(id);
		out.writeInt(payload.length);
		out.write(payload);
		out.flush();
	}
}
