/*
 * Client configuration that answers a library's numbered property and feature queries and builds
 * network settings from the app's config and preference engines. The constructors chain to one
 * that records the connection type and the text encoding, which default to 0 and "UTF-8". That
 * constructor also measures the screen, and the density and cell count it finds later feed
 * getProperty. For type 1, the network config gets a fixed token and the plain port. Other types
 * read the token and MDN on each call and use the TLS port with a server CN. The formatting hooks
 * accept only their expected data type, or null.
 */
package com.jalnetec.app.atlasbook.config;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.jalnetec.app.atlasbook.AppBuildConfig;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.debug.Debug;
import com.jalnetec.nb.client.NetworkConfig;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.PhoneNumber;
import com.alvatec.common.internal.Config;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class ClientConfig extends Config {
    /**
     * Written as the "config.debug" property, and only when the build is in debug mode.
     */
    private static final boolean ENABLE_DEBUG = true;
    private int type;
    protected Context context;
    private String encoding;
    private int dpi;
    private int limitSize;
    /**
     * Asset path opened by getTemplateStream.
     */
    private String templatePath = "data/n1";
    /**
     * Passed to getHostPort for every type except 1.
     */
    private int port_SSL = 8129;

    public ClientConfig(Context context, String strCode, int type) {
        super(type);
        this.type = type;
        this.context = context;
        this.encoding = strCode;
        // initMapFeature reads the context field, so it must run after that field is assigned.
        initMapFeature();
        if (AppBuildConfig.isDebugMode()) {
            put("config.debug", String.valueOf(ENABLE_DEBUG));
        }
    }

    public ClientConfig(Context context) {
        this(context, 0);
    }

    public ClientConfig(Context context, int type) {
        this(context, "UTF-8", type);
    }

    public ClientConfig(Context context, String strCode) {
        this(context, strCode, 0);
    }

    /**
     * limitSize counts the 256-pixel cells across and down, rounds each count up, adds one to each
     * and multiplies them. A 1080 by 1920 screen gives (5 + 1) * (8 + 1) = 54.
     */
    private void initMapFeature() {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        dpi = dm.densityDpi;
        limitSize = (int)((Math.ceil(dm.widthPixels / 256.0) + 1) * (Math.ceil(dm.heightPixels / 256.0) + 1));
    }

    @Override
    public NetworkConfig getNetworkConfig() {
        // Each setter here is given a value looked up once, while the config is built. Only the
        // overridden token and MDN getters in the anonymous subclass look their values up again
        // later.
        NetworkConfig netConfig;
        if (type == 1) {
            netConfig = new NetworkConfig();
            netConfig.setAuthenticationToken(UiEngine.getInstance(context).getConfigEngine().getAuthenticationToken());
        } else {
            // Token and MDN are read on demand, as they may not be ready yet
            netConfig = new NetworkConfig() {
                @Override
                public String getAuthenticationToken() {
                    return UiEngine.getInstance(ClientConfig.this.context).getConfigEngine().getAuthenticationToken();
                }
    
                @Override
                public String getMdn() {
                    String mdn = UiEngine.getInstance(ClientConfig.this.context).getConfigEngine().getMdn();
                    return mdn;
                }
            };
            netConfig.setAuthenticationToken(getAuthenticationToken());
        }
        netConfig.setCarrier(UiEngine.getInstance(context).getConfigEngine().getCarrier());
        netConfig.setHostName(UiEngine.getInstance(context).getConfigEngine().getHostName());
        // Non-1 types use the configured port, 8129 by default, with the TLS server CN property.
        // Type 1 uses the configured port and sets no CN.
        if (type != 1) {
            netConfig.setHostPort(UiEngine.getInstance(context).getConfigEngine().getHostPort(port_SSL));
            //For SSL connection
            netConfig.setProperty("TLS_SERVER_CN", "ssl-server.example");
        } else {
            netConfig.setHostPort(UiEngine.getInstance(context).getConfigEngine().getHostPort());
        }
        netConfig.setDevice(UiEngine.getInstance(context).getConfigEngine().getDevice());
        netConfig.setLocale(UiEngine.getInstance(context).getConfigEngine().getLocale());
        netConfig.setMdn(UiEngine.getInstance(context).getConfigEngine().getMdn());
        netConfig.setServlets(UiEngine.getInstance(context).getConfigEngine().getServletsMapping());
        // The raw GUID bytes from preferences, the same bytes that property 12 exposes as a
        // string.
        netConfig.setClientGuid(PreferenceEngine.getInstance(context).getGUID());
        return netConfig;
    }

    @Override
    public String getProperty(int key) throws IllegalArgumentException {
        String value;
        switch (key) {
            case 7:
                value = ".";
                break;
            // Case 11 always answers "6". The first comparison is between different literals and
            // never holds, the second always holds, and its break keeps control from falling into
            // case 12.
            case 11:
                // client version
                if ("6".equals("5")) {
                    Nimlog.i(this, "IClientProperties ::: VERSION5");
                    value = "5";
                    break;
                }
                if ("6".equals("6")) {
                    Nimlog.i(this, "IClientProperties ::: GBB");
                    value = "6";
                    break;
                }
            case 12: {
                byte[] clientGUID = PreferenceEngine.getInstance(context).getGUID();
                try {
                    // ISO-8859-1 maps each byte to exactly one char, so every GUID byte survives
                    // as a char from 0 to 255. Java guarantees this charset, and a missing GUID
                    // gives null.
                    value = clientGUID != null ? new String(clientGUID, "ISO-8859-1") : null;
                } catch (UnsupportedEncodingException e) {
                    value = null;
                }
                break;
            }
            case 17:
                value = "48";
                break;
            case 18:
                // Three times the screen cell count from initMapFeature; for the 1080 by 1920
                // example that is 162.
                value = String.valueOf((limitSize * 3));
                break;
            case 19:
                value = this.encoding;
                break;
            case 21:
                value = "10";
                break;
            case 22:
                // "0" in debug builds, "-1" otherwise.
                value = AppBuildConfig.isDebugMode() ? "0" : "-1";
                break;
            case 24:
                value = "128";
                break;
            case 26:
                value = "";
                break;
            case 27:
                value = "-1";
                break;
            case 28:
                value = "854";
                break;
            case 29:
                value = "854";
                break;
            case 30:
                value = String.valueOf(dpi);
                break;
            case 31:
                // This lookup uses the no-argument getInstance, while every other engine lookup in
                // the class passes the context.
                value = UiEngine.getInstance().getConfigEngine().getLocale();
                break;
            case 33:
                value = "8";
                break;
            default:
                // Keys not listed here are answered by the base Config.
                value = super.getProperty(key);
                break;
        }
        return value;
    }

    @Override
    public InputStream getTemplateStream() {
        InputStream stream = null;
        try {
            stream = context.getAssets().open(templatePath);
        } catch (Exception e) {
            Nimlog.e(this, e.toString());
        }
        return stream;
    }

    @Override
    public boolean isEnabled(int item) throws IllegalArgumentException {
        boolean bRet = false;
        switch (item) {
            // Querying item 1 also turns on all debug output, every time it is asked.
            case 1:
                Debug.enableALL();
                bRet = true;
                break;
            // These items are always reported as disabled.
            case 2:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                break;
            case 4:
                bRet = PreferenceEngine.getInstance(context).isQALogEnabled();
                break;
            case 13:
                bRet = true;
                break;
            case 14:
                bRet = true;
                break;
            case 15:
                // Enabled only when the stored share-traffic setting is exactly "0".
                bRet = PreferenceEngine.getInstance(context).getShareTrafficSetting().equals("0");
                break;
            case 20:
                bRet = true;
                break;
            case 23:
                bRet = true;
                break;
            case 25:
                bRet = true;
                break;
            default:
                bRet = super.isEnabled(item);
                break;
        }
        return bRet;
    }

    @Override
    public String formatLocation(Object arg0) {
        String strRet = "";
        if (arg0 == null) {
            strRet = "";
        } else if (!(arg0 instanceof Location)) {
            throw new IllegalArgumentException("location object must be instance of com.jalnetec.nb.data.Location");
        } else {
            Location location = (Location)arg0;
            strRet = Utilities.formatLocation(location);
        }
        return strRet;
    }

    @Override
    public String formatPhoneNum(Object arg0) {
        String strRet = "";
        if (arg0 == null) {
            strRet = "";
        } else if (!(arg0 instanceof PhoneNumber)) {
            throw new IllegalArgumentException("phoneNumber object must be instance of com.jalnetec.nb.data.PhoneNumber");
        } else {
            PhoneNumber phoneNumber = (PhoneNumber)arg0;
            strRet = Utilities.formatPhoneNumber(phoneNumber);
        }
        return strRet;
    }

    @Override
    public String formatRouteSettings(Object arg0) {
        return null;
    }

}
