/*
 * Holds one set of device identifiers and a flag saying whether collection has finished. Every id
 * starts as an empty string, and each setter writes only while Utils.isEmpty reports the current
 * value empty. The first provider to supply a value therefore keeps it, and later providers cannot
 * overwrite it. IDHelper shares one instance between its providers and its listener and sets
 * requested through setRequested.
 */
package com.daldara.game.sdk.deviceid.bean;

import com.daldara.game.sdk.deviceid.utils.Utils;

public class IdInfo {

    private String oaid, aaid, vaid;
    private String imei, adid, drmid;
    private String fakid, guid, uaid, macid;
    private boolean requested;

    public IdInfo() {
        oaid = aaid = vaid = "";
        imei = adid = drmid = "";
        fakid = guid = uaid = macid = "";
        requested = false;
    }

    /**
     * OAID, AAID and VAID pass through Utils.fmtNull before being stored, while the other setters
     * store the argument as given. Once a value that Utils.isEmpty treats as non-empty is stored,
     * later calls leave it unchanged.
     */
    public void setOAID(String oaid) {
        if (Utils.isEmpty(this.oaid)) {
            this.oaid = Utils.fmtNull(oaid);
        }
    }

    public String getOAID() {
        return oaid;
    }

    public void setAAID(String aaid) {
        if (Utils.isEmpty(this.aaid)) {
            this.aaid = Utils.fmtNull(aaid);
        }
    }

    public String getAAID() {
        return aaid;
    }

    public void setVAID(String vaid) {
        if (Utils.isEmpty(this.vaid)) {
            this.vaid = Utils.fmtNull(vaid);
        }
    }

    public String getVAID() {
        return vaid;
    }

    public void setIMEI(String imei) {
        if (Utils.isEmpty(this.imei)) {
            this.imei = imei;
        }
    }

    public String getIMEI() {
        return imei;
    }

    public void setADID(String adid) {
        if (Utils.isEmpty(this.adid)) {
            this.adid = adid;
        }
    }

    public String getADID() {
        return adid;
    }

    public void setDRMID(String drmid) {
        if (Utils.isEmpty(this.drmid)) {
            this.drmid = drmid;
        }
    }

    public String getDRMID() {
        return drmid;
    }

    public void setFAKID(String fakid) {
        if (Utils.isEmpty(this.fakid)) {
            this.fakid = fakid;
        }
    }

    public String getFAKID() {
        return fakid;
    }

    public void setGUID(String guid) {
        if (Utils.isEmpty(this.guid)) {
            this.guid = guid;
        }
    }

    public String getGUID() {
        return guid;
    }

    public void setUAID(String uaid) {
        if (Utils.isEmpty(this.uaid)) {
            this.uaid = uaid;
        }
    }

    public String getUAID() {
        return uaid;
    }

    public void setMACID(String macid) {
        if (Utils.isEmpty(this.macid)) {
            this.macid = macid;
        }
    }

    public String getMACID() {
        return macid;
    }

    @Override
    public String toString() {
        // UAID opens the text on its own line without a label, followed by the labelled ids;
        // IDHelper logs this string before delivering results.
        return String.format("%s\nOAID: %s" +
                ", AAID: %s" +
                ", VAID: %s" +
                ", IMEI: %s" +
                ", ADID: %s" +
                ", DRMID: %s" +
                ", FAKID: %s" +
                ", GUID: %s" +
                ", MACID: %s",
                getUAID(), getOAID(), getAAID(),
                getVAID(), getIMEI(),
                getADID(), getDRMID(),
                getFAKID(), getGUID(), getMACID());
    }

    public boolean isRequested() {
        return this.requested;
    }

    /**
     * IDHelper.runOnUIThread sets this on every delivery, and IDHelper.refresh reads it to choose
     * between re-sending cached ids and starting a new collection.
     */
    public void setRequested(boolean requested) {
        this.requested = requested;
    }
}
