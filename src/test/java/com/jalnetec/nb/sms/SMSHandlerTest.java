/*
 * Feeds single SMS payload strings through SMSHandler into a recording listener and checks which
 * callback each payload reaches and with what arguments. Each payload gets a fresh Recorder, and
 * every callback is flattened to a tagged string, so one assertEquals covers both the chosen call
 * and its parsed fields.
 */
package com.jalnetec.nb.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalnetec.ab.StubNetwork;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The SMS payload kinds reach the matching listener call; anything malformed is unknown.
 */
public class SMSHandlerTest {

	/**
	 * Turns each SMSListener callback into one space-joined string led by a two-letter tag, so a
	 * test compares call and arguments as text.
	 */
	private static class Recorder implements SMSListener {
		Vector calls = new Vector();

		public void onNewPlaceMessage(PlaceMessageInfo info) {
			calls.addElement("PM " + info.getSenderPhoneNumber() + " " + info.getSenderName() + " "
					+ info.getTime() + " " + info.getSize());
		}

		public void onPlaceMessageDeliveryError(String phone, boolean permanent, String reason) {
			calls.addElement("PE " + phone + " " + permanent + " " + reason);
		}

		public void onSyncMessage(String[] messages) {
			// Records only the message count and the first message, not the whole array.
			calls.addElement("SY " + messages.length + " " + messages[0]);
		}

		public void onUnKnownSMS(String message) {
			calls.addElement("?? " + message);
		}

		public void onPOIUpdate(boolean insert, String name, String description) {
			calls.addElement("CP " + insert + " " + name + " " + description);
		}
	}

	private StubNetwork net;

	@Before
	public void setUp() throws Exception {
		net = new StubNetwork("5550004");
	}

	@After
	public void tearDown() throws Exception {
		net.close();
	}

	/**
	 * A new Recorder per payload keeps earlier calls out, and exactly one callback is required, so
	 * a payload that reaches no callback or two fails here.
	 */
	private String parse(String payload) throws Exception {
		Recorder r = new Recorder();
		SMSHandler.getSMSHandler(r, net.context).processSMS(payload);
		assertEquals(1, r.calls.size());
		return (String) r.calls.elementAt(0);
	}

	@Test
	public void payloadKindsReachTheirCalls() throws Exception {
		// The prefix before the colon picks the callback and '|' separates fields; "P" comes
		// through as permanent true, "D" as insert false, and "SY:R|F" as two messages with "R"
		// first.
		assertEquals("PM 5551234 Ann 1000 42", parse("PM:5551234|Ann|1000|42"));
		assertEquals("PE 5551234 true no route", parse("PE:5551234|P|no route"));
		assertEquals("SY 2 R", parse("SY:R|F"));
		assertEquals("CP false Cafe closed", parse("CP:D|Cafe|closed"));
	}

	@Test
	public void malformedPayloadsAreUnknown() throws Exception {
		// A non-numeric time field, a missing colon and an unknown prefix each fall through to
		// onUnKnownSMS.
		assertTrue(parse("PM:5551234|Ann|soon|42").startsWith("??"));
		assertTrue(parse("hello").startsWith("??"));
		assertTrue(parse("XX:1|2").startsWith("??"));
	}
}
