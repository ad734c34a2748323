package com.jalnetec.app.atlasbook.feature;

import com.jalnetec.ab.auth.PurchaseOption;
import com.jalnetec.ab.servermessage.ServerMessage;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Static purchase data shared across screens, with no synchronization. Every getter except
 * getFeatureCheckInfo returns null until its setter has run.
 */
public class ClientStoredInfo {

	public final static String CODE_CANCEL = "CNCL";
	public final static byte STATUS_LICENSE_VALID = 0;
	public final static byte STATUS_LICENSE_INVALID = 1;
	
	private static ServerMessage clientStoreMessage;
	private static ServerMessage subscribedMessage;
	private static Vector<PurchaseOption.Bundle> purchasingBundles;
	private static Vector<PurchaseOption.Bundle> subscribedBundles;
	private static int purchaseMessageTimestamp = 0;
	private static String featureId;
	// featureID to country codes, created lazily
	private static Hashtable<String, String[]> featureCheckInfo;
	
	
	/**
	 * @return the clientStoreMessage
	 */
	public static ServerMessage getClientStoreMessage() {
		return clientStoreMessage;
	}
	/**
	 * @param csm the clientStoreMessage to set
	 */
	public static void setClientStoreMessage(ServerMessage csm) {
		clientStoreMessage = csm;
	}
	/**
	 * @return the subscribedMessage
	 */
	public static ServerMessage getSubscribedMessage() {
		return subscribedMessage;
	}
	/**
	 * @param sm the subscribedMessage to set
	 */
	public static void setSubscribedMessage(ServerMessage sm) {
		subscribedMessage = sm;
	}
	/**
	 * @return the purchasingBundles
	 */
	public static Vector<PurchaseOption.Bundle> getPurchasingBundles() {
		return purchasingBundles;
	}
	/**
	 * @param purchasings the purchasingBundles to set
	 */
	public static void setPurchasingBundles(Vector<PurchaseOption.Bundle> purchasings) {
		purchasingBundles = purchasings;
	}
	/**
	 * @return the subscribedBundles
	 */
	public static Vector<PurchaseOption.Bundle> getSubscribedBundles() {
		return subscribedBundles;
	}
	/**
	 * @param subscribeds the subscribedBundles to set
	 */
	public static void setSubscribedBundles(Vector<PurchaseOption.Bundle> subscribeds) {
		subscribedBundles = subscribeds;
	}
	/**
	 * @return the purchaseMessageTimestamp
	 */
	public static int getPurchaseMessageTimestamp() {
		return purchaseMessageTimestamp;
	}
	/**
	 * @param purchaseMessageTs the purchaseMessageTimestamp to set
	 */
	public static void setPurchaseMessageTimestamp(int purchaseMessageTs) {
		purchaseMessageTimestamp = purchaseMessageTs;
	}
	/**
	 * @return the featureId
	 */
	public static String getFeatureId() {
		return featureId;
	}
	/**
	 * @param id the featureId to set
	 */
	public static void setFeatureId(String id) {
		featureId = id;
	}
	
	public static Hashtable<String, String[]> getFeatureCheckInfo() {
		// Created on first use, so this getter never returns null.
		if ( null == featureCheckInfo ) {
			featureCheckInfo = new Hashtable<String, String[]>();
		}
		return featureCheckInfo;
	}
	
	/**
	 * Also makes id the current featureId. A later call with the same id replaces its codes, and
	 * no codes stores an empty array. A null id or null array throws, as Hashtable accepts no
	 * nulls.
	 */
	public static void setFeatureCheckInfo(String id, String... countryCodes) {
		setFeatureId(id);
		getFeatureCheckInfo().put(featureId, countryCodes);
	}
	
	public static String[] getCountryCodesByFeatureId(String id) {
		// Returns null for an id never registered.
		return getFeatureCheckInfo().get(id);
	}
}
