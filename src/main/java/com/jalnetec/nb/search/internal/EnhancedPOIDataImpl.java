/*
 * Holds the enhanced content of one POI as plain fields that a parser sets and the EnhancedPOIData
 * getters read back. The premium icon is stored as raw bytes and decoded into an Android Bitmap
 * only on the first getPremiumIcon call. setPremiumIcon drops any decoded bitmap, so the cached
 * image always matches the latest bytes.
 */
package com.jalnetec.nb.search.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalnetec.nb.data.FormattedTextBlock;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.search.Cookie;
import com.jalnetec.nb.search.EnhancedPOIData;

import java.util.Vector;

/**
 * Enhanced POI content filled from the "poi-content" element of a proxmatch.
 */
public class EnhancedPOIDataImpl implements EnhancedPOIData {

	private String id;

	private boolean premium;

	private boolean enhanced;

	private FormattedTextBlock formattedText;

	private Vector dataPairs = new Vector();

	/**
	 * Kept apart from averageRating, whose default of 0.0 cannot show by itself whether a rating
	 * was set.
	 */
	private boolean hasRating;

	private float averageRating;

	private int ratingCount;

	private String tagLine;

	private byte[] premiumIcon;

	private Bitmap premiumBitmap;

	private Cookie cookie;

	/**
	 * A second cookie, separate from the one returned by getCookie; the two are set and read
	 * independently.
	 */
	private Cookie placeEventCookie;

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public boolean isPremiumPOI() {
		return premium;
	}

	public void setPremium(boolean premium) {
		this.premium = premium;
	}

	public boolean isEnhancedPOI() {
		return enhanced;
	}

	public void setEnhanced(boolean enhanced) {
		this.enhanced = enhanced;
	}

	public FormattedTextBlock getFormattedContent() {
		return formattedText;
	}

	public void setFormattedText(FormattedTextBlock text) {
		this.formattedText = text;
	}

	public void addDataPair(Pair pair) {
		dataPairs.addElement(pair);
	}

	public boolean hasRating() {
		return hasRating;
	}

	public void setHasRating(boolean hasRating) {
		this.hasRating = hasRating;
	}

	public float getAverageRating() {
		return averageRating;
	}

	public void setAverageRating(float rating) {
		this.averageRating = rating;
	}

	public void setRatingCount(int count) {
		this.ratingCount = count;
	}

	public String getTagline() {
		return tagLine;
	}

	public void setTagLine(String tagLine) {
		this.tagLine = tagLine;
	}

	public void setPremiumIcon(byte[] image) {
		// Clearing the cache here makes the next getPremiumIcon decode the new bytes instead of
		// returning the bitmap of the old ones.
		this.premiumIcon = image;
		this.premiumBitmap = null;
	}

	/**
	 * Decodes the icon bytes on first use.
	 */
	public Bitmap getPremiumIcon() {
		// A null or empty byte array yields null without calling the decoder. BitmapFactory also
		// returns null for bytes it cannot decode, and then the decode is tried again on every
		// call.
		if (premiumBitmap == null && premiumIcon != null && premiumIcon.length > 0) {
			premiumBitmap = BitmapFactory.decodeByteArray(premiumIcon, 0, premiumIcon.length);
		}
		return premiumBitmap;
	}

	public Cookie getCookie() {
		return cookie;
	}

	public void setCookie(Cookie cookie) {
		this.cookie = cookie;
	}

	public Cookie getPlaceEventCookie() {
		return placeEventCookie;
	}

	public void setPlaceEventCookie(Cookie cookie) {
		this.placeEventCookie = cookie;
	}
}
