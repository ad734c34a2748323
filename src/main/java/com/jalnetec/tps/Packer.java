package com.jalnetec.tps;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Turns a TPS tree into bytes and back.
 * <p>
 * The format names every element and attribute itself, so it needs nothing from the template
 * library. An element is written as: name (modified UTF-8 with a 2-byte length, as
 * DataOutputStream.writeUTF), attribute count (int), each attribute as name (UTF) + value length
 * (int) + value bytes, child count (int), then each child the same way. Integers are big-endian.
 */
public class Packer {

	private byte[] value;

	/**
	 * @param templates the network's template library; not consulted by this format
	 */
	public Packer(Object templates) {
	}

	/**
	 * Packs the tree rooted at e; the result is read with valuelen and valueinto.
	 */
	public void start(TPSElement e) {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bout);
		try {
			write(out, e);
			out.flush();
		} catch (IOException ex) {
			// a ByteArrayOutputStream does not fail
			throw new RuntimeException(ex.toString());
		}
		value = bout.toByteArray();
	}

	public int valuelen() {
		return value.length;
	}

	/**
	 * Copies the packed bytes into buf at off.
	 */
	public void valueinto(byte[] buf, int off) {
		System.arraycopy(value, 0, buf, off, value.length);
	}

	public void close() {
		value = null;
	}

	/**
	 * Reads one packed tree from buf.
	 *
	 * @throws IOException when the bytes end early or are not a packed tree
	 */
	public TPSElement unpack(byte[] buf, int off, int len) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf, off, len));
		return read(in);
	}

	private static void write(DataOutputStream out, TPSElement e) throws IOException {
		out.writeUTF(e.getName());
		int n = e.attrNames.size();
		out.writeInt(n);
		for (int i = 0; i < n; i++) {
			String a = (String) e.attrNames.elementAt(i);
			byte[] v = (byte[]) e.attrs.get(a);
			out.writeUTF(a);
			out.writeInt(v.length);
			out.write(v);
		}
		n = e.children.size();
		out.writeInt(n);
		for (int i = 0; i < n; i++) {
			write(out, (TPSElement) e.children.elementAt(i));
		}
	}

	private static TPSElement read(DataInputStream in) throws IOException {
		TPSElement e = new TPSElement(in.readUTF());
		int n = in.readInt();
		if (n < 0) {
			throw new IOException("bad attribute count " + n);
		}
		for (int i = 0; i < n; i++) {
			String a = in.readUTF();
			int len = in.readInt();
			if (len < 0 || len > in.available()) {
				throw new IOException("bad attribute length " + len);
			}
			byte[] v = new byte[len];
			in.readFully(v);
			e.putAttr(a, v);
		}
		n = in.readInt();
		if (n < 0) {
			throw new IOException("bad child count " + n);
		}
		for (int i = 0; i < n; i++) {
			e.addChild(read(in));
		}
		return e;
	}
}
