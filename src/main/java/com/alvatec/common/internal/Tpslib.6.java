package com.alvatec.common.internal;

public class Tpslib {

    private static final char[] n2_content15() {
        return new char[0];
    }

}
