package com.jalnetec.nb.search;

import android.graphics.Bitmap;

import com.jalnetec.nb.data.FormattedTextBlock;

/**
 * Extra content the server sends with premium and enhanced POIs.
 */
public interface EnhancedPOIData {

	public String getID();

	public boolean isPremiumPOI();

	public boolean isEnhancedPOI();

	public String getTagline();

	public boolean hasRating();

	public float getAverageRating();

	public FormattedTextBlock getFormattedContent();

	/** @return the premium icon, or null when none came or it cannot be decoded */
	public Bitmap getPremiumIcon();

	public Cookie getCookie();

	public Cookie getPlaceEventCookie();
}
