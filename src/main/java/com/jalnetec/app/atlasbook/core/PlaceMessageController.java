/*
 * Sends place messages through a ShareHandler and keeps the local inbox and sent-box records,
 * reporting each outcome to a UiCallBack as a command, a status and a result array. Each send
 * stores its SdkRequestListener in workerMapping under its handler. The ShareListener callbacks
 * look that listener up by handler and forward start, result, error, timeout and cancel statuses
 * to it. Sending from the current position runs three stages in order: a GPS fix under id 1010, a
 * reverse geocode, then the ordinary send, and handleCancelRequest uses the GPS id and
 * isRevGeocode to pick which stage to stop. The remaining methods are synchronous wrappers over
 * PlaceMessageMgr and activity launches.
 */
package com.jalnetec.app.atlasbook.core;

import android.content.Intent;
import android.location.Location;

import com.jalnetec.ab.share.PlaceMessage;
import com.jalnetec.ab.share.ShareHandler;
import com.jalnetec.ab.share.ShareInformation;
import com.jalnetec.ab.share.ShareListener;
import com.jalnetec.ab.share.ShareMessageRecipient;
import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.UiEngine.UiCallBack;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.interfaces.SdkRequestListener;
import com.jalnetec.app.atlasbook.core.persistence.PlaceMessageDAOItem;
import com.jalnetec.app.atlasbook.core.persistence.PlaceMessageMgr;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.core.sdk.PlaceMessageReply;
import com.jalnetec.app.atlasbook.core.sdk.PlaceMessageRequest;
import com.jalnetec.app.atlasbook.core.sdk.RevGeocodeReply;
import com.jalnetec.app.atlasbook.share.MsgBoxActivity;
import com.jalnetec.app.atlasbook.share.MsgDetailActivity;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.data.Place;
import com.jalnetec.pal.android.gps.IGpsObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class PlaceMessageController implements ShareListener{
	/**
	 * Callback of the latest current-location send; handleCancelRequest reports through it and
	 * onRequestCancelled sets it to null.
	 */
	private UiCallBack listener;

	private UiEngine engine;
	/**
	 * Set by onRequestCancelled and cleared by each new send; while it is set, onMessageSend drops
	 * its results.
	 */
	private boolean bCancel;

	/**
	 * Routes each handler's callbacks to the listener of the send that started it; entries are
	 * removed on complete, error or timeout.
	 */
	private HashMap<ShareHandler, SdkRequestListener> workerMapping = new HashMap<ShareHandler, SdkRequestListener>();
	/**
	 * Full Code for Share Information
	 * */
	private static final String FULL_FLAG = "F";
	/**
	 * Invalid Code for Share Information
	 * */
	private static final String INVALID_FLAG = "I";
	
	PlaceMessageController(UiEngine engine){
		this.engine = engine;
	}
	
	/**
	 * data[0] must be a PlaceMessageRequest. On a result, each ShareInformation is sorted: a
	 * success is stored as a sent message under the request's sender, a failure with code "F" (any
	 * case) adds its recipient to a list, and code "I" sets invalid. Example: one success, one "F"
	 * and one "I" store one row and fire two STATUS_ERROR calls. The raw status and reply pass
	 * through only when neither error occurred, and any status other than a result passes straight
	 * through.
	 */
	public void sendPlaceMsg(final int cmd, final Object[] data,final UiCallBack callback){
		Nimlog.i(this, "controller sendPlaceMsg");
		// Clearing this marks the flow as past the reverse-geocode stage, so a cancel now targets
		// the share request.
		isRevGeocode = false;
		final PlaceMessageRequest reuqest = (PlaceMessageRequest)data[0];
		sendPlaceMessage(reuqest,new SdkRequestListener(){
			
			public void requstStatusChanged(int status, int info, ISdkReply reply) {
				if(status == UiCallBack.STATUS_GET_RESULT){
					ShareInformation[] sInfo = ((PlaceMessageReply)reply).getPlaceMessages();
					final ArrayList<ShareMessageRecipient> tempList = new ArrayList<ShareMessageRecipient>();
					boolean invalid = false;
					for(int i=0; i < sInfo.length; i++){
							try {
								Nimlog.i(this, "send message isSuccessfull = " + sInfo[i].isSuccessfull());
								
									// error occur 
				    				if (!sInfo[i].isSuccessfull()) {
				    					Nimlog.i(this, "send message error code = " + sInfo[i].getErrorCode());
				    					Nimlog.i(this, "send message error message = " + sInfo[i].getErrorMessage());
				    					if(FULL_FLAG.equalsIgnoreCase(sInfo[i].getErrorCode())){
				    						tempList.add(sInfo[i].getRecipient());
				    						Nimlog.i(this, "message with full error code" + 
				    								",recipient=" + sInfo[i].getRecipient().getRecipient());
				    					}else if(INVALID_FLAG.equalsIgnoreCase(sInfo[i].getErrorCode())){
				    						invalid = true;
				    						Nimlog.i(this, "message with invalid error code" + 
				    								"recipient=" + sInfo[i].getRecipient().getRecipient());
				    					}
				    				}else{
				       					PlaceMessageRequest reuqest = (PlaceMessageRequest)data[0];
				       					UiEngine.getInstance().getDBEngine().getPlaceMsgMgr().insertSendPlaceMsg(reuqest.getPlaceMsgParameters().getSender(), sInfo[i]);
				       					
				    				}
				       				Nimlog.i(this, "save send message");
							} catch (NimAppException e) {
								e.printStackTrace();
							}
					}
					// Both error calls can fire for one reply, the invalid-number one first.
					if(invalid){
						callback.onStatusChanged(cmd, UiCallBack.STATUS_ERROR, new Object[]{
								R.string.IDS_THE_PHONE_NUMBER_ENTERED_IS});
					}
					if(tempList.size()>0){
						callback.onStatusChanged(cmd, 
								UiCallBack.STATUS_ERROR, new Object[]{R.string.IDS_MESSAGES_COULD_NOT_BE_DELIVERED, tempList});
					}else if(!invalid){
						callback.onStatusChanged(cmd, status, new Object[]{new Integer(info),reply});
					}
				}else{
					callback.onStatusChanged(cmd, status, new Object[]{new Integer(info),reply});
				}
				
				
			}
			
		});
	}
	/**
	 * Reports STATUS_START at once, then chains GPS fix, reverse geocode and send. The callback is
	 * kept in listener so handleCancelRequest can report to it while the fix is pending.
	 */
	public void sendCurrentLocationPlaceMsg(final int cmd, final Object[] data,final UiCallBack callback){
		callback.onStatusChanged(cmd, UiCallBack.STATUS_START, null);
		isRevGeocode = false;
		listener = callback;
		// 1010 is the same id that handleCancelRequest checks with isRecieving and passes to
		// cancel.
		engine.getGPSEngine().getCurrentGPS(1010,"message", new IGpsObserver(){
			
			public void onLocationChanged(Location location) {
				final PlaceMessageRequest pmr = ((PlaceMessageRequest)data[0]);
				// The raw fix is kept as a fallback place in case the reverse geocode fails.
				final com.jalnetec.nb.data.Location loc = new com.jalnetec.nb.data.Location();
				loc.setType(com.jalnetec.nb.data.Location.LAT_LON);
				loc.setLatitude(location.getLatitude());
				loc.setLongitude(location.getLongitude());
				// From here until sendPlaceMsg clears it, a cancel is sent to the reverse geocode.
				isRevGeocode = true;
				UiEngine.getInstance().handleUiCmd(Constant.SearchCmd.SEARCH_REVGEOCODE, new Object[]{new Double(location.getLatitude()), new Double(location.getLongitude())}, new UiCallBack(){
					public void onStatusChanged(int cmd, int status,
							Object[] result) {
						PlaceMessage pMessage= (PlaceMessage)(pmr.getPlaceMsgParameters().getMessage());
						if(status == STATUS_GET_RESULT){
							// result[1] is expected to be the RevGeocodeReply; the place gets an
							// empty name and the geocoded location.
							RevGeocodeReply reply = (RevGeocodeReply)result[1];
							com.jalnetec.nb.data.Location loc = reply.getLocation();
							Place place = new Place("", loc);
							pMessage.setPlace(place);
							Nimlog.i(this, "controller sendCurrentLocationPlaceMsg");
							sendPlaceMsg(Constant.PlaceMessageCmd.SEND_SPECIFIC_LOCATION_MSG, new Object[]{pmr},callback);
						}else if(status == STATUS_ERROR || status == STATUS_TIME_OUT){
							Place place = new Place("", loc);
							pMessage.setPlace(place);
							sendPlaceMsg(Constant.PlaceMessageCmd.SEND_SPECIFIC_LOCATION_MSG, new Object[]{pmr},callback);
						}
					}
				});
			}

			// Code 1 reports a cancel; codes 2, 3 and 4 report STATUS_ERROR wrapping NBException
			// 1001, 1012 and 1002. Any other code produces no callback.
			public void onLocationError(int errorCode) {
				if(errorCode == 1){
					callback.onStatusChanged(cmd,UiCallBack.STATUS_CANCELED,
							null);
				}
				else
				if (  errorCode == 2) {
					callback.onStatusChanged(cmd, UiCallBack.STATUS_ERROR, 
							new Object[]{0, new NimExceptionReply(new NBException(1001))});
				}else if(errorCode == 3){
					callback.onStatusChanged(cmd, UiCallBack.STATUS_ERROR,
							new Object[]{0, new NimExceptionReply(new NBException(1012))});
				}else if(errorCode == 4){
					callback.onStatusChanged(cmd, UiCallBack.STATUS_ERROR, 
							new Object[]{0, new NimExceptionReply(new NBException(1002))});
				}
				
			}
			
		});
		
	}
	/**
	 * The result array is [total received, unread].
	 */
	public void getTotalReceiveMsgCount(int cmd, Object[] data, UiCallBack callback){
		Integer count = UiEngine.getInstance().getDBEngine().getPlaceMsgMgr().getTotalReceivePlaceMsg();
		Integer unCount = UiEngine.getInstance().getDBEngine().getPlaceMsgMgr().getUnReadPlaceMsg();
		callback.onStatusChanged(cmd, UiCallBack.STATUS_GET_RESULT, new Object[]{count, unCount});
	}
	public void getUnreadMsgCount(int cmd, Object[] data, UiCallBack callback){
		Integer count = UiEngine.getInstance().getDBEngine().getPlaceMsgMgr().getUnReadPlaceMsg();
		callback.onStatusChanged(cmd, UiCallBack.STATUS_GET_RESULT, new Object[]{count});
	}
	public void getSendMsgCount(int cmd, Object[] data, UiCallBack callback){
		Integer count = UiEngine.getInstance().getDBEngine().getPlaceMsgMgr().getSentMessageCount();
		callback.onStatusChanged(cmd, UiCallBack.STATUS_GET_RESULT, new Object[]{count});
	}
	/**
	 * Reports the number of deleted rows; any exception becomes STATUS_ERROR with a null result.
	 */
	public void clearInbox(int cmd, Object[] data, UiCallBack callback){
		try{
			int delCount = UiEngine.getInstance().getDBEngine().getPlaceMsgMgr().deleteInbox();
			callback.onStatusChanged(cmd, UiCallBack.STATUS_COMPLETE, new Object[]{delCount});
		}catch(Exception e){
			callback.onStatusChanged(cmd, UiCallBack.STATUS_ERROR, null);
			e.printStackTrace();
		}
	}
	public void clearSentbox(int cmd, Object[] data, UiCallBack callback){
		try{
			int delCount = UiEngine.getInstance().getDBEngine().getPlaceMsgMgr().deleteSentbox();
			callback.onStatusChanged(cmd, UiCallBack.STATUS_COMPLETE, new Object[]{delCount});
		}catch(Exception e){
			callback.onStatusChanged(cmd, UiCallBack.STATUS_ERROR, null);
			e.printStackTrace();
		}
	}
	
	/**
	 * data[0] equal to 1 selects the sent box, and any other value selects the inbox; data[1] is
	 * the item to delete.
	 */
	public void DeletePlaceMessage(int cmd, Object[] data,UiCallBack callback){
		if(((Integer)data[0]).intValue() == 1){
			UiEngine.getInstance().getDBEngine().getPlaceMsgMgr().deleteSentPlaceMsg((PlaceMessageDAOItem)data[1]);
		}else{
			UiEngine.getInstance().getDBEngine().getPlaceMsgMgr().deleteInboxPlaceMsg((PlaceMessageDAOItem)data[1]);
		}
		callback.onStatusChanged(cmd, UiCallBack.STATUS_COMPLETE, null);
	}
	
	public void getInboxPlaceMsg(int cmd, Object[] data, UiCallBack callback){
		ArrayList<PlaceMessageDAOItem> list =  UiEngine.getInstance().getDBEngine().getPlaceMsgMgr().getInboxMessages();
		callback.onStatusChanged(cmd, UiCallBack.STATUS_GET_RESULT, new Object[]{list});
	}
	public void getSentPlaceMsg(int cmd, Object[] data, UiCallBack callback){
		ArrayList<PlaceMessageDAOItem> list =  UiEngine.getInstance().getDBEngine().getPlaceMsgMgr().getSentMessages();
		callback.onStatusChanged(cmd, UiCallBack.STATUS_GET_RESULT, new Object[]{list});
	}
	
	public void openMsgDetailActivity(int cmd,Object[] data, UiCallBack callback){
		Intent i = new Intent();
		i.setClass(UiEngine.getInstance().getAppContenxt(), MsgDetailActivity.class);
		i.putExtra("type", (Integer)data[0]);
		i.putExtra("position", (Integer)data[1]);
		UiEngine.getInstance().getAppContenxt().startActivity(i);
	}
	
	/**
	 * data[0] is the message list, data[1] the index to highlight and data[2] the box type. Places
	 * are cached under their list index, and the cache key travels in the intent so the map screen
	 * can read them. The highlight is set on the cached entry before the map command runs.
	 */
	public void showMessagePOIOnMap(int cmd, Object[] data,UiCallBack callback){
	
		ArrayList<PlaceMessageDAOItem> list = (ArrayList<PlaceMessageDAOItem>)data[0];
		Hashtable<Integer, Object> table = new Hashtable<Integer, Object>();
		for(int i=0; i<list.size(); i++){
			table.put(i, list.get(i).getMessage().getPlace());
		}
		int key = UiEngine.getInstance().getCacheManager().saveCache(Constant.CacheType.SHARE_PLACEMSG, table,Constant.CacheOperation.OPERATION_CREATE);
		int position = (Integer)data[1];
		UiEngine.getInstance().getCacheManager().readCache(key).setCurrentHighLight(position);
		int box_type = (Integer)data[2];
		Intent i = new Intent();
		i.putExtra("KEY_OF_CACHE", key);
		i.putExtra("SEARCH_DETAIL_TYPE", Constant.POIType.PLACE_MESSAGE);
		i.putExtra("type", box_type);
		
		// The map command's status is ignored, and the caller's callback is never invoked.
		UiEngine.getInstance().handleUiCmd(Constant.MapCmd.MAP_SHOWPOI_CMD, new Object[]{i}, new UiCallBack(){
			public void onStatusChanged(int cmd, int status, Object[] result) {
				
			}
		});
		
	}
	/**
	 * Cancels every handler in workerMapping that is still in progress; the cancelled status
	 * reaches the sender through onRequestCancelled.
	 */
	private void cancelSendPlaceMsg(final int cmd, Object[] data, final UiCallBack callback){
		Nimlog.i(this, "controller cancel send msg");
		cancelRequest(new SdkRequestListener(){

			public void requstStatusChanged(int status, int info,
					ISdkReply reply) {
				callback.onStatusChanged(cmd, status, new Object[] { new Integer(info), reply });
			}
			
		});
	}
	/**
	 * boxType 0 opens the inbox titled IDS_INBOX, and any other value opens the sent box.
	 */
	public void OpenMessageBox(int cmd, Object[] data, final UiCallBack callback){
		int boxType = ((Integer)data[0]).intValue();
		Intent intent = new Intent();
		intent.setClass(UiEngine.getInstance().getAppContenxt(), MsgBoxActivity.class);
		int stringId;
		if(boxType == 0){
			stringId = R.string.IDS_INBOX;
		}
		else{
			stringId = R.string.IDS_SENT;
		}
		intent.putExtra("box_title", UiEngine.getInstance().getAppContenxt().getResources().getString(stringId));
		intent.putExtra("type", boxType);
		UiEngine.getInstance().getAppContenxt().startActivity(intent);
	}
	
	private boolean isRevGeocode;
	/**
	 * A pending GPS fix is cancelled and reported here. Otherwise a pending reverse geocode is
	 * cancelled through the RevGeoController, and failing both the share requests are cancelled.
	 * All three paths report to the stored listener rather than the parameter.
	 */
	public void handleCancelRequest(int cmd, Object[] data,UiCallBack listener){
		if(engine.getGPSEngine().isRecieving(1010)){
			engine.getGPSEngine().cancel(1010);
			if(this.listener != null){
				this.listener.onStatusChanged(cmd, UiCallBack.STATUS_CANCELED, null);
			}
		}else if(isRevGeocode){
			UiEngine.getInstance().getRevGeoController().cancelRevGeoRequest(cmd, null, this.listener);
		}else{
			cancelSendPlaceMsg(cmd,null,this.listener);
		}
		
	}

	/**
	 * Deletes the sent box, then the inbox, and reports the sum of deleted rows. If deleteInbox
	 * throws, the sent box is already cleared and only STATUS_ERROR is reported.
	 */
	public void clearAllMsg(final int cmd, Object[] data,final UiCallBack callback){
		try{
			PlaceMessageMgr mgr = UiEngine.getInstance().getDBEngine().getPlaceMsgMgr();
			int accumulater = 0;
			accumulater += mgr.deleteSentbox();
			accumulater += mgr.deleteInbox();
        	callback.onStatusChanged(cmd, UiCallBack.STATUS_COMPLETE, new Object[]{new Integer(accumulater)});
		}catch(Exception e){
			callback.onStatusChanged(cmd, UiCallBack.STATUS_ERROR, null);
			e.printStackTrace();
		}
	}
	
	private void sendPlaceMessage(PlaceMessageRequest pmr,SdkRequestListener listener){
		ShareHandler pmHandler = ShareHandler.getHandler(this, engine.getNBContext());
		Nimlog.i(this, "send place message");
		changePALEncoding();
		// Mapped before the start, whose callbacks (and a quick reply) may come before it returns.
		workerMapping.put(pmHandler, listener);
		// Cleared so that a cancel of an earlier send does not drop this send's results.
		bCancel = false;
		pmHandler.startRequest(pmr.getPlaceMsgParameters());
	}
	
	private void changePALEncoding(){
	}
	
	private void restorePALEncoding(){
	}
	/**
	 * Results go out as a PlaceMessageReply only when no cancel has been seen and the handler is
	 * mapped; the entry stays until onRequestComplete.
	 */
	public void onMessageSend(ShareInformation[] placeMessageInformations,ShareHandler handler) {
		Nimlog.i(this, "onMessageSend");
		if(bCancel == false){
			if (workerMapping.get(handler) != null) {
				workerMapping.get(handler).requstStatusChanged(UiCallBack.STATUS_GET_RESULT , 0, 
					new PlaceMessageReply(placeMessageInformations));
			}
			restorePALEncoding();
		}
	}
	
	private void cancelRequest(SdkRequestListener listener){
		ArrayList<ShareHandler>allHandlers = 
			new ArrayList<ShareHandler>(workerMapping.keySet());
		for (ShareHandler handler : allHandlers) {
			if(handler.isRequestInProgress()){
				Nimlog.i(this, "send place message cancel");
				handler.cancelRequest();
			}
		}
	}
	
	/**
	 * Forwards the cancel but keeps the mapping entry; bCancel then makes onMessageSend ignore
	 * late results until the next send.
	 */
	public void onRequestCancelled(NBHandler handler) {
		Nimlog.i(this, "onRequest Cancelled callback");
		if (workerMapping.get(handler) != null) {
			workerMapping.get(handler).requstStatusChanged(UiCallBack.STATUS_CANCELED , 0, null);
		}
		listener = null;
		bCancel = true;
		restorePALEncoding();
	}

	/**
	 * Removing the entry here is how a successful send leaves workerMapping.
	 */
	public void onRequestComplete(NBHandler handler) {
		Nimlog.i(this, "onRequestComplete callback");
		workerMapping.remove(handler);
	}

	public void onRequestError(NBException exception, NBHandler handler) {
		Nimlog.i(this, "onRequestError: "+exception.getErrorCode());
		NimExceptionReply reply = new NimExceptionReply(exception);
		if (workerMapping.get(handler) != null) {
			workerMapping.get(handler).requstStatusChanged(UiCallBack.STATUS_ERROR, 0, reply);
		}
		workerMapping.remove(handler);
		restorePALEncoding();
	}

	public void onRequestProgress(int percentage, NBHandler handler) {
		Nimlog.i(this, "on RequestProgress:"+percentage);
	}

	/**
	 * Start is forwarded only for mapped handlers.
	 */
	public void onRequestStart(NBHandler handler) {
		Nimlog.i(this, "on request start");
		if (workerMapping.get(handler) != null) {
			workerMapping.get(handler).requstStatusChanged(UiCallBack.STATUS_START , 0, null);
		}
	}

	public void onRequestTimedOut(NBHandler handler) {
		Nimlog.i(this, "onRequestTimedOut");
		if (workerMapping.get(handler) != null) {
			workerMapping.get(handler).requstStatusChanged(UiCallBack.STATUS_TIME_OUT , 0, null);
		}
		workerMapping.remove(handler);
		restorePALEncoding();
	}

}
