/*
 * Builds a styled text block from a stream of instruction elements. Each element passed to append
 * either changes the current color, font or pending line break, or adds a text run taken from the
 * data source for the given step and styled with the current settings. Style settings persist
 * across calls, so a color or font element affects every later run until another one replaces it.
 * Element names not handled here go to the instruction set, and getFormattedTextBlock returns
 * everything gathered so far.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.nb.data.FormattedText;
import com.jalnetec.nb.data.FormattedTextBlock;
import com.jalnetec.nb.data.PhoneNumber;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.navigation.Preferences;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;
import com.jalnetec.util.StringUtil;

import java.util.Enumeration;

public class TextInstructionState implements IInstructionState {

	/**
	 * Runs are added in the order the elements arrive; nothing in this class clears the block, so
	 * one instance gathers one block.
	 */
	private FormattedTextBlock block = new FormattedTextBlock();

	/**
	 * Packed as 0xRRGGBB by the color element; it starts with all channels zero.
	 */
	private int color = 0;

	/**
	 * Pending line break: the next run added is flagged to start on a new line, and adding that
	 * run resets the flag.
	 */
	private boolean onNewLine = false;

	private byte fontSize = FormattedText.NORMAL_SIZE;

	private byte fontStyle = FormattedText.NORMAL_STYLE;

	/**
	 * Dispatches on the element name; state and lookAhead are not read here, only passed on to the
	 * recursive call and to set.append.
	 */
	public void append(TPSElement element, IInstructionState state, boolean lookAhead, int step, boolean measurementSystemMetric, IDataSource source, InstructionSet set) {
		try {
			if (element.getName().equals("dist")) {
				double dist = 0.0;
				// A step of -1 selects the whole-trip distance instead of one maneuver's distance.
				if (step == -1) {
					dist = source.getTripDistanceDataSource();
				} else {
					dist = source.getManeuverDistanceDataSource(step);
				}
				block.addFormattedText(new FormattedText(StringUtil.formatDistance(dist, true, Preferences.DEC_LIMIT, true, measurementSystemMetric, true), color, fontSize, fontStyle,
						onNewLine));
				onNewLine = false;
			}
			else if (element.getName().equals("font")) {
				// One font name sets both size and style; runs already added keep their old font.
				String name = tpsstr.getsafe(element, "name");
				fontSize = FormattedText.getFontSize(name);
				fontStyle = FormattedText.getFontStyle(name);
			}
			else if (element.getName().equals("color")) {
				// Example: red 255, green 128, blue 0 gives (255<<16)|(128<<8)|0 = 0xFF8000.
				color = ((int) tpsuint.get(element, "red") << 16) | ((int) tpsuint.get(element, "green") << 8) | ((int) tpsuint.get(element, "blue"));
			}
			else if (element.getName().equals("text")) {
				String data = tpsstr.getsafe(element, "data");
				// Missing or empty data adds no run, so a pending line break carries over to the
				// next run that is added.
				if (data != null && data.length() > 0) {
					block.addFormattedText(new FormattedText(data, color, fontSize, fontStyle, onNewLine));
					onNewLine = false;
				}
			}
			else if (element.getName().equals("cardinal")) {
				String cardinalDir = source.getCardinalDirectionDataSource(step);
				block.addFormattedText(new FormattedText(cardinalDir, color, fontSize, fontStyle, onNewLine));
				onNewLine = false;
			}
			else if (element.getName().equals("start-name")) {
				Place src = source.getStartLocationDataSource();
				// With no start place nothing is added and the line-break flag is left as it was.
				if (src != null) {
					String name = src.getName();
					block.addFormattedText(new FormattedText(name, color, fontSize, fontStyle, onNewLine));
					onNewLine = false;
				}
			}
			else if (element.getName().equals("start-address")) {
				Place src = source.getStartLocationDataSource();
				if (src != null) {
					block.addFormattedText(new FormattedText(src.getLocation(), color, fontSize, fontStyle, onNewLine));
					// A multiline child makes the address end its line, so the run after it starts
					// on a new line.
					if (tpschild.getone(element, "multiline") != null) {
						onNewLine = true;
					}
					else {
						onNewLine = false;
					}
				}
			}
			else if (element.getName().equals("start-phonenum")) {
				Place src = source.getStartLocationDataSource();
				if (src != null) {
					// Only the first phone number of the place, index 0, is shown.
					PhoneNumber number = src.getPhoneNumber(0);
					block.addFormattedText(new FormattedText(number, color, fontSize, fontStyle, onNewLine));
					onNewLine = false;
				}
			}
			else if (element.getName().equals("destination-name")) {
				Place dst = source.getDestinationLocationDataSource();
				if (dst != null) {
					String name = dst.getName();
					block.addFormattedText(new FormattedText(name, color, fontSize, fontStyle, onNewLine));
					onNewLine = false;
				}
			}
			else if (element.getName().equals("destination-address")) {
				Place dst = source.getDestinationLocationDataSource();
				if (dst != null) {
					block.addFormattedText(new FormattedText(dst.getLocation(), color, fontSize, fontStyle, onNewLine));
					// Same rule as the start address: a multiline child forces the following run
					// onto a new line.
					if (tpschild.getone(element, "multiline") != null) {
						onNewLine = true;
					}
					else {
						onNewLine = false;
					}
				}
			}
			else if (element.getName().equals("destination-phonenum")) {
				Place dst = source.getDestinationLocationDataSource();
				if (dst != null) {
					PhoneNumber number = dst.getPhoneNumber(0);
					block.addFormattedText(new FormattedText(number, color, fontSize, fontStyle, onNewLine));
					onNewLine = false;
				}
			}
			else if (element.getName().equals("oname")) {
				String oName = source.getOriginStreetNameDataSource(step);
				block.addFormattedText(new FormattedText(oName, color, fontSize, fontStyle, onNewLine));
				onNewLine = false;
			}
			else if (element.getName().equals("dname")) {
				String dName = source.getDestinationStreetNameDataSource(step);
				block.addFormattedText(new FormattedText(dName, color, fontSize, fontStyle, onNewLine));
				onNewLine = false;
			}
			else if (element.getName().equals("dname-base")) {
				String dNameBase = source.getDestinationStreetNameBaseDataSource(step);
				block.addFormattedText(new FormattedText(dNameBase, color, fontSize, fontStyle, onNewLine));
				onNewLine = false;
			}
			else if (element.getName().equals("aname")) {
				String aName = source.getAlternateNameDataSource(step);
				block.addFormattedText(new FormattedText(aName, color, fontSize, fontStyle, onNewLine));
				onNewLine = false;
			}
			else if (element.getName().equals("aname-base")) {
				String aNameBase = source.getAlternateNameBaseDataSource(step);
				block.addFormattedText(new FormattedText(aNameBase, color, fontSize, fontStyle, onNewLine));
				onNewLine = false;
			}
			else if (element.getName().equals("tripdist")) {
				String s = StringUtil.formatDistance(source.getTripDistanceDataSource(), true, Preferences.DEC_LIMIT, true, measurementSystemMetric, true);
				block.addFormattedText(new FormattedText(s, color, fontSize, fontStyle, onNewLine));
				onNewLine = false;
			}
			else if (element.getName().equals("triptime")) {
				String s = StringUtil.formatTime(source.getTripTimeDataSource(), true, false, true, true, true);
				block.addFormattedText(new FormattedText(s, color, fontSize, fontStyle, onNewLine));
				onNewLine = false;
			}
			else if (element.getName().equals("newline")) {
				// A second newline in a row adds a single-space run on its own line so a blank
				// line appears. Example: text A, newline, newline, text B yields A, then " " on a
				// new line, then B on a new line.
				if (onNewLine) {
					block.addFormattedText(new FormattedText(" ", color, fontSize, fontStyle, onNewLine));
				}
				onNewLine = true;
			}
			else if (element.getName().equals("stack-dist")) {
				String s = StringUtil.formatDistance(source.getStackDistanceDataSource(step), true, Preferences.DEC_LIMIT, true, measurementSystemMetric, true);
				block.addFormattedText(new FormattedText(s, color, fontSize, fontStyle, onNewLine));
				onNewLine = false;
			}
			else if (element.getName().equals("ahead-dist")) {
				String s = StringUtil.formatDistance(source.getAheadDistanceDataSource(step), true, Preferences.DEC_LIMIT, true, measurementSystemMetric, true);
				block.addFormattedText(new FormattedText(s, color, fontSize, fontStyle, onNewLine));
				onNewLine = false;
			}
			else if (element.getName().equals("step-number")) {
				int num = source.getStepDataSource(step);
				// The step index is turned into its decimal string, e.g. 3 becomes "3".
				block.addFormattedText(new FormattedText(num + "", color, fontSize, fontStyle, onNewLine));
				onNewLine = false;
			}
			else if (element.getName().equals("total-steps")) {
				int num = source.getTotalStepsDataSource(step);
				block.addFormattedText(new FormattedText(num + "", color, fontSize, fontStyle, onNewLine));
				onNewLine = false;
			}
			else if (element.getName().equals("tripremaindist")) {
				String s = StringUtil.formatDistance(source.getTripRemainDistanceDataSource(), true, Preferences.DEC_LIMIT, true, measurementSystemMetric, true);
				block.addFormattedText(new FormattedText(s, color, fontSize, fontStyle, onNewLine));
				onNewLine = false;
			}
			else if (element.getName().equals("tripremaintime")) {
				String s = StringUtil.formatTime(source.getTripRemainTimeDataSource(), true, false, true, true, true);
				block.addFormattedText(new FormattedText(s, color, fontSize, fontStyle, onNewLine));
				onNewLine = false;
			}
			else if (element.getName().equals("tripsettings")) {
				block.addFormattedText(new FormattedText(source.getRouteSettingsDataSource(), color, fontSize, fontStyle, onNewLine));
				onNewLine = false;
			}
			else if (element.getName().equals("if-traffic-delay")) {
				// Children are rendered only while there is a traffic delay. They go through this
				// same append, so any color or font they set stays in effect after this element.
				if (source.isTrafficDelay() == true) {
					Enumeration children = element.enumChildren();
					while (children.hasMoreElements()) {
						append((TPSElement) children.nextElement(), state, lookAhead, step, measurementSystemMetric, source, set);
					}
				}
			}
			else if (element.getName().equals("traffic-delay")) {
				// The delay value is multiplied by 60 before formatting, e.g. 5 becomes 300.
				String s = StringUtil.formatTime(source.getTrafficDelayTime() * 60L, true, false, true, true, true);
				block.addFormattedText(new FormattedText(s, color, fontSize, fontStyle, onNewLine));
				onNewLine = false;
			}
			else if (element.getName().equals("ferriesremaining")) {
				// A leading space is added, so 2 ferries gives " 2".
				String s = " " + String.valueOf(source.getFerriesRemaining());
				block.addFormattedText(new FormattedText(s, color, fontSize, fontStyle, onNewLine));
				onNewLine = false;
			}
			else if (element.getName().equals("speedcameraremaindist")) {
				String s = StringUtil.formatDistance(source.getSpeedCameraRemainDistance(), true, Preferences.DEC_LIMIT, true, measurementSystemMetric, true);
				block.addFormattedText(new FormattedText(s, color, fontSize, fontStyle, onNewLine));
				onNewLine = false;
			}
			else if (element.getName().equals("next-significant-dist")) {
				String s = StringUtil.formatDistance(source.getNextSignificantManeuverDist(step), true, Preferences.DEC_LIMIT, true, measurementSystemMetric, true);
				block.addFormattedText(new FormattedText(s, color, fontSize, fontStyle, onNewLine));
				onNewLine = false;
			}
			else {
				// Unknown names are passed with the same arguments to the instruction set, which
				// does its own rendering.
				set.append(element, state, lookAhead, step, measurementSystemMetric, source);
			}
		}
		catch (DataSourceException e) {
			// A failed data lookup is logged at error level and that element adds no run. Runs,
			// colors and fonts from earlier elements stay as they are.
			Debug.log(e.getMessage(), Debug.DEBUG_SOURCE_NAVIGATION, Debug.DEBUG_LEVEL_ERROR);
		}
	}

	/**
	 * Returns the block this instance keeps appending to, so later append calls change what the
	 * caller holds.
	 */
	public FormattedTextBlock getFormattedTextBlock() {
		return block;
	}
}
