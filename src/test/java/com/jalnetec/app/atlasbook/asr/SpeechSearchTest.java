package com.jalnetec.app.atlasbook.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.search.BusinessResultList;

import launcher.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.AuthStub;

/**
 * Speech input from the home menu: a recording that the server cannot recognise ends in an
 * error; the place typed instead is recognised and its places are listed; Find with the field
 * emptied afterwards sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpeechSearchTest {

	@After
	public void unpaid() {
		AuthStub.setPaid(false);
	}

	@Test
	public void recordedThenTypedPlace() throws Exception {
		Activity home = App.startPaid();
		// the home menu's speech item, picked by its title as a user picks it
		assertTrue(App.menu(home.getString(R.string.IDS_ASR)));
		Activity asr = App.settle(1000);
		assertTrue(String.valueOf(asr), asr instanceof ASRActivity);

		View say = asr.findViewById(R.id.ASRTableRow01).findViewWithTag("right_img");
		App.hold(say);
		asr.findViewById(R.id.asr_button_find).performClick();
		App.settle(2000);
		assertTrue(String.valueOf(App.dialog()), App.dialog() != null
				&& App.texts(App.dialog().getWindow().getDecorView()).toString().contains(asr.getString(R.string.ASR_DATA_ERROR)));
		App.dialog().dismiss();

		((EditText) asr.findViewById(R.id.asr_place_text)).setText("pizza");
		asr.findViewById(R.id.asr_button_find).performClick();
		Activity list = App.settle(3000);
		assertTrue(String.valueOf(list), list instanceof BusinessResultList);
		assertTrue(App.texts(list.getWindow().getDecorView()).contains("Harbor Pizza"));

		// back on the speech screen, Find with the field emptied sends nothing
		list.onBackPressed();
		assertTrue(App.settle(500) == asr);
		((EditText) asr.findViewById(R.id.asr_place_text)).setText("");
		asr.findViewById(R.id.asr_button_find).performClick();
		Activity after = App.settle(2000);
		assertTrue(String.valueOf(after), after == asr);
		assertEquals(asr.getString(R.string.ASR_MISSING_DATA_ERROR), ShadowToast.getTextOfLatestToast());
	}
}
