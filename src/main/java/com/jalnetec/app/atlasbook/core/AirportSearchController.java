package com.jalnetec.app.atlasbook.core;

import android.content.Intent;

import com.jalnetec.app.atlasbook.search.AirportResultList;

/**
 * Opens the list of airports cached under a key (command 8051).
 */
public class AirportSearchController {

	private UiEngine engine;

	AirportSearchController(UiEngine engine) {
		this.engine = engine;
	}

	/**
	 * data[0] is the Integer cache key of the airports found.
	 */
	void handleOpenAirportList(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		Intent intent = new Intent(engine.getAppContenxt(), AirportResultList.class);
		intent.putExtra("KEY_OF_CACHE", ((Integer) data[0]).intValue());
		intent.putExtra("SEARCH_ADDRESS_PLACE_MODE", true);
		engine.getAppContenxt().startActivity(intent);
	}
}
