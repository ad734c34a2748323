package com.jalnetec.nb.data;

/**
 * A price: an amount in a currency and the time it was last updated.
 */
public class Price {

	private double value;

	private String currency;

	private long updatedTime;

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setUpdatedTime(long updatedTime) {
		this.updatedTime = updatedTime;
	}
}
