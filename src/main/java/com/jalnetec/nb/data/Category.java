package com.jalnetec.nb.data;

/**
 * A place category: a short code (e.g. "XLB" for airports) and its display name.
 */
public class Category {

	private String code;

	private String name;

	public Category() {
	}

	public Category(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
