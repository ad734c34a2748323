package com.alvatec.common.internal;

public class Tpslib {
	// Private helper that returns an empty char array.
	private final static char[] n2_content3() {
		return new char[] {};
    }

}
