package com.alvatec.common.internal;

public class Tpslib {

	private static final char[] n2_content1() {
		return new char[0];
	}

}
