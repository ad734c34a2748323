package com.jalnetec.app.atlasbook.core;

import com.jalnetec.ab.sync.SyncData;
import com.jalnetec.ab.sync.SyncHandler;
import com.jalnetec.ab.sync.SyncInformation;
import com.jalnetec.ab.sync.SyncItem;
import com.jalnetec.ab.sync.SyncListener;
import com.jalnetec.ab.sync.SyncParameters;
import com.jalnetec.ab.sync.SyncStatusHandler;
import com.jalnetec.ab.sync.SyncStatusInformation;
import com.jalnetec.ab.sync.SyncStatusParameters;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;

import java.util.Arrays;

/***
 * Sync place messages with the server.
 * 
 * The sync runs in two steps: first the sync status is checked on the server;
 * if there is any update, or local deletions are pending, a full place inbox
 * sync follows, otherwise the flow ends.
 */

public class SyncMsgController {

	private UiEngine engine;

	public SyncMsgController(UiEngine uiEng) {
		engine = uiEng;
	}

	private SyncStatusHandler syncStatusHandler;

	private SyncHandler syncHandler;

	/**
	 * Set by onSync and read by the next onStatusUpdate, so the "server is full" check uses the
	 * count from the previous full sync.
	 */
	private int serverCount = 0;

	/**
	 * Either step may be in flight, so both handlers are checked; a handler that is not running is
	 * left alone.
	 */
	public void syncPlaceInboxCancel(int command, Object[] args,
			UiEngine.UiCallBack cb) {
		if (syncStatusHandler != null && syncStatusHandler.isRequestInProgress()) {
			Nimlog.i(this, "cancel Request status");
			syncStatusHandler.cancelRequest();
		}
		if (syncHandler != null && syncHandler.isRequestInProgress()) {
			Nimlog.i(this, "cancel Request sync");
			syncHandler.cancelRequest();
		}
	}

	/**
	 * First step: request the sync status of the place inbox.
	 */
	public void syncPlaceInbox(int command, Object[] args,
			UiEngine.UiCallBack cb) {
		// A new listener is built per call, so its lastGen and lastID start at 0 and the command
		// and callback travel through both steps.
		syncStatusHandler = SyncStatusHandler.getHandler(
				new SyncMessageListener(command, cb), engine.getNBContext());
		SyncStatusParameters ssp = new SyncStatusParameters(
				new String[] { "placeinbox" });
		syncStatusHandler.startRequest(ssp);
	}

	/**
	 * Listener of SyncMessage
	 * 
	 * Processes the message sync and forwards the callbacks to the UI.
	 */
	public class SyncMessageListener implements SyncListener {

		private int cmd;

		private UiEngine.UiCallBack listener;

		private long lastGen = 0;

		private long lastID = 0;

		private String[] sentDeleteIds;

		/**
		 * Shadows the controller field of the same name; syncPlaceInbox assigns both.
		 */
		private SyncHandler syncHandler;

		public SyncMessageListener(int command, UiEngine.UiCallBack callback) {
			cmd = command;
			listener = callback;
		}

		/**
		 * Status codes this listener reports: 0 cancelled, 1 complete, 2 progress, 3 error, 4
		 * start, 5 timed out, 6 result.
		 */
		public void onRequestCancelled(NBHandler arg0) {

			if (arg0 instanceof SyncHandler) {
				Nimlog.v(this, "Sync messages onRequestCancelled callback");
			}
			Nimlog.v(this, arg0.getClass().getName() + "Sync request cancelled");
			listener.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_CANCELED, null);

		}

		public void onRequestComplete(NBHandler arg0) {
			Nimlog.v(this, arg0.getClass().getName() + "Sync  request complete");
			listener.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_COMPLETE, null);
		}

		public void onRequestError(NBException arg0, NBHandler arg1) {
			if (arg1 instanceof SyncHandler) {
				Nimlog.v(this, "Sync messages Error is: " + arg0.getErrorCode());
			}
			// Error payload is {0, exception}.
			Object[] result = { Integer.valueOf(0), arg0 };
			listener.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_ERROR, result);

		}

		public void onRequestTimedOut(NBHandler arg0) {
			if (arg0 instanceof SyncHandler) {
				Nimlog.v(this, "Sync messages time out");
			}
			Nimlog.v(this, arg0.getClass().getName() + "Sync time out");
			listener.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_TIME_OUT, null);
		}

		public void onRequestProgress(int progress, NBHandler arg1) {
			Nimlog.v(this, "onRequestProgress callback" + progress);
			Object[] result = { Integer.valueOf(progress) };

			listener.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_IN_PROGRESS, result);

		}

		public void onRequestStart(NBHandler arg0) {
			Nimlog.v(this, arg0.getClass().getName() + "Sync  start");
			listener.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_START, null);

		}

		/**
		 * Receiver Step: Step 1: Save all messages Step 2: Callback to UI
		 */
		public void onSync(SyncInformation[] si, SyncHandler sh) {
			Nimlog.i(this, "OnSync");
			// Remember the last sync generation and id
			lastGen = si[0].getGeneration();
			lastID = si[0].getId();
			// Only the first SyncInformation is read.
			int size = si[0].getSyncCount();
			Nimlog.i(this, "syncCount=" + size);
			try {
				for (int i = 0; i < size; i++) {
					SyncItem si2 = si[0].getSyncItem(i);
					/*
					 * Only sync inbox place msg. Deleted messages are not
					 * added here.
					 */
					if (si2 != null && si2.getPlaceMessageInfo() != null) {
						Nimlog.i(this, "sync i=" + i);
						// Save place message to DB first, and then send to UI.
						long id = UiEngine.getInstance().getDBEngine()
								.getPlaceMsgMgr().insertReceivePlaceMsg(si2);
						// Links the new DB row to the server item id.
						UiEngine.getInstance().getDBEngine().getPlaceMsgMgr()
								.updateSyncItemId(id, si2.getId());

					}
				}
				// Saved only after all items are stored, so a failed store is downloaded again.
				PreferenceEngine.getInstance(
						UiEngine.getInstance().getAppContenxt())
						.saveSyncMessagePrference(lastGen, lastID);
			} catch (NimAppException e1) {
				// A failure ends the loop; items after it are not stored, and the UI is told of
				// an error, not a result.
				e1.printStackTrace();
				listener.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_ERROR,
						new Object[] { Integer.valueOf(0), e1 });
				return;
			} finally {
				// Runs whether or not the loop failed, because the pending deletion ids were
				// already sent with this sync request; ids added since then are kept.
				if (Arrays.equals(PreferenceEngine.getInstance(
						UiEngine.getInstance().getAppContenxt())
						.getDeletePlaceMessageIds(), sentDeleteIds)) {
					PreferenceEngine.getInstance(
							UiEngine.getInstance().getAppContenxt())
							.clearDeletePlaceMessageIds();
				}
			}

			// Result payload is {0, places count on server}.
			listener.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_GET_RESULT,
					new Object[] { Integer.valueOf(0),
							Integer.valueOf(si[0]
									.getServerPlacesCount()) });
			serverCount = si[0]
					.getServerPlacesCount();
			Nimlog
					.i(
							this,
							"SyncMessageWorker STATUS_GET_RESULT,msg count on server is"
									+ serverCount);
		}

		/**
		 * Second Step:
		 * 
		 * Starts the inbox sync when the server has newer messages or local
		 * deletions are pending, otherwise reports the result to the UI.
		 */
		public void onStatusUpdate(SyncStatusInformation[] ssi, SyncStatusHandler ssh) {
			Nimlog.i(this, "SyncMessageWorker onStatusUpdate");
			String[] deleteplaceMsgIds = PreferenceEngine.getInstance(
					UiEngine.getInstance().getAppContenxt())
					.getDeletePlaceMessageIds();
			// Any reply other than exactly one "placeinbox" status sends nothing to the UI.
			if (ssi.length == 1
					&& ssi[0].getSyncName()
							.equalsIgnoreCase("placeinbox")) {
				// A newer server generation means unread messages, e.g. server 5 against saved 4
				// starts a sync; equal generations do not.
				if (ssi[0].getSyncGeneration() > PreferenceEngine
						.getInstance(UiEngine.getInstance().getAppContenxt())
						.getSyncMessageLastGen()) {
					Nimlog.i(this, "Need download place messages");
					syncPlaceInbox();
				} else if (deleteplaceMsgIds != null
						&& deleteplaceMsgIds.length > 0) {
					Nimlog.i(this, "Need upload delete place messages in client");
					syncPlaceInbox();
				} else if(serverCount > 100) {
					Nimlog.i(this,"server is full");
					listener.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_GET_RESULT,
							new Object[] { Integer.valueOf(0),
									Integer.valueOf(serverCount) });
				}
				 else {
					Nimlog.i(this, "No need to sync message");
					listener.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_GET_RESULT,
							new Object[] { Integer.valueOf(0),
									Integer.valueOf(0) });
				}
			}
		}

		/**
		 * Builds one "placeinbox" request from the saved generation and id, plus one item per
		 * pending deletion id.
		 */
		private void syncPlaceInbox() {
			SyncData[] sds = new SyncData[1];
			lastGen = PreferenceEngine
					.getInstance(UiEngine.getInstance().getAppContenxt())
					.getSyncMessageLastGen();
			lastID = PreferenceEngine
					.getInstance(UiEngine.getInstance().getAppContenxt())
					.getSyncMessageLastID();
			sds[0] = new SyncData("placeinbox", lastGen,
					lastID);

			String[] deleteplaceMsgIds = PreferenceEngine.getInstance(
					UiEngine.getInstance().getAppContenxt())
					.getDeletePlaceMessageIds();
			sentDeleteIds = deleteplaceMsgIds;
			if (deleteplaceMsgIds != null) {
				for (String s : deleteplaceMsgIds) {
					SyncItem si1 = new SyncItem(s);
					sds[0].addSyncItem(si1);
				}
			}

			// This listener receives the onSync callback and the request status callbacks.
			syncHandler = SyncHandler.getHandler(this,
					engine.getNBContext());
			// Let syncPlaceInboxCancel reach the running sync request
			SyncMsgController.this.syncHandler = syncHandler;
			syncHandler.startRequest(new SyncParameters(sds));
		}
	}
}
