package com.jalnetec.ab.share;

import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.internal.data.DataPlace;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.attrio.tpsstr;

/**
 * The content of a shared message: a text and, optionally, a place.
 */
public class ContentMessage {

	private String text;

	private Place  place;

	public ContentMessage(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public Place getPlace() {
		return place;
	}

	public void setPlace(Place place) {
		this.place = place;
	}

	/**
	 * Writes the text and the place into the element.
	 */
	void toTPS(MutableTPSElement e) {

		tpsstr.set(e, "text", text == null ? "" : text);
		if (place != null) {
			e.attach(DataPlace.toPlaceElement(place));
		}
	}
}
