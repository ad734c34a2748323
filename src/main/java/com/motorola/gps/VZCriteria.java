/*
 * Carries an application id, a password and a server address for a request, and lets Android pass
 * them between components through a Parcel. The constructors fill either the address-and-port form
 * or the URL form and clear the other, while the setters change one value at a time and can leave
 * both forms set. writeToParcel and CREATOR must write and read the five fields in the same order
 * and with the same types, or values land in the wrong fields.
 */
package com.motorola.gps;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Criteria for a position request: an application id, a password and the
 * authentication server, given either as IP address and port or as a URL.
 */
public class VZCriteria implements Parcelable {
    private int mAppId = 0;
    /**
     * Server address packed into an int; 0 when unset or when the URL form is used.
     */
    private int mAuthIPAddr = 0;
    private short mAuthPort = 0;
    private String mPassword = null;
    private String mAuthServerURL = null;

    public void setAppId(int AppId) {
        mAppId = AppId;
    }

    public void setPassword(String passwd) {
        mPassword = passwd;
    }

    public void setAuthIPAddr(int IPaddr, short Port) {
        mAuthIPAddr = IPaddr;
        mAuthPort = Port;
    }

    public void setAuthServerURL(String serverURL) {
        mAuthServerURL = serverURL;
    }

    /**
     * Returns the application id set through setAppId or a constructor.
     */
    public int getAppUserName() {
        return mAppId;
    }

    /**
     * Returns 0 whatever the object holds; no field feeds this value.
     */
    public int getAppClientId() {
        return 0;
    }

    public String getPassword() {
        return mPassword;
    }

    public int getAuthIPAddr() {
        return mAuthIPAddr;
    }
     public short getAuthPort() {
        return mAuthPort;
    }
    public String getAuthServerURL() {
        return mAuthServerURL;
    }
    /*
     * Criteria with an authentication server given by IP address and port.
     * @param AppId application id
     * @param passwd password
     * @param IPaddr authentication server IP address
     * @param Port authentication server port
     */
    public VZCriteria(int AppId, String passwd, int IPaddr, short Port) {
        this.mAppId = AppId;
        this.mPassword = passwd;
        this.mAuthIPAddr = IPaddr;
        this.mAuthPort = Port;
        this.mAuthServerURL = null;
    }
    /**
     * Criteria with a server URL; the IP address and port are set to 0.
     */
    public VZCriteria(int AppId, String passwd, String serverURL) {
        this.mAppId = AppId;
        this.mPassword = passwd;
        this.mAuthServerURL = serverURL;
        this.mAuthIPAddr = 0;
        this.mAuthPort = 0;
    }
    /**
     * Empty criteria, which CREATOR uses before filling the fields from a Parcel.
     */
    public VZCriteria(){
        this.mAppId = 0;
        this.mPassword = null;
        this.mAuthServerURL = null;
        this.mAuthIPAddr = 0;
        this.mAuthPort = 0;
    }

    @Override
    public int describeContents() {
        // Returning 0 means the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(mAppId);
        parcel.writeString(mPassword);
        parcel.writeInt(mAuthIPAddr);
        // The short port is widened to int for the Parcel and cast back in createFromParcel, so it
        // round-trips: port 40000 is held as -25536 and read back as the same 16 bits.
        parcel.writeInt(mAuthPort);
        parcel.writeString(mAuthServerURL);
    }

    public static final Parcelable.Creator<VZCriteria> CREATOR
            = new Parcelable.Creator<VZCriteria>() {
        @Override
        public VZCriteria createFromParcel(Parcel in) {
            VZCriteria c = new VZCriteria();

            c.mAppId = in.readInt();
            c.mPassword = in.readString();
            c.mAuthIPAddr = in.readInt();
            c.mAuthPort = (short)in.readInt();
            c.mAuthServerURL = in.readString();

            return c;
        }

        @Override
        public VZCriteria[] newArray(int size) {
            // Returns an array of nulls of the given size, as Parcelable.Creator requires.
            return new VZCriteria[size];
        }
    };
}
