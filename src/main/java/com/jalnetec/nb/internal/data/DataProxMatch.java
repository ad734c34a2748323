/*
 * Turns proxmatch elements of a proximity search reply into POI objects and collects them into a
 * POISearchResultImpl. parsePOIs picks the path. A fuel-price-summary child sends every proxmatch
 * through getFuelSearchPOI and adds a fuel summary. Otherwise each proxmatch goes through
 * getLocalSearchPOI, which itself falls back to the fuel builder when the place has a
 * fuel-product. Each builder reads the distance and the place, then attaches optional enhanced
 * data and a search filter. A missing optional child yields a null cookie, null enhanced data or
 * an untouched filter rather than an error.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.EventPOI;
import com.jalnetec.nb.data.EventPlace;
import com.jalnetec.nb.data.FuelPOI;
import com.jalnetec.nb.data.FuelPlace;
import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.data.TrafficIncidentPOI;
import com.jalnetec.nb.data.TrafficIncidentPlace;
import com.jalnetec.nb.data.WeatherPOI;
import com.jalnetec.nb.data.WeatherPlace;
import com.jalnetec.nb.search.Cookie;
import com.jalnetec.nb.search.EnhancedPOIData;
import com.jalnetec.nb.search.SpellingSuggestion;
import com.jalnetec.nb.search.internal.EnhancedPOIDataImpl;
import com.jalnetec.nb.search.internal.GenericCookie;
import com.jalnetec.nb.search.internal.POISearchResultImpl;
import com.jalnetec.nb.search.internal.ProxPOISearchRequest;
import com.jalnetec.nb.search.internal.SearchInfo;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsdouble;
import com.jalnetec.tps.attrio.tpsfloat;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

import java.util.Enumeration;

public class DataProxMatch {
	/**
	 * Does nothing for a null cookie. Otherwise it creates an element named s, passing
	 * mutabletpselement to its constructor as parent, and copies the cookie's provider-id and
	 * state onto it. The new element is not returned, so the caller reaches it only through the
	 * parent.
	 */
	public static void addCookieElement(MutableTPSElement mutabletpselement, Cookie cookie, String s)
	{
		if(cookie == null)
			return;
		MutableTPSElement tpselement = new MutableTPSElement(s, mutabletpselement);
		tpselement.setAttr("provider-id", cookie.getProviderID());
		tpselement.setAttr("state", cookie.getState());
	}

	private static double getDistanceFromProxMatch(TPSElement tpselement)
	{
		return tpsfloat.get(tpselement, "distance");
	}

	/**
	 * Returns null when there is no poi-content child, so the caller then gets no enhanced data at
	 * all. The premium and enhanced flags come from children of the proxmatch element itself,
	 * while everything else is read from inside poi-content.
	 */
	public static EnhancedPOIData getEnhancedPOI(TPSElement tpselement)
	{
		EnhancedPOIDataImpl enhancedpoidataimpl = null;
		boolean premium = tpschild.exists(tpselement, "premium-placement");
		boolean enhanced = tpschild.exists(tpselement, "enhanced-poi");
		TPSElement poiContent = tpschild.getone(tpselement, "poi-content");
		if(poiContent != null)
		{
			enhancedpoidataimpl = new EnhancedPOIDataImpl();
			enhancedpoidataimpl.setEnhanced(enhanced);
			enhancedpoidataimpl.setPremium(premium);
			enhancedpoidataimpl.setID(tpsstr.get(poiContent, "id"));
			enhancedpoidataimpl.setFormattedText(DataEvent.getFormattedText(tpschild.getone(poiContent, "formatted-text")));
			// Each pair child becomes one key/value Pair, added in document order.
			for(Enumeration enumeration = poiContent.enumChildren("pair"); enumeration.hasMoreElements();)
			{
				TPSElement pair = (TPSElement)enumeration.nextElement();
				enhancedpoidataimpl.addDataPair(new Pair(tpsstr.get(pair, "key"), tpsstr.get(pair, "value")));
			}

			TPSElement overallRating = tpschild.getone(poiContent, "overall-rating");
			if(overallRating != null)
			{
				// The rating fields are set only together with hasRating. average-rating is
				// narrowed to float and rating-count to int.
				enhancedpoidataimpl.setHasRating(true);
				enhancedpoidataimpl.setAverageRating((float)tpsdouble.get(overallRating, "average-rating"));
				enhancedpoidataimpl.setRatingCount((int)tpsuint.get(overallRating, "rating-count"));
			}
			TPSElement tagline = tpschild.getone(poiContent, "tagline");
			if(tagline != null)
				enhancedpoidataimpl.setTagLine(tpsstr.getsafe(tagline, "text"));
			TPSElement icon = tpschild.getone(poiContent, "icon");
			if(icon != null)
				enhancedpoidataimpl.setPremiumIcon(tpsstr.getSafeAttribute(icon, "image"));
			// Either cookie is null when its child element is absent, because parseCookie returns
			// null in that case.
			enhancedpoidataimpl.setCookie(parseCookie(poiContent, "golden-cookie"));
			enhancedpoidataimpl.setPlaceEventCookie(parseCookie(poiContent, "place-event-cookie"));
		}
		return enhancedpoidataimpl;
	}

	public static FuelPOI getFuelSearchPOI(TPSElement tpselement)
	{
		double d = getDistanceFromProxMatch(tpselement);
		TPSElement tpselement1 = tpschild.getone(tpselement, "place");
		FuelPlace fuelplace = DataPlace.getFuelPlace(tpselement1);
		FuelPOI fuelpoi = new FuelPOI(fuelplace, d);
		fuelpoi.setEnhancedData(getEnhancedPOI(tpselement));
		updateSearchFilterFromProxMatch(tpselement, fuelpoi);
		return fuelpoi;
	}

	public static POI getLocalSearchPOI(TPSElement tpselement)
	{
		TPSElement tpselement1 = tpschild.getone(tpselement, "place");
		POI poi;
		// A place carrying a fuel-product child is built entirely by getFuelSearchPOI, so
		// unmappable and accuracy are never set for such results.
		if(tpschild.exists(tpselement1, "fuel-product"))
			poi = getFuelSearchPOI(tpselement);
		else
		{
			double d = getDistanceFromProxMatch(tpselement);
			Place place = DataPlace.getPlace(tpselement1);
			poi = new POI(place, d);
			poi.setEnhancedData(getEnhancedPOI(tpselement));
			updateSearchFilterFromProxMatch(tpselement, poi);
			poi.setUnMappable(tpschild.exists(tpselement, "unmappable"));
			// Accuracy is set only when the attribute is present; otherwise the POI keeps whatever
			// value it already had.
			if(tpselement.hasAttr("accuracy"))
				poi.setAccuracy((int)tpsuint.get(tpselement, "accuracy"));
		}
		return poi;
	}

	public static TrafficIncidentPOI getTrafficPOI(TPSElement tpselement)
	{
		double d = getDistanceFromProxMatch(tpselement);
		TPSElement tpselement1 = tpschild.getone(tpselement, "place");
		TrafficIncidentPlace trafficincidentplace = DataPlace.getTrafficIncidentPlace(tpselement1);
		TrafficIncidentPOI trafficincidentpoi = new TrafficIncidentPOI(trafficincidentplace, d);
		// Traffic incident and weather results get no enhanced data, unlike the local, fuel and
		// venue builders.
		updateSearchFilterFromProxMatch(tpselement, trafficincidentpoi);
		return trafficincidentpoi;
	}

	public static EventPOI getVenueSearchPOI(TPSElement tpselement)
	{
		double d = getDistanceFromProxMatch(tpselement);
		TPSElement tpselement1 = tpschild.getone(tpselement, "place");
		EventPlace eventplace = DataPlace.getEventPlace(tpselement1);
		EventPOI eventpoi = new EventPOI(eventplace, d);
		eventpoi.setEnhancedData(getEnhancedPOI(tpselement));
		updateSearchFilterFromProxMatch(tpselement, eventpoi);
		return eventpoi;
	}

	public static WeatherPOI getWeatherSearchPOI(TPSElement tpselement)
	{
		double d = getDistanceFromProxMatch(tpselement);
		TPSElement tpselement1 = tpschild.getone(tpselement, "place");
		WeatherPlace weatherplace = DataPlace.getWeatherPlace(tpselement1);
		WeatherPOI weatherpoi = new WeatherPOI(weatherplace, d);
		updateSearchFilterFromProxMatch(tpselement, weatherpoi);
		return weatherpoi;
	}

	/**
	 * Pairs the request's search query ID with i, the zero-based position of the POI among the
	 * proxmatch children. For example, the third proxmatch gets unique ID 2.
	 */
	public static SearchInfo makeSearchInfo(ProxPOISearchRequest proxpoisearchrequest, int i)
	{
		SearchInfo searchinfo = new SearchInfo();
		searchinfo.setSearchID(proxpoisearchrequest.getSearchQueryID());
		searchinfo.setUniqueID(i);
		return searchinfo;
	}

	/**
	 * Returns null when the element has no child named s. provider-id is read through tpsstr,
	 * while state is taken with getAttr as stored.
	 */
	public static Cookie parseCookie(TPSElement tpselement, String s)
	{
		Object obj = null;
		TPSElement tpselement1 = tpschild.getone(tpselement, s);
		if(tpselement1 != null)
			obj = new GenericCookie(tpsstr.get(tpselement1, "provider-id"), tpselement1.getAttr("state"));
		return ((Cookie) (obj));
	}

	public static POISearchResultImpl parseFuelPOIs(TPSElement tpselement, ProxPOISearchRequest proxpoisearchrequest)
	{
		POISearchResultImpl poisearchresultimpl = new POISearchResultImpl();
		int i = 0;
		// i counts from 0 in document order and is the index used for each POI's unique ID.
		for(Enumeration enumeration = tpselement.enumChildren("proxmatch"); enumeration.hasMoreElements();)
		{
			POI poi = getFuelSearchPOI((TPSElement)enumeration.nextElement());
			poi.setSearchInfo(makeSearchInfo(proxpoisearchrequest, i));
			poisearchresultimpl.addPOI(poi);
			i++;
		}

		// The fuel summary is added after all POIs. This path reads no search-event-cookie.
		DataFuel.addFuelSummary(tpselement, poisearchresultimpl);
		return poisearchresultimpl;
	}

	public static POISearchResultImpl parsePOIs(TPSElement tpselement, ProxPOISearchRequest proxpoisearchrequest)
	{
		POISearchResultImpl poisearchresultimpl;
		// The presence of fuel-price-summary, not the content of any single place, decides that
		// every proxmatch is parsed as fuel.
		if(tpschild.exists(tpselement, "fuel-price-summary"))
		{
			poisearchresultimpl = parseFuelPOIs(tpselement, proxpoisearchrequest);
		} else
		{
			poisearchresultimpl = new POISearchResultImpl();
			poisearchresultimpl.setSearchEventCookie(parseCookie(tpselement, "search-event-cookie"));
			int i = 0;
			for(Enumeration enumeration = tpselement.enumChildren("proxmatch"); enumeration.hasMoreElements();)
			{
				POI poi = getLocalSearchPOI((TPSElement)enumeration.nextElement());
				poi.setSearchInfo(makeSearchInfo(proxpoisearchrequest, i));
				poisearchresultimpl.addPOI(poi);
				i++;
			}

		}
		return poisearchresultimpl;
	}

	public static SpellingSuggestion parseSuggestion(TPSElement tpselement)
	{
		SpellingSuggestion spellingsuggestion = null;
		// Returns null unless a spelling-suggestion child exists. Its search-filter child is
		// handed to SimpleSearchFilter as found.
		TPSElement tpselement1 = tpschild.getone(tpselement, "spelling-suggestion");
		if(tpselement1 != null)
		{
			SimpleSearchFilter searchfilter = new SimpleSearchFilter(tpschild.getone(tpselement1, "search-filter"));
			spellingsuggestion = new SpellingSuggestion(searchfilter);
		}
		return spellingsuggestion;
	}

	private static void updateSearchFilterFromProxMatch(TPSElement tpselement, POI poi)
	{
		TPSElement tpselement1 = tpschild.getone(tpselement, "search-filter");
		// When there is no search-filter child, the POI's filter is left as it was.
		if(tpselement1 != null)
			poi.setSearchFilter(new SimpleSearchFilter(tpselement1));
	}
}
