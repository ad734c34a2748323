/*
 * Converts events between TPS element trees and the Event data model, in both directions. Reading
 * starts at getEvent, which passes the event-content child to getEventContent and each
 * event-performance child to getEventPerformance, with helpers for ratings and formatted text.
 * Writing starts at toEventElement, which builds an event element with one event-content child
 * followed by one event-performance child per performance. Both directions use the same element
 * and attribute names.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.Event;
import com.jalnetec.nb.data.EventContent;
import com.jalnetec.nb.data.EventPerformance;
import com.jalnetec.nb.data.FormattedText;
import com.jalnetec.nb.data.FormattedTextBlock;
import com.jalnetec.nb.data.Rating;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

import java.util.Enumeration;

public class DataEvent
{

	public static Event getEvent(TPSElement t)
	{
		// The Event is constructed from its content, so the content is read first; performances
		// are then appended in the order their event-performance children appear, and a null
		// enumeration means no performances.
		Event event = new Event(getEventContent(tpschild.getone(t,
				"event-content")));

		Enumeration eProds = t.enumChildren("event-performance");

		if (eProds != null) {
			while (eProds.hasMoreElements()) {
				event.addEventPerformance(getEventPerformance((TPSElement) eProds
						.nextElement()));
			}
		}
		return event;
	}

	public static EventContent getEventContent(TPSElement eventContent) {
		EventContent content = new EventContent();
		content.setName(tpsstr.getsafe(eventContent,
				"name"));

		// All children are scanned and matched by tag name, ignoring case; unknown tags are
		// skipped, and because every branch calls a setter, a repeated tag overwrites what the
		// earlier one set.
		Enumeration contentEnum = eventContent.enumChildren();
		if (contentEnum != null) {
			while (contentEnum.hasMoreElements()) {
				TPSElement element = (TPSElement) contentEnum.nextElement();
				String name = element.getName();
				if (name.equalsIgnoreCase("url")) {
					content.setUrl(tpsstr
							.getsafe(element, "value"));
				} else if (name.equalsIgnoreCase("rating")) {
					content.setRating(getRating(element));
				} else if (name
						.equalsIgnoreCase("formatted-text")) {
					content.setFormattedTextBlock(getFormattedText(element));
				} else if (name
						.equalsIgnoreCase("search-filter")) {
					// The search filter is built from the element itself; toEventContentElement
					// writes no search-filter child.
					content.setSearchFilter(new SimpleSearchFilter(element));

				}
			}
		}
		return content;
	}

	static EventPerformance getEventPerformance(TPSElement t) {
		EventPerformance performance = new EventPerformance();

		performance.setStartTime(tpsuint.get(t,
				"start-time"));
		performance.setEndTime(tpsuint
				.get(t, "end-time"));
		// utc-offset is a string attribute parsed as a signed int, so "-300" gives -300; a
		// non-numeric value makes Integer.parseInt throw NumberFormatException.
		performance.setUtcOffset(Integer.parseInt(tpsstr.get(t,
				"utc-offset")));
		// These flags carry no data: each is true exactly when a child of that name exists,
		// matching the empty marker children toEventPerformanceElement creates.
		performance.setAllDay(tpschild.exists(t, "all-day"));
		performance.setIndeterminateTime(tpschild.exists(t, "indeterminate-time"));
		performance.setBragainPerformance(tpschild.exists(t,
				"bargain-price"));

		Enumeration pairs = t.enumChildren("pair");
		if (pairs != null) {
			TPSElement element = null;
			while (pairs.hasMoreElements()) {
				element = (TPSElement) pairs.nextElement();
				// Each pair child becomes one performance detail in document order;
				// toEventPerformanceElement turns details back into children with
				// TPSUtil.buildTPS.
				performance.addPerformanceDetail(TPSUtil.getPair(element));
			}
		}
		return performance;
	}

	public static  FormattedTextBlock getFormattedText(TPSElement t)
	{
		if (t == null) {
			return null;
		}

		// DEFAULT (2) serves both as the font size of every text run and as the non-bold style.
		byte DEFAULT = 2;
		int red = 0, green = 0, blue = 0;
		byte style = DEFAULT;
		FormattedTextBlock block = new FormattedTextBlock();

		// Children are read as a stream: font and color elements set pending state that the next
		// text element consumes.
		Enumeration fmts = t.enumChildren();
		if (fmts != null) {
			while (fmts.hasMoreElements()) {
				TPSElement element = (TPSElement) fmts.nextElement();
				String name = element.getName();
				if (name.equalsIgnoreCase("text")) {
					FormattedText txtblock = new FormattedText();
					String value = tpsstr.getsafe(element,
							"data");
					txtblock.setText(value);
					txtblock.setFontSize(DEFAULT);
					txtblock.setFontStyle(style);
					txtblock.setColor(red, green, blue);
					block.addFormattedText(txtblock);

					// After a text run the pending style and color are reset, so a font or color
					// applies to one text only; a later text with no font or color before it gets
					// DEFAULT and 0,0,0.
					style = DEFAULT;
					red = green = blue = 0;
				} else if (name.equalsIgnoreCase("link")) {
					// A link takes only text and href and neither uses nor resets the pending font
					// and color, so they still apply to the next text element.
					FormattedText txtblock = new FormattedText();
					String value = tpsstr.getsafe(element,
							"text");
					txtblock.setText(value);
					value = tpsstr.getsafe(element,
							"href");
					txtblock.setHref(value);
					block.addFormattedText(txtblock);
				} else if (name.equalsIgnoreCase("color")) {
					red = (int) tpsuint.get(element,
							"red");
					green = (int) tpsuint.get(element,
							"green");
					blue = (int) tpsuint.get(element,
							"blue");
				} else if (name.equalsIgnoreCase("font")) {
					// Only a font named bold, in any case, gives FormattedText.BOLD_STYLE; any
					// other name, such as normal, gives DEFAULT.
					style = tpsstr.getsafe(element,
							"name").equalsIgnoreCase(
							"bold") ? FormattedText.BOLD_STYLE
							: DEFAULT;
				}

				else if (name.equalsIgnoreCase("newline")) {
					FormattedText txtblock = new FormattedText();
					txtblock.setNewLine(true);
					block.addFormattedText(txtblock);
				}

			}
		}
		return block;
	}

	static  Rating getRating(TPSElement r) {
		Rating rating = new Rating();
		// Stars
		rating.setStar((int) tpsuint.get(r, "star"));
		// MPAA (optional)
		if (r.hasAttr("mpaa")) {
			rating.setMpaaRating(tpsstr.get(r, "mpaa"));
		}

		return rating;
	}

	static  MutableTPSElement toEventContentElement(Event e) {
		MutableTPSElement r = new MutableTPSElement("event-content");
		// Only name, url, rating and formatted text are written; url and rating children appear
		// only when present, and mpaa only when non-null.
		tpsstr.set(r, "name", e.getName());

		if (e.getUrl() != null) {
			MutableTPSElement URL = new MutableTPSElement(
					"url", r);
			tpsstr.set(URL, "value", e.getUrl());
		}

		// Rating
		if (e.hasRating()) {
			MutableTPSElement rating = new MutableTPSElement(
					"rating", r);
			tpsuint.set(rating, "star", e.getRatingStar());
			if (e.getMPAARating() != null) {
				tpsstr.set(rating, "mpaa", e.getMPAARating());
			}
		}

		if (e.getFormattedTextBlock() != null) {
			r.attach(toFormattedTextElement(e.getFormattedTextBlock()));
		}
		return r;
	}

	public static  MutableTPSElement toEventElement(Event e) {
		MutableTPSElement event = new MutableTPSElement("event");
		event.attach(toEventContentElement(e));
		EventPerformance performance;
		for (int i = 0, ep_count = e.getEventPerformancesCount(); i < ep_count; i++) {
			performance = e.getEventPerformance(i);
			event.attach(toEventPerformanceElement(performance));
		}
		return event;
	}

	static  MutableTPSElement toEventPerformanceElement(EventPerformance p) {

		MutableTPSElement ep = new MutableTPSElement(
				"event-performance");
		tpsuint.set(ep, "start-time", p.getStartTime());
		tpsuint.set(ep, "end-time", p.getEndTime());
		tpsstr.set(ep, "utc-offset", String.valueOf(p
				.getUtcOffset()));

		// The flags become empty children created with ep as parent, since getEventPerformance
		// tests only their presence.
		if (p.isAllDay()) {
			new MutableTPSElement("all-day", ep);
		}

		if (p.isIndeterminateTime()) {
			new MutableTPSElement("indeterminate-time", ep);
		}

		if (p.isBragainPerformance()) {
			new MutableTPSElement("bargain-price", ep);
		}

		// Details
		for (int i = 0, c = p.getPerformanceDetailsCount(); i < c; i++) {
			ep.attach(TPSUtil.buildTPS(p.getPerformanceDetail(i)));
		}
		return ep;
	}

	/**
	 * Writes a font element and an optional color element before each text element, matching the
	 * reader, which applies them to the next text. Links and newlines are written as such.
	 */
	static  MutableTPSElement toFormattedTextElement(FormattedTextBlock c) {
		MutableTPSElement r = new MutableTPSElement(
				"formatted-text");
		FormattedText text;
		for (int i = 0, item_count = c.getFormattedTextCount(); i < item_count; i++) {
			text = c.getFormattedText(i);
			if (text.isNewLine()) {
				new MutableTPSElement("newline", r);
				continue;
			}
			// A link carries its text and href, with no font or color, as the reader takes it.
			if (text.getHref() != null) {
				MutableTPSElement link = new MutableTPSElement("link", r);
				tpsstr.set(link, "text", text.getText());
				tpsstr.set(link, "href", text.getHref());
				continue;
			}

			// Only a font style equal to 1 is written as bold; any other style is written as
			// normal, which the reader maps to DEFAULT.
			if (text.getFontStyle() == 1) {
				tpsstr.set(new MutableTPSElement("font",
						r), "name",
						"bold");
			} else {
				tpsstr.set(new MutableTPSElement("font",
						r), "name",
						"normal");
			}

			// A color of 0 writes no color element, which reads back the same as black because the
			// reader resets to 0,0,0 after each text. Otherwise the int is split as 0xRRGGBB:
			// 0x336699 gives red 51, green 102, blue 153.
			if (text.getColor() != 0) {
				MutableTPSElement color = new MutableTPSElement(
						"color", r);
				int rgb = text.getColor();
				tpsuint.set(color, "red",
						((rgb >> 0x10) & 0xff));
				tpsuint.set(color, "green",
						((rgb >> 8) & 0xff));
				tpsuint.set(color, "blue",
						(rgb & 0xff));
			}

			// The text element comes last so that the font and color written just before it are
			// still pending when the reader reaches it.
			tpsstr.set(new MutableTPSElement("text", r),
					"data", text.getText());
		}
		return r;

	}

}
