package com.jalnetec.app.atlasbook.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.StartupScreen;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.mainmenu.MainViewActivity;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import launcher.App;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import stubserver.AuthStub;
import stubserver.FacebookData;

/**
 * Place sharing from the home screen's share button, with the stub server: a place message sent to
 * this phone's own number shows in the sent box and, after an inbox sync, in the inbox, where it is
 * opened and answered; a message with no recipient is refused; Facebook is linked with the
 * stand-in's key and a post reaches it; a server SMS announcing a message is shown.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShareJobs {

	@After
	public void unpaid() {
		AuthStub.setPaid(false);
	}

	public void sendSeeInSentReceiveOpenAndReply() throws Exception {
		// a place's Share (MenuHelper.sharePlace) opens the hub with that place kept for the message
		Activity home = home();
		MenuHelper.sharePlace(home, cafe());
		Activity compose = row(next(home), R.id.share_listview, 0);
		assertTrue(compose instanceof PlaceMsgNewActivity);
		send(compose, App.MDN, "Meet me here");
		assertEquals("Message sent", ShadowToast.getTextOfLatestToast());
		assertTrue(App.current() instanceof PlaceMsgShareActivity);

		Activity sent = row(App.current(), R.id.share_listview, 3);
		assertTrue(sent instanceof MsgBoxActivity);
		assertEquals(1, list(sent).getAdapter().getCount());
		assertEquals(App.MDN, ((TextView) list(sent).getAdapter().getView(0, null, list(sent))
				.findViewById(R.id.msg_tel)).getText().toString());
		App.back();
		Activity hub = next(sent);

		// the stub delivered it to this phone's inbox; a sync brings it in and opens it
		assertTrue(App.menu("sync_inbox"));
		Activity opened = next(hub);
		assertTrue(String.valueOf(opened), opened instanceof MsgDetailActivity);
		// received just now: today's date
		String time = ((TextView) opened.findViewById(R.id.msg_detail_time)).getText().toString();
		assertTrue(time, time.contains(new SimpleDateFormat("M/d/yy").format(new Date())));
		while (!(App.current() instanceof PlaceMsgShareActivity)) {
			App.current().finish();
			App.settle(300);
		}
		Activity inbox = row(App.current(), R.id.share_listview, 2);
		assertTrue(inbox instanceof MsgBoxActivity);
		assertEquals(1, list(inbox).getAdapter().getCount());

		Activity detail = row(inbox, R.id.l_r_list_parent, 0);
		assertTrue(detail instanceof MsgDetailActivity);
		List<String> shown = App.texts(detail.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("Meet me here") && shown.contains("Lake Cafe"));
		detail.findViewById(R.id.btnGoto).performClick();
		Activity reply = next(detail);
		assertTrue(reply instanceof PlaceMsgNewActivity);
		assertEquals(App.MDN, ((EditText) reply.findViewById(R.id.recipient_edit)).getText().toString());
	}

	public void sendingWithNoOrABadRecipientIsRefused() throws Exception {
		Activity home = home();
		MenuHelper.sharePlace(home, cafe());
		Activity compose = row(next(home), R.id.share_listview, 0);
		send(compose, "", "Hello");
		assertTrue(App.current() instanceof PlaceMsgNewActivity);
		assertEquals("Specify at least one recipient.", dialogText());
		App.dialog().dismiss();
		// the server refuses what is not a phone number ("I"), which the controller reports
		send(compose, "nobody", "Hello");
		assertTrue(App.current() instanceof PlaceMsgNewActivity);
		assertEquals(compose.getString(R.string.IDS_THE_PHONE_NUMBER_ENTERED_IS), dialogText());
		App.dialog().dismiss();
		// a bad recipient first does not keep the good one after it out of the sent box
		send(compose, "nobody, " + App.MDN, "Hello");
		assertEquals(1, UiEngine.getInstance().getDBEngine().getPlaceMsgMgr().getSentMessageCount());
	}

	public void facebookActivatedAndPostReachesStub() throws Exception {
		Activity activate = row(openShareHub(), R.id.share_listview, 1);
		assertTrue(activate instanceof FacebookActivateActivity);
		((EditText) activate.findViewById(R.id.facebook_activate_code)).setText("000");
		activate.findViewById(R.id.facebook_activate_submit).performClick();
		App.settle(2000);
		assertTrue(dialogText().startsWith(activate.getString(R.string.IDS_ERROR_INVALID_ACTIVATION_CODE)));
		App.dialog().dismiss();

		((EditText) activate.findViewById(R.id.facebook_activate_code)).setText(FacebookData.keyFor(App.MDN));
		activate.findViewById(R.id.facebook_activate_submit).performClick();
		Activity update = App.settle(2000);
		assertTrue(update instanceof FacebookUpdateActivity);
		((EditText) update.findViewById(R.id.facebook_message_text)).setText("Lunch spot");
		update.findViewById(R.id.facebook_post).performClick();
		App.settle(3000);
		assertEquals(update.getString(R.string.IDS_LOCATION_POSTED_TO_FACEBOOK), dialogText());
		Vector posts = FacebookData.postsOf(App.MDN);
		assertEquals("Lunch spot", ((String[]) posts.lastElement())[0]);
	}

	public void incomingSmsPlaceMessageShowsNotification() throws Exception {
		openShareHub();
		App.sms("8585550199", "//VNAV_AND:PM:8585550199|Ann|" + System.currentTimeMillis() + "|1");
		Activity note = App.settle(1000);
		assertTrue(note instanceof NotificationMessageScreen);
		assertEquals("858-555-0199", ((TextView) note.findViewById(R.id.message_text)).getText().toString());
		// View now: the host reports no running task of the app, so the app is started for the SMS
		note.findViewById(R.id.yes_btn).performClick();
		Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals(StartupScreen.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("sms_start_startupscreen", false));
	}

	private static Activity home() throws Exception {
		Activity home = App.startPaid();
		assertTrue(home instanceof MainViewActivity);
		App.settle(2000);
		return home;
	}

	private static Place cafe() {
		Location where = new Location();
		where.setLatitude(App.lat);
		where.setLongitude(App.lon);
		return new Place("Lake Cafe", where);
	}

	/** From the home screen, its share button opens the share hub. */
	private static Activity openShareHub() throws Exception {
		Activity home = home();
		home.findViewById(R.id.mainview_btnGotoMap).performClick();
		Activity hub = next(home);
		assertTrue(hub instanceof PlaceMsgShareActivity);
		return hub;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.l_r_list_parent);
	}

	/** Taps a row of a list and returns the activity then in front. */
	private static Activity row(Activity a, int listId, int position) {
		ListView l = (ListView) a.findViewById(listId);
		l.performItemClick(null, position, position);
		return next(a);
	}

	/** Lets the program run until a screen other than a is in front (at most 20 s) and returns it. */
	private static Activity next(Activity a) {
		Activity n = App.settle(200);
		for (int i = 0; i < 100 && n == a; i++) {
			n = App.settle(200);
		}
		return n;
	}

	/** Fills the compose screen (recipient null: as given) and sends from the current place. */
	private static void send(Activity compose, String to, String text) {
		if (to != null) {
			((EditText) compose.findViewById(R.id.recipient_edit)).setText(to);
		}
		((EditText) compose.findViewById(R.id.message_edit)).setText(text);
		compose.findViewById(R.id.send_msg_btn).performClick();
		// a message to someone shows its progress until the server answers
		if (to == null || to.length() > 0) {
			String shown = App.dialog() == null ? null : App.texts(App.dialog().getWindow().getDecorView()).toString();
			assertTrue(shown, shown != null && shown.contains(compose.getString(R.string.IDS_SENDING_MESSAGE)));
		}
		// until the screen closes or shows a dialog other than the progress
		for (int i = 0; i < 60 && App.current() == compose
				&& (App.dialog() == null || App.dialog() instanceof ProgressDialog); i++) {
			App.settle(500);
		}
	}

	private static String dialogText() {
		AlertDialog d = (AlertDialog) App.dialog();
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}
}
