/*
 * Banner campaign model that adds an image URL, display time, placement flags and a per-campaign
 * show counter to the base campaign. The counter is read and written through the data controller
 * under a key built from the campaign ID, so setCampaignID must run before any counter method.
 * checkTimes compares the stored count with the base times limit and may increment it. Three
 * factory methods build instances from a rule response, a JSON object or an in-app response.
 */
package io.emma.android.model;

import android.content.Context;

import io.emma.android.controllers.EMMADataController;
import io.emma.android.model.internal.EMMAInAppResponse;
import io.emma.android.model.internal.EMMARuleResponse;
import io.emma.android.utils.EMMALog;

import org.json.JSONException;
import org.json.JSONObject;

public class EMMABannerCampaign extends EMMACampaign {

    /**
     * Storage key prefix; setKeyStored appends the ID, so campaign 42 keeps its count under
     * "EMMA_banner_42".
     */
    private String keyStored = "EMMA_banner_";
    /**
     * Defaults apply when a factory leaves a field unset: position 1 makes showOnTop false, and
     * showOn 0 makes showOnWebview true.
     */
    private Integer bannerTime = 0,showOn = 0,position = 1;
    private String imageURL;

    @Override
    public void setCampaignID(Integer campaignID) {
        super.setCampaignID(campaignID);
        // Derives the counter key from the ID; every counter method reads this key.
        this.setKeyStored(campaignID);
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setBannerTime(Integer bannerTime){
        this.bannerTime = bannerTime;
    }

    public Integer getBannerTime(){
        return this.bannerTime;
    }

    public void setShowOn(Integer showOn){
        this.showOn = showOn;
    }

    /**
     * True for any showOn of zero or below, false for any positive value.
     */
    public Boolean showOnWebview(){
        return showOn > 0 ? false : true;
    }

    public void setPosition(Integer position){
        this.position = position;
    }
    public Integer getPosition(){
        return this.position;
    }

    /**
     * Same rule on position: zero or negative means top, so the default of 1 means not top.
     */
    public Boolean showOnTop(){
        return position > 0 ? false : true;
    }

    public void setKeyStored(Integer campaignID){
        this.keyStored += campaignID;
    }

    /**
     * The count is stored as a string; a missing key yields "0", and a non-numeric stored value
     * makes parseInt throw NumberFormatException.
     */
    public Integer getTimesShowed(Context context){
        EMMADataController controller = new EMMADataController(context);
        String timesshowed = controller.getStringValueFromKey(this.keyStored,"0");
        return Integer.parseInt(timesshowed);
    }

    public void setTimesShowed(Context context,Integer timesShowed){
        EMMADataController controller = new EMMADataController(context);
        controller.commitValueToKey(this.keyStored,timesShowed.toString());
    }

    /**
     * Read-modify-write of the stored count that returns the new value; a stored 2 becomes 3.
     */
    public Integer incTimesShowed(Context context){
        Integer times = this.getTimesShowed(context) + 1;
        this.setTimesShowed(context,times);
        return times;
    }

    /**
     * A limit of 0 means no limit. With a limit of 3, a stored 3 returns false without touching
     * the count, while a stored 2 returns true and, when shouldBeIncremented is set, stores 3.
     */
    public Boolean checkTimes(Context context, Boolean shouldBeIncremented) {

        Integer maxShown = this.getTimes();
        Integer timesShown = this.getTimesShowed(context);

        if (maxShown != 0 && timesShown >= maxShown) {
            EMMALog.d("Banner " + this.getCampaignID() + " reached max times to be shown: " + timesShown);
            return false;
        }

        if (shouldBeIncremented) {
            Integer currentTimesShown = this.incTimesShowed(context);
            EMMALog.d("Banner " + this.getCampaignID() + " shown " + currentTimesShown + " times.");
        }

        return true;
    }

    public static EMMABannerCampaign fromRuleResponse(EMMARuleResponse ruleResponse) {
        EMMABannerCampaign campaign = new EMMABannerCampaign();
        campaign.setCampaignID(ruleResponse.id);
        campaign.setCampaignUrl(ruleResponse.URL);
        // canClose is true only for the value 1.
        campaign.setCanClose(ruleResponse.canClose == 1);
        campaign.setTimes(ruleResponse.emma_banner_max);

        campaign.setImageURL(ruleResponse.emma_url_banner_sp);
        campaign.setBannerTime(ruleResponse.emma_banner_time);
        campaign.setShowOn(ruleResponse.emma_show_on);
        campaign.setPosition(ruleResponse.emma_position);

        return campaign;
    }

    public static EMMABannerCampaign fromJSONObject(JSONObject campaignJSON) throws JSONException {
        EMMABannerCampaign campaign = new EMMABannerCampaign();
        // optInt yields 0 for absent keys, so a missing emma_position gives position 0 and
        // showOnTop true, and a missing emma_banner_max means no limit. URL is required, because
        // getString throws JSONException when it is absent. canClose is never set here, so
        // getCanClose reports false.
        campaign.setCampaignID(campaignJSON.optInt("id"));
        campaign.setCampaignUrl(campaignJSON.getString("URL"));
        campaign.setImageURL(campaignJSON.optString("emma_url_banner_sp",null));
        campaign.setBannerTime(campaignJSON.optInt("emma_banner_time"));
        campaign.setPosition(campaignJSON.optInt("emma_position"));
        campaign.setShowOn(campaignJSON.optInt("emma_show_on"));
        campaign.setTimes(campaignJSON.optInt("emma_banner_max"));

        return campaign;
    }

    public static EMMABannerCampaign fromResponse(EMMAInAppResponse data) {
        EMMABannerCampaign campaign = new EMMABannerCampaign();
        // canClose is also left unset here, so getCanClose returns false.
        campaign.setCampaignID(Integer.valueOf(data.id));
        campaign.setCampaignUrl(data.URL);

        campaign.setImageURL(data.bannerUrl);
        campaign.setBannerTime(data.bannerTime);
        campaign.setPosition(data.position);
        campaign.setShowOn(data.showOn);
        campaign.setTimes(data.bannerMax);

        return campaign;
    }

}
