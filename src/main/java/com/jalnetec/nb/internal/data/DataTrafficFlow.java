/*
 * Parses one traffic-flow element into DataTrafficFlowItem objects keyed by location. Every item
 * is stamped with the same age, type and current GPS server time. Flows can be ranked with
 * compareTo and merged with add, where the receiving flow keeps its own item for any location both
 * hold.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.debug.QALogger;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsuint;
import com.jalnetec.util.DateTimeUtil;

import java.util.Enumeration;
import java.util.Hashtable;

public class DataTrafficFlow {

	public static final int AGE_NEW = 1;

	public static final int AGE_OLD = 0;

	public static final int TYPE_HIST = 0;

	public static final int TYPE_LONG = 2;

	public static final int TYPE_REAL = 1;

	private int age;

	private int type;

	private Hashtable trafficFlowItemMap;

	public DataTrafficFlow(TPSElement element) {
		age = AGE_OLD;
		type = TYPE_HIST;
		long currentTime = DateTimeUtil.getGpsServerTimeFromJavaTime(System
				.currentTimeMillis());
		// Type is read only when age is present. Without an age attribute, both stay AGE_OLD and
		// TYPE_HIST.
		if (element.hasAttr("age")) {
			age = (int) tpsuint.get(element, "age");
			type = (int) tpsuint.get(element, "type");
		}
		trafficFlowItemMap = new Hashtable();
		Enumeration enumeration = element.enumChildren("traffic-flow-item");
		if (enumeration != null)
			while (enumeration.hasMoreElements()) {
				TPSElement tpselement1 = (TPSElement) enumeration
						.nextElement();
				DataTrafficFlowItem dataTrafficFlowItem = new DataTrafficFlowItem(
						tpselement1, age, type, currentTime);
				// If two items in one element share a location, only the later one remains in the
				// map.
				trafficFlowItemMap.put(dataTrafficFlowItem.getLocation(),
						dataTrafficFlowItem);
				if (BuildConfig.QA_LOGGING) {
					String color = dataTrafficFlowItem.getColor();
					// Logs the first letter of the color, or U when the color is null or empty.
					char c = 85; /* 'U' */
					if (color != null && color.length() > 0)
						c = color.charAt(0);
					QALogger.logTrafficFlow2(dataTrafficFlowItem.getLabel(),
							dataTrafficFlowItem.getLocation(), c, dataTrafficFlowItem
									.getSpeed(), dataTrafficFlowItem
									.getFreeFlowSpeed());
				}
			}

	}

	public void add(DataTrafficFlow datatrafficflow) {
		for (Enumeration enumeration = datatrafficflow.trafficFlowItemMap
				.keys(); enumeration.hasMoreElements();) {
			Object obj = enumeration.nextElement();
			// Only locations missing here are copied, so existing items are never replaced.
			if (!trafficFlowItemMap.containsKey(obj))
				trafficFlowItemMap.put(obj, datatrafficflow.trafficFlowItemMap
						.get(obj));
		}

	}

	public int compareTo(DataTrafficFlow datatrafficflow) {
		// Orders by type first, then by age. For example, a TYPE_REAL flow ranks above a TYPE_HIST
		// one whatever their ages. 0 means type and age are both equal.
		int i = 0;
		if (type < datatrafficflow.type)
			i = -1;
		else if (type > datatrafficflow.type)
			i = 1;
		else if (age < datatrafficflow.age)
			i = -1;
		else if (age > datatrafficflow.age)
			i = 1;
		return i;
	}

	public DataTrafficFlowItem getTrafficFlowItemFor(String s) {
		return (DataTrafficFlowItem) trafficFlowItemMap.get(s);
	}

}
