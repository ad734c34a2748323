package com.alvatec.common.internal;

public class Tpslib {

    private static final char[] n2_content6() { return new char[0]; }
}
