/*
 * Converts phone elements to PhoneNumber objects and back through the attributes kind, country,
 * area and number.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.PhoneNumber;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;

public class DataPhone {

	public static PhoneNumber getPhoneNumber(TPSElement t) {
		String kind = tpsstr.getsafe(t, "kind");
		String countryCode = tpsstr.getsafe(t, "country");
		String areaCode = tpsstr.getsafe(t, "area");
		String number = tpsstr.getsafe(t, "number");

		int k = 0;
		// Kind matching is case-sensitive: secondary 1, national 2, mobile 3, fax 4; any other
		// value, including one in another case, gives 0.
		if (kind.equals("secondary"))
			k = 1;
		else if (kind.equals("national"))
			k = 2;
		else if (kind.equals("mobile"))
			k = 3;
		else if (kind.equals("fax"))
			k = 4;

		return new PhoneNumber(k, countryCode, areaCode, number);
	}

	public static MutableTPSElement toTPS(PhoneNumber p) {
		MutableTPSElement r = new MutableTPSElement("phone");

		tpsstr.set(r, "kind", p.getKind());
		tpsstr.set(r, "country", p.getCountryCode());
		tpsstr.set(r, "area", p.getAreaCode());
		tpsstr.set(r, "number", p.getNumber());

		return r;
	}
}
