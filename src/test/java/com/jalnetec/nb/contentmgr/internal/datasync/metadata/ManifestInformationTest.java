/*
 * Builds manifests by hand and checks the download bookkeeping. Each item needs an update until it
 * is reported complete at its current version, onDataUpdateComplete returns true only when a
 * dataset's last item arrives, and preserve carries over from an older manifest whatever state is
 * still valid for the new versions.
 */
package com.jalnetec.nb.contentmgr.internal.datasync.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalnetec.nb.data.Box;
import com.jalnetec.nb.data.internal.DataItemIdentifier;

import org.junit.Test;

/**
 * An item needs an update until its manifest version is on the device; a city dataset completes
 * with its last tile; a newer manifest keeps what is still current of an older one.
 */
public class ManifestInformationTest {

	/**
	 * One city dataset of type 0 whose tiles share a version; tile i has size 100 * (i + 1) and
	 * spans latitude 33 + i to 34 + i.
	 */
	private static ManifestInformation city(String id, String[] files, String version) {
		ManifestInformation m = new ManifestInformation();
		ManifestInformation.Dataset ds = new ManifestInformation.Dataset();
		ds.setDataSetId(id);
		ds.setType((byte) 0);
		for (int i = 0; i < files.length; i++) {
			ManifestInformation.ContentDetail cd = new ManifestInformation.ContentDetail();
			cd.setFileId(files[i]);
			cd.setVersion(version);
			cd.setSize(100 * (i + 1));
			cd.setPoint1(33 + i, -117);
			cd.setPoint2(34 + i, -116);
			ds.addContentDetails(cd);
		}
		m.addDataset(id, ds);
		return m;
	}

	@Test
	public void tilesCompleteTheCityAndSurviveAnUnchangedManifest() {
		ManifestInformation m = city("LV", new String[] { "t1", "t2" }, "1");
		DataItemIdentifier t1 = DataItemIdentifier.create((byte) 0, "LV", "t1");
		DataItemIdentifier t2 = DataItemIdentifier.create((byte) 0, "LV", "t2");
		assertEquals(2, m.getDataItemIDs("LV").length);
		assertTrue(m.isUpdateNeeded(t1));
		// One of two tiles is done, so the city is not yet complete.
		assertFalse(m.onDataUpdateComplete(null, t1));
		assertFalse(m.isUpdateNeeded(t1));
		// Only t1 counts so far: 100.
		assertEquals(100, m.downloadedDataSize("LV"));
		assertTrue(m.onDataUpdateComplete(null, t2));
		// Completing t2 finishes the city and brings the total to 100 + 200 = 300.
		assertEquals(300, m.downloadedDataSize("LV"));

		Box[] tiles = m.getAllTileInfoByCity("LV");
		assertEquals("t2", tiles[1].getName());
		// t2 is tile i = 1, so its box tops out at 34 + 1 = 35.
		assertEquals(35, tiles[1].getMaximumLatitude(), 1e-9);

		// same version: still current; new version: to be downloaded again
		ManifestInformation same = city("LV", new String[] { "t1", "t2" }, "1").preserve(m);
		assertFalse(same.isUpdateNeeded(t2));
		// Moving from version "1" to "2" makes the tile needed again and resets the downloaded
		// total to 0.
		ManifestInformation newer = city("LV", new String[] { "t1", "t2" }, "2").preserve(m);
		assertTrue(newer.isUpdateNeeded(t2));
		assertEquals(0, newer.downloadedDataSize("LV"));
	}

	@Test
	public void itemsAskedByVersionAreAddedAndOlderDatasetsKept() {
		ManifestInformation m = city("LV", new String[] { "t1" }, "1");
		DataItemIdentifier sign = DataItemIdentifier.create((byte) 4, "SIGNS", "s9");
		// An item outside every dataset is tracked by the version it is asked for; raising that to
		// "4" after completion makes it needed again.
		m.updateDataVersion(sign, "3");
		assertTrue(m.isUpdateNeeded(sign));
		assertFalse(m.onDataUpdateComplete(null, sign));
		assertFalse(m.isUpdateNeeded(sign));
		m.updateDataVersion(sign, "4");
		assertTrue(m.isUpdateNeeded(sign));

		ManifestInformation fresh = new ManifestInformation().preserve(m);
		// The new manifest has no datasets of its own, yet preserve keeps both LV and SIGNS from
		// the old one.
		assertEquals(2, fresh.getDatasets().size());
	}
}
