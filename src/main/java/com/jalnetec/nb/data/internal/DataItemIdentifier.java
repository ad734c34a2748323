package com.jalnetec.nb.data.internal;

/**
 * Names a piece of enhanced content: its data type (0 city models, 1 junctions, 2 and 3
 * textures, 4 realistic signs), the dataset it belongs to and, for a single item, the item id.
 * An identifier without an item id stands for the whole dataset. Identifiers are equal when all
 * three parts are equal.
 */
public class DataItemIdentifier {

	private byte dataType;

	private String datasetId;

	private String dataItemId;

	private DataItemIdentifier(byte dataType, String datasetId, String dataItemId) {
		this.dataType = dataType;
		this.datasetId = datasetId;
		this.dataItemId = dataItemId;
	}

	/**
	 * @return the identifier of a whole dataset
	 */
	public static DataItemIdentifier create(byte dataType, String datasetId) {
		return new DataItemIdentifier(dataType, datasetId, null);
	}

	/**
	 * @return the identifier of one item of a dataset
	 */
	public static DataItemIdentifier create(byte dataType, String datasetId, String dataItemId) {
		return new DataItemIdentifier(dataType, datasetId, dataItemId);
	}

	/**
	 * @throws IllegalArgumentException when o is not a DataItemIdentifier
	 */
	public static void verifyIsDataItemIdentifier(Object o) {
		if (!(o instanceof DataItemIdentifier)) {
			throw new IllegalArgumentException("not a DataItemIdentifier: " + o);
		}
	}

	public byte getDataType() {
		return dataType;
	}

	public String getDatasetId() {
		return datasetId;
	}

	/**
	 * @return the item id, or null for a dataset
	 */
	public String getDataItemId() {
		return dataItemId;
	}

	public boolean isDataset() {
		return dataItemId == null;
	}

	/**
	 * @return true for both texture types (2 and 3)
	 */
	public boolean isTexture() {
		return dataType == 2 || dataType == 3;
	}

	public boolean equals(Object o) {
		if (!(o instanceof DataItemIdentifier)) {
			return false;
		}
		DataItemIdentifier d = (DataItemIdentifier) o;
		return d.dataType == dataType && same(d.datasetId, datasetId) && same(d.dataItemId, dataItemId);
	}

	private static boolean same(String a, String b) {
		return (a == null) ? b == null : a.equals(b);
	}

	public int hashCode() {
		int h = dataType;
		if (datasetId != null)
			h = h * 31 + datasetId.hashCode();
		if (dataItemId != null)
			h = h * 31 + dataItemId.hashCode();
		return h;
	}

	/**
	 * @return type/dataset or type/dataset/item, e.g. "0/SF/tile12"
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(dataType).append('/').append(datasetId);
		if (dataItemId != null)
			sb.append('/').append(dataItemId);
		return sb.toString();
	}
}
