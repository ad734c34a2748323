/*
 * Stand-in for android.app.ITickerTapeService, a vendor system service ("tickertape") that shows a
 * navigation ticker on one carrier's phones. It is not part of the Android SDK; the app calls it only
 * in code that never runs on other devices. This plain interface lets that code compile.
 */
package android.app;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The ticker service's calls that the app uses.
 */
public interface ITickerTapeService {

	public void startVZNavView(String text, String subText, byte[] image, int color, int a, int b) throws RemoteException;

	public void updateVZNavView(String text, String subText, byte[] image, int color, int a, int b) throws RemoteException;

	public void endVZNavView(int reason) throws RemoteException;

	/**
	 * Turns a service binder into the interface.
	 */
	public static abstract class Stub {

		/**
		 * @return the binder's local ITickerTapeService, or null when there is none
		 */
		public static ITickerTapeService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface("android.app.ITickerTapeService");
			return (local instanceof ITickerTapeService) ? (ITickerTapeService) local : null;
		}
	}
}
