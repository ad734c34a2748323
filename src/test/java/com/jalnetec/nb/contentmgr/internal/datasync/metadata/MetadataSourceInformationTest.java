/*
 * Sets up two selected cities, listed far-first, each with an empty content source. Once a current
 * location is set, getNextDatasetToUpdate must pick the city whose center lies nearest to it, not
 * the first one in the order.
 */
package com.jalnetec.nb.contentmgr.internal.datasync.metadata;

import static org.junit.Assert.assertEquals;

import com.jalnetec.nb.contentmgr.EnhancedDataCityInformation;
import com.jalnetec.nb.data.GPSPoint;

import java.util.Hashtable;

import org.junit.Test;

/**
 * With a current location, the selected city nearest to it is downloaded first.
 */
public class MetadataSourceInformationTest {

	@Test
	public void theNearestSelectedCityComesFirst() {
		Hashtable cities = new Hashtable();
		Hashtable textures = new Hashtable();
		String[] ids = { "FAR", "NEAR" };
		GPSPoint[] centers = { new GPSPoint(40.7, -74.0), new GPSPoint(33.2, -117.3) };
		for (int i = 0; i < ids.length; i++) {
			EnhancedDataCityInformation city = new EnhancedDataCityInformation(ids[i], "1", 100,
					ids[i], null, centers[i]);
			city.setSelection(true);
			cities.put(ids[i], city);
			textures.put(ids[i], new MetadataSourceInformation.ContentSource());
		}
		MetadataSourceInformation info = new MetadataSourceInformation();
		info.setCityList(cities);
		// The order puts FAR first, so a plain walk through the order would choose FAR.
		info.setCityOrder(ids);
		info.setContentSources(textures, (byte) 3);
		// (33.0, -117.0) lies within a degree of NEAR's center and more than 40 degrees of
		// longitude from FAR's.
		info.setCurrentLocation(new GPSPoint(33.0, -117.0));
		assertEquals("NEAR", info.getNextDatasetToUpdate().getDatasetId());
	}
}
