/*
 * Builds one vector-tile element at tile 3, 7, zoom 12, adds it to a VectorTilesImpl cache and
 * looks it up by coordinates.
 */
package com.jalnetec.nb.vectormap.internal;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.jalnetec.nb.data.DataVectorTile;
import com.jalnetec.nb.navigation.Preferences;
import com.jalnetec.nb.navigation.VectorMapProperty;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.attrio.tpsuint;

import org.junit.Test;

/**
 * The tile cache keeps a tile under its x, y and zoom level.
 */
public class VectorTilesImplTest {

	@Test
	public void aTileIsFoundOnlyAtItsOwnZoomLevel() {
		VectorTilesImpl tiles = new VectorTilesImpl(new VectorMapProperty(Preferences.getInstance()));
		MutableTPSElement e = new MutableTPSElement("vector-tile");
		tpsuint.set(e, "tx", 3);
		tpsuint.set(e, "ty", 7);
		tpsuint.set(e, "tz", 12);
		tiles.addTile(new DataVectorTile(e));
		// Both lookups pass false and 0 as the last two arguments, so only the zoom differs and
		// the zoom-14 lookup must miss.
		assertNotNull(tiles.getTile(3, 7, 12, false, 0));
		assertNull(tiles.getTile(3, 7, 14, false, 0));
	}
}
