package com.jalnetec.nb.internal.network;

import com.jalnetec.util.stream.StreamException;
import com.jalnetec.util.stream.StreamIOException;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes client frames: the target name (2-byte length + modified UTF-8, as
 * DataOutputStream.writeUTF), the body length (4 bytes, big-endian), then the body.
 */
public class MuxOutputStream {

	private DataOutputStream out;

	public MuxOutputStream(OutputStream out) {
		this.out = new DataOutputStream(out);
	}

	/**
	 * Writes one frame.
	 *
	 * @return the number of bytes written
	 */
	public int output(String target, byte[] buf) throws StreamException {
		int before = out.size();
		try {
			out.writeUTF(target);
			out.writeInt(buf.length);
			out.write(buf);
			out.flush();
		} catch (IOException e) {
			throw new StreamIOException(e.toString());
		}
		return out.size() - before;
	}
}
