package com.jalnetec.nb.geocode;

import com.jalnetec.nb.NBHandlerListener;

/**
 * Receives the result of a {@link ReverseGeocodeHandler}.
 */
public interface ReverseGeocodeListener extends NBHandlerListener {

	public void onReverseGeocode(ReverseGeocodeInformation information, ReverseGeocodeHandler handler);
}
