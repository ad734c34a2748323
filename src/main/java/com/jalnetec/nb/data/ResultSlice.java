package com.jalnetec.nb.data;

/**
 * A page of a result list: the start and end index asked for, and the total number of results
 * the server has.
 */
public class ResultSlice {

	private int start;

	private int end;

	private int total;

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
