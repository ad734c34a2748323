package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.search.SearchFilter;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

/**
 * Reads and writes the small shared elements: "pair" (attributes key and value) and
 * "search-filter" (optional result-style and search-source, then one pair per filter entry).
 */
public class TPSUtil {

	/**
	 * Both attributes must be present.
	 */
	public static Pair getPair(TPSElement e) {
		return new Pair(tpsstr.get(e, "key"), tpsstr.get(e, "value"));
	}

	public static MutableTPSElement buildTPS(Pair p) {
		MutableTPSElement e = new MutableTPSElement("pair");
		tpsstr.set(e, "key", p.getKey());
		tpsstr.set(e, "value", p.getValue());
		return e;
	}

	/**
	 * The result style is written only when set, the search source only when not -1.
	 */
	public static MutableTPSElement buildTPS(SearchFilter f) {
		MutableTPSElement e = new MutableTPSElement("search-filter");
		if (f.getResultStyle() != null) {
			tpsstr.set(e, "result-style", f.getResultStyle());
		}
		if (f.getSearchSource() != -1) {
			tpsuint.set(e, "search-source", f.getSearchSource());
		}
		for (int i = 0; i < f.getFilterCount(); i++) {
			e.attach(buildTPS(f.getSearchPair(i)));
		}
		return e;
	}
}
