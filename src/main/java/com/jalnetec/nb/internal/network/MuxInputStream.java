package com.jalnetec.nb.internal.network;

import com.jalnetec.nb.NBException;
import com.jalnetec.tps.Packer;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.util.stream.StreamEOFException;
import com.jalnetec.util.stream.StreamIOException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads server frames: kind (1 byte), request id (1 byte), payload length (4 bytes, big-endian),
 * payload. Kinds: 'R' reply (payload = packed reply element), 'I' iden reply (packed "iden"
 * element), 'P' progress (payload = int percent), 'E' server error (payload = int error code +
 * writeUTF message).
 */
public class MuxInputStream {

	private INetwork net;

	private DataInputStream in;

	public MuxInputStream(INetwork net, InputStream in) {
		this.net = net;
		this.in = new DataInputStream(in);
	}

	/**
	 * Reads the next frame.
	 *
	 * @throws StreamEOFException when the stream ends between frames
	 * @throws StreamIOException when reading fails or the frame is not understood
	 */
	public InboundPacket input() throws StreamEOFException, StreamIOException {
		int kind;
		try {
			kind = in.read();
		} catch (IOException e) {
			throw new StreamIOException(e.toString());
		}
		if (kind < 0) {
			throw new StreamEOFException("end of stream");
		}
		try {
			byte id = in.readByte();
			int len = in.readInt();
			if (len < 0) {
				throw new IOException("bad frame length " + len);
			}
			byte[] payload = new byte[len];
			in.readFully(payload);
			switch (kind) {
			case 'R':
				return InboundPacket.element(InboundPacket.REPLY, id, unpack(payload));
			case 'I':
				return InboundPacket.element(InboundPacket.IDEN, id, unpack(payload));
			case 'P':
				return InboundPacket.progress(id, readPayload(payload).readInt());
			case 'E': {
				DataInputStream p = readPayload(payload);
				int code = p.readInt();
				return InboundPacket.error(InboundPacket.SERVER_ERROR, id,
						new NBException(code, p.readUTF()));
			}
			default:
				throw new IOException("unknown frame kind " + kind);
			}
		} catch (IOException e) {
			throw new StreamIOException(e.toString());
		}
	}

	private TPSElement unpack(byte[] payload) throws IOException {
		return new Packer(net.getTemplateLibrary()).unpack(payload, 0, payload.length);
	}

	private static DataInputStream readPayload(byte[] payload) {
		return new DataInputStream(new ByteArrayInputStream(payload));
	}

	public void close() {
		try {
			in.close();
		} catch (IOException e) {
			// nothing left to do
		}
	}
}
