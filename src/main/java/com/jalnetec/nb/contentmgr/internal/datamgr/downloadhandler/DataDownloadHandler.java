/*
 * Runs a fixed pool of worker threads that take item requests from a two-level DownloadQueue, open
 * an HTTP connection for each item's URL and pass the response stream to a DataDownloadListener.
 * Callers add and cancel requests, and pause, resume or limit the served levels. Each such change
 * is made while holding notifyObject, followed by notifyAll wherever workers may now have work.
 * Workers start paused and stay blocked until resumeDownload is called. Each item is marked
 * pending while it downloads and is removed from the queue before the listener is told it was
 * processed.
 */
package com.jalnetec.nb.contentmgr.internal.datamgr.downloadhandler;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.internal.DataItemIdentifier;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.nb.internal.network.HashUtil;
import com.jalnetec.pal.network.IConnection;
import com.jalnetec.pal.network.IConnectionConfig;
import com.jalnetec.pal.network.IConnectionHandler;
import com.jalnetec.util.internal.Logger;

import java.io.InputStream;

public class DataDownloadHandler {
	/**
	 * Number of priority levels in the queue, so valid levels are 0 and 1, with level 0 served
	 * first.
	 */
	private static final int DOWNLOAD_LEVEL_COUNT = 2;
	private static final String debugTag = "[DDH] ";

	private final int workerThreadCount;
	private final IConnectionHandler connHandler;
	private final DataDownloadListener listener;
	private final DownloadQueue downloadQueue;
	private final Worker[] workers;
	/**
	 * Monitor shared by callers and all workers: queue changes are made under it so they cannot
	 * interleave with a worker's take-and-mark step, and workers wait on it for new work or state
	 * changes.
	 */
	private final Object notifyObject = new Object();
	/**
	 * Starts true, so no worker takes an item before resumeDownload. It is volatile because the
	 * loop condition in getWork reads it outside the lock.
	 */
	private volatile boolean paused = true;

	public DataDownloadHandler(IConnectionHandler connHandler, DataDownloadListener listener, int workerThreadCount) {
		if (connHandler == null) {
			throw new IllegalArgumentException("Invalid connection handler");
		}
		if (listener == null) {
			throw new IllegalArgumentException("Invalid listener");
		}
		if (workerThreadCount <= 0) {
			throw new IllegalArgumentException("Invalid worker thread count");
		}

		this.connHandler = connHandler;
		this.listener = listener;
		this.workerThreadCount = workerThreadCount;

		downloadQueue = new DownloadQueue(DOWNLOAD_LEVEL_COUNT);
		// Threads start at once but stay blocked in getWork while paused.
		workers = new Worker[this.workerThreadCount];
		for (int i = 0; i < this.workerThreadCount; ++i) {
			workers[i] = new Worker();
			workers[i].start();
		}
	}

	private String buildDownloadItemUrl(DataItemIdentifier itemId) {
		// let the listener do this for us
		return listener.onBuildDownloadItemUrl(itemId);
	}

	public void cancelRequests() {
		synchronized (notifyObject) {
			downloadQueue.removeAll();
		}
	}

	public void cancelRequests(int level) {
		synchronized (notifyObject) {
			downloadQueue.removeAll(level);
		}
	}

	public void cancelRequests(int level, byte dataType) {
		synchronized (notifyObject) {
			downloadQueue.remove(level, dataType);
		}
	}

	public void cancelRequests(int level, String[] datasetIds) {
		synchronized (notifyObject) {
			downloadQueue.remove(level, datasetIds);
		}
	}

	public void destroy() {
		// attempt to exit the worker thread quickly
		for (int i = 0; i < workerThreadCount; ++i) {
			// Sets the stop flag and wakes the worker without waiting for the thread to end, so a
			// worker inside doWork finishes its current item first.
			workers[i].stopThread();
			// make sure it's unreachable from *this*
			workers[i] = null;
		}
	}

	public synchronized int getMaximumDownloadLevel() {
		return downloadQueue.getMaximumLevel();
	}

	public boolean isItemDownloadInProgress(DataItemIdentifier itemId) {
		return downloadQueue.isItemDownloadInProgress(itemId);
	}

	public boolean isQueueEmpty(int level) {
		return downloadQueue.isQueueEmpty(level);
	}

	/**
	 * workers stop taking new items from the queue after this
	 */
	public synchronized void pauseDownload() {
		synchronized (notifyObject) {
			if (!paused) {
				paused = true;
				Logger.edmInfo(debugTag + "DownloadThread has been PAUSED");
				notifyObject.notifyAll();
			}
		}
	}

	/**
	 * process all downloads that have been put in the queue
	 */
	public synchronized void resumeDownload() {
		synchronized (notifyObject) {
			if (paused) {
				paused = false;
				Logger.edmInfo(debugTag + "DownloadThread has been RESUMED");
				notifyObject.notifyAll();
			}
		}
	}

	/**
	 * A bad level is rejected before the lock is taken. notifyAll is needed because raising the
	 * level can expose waiting items: with the maximum at 0, an item queued at level 1 is never
	 * handed out until the maximum becomes 1.
	 */
	public void setMaximumDownloadLevel(int level) {
		if (level < 0 || level >= DOWNLOAD_LEVEL_COUNT) {
			throw new IllegalArgumentException("level not in valid range");
		}
		synchronized (notifyObject) {
			downloadQueue.setMaximumLevel(level);
			notifyObject.notifyAll();
		}
	}

	/**
	 * No wakeup is sent while paused; the notifyAll in resumeDownload later lets workers find the
	 * item. Duplicates and items already pending are dropped by DownloadQueue.insert.
	 */
	public void startRequest(int level, DataItemIdentifier itemId) {
		synchronized (notifyObject) {
			downloadQueue.insert(level, itemId);
			if (!paused) {
				notifyObject.notifyAll();
			}
		}
	}

	private class Worker extends Thread {
		/**
		 * Alias for the owning handler, used for its connection handler, listener and queue.
		 */
		private final DataDownloadHandler handler = DataDownloadHandler.this;

		private volatile boolean stopped = false;

		public Worker() {
			super("Download Thread");
		}

		/**
		 * handled stays false if anything throws before the listener returns. NBExceptions reach
		 * onDownloadItemError as thrown; any other exception is wrapped in a new NBException.
		 */
		private void doWork(DownloadQueue.Element work) {
			DataItemIdentifier downloadedItemId = work.getItemId();
			Logger.edmInfo(DataDownloadHandler.debugTag + "DownloadThread" + " downloading level "
					+ work.getItemLevel() + ": " + downloadedItemId.toString());
			String downloadUrl = handler.buildDownloadItemUrl(downloadedItemId);
			boolean handled = false;

			try {
				Logger.edmInfo(DataDownloadHandler.debugTag + "DownloadThread" + " downloading from "
						+ downloadUrl);

				IConnection conn = handler.connHandler.openHttpConnection(new InternalDownloadConnectionConfig(downloadUrl));

				if (conn == null) {
					throw new NBException(2004,
							"null returned getting connection for " + downloadUrl);
				}

				InputStream responseStream = conn.openInputStream();
				if (responseStream == null) {
					throw new NBException(5404,
							"null returned opening stream from " + downloadUrl);
				}

				try {
					handled = handler.listener.onDownloadItemStreamAvailable(work.getItemLevel(),
							work.getItemId(), responseStream);
				} finally {
					// Closes the stream whatever the listener returns or throws, which is why the
					// listener need not close it.
					responseStream.close();
				}
			} catch (NBException e) {
				Logger.edmError(DataDownloadHandler.debugTag + "DownloadThread" + " NBException thrown downloading "
						+ downloadUrl);
				Logger.edmError(e);
				handler.listener.onDownloadItemError(work.getItemLevel(), work.getItemId(), e);
			} catch (Exception e) {
				Logger.edmSevere(DataDownloadHandler.debugTag + "DownloadThread"
						+ " unhandled exception thrown downloading " + downloadUrl);
				Logger.edmSevere(e);
				handler.listener.onDownloadItemError(work.getItemLevel(), work.getItemId(), new NBException(
						51, e));
			} finally {
				// Removal comes before onDownloadItemProcessed. Otherwise a request made from that
				// callback would be dropped, because DownloadQueue.insert would still see the
				// pending copy as in progress.
				synchronized (notifyObject) {
					handler.downloadQueue.remove(work);
				}
				handler.listener.onDownloadItemProcessed(work.getItemLevel(), work.getItemId(), handled);
			}
		}

		/**
		 * Returns the next element, already marked pending, or null. While paused it keeps
		 * waiting. When not paused but nothing is available, it waits once and then returns null,
		 * and run calls it again. Once stopped, it returns null without waiting so run can end.
		 */
		private DownloadQueue.Element getWork() {
			DownloadQueue.Element result = null;

			do {
				try {
					synchronized (notifyObject) {
						if ((paused || stopped) == false) {
							if ((result = handler.downloadQueue.peekNextAndMarkPending()) != null) {
								return result;
							}
						}

						if (!stopped) {
							Logger.edmInfo(debugTag + "DownloadThread waiting ...");
							notifyObject.wait();
						}
					}
				} catch (InterruptedException e) {
					Logger.edmError(e);
				}
				Logger.edmInfo(debugTag + "DownloadThread waiting: wake up");
			} while (paused && !stopped);

			return result;
		}

		/**
		 * Catching Throwable keeps one failing item from ending the thread, so the loop ends only
		 * after stopThread.
		 */
		public void run() {
			Logger.edmInfo(DataDownloadHandler.debugTag + "DownloadThread starting state: "
					+ (paused ? "PAUSED" : "RESUMED"));

			while (!stopped) {
				try {
					DownloadQueue.Element work = getWork();

					if (work != null) {
						doWork(work);
					}
				} catch (Throwable t) {
					Logger.edmSevere(t);
				}
			}

			Logger.edmInfo(debugTag + "DownloadThread exiting");
		}

		public void stopThread() {
			synchronized (notifyObject) {
				stopped = true;
				notifyObject.notifyAll();
			}
		}
		
		/**
		 * Connection settings for one download: the full URL is passed as the host name and the
		 * request type is GET. Other keys and flags are looked up in the global network
		 * configuration.
		 */
		private class InternalDownloadConnectionConfig implements IConnectionConfig {
			final String downloadUrl;
			
			InternalDownloadConnectionConfig(String url) {
				downloadUrl = url;
			}

			public String getClientGuid() {
				// Fetched from the network configuration on every call rather than stored.
				return HashUtil.hexlify(NBInternal.getNBInternal().getNetworkConfig().getClientGuid());
			}

			public String getHostName() {
				return downloadUrl;
			}

			public int getHostPort() {
				return 1;
			}

			public String getProperty(String key) {
				if (key == "request.type") {
					return "GET";
				}
				if (key == "1") {
					return "1";
				}
				return NBInternal.getNBInternal().getNetworkConfig().getProperty(key);
			}

			public boolean isEnabled(String key) {
				return NBInternal.getNBInternal().getNetworkConfig().isEnabled(key);
			}
			
		}
	}
}
