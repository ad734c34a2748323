package com.jalnetec.nb.internal.network;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.client.NetworkConfig;
import com.jalnetec.pal.network.IConnectionConfig;
import com.jalnetec.pal.network.IConnectionHandler;

/**
 * The SDK's network: sends requests to the server over one connection and hands each reply back
 * to the request it answers.
 */
public interface INetwork {

	public NetworkConfig getNetworkConfig();

	/**
	 * @return the host and port the connection is opened to
	 */
	public IConnectionConfig getConectionConfig();

	public IConnectionHandler getConnectionHandler();

	/**
	 * @return milliseconds without any request after which the connection is closed
	 */
	public int getConnectionIdleTimeout();

	/**
	 * @return milliseconds between two checks of the pending requests for timeouts
	 */
	public int getTriagePeriod();

	/**
	 * @return the iden block, sent as the first frame of every connection
	 */
	public byte[] getIdenInfo();

	/**
	 * @return the template library handed to the Packer
	 */
	public Object getTemplateLibrary();

	/**
	 * Sends the request; its answer arrives through the request's onPacketComplete.
	 */
	public void start(Request request);

	/**
	 * Withdraws a started request; it gets onCancel and no answer.
	 */
	public void cancel(Request request);

	/**
	 * Called by the connection for each packet read from the server.
	 */
	public void input(InboundPacket packet);

	/**
	 * Called by the connection once when it ends.
	 *
	 * @param cause the error that ended it, or null for an orderly close
	 */
	public void onConnectionEnd(NBException cause);

	/**
	 * Closes the current connection; the next request opens a new one.
	 */
	public void resetConnection();

	/**
	 * Closes the connection and fails every request still open.
	 */
	public void shutdown();
}
