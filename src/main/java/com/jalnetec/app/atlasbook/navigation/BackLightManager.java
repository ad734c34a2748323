/*
 * Keeps one shared PowerManager helper that can signal user activity to wake the screen and can
 * hold or release a single partial wake lock. setKeyGuard(true) acquires the lock at most once,
 * and setKeyGuard(false) releases it and forgets it.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;

import com.jalnetec.app.util.log.Nimlog;

public final class BackLightManager {

	private PowerManager.WakeLock mWakeLock;

	private static BackLightManager instance = new BackLightManager();

	private BackLightManager() {

	}

	static public BackLightManager getInstance() {
		return instance;
	}

	public void activeScreenBackLight(Context c) {
		PowerManager mgr = (PowerManager) c
				.getSystemService(Context.POWER_SERVICE);
		// Reports user activity twice in a row with the same timestamp, first passing false and
		// then true.
		mgr.userActivity(SystemClock.uptimeMillis(), false);
		mgr.userActivity(SystemClock.uptimeMillis(), true);
	}

	/**
	 * Enable and disable the KeyGuard
	 * 
	 * @param disable true to acquire the wake lock, false to release it
	 */
	public void setKeyGuard(Context ctx, boolean disable) {
		Nimlog.i(this, "Disable KeyGuard " + disable);
		if (disable) {
			disableKeyguard(ctx);
		} else {
			enableKeyguard();
		}
	}

	/**
	 * The lock is released only if it is still held. Clearing the field lets the next disable call
	 * create and acquire a fresh lock.
	 */
	private void enableKeyguard() {
		if (null != mWakeLock) {
			if (mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		}
		mWakeLock = null;
	}

	private void disableKeyguard(Context ctx) {
		// A lock that is already held is reused. Repeated calls with true do not acquire it again.
		if (null == mWakeLock) {
			PowerManager manager = (PowerManager) ctx
					.getSystemService(Context.POWER_SERVICE);
			mWakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NAV");
			mWakeLock.acquire();
		}
	}

}
