/*
 * Drives QALoggerImpl in memory. Bytes count only between onStartRecord and onEndRecord, and the
 * oldest whole records are dropped to keep the size within the limit (8 in the last test).
 */
package com.jalnetec.debug.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.InputStream;

import org.junit.Test;

/**
 * The QA log in memory: whole records, fixed-length strings, the size limit.
 */
public class QALoggerImplTest {

	private static byte[] read(QALoggerImpl log) throws Exception {
		InputStream in = log.getInputStream();
		byte[] b = new byte[log.getSize()];
		// A negative read result counts as zero bytes, which passes only when the log is empty.
		assertEquals(b.length, in.read(b, 0, b.length) < 0 ? 0 : b.length);
		return b;
	}

	@Test
	public void recordsAreBigEndianAndStringsPadded() throws Exception {
		QALoggerImpl log = new QALoggerImpl("qa", "", 1000, "", true);
		log.onStartRecord();
		log.writeShort((short) 0x0102);
		log.writeInt(3);
		log.writeString("abc", 5);
		log.writeString("abcdef", 2);
		log.onEndRecord();
		assertEquals(13, log.getSize());
		// writeString pads "abc" with zeros to 5 bytes and cuts "abcdef" to 2, giving 2 + 4 + 5 +
		// 2 = 13 bytes.
		assertArrayEquals(new byte[] { 1, 2, 0, 0, 0, 3, 'a', 'b', 'c', 0, 0, 'a', 'b' }, read(log));
	}

	@Test
	public void bytesOutsideARecordAreDropped() throws Exception {
		QALoggerImpl log = new QALoggerImpl("qa", "", 1000, "", true);
		log.writeInt(7);
		log.onEndRecord();
		// The int was written outside a record, so it is not kept.
		assertEquals(0, log.getSize());
	}

	@Test
	public void oldestRecordsGiveWayAtTheLimit() throws Exception {
		QALoggerImpl log = new QALoggerImpl("qa", "", 8, "", true);
		for (int i = 1; i <= 3; i++) {
			log.onStartRecord();
			log.writeInt(i);
			log.onEndRecord();
		}
		assertEquals(8, log.getSize());
		// Three 4-byte records would need 12 bytes, so record 1 is dropped and records 2 and 3
		// fill the 8 bytes.
		assertArrayEquals(new byte[] { 0, 0, 0, 2, 0, 0, 0, 3 }, read(log));
		log.clear();
		assertEquals(0, log.getSize());
	}
}
