/*
 * Extends Place with a store id, a phone number and a sync item id, built either empty, from a
 * plain Place, or from another FavoritePlace including those three fields.
 */
package com.jalnetec.app.atlasbook.core.persistence;

import com.jalnetec.nb.data.Place;

public class FavoritePlace extends Place {
	private int storeID;
	private String phoneNum;
	private String syncItemId;

	public FavoritePlace() {
		super();
	}
	
	/**
	 * Create a new FavoritePlace instance from Place.
	 * @param p the base place 
	 */
	public FavoritePlace(Place p) {
		// Inherited fields come from p via copy; storeID stays 0 and the two strings stay null.
		if(p == null) {
			throw new IllegalArgumentException("Place can not be null!");
		}
		copy(p);
	}
	
	public FavoritePlace(FavoritePlace fp) {
		if(fp == null) {
			throw new IllegalArgumentException("Place can not be null!");
		}
		copy(fp);
		// Unlike the Place constructor, this one also carries over the three subclass fields.
		this.storeID = fp.storeID;
		this.phoneNum = fp.phoneNum;
		this.syncItemId = fp.syncItemId;
	}
	

	public int getStoreID() {
		return this.storeID;
	}
	
	public void setStoreID(int stordID) {
		this.storeID = stordID;
	}
	
	public void setPhoneNum(String number) {
		this.phoneNum = number;
	}

	public String getPhoneNumber() {
		return this.phoneNum;
	}
	
	public String getSyncItemId() {
		return syncItemId;
	}
	
	public void setSyncItemId(String syncItemId) {
		this.syncItemId = syncItemId;
	}
	
}
