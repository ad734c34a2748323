/*
 * Holds the metadata and image bytes for one overhead sign. The constructor copies the id,
 * portrait id, type, dataset id and version attributes from a TPS element. Landscape and portrait
 * image data are attached afterwards through the setters. onDonePlaying marks the sign as no
 * longer alive and drops its custom data.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.navigation.NavOverheadSignInformation;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;

public class NavOverheadSignInformationImpl implements
        NavOverheadSignInformation {
    private Object customData;

    private byte[] overheadSignData;

    private byte[] overheadSignDataPortrait;

    private String overheadSignNamePortrait;

    private String overheadSignType;

    private String overheadSignDatasetId;

    private String overheadSignVersion;

    private String overheadSignName;

    private boolean deselected;

    /**
     * Dataset id and version have no setters, so the values read here stay fixed for the object's
     * life, while name, portrait name and type can be overwritten later.
     */
    NavOverheadSignInformationImpl(TPSElement overheadSignElement) {
        overheadSignName = tpsstr.getsafe(overheadSignElement, "id");
        overheadSignNamePortrait = tpsstr.getsafe(overheadSignElement,
                "portrait-id");
        overheadSignType = tpsstr.getsafe(overheadSignElement, "type");
        overheadSignDatasetId = tpsstr.getsafe(overheadSignElement, "dataset-id");
        overheadSignVersion = tpsstr.getsafe(overheadSignElement, "version");
    }

    public Object getCustomData() {
        return customData;
    }

    public byte[] getOverheadSignData() {
        return overheadSignData;
    }

    public byte[] getOverheadSignDataPortrait() {
        return overheadSignDataPortrait;
    }

    public String getOverheadSignName() {
        return overheadSignName;
    }

    public String getOverheadSignNamePortrait() {
        return overheadSignNamePortrait;
    }

    public String getOverheadSignType() {
        return overheadSignType;
    }

    public String getOverheadSignDatasetId() {
        return overheadSignDatasetId;
    }

    public String getOverheadSignVersion() {
        return overheadSignVersion;
    }

    public boolean isStillAlive() {
        return !deselected;
    }

    /**
     * This change is one-way: nothing clears deselected, so isStillAlive returns false from here
     * on, and getCustomData returns null until setCustomData is called again.
     */
    public void onDonePlaying() {
        deselected = true;
        customData = null;
    }

    public void setCustomData(Object data) {
        customData = data;
    }

    public void setOverheadSignData(byte[] data) {
        overheadSignData = data;
    }

    public void setOverheadSignDataPortrait(byte[] data) {
        overheadSignDataPortrait = data;
    }

    public void setOverheadSignName(String os) {
        overheadSignName = os;
    }

    public void setOverheadSignNamePortrait(String op) {
        overheadSignNamePortrait = op;
    }

    public void setOverheadSignType(String type) {
        overheadSignType = type;
    }
}
