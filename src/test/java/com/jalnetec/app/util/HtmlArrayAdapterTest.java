/*
 * Runs under Robolectric so HtmlArrayAdapter can inflate real Android row views. Each test builds
 * an adapter over one markup string, asks for row 0 with no view to reuse, and reads the text that
 * row shows.
 */
package com.jalnetec.app.util;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * List rows show each item's HTML markup as styled text.
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlArrayAdapterTest {

	@Test
	public void rowRendersMarkup() {
		HtmlArrayAdapter<String> adapter = new HtmlArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_spinner_item, new String[] {"<b>Fuel</b> 3.10"});
		TextView row = (TextView) adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
		// The tags leave no characters behind in the rendered text.
		assertEquals("Fuel 3.10", row.getText().toString());
		// The bold tag becomes exactly one StyleSpan over the first four characters, "Fuel".
		assertEquals(1, ((Spanned) row.getText()).getSpans(0, 4, StyleSpan.class).length);
	}

	@Test
	public void rowUsesTheGivenLayoutAndTextView() {
		HtmlArrayAdapter<String> adapter = new HtmlArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				R.layout.contacts_postal_item, R.id.contact_text, new String[] {"<b>Home</b>"});
		View row = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
		// With a layout and a text view id given, the markup goes into that view inside the
		// inflated row, so the test looks it up there.
		assertEquals("Home", ((TextView) row.findViewById(R.id.contact_text)).getText().toString());
	}
}
