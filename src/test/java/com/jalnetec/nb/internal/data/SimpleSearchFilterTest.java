/*
 * Writes a SearchFilter with TPSUtil.buildTPS and reads it back with SimpleSearchFilter. The pairs
 * keep their order, and the result style and search source come back set or unset as they were.
 */
package com.jalnetec.nb.internal.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.search.SearchFilter;

import org.junit.Test;

/**
 * A search filter written as "search-filter" and read back from a reply repeats the same search.
 */
public class SimpleSearchFilterTest {

	@Test
	public void filterSurvivesWriteAndRead() {
		SearchFilter f = new SearchFilter();
		f.addSearchPair(new Pair("category", "ACC"));
		f.addSearchPair(new Pair("name", "cafe"));
		f.setResultStyle("geocode");
		f.setSearchSource((byte) 3);

		// buildTPS gives the element form, and the SimpleSearchFilter constructor parses it back.
		SearchFilter r = new SimpleSearchFilter(TPSUtil.buildTPS(f));

		assertEquals(2, r.getFilterCount());
		assertEquals("category", r.getSearchPair(0).getKey());
		assertEquals("ACC", r.getSearchPair(0).getValue());
		// getValue finds a pair by its key.
		assertEquals("cafe", r.getValue("name"));
		assertEquals("geocode", r.getResultStyle());
		assertEquals(3, r.getSearchSource());
	}

	@Test
	public void unsetStyleAndSourceStayUnset() {
		SearchFilter f = new SearchFilter();
		f.addSearchPair(new Pair("proxmatch", "1"));

		SearchFilter r = new SimpleSearchFilter(TPSUtil.buildTPS(f));

		assertNull(r.getResultStyle());
		// Fields never set read back as a null style and a source of -1.
		assertEquals(-1, r.getSearchSource());
		assertEquals("1", r.getValue("proxmatch"));
	}
}
