package com.jalnetec.nb.internal.network;

import com.jalnetec.nb.client.IClientConfig;
import com.jalnetec.nb.pal.IPAL;

/**
 * The network NBInternal picks when the client enables HTTP transport (feature 9). The platform
 * layer has no HTTP connection that can post a body (its HttpConnection only reads), so this
 * network carries the same frames as NBTCPNetwork over the connection the PAL's handler opens.
 */
public class NBHttpNetwork extends NBTCPNetwork {

	public NBHttpNetwork(IPAL pal, IClientConfig cc) {
		super(pal, cc);
	}
}
