/*
 * Keeps a stack of short ids whose push rule is fixed by the mode given to the constructor.
 * FROM_HISTORY moves an id that is already present to the top. CLEAR_TOP drops that id and
 * everything above it before pushing it again. NORMAL simply appends, so duplicates are allowed.
 */
package com.jalnetec.app.atlasbook.navigation;

import com.jalnetec.app.util.log.Nimlog;

import java.util.ArrayList;

public class BrowseHistoryStack {
	
	/**
	 * Returned by peek and pop on an empty stack, so an id of -1 cannot be told apart from
	 * "empty".
	 */
	public static final short NO_HISTORY = -1;
	
	public static final byte FROM_HISTORY = 0;
	public static final byte CLEAR_TOP = 1;
	public static final byte NORMAL = 2;
	
	private byte mode = FROM_HISTORY;
	private ArrayList<Short> array = new ArrayList<Short>();
	
	public BrowseHistoryStack (byte mode) {
		this.mode = mode;
	}
	
	public short peek() {
		return array.isEmpty() ? NO_HISTORY : array.get(array.size() - 1);
	}
	
	public short pop () {
		return array.isEmpty() ? NO_HISTORY : array.remove(array.size() - 1);
	}
	
	public void push (short id) {
		customPush(id);
	}
	
	public boolean empty () {
		return array.isEmpty();
	}
	
	public void clear() {
		array.clear();
	}
	
	private void customPush (short id) {
		switch (mode) {
			case FROM_HISTORY:
				fromHistory (id);
				break;
			case CLEAR_TOP:
				clearTop(id);
				break;
			case NORMAL:
				array.add(id);
				break;
			default:
				Nimlog.e(this, "Invaild mode:" + mode);
				break;
		}
	}
	
	private void fromHistory (short id) {
		int index = findIndex(id);
		if (index == -1)
			array.add(id);
		else {
			// The int index selects ArrayList.remove by position, not remove by value. For
			// example, [3,5,7] pushing 5 gives [3,7,5].
			array.remove(index);
			array.add(id);
		}
	}
	
	private void clearTop (short id) {
		int index = findIndex(id);
		if (index == -1) {
			array.add(id);
		} else {
			// Removes from index up to the end. For example, [3,5,7,9] pushing 5 (index 1) leaves
			// [3] and then [3,5].
			while (array.size() > index)
				array.remove(index);
			array.add(id);
		}
	}
	
	private int findIndex (short id) {
		if (array.isEmpty()) 
			return -1;
		
		// The short is boxed to Short, and indexOf compares with equals, so values match
		// regardless of boxing identity.
		return array.indexOf(id);
	}
	
	public int getStackSize () {
		return array.size();
	}
}
