package com.jalnetec.nb.contentmgr.internal;

import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.debug.NBQALogger;

/**
 * One kind of enhanced content asked for in metadata and manifest queries: its data type, country
 * and dataset.
 */
public class WantedContent {

	/** Server names of the data types 0..4. */
	private static final String[] TYPE_NAMES = { "city models", "motorway junction objects",
			"common textures", "specific textures", "realistic signs" };

	private byte dataType;

	private String country;

	private String dataSetId;

	public WantedContent(byte dataType, String country, String dataSetId) {
		this.dataType = dataType;
		this.country = country;
		this.dataSetId = dataSetId;
	}

	public byte getDataType() {
		return dataType;
	}

	public String getCountry() {
		return country;
	}

	public String getDataSetId() {
		return dataSetId;
	}

	/**
	 * Writes the content to the QA log as part of the given request (1 metadata, 2 manifest).
	 */
	public void logWantedContent(byte requestType) {
		if (BuildConfig.QA_LOGGING) {
			NBQALogger.logWantedContent(requestType, dataType, country);
		}
	}

	/**
	 * @return the server name of the data type, "" for an unknown type
	 */
	public static String getDataTypeString(byte dataType) {
		return dataType >= 0 && dataType < TYPE_NAMES.length ? TYPE_NAMES[dataType] : "";
	}

	/**
	 * @return the data type of a server name (any case), -1 when unknown
	 */
	public static byte mapDataType(String name) {
		for (byte i = 0; i < TYPE_NAMES.length; i++) {
			if (TYPE_NAMES[i].equalsIgnoreCase(name))
				return i;
		}
		return -1;
	}
}
