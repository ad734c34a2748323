package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.StartupScreen;
import com.jalnetec.app.atlasbook.core.ConfigEngine;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubserver.AnalyticsStub;
import stubserver.AsrStub;
import stubserver.AuthStub;
import stubserver.DataStoreStub;
import stubserver.FilesetStub;
import stubserver.GeocodeStub;
import stubserver.LicenseStub;
import stubserver.LocationStub;
import stubserver.MapStub;
import stubserver.MapTileStub;
import stubserver.MessageStub;
import stubserver.ProfileStub;
import stubserver.PronunStub;
import stubserver.QALogStub;
import stubserver.RouteStub;
import stubserver.SearchStub;
import stubserver.ShareStub;
import stubserver.StubServer;
import stubserver.TrafficStub;
import stubserver.VectorTileStub;

/**
 * The host's part of a run, for the start launcher and for tests: the stub server with every
 * handler, the device played through Robolectric's shadows (GPS on with a fix, a line-1 number, a
 * cell and an access point, two contacts, a media player) and its other apps (a VIEW, a broadcast,
 * an SMS), the launcher activity started as a phone starts it, the activities the app starts
 * followed and the screen in front drawn, and the user's keys, menu and touches sent to the window
 * in front.
 */
public class App {

	/** The phone's own number. */
	public static final String MDN = "8585550100";

	/** Where the device is: in the stub's town. */
	public static double lat = 33.6000, lon = -117.7000;

	private static StubServer server;

	/** The sound files handed to the media player since the start. */
	public static int sounds;

	private static Bitmap frame;

	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();

	/**
	 * The stub server of this JVM, started on first use with every request handler registered.
	 */
	public static synchronized StubServer server() throws Exception {
		if (server == null) {
			server = new StubServer(0);
			AnalyticsStub.register(server);
			AsrStub.register(server);
			AuthStub.register(server);
			DataStoreStub.register(server);
			FilesetStub.register(server);
			GeocodeStub.register(server);
			LicenseStub.register(server);
			LocationStub.register(server);
			MapStub.register(server);
			MapTileStub.register(server);
			MessageStub.register(server);
			ProfileStub.register(server);
			PronunStub.register(server);
			QALogStub.register(server);
			RouteStub routes = RouteStub.register(server);
			TrafficStub.register(server, routes);
			VectorTileStub.register(server, routes);
			SearchStub.register(server);
			ShareStub.register(server);
			server.start();
		}
		return server;
	}

	/**
	 * Plays the device and points the app's server setting at the stub server.
	 */
	public static void device() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		stack.clear();
		// on a phone an app's temporary directory is its cache directory, which goes with its data
		System.setProperty("java.io.tmpdir", app.getCacheDir().getPath());
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE);
		shadowOf(tm).setLine1Number(MDN);
		// on a cell that the stub's network location knows, with an access point in range
		shadowOf(tm).setNetworkOperator("310260");
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(100, 1002);
		shadowOf(tm).setCellLocation(cell);
		WifiManager wm = (WifiManager) app.getSystemService(Application.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		shadowOf(wm).setScanResults(Arrays.asList(ShadowScanResult.newInstance("lib", "66:77:88:99:aa:bb", "", -20, 2412)));
		// a phone's own network provider is on too (the app's network fix comes from the server)
		shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// view animations run as the screen is drawn (settle draws it), not on their own
		ShadowView.setUseRealViewAnimations(true);
		// a spinner reports its selection with the selected row's view, as Android does
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// the media player plays each sound file the app hands it, for half a second
		sounds = 0;
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				sounds++;
				return new ShadowMediaPlayer.MediaInfo(500, 0);
			}
		});
		ConfigEngine.saveServerSetting(app, "127.0.0.1", server().getPort());
		gps(true);
	}

	/**
	 * The phone's contacts: two people with a postal address in the stub's town and a phone number.
	 */
	public static class Contacts extends ContentProvider {
		private SQLiteDatabase db;

		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table contacts (_id integer primary key, display_name text)");
			// the data columns of a postal address (data1 formatted, data2 type, data4 street,
			// data7 city, data8 region, data9 postcode, data10 country) or a phone (data1, data2)
			db.execSQL("create table data (_id integer primary key, contact_id integer, mimetype text, data1 text, "
					+ "data2 text, data4 text, data7 text, data8 text, data9 text, data10 text)");
			contact(1, "Ann Lee", 5, "1", "200 Lake Dr", "92002", "9495550150");
			contact(2, "Bob Hart", 7, "2", "120 Main St", "92001", "9495550170");
			return true;
		}

		private void contact(int id, String name, int row, String type, String street, String zip, String phone) {
			db.execSQL("insert into contacts values (?, ?)", new Object[] {id, name});
			db.execSQL("insert into data values (?, ?, ?, ?, ?, ?, 'Lakeview', 'CA', ?, null)", new Object[] {row, id,
					ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, street + ", Lakeview, CA " + zip,
					type, street, zip});
			db.execSQL("insert into data (_id, contact_id, mimetype, data1, data2) values (?, ?, ?, ?, '2')",
					new Object[] {row + 1, id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone});
		}

		/** content://com.android.contacts/contacts, /data and /data/ID */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			List<String> path = uri.getPathSegments();
			if (path.size() > 1) {
				selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
				args = DatabaseUtils.appendSelectionArgs(args, new String[] {path.get(1)});
			}
			return db.query(path.get(0), projection, selection, args, null, null, order);
		}

		/** A data row's type is its MIME type, as on a phone. */
		public String getType(Uri uri) {
			Cursor c = uri.getPathSegments().size() > 1 && uri.getPathSegments().get(0).equals("data") ? query(uri, new String[] {"mimetype"}, null, null, null) : null;
			try {
				return c != null && c.moveToFirst() ? c.getString(0) : null;
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * Turns the GPS provider on, with the fix, or off: a phone then knows no GPS fix.
	 */
	public static void gps(boolean on) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Application.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		if (!on) {
			shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		}
		fix(lat, lon);
	}

	/**
	 * A new GPS fix at the given point (none while the GPS provider is off).
	 */
	public static void fix(double latitude, double longitude) {
		lat = latitude;
		lon = longitude;
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Application.LOCATION_SERVICE);
		if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return;
		}
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(l);
	}

	/**
	 * The phone enters (or leaves) a roaming network: the connectivity broadcast a phone sends.
	 */
	public static void roaming(boolean on) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		info.setRoaming(on);
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
	}

	/**
	 * Another app asks to view the URI, resolved as a phone resolves it: the type from the content
	 * provider where it has one, the activity from the manifest. Says and gives false when no
	 * activity takes it.
	 */
	public static boolean view(Uri uri) {
		Application app = RuntimeEnvironment.getApplication();
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		i.setDataAndType(uri, i.resolveType(app));
		ResolveInfo r = app.getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
		if (r == null) {
			System.out.println("no activity views " + i.toShortString(false, true, true, false));
			return false;
		}
		i.setClassName(r.activityInfo.packageName, r.activityInfo.name);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		app.startActivity(i);
		return true;
	}

	/**
	 * Another app sends the broadcast with one string extra.
	 */
	public static void broadcast(String action, String name, String value) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra(name, value));
	}

	/**
	 * An SMS from the number arrives: SMS_RECEIVED with its PDU, as the phone delivers it.
	 */
	public static void sms(String from, String text) throws Exception {
		Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		sms.putExtra("pdus", new Object[] {pdu(from, text)});
		sms.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
	}

	/** A GSM SMS-DELIVER PDU from a national number, text in UCS-2. */
	private static byte[] pdu(String from, String text) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(0x00);
		b.write(0x04);
		b.write(from.length());
		b.write(0x81);
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			b.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		b.write(0x00);
		b.write(0x08);
		b.write(new byte[] {0x62, 0x11, 0x71, 0x21, 0x43, 0x65, 0x00});
		byte[] ud = text.getBytes("UTF-16BE");
		b.write(ud.length);
		b.write(ud);
		return b.toByteArray();
	}

	/**
	 * Starts the launcher activity with the MAIN/LAUNCHER intent, as a phone does.
	 */
	public static Activity start() throws Exception {
		device();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(RuntimeEnvironment.getApplication(), StartupScreen.class);
		stack.add(Robolectric.buildActivity(StartupScreen.class, intent).setup());
		return settle(500);
	}

	/**
	 * Runs the real startup with the billing stand-in set paid (test code only) through the
	 * data-usage dialog and the EULA, to the home screen.
	 */
	public static Activity startPaid() throws Exception {
		return startPaid(true);
	}

	/**
	 * The paid startup with the GPS provider on or off from the start.
	 */
	public static Activity startPaid(boolean gpsOn) throws Exception {
		AuthStub.setPaid(true);
		start();
		gps(gpsOn);
		for (int i = 0; i < 60 && !(current() instanceof com.jalnetec.app.atlasbook.mainmenu.MainViewActivity); i++) {
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d.isShowing() && d instanceof AlertDialog
					&& ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE) != null
					&& ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).getVisibility() == View.VISIBLE) {
				((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			}
			settle(500);
		}
		return current();
	}

	/**
	 * The activity in front, or null when the program has ended.
	 */
	public static Activity current() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (!a.isFinishing() && !a.isDestroyed()) {
				return a;
			}
		}
		return null;
	}

	/**
	 * Lets the program run for the given time: the main looper runs what the app and its network
	 * threads post, activities and services the app starts are started, finished ones are closed
	 * and the one below resumes with its result, and the screen in front is drawn, so that view
	 * animations run. The GPS fix is given again each second.
	 */
	public static Activity settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		long nextFix = 0;
		do {
			// the looper's clock moves with the real one, so delayed messages come due
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			if (System.currentTimeMillis() >= nextFix) {
				fix(lat, lon);
				nextFix = System.currentTimeMillis() + 1000;
			}
			follow();
			screen();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
		return current();
	}

	private static void follow() {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent s = shadowOf(app).getNextStartedService(); s != null; s = shadowOf(app).getNextStartedService()) {
			try {
				Class<? extends Service> cls = Class.forName(s.getComponent().getClassName()).asSubclass(Service.class);
				Robolectric.buildService(cls, s).create().startCommand(0, 1);
			} catch (Exception e) {
				System.out.println("service not started: " + s + " " + e);
			}
		}
		Activity top = current();
		// each start is logged twice, with and without its request code: the plain list alone is
		// read, or a start would be followed twice (a result still finds its request code)
		Intent started = shadowOf(app).getNextStartedActivity();
		if (started != null && started.getComponent() != null) {
			try {
				Class<? extends Activity> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
				if (top != null) {
					controllerOf(top).pause().windowFocusChanged(false);
				}
				// a phone gives the shown window the focus
				stack.add(Robolectric.buildActivity(cls, started).setup().windowFocusChanged(true));
				// a screen may open and close within one step: each is named as it opens
				System.out.println("opened activity: " + cls.getName());
			} catch (Exception e) {
				System.out.println("activity not started: " + started + " " + e);
				e.printStackTrace(System.out);
			}
		} else if (started != null) {
			// with its data in full (a number to dial, say)
			System.out.println("intent for another app: Intent { " + started.toShortString(false, true, true, false) + " }");
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			Activity a = c.get();
			if (a.isFinishing() && !a.isDestroyed()) {
				boolean front = i == stack.size() - 1;
				c.pause().stop().destroy();
				stack.remove(i);
				Activity below = current();
				// the one in front closed: the one under it comes back (top skips finishing ones)
				if (below != null && front) {
					try {
						shadowOf(below).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
					} catch (RuntimeException notForResult) {
						// started without a request code
					}
					controllerOf(below).resume().windowFocusChanged(true);
				}
			}
		}
	}

	private static ActivityController<? extends Activity> controllerOf(Activity a) {
		for (ActivityController<? extends Activity> c : stack) {
			if (c.get() == a) {
				return c;
			}
		}
		return null;
	}

	/**
	 * The dialog in front, or null; a closed screen's dialogs go with its window.
	 */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		Activity owner = d == null ? null : d.getOwnerActivity();
		return d != null && d.isShowing() && (owner == null || !owner.isDestroyed()) ? d : null;
	}

	/** The window in front: the dialog's, or the activity's. */
	private static Window window() {
		Dialog d = dialog();
		return d != null ? d.getWindow() : current().getWindow();
	}

	/**
	 * Draws the screen as a phone shows it: the activity in front with its dialog in the middle
	 * (the drawing time is the looper's clock, as a frame's is). The frame is used again for the
	 * next drawing; null when the program has ended.
	 */
	public static Bitmap screen() {
		Activity a = current();
		if (a == null) {
			return null;
		}
		View decor = a.getWindow().getDecorView();
		int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
		if (frame == null || frame.getWidth() != w || frame.getHeight() != h) {
			frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}
		Bitmap b = frame;
		b.eraseColor(0);
		Canvas c = new Canvas(b);
		draw(decor, c);
		Dialog d = dialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			c.save();
			c.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
			draw(dv, c);
			c.restore();
		}
		return b;
	}

	private static void draw(View root, Canvas c) {
		Object info = ReflectionHelpers.getField(root, "mAttachInfo");
		if (info != null) {
			ReflectionHelpers.setField(info, "mDrawingTime", SystemClock.uptimeMillis());
		}
		root.draw(c);
	}

	/**
	 * The Back key, pressed and released, sent to the window in front as a phone sends it.
	 */
	public static void back() {
		View w = window().getDecorView();
		long t = SystemClock.uptimeMillis();
		w.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		w.dispatchKeyEvent(new KeyEvent(t, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
	}

	/**
	 * Picks an options-menu item by R.id name or title as the Menu key does: the window in front
	 * creates and prepares its menu, and a shown, enabled item is selected as Android selects it
	 * (its click listener, onMenuItemSelected, its intent). Says and gives false when the item
	 * is not there, hidden or disabled.
	 */
	public static boolean menu(String name) {
		final Window w = window();
		MenuBuilder menu = new MenuBuilder(w.getContext());
		menu.setCallback(new MenuBuilder.Callback() {
			public boolean onMenuItemSelected(MenuBuilder m, MenuItem item) {
				return w.getCallback().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
			}

			public void onMenuModeChange(MenuBuilder m) {
			}
		});
		MenuItem item = null;
		if (w.getCallback().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)
				&& w.getCallback().onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)) {
			Integer id = id(name);
			item = id != null ? menu.findItem(id.intValue()) : null;
			for (int i = 0; item == null && i < menu.size(); i++) {
				if (name.equalsIgnoreCase(String.valueOf(menu.getItem(i).getTitle()))) {
					item = menu.getItem(i);
				}
			}
		}
		String refused = item == null ? "no menu item " : !item.isVisible() ? "hidden menu item "
				: !item.isEnabled() ? "disabled menu item " : null;
		if (refused != null) {
			System.out.println(refused + name);
			return false;
		}
		menu.performItemAction(item, 0);
		return true;
	}

	/**
	 * A touch held on the middle of a view past the long-press timeout, then lifted, sent to its
	 * window as a phone sends it; the program runs meanwhile.
	 */
	public static void hold(View v) {
		touch(v, v.getWidth() / 2f, ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
	}

	/**
	 * A tap near the start of a view (where a text's link begins), sent to its window as a phone
	 * sends it.
	 */
	public static void tap(View v) {
		touch(v, 5, 50);
	}

	private static void touch(View v, float dx, long millis) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + dx, y = at[1] + v.getHeight() / 2f;
		View w = v.getRootView();
		long down = SystemClock.uptimeMillis();
		w.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		while (SystemClock.uptimeMillis() < down + millis) {
			settle(Math.min(100, millis));
		}
		w.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * The value of an R.id name, or null.
	 */
	public static Integer id(String name) {
		try {
			return Integer.valueOf(R.id.class.getField(name).getInt(null));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The texts shown in a view tree.
	 */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				out.add(t.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
