package com.jalnetec.nb.navigation.internal;

import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;

import java.util.Vector;

/**
 * Collects the audio file names of one voice instruction, in playing order. "sound" elements name
 * a prompt file in their "id" attribute; the name elements add the pronunciation files of the
 * roads and places; anything else goes back to the instruction set.
 */
public class AudioInstructionState implements IInstructionState {

	/**
	 * The collected file names (String).
	 */
	public Vector audioFileNames = new Vector();

	public void append(TPSElement element, IInstructionState state, boolean lookAhead, int step,
			boolean select, IDataSource source, InstructionSet set) {
		String name = element.getName();
		if (name.equals("sound")) {
			String id = tpsstr.getsafe(element, "id");
			if (id != null && id.length() > 0)
				audioFileNames.addElement(id);
		} else if (name.equals("oname")) {
			source.getOriginPronunDataSource(step, audioFileNames);
		} else if (name.equals("dname")) {
			source.getDestinationPronunDataSource(step, audioFileNames);
		} else if (name.equals("dname-base")) {
			source.getDestinationPronunBaseDataSource(step, audioFileNames);
		} else if (name.equals("iname")) {
			source.getIntersectionPronunDataSource(step, audioFileNames);
		} else if (name.equals("traffic-source")) {
			source.getTrafficSource(step, audioFileNames);
		} else {
			set.append(element, state, lookAhead, step, select, source);
		}
	}
}
