package com.jalnetec.nb.internal.network;

import com.jalnetec.nb.IdenInformation;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBGlobalListener;
import com.jalnetec.nb.client.IClientConfig;
import com.jalnetec.nb.client.NetworkConfig;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.nb.pal.IPAL;
import com.jalnetec.pal.network.IConnectionConfig;
import com.jalnetec.pal.network.IConnectionHandler;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.Packer;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.util.stream.StreamException;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * The network over one TCP connection to the server (host and port from the client's
 * NetworkConfig). The connection is opened by the first request and closed after
 * getConnectionIdleTimeout() without requests. Each request gets a one-byte id that its reply
 * carries; requests whose reply is overdue get a timeout, and when the connection ends every
 * request still open gets a stream error. Connection and request events are reported to
 * NBInternal's global listeners.
 */
public class NBTCPNetwork implements INetwork {

	private static final int IDLE_TIMEOUT = 60 * 1000;

	private static final int TRIAGE_PERIOD = 5 * 1000;

	private IPAL pal;

	private IClientConfig clientConfig;

	private NetworkConfig networkConfig;

	private ConnectionConfigImpl connectionConfig;

	private Connection connection;

	/** Requests sent and not yet ended. */
	private Vector requests = new Vector();

	private int nextID = 0;

	private long lastActivity;

	private Timer triageTimer;

	private NBGlobalListener nbproxy = new NBInternalProxy();

	public NBTCPNetwork(IPAL pal, IClientConfig cc) {
		this.pal = pal;
		this.clientConfig = cc;
		this.networkConfig = cc.getNetworkConfig();
		this.connectionConfig = new ConnectionConfigImpl(networkConfig, false);
	}

	public NetworkConfig getNetworkConfig() {
		return networkConfig;
	}

	public IConnectionConfig getConectionConfig() {
		return connectionConfig;
	}

	public IConnectionHandler getConnectionHandler() {
		return pal.getConnectionHandler();
	}

	public int getConnectionIdleTimeout() {
		return IDLE_TIMEOUT;
	}

	public int getTriagePeriod() {
		return TRIAGE_PERIOD;
	}

	/**
	 * @return the packed "iden" element: guid (when the client has one), auth-token and mdn
	 */
	public byte[] getIdenInfo() {
		MutableTPSElement iden = new MutableTPSElement("iden");
		byte[] guid = networkConfig.getClientGuid();
		if (guid != null) {
			iden.setAttr("guid", guid);
		}
		String token = networkConfig.getAuthenticationToken();
		if (token != null) {
			iden.setAttr("auth-token", token);
		}
		String mdn = networkConfig.getMdn();
		if (mdn != null) {
			iden.setAttr("mdn", mdn);
		}
		Packer p = new Packer(getTemplateLibrary());
		try {
			p.start(iden);
			byte[] buf = new byte[p.valuelen()];
			p.valueinto(buf, 0);
			return buf;
		} finally {
			p.close();
		}
	}

	/**
	 * The packing format names its elements and attributes itself, so there is no template
	 * library.
	 */
	public Object getTemplateLibrary() {
		return null;
	}

	public void start(Request request) {
		InboundPacket failure = null;
		synchronized (this) {
			if (connection == null) {
				open();
			}
			request.setID(nextFreeID());
			request.setPending();
			requests.addElement(request);
			lastActivity = System.currentTimeMillis();
			try {
				request.output(connection);
			} catch (StreamException e) {
				failure = InboundPacket.error(InboundPacket.STREAM_ERROR, (byte) -1,
						new NBException(2005, e));
			} catch (RuntimeException e) {
				// the query could not be packed
				failure = InboundPacket.error(InboundPacket.INTERNAL_ERROR, (byte) -1,
						new NBException(66, e));
			}
			if (failure != null) {
				requests.removeElement(request);
				request.unsetPending();
			}
		}
		if (failure != null) {
			request.onPacketComplete(failure);
		} else {
			nbproxy.onRequestStart(request.getTarget());
		}
	}

	public void cancel(Request request) {
		synchronized (this) {
			if (!requests.removeElement(request)) {
				return;
			}
			request.unsetPending();
		}
		request.onCancel();
	}

	public void input(InboundPacket packet) {
		if (packet.isIden()) {
			TPSElement iden = packet.getReply();
			byte[] guid = iden.getAttr("guid");
			if (guid != null) {
				networkConfig.setClientGuid(guid);
			}
			nbproxy.onConnectionOpen();
			nbproxy.onIden(new IdenInformation(guid));
			return;
		}
		Request request = null;
		synchronized (this) {
			lastActivity = System.currentTimeMillis();
			for (int i = 0; i < requests.size(); i++) {
				Request r = (Request) requests.elementAt(i);
				if (r.matchID(packet.getID())) {
					request = r;
					break;
				}
			}
			if (request == null) {
				// the request was cancelled or timed out before its reply came
				return;
			}
			if (!packet.isProgress()) {
				requests.removeElement(request);
				request.unsetPending();
			}
		}
		if (packet.isProgress()) {
			request.onPacketProgress(packet);
		} else {
			request.onPacketComplete(packet);
		}
	}

	public void onConnectionEnd(NBException cause) {
		Vector ended;
		synchronized (this) {
			connection = null;
			if (triageTimer != null) {
				triageTimer.cancel();
				triageTimer = null;
			}
			ended = requests;
			requests = new Vector();
		}
		NBException error = cause != null ? cause : new NBException(2003, "connection closed");
		for (int i = 0; i < ended.size(); i++) {
			Request r = (Request) ended.elementAt(i);
			r.unsetPending();
			r.onPacketComplete(InboundPacket.error(InboundPacket.STREAM_ERROR, (byte) -1, error));
		}
		nbproxy.onConnectionClose();
		if (cause != null) {
			nbproxy.onError(cause);
		}
	}

	public synchronized void resetConnection() {
		if (connection != null) {
			connection.close();
		}
	}

	public void shutdown() {
		resetConnection();
	}

	/**
	 * Opens a new connection (the iden frame is queued first) and starts the timeout checks. The
	 * host and port are read again from the NetworkConfig, so a changed setting takes effect on
	 * the next connection.
	 */
	private void open() {
		connectionConfig.setConfig(networkConfig);
		connection = new Connection(this);
		connection.setNBInternalProxy(nbproxy);
		triageTimer = new Timer(true);
		triageTimer.schedule(new TimerTask() {
			public void run() {
				triage();
			}
		}, TRIAGE_PERIOD, TRIAGE_PERIOD);
	}

	/**
	 * Times out overdue requests, and closes the connection when it has been idle too long.
	 */
	private void triage() {
		Vector overdue = new Vector();
		synchronized (this) {
			for (int i = 0; i < requests.size(); i++) {
				Request r = (Request) requests.elementAt(i);
				if (r.pendingTooLong(0)) {
					overdue.addElement(r);
				}
			}
			for (int i = 0; i < overdue.size(); i++) {
				Request r = (Request) overdue.elementAt(i);
				requests.removeElement(r);
				r.unsetPending();
			}
			if (requests.isEmpty() && connection != null
					&& System.currentTimeMillis() - lastActivity > IDLE_TIMEOUT) {
				connection.close();
			}
		}
		for (int i = 0; i < overdue.size(); i++) {
			((Request) overdue.elementAt(i)).onPacketComplete(
					InboundPacket.error(InboundPacket.TIMEOUT, (byte) -1, null));
		}
	}

	/**
	 * @return the next id (0 to 254; 255 reads as -1, "no id") not held by an open request
	 */
	private byte nextFreeID() {
		for (;;) {
			byte id = (byte) nextID;
			nextID = (nextID + 1) % 255;
			boolean used = false;
			for (int i = 0; i < requests.size(); i++) {
				if (((Request) requests.elementAt(i)).matchID(id)) {
					used = true;
					break;
				}
			}
			if (!used) {
				return id;
			}
		}
	}

	/**
	 * Hands network events to NBInternal, which passes them to the global listeners.
	 */
	private static class NBInternalProxy implements NBGlobalListener {

		public void onConnectionOpen() {
			NBInternal.getNBInternal().onConnectionOpen();
		}

		public void onConnectionClose() {
			NBInternal.getNBInternal().onConnectionClose();
		}

		public void onError(Throwable e) {
			NBInternal.getNBInternal().onError(e);
		}

		public void onIden(IdenInformation info) {
			NBInternal.getNBInternal().onIden(info);
		}

		public void onRequestStart(String requestName) {
			NBInternal.getNBInternal().onRequestStart(requestName);
		}
	}
}
