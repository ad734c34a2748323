package com.jalnetec.app.atlasbook.core;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.jalnetec.app.atlasbook.R;

import launcher.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.AnalyticsStub;
import stubserver.AuthStub;

/**
 * A places search made through the Find screens is logged by the analytics manager and
 * uploaded to the server's analytics collector.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchAnalyticsTest {

	@Test
	public void searchIsUploadedAsAnalyticsEvent() throws Exception {
		AnalyticsStub stub = AnalyticsStub.register(App.server());
		try {
			App.startPaid();
			App.settle(3000).findViewById(R.id.btn1).performClick();
			ListView find = (ListView) App.settle(1000).findViewById(R.id.find_chose_list);
			for (int i = 0; i < find.getChildCount(); i++) {
				if (App.texts(find.getChildAt(i)).contains("Places by")) {
					find.performItemClick(find.getChildAt(i), i, find.getItemIdAtPosition(i));
				}
			}
			Activity places = App.settle(3000);
			((EditText) places.findViewById(R.id.fb_text)).setText("pizza");
			places.findViewById(R.id.fb_text_more).performClick();
			// uploaded when the app's next request starts, or when the hold time runs out
			for (int i = 0; i < 40 && !stub.getSearches().contains("name=pizza"); i++) {
				App.settle(500);
			}
			assertTrue(stub.getSearches().toString(), stub.getSearches().contains("name=pizza"));
		} finally {
			AuthStub.setPaid(false);
		}
	}
}
