package com.jalnetec.nb.contentmgr.internal.datasync.metadata;

import com.jalnetec.nb.contentmgr.EnhancedDataCityInformation;
import com.jalnetec.nb.data.Box;
import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.data.internal.DataItemIdentifier;
import com.jalnetec.nb.internal.NimStore;
import com.jalnetec.util.internal.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The items (files) of each enhanced content dataset with their versions, sizes and areas, and
 * which version of each is on the device. City model datasets come from "metadata-manifest"
 * replies; motorway junction and realistic sign datasets are made from the metadata, their items
 * added as navigation asks for them. A copy is kept in its own store between runs, saved on
 * every change.
 */
public class ManifestInformation {

	private static final String MANIFEST_STORE_NAME = "enhancedDataManifestStore";

	private static final byte MANIFEST_STORE_VERSION = 1;

	/** dataset id to Dataset */
	private Hashtable datasets = new Hashtable();

	/**
	 * One dataset: its id, data type, manifest version and items.
	 */
	public static class Dataset {
		private String dataSetId;

		private byte type;

		private String version;

		private Vector contentDetails = new Vector();

		public void setDataSetId(String id) {
			this.dataSetId = id;
		}

		public void setType(byte type) {
			this.type = type;
		}

		public void addContentDetails(ContentDetail detail) {
			contentDetails.addElement(detail);
		}

		/** @return the items (ContentDetail) */
		public Vector getContentDetails() {
			return contentDetails;
		}

		ContentDetail find(String fileId) {
			for (int i = 0; i < contentDetails.size(); i++) {
				ContentDetail cd = (ContentDetail) contentDetails.elementAt(i);
				if (cd.fileId != null && cd.fileId.equals(fileId))
					return cd;
			}
			return null;
		}
	}

	/**
	 * One item: file id, version, size in bytes, the corners of its area, and the version on the
	 * device (null when not downloaded).
	 */
	public static class ContentDetail {
		private String fileId;

		private String version;

		private int size;

		private double point1Lat;

		private double point1Lon;

		private double point2Lat;

		private double point2Lon;

		private String downloadedVersion;

		public String getFileId() {
			return fileId;
		}

		public void setFileId(String fileId) {
			this.fileId = fileId;
		}

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public void setSize(int size) {
			this.size = size;
		}

		public void setPoint1(double lat, double lon) {
			this.point1Lat = lat;
			this.point1Lon = lon;
		}

		public void setPoint2(double lat, double lon) {
			this.point2Lat = lat;
			this.point2Lon = lon;
		}

		public double getPoint1Lat() {
			return point1Lat;
		}

		public double getPoint1Lon() {
			return point1Lon;
		}

		public double getPoint2Lat() {
			return point2Lat;
		}

		public double getPoint2Lon() {
			return point2Lon;
		}

		boolean isCurrent() {
			return downloadedVersion != null && downloadedVersion.equalsIgnoreCase(version);
		}
	}

	public ManifestInformation() {
	}

	public void addDataset(String datasetId, Dataset dataset) {
		datasets.put(datasetId, dataset);
	}

	/** @return dataset id to Dataset */
	public Hashtable getDatasets() {
		return datasets;
	}

	private ContentDetail find(DataItemIdentifier did) {
		Dataset ds = (Dataset) datasets.get(did.getDatasetId());
		return ds == null ? null : ds.find(did.getDataItemId());
	}

	/**
	 * Gives every dataset the manifest version the metadata lists for it.
	 */
	public void setDatasetVersions(MetadataSourceInformation metadata) {
		if (metadata == null)
			return;
		Enumeration e = datasets.elements();
		while (e.hasMoreElements()) {
			Dataset ds = (Dataset) e.nextElement();
			ds.version = metadata.getManifestVersion(ds.type, ds.dataSetId);
		}
		save();
	}

	/**
	 * Adds the motorway junction (type 1) and realistic sign (type 4) datasets the metadata names,
	 * without items.
	 */
	public void createMJOAndSARManifest(MetadataSourceInformation metadata) {
		if (metadata == null)
			return;
		addEmptyDataset(metadata, (byte) 1, metadata.getMotorwayJunctionObjectsDatasetId());
		addEmptyDataset(metadata, (byte) 4, metadata.getRealisticSignsDatasetId());
		save();
	}

	private void addEmptyDataset(MetadataSourceInformation metadata, byte type, String id) {
		if (id == null || datasets.containsKey(id))
			return;
		Dataset ds = new Dataset();
		ds.setDataSetId(id);
		ds.setType(type);
		ds.version = metadata.getManifestVersion(type, id);
		datasets.put(id, ds);
	}

	/**
	 * Takes over from an older manifest what is still valid: its datasets this one lacks, the
	 * downloaded version of every item whose version is unchanged, and the items of datasets that
	 * came without any.
	 * 
	 * @return this manifest
	 */
	public ManifestInformation preserve(ManifestInformation old) {
		if (old != null) {
			Enumeration k = old.datasets.keys();
			while (k.hasMoreElements()) {
				Object id = k.nextElement();
				if (!datasets.containsKey(id))
					datasets.put(id, old.datasets.get(id));
			}
			Enumeration e = datasets.elements();
			while (e.hasMoreElements()) {
				Dataset ds = (Dataset) e.nextElement();
				Dataset oldDs = (Dataset) old.datasets.get(ds.dataSetId);
				if (oldDs == null)
					continue;
				if (ds.contentDetails.isEmpty()) {
					ds.contentDetails = oldDs.contentDetails;
					continue;
				}
				for (int i = 0; i < ds.contentDetails.size(); i++) {
					ContentDetail cd = (ContentDetail) ds.contentDetails.elementAt(i);
					ContentDetail oldCd = oldDs.find(cd.fileId);
					if (oldCd != null && oldCd.downloadedVersion != null
							&& oldCd.downloadedVersion.equalsIgnoreCase(cd.version))
						cd.downloadedVersion = oldCd.downloadedVersion;
				}
			}
		}
		save();
		return this;
	}

	/**
	 * Drops the datasets the metadata no longer lists.
	 */
	public void removeDeletedManifests(MetadataSourceInformation metadata) {
		if (metadata == null)
			return;
		Enumeration e = datasets.elements();
		Vector gone = new Vector();
		while (e.hasMoreElements()) {
			Dataset ds = (Dataset) e.nextElement();
			Hashtable sources = ds.type >= 0 && ds.type < 5 ? metadata.getContentSources(ds.type) : null;
			if (sources == null || !sources.containsKey(ds.dataSetId))
				gone.addElement(ds.dataSetId);
		}
		for (int i = 0; i < gone.size(); i++)
			datasets.remove(gone.elementAt(i));
		save();
	}

	/**
	 * Drops the city model datasets of the cities that are not selected.
	 */
	public void updateSelectedCities(EnhancedDataCityInformation[] cities,
			MetadataSourceInformation metadata) {
		if (cities == null)
			return;
		for (int i = 0; i < cities.length; i++) {
			Dataset ds = (Dataset) datasets.get(cities[i].getCityID());
			if (!cities[i].isSelected() && ds != null && ds.type == 0)
				datasets.remove(cities[i].getCityID());
		}
		save();
	}

	/**
	 * @return the areas of the city's model tiles, each named by its file id; null when the city
	 *         has no manifest
	 */
	public Box[] getAllTileInfoByCity(String cityId) {
		Dataset ds = (Dataset) datasets.get(cityId);
		if (ds == null)
			return null;
		Box[] boxes = new Box[ds.contentDetails.size()];
		for (int i = 0; i < boxes.length; i++) {
			ContentDetail cd = (ContentDetail) ds.contentDetails.elementAt(i);
			boxes[i] = new Box(new GPSPoint(cd.point1Lat, cd.point1Lon), new GPSPoint(cd.point2Lat,
					cd.point2Lon));
			boxes[i].setName(cd.fileId);
		}
		return boxes;
	}

	/**
	 * @return the ids of the dataset's items; none when the dataset is unknown
	 */
	public DataItemIdentifier[] getDataItemIDs(String datasetId) {
		Dataset ds = (Dataset) datasets.get(datasetId);
		if (ds == null)
			return new DataItemIdentifier[0];
		DataItemIdentifier[] ids = new DataItemIdentifier[ds.contentDetails.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = DataItemIdentifier.create(ds.type, datasetId,
					((ContentDetail) ds.contentDetails.elementAt(i)).fileId);
		}
		return ids;
	}

	/** @return the item's size in bytes, 0 when unknown */
	public int getDataItemSize(DataItemIdentifier did) {
		ContentDetail cd = find(did);
		return cd == null ? 0 : cd.size;
	}

	/** @return the bytes of the dataset's items that are current on the device */
	public int downloadedDataSize(String datasetId) {
		Dataset ds = (Dataset) datasets.get(datasetId);
		int total = 0;
		for (int i = 0; ds != null && i < ds.contentDetails.size(); i++) {
			ContentDetail cd = (ContentDetail) ds.contentDetails.elementAt(i);
			if (cd.isCurrent())
				total += cd.size;
		}
		return total;
	}

	/** @return true unless the item's manifest version is on the device */
	public boolean isUpdateNeeded(DataItemIdentifier did) {
		ContentDetail cd = find(did);
		return cd == null || !cd.isCurrent();
	}

	/**
	 * Records that the item's manifest version is now on the device.
	 * 
	 * @return true when this completed a city model dataset
	 */
	public boolean onDataUpdateComplete(MetadataSourceInformation metadata, DataItemIdentifier did) {
		Dataset ds = (Dataset) datasets.get(did.getDatasetId());
		ContentDetail cd = ds == null ? null : ds.find(did.getDataItemId());
		if (cd == null)
			return false;
		cd.downloadedVersion = cd.version;
		save();
		if (ds.type != 0)
			return false;
		for (int i = 0; i < ds.contentDetails.size(); i++) {
			if (!((ContentDetail) ds.contentDetails.elementAt(i)).isCurrent())
				return false;
		}
		return true;
	}

	/**
	 * Sets the version wanted of an item, adding the item (and its dataset) when new.
	 */
	public void updateDataVersion(DataItemIdentifier did, String version) {
		Dataset ds = (Dataset) datasets.get(did.getDatasetId());
		if (ds == null) {
			ds = new Dataset();
			ds.setDataSetId(did.getDatasetId());
			ds.setType(did.getDataType());
			datasets.put(did.getDatasetId(), ds);
		}
		ContentDetail cd = ds.find(did.getDataItemId());
		if (cd == null) {
			cd = new ContentDetail();
			cd.setFileId(did.getDataItemId());
			ds.addContentDetails(cd);
		}
		cd.setVersion(version);
		save();
	}

	/** @return the manifest version of the item's dataset, or null */
	public String getManifestVersion(DataItemIdentifier did) {
		Dataset ds = (Dataset) datasets.get(did.getDatasetId());
		return ds == null ? null : ds.version;
	}

	/**
	 * Forgets every dataset and deletes the stored copy.
	 */
	public void masterClear() {
		datasets.clear();
		try {
			NimStore.deleteNimStore(MANIFEST_STORE_NAME);
		} catch (Exception e) {
			Logger.edmInfo(e);
		}
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("ManifestInformation:");
		Enumeration e = datasets.elements();
		while (e.hasMoreElements()) {
			Dataset ds = (Dataset) e.nextElement();
			sb.append(' ').append(ds.dataSetId).append('/').append(ds.type).append(" v")
					.append(ds.version).append(" (").append(ds.contentDetails.size()).append(" items)");
		}
		return sb.toString();
	}

	private static void writeString(DataOutputStream out, String s) throws java.io.IOException {
		out.writeBoolean(s != null);
		if (s != null)
			out.writeUTF(s);
	}

	private static String readString(DataInputStream in) throws java.io.IOException {
		return in.readBoolean() ? in.readUTF() : null;
	}

	/**
	 * Writes this manifest as record 1 of its store; failures are only logged.
	 */
	private void save() {
		NimStore store = null;
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bout);
			out.writeUTF(MANIFEST_STORE_NAME);
			out.writeByte(MANIFEST_STORE_VERSION);
			out.writeInt(datasets.size());
			Enumeration e = datasets.elements();
			while (e.hasMoreElements()) {
				Dataset ds = (Dataset) e.nextElement();
				writeString(out, ds.dataSetId);
				out.writeByte(ds.type);
				writeString(out, ds.version);
				out.writeInt(ds.contentDetails.size());
				for (int i = 0; i < ds.contentDetails.size(); i++) {
					ContentDetail cd = (ContentDetail) ds.contentDetails.elementAt(i);
					writeString(out, cd.fileId);
					writeString(out, cd.version);
					out.writeInt(cd.size);
					out.writeDouble(cd.point1Lat);
					out.writeDouble(cd.point1Lon);
					out.writeDouble(cd.point2Lat);
					out.writeDouble(cd.point2Lon);
					writeString(out, cd.downloadedVersion);
				}
			}
			out.flush();
			byte[] data = bout.toByteArray();
			store = NimStore.openNimStore(MANIFEST_STORE_NAME, true);
			if (store.getNumRecords() > 0)
				store.setRecord(1, data, 0, data.length);
			else
				store.addRecord(data, 0, data.length);
		} catch (Exception e) {
			Logger.edmWarning(e);
		} finally {
			if (store != null) {
				try {
					store.closeNimStore();
				} catch (Exception e) {
					Logger.edmWarning(e);
				}
			}
		}
	}

	/**
	 * @return the manifest kept from an earlier run, or null when there is none (or it cannot be
	 *         read)
	 */
	public static ManifestInformation getPersistentCopy() {
		NimStore store = null;
		try {
			store = NimStore.openNimStore(MANIFEST_STORE_NAME, true);
			if (store.getNumRecords() == 0)
				return null;
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			if (!MANIFEST_STORE_NAME.equals(in.readUTF()) || in.readByte() != MANIFEST_STORE_VERSION)
				return null;
			ManifestInformation result = new ManifestInformation();
			int n = in.readInt();
			for (int d = 0; d < n; d++) {
				Dataset ds = new Dataset();
				ds.dataSetId = readString(in);
				ds.type = in.readByte();
				ds.version = readString(in);
				int items = in.readInt();
				for (int i = 0; i < items; i++) {
					ContentDetail cd = new ContentDetail();
					cd.fileId = readString(in);
					cd.version = readString(in);
					cd.size = in.readInt();
					cd.point1Lat = in.readDouble();
					cd.point1Lon = in.readDouble();
					cd.point2Lat = in.readDouble();
					cd.point2Lon = in.readDouble();
					cd.downloadedVersion = readString(in);
					ds.contentDetails.addElement(cd);
				}
				result.datasets.put(ds.dataSetId, ds);
			}
			return result;
		} catch (Exception e) {
			Logger.edmWarning(e);
			return null;
		} finally {
			if (store != null) {
				try {
					store.closeNimStore();
				} catch (Exception e) {
					Logger.edmWarning(e);
				}
			}
		}
	}
}
