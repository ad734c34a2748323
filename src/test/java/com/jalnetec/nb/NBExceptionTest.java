/*
 * Checks what NBException keeps: the error code from every constructor used here, the message and
 * cause when they are given, and custom data that a setter can replace afterwards.
 */
package com.jalnetec.nb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.IOException;

import org.junit.Test;

/**
 * The SDK's checked exception: the code the error texts are chosen by, the
 * cause and the custom data.
 */
public class NBExceptionTest {

	@Test
	public void codeAndMessage() {
		NBException e = new NBException(2002);
		assertEquals(2002, e.getErrorCode());
		// Custom data stays null unless it is passed in or set.
		assertNull(e.getCustomData());
		NBException m = new NBException(4, "no results", "no results");
		assertEquals(4, m.getErrorCode());
		assertEquals("no results", m.getMessage());
		assertEquals("no results", m.getCustomData());
	}

	@Test
	public void causeIsKept() {
		IOException io = new IOException("socket closed");
		NBException e = new NBException(2006, io);
		assertEquals(2006, e.getErrorCode());
		assertSame(io, e.getCause());
		// Built from a code and a cause alone, the exception takes the cause's message as its own.
		assertEquals("socket closed", e.getMessage());
		NBException f = new NBException(6502, "rename failed", io);
		assertSame(io, f.getCause());
	}

	@Test
	public void customDataCarriesTheFailedItem() {
		NBException e = new NBException(2);
		Object tile = new Object();
		// The setter lets a caller attach the item that failed after the exception is built.
		e.setCustomData(tile);
		assertSame(tile, e.getCustomData());
	}

	@Test
	public void internalErrorHasCode66() {
		// InternalError is a static instance that reports code 66.
		assertEquals(66, NBException.InternalError.getErrorCode());
	}
}
