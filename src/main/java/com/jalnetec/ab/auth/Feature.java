package com.jalnetec.ab.auth;

import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A feature the account is subscribed to, read from a "feature" element of an auth reply: its
 * code name, recurrence type, end date and the country codes it is limited to (empty: all).
 */
public class Feature {

	private String   name;

	private String   type;

	private String   endDate;

	private String[] regions;

	Feature(TPSElement e) {
		name = tpsstr.get(e, "name");
		type = tpsstr.getsafe(e, "type");
		endDate = tpsstr.getsafe(e, "end-date");
		Vector codes = new Vector();
		Enumeration en = e.enumChildren("region");
		while (en.hasMoreElements()) {
			codes.addElement(tpsstr.get((TPSElement) en.nextElement(), "code"));
		}
		regions = new String[codes.size()];
		codes.copyInto(regions);
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getEndDate() {
		return endDate;
	}

	public String[] getRegions() {
		return regions;
	}
}
