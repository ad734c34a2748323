/*
 * Collects a window of vector-tile children into vectorTiles, skipping a given number of tiles and
 * keeping at most a given count.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.DataVectorTile;
import com.jalnetec.tps.TPSElement;

import java.util.Enumeration;
import java.util.Vector;

public class DataRouteMap {
	public Vector vectorTiles;
	
	public DataRouteMap(TPSElement tpselement, int i, int j)
	{
		vectorTiles = new Vector();
		int k = 0;
		int l = 0;
		Enumeration enumeration = tpselement.enumChildren("vector-tile");
		for(; enumeration.hasMoreElements(); l++)
		{
			// consume every tile so the first i ones are actually skipped
			TPSElement tileelement = (TPSElement)enumeration.nextElement();
			// l is the tile's position and k the count kept. The first i tiles are skipped and at
			// most j are kept; for example, i=2 and j=3 over 10 tiles keeps positions 2, 3 and 4.
			if(l < i)
				continue;
			if(k >= j)
				break;
			DataVectorTile datavectortile = new DataVectorTile(tileelement);
			vectorTiles.addElement(datavectortile);
			k++;
		}

	}
}
