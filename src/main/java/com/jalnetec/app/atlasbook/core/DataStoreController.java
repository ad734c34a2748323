package com.jalnetec.app.atlasbook.core;

/**
 * Owner of the server data store requests; UiEngine builds it on demand, and no command uses it
 * yet.
 */
public class DataStoreController {

	private UiEngine engine;

	DataStoreController(UiEngine engine) {
		this.engine = engine;
	}
}
