package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.StartupScreen;
import com.jalnetec.app.atlasbook.core.ConfigEngine;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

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
 * handler, the device played through Robolectric's shadows (GPS on with a fix, a line-1 number), the
 * launcher activity started as a phone starts it, and the activities the app starts followed.
 */
public class App {

	/** The phone's own number. */
	public static final String MDN = "8585550100";

	/** Where the device is: in the stub's town. */
	public static double lat = 33.6000, lon = -117.7000;

	private static StubServer server;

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
		shadowOf((TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE)).setLine1Number(MDN);
		shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// a phone's own network provider is on too (it gives no fix here)
		shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		ConfigEngine.saveServerSetting(app, "127.0.0.1", server().getPort());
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
		AuthStub.setPaid(true);
		start();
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
	 * and the one below resumes with its result. The GPS fix is given again each second.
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
			} catch (Exception e) {
				System.out.println("activity not started: " + started + " " + e);
				e.printStackTrace(System.out);
			}
		} else if (started != null) {
			System.out.println("intent for another app: " + started);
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
	 * The dialog in front, or null.
	 */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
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
