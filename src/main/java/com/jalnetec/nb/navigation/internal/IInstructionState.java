package com.jalnetec.nb.navigation.internal;

import com.jalnetec.tps.TPSElement;

/**
 * Output side of an instruction walk: each element of an instruction is handed to the state, which
 * renders what it knows and passes anything else back to the instruction set.
 */
public interface IInstructionState {

	/**
	 * @param element the instruction element to render
	 * @param state the state the walk started with (passed on to nested calls)
	 * @param lookAhead whether this is for a look-ahead maneuver
	 * @param step the maneuver step
	 * @param select the metric flag (text) or selected-audio flag (audio)
	 * @param source the runtime data of the trip
	 * @param set the instruction set that handles the elements this state does not know
	 */
	public void append(TPSElement element, IInstructionState state, boolean lookAhead, int step,
			boolean select, IDataSource source, InstructionSet set);
}
