package com.jalnetec.nb.data;

/**
 * A key/value pair, as sent in search filters, profile settings and place details. A place
 * detail may also carry the section and type it belongs to, and a flag for values that are not
 * kept.
 */
public class Pair {

	private String key;

	private String value;

	private String section;

	private String type;

	private boolean transientValue;

	public Pair(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isTransientValue() {
		return transientValue;
	}

	public void setTransientValue(boolean transientValue) {
		this.transientValue = transientValue;
	}
}
