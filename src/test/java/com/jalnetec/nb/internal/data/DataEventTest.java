/*
 * Converts a one-link FormattedTextBlock to its element form with toFormattedTextElement and back
 * with getFormattedText, then checks that the text and href survive.
 */
package com.jalnetec.nb.internal.data;

import static org.junit.Assert.assertEquals;

import com.jalnetec.nb.data.FormattedText;
import com.jalnetec.nb.data.FormattedTextBlock;

import org.junit.Test;

/**
 * A formatted text block written out and read back keeps its links.
 */
public class DataEventTest {

	@Test
	public void aLinkSurvivesWritingAndReadingBack() {
		FormattedText link = new FormattedText();
		link.setText("Tickets");
		link.setHref("http://tickets.example/42");
		FormattedTextBlock block = new FormattedTextBlock();
		block.addFormattedText(link);
		// Both directions run in one expression, so a field lost in either direction fails the
		// test.
		FormattedTextBlock read = DataEvent.getFormattedText(DataEvent.toFormattedTextElement(block));
		assertEquals(1, read.getFormattedTextCount());
		assertEquals("Tickets", read.getFormattedText(0).getText());
		assertEquals("http://tickets.example/42", read.getFormattedText(0).getHref());
	}
}
