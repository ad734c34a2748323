/*
 * Builds an EventSummary from a summary element. Count, time and UTC offset go to the constructor,
 * then the category, the search filter and each event-content child are attached in document
 * order.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.EventSummary;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;
import com.jalnetec.tps.attrio.tpsulong;

import java.util.Enumeration;

public class DataProxMatchSummary {
	
	public static EventSummary getEventSummary(TPSElement tpselement)
	{
		int count = (int)tpsuint.get(tpselement, "count");
		Long time = Long.valueOf(tpsulong.get(tpselement, "time"));
		// utc-offset is read as text and parsed with Long.parseLong, so a non-numeric value throws
		// NumberFormatException.
		Long utcOffset = Long.valueOf(Long.parseLong(tpsstr.get(tpselement, "utc-offset")));
		EventSummary eventsummary = new EventSummary(count, time.longValue(), utcOffset.longValue());
		TPSElement tpselement1 = tpschild.getone(tpselement, "category");
		eventsummary.setCategory(DataCategory.getCategory(tpselement1));
		TPSElement tpselement2 = tpschild.getone(tpselement, "search-filter");
		SimpleSearchFilter searchfilter = new SimpleSearchFilter(tpselement2);
		eventsummary.setSearchFilter(searchfilter);
		Enumeration enumeration = tpselement.enumChildren("event-content");
		if(enumeration != null)
		{
			while(enumeration.hasMoreElements()) 
			{
				TPSElement tpselement3 = (TPSElement)enumeration.nextElement();
				eventsummary.addEventContent(DataEvent.getEventContent(tpselement3));
			}
		}
		return eventsummary;
	}
	
}
