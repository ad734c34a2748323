package com.jalnetec.nb.geocode;

import com.jalnetec.nb.NBHandlerListener;

/**
 * Receives the results of a {@link GeocodeHandler}.
 */
public interface GeocodeListener extends NBHandlerListener {

	public void onGeocode(GeocodeInformation information, GeocodeHandler handler);
}
