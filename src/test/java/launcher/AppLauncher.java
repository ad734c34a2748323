package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the program as a phone does and plays the user's steps, given as
 * -Dsteps="step;step;...":
 * <ul>
 * <li>click:NAME — a view by R.id name, or by the text it shows (dialog buttons too); a text with
 * a link is tapped, the item a spinner shows opens its list
 * <li>hold:NAME — a touch held on the view (a long press), then lifted
 * <li>type:NAME=TEXT — text into the field with that R.id name
 * <li>back — the Back key
 * <li>menu:NAME — an options menu item by R.id name or title
 * <li>dialog:positive|negative|neutral — a button of the dialog in front
 * <li>gps:LAT,LON — a new GPS fix; gps:off|on — the GPS provider turned off or on
 * <li>roaming:on|off — the phone enters or leaves a roaming network
 * <li>view:URI — another app asks to view URI
 * <li>broadcast:ACTION|NAME=VALUE — another app sends the broadcast with one string extra
 * <li>sms:NUMBER=TEXT — an SMS from NUMBER arrives
 * <li>wait:MS — lets the program run (default 2000 ms)
 * </ul>
 * After each step it prints the activity in front, its texts, any open dialog and a new toast, and
 * saves the screen as target/screens/NN.png. Not named like a test: run it with
 * mvn -q test -Dtest=AppLauncher -Dsteps="...".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	private int shot;

	private Toast toast;

	@Test
	public void start() throws Exception {
		String steps = System.getProperty("steps", "");
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("the program called System.exit(" + status + ")");
			}
		});
		try {
			App.start();
			App.settle(3000);
			show("start");
			for (String step : steps.split(";")) {
				if (step.trim().length() == 0) {
					continue;
				}
				if (running() == null) {
					System.out.println("the program has ended");
					break;
				}
				play(step.trim());
				App.settle(step.startsWith("wait") ? 0 : 2000);
				running();
				show(step.trim());
			}
		} catch (SecurityException exit) {
			System.out.println(exit.getMessage() + ": the program has ended");
		} finally {
			System.setSecurityManager(null);
		}
	}

	/**
	 * The activity in front, after letting the program run while none is: a closing screen may
	 * start the next one from another thread a moment later.
	 */
	private static Activity running() {
		for (int i = 0; i < 10 && App.current() == null; i++) {
			App.settle(500);
		}
		return App.current();
	}

	private void play(String step) throws Exception {
		String arg = step.indexOf(':') < 0 ? "" : step.substring(step.indexOf(':') + 1);
		if (step.startsWith("click:")) {
			View v = find(arg);
			View r = row(v);
			if (v == null) {
				System.out.println("no view " + arg);
			} else if (v instanceof TextView && ((TextView) v).getUrls().length > 0) {
				// a text with a link (a phone number, an address): the finger's tap opens it
				App.tap(v);
			} else if (r != null && r.getParent() instanceof Spinner) {
				// the item a spinner shows: the tap opens the spinner's list
				((View) r.getParent()).performClick();
			} else if (!v.hasOnClickListeners() && r != null) {
				// a list row: the list takes the click
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) r.getParent();
				int pos = list.getPositionForView(r);
				list.performItemClick(r, pos, list.getItemIdAtPosition(pos));
			} else {
				// a label inside a button: the button takes the click
				View target = v;
				while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
					target = (View) target.getParent();
				}
				(target.hasOnClickListeners() ? target : v).performClick();
			}
		} else if (step.startsWith("hold:")) {
			View v = find(arg);
			if (v == null) {
				System.out.println("no view " + arg);
			} else {
				App.hold(v);
			}
		} else if (step.startsWith("type:")) {
			String name = arg.substring(0, arg.indexOf('='));
			View v = find(name);
			if (v instanceof EditText) {
				((EditText) v).setText(arg.substring(arg.indexOf('=') + 1));
			} else {
				System.out.println("no field " + name);
			}
		} else if (step.equals("back")) {
			App.back();
		} else if (step.startsWith("menu:")) {
			App.menu(arg);
		} else if (step.startsWith("dialog:")) {
			Dialog d = App.dialog();
			int which = arg.equals("positive") ? AlertDialog.BUTTON_POSITIVE
					: arg.equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
			if (d instanceof AlertDialog && ((AlertDialog) d).getButton(which) != null) {
				((AlertDialog) d).getButton(which).performClick();
			} else {
				System.out.println("no dialog button " + arg);
			}
		} else if (step.equals("gps:off") || step.equals("gps:on")) {
			App.gps(arg.equals("on"));
		} else if (step.startsWith("gps:")) {
			String[] p = arg.split(",");
			App.fix(Double.parseDouble(p[0]), Double.parseDouble(p[1]));
		} else if (step.startsWith("roaming:")) {
			App.roaming(arg.equals("on"));
		} else if (step.startsWith("view:")) {
			App.view(Uri.parse(arg));
		} else if (step.startsWith("broadcast:")) {
			String extra = arg.substring(arg.indexOf('|') + 1);
			App.broadcast(arg.substring(0, arg.indexOf('|')), extra.substring(0, extra.indexOf('=')),
					extra.substring(extra.indexOf('=') + 1));
		} else if (step.startsWith("sms:")) {
			App.sms(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
		} else if (step.startsWith("wait")) {
			App.settle(arg.length() > 0 ? Long.parseLong(arg) : 2000);
		} else {
			System.out.println("unknown step " + step);
		}
	}

	/** The list row holding a view, or null. */
	private static View row(View v) {
		while (v != null && v.getParent() instanceof View) {
			if (v.getParent() instanceof android.widget.AdapterView) {
				return v;
			}
			v = (View) v.getParent();
		}
		return null;
	}

	/** A view in the dialog in front or the activity, by R.id name or shown text. */
	private View find(String name) {
		Dialog d = App.dialog();
		View[] roots = d != null ? new View[] {d.getWindow().getDecorView(), App.current().getWindow().getDecorView()}
				: new View[] {App.current().getWindow().getDecorView()};
		Integer id = App.id(name);
		for (View root : roots) {
			View v = id != null ? root.findViewById(id.intValue()) : null;
			if (v == null) {
				v = byText(root, name);
			}
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	private static View byText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) v).getText()).trim())) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = byText(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void show(String step) throws Exception {
		Activity a = App.current();
		System.out.println("== " + step);
		if (a == null) {
			System.out.println("(the program has ended)");
			return;
		}
		System.out.println("activity: " + a.getClass().getName());
		System.out.println("texts: " + App.texts(a.getWindow().getDecorView()));
		Dialog d = App.dialog();
		if (d != null) {
			System.out.println("dialog: " + App.texts(d.getWindow().getDecorView()));
		}
		if (ShadowToast.getLatestToast() != toast) {
			toast = ShadowToast.getLatestToast();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		Bitmap b = App.screen();
		File dir = new File(System.getProperty("screens", "target/screens"));
		dir.mkdirs();
		File f = new File(dir, String.format("%02d.png", shot++));
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + f.getPath());
	}
}
