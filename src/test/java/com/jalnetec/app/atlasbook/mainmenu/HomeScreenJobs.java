package com.jalnetec.app.atlasbook.mainmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.map.TileMapFeatureActivity;
import com.jalnetec.app.atlasbook.navigation.NavigationMainActivity;
import com.jalnetec.app.atlasbook.search.FindMainView;
import com.jalnetec.app.atlasbook.share.PlaceMsgShareActivity;
import com.jalnetec.ui.tilemap.android.AvatarTileMapView;
import com.jalnetec.ui.tilemap.android.TileMapView;

import launcher.App;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.AuthStub;

/**
 * The home screen behind the subscription gate, with a GPS fix in the stub's town: the carousel
 * with the fix's address and its pages from the stub, and the map home with the stub's tiles.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class HomeScreenJobs {

	@After
	public void unpaid() {
		AuthStub.setPaid(false);
	}

	public void carouselShowsTheFixAndThePages() throws Exception {
		Activity main = App.startPaid();
		assertTrue(main instanceof MainViewActivity);
		App.settle(8000);

		assertEquals("1 Library Way", text(main, R.id.mainview_address_street));
		assertEquals("Lakeview, CA", text(main, R.id.mainview_address_state));

		ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.flipper);
		StringBuffer pages = new StringBuffer();
		for (int i = 0; i < flipper.getChildCount(); i++) {
			flipper.setDisplayedChild(i);
			pages.append(App.texts(flipper)).append('\n');
		}
		String all = pages.toString();
		assertTrue(all, all.contains("Local weather:"));
		assertTrue(all, all.contains("The Long Voyage"));
		assertTrue(all, all.contains("Gas prices: Low $3.39, Avg $3.49"));
		assertTrue(all, all.contains("City Gas"));
		assertTrue(all, all.contains("Events: Concerts"));
		assertTrue(all, all.contains("Lakeside Jazz Night"));
		assertTrue(all, all.contains("Press Menu to change what the main screen shows."));

		assertEquals(FindMainView.class.getName(), opened(main, R.id.btn1));
		assertEquals(TileMapFeatureActivity.class.getName(), opened(main, R.id.btn2));
		assertEquals(NavigationMainActivity.class.getName(), opened(main, R.id.btn3));
		assertEquals(PlaceMsgShareActivity.class.getName(), opened(main, R.id.mainview_btnGotoMap));

		// the exit item of the menu asks first, as Back does
		assertTrue(App.menu("map_menu_exit"));
		App.settle(500);
		assertNotNull(App.dialog());
		assertTrue(App.texts(App.dialog().getWindow().getDecorView()).contains("Exit Navigator"));
	}

	public void mapHomeShowsTilesZoomsAndTheAddressOfALongPress() throws Exception {
		Activity main = App.startPaid();
		assertTrue(main instanceof MainViewActivity);
		// the home preference changed in the preferences, then back home
		assertTrue(App.menu("grid_preference"));
		App.settle(2000);
		assertTrue(App.current() != main);
		PreferenceEngine.getInstance(main).saveMainMenuTheme("map");
		App.current().finish();
		App.settle(6000);
		assertEquals(main, App.current());

		TileMapView map = ((AvatarTileMapView) main.findViewById(R.id.mapviewid)).getTileMapView();
		assertEquals(App.lat, map.getMapCenter().getLatitudeE6() / 1E6, 0.01);
		assertEquals(App.lon, map.getMapCenter().getLongitudeE6() / 1E6, 0.01);
		assertEquals(TILE, tileColour());

		int zoom = map.getController().getZoom();
		main.findViewById(R.id.btn_zoomin).performClick();
		App.settle(3000);
		assertEquals(zoom + 1, map.getController().getZoom());
		assertEquals(TILE, tileColour());

		App.hold(map);
		App.settle(3000);
		assertTrue(App.texts(map).toString(), App.texts(map).toString().contains("1 Library Way"));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The class of the activity a click on the view starts. */
	private static String opened(Activity a, int id) {
		a.findViewById(id).performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return started == null ? null : started.getComponent().getClassName();
	}

	/** The colour of the stub's map tiles (a placeholder shows until a tile has come). */
	private static final int TILE = Color.rgb(235, 230, 220);

	private static int tileColour() {
		for (int i = 0; i < 40 && pixel() != TILE; i++) {
			App.settle(500);
		}
		return pixel();
	}

	/** The screen's colour in its lower right part, where only the map is. */
	private static int pixel() {
		Bitmap b = App.screen();
		return b.getPixel(b.getWidth() * 2 / 3, b.getHeight() * 3 / 4);
	}
}
