package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.search.SearchFilter;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

import java.util.Enumeration;

/**
 * A search filter read back from a "search-filter" element of a reply, so that the search it
 * describes can be repeated; the inverse of {@link TPSUtil#buildTPS(SearchFilter)}.
 */
public class SimpleSearchFilter extends SearchFilter {

	public SimpleSearchFilter(TPSElement e) {
		if (e.hasAttr("result-style")) {
			setResultStyle(tpsstr.get(e, "result-style"));
		}
		if (e.hasAttr("search-source")) {
			setSearchSource((byte) tpsuint.get(e, "search-source"));
		}
		Enumeration pairs = e.enumChildren("pair");
		while (pairs.hasMoreElements()) {
			addSearchPair(TPSUtil.getPair((TPSElement) pairs.nextElement()));
		}
	}
}
