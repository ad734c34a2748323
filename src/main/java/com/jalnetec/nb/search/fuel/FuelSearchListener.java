package com.jalnetec.nb.search.fuel;

import com.jalnetec.nb.NBHandlerListener;

/**
 * Receives the results of a {@link FuelSearchHandler}.
 */
public interface FuelSearchListener extends NBHandlerListener {

	public void onFuelSearch(FuelSearchInformation information, FuelSearchHandler handler);
}
