/*
 * Tracks telephony and connectivity state for the app. Call-state changes become
 * onCallStart/onCallEnd callbacks and are recorded as start and end times, signal strength is
 * cached, and a connectivity broadcast receiver keeps a roaming flag and opens a prompt activity
 * when roaming begins. The phone listeners are attached lazily by initTelMgr, which isCDMA,
 * setVoiceCallListner, isCallTriggered and isCurrentOnCall call while no TelephonyManager is held.
 * start and stop register and unregister the roaming receiver, and getNetworkStack snapshots the
 * current cell and Wi-Fi connection into network descriptors.
 */
package com.jalnetec.app.atlasbook.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.jalnetec.app.atlasbook.roaming.RoamingPromptionActivity;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.location.network.AbstractNetworkType;
import com.jalnetec.nb.location.network.CDMANetwork;
import com.jalnetec.nb.location.network.GSMNetwork;
import com.jalnetec.nb.location.network.WIFINetwork;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Stack;

public class DeviceMonitorEngine {

    private TelephonyManager telMgr;

    private WifiManager wifiMgr;

    /**
     * Guards registerReceiver and unregisterReceiver so the receiver is registered at most once
     * and only unregistered while registered.
     */
    private boolean receiverRegistered = false;

    private Context ctx;

    /**
     * Wall-clock milliseconds of the last offhook or ringing report and of the idle report after
     * it; both are zero until a call is seen after initTelMgr resets them.
     */
    private long startTime = 0;

    private long endTime = 0;

    /**
     * Last value passed to onSignalStrengthChanged, zero until the first callback; it is attached
     * to the GSM and CDMA entries built in getNetworkStack.
     */
    private int rssi = 0;

    /**
     * Called from the call-state listener: onCallStart on offhook or ringing, and onCallEnd on
     * idle once a start time is recorded. A call that rings and is then answered reports ringing
     * and then offhook, so onCallStart fires twice for it.
     */
    public interface VoiceCallListener {
        public void onCallStart();

        public void onCallEnd();
    }

    public interface SMSListener {
        /**
         * when received a sms, the function will be callback.
         * 
         * @param context
         *            , the broadcast context.
         * @param uri
         *            , the received sms sender.
         */
        public void onReceived(Context context, String uri);
    }

    private ArrayList<VoiceCallListener> mListnerList;

    private ArrayList<SMSListener> mSMSListenerList;

    DeviceMonitorEngine(Context ctx) {
        // The application context is kept because the engine registers a receiver and starts an
        // activity from it, which must not depend on a short-lived component.
        this.ctx = ctx.getApplicationContext();
        // Sets up the roaming flag before any listener list exists; the flag starts false.
        initRoamingState();
        mListnerList = new ArrayList<VoiceCallListener>();
        mSMSListenerList = new ArrayList<SMSListener>();
    }

    public boolean isCDMA() {
        if (telMgr == null) {
            initTelMgr();
        }
        return (telMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA);
    }

    /**
     * Attaches the phone listeners on first use so registered listeners can start getting
     * callbacks. Unlike setSMSistner, duplicates are not filtered, so adding the same listener
     * twice makes it called twice per change.
     */
    public void setVoiceCallListner(VoiceCallListener ls) {

        if (telMgr == null) {
            initTelMgr();
        }

        if (ls != null && ls instanceof VoiceCallListener) {
            if (mListnerList != null) mListnerList.add(ls);
        }
    }

    /**
     * Registers a listener that is called back when a sms is received.
     * 
     * @param ls
     */
    public void setSMSistner(SMSListener ls) {
        if (ls != null) {
            // The duplicate check compares by identity (==), so two distinct but equal listener
            // objects are both kept.
            boolean ifAdd = true;

            if (mSMSListenerList == null) return;

            // if ls is added, don't add again.
            for (SMSListener item : mSMSListenerList) {
                if (item == ls) ifAdd = false;
            }

            if (ifAdd) mSMSListenerList.add(ls);
        }
    }

    /**
     * ArrayList.remove(Object) removes only the first matching entry.
     */
    public void removeVoiceCallListener(VoiceCallListener ls) {
        if (ls != null && ls instanceof VoiceCallListener) {
            if (mListnerList != null) mListnerList.remove(ls);
        }
    }

    public void removeSMSistener(SMSListener ls) {
        if (ls != null) {
            if (mSMSListenerList != null) mSMSListenerList.remove(ls);
        }
    }

    /**
     * Dispatches in registration order over the size read before the loop; true calls onCallStart
     * and false calls onCallEnd.
     */
    private void notifyListener(boolean callStarted) {
        if (mListnerList != null && mListnerList.size() > 0) {
            int l = mListnerList.size();

            if (callStarted) {
                Nimlog.i(this, "+++++++ Notify listener + " + l + " ++++" + callStarted);
                for (int i = 0; i < l; i++) {
                    mListnerList.get(i).onCallStart();
                }
            } else {
                for (int i = 0; i < l; i++) {
                    mListnerList.get(i).onCallEnd();
                }
            }
        }
    }

    /**
     * when receive sms, notify Listeners.
     * 
     * @param sender
     */
    public void notifySMSListener(Context context, String sender) {
        if (mSMSListenerList != null && mSMSListenerList.size() > 0) {
            int l = mSMSListenerList.size();

            for (int i = 0; i < l; i++) {
                mSMSListenerList.get(i).onReceived(context, sender);
            }
        }
    }

    /**
     * Resets both call times and attaches two new PhoneStateListeners, one for call state and one
     * for signal strength. Every call attaches fresh listeners, which is why callers only invoke
     * it while telMgr is null.
     */
    public void initTelMgr() {
        Log.i("DeviceMonitorEngine", "init Telephony Manager!");
        startTime = 0;
        endTime = 0;
        telMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        telMgr.listen(new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                Log.i("DeviceMonitorEngine", "Call State ==" + state);
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        // An idle report counts as a call end only after a start was recorded.
                        // startTime is not cleared afterwards, so later idle reports also notify.
                        if (startTime != 0) {
                            endTime = System.currentTimeMillis();
                            notifyListener(false);
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        startTime = System.currentTimeMillis();
                        notifyListener(true);
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        startTime = System.currentTimeMillis();
                        notifyListener(true);
                        break;
                    default:
                        break;

                }
                super.onCallStateChanged(state, incomingNumber);
            }

        }, PhoneStateListener.LISTEN_CALL_STATE);

        // Only caches the value into rssi; no listener is notified of signal changes.
        final PhoneStateListener listener = new PhoneStateListener() {
            @Override
            public void onSignalStrengthChanged(int asu) {
                Nimlog.i(this, "onSignalStrengthChanged" + asu);
                rssi = asu;
            }
        };
        telMgr.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTH);
    }

    /**
     * Each call resets roamingState to false through initRoamingState, even when the receiver is
     * already registered.
     */
    public void start() {
        registerRoamingReceiver();
    }

    public void stop() {
        unRegisterRoamingReceiver();
    }

    private ConnectivityManager connMgr;
    private boolean roamingState;

    /**
     * The roaming flag starts false and changes only when a connectivity broadcast arrives.
     */
    private void initRoamingState() {
        connMgr = (ConnectivityManager) this.ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        roamingState =
                false;
    }

    /**
     * A mock flag in PreferenceEngine forces true whatever the real state is. The method is
     * synchronized with setRoamingState, so reads and writes of the flag through these methods are
     * serialized.
     */
    public synchronized boolean isRoamingState() {
        PreferenceEngine pe = PreferenceEngine.getInstance(ctx);
        if (pe.isRoamingMock() ) {
            Nimlog.v(this, "This is roaming mock");
            return true;
        }
        return roamingState;
    }

    public synchronized void setRoamingState(boolean roamingState) {
        this.roamingState = roamingState;
    }

    private BroadcastReceiver roamingReceiver;

    private void registerRoamingReceiver() {
        initRoamingState();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // The receiver object is created once and reused across later start/stop cycles.
        if (roamingReceiver == null) {
            roamingReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    NetworkInfo netInfo = (NetworkInfo) intent
                            .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    Nimlog.i(DeviceMonitorEngine.this,
                            "Receving broadcast for connection changed, roaming is:"
                                    + netInfo.isRoaming());
                    // The old and new states are compared so the prompt opens only when the flag
                    // goes from false to true. For example, two roaming broadcasts in a row open
                    // it once.
                    boolean oldState = roamingState;
                    setRoamingState(netInfo.isRoaming());
                    if (!oldState && netInfo.isRoaming()) {
                        startNotificationActivity();
                    }
                }

                private void startNotificationActivity() {
                    Intent intent = new Intent(ctx, RoamingPromptionActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                    // application context, not from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intent);
                }
            };
        }
        if (!receiverRegistered) {
            ctx.registerReceiver(roamingReceiver, filter);
            receiverRegistered = true;
        }
    }

    /**
     * Skipping the call when not registered avoids the IllegalArgumentException that
     * unregisterReceiver throws for an unknown receiver.
     */
    private void unRegisterRoamingReceiver() {
        if (receiverRegistered) {
            if (roamingReceiver != null) {
                ctx.unregisterReceiver(roamingReceiver);
            }
            receiverRegistered = false;
        }
    }

    /**
     * True while a call rings or is active. Otherwise it is true when the last call started within
     * the past minute, or when it started before that minute and ended inside it. Example with now
     * = 200000: limit = 140000, so start 100000 and end 150000 give true, start 150000 gives true,
     * and start 50000 with end 120000 gives false. With no call seen, both times are 0, which
     * gives false.
     */
    public boolean isCallTriggered() {
        if (telMgr == null) {
            initTelMgr();
        }

        if (telMgr.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            return true;
        }

        // 1 * 60 * 1000 = 60000 ms, a one-minute window.
        long limitTime = System.currentTimeMillis() - 1 * 60 * 1000;

        boolean isTriggered = (endTime >= limitTime && startTime <= limitTime);
        if (!isTriggered) {
            if (limitTime <= startTime) isTriggered = true;
        }

        return isTriggered;
    }

    /**
     * Uses only the live call state; the recorded start and end times play no part.
     */
    public boolean isCurrentOnCall() {
        if (telMgr == null) {
            initTelMgr();
        }

        if (telMgr.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            return true;
        }

        return false;
    }

    /**
     * Entries are pushed GSM, then CDMA, then Wi-Fi, so a Wi-Fi entry, when present, is on top and
     * is returned first by pop or peek. An empty stack means no source gave usable data. telMgr
     * and wifiMgr are fetched here directly rather than through initTelMgr.
     */
    public Stack<AbstractNetworkType> getNetworkStack() {

        Stack<AbstractNetworkType> nwstack = new Stack<AbstractNetworkType>();
        telMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        wifiMgr = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        int cellID, nid, sid, mcc, mnc, lac, type;

        type = telMgr.getPhoneType();

        // A GSM cell is read only with a ready SIM and airplane mode off.
        if (telMgr.getSimState() == TelephonyManager.SIM_STATE_READY && (!Utilities.isAirplanMode()) ) {
            if (type == TelephonyManager.PHONE_TYPE_GSM && telMgr.getNetworkOperator() != null
                    && telMgr.getNetworkOperator().length() >= 5) {

                // The operator string's first three digits are the MCC and the next two the MNC.
                // For example, "12345" gives mcc 123 and mnc 45; characters past the fifth are not
                // read.
                mcc =
                        Integer.valueOf(telMgr.getNetworkOperator().substring(0,
                                3));
                mnc =
                        Integer.valueOf(telMgr.getNetworkOperator().substring(3,
                                5));
                final GsmCellLocation cellLocation = (GsmCellLocation) telMgr.getCellLocation();
                if (cellLocation != null) {
                    lac = cellLocation.getLac();
                    cellID = cellLocation.getCid();
                    // -1 is how GsmCellLocation reports an unknown LAC or CID, so such a cell is
                    // not pushed.
                    if (lac != -1 && cellID != -1) {
                        GSMNetwork gsm = new GSMNetwork(mcc, mnc, lac, cellID, rssi);
                        nwstack.push(gsm);
                    }
                }
            }

        }

        // CdmaCellLocation is reached through reflection and only on Eclair or later. Any failure,
        // such as a cell location that is not a CdmaCellLocation, is logged and leaves out the
        // CDMA entry. Unlike the GSM branch, this branch does not check SIM state or airplane
        // mode.
        if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR) {
            try {
                if (telMgr.getClass().getField("PHONE_TYPE_CDMA").getInt(
                        telMgr.getClass()) == type) {
                    Class<?> cdmaCell = Class
                            .forName("android.telephony.cdma.CdmaCellLocation");
                    Method getSID = cdmaCell.getMethod("getSystemId");
                    sid =
                            Integer.parseInt(getSID.invoke(telMgr.getCellLocation()).toString());
                    Method getNID = cdmaCell.getMethod("getNetworkId");
                    nid =
                            Integer.parseInt(getNID.invoke(telMgr.getCellLocation())
                                    .toString());
                    Method getCID = cdmaCell.getMethod("getBaseStationId");
                    cellID =
                            Integer.parseInt(getCID.invoke(telMgr.getCellLocation())
                                    .toString());

                    // -1 marks an unknown base station, so no CDMA entry is pushed for it.
                    if (cellID != -1) {
                        CDMANetwork cdma = new CDMANetwork(sid, nid, cellID, rssi);
                        nwstack.push(cdma);
                    }
                }
            } catch (Exception e) {
                Nimlog.e(e, "access CdmaCellLocation error!");
            }
        }

        // The Wi-Fi entry uses the connection's own RSSI, not the cached cell value in rssi.
        if (wifiMgr.isWifiEnabled()) {
            int r = wifiMgr.getConnectionInfo().getRssi();
            String mac = wifiMgr.getConnectionInfo().getMacAddress();
            WIFINetwork wifi = new WIFINetwork(mac, r);

            nwstack.push(wifi);
        }

        return nwstack;

    }

    public int getRssi() {
        return rssi;
    }

    /**
     * returns all SMSListener list.
     * 
     * @return SMSListener list.
     */
    public ArrayList<SMSListener> getSMSListenerList() {
        return mSMSListenerList;
    }
}
