package com.jalnetec.pal.android.gps;

/**
 * The position determination entity of assisted GPS, as read from the admin fileset: server URL,
 * id, password, SMS prefix and SMS application name (each may be null).
 */
public class PDEInformation {

    public final String url;
    public final String id;
    public final String password;
    public final String smsPrefix;
    public final String smsAppName;

    public PDEInformation(String url, String id, String password, String smsPrefix, String smsAppName) {
        this.url = url;
        this.id = id;
        this.password = password;
        this.smsPrefix = smsPrefix;
        this.smsAppName = smsAppName;
    }
}
