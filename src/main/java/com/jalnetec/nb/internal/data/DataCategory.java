/*
 * Maps a Category to and from a TPS "category" element carrying its code and name, using the same
 * attribute names in both directions.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.Category;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;

public class DataCategory {

	public static Category getCategory(TPSElement element) {
		String code = tpsstr.getsafe(element, "code");
		String name = tpsstr.getsafe(element, "name");

		return new Category(code, name);
	}

	public static MutableTPSElement toTPS(Category cat) {
		MutableTPSElement cat_e = new MutableTPSElement("category");

		tpsstr.set(cat_e, "code", cat.getCode());
		tpsstr.set(cat_e, "name", cat.getName());

		return cat_e;
	}
}
