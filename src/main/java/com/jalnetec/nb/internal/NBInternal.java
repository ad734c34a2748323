/*
 * Keeps one process-wide instance that owns the network transport, the dispatcher, the client
 * configuration and the platform layer, and passes connection, error, identity and request events
 * to the global listeners held by the context. initNavBuilder must run before getNBInternal, which
 * throws until then. Calling initNavBuilder again keeps the instance but rebuilds the network and
 * rereads the configuration. destroy tears down the network and dispatcher, sends life-cycle event
 * 1 to the registered listeners, closes the cache and drops the instance, so the next
 * initNavBuilder builds a new one; masterClear sends event 2 and changes nothing else.
 */
package com.jalnetec.nb.internal;

import com.jalnetec.cache.Cache;
import com.jalnetec.debug.Debug;
import com.jalnetec.debug.IDebug;
import com.jalnetec.nb.GlobalLifeCycleListener;
import com.jalnetec.nb.IdenInformation;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBGlobalListener;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.client.IClientConfig;
import com.jalnetec.nb.client.NetworkConfig;
import com.jalnetec.nb.internal.dispatch.Dispatcher;
import com.jalnetec.nb.internal.dispatch.IDispatcher;
import com.jalnetec.nb.internal.network.INetwork;
import com.jalnetec.nb.internal.network.NBHttpNetwork;
import com.jalnetec.nb.internal.network.NBTCPNetwork;
import com.jalnetec.nb.pal.IPAL;

import java.util.Vector;

public class NBInternal {

	/** Session start in seconds since the GPS epoch (1980-01-06). */
	public static final long CLIENT_SESSION = (System.currentTimeMillis() / 1000)
			- 315964800L;

	private static NBInternal nbInternalInstance;

	protected IDebug debug = Debug.getDebug(Debug.DEBUG_SOURCE_NETWORK);

	private INetwork network;

	private NBContext nbContext;

	private IPAL pal;

	private IClientConfig clientConfig;

	private String encoding = null;

	private int clientVersion;

	private IDispatcher dispatcher;

	private Object vectorMapInfo;

	private Vector lifeCycleListeners = new Vector();

	/**
	 * The dispatcher is started here, so it runs once per instance no matter how many times init
	 * is called later.
	 */
	private NBInternal(NBContext ctx) {
		this.nbContext = ctx;
		dispatcher = Dispatcher.getDispatcher();
		dispatcher.start();
	}

	public static NBInternal getNBInternal() {
		if (nbInternalInstance != null) {
			return nbInternalInstance;
		} else {
			throw new RuntimeException("NBInternal not initialized");
		}
	}

	/**
	 * The old network is shut down before its replacement is built, so re-initialising does not
	 * leave two transports open. Property 9 chooses HTTP over TCP.
	 */
	private void init(IPAL pal, IClientConfig cc) {
		this.pal = pal;
		this.clientConfig = cc;
		if (network != null) {
			network.shutdown();
			network = null;
		}
		if (cc.isEnabled(9)) {
			network = new NBHttpNetwork(pal, cc);
		} else {
			network = new NBTCPNetwork(pal, cc);
		}
		// This gives NimStore a new, empty table of open stores, so stores opened before a re-init
		// are no longer tracked there.
		NimStore.initStore(pal.getStoreFactory());
		try {
			// On failure the encoding keeps its earlier value, which is null on the first init.
			encoding = cc.getProperty(19);
		} catch (Exception e) {
			
		}
		// This reads the clientConfig assigned above, so the assignment must come first. Missing
		// or unparsable values come back as -1 and become 4; for example "abc" gives 4, while "0"
		// stays 0.
		clientVersion = getIntProperty(11);
		clientVersion = (clientVersion < 0) ? 4 : clientVersion;
	}

	public static void initNavBuilder(IPAL pal, IClientConfig cc, NBContext ctx) {
		// The context is used only when the instance is first created; later calls ignore ctx.
		if (nbInternalInstance == null) {
			nbInternalInstance = new NBInternal(ctx);
		}
		nbInternalInstance.init(pal, cc);
	}

	private void resetConnection() {
		if (BuildConfig.DEBUG) {
			Debug.getDebug(Debug.DEBUG_SOURCE_NETWORK).info(
					"resetSocket resetConnection network = " + network);
		}
		if (network != null) {
			network.resetConnection();
		}
	}

	/**
	 * This is a no-op when nothing has been initialised yet.
	 */
	public static void resetSocket() {
		if (BuildConfig.DEBUG) {
			Debug.getDebug(Debug.DEBUG_SOURCE_NETWORK).info(
					"resetSocket nbInternalInstance = " + nbInternalInstance);
		}
		if (nbInternalInstance != null) {
			nbInternalInstance.resetConnection();
		}
	}

	public void destroy() {
		if (network != null) {
			network.shutdown();
			network = null;
		}

		if (dispatcher != null) {
			dispatcher.destroy();
			dispatcher = null;
		}

		// Listeners are told only after the network and dispatcher have been released.
		final int size = lifeCycleListeners.size();
		GlobalLifeCycleListener l;
		for (int i = 0; i < size; i++) {
			l = (GlobalLifeCycleListener) lifeCycleListeners.elementAt(i);
			l.onLifeCycleEvent((short) 1);
		}

		Cache.close();
		pal = null;
		nbContext = null;
		nbInternalInstance = null;
	}

	public IClientConfig getClientConfig() {
		return clientConfig;
	}

	public int getClientVersion() {
		return clientVersion;
	}

	public IDispatcher getDispatcher() {
		return dispatcher;
	}

	public String getEncoding() {
		return encoding;
	}

	/**
	 * Returns -1 for any failure, such as a missing property (parseInt(null) throws), a
	 * non-numeric value or an unset clientConfig.
	 */
	public int getIntProperty(int id) {
		int ret = -1;

		try {
			ret = Integer.parseInt(clientConfig.getProperty(id));
		} catch (Exception e) {
		}

		return ret;
	}

	public NBContext getNBContext() {
		return nbContext;
	}

	public INetwork getNetwork() {
		return network;
	}

	public NetworkConfig getNetworkConfig() {
		return network.getNetworkConfig();
	}

	public IPAL getPAL() {
		return pal;
	}

	public Object getVectorMapInformation() {
		return vectorMapInfo;
	}

	/**
	 * Returns false if the lookup throws, for example before init.
	 */
	public boolean isEnabled(int id) {
		boolean ret = false;

		try {
			ret = clientConfig.isEnabled(id);
		} catch (Exception e) {
		}

		return ret;
	}

	public boolean isV4Client() {
		return isV4Client(clientConfig);
	}

	/**
	 * A missing property counts as version 4, which matches the default used for clientVersion in
	 * init.
	 */
	public boolean isV4Client(IClientConfig cc) {
		String v = cc.getProperty(11);
		return v == null || v.equalsIgnoreCase("4");
	}

	public void masterClear() {
		final int size = lifeCycleListeners.size();
		GlobalLifeCycleListener l;
		for (int i = 0; i < size; i++) {
			l = (GlobalLifeCycleListener) lifeCycleListeners.elementAt(i);
			l.onLifeCycleEvent((short) 2);
		}
	}

	/**
	 * Listeners are fetched from the context on every call, so listeners added there take effect
	 * at once.
	 */
	public void onConnectionClose() {
		Vector gl = nbContext.getNBGlobalListeners();
		final int size = gl.size();
		NBGlobalListener l;
		for (int i = 0; i < size; i++) {
			l = (NBGlobalListener) gl.elementAt(i);
			l.onConnectionClose();
		}
	}

	public void onConnectionOpen() {
		Vector gl = nbContext.getNBGlobalListeners();
		final int size = gl.size();
		NBGlobalListener l;
		for (int i = 0; i < size; i++) {
			l = (NBGlobalListener) gl.elementAt(i);
			l.onConnectionOpen();
		}
	}

	public void onError(Throwable e) {
		Vector gl = nbContext.getNBGlobalListeners();
		final int size = gl.size();
		NBGlobalListener l;
		for (int i = 0; i < size; i++) {
			l = (NBGlobalListener) gl.elementAt(i);
			l.onError(e);
		}
	}

	public void onIden(IdenInformation info) {
		Vector gl = nbContext.getNBGlobalListeners();
		final int size = gl.size();
		NBGlobalListener l;
		for (int i = 0; i < size; i++) {
			l = (NBGlobalListener) gl.elementAt(i);
			l.onIden(info);
		}
	}

	public void onRequestStart(String n) {
		Vector gl = nbContext.getNBGlobalListeners();
		final int size = gl.size();
		NBGlobalListener l;
		for (int i = 0; i < size; i++) {
			l = (NBGlobalListener) gl.elementAt(i);
			l.onRequestStart(n);
		}
	}

	/**
	 * Duplicates are not checked, so a listener registered twice receives each event twice.
	 */
	public void registerLifeCycleListener(GlobalLifeCycleListener l) {
		lifeCycleListeners.addElement(l);
	}

	public void setVectorMapInformation(Object vmi) {
		vectorMapInfo = vmi;
	}

}
