/*
 * Serializable base campaign holding an ID, a URL, a close flag, a times value and a campaign
 * type, with plain getters and setters that subclasses such as the banner campaign fill in from
 * their factory methods.
 */
package io.emma.android.model;

import java.io.Serializable;

public class EMMACampaign implements Serializable {
    public enum Type {
        STARTVIEW, BANNER, ADBALL, STRIP, PUSH, COUPON, REDEEM_COUPON, CANCEL_COUPON, COUPON_VALID_REDEEMS, PROMOTAB, NATIVEAD
    }

    private Type type;

    private Integer campaignID, times;
    private String campaignUrl;
    private Boolean canClose;

    public String getCampaignUrl() {
        return campaignUrl;
    }

    public void setCampaignUrl(String url) {
        this.campaignUrl = url;
    }

    public Boolean getCanClose() {
        // canClose is a nullable Boolean; null, as when a factory never sets it, reads as false.
        return this.canClose == null ? false : this.canClose;
    }

    public void setCanClose(Boolean canClose){
        this.canClose = canClose;
    }

    public Integer getCampaignID() {
        return this.campaignID;
    }

    public void setCampaignID(Integer campaignID) {
        this.campaignID = campaignID;
    }

    /**
     * Returns null until setTimes is called.
     */
    public Integer getTimes() {
        return times;
    }

    public void setTimes(Integer times) {
        this.times = times;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
