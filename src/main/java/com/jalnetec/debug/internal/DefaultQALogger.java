package com.jalnetec.debug.internal;

import com.jalnetec.debug.ILogger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * <code>DefaultQALogger</code> is the QA logger in place before QALogger.init:
 * it keeps nothing, so the log is empty.
 */
public class DefaultQALogger implements ILogger {

	public void write(byte[] data, int offset, int length) {
	}

	public void write(byte[] data) {
	}

	public void writeByte(byte aByte) {
	}

	public void writeShort(short aShort) {
	}

	public void writeInt(int aInt) {
	}

	public void writeDouble(double aDouble) {
	}

	public void writeFloat(float aFloat) {
	}

	public void writeLong(long aLong) {
	}

	public void writeString(String aString, int maxlen) {
	}

	public void onStartRecord() {
	}

	public void onEndRecord() {
	}

	public void close() {
	}

	/**
	 * @return an empty stream
	 */
	public InputStream getInputStream() {
		return new ByteArrayInputStream(new byte[0]);
	}

	/**
	 * @return 0
	 */
	public int getSize() {
		return 0;
	}

	public void clear() {
	}
}
