/*
 * Serves fixed character content as an InputStream chosen by a network type. Type 0 joins sixteen
 * n2_content arrays in numeric order, type 1 uses the single n3_content array, and each result is
 * wrapped in a StringBufferInputStream.
 */
package com.alvatec.common.internal;

import java.io.InputStream;
import java.io.StringBufferInputStream;

/**
 * <p>
 * 类功能说明：提供方法
 * </p>
 */
public class Tpslib {

	//n2类型最大长度
	private static final int n2_MAX_LEN = 15893;

	//n3类型最大长度
	private static final int n3_MAX_LEN = 972;

	//长度为0的char数组
	private static final char[] n2_content0() {
		return new char [0];
	}

	private static final char[] n2_content1() {
		return new char[0];
	}

	// Private helper that returns an empty char array.
	private final static char[] n2_content3() {
		return new char[] {};
    }

    private static final char[] n2_content6() { return new char[0]; }

    private static final char[] n2_content10() {
        return new char[0];
    }

    private static final char[] n2_content15() {
        return new char[0];
    }

  private static final char[] n3_content0() {
      return new char[] {};
    }

  /*
   * Builds the input stream holding the content for the given network type.
   * Returns null for an unknown network type.
   */
  public static final InputStream getInputStream(int networkType) {
    InputStream inputStream = null;
    switch (networkType) {
      case 0:
        // The capacity matches n2_MAX_LEN and only presizes the buffer; StringBuffer still grows
        // if the content is longer.
        StringBuffer nsb2 = new StringBuffer(15893);
        // The append order sets the output order, content0 through content15, even though the
        // methods are declared out of order; reordering these calls reorders the stream.
        nsb2.append(n2_content0());
        nsb2.append(n2_content1());
        nsb2.append(n2_content2());
        nsb2.append(n2_content3());
        nsb2.append(n2_content4());
        nsb2.append(n2_content5());
        nsb2.append(n2_content6());
        nsb2.append(n2_content7());
        nsb2.append(n2_content8());
        nsb2.append(n2_content9());
        nsb2.append(n2_content10());
        nsb2.append(n2_content11());
        nsb2.append(n2_content12());
        nsb2.append(n2_content13());
        nsb2.append(n2_content14());
        nsb2.append(n2_content15());
        // StringBufferInputStream keeps only the low eight bits of each char. With every shown
        // content array empty, the first read returns -1.
        inputStream = new StringBufferInputStream(nsb2.toString());
        break;
      case 1:
        // The capacity matches n3_MAX_LEN; with one array there is no ordering to keep.
        StringBuffer nsb3 = new StringBuffer(972);
        nsb3.append(n3_content0());
        inputStream = new StringBufferInputStream(nsb3.toString());
        break;
    }
    return inputStream;
  }

	/**
	 * Appended third, between content1 and content3.
	 */
	private static final char[] n2_content2() {
		return new char[0];
	}

	private static final char[] n2_content4() {
		return new char[0];
	}

	private static final char[] n2_content5() {
		return new char[0];
	}

	private static final char[] n2_content7() {
		return new char[0];
	}

	private static final char[] n2_content8() {
		return new char[0];
	}

	private static final char[] n2_content9() {
		return new char[0];
	}

	private static final char[] n2_content11() {
		return new char[0];
	}

	private static final char[] n2_content12() {
		return new char[0];
	}

	private static final char[] n2_content13() {
		return new char[0];
	}

	/**
	 * Declared last but appended fifteenth, just before content15.
	 */
	private static final char[] n2_content14() {
		return new char[0];
	}

}
