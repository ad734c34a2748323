/*
 * Runs under Robolectric against the UiEngine singleton built on the test application. Commands
 * are handed over with null data and a recording callback, and the results are asserted as soon as
 * handleUiCmd returns, so these commands answer before the call ends. The feature tests put
 * AppFeature entries straight into the feature engine's table and then ask FeatureCommandFactory
 * which of three callbacks it runs.
 */
package com.jalnetec.app.atlasbook.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.jalnetec.app.atlasbook.feature.AppFeature;
import com.jalnetec.app.atlasbook.feature.FeatureCallBack;
import com.jalnetec.app.atlasbook.feature.FeatureCommandFactory;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Commands handed to UiEngine reach their controller through CMDRouter and are answered through
 * the caller's callback; feature commands run the callback of the feature's state, so a feature
 * that needs a purchase never runs its enabled callback.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreCommandsTest {

	/** Records the last status and result given to it. */
	static class Callback implements UiEngine.UiCallBack {
		int command;
		int status = -1;
		Object[] result;

		public void onStatusChanged(int command, int status, Object[] result) {
			this.command = command;
			this.status = status;
			this.result = result;
		}
	}

	/** Remembers which outcome ran. */
	static class Outcome extends FeatureCallBack {
		/**
		 * Every Outcome shares one single-element log array, and run writes its name into
		 * log[0].ran. The log starts as a "none" Outcome, so afterwards it names the callback that
		 * ran, or "none" if no callback ran.
		 */
		String ran;
		private final String name;
		private final Outcome[] log;

		Outcome(String name, Outcome[] log) {
			this.name = name;
			this.log = log;
		}

		public void run() {
			log[0].ran = name;
		}
	}

	private UiEngine engine() {
		Context app = RuntimeEnvironment.getApplication();
		return UiEngine.getInstance(app);
	}

	@Test
	public void routedCommandIsAnsweredThroughTheCallback() {
		UiEngine engine = engine();
		Callback cb = new Callback();
		engine.handleUiCmd(10002, null, cb);
		assertEquals(10002, cb.command);
		assertEquals(6, cb.status);
		// 10002 answers status 6 with {0, 0}, and 10006 answers with {0}.
		assertArrayEquals(new Object[] { Integer.valueOf(0), Integer.valueOf(0) }, cb.result);

		cb = new Callback();
		engine.handleUiCmd(10006, null, cb);
		assertEquals(6, cb.status);
		assertArrayEquals(new Object[] { Integer.valueOf(0) }, cb.result);

		// the engines are built once
		assertSame(engine.getCacheManager(), engine.getCacheManager());
		assertNotNull(engine.getConfigEngine().getClientConfig());
	}

	@Test
	public void serverSettingPointsTheClientAtAHost() {
		Context app = RuntimeEnvironment.getApplication();
		// The server setting is saved through the static method before the config engine is read
		// back, and it then reports that host and port.
		ConfigEngine.saveServerSetting(app, "127.0.0.1", 9123);
		ConfigEngine config = engine().getConfigEngine();
		assertEquals("127.0.0.1", config.getHostName());
		assertEquals(9123, config.getHostPort());
	}

	@Test
	public void featureStateChoosesTheCallback() {
		UiEngine engine = engine();
		Hashtable<String, AppFeature> features = engine.getFeatureEngine().getFeatureList();
		features.put("FREE", feature("FREE", 0));
		features.put("PAID", feature("PAID", 1));
		features.put("OFF", feature("OFF", 2));
		// Status 0 and 3 run the enabled callback, 1 runs the upgradable callback and 2 runs the
		// unavailable callback.
		features.put("MINE", feature("MINE", 3));

		assertEquals("enabled", run("FREE"));
		assertEquals("upgradable", run("PAID"));
		assertEquals("unavailable", run("OFF"));
		assertEquals("enabled", run("MINE"));
		// a feature the client does not know is not gated
		assertEquals("enabled", run("UNKNOWN"));
	}

	private static AppFeature feature(String code, int status) {
		AppFeature f = new AppFeature(code, code);
		f.setStatus((byte) status);
		return f;
	}

	private static String run(String code) {
		Outcome[] log = new Outcome[1];
		log[0] = new Outcome("none", log);
		// The callbacks are passed in the order enabled, unavailable, upgradable.
		FeatureCommandFactory.getInstance().createFeatureCommandWithoutRegionCheck(code,
				new Outcome("enabled", log), new Outcome("unavailable", log),
				new Outcome("upgradable", log));
		return log[0].ran;
	}
}
