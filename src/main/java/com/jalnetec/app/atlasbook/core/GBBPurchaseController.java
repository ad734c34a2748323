/*
 * Coordinates purchase-related network work: auth requests that list the user's features and fetch
 * purchase messages, and license requests that create, update or delete bundle subscriptions. Each
 * auth handler is mapped in workerMapping to the UI callback that started it, so the AuthListener
 * methods send each event back to that caller (cancelled 0, complete 1, progress 2, error 3, start
 * 4, timed out 5) and drop the entry on terminal events. License events go through the inner
 * AppLicenseListener to mLicenseListener; a reply with no message text leads to
 * reqLicenseComplete, which saves license keys and starts a bind or list-features auth request.
 * onAuth stores newer server messages in ClientStoredInfo, updates features and preferences, and
 * either opens the purchase screen or finishes startup. The shared command field holds the latest
 * start call's command and is echoed in every callback.
 */
package com.jalnetec.app.atlasbook.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalnetec.ab.auth.AuthHandler;
import com.jalnetec.ab.auth.AuthInformation;
import com.jalnetec.ab.auth.AuthListener;
import com.jalnetec.ab.auth.AuthParameters;
import com.jalnetec.ab.auth.Feature;
import com.jalnetec.ab.auth.PurchaseOption;
import com.jalnetec.ab.license.License;
import com.jalnetec.ab.license.LicenseHandler;
import com.jalnetec.ab.license.LicenseInformation;
import com.jalnetec.ab.license.LicenseListener;
import com.jalnetec.ab.license.LicenseParameters;
import com.jalnetec.ab.servermessage.ServerMessage;
import com.jalnetec.app.atlasbook.core.UiEngine.UiCallBack;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.feature.AppFeature;
import com.jalnetec.app.atlasbook.feature.BundleListActivity;
import com.jalnetec.app.atlasbook.feature.BundlePriceListActivity;
import com.jalnetec.app.atlasbook.feature.ClientStoredInfo;
import com.jalnetec.app.atlasbook.preference.MyAccountActivityForGBB;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class GBBPurchaseController implements AuthListener{
	
	 /**
	  * Saved as the license status preference and used as the first element of several callback
	  * payloads.
	  */
	 public static final int STATUS_LICENSE_VALID = 0;
	 public static final int STATUS_LICENSE_INVALID = 1;
	 private Context context;
	 private Vector downloadedSubscribedFeatures;
	 private LicenseHandler lichandler;
	 private LicenseInformation licenseInformation;
	 /**
	  * Receives events from auth requests chained after a license request; set by both
	  * subscription methods.
	  */
	 private UiEngine.UiCallBack mAuthListener;
	 /**
	  * Receives license events; cleared after each terminal event so later events are dropped.
	  */
	 private UiEngine.UiCallBack mLicenseListener;
	 /**
	  * Caller of the most recent feature-list request.
	  */
	 private UiEngine.UiCallBack mSingleListener;
	 /**
	  * Last auth result that carried both a client store and a subscribed message;
	  * isFirstTimeThrough and getLicenseAction read it.
	  */
	 private AuthInformation authInformation;
	 /**
	  * Routes each auth handler's events to the callback registered for it; idle entries are
	  * pruned in addNewListener.
	  */
	 private HashMap<AuthHandler, UiCallBack> workerMapping;	
	 /**
	  * When true, onAuth sends UI command 30032 once and clears the flag.
	  */
	 private boolean isDuringStarup = false;
	 private UiEngine engine;
	 private int command;

	 /**
	  * context stays null until updateContext or startListFeaturesRequest sets it, and
	  * showPurchaseScreen does nothing before then.
	  */
	 GBBPurchaseController(UiEngine ue){
		 engine = ue;
		 workerMapping = new HashMap<AuthHandler, UiCallBack>();
	 }

	 void updateContext(Context newCtx){
		 context = newCtx;
	 }
     
    /**
     * Starts a feature list request; param may carry the context and the startup flag.
     */
     public void startListFeaturesRequest(int cmd, Object[] param, UiEngine.UiCallBack urs) {
    	 command = cmd;
    	 mSingleListener = urs;
    	 // Only a two-element array is read: param[0] must be a Context and param[1] a Boolean,
    	 // otherwise the casts throw; a null Boolean fails on unboxing.
    	 if(param != null && param.length == 2){
    		 context = (Context)param[0];
    		 isDuringStarup = (Boolean) param[1];
    	 }
		AuthHandler authhandler = AuthHandler.getHandler(this, engine.getNBContext());
		// Registered before the request starts, so onRequestStart already finds the mapping.
		addNewListener(authhandler, mSingleListener);
    	doListFeatures(authhandler);
     }

 	private void doListFeatures(AuthHandler authhandler) {
		// Sends the stored purchase message timestamp, whereas doBindLicense sends 0.
		AuthParameters authparam = new AuthParameters((byte)2);
		String locale = engine.getConfigEngine().getLocale();
		authparam.setLanguage(locale);
		authparam.setWantPurchaseMessage(true, ClientStoredInfo.getPurchaseMessageTimestamp());
		authparam.setWantRegionInfo(true);
		authhandler.startRequest(authparam);
 	}
 	
	private void doBindLicense(String licenseKey) {
		AuthHandler authhandler = AuthHandler.getHandler(this, engine.getNBContext());
		// Uses mAuthListener, so the caller of the subscription request also gets the events of
		// this follow-up auth request.
		addNewListener(authhandler, mAuthListener);
		AuthParameters authparam = new AuthParameters(licenseKey);
		String locale = engine.getConfigEngine().getLocale();
		authparam.setLanguage(locale);
		authparam.setWantPurchaseMessage(true, 0);
		authparam.setWantRegionInfo(true);
		authhandler.startRequest(authparam);
 	}
 	
 	/**
 	 * Creates or updates the license for the selected bundle and price.
 	 */
 	 public void startSubscriptionRequest(int cmd, Object[] param, UiEngine.UiCallBack urs) {
 		 command = cmd;
 		 // Both listeners point to the same caller, so it sees the license events and then the
 		 // chained auth events.
 		 mAuthListener = urs;
 		 mLicenseListener = urs;
 		 	// param must hold the bundle name at index 0 and the price option at index 1; a null
 		 	// param throws.
 		 	String bundleName = (String) param[0];
			String priceOption = (String) param[1];
    	    // Each call makes a new AppLicenseListener, but all of them read the shared outer
    	    // fields, so events report the latest command and callback.
    	    lichandler = LicenseHandler.getHandler(new AppLicenseListener(), engine.getNBContext());
    	    		    	
    	    LicenseParameters licparam = new LicenseParameters();        			
    	    			    			  
    		// The same id goes on the parameters and on the License below.
    		String requestId = String.valueOf((int)System.currentTimeMillis());

    		UiEngine.getInstance().getConfigEngine().getMdn();
    		
    		licparam.setRequestId(requestId);
    		licparam.setCountry("USA");
    		// Update when the last stored auth result lists subscribed bundles, otherwise Create.
    		licparam.setAction(getLicenseAction());
    		licparam.setVendorName("verizon");
    		licparam.setLanguage(engine.getConfigEngine().getLocale());
    		licparam.setSubscriberKey(getSubscriberKey("verizon"));
    		
			License vziLic = new License("VZN5", "", requestId);
    		// The chosen bundle is added with a fixed end date and the selected price option.
    		vziLic.addBundle(bundleName, "2037-12-31T12:00Z", priceOption);
    			    	    
    		licparam.addLicense(vziLic);
    		lichandler.startRequest(licparam);
 		 
 	}
 	 
 	 /**
 	  * Returns the device number with a prefix for the first vendor name, the bare number for the
 	  * second, and an empty string for any other.
 	  */
 	 private String getSubscriberKey(String vendorName){
 		 String subscriberKey = "";
 		 if(vendorName =="verizon")
			subscriberKey = "VZ:MDN:"+UiEngine.getInstance().getConfigEngine().getMdn();
 		 else if(vendorName =="nimdbs")
 			subscriberKey = UiEngine.getInstance().getConfigEngine().getMdn();
 		 return subscriberKey;
	}

 	/**
 	 * Deletes the license for the cancelable subscribed bundles.
 	 */
 	 public void startUnSubscriptionRequest(int cmd, Object[] param, UiEngine.UiCallBack urs) {
 		 command = cmd;
 		  mAuthListener = urs;
 		 mLicenseListener = urs;
		 // Returns without any callback when no subscribed bundles are stored, so the caller gets
		 // no status event.
		 if(ClientStoredInfo.getSubscribedMessage() == null ||
				 			ClientStoredInfo.getSubscribedMessage().getPurchaseOption() == null ||
				 			ClientStoredInfo.getSubscribedMessage().getPurchaseOption().getBundles() == null)
			 return;
		 
	     Vector subBundles = ClientStoredInfo.getSubscribedMessage().getPurchaseOption().getBundles();

 	    lichandler = LicenseHandler.getHandler(new AppLicenseListener(), engine.getNBContext());
 		 
 	    LicenseParameters licparam = new LicenseParameters();
 	    
 	    licparam.setLanguage(engine.getConfigEngine().getLocale());

		String requestId = String.valueOf((int)System.currentTimeMillis());
 	    licparam.setVendorName("verizon");
 	    licparam.setRequestId(String.valueOf((short)System.currentTimeMillis()));
		String mdn = UiEngine.getInstance().getConfigEngine().getMdn();
 	    licparam.setSubscriberKey(mdn);
 	    licparam.setAction("Delete");
 	    // Key saved earlier by reqLicenseComplete.
 	    String licenseKey = PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getLicenseKey();

 	    License vziLic = new License("VZN5", licenseKey, requestId);
			
 	    
 	    int size = subBundles.size();
 	    // Only bundles whose feature codes are cancelable are added, each with its first price
 	    // option's end date and type; a bundle with no price option throws. With three bundles of
 	    // which one is cancelable, the license carries one bundle; with none, it is sent with no
 	    // bundles.
 	    for(int i=0; i < size; i++){
 	    	PurchaseOption.Bundle temp = (PurchaseOption.Bundle)subBundles.elementAt(i);
 	    	if(AppFeature.isCancelable(temp.getFeatureCodes())){
 	    		PurchaseOption.Price returnedPrice = (PurchaseOption.Price)temp.getPriceOptions().elementAt(0);
 	 	    	vziLic.addBundle(temp.getName(), String.valueOf(returnedPrice.getEndDate()), returnedPrice.getType());
 	    	}
 	    }
	    	    
 	    licparam.addLicense(vziLic);
	    lichandler.startRequest(licparam);
 	 }

 
 	 void handleOpenPriceChoice(int cmd, Object[] param, UiCallBack urs) {
		    // param[0] must be the bundle name and param[1] the Activity that receives the result
		    // for request code 0.
		    String bundleName = (String)param[0];
		    Activity activity = (Activity)param[1];

			Intent pIntent = new Intent(activity, BundlePriceListActivity.class);
			pIntent.putExtra("name_of_bundle", bundleName);
			activity.startActivityForResult(pIntent, 0);
	}

 	 void handleOpenMyAccountView(int cmd, Object[] param, UiCallBack urs) {
		Intent bIntent = new Intent(engine.getAppContenxt(), MyAccountActivityForGBB.class);
		engine.getAppContenxt().startActivity(bIntent);
 	}

	
   
    
 	 /**
 	  * On a first run the bundle list shows dialog 1 instead of closing.
 	  */
 	 void handleBackFromPurchase(int cmd, Object[] param, UiCallBack urs) {
 		BundleListActivity blActivity = (BundleListActivity)param[0];
 		if (isFirstTimeThrough()) {
     		blActivity.showDialog(1);
     	}else
     		blActivity.finish();
 	}

    /**
     * Cancels running auth requests and the license request.
     */
    public void cancel(UiCallBack urs) {
		// Iterates over a copy of the keys; only handlers still running are cancelled, and their
		// entries stay so onRequestCancelled can route the event.
		ArrayList<AuthHandler> handl = new ArrayList<AuthHandler>(workerMapping.keySet());
		for(AuthHandler handl2:handl){
			if(handl2.isRequestInProgress())
				handl2.cancelRequest();
		}
		// Set before cancelling so the license cancellation event reaches this caller.
		mLicenseListener = urs;
		if(lichandler != null)
			lichandler.cancelRequest();
    }

 	void showPurchaseScreen(Context activity) {
		// Checks the stored context but starts the activity from the argument.
		if(context != null){
			Intent bIntent = new Intent(context, BundleListActivity.class);
			bIntent.putExtra("filter_featureId", (String) null);
			activity.startActivity(bIntent);
		}
	}
    

    private boolean isFirstTimeThrough() {
    	// True only when the client store message has type 7 and there are no subscribed bundles
    	// (no subscribed message, no purchase option, or an empty bundle list).
    	if(authInformation != null && authInformation.getClientStoreMessage() != null)
    		if(authInformation.getClientStoreMessage().getType() == 7 && 
    				(authInformation.getSubscribedMessage() == null || authInformation.getSubscribedMessage().getPurchaseOption()== null || 
    						authInformation.getSubscribedMessage().getPurchaseOption().getBundles().size() == 0))
    			return true;
    	return false;
	}
    
 	private boolean featureListNotDownload(){
 		if(engine.getFeatureEngine().getFeatureList() == null || 
 				engine.getFeatureEngine().getFeatureList().size() == 0)
 			return true;
 		return false;
 	}
    
    
    //----------------------------------------------------- AuthListener
	public void onAuth(AuthInformation result, AuthHandler nbh) {
		// Full handling runs on a first run, when the stored timestamp is 0 (reset by
		// reqLicenseComplete), or when either message has bundles; otherwise only startup is
		// finished.
		if(isFirstTimeThrough() || ClientStoredInfo.getPurchaseMessageTimestamp() == 0 || !emptyMessages(result)){
			switch (result.getStatusCode()) {
			// Status 1 saves the invalid status; if no feature list exists yet, the caller gets
			// error 2002 and handling stops before messages or features are stored.
			case 1:
				PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).saveLicenseStatusPreference(STATUS_LICENSE_INVALID);
				if(featureListNotDownload()){
					if(nbh instanceof AuthHandler && workerMapping.get(nbh) != null){
						NimExceptionReply nbepl =new NimExceptionReply(new NBException(2002));
						workerMapping.get(nbh).onStatusChanged(command, 3, new Object[]{STATUS_LICENSE_INVALID, nbepl});
						workerMapping.remove(nbh);
					}
					return;
				}
				break;
			case 10:
				// Status 10 saves the valid status and handling continues.
				PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).saveLicenseStatusPreference(STATUS_LICENSE_VALID);
				break;
			default:
				break;
			}
			
			// Both messages must be present to be kept. They reach ClientStoredInfo only if newer:
			// stored timestamp 100 and result 120 saves both and sets 120; result 100 keeps
			// authInformation updated but leaves the stored messages.
			if(result != null && result.getClientStoreMessage() != null && result.getSubscribedMessage() != null){
				authInformation = result;
				if(ClientStoredInfo.getPurchaseMessageTimestamp() < result.getClientStoreMessage().getTs()){
					saveClientStoreMessage(result.getClientStoreMessage());
					saveSubscribedMessage(result.getSubscribedMessage());
				}
			}
			Vector data = new Vector();
			data.addElement(result);

			// Uses the authInformation just stored; this path clears the menu theme and opens the
			// purchase screen but leaves isDuringStarup set.
			if(isFirstTimeThrough()){
				PreferenceEngine.getInstance(engine.getAppContenxt()).saveMainMenuTheme("");
				showPurchaseScreen(context);			   						  
			}else{
				if(result.getFeatures() != null && result.getFeatures().size() > 0) //means has feature changed
				{
					downloadedSubscribedFeatures  = result.getFeatures();
					// An empty feature list is replaced outright; otherwise the download is merged
					// with the defaults.
					if(engine.getFeatureEngine().getFeatureList().size() == 0){
						engine.getFeatureEngine().updateDownloadFeatures(downloadedSubscribedFeatures);
					}
					else{
						engine.getFeatureEngine().updateDownloadAndMergeDefaultFeatures(downloadedSubscribedFeatures);

					}
					// Resets the resource category when the downloaded features lack CPOI.
					deleteCPOICategory(downloadedSubscribedFeatures);
					
					// If CAROSL is present, the menu theme becomes carousel only when support was
					// not already recorded, then support is saved as true; otherwise support is
					// saved as false. So the first CAROSL download switches the theme, later ones
					// leave it as is.
					boolean clearMenuTheme = false;
					Iterator<Feature> itr = downloadedSubscribedFeatures.iterator();
    				Feature fea;
					while(itr.hasNext()){
						fea = itr.next();
						if(fea.getName().equals("CAROSL")){
							if(!PreferenceEngine.getInstance(engine.getAppContenxt()).isSupportCarousel())
								PreferenceEngine.getInstance(engine.getAppContenxt()).saveMainMenuTheme("carousel");
    						clearMenuTheme = true;
    						break;
						}
					}
					PreferenceEngine.getInstance(engine.getAppContenxt()).saveIsSupportCarousel(clearMenuTheme);
				}
				if(isDuringStarup){
					engine.handleUiCmd(30032, null, null);
					isDuringStarup = false;
				}			
			}
	        		
		}else{
			// nothing new in the purchase messages; only finish the startup
			if(isDuringStarup){
				engine.handleUiCmd(30032, null, null);
				isDuringStarup = false;
			}
		}
	}

 
	/**
	 * Points the config engine at the token index carried by the purchase option.
	 */
	private void resetNBContext(PurchaseOption purchOpt){
		engine.getConfigEngine().setActiveTokenIndex(purchOpt.getTokenIndex());
	}
 
 	
	
	private void saveClientStoreMessage(ServerMessage csm){
		ClientStoredInfo.setClientStoreMessage(csm);										
		// The timestamp is stored as an int and later compared with getTs in onAuth.
		ClientStoredInfo.setPurchaseMessageTimestamp((int)csm.getTs());
		if(csm.getPurchaseOption() != null && csm.getPurchaseOption().getBundles() != null){
			ClientStoredInfo.setPurchasingBundles(csm.getPurchaseOption().getBundles());
			// onAuth calls this before saveSubscribedMessage, so when both messages have bundles
			// the subscribed option's token index is the one left active.
			resetNBContext(csm.getPurchaseOption());
		}else ClientStoredInfo.setPurchasingBundles(null);
	}
	 
	private void saveSubscribedMessage(ServerMessage sm){
		ClientStoredInfo.setSubscribedMessage(sm);
		PurchaseOption po = sm.getPurchaseOption();				
		if(po != null && po.getBundles() != null){
			ClientStoredInfo.setSubscribedBundles(po.getBundles());
			resetNBContext(po);
		}	else
			ClientStoredInfo.setSubscribedBundles(null);
	}
    
        
    
    /**
     * Cancel, complete, error and timeout remove the mapping; progress and start keep it.
     */
    public void onRequestCancelled(NBHandler nbh) {
    	if(nbh instanceof AuthHandler && workerMapping.get(nbh) != null){
    		workerMapping.get(nbh).onStatusChanged(command, 0, new Object[]{0, null});
    		workerMapping.remove(nbh);
    	}
	}
    
    public void onRequestComplete(NBHandler nbh) {
    	if(nbh instanceof AuthHandler && workerMapping.get(nbh) != null){
    		workerMapping.get(nbh).onStatusChanged(command, 1, new Object[]{1, null});
    		workerMapping.remove(nbh);
    	}
	}
    
    public void onRequestError(NBException e, NBHandler nbh) {
    	if(nbh instanceof AuthHandler && workerMapping.get(nbh) != null){
    		NimExceptionReply nbepl =new NimExceptionReply(e);
    		Nimlog.i(this, "auth onRequestError :: " + nbepl.getException().getErrorCode());
    		// Payload starts with 1 and carries the wrapped exception.
    		workerMapping.get(nbh).onStatusChanged(command, 3, new Object[]{1, nbepl});
    		workerMapping.remove(nbh);
    	}	
    }

    
	public void onRequestProgress(int percentage, NBHandler nbh) {
		if(nbh instanceof AuthHandler && workerMapping.get(nbh) != null){
    		workerMapping.get(nbh).onStatusChanged(command, 2, new Object[]{percentage, null});
		}
	}

	public void onRequestStart(NBHandler nbh) {
		if(nbh instanceof AuthHandler && workerMapping.get(nbh) != null){
    		workerMapping.get(nbh).onStatusChanged(command, 4, new Object[]{1});
		}
	}

	
	
	public void onRequestTimedOut(NBHandler nbh) {
		if(nbh instanceof AuthHandler && workerMapping.get(nbh) != null){
    		workerMapping.get(nbh).onStatusChanged(command, 5, new Object[]{0, null});
    		workerMapping.remove(nbh);
		}
	}
	
	/**
	 * True only when both messages exist and neither carries bundles, which lets onAuth skip full
	 * handling.
	 */
	private boolean emptyMessages(AuthInformation auth){
		if(auth != null && auth.getClientStoreMessage() != null && 
				((auth.getClientStoreMessage().getPurchaseOption() == null) ||
				(auth.getClientStoreMessage().getPurchaseOption() != null &&
						auth.getClientStoreMessage().getPurchaseOption().getBundles().size() == 0)) && 
				auth.getSubscribedMessage() != null &&
				((auth.getSubscribedMessage().getPurchaseOption() == null) ||
				(auth.getSubscribedMessage().getPurchaseOption() != null && 
						auth.getSubscribedMessage().getPurchaseOption().getBundles().size() == 0)))
			return true;
		
		return false;
	}
	
    //--------------------------------------------------------LicenseListener
	class AppLicenseListener implements LicenseListener{

	    /**
	     * A non-empty error code reports status 3; a message with text reports status 1 with
	     * title, body, center, accept and decline texts; anything else goes to reqLicenseComplete.
	     * Texts "A", null, "B" give the body "A<br>B", since null texts are skipped and no
	     * separator follows the last index.
	     */
	    public void onLicenses(LicenseInformation result, LicenseHandler nbh) {
	    	licenseInformation = result;
	    	if((result.getErrorCode() != null) && (result.getErrorCode().length() > 0)){
	    		if(mLicenseListener != null){
	    			// Copied to a local before the call, as the field is cleared right after.
	    			UiCallBack tmpListener = mLicenseListener;
					// The error reply wraps no exception; the code is only in result.
					NimExceptionReply nbepl =new NimExceptionReply(null);
					tmpListener.onStatusChanged(command, 3, new Object[]{STATUS_LICENSE_VALID, nbepl, null});
	    		}
	    		mLicenseListener = null;
	    	}else if(result.getMessage() != null){
	    		String[] messageInfo = new String[5];
		        	ServerMessage msg = result.getMessage();
		            StringBuilder messageBuilder = new StringBuilder("");
		            for(int i =0; i < msg.getFormattedTextBlock().getFormattedTextCount(); i++){
		            	if(msg.getFormattedTextBlock().getFormattedText(i).getText() !=null){
		            		messageBuilder.append(msg.getFormattedTextBlock().getFormattedText(i).getText());
		            		if(i < msg.getFormattedTextBlock().getFormattedTextCount()-1)
		            			messageBuilder.append("<br>");
		            	}
		            }
		            if(messageBuilder.toString().length()>0){
		            	messageInfo[0] = msg.getTitle();
		            	messageInfo[1] = messageBuilder.toString();
		            	messageInfo[2] = msg.getCenterText();
		            	messageInfo[3] = msg.getAcceptText();
		            	messageInfo[4] = msg.getDeclineText();
		            	if(mLicenseListener != null){
		            		UiCallBack tmpListener = mLicenseListener;
		            		tmpListener.onStatusChanged(command, 1, new Object[]{STATUS_LICENSE_VALID, messageInfo});
		            	}
		            	mLicenseListener = null;
		            }else{
		            	// A message whose texts are all null or empty is treated as no message.
		            	reqLicenseComplete();
		            }
	    	} else{
	    		
	    		reqLicenseComplete();    	
	    	}
	    }
	    
	    
		public void onRequestCancelled(NBHandler req) {
			if(mLicenseListener != null)
				mLicenseListener.onStatusChanged(command, 0, new Object[]{STATUS_LICENSE_VALID, null});
			mLicenseListener = null;
		}

		/**
		 * Only clears the listener; results were already delivered through onLicenses.
		 */
		public void onRequestComplete(NBHandler req) {
			mLicenseListener = null;
		}
		
		public void onRequestError(NBException error, NBHandler req) {
			if(mLicenseListener != null){
				UiCallBack tmpListener = mLicenseListener;
				NimExceptionReply nbepl =new NimExceptionReply(error);
				tmpListener.onStatusChanged(command, 3, new Object[]{STATUS_LICENSE_VALID, nbepl});
			}
			mLicenseListener = null;
		}

		public void onRequestProgress(int percentage, NBHandler req) {
			if(mLicenseListener != null){
				mLicenseListener.onStatusChanged(command, 2, new Object[]{percentage, null});
			}
		}

		public void onRequestStart(NBHandler req) {
			if(mLicenseListener != null){
				mLicenseListener.onStatusChanged(command, 4, new Object[]{STATUS_LICENSE_VALID});
			}
		}

		public void onRequestTimedOut(NBHandler req) {
			if(mLicenseListener != null){
				UiCallBack tmpListener = mLicenseListener;
				// Cleared before the callback, so the callback sees no license listener.
				mLicenseListener = null;
				tmpListener.onStatusChanged(command, 5, new Object[]{0, null});
			}
		}
		
	}   

	
	 private String getLicenseAction(){
    	// Read by startSubscriptionRequest; depends on an earlier onAuth having stored
    	// authInformation.
    	if(authInformation != null && authInformation.getSubscribedMessage() != null && 
    			authInformation.getSubscribedMessage().getPurchaseOption() != null &&
    			authInformation.getSubscribedMessage().getPurchaseOption().getBundles().size() > 0)
    		return "Update";
    	else return "Create";
    }
	
	private void addNewListener(AuthHandler authhandler, UiCallBack listener){
		// Entries whose handler is no longer running are dropped before the new one is added,
		// keeping the map to live requests.
		ArrayList<AuthHandler> handl = new ArrayList<AuthHandler>(workerMapping.keySet());
		for(AuthHandler handl2:handl){
			if(!handl2.isRequestInProgress())
				workerMapping.remove(handl2);
		}
		workerMapping.put(authhandler, listener);
	}
	 
 	/**
 	 * The category is reset only when no feature is named CPOI; an empty vector also resets it.
 	 */
 	private void deleteCPOICategory(Vector<Feature> subscribedFeatures) {
		Iterator<Feature> itr = subscribedFeatures.iterator();
		Feature fea;
		while(itr.hasNext()){
			fea = itr.next();
			if(fea.getName().equals("CPOI"))
				return;
		}
		UiEngine.getInstance().getResourceEngine().resetCategory();
	}
 	
 	void reqLicenseComplete(){
 		// Zeroing the stored timestamp makes the next onAuth take the full handling path.
 		ClientStoredInfo.setPurchaseMessageTimestamp(0);
		// Relies on licenseInformation having been set by onLicenses.
		Vector lics = licenseInformation.getLicenses();
        int size = lics.size();
	    for(int i = 0; i < size; i++){
	    	License lic=(License)lics.elementAt(i);
	    	String key = lic.getKey();
	    	// Null keys are skipped; a non-blank key is saved and bound, a blank one starts a
	    	// plain feature-list request. Each license starts its own auth request, so two keyed
	    	// licenses start two.
	    	if(key != null){
	    		if(!key.trim().equals("")){
					PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).saveLicenseKeyPreference(key);
					doBindLicense(key);
	    		}
	    		else{
	    			AuthHandler authhandler = AuthHandler.getHandler(this, engine.getNBContext());
	    			addNewListener(authhandler, mAuthListener);
	    			doListFeatures(authhandler);
	    		}
	    	}
	    }
 	}

}
