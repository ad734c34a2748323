package com.alvatec.common.internal;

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

}
