/*
 * Reads place elements into Place and its specialised forms, and writes a Place back as a place
 * element. getPlace reads the common part; each specialised reader builds its subclass, copies
 * that base place in, then reads its own children for events, fuel, speed cameras, traffic
 * incidents or weather. Parsing of nested parts is handed to DataEvent, DataFuel, DataWeather,
 * DataLocation, DataPhone and DataCategory.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.Category;
import com.jalnetec.nb.data.EventPlace;
import com.jalnetec.nb.data.FuelPlace;
import com.jalnetec.nb.data.PhoneNumber;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.data.SpeedCameraPlace;
import com.jalnetec.nb.data.SpeedCameraSegment;
import com.jalnetec.nb.data.TrafficIncidentPlace;
import com.jalnetec.nb.data.WeatherPlace;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsfloat;
import com.jalnetec.tps.attrio.tpsint;
import com.jalnetec.tps.attrio.tpslong;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;
import com.jalnetec.util.DateTimeUtil;

import java.util.Enumeration;

public class DataPlace {

	public static EventPlace getEventPlace(TPSElement t) {
		EventPlace p = new EventPlace();
		p.copy(getPlace(t));

		Enumeration eProds = t.enumChildren("event");
		if (eProds != null) {
			while (eProds.hasMoreElements()) {
				p.addEvent(DataEvent.getEvent((TPSElement) eProds.nextElement()));
			}
		}
		return p;
	}

	public static FuelPlace getFuelPlace(TPSElement t) {
		FuelPlace p = new FuelPlace();
		p.copy(getPlace(t));

		Enumeration eProds = t.enumChildren("fuel-product");
		if (eProds != null) {
			while (eProds.hasMoreElements()) {
				p.addFuel(DataFuel.getFuel((TPSElement) eProds.nextElement()));
			}
		}
		return p;
	}

	public static Place getPlace(TPSElement t) {
		Place p = new Place();

		// Set values from attrs

		p.setName(tpsstr.getsafe(t, "name"));
		if (t.hasAttr("modtime")) {
			p.setServerModTime(tpslong.get(t, "modtime"));
		}
		if (t.hasAttr("id")) {
			// id is a string attribute parsed as a signed int, so a non-numeric value throws
			// NumberFormatException; modtime and id are set only when present.
			p.setId(Integer.parseInt(tpsstr.get(t, "id")));
		}

		// The location child is read through DataLocation's element constructor and converted at
		// once.
		p.setLocation(new DataLocation(tpschild.getone(t, "location"))
				.toLocation());

		// Add categories, phone numbers and details
		Enumeration e = t.enumChildren();
		// Category, phone and pair children are added in document order, matched ignoring case;
		// other children are left to the specialised readers.
		while (e.hasMoreElements()) {
			TPSElement element = (TPSElement) e.nextElement();
			String tagname = element.getName();
			if (tagname.equalsIgnoreCase("category")) {
				p.addCategory(DataCategory.getCategory(element));
			} else if (tagname.equalsIgnoreCase("phone")) {
				p.addPhoneNumber(DataPhone.getPhoneNumber(element));
			} else if (tagname.equalsIgnoreCase("pair")) {
				p.addPlaceDetail(TPSUtil.getPair(element));
			}
		}

		return p;
	}

	public static SpeedCameraPlace getSpeedCameraPlace(TPSElement t) {
		SpeedCameraPlace p = new SpeedCameraPlace();
		p.copy(getPlace(t));

		// Data about speed-camera

		if (tpschild.exists(t, "speed-camera")) {
			TPSElement cam = tpschild.getone(t,
					"speed-camera");
			p.setLimit(tpsfloat.get(cam, "limit"));
			p.setHeading(tpsfloat.get(cam, "heading"));
			// Any non-zero bi-directional value means true.
			p.setBiDirectional(tpsuint.get(cam,
					"bi-directional") != 0);
			p.setStatus(tpsstr.get(cam, "status"));
			p.setDescription(tpsstr
					.get(cam, "description"));

			cam = tpschild.getone(cam, "camera-segment");
			if (cam != null) {
				SpeedCameraSegment sc = new SpeedCameraSegment();
				boolean onroute = tpsuint.get(cam,
						"on-route") != 0;
				int man = (int) tpsuint.get(cam, "man-num");
				int seg = (int) tpsuint.get(cam, "seg-num");
				// Maneuver and segment numbers go from 1-based to 0-based with 0 kept as 0:
				// seg-num 3 gives 2, while both 1 and 0 give 0.
				if (seg != 0) {
					seg--;
				}

				if (man != 0) {
					man--;
				}
				sc.setOnRoute(onroute);
				sc.setSegment(seg);
				sc.setManeuver(man);

				p.setCameraSegment(sc);
			}
		}

		return p;
	}

	public static TrafficIncidentPlace getTrafficIncidentPlace(TPSElement t) {
		TrafficIncidentPlace p = new TrafficIncidentPlace();
		p.copy(getPlace(t));

		// Data about traffic-incident
		if (tpschild.exists(t, "traffic-incident")) {
			TPSElement cam = tpschild.getone(t,
					"traffic-incident");
			// type is read twice and stored both as incident type and as type.
			p.setIncidentType((int) tpsuint.get(cam,
					"type"));
					
			int severity = (int) tpsuint.get(cam,
					"criticality");
			int type = (int) tpsuint.get(cam,
					"type");
			int utcOffset = Integer.parseInt(tpsstr.get(cam,
					"utc-offset"));
			// All three times share the one utc-offset, parsed as a signed int before the GPS
			// times are converted.
			long entryTime = DateTimeUtil.getJavaTimeFromGPSTime(tpsuint.get(
					cam, "entry-time"),
					utcOffset);
			long startTime = DateTimeUtil.getJavaTimeFromGPSTime(tpsuint.get(
					cam, "start-time"),
					utcOffset);
			long endTime = DateTimeUtil.getJavaTimeFromGPSTime(tpsuint.get(cam,
					"end-time"), utcOffset);
			p.setType(type);
			p.setSeverity(severity);
			p.setStartTime(startTime);
			p.setEntryTime(entryTime);
			p.setEndTime(endTime);
			// The entry time also serves as the database entry time.
			p.setDatabaseEntryTime(entryTime);
			p.setRoad(tpsstr.get(cam, "road"));

			// An empty description is kept as is; "lane closed" becomes "Lane closed".
			String desc = tpsstr.get(cam,
					"description");
			// Capitalize the first letter
			if (desc.length() > 0)
				desc = Character.toUpperCase(desc.charAt(0))
						+ desc.substring(1);
			p.setDescription(desc);
		}

		return p;
	}

	public static WeatherPlace getWeatherPlace(TPSElement t) {
		WeatherPlace p = new WeatherPlace();
		p.copy(getPlace(t));
		// Weather conditions are optional; each weather-forecast child is added in document order.
		if (tpschild.exists(t, "weather-conditions"))
			p.setWeatherCondition(DataWeather.getWeatherCondition(tpschild
					.getone(t, "weather-conditions")));

		Enumeration e = t.enumChildren("weather-forecast");
		if (e != null) {
			while (e.hasMoreElements()) {
				p.addWeatherForecast(DataWeather
						.getWeatherForecast((TPSElement) e.nextElement()));
			}
		}
		return p;
	}

	public static MutableTPSElement toPlaceElement(Place p) {
		MutableTPSElement r = new MutableTPSElement("place");
		tpsstr.set(r, "name", p.getName());
		tpsint.set(r, "id", p.getId());
		r.attach(new DataLocation(p.getLocation()).toTPS());
		// Add phone numbers
		for (int i = p.getPhoneNumberCount() - 1; i >= 0; i--) {
			// The loop runs from the last index down, so phones are written in the reverse of
			// their order in the Place.
			PhoneNumber t = p.getPhoneNumber(i);
			r.attach(DataPhone.toTPS(t));
		}

		// Add categories
		int catsize = p.getCategoriesCount();
		if (catsize > 0) {
			for (int i = 0; i < catsize; i++) {
				r.attach(DataCategory.toTPS(p.getCategory(i)));
			}
		} else {
			// With no categories, one category with empty strings is written, so the element
			// always has at least one category child.
			r.attach(DataCategory.toTPS(new Category("", "")));
		}

		return r;
	}

}
