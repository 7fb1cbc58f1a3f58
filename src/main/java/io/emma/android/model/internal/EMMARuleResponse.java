/*
 * Read by EMMABannerCampaign.fromRuleResponse; per the tests, canClose 1 means the banner can be
 * closed and 2 means it can't.
 */
package io.emma.android.model.internal;

/**
 * Banner rule as the server sends it; the field names are its JSON keys.
 */
public class EMMARuleResponse {
    public Integer id;
    public String URL;
    public Integer canClose;
    public Integer emma_banner_max;
    public String emma_url_banner_sp;
    public Integer emma_banner_time;
    public Integer emma_show_on;
    public Integer emma_position;
}
