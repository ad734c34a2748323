/*
 * Packs a MutableTPSElement tree with one Packer into a byte array and unpacks it with a second
 * Packer, then reads values back through the typed attribute helpers. Packing is three calls in
 * order: start with the root, valuelen for the size, and valueinto to write the bytes. unpack
 * takes the buffer, an offset and a length, and returns a read-only element tree. The tests cover
 * every attribute type, child order and names, missing attributes and a truncated buffer.
 */
package com.jalnetec.tps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalnetec.tps.attrio.TPSAttribute;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsdouble;
import com.jalnetec.tps.attrio.tpsfloat;
import com.jalnetec.tps.attrio.tpsint;
import com.jalnetec.tps.attrio.tpslong;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;
import com.jalnetec.tps.attrio.tpsulong;

import java.util.Enumeration;

import org.junit.Test;

/**
 * Packer turns a tree into bytes and back without losing any attribute type, name or child order.
 */
public class PackerTest {

	/**
	 * Writes at offset 3 into a buffer three bytes longer than the packed value, then unpacks from
	 * offset 3; code that ignored the offset would read the three leading zero bytes and fail.
	 */
	private static TPSElement roundTrip(TPSElement e) throws Exception {
		Packer p = new Packer(null);
		p.start(e);
		byte[] buf = new byte[3 + p.valuelen()];
		p.valueinto(buf, 3);
		p.close();
		return new Packer(null).unpack(buf, 3, buf.length - 3);
	}

	@Test
	public void everyAttributeTypeSurvives() throws Exception {
		MutableTPSElement root = new MutableTPSElement("query");
		MutableTPSElement q = new MutableTPSElement("location", root);
		// Characters outside Latin-1 check that the string encoding survives in both directions.
		tpsstr.set(q, "str", "Caf\u00e9 \u6771\u4eac");
		tpsstr.set(q, "empty", "");
		// 0xffffffff is the largest unsigned 32-bit value; it must come back as a positive long,
		// not as -1.
		tpsuint.set(q, "uint-max", 0xffffffffL);
		tpsuint.set(q, "uint", 8128);
		tpsint.set(q, "int", -42);
		tpslong.set(q, "long", -1234567890123L);
		tpslong.set(q, "ulong", 0x7fffffffffffffffL);
		tpsfloat.set(q, "float", -3.25f);
		tpsdouble.set(q, "double", 37.38712345678);
		byte[] raw = new byte[] { 0, (byte) 0xff, 0x7f, (byte) 0x80 };
		TPSAttribute.setByteArray(q, "raw", raw);
		// An attribute with an empty value must still exist after the round trip, with length 0,
		// which is different from being absent.
		q.setAttr("packed", new byte[0]);

		TPSElement r = roundTrip(root);
		assertEquals("query", r.getName());
		TPSElement l = tpschild.getone(r, "location");
		assertSame(r, l.getParent());
		assertEquals("Caf\u00e9 \u6771\u4eac", tpsstr.get(l, "str"));
		assertEquals("", tpsstr.get(l, "empty"));
		assertEquals(0xffffffffL, tpsuint.get(l, "uint-max"));
		assertEquals(8128L, tpsuint.get(l, "uint"));
		assertEquals(-42, tpsint.get(l, "int"));
		// Read through tpsuint and cast back to int, the stored -42 is still -42, so both readers
		// see the same 32 bits.
		assertEquals(-42, (int) tpsuint.get(l, "int"));
		assertEquals(-1234567890123L, tpslong.get(l, "long"));
		assertEquals(0x7fffffffffffffffL, tpsulong.get(l, "ulong"));
		assertEquals(-3.25f, tpsfloat.get(l, "float"), 0f);
		assertEquals(37.38712345678, tpsdouble.get(l, "double"), 0d);
		assertArrayEquals(raw, TPSAttribute.getSafeByteArray(l, "raw"));
		// tpsstr.getSafeAttribute gives the raw bytes, identical to what the byte-array reader
		// returns.
		assertArrayEquals(raw, tpsstr.getSafeAttribute(l, "raw"));
		assertTrue(l.hasAttr("packed"));
		assertEquals(0, l.getAttr("packed").length);
	}

	@Test
	public void childrenKeepTheirOrderAndNames() throws Exception {
		MutableTPSElement root = new MutableTPSElement("reply");
		for (int i = 0; i < 5; i++) {
			// Even indices are named proxmatch, so children 0, 2 and 4 make the three matches
			// counted below.
			MutableTPSElement c = new MutableTPSElement(i % 2 == 0 ? "proxmatch" : "locmatch", root);
			tpsuint.set(c, "i", i);
			new MutableTPSElement("leaf", c);
		}
		TPSElement r = roundTrip(root);
		for (int i = 0; i < 5; i++) {
			TPSElement c = r.getChild(i);
			assertEquals(i % 2 == 0 ? "proxmatch" : "locmatch", c.getName());
			assertEquals(i, tpsuint.get(c, "i"));
			assertTrue(tpschild.exists(c, "leaf"));
		}
		// An index past the last child returns null rather than throwing.
		assertNull(r.getChild(5));
		int n = 0;
		for (Enumeration e = r.enumChildren("proxmatch"); e.hasMoreElements(); e.nextElement()) {
			n++;
		}
		assertEquals(3, n);
	}

	@Test
	public void missingAttributes() throws Exception {
		TPSElement r = roundTrip(new MutableTPSElement("reply"));
		assertNull(r.getAttr("x"));
		assertFalse(r.hasAttr("x"));
		// The safe readers give "" and an empty array for a missing attribute, while the plain
		// getters throw TPSAttributeNotFound.
		assertEquals("", tpsstr.getsafe(r, "x"));
		assertEquals(0, TPSAttribute.getSafeByteArray(r, "x").length);
		assertNull(tpschild.getone(r, "x"));
		try {
			tpsuint.get(r, "x");
			fail();
		} catch (TPSAttributeNotFound expected) {
		}
		try {
			tpsstr.get(r, "x");
			fail();
		} catch (TPSAttributeNotFound expected) {
		}
	}

	@Test(expected = java.io.IOException.class)
	public void truncatedBytesAreRejected() throws Exception {
		MutableTPSElement root = new MutableTPSElement("reply");
		tpsstr.set(root, "a", "value");
		Packer p = new Packer(null);
		p.start(root);
		byte[] buf = new byte[p.valuelen()];
		p.valueinto(buf, 0);
		// Cutting the last three bytes off a valid packing must make unpack throw IOException.
		new Packer(null).unpack(buf, 0, buf.length - 3);
	}
}
