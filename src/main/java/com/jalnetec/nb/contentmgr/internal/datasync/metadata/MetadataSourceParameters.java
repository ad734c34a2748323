/*
 * Holds the inputs for a metadata-source request: language, screen width, height and resolution,
 * the extended-maps flag, country and the list of WantedContent entries. MetadataSourceRequest
 * reads them when it builds its query.
 */
package com.jalnetec.nb.contentmgr.internal.datasync.metadata;

import com.jalnetec.nb.contentmgr.internal.WantedContent;

import java.util.Vector;

public class MetadataSourceParameters {
    /**
     * Stored and returned as given; the query built by MetadataSourceRequest takes country from
     * each WantedContent instead.
     */
    private String country;
    private String lang;
    /**
     * When true, the query gets a want-extended-maps element and also carries the language and
     * screen fields.
     */
    private boolean wantExtendedMaps;
    private int screenWidth;
    private int screenHeight;
    private int screenResolution;

    /**
     * Starts empty, so addContent works without setContents. After setContents, addContent appends
     * to the caller's vector.
     */
    private Vector contents = new Vector();
    

    public void addContent(WantedContent content) {
        contents.addElement(content);
    }

    public Vector getContents() {
        return contents;
    }

    public String getCountry() {
        return country;
    }

    public String getLang() {
        return lang;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenResolution() {
        return screenResolution;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public boolean isWantExtendedMaps() {
        return wantExtendedMaps;
    }

    public void setContents(Vector contents) {
        this.contents = contents;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setScreenResolution(int screenResolution) {
        this.screenResolution = screenResolution;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setWantExtendedMaps(boolean wantExtendedMaps) {
        this.wantExtendedMaps = wantExtendedMaps;
    }
}
