package com.jalnetec.ab.fileset;

import com.jalnetec.tps.Packer;

import java.io.IOException;
import java.util.Hashtable;

/**
 * A stored fileset: the files of one download, read from the fileset store. Files read are kept
 * in memory until clearCache.
 */
public class Fileset {

	private FilesetProperty property;

	private Hashtable       cache = new Hashtable();

	Fileset(FilesetProperty property) {
		this.property = property;
	}

	public FilesetProperty getProperty() {
		return property;
	}

	/**
	 * The number of stored files; 0 when the fileset is not stored.
	 */
	public int getFileCount() {
		return FilesetStore.getFileCount(property.getName());
	}

	/**
	 * @return the content of the file, or null when the fileset holds no such file
	 */
	public byte[] getFileData(String fileName) {

		byte[] data = (byte[]) cache.get(fileName);
		if (data == null) {
			data = FilesetStore.readFile(property.getName(), fileName);
			if (data != null) {
				cache.put(fileName, data);
			}
		}
		return data;
	}

	/**
	 * Reads a configuration file (a packed TPS tree), named as given or with ".tps" added.
	 * 
	 * @return its root element
	 * @throws FilesetException when there is no such file or it cannot be read
	 */
	public ConfigElement getConfigData(String fileName) throws FilesetException {

		byte[] data = getFileData(fileName);
		if (data == null) {
			data = getFileData(fileName + ".tps");
		}
		if (data == null) {
			throw new FilesetException(FilesetStore.ERROR_NOT_FOUND, "no file " + fileName
				+ " in fileset " + property.getName());
		}
		try {
			return new ConfigElement(new Packer(null).unpack(data, 0, data.length), property
				.getEncoding());
		}
		catch (IOException e) {
			throw new FilesetException(FilesetStore.ERROR_BAD_FILE, "bad file " + fileName
				+ " in fileset " + property.getName() + ": " + e.getMessage());
		}
	}

	public void clearCache() {
		cache.clear();
	}

	/**
	 * Removes the fileset from the store.
	 */
	public void delete() {

		cache.clear();
		FilesetStore.delete(property.getName());
	}
}
