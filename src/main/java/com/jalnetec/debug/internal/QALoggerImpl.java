package com.jalnetec.debug.internal;

import com.jalnetec.debug.ILogger;
import com.jalnetec.nb.internal.NimStore;
import com.jalnetec.pal.store.NimRecordEnumerator;
import com.jalnetec.pal.store.NimStoreException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * <code>QALoggerImpl</code> is the QA log: records written big-endian
 * between onStartRecord and onEndRecord (bytes written outside a record are
 * dropped), kept in order, the oldest dropped
 * when the log would grow past its maximum size. Unless the log is kept in
 * memory only, each record is also stored in a record store, so the log
 * outlives the process until it is cleared.
 */
public class QALoggerImpl implements ILogger {

	/** the records, oldest first (byte[]) */
	private Vector records = new Vector();

	/** the store ids of the records (Integer), when stored */
	private Vector recordIds = new Vector();

	/** total bytes of the records */
	private int size;

	/** the largest size of the log in bytes */
	private long maxSize;

	/** the record being written */
	private ByteArrayOutputStream current = new ByteArrayOutputStream();

	private DataOutputStream out = new DataOutputStream(current);

	/** true between onStartRecord and onEndRecord; bytes written outside a record are dropped */
	private boolean recording;

	/** the record store, or null for a log in memory */
	private NimStore store;

	/**
	 * @param filesystem the name of the record store of the log
	 * @param destPath where the log is meant to go (not used by this
	 *            implementation)
	 * @param maxSize the largest size of the log in bytes
	 * @param prefix name prefix of the log (not used by this implementation)
	 * @param keepInMemory true to keep the log in memory only
	 * @throws IOException when the record store cannot be opened
	 */
	public QALoggerImpl(String filesystem, String destPath, long maxSize, String prefix, boolean keepInMemory)
			throws IOException {
		this.maxSize = maxSize;
		if (!keepInMemory) {
			try {
				store = NimStore.openNimStore(filesystem, true);
				loadStoredRecords();
			} catch (NimStoreException e) {
				throw new IOException(e.getMessage());
			}
		}
	}

	/**
	 * Reads the records already in the store, in the order of their ids.
	 */
	private void loadStoredRecords() throws NimStoreException {
		Vector ids = new Vector();
		NimRecordEnumerator en = store.enumerateRecords(null);
		while (en.hasNextElement()) {
			Integer id = new Integer(en.nextRecordId());
			int i = 0;
			while (i < ids.size() && ((Integer) ids.elementAt(i)).intValue() < id.intValue()) {
				i++;
			}
			ids.insertElementAt(id, i);
		}
		for (int i = 0; i < ids.size(); i++) {
			byte[] rec = store.getRecord(((Integer) ids.elementAt(i)).intValue());
			if (rec != null) {
				records.addElement(rec);
				recordIds.addElement(ids.elementAt(i));
				size += rec.length;
			}
		}
	}

	public synchronized void write(byte[] data, int offset, int length) {
		current.write(data, offset, length);
	}

	public synchronized void write(byte[] data) {
		current.write(data, 0, data.length);
	}

	public synchronized void writeByte(byte aByte) {
		current.write(aByte);
	}

	public synchronized void writeShort(short aShort) {
		try {
			out.writeShort(aShort);
		} catch (IOException e) {
			// a ByteArrayOutputStream does not fail
		}
	}

	public synchronized void writeInt(int aInt) {
		try {
			out.writeInt(aInt);
		} catch (IOException e) {
			// a ByteArrayOutputStream does not fail
		}
	}

	public synchronized void writeDouble(double aDouble) {
		try {
			out.writeDouble(aDouble);
		} catch (IOException e) {
			// a ByteArrayOutputStream does not fail
		}
	}

	public synchronized void writeFloat(float aFloat) {
		try {
			out.writeFloat(aFloat);
		} catch (IOException e) {
			// a ByteArrayOutputStream does not fail
		}
	}

	public synchronized void writeLong(long aLong) {
		try {
			out.writeLong(aLong);
		} catch (IOException e) {
			// a ByteArrayOutputStream does not fail
		}
	}

	/**
	 * Writes exactly maxlen bytes: the string's UTF-8 bytes, cut or padded
	 * with zeros.
	 */
	public synchronized void writeString(String aString, int maxlen) {
		byte[] b;
		try {
			b = aString == null ? new byte[0] : aString.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			b = aString.getBytes();
		}
		int n = Math.min(b.length, maxlen);
		current.write(b, 0, n);
		for (int i = n; i < maxlen; i++) {
			current.write(0);
		}
	}

	public synchronized void onStartRecord() {
		current.reset();
		recording = true;
	}

	/**
	 * Adds the record written since onStartRecord to the log.
	 */
	public synchronized void onEndRecord() {
		byte[] rec = current.toByteArray();
		current.reset();
		if (!recording) {
			return;
		}
		recording = false;
		if (rec.length == 0 || rec.length > maxSize) {
			return;
		}
		while (size + rec.length > maxSize && !records.isEmpty()) {
			removeOldest();
		}
		records.addElement(rec);
		size += rec.length;
		if (store != null) {
			try {
				recordIds.addElement(new Integer(store.addRecord(rec, 0, rec.length)));
			} catch (NimStoreException e) {
				// the record stays in memory only
				recordIds.addElement(new Integer(-1));
			}
		}
	}

	/**
	 * Drops the oldest record.
	 */
	private void removeOldest() {
		byte[] rec = (byte[]) records.elementAt(0);
		records.removeElementAt(0);
		size -= rec.length;
		if (store != null) {
			int id = ((Integer) recordIds.elementAt(0)).intValue();
			recordIds.removeElementAt(0);
			if (id >= 0) {
				try {
					store.deleteRecord(id);
				} catch (NimStoreException e) {
					// it is gone from the log in any case
				}
			}
		}
	}

	public synchronized void close() throws IOException {
		if (store != null) {
			try {
				store.closeNimStore();
			} catch (NimStoreException e) {
				throw new IOException(e.getMessage());
			} finally {
				store = null;
			}
		}
	}

	/**
	 * @return the log, oldest record first
	 */
	public synchronized InputStream getInputStream() {
		byte[] all = new byte[size];
		int pos = 0;
		for (int i = 0; i < records.size(); i++) {
			byte[] rec = (byte[]) records.elementAt(i);
			System.arraycopy(rec, 0, all, pos, rec.length);
			pos += rec.length;
		}
		return new ByteArrayInputStream(all);
	}

	/**
	 * @return the size of the log in bytes
	 */
	public synchronized int getSize() {
		return size;
	}

	/**
	 * Empties the log (and its store).
	 */
	public synchronized void clear() {
		records.removeAllElements();
		recordIds.removeAllElements();
		size = 0;
		current.reset();
		recording = false;
		if (store != null) {
			try {
				store.clearNimStore();
			} catch (NimStoreException e) {
				// the log is empty in memory
			}
		}
	}
}
