package com.jalnetec.debug;

/**
 * Defines the levels of debugging information. The values are bits, so that
 * they can be combined in a level filter.
 */
public interface IDebugLevel {

	/** Error level. */
	public static final byte DEBUG_LEVEL_ERROR = 1;

	/** Severe level. */
	public static final byte DEBUG_LEVEL_SEVERE = 2;

	/** Warning level. */
	public static final byte DEBUG_LEVEL_WARNING = 4;

	/** Informational level. */
	public static final byte DEBUG_LEVEL_INFO = 8;
}
