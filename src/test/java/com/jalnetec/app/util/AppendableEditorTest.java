/*
 * AppendableEditor's appendString calls are checked to add to a key's stored string only at
 * commit, in order, and also to start a key with no stored value.
 */
package com.jalnetec.app.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Appending to the stored lists of changed sync items.
 */
@RunWith(RobolectricTestRunner.class)
public class AppendableEditorTest {

	@Test
	public void appendsBuildOnTheStoredValueAndEachOther() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("sync_test",
				Context.MODE_PRIVATE);
		// ";1" is stored first, so the appends have an existing value to extend.
		prefs.edit().putString("deleted_recent", ";1").commit();
		AppendableEditor editor = new AppendableEditor(prefs);
		editor.edit();
		editor.appendString("deleted_recent", ";2");
		editor.appendString("deleted_recent", ";3");
		editor.appendString("deleted_favorite", ";9");
		// Until commit, the stored value is unchanged by the pending appends.
		assertEquals(";1", prefs.getString("deleted_recent", ""));
		editor.commit();
		// Both appends were applied in order to the stored ";1": ";1" + ";2" + ";3".
		assertEquals(";1;2;3", prefs.getString("deleted_recent", ""));
		// A key with nothing stored gets just its appended text.
		assertEquals(";9", prefs.getString("deleted_favorite", ""));
	}
}
