/*
 * Robolectric tests of EMMABannerCampaign: building it from JSON or from an EMMARuleResponse, and
 * counting shows against emma_banner_max. A second instance built from the same JSON reads the
 * count back.
 */
package io.emma.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import io.emma.android.model.internal.EMMARuleResponse;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EMMABannerCampaignTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void showCountPersistsAndCapsAtMax() throws JSONException {
        JSONObject capped = new JSONObject("{\"id\": 11, \"URL\": \"https://example.com\", \"emma_banner_max\": 3}");
        EMMABannerCampaign campaign = EMMABannerCampaign.fromJSONObject(capped);
        // checkTimes with true counts a show; with a max of 3, the first three calls pass and the
        // fourth is refused.
        assertTrue(campaign.checkTimes(context, true));
        assertTrue(campaign.checkTimes(context, true));
        assertTrue(campaign.checkTimes(context, true));
        assertFalse(campaign.checkTimes(context, true));

        // A fresh instance with id 11 reads a count of 3, so the count is kept outside the object.
        EMMABannerCampaign sameCampaign = EMMABannerCampaign.fromJSONObject(capped);
        assertEquals(Integer.valueOf(3), sameCampaign.getTimesShowed(context));
        // With false, the check is still refused at 3 of 3.
        assertFalse(sameCampaign.checkTimes(context, false));

        // A max of 0 sets no cap, so all five counted shows pass.
        EMMABannerCampaign uncapped = EMMABannerCampaign.fromJSONObject(
                new JSONObject("{\"id\": 12, \"URL\": \"https://example.com\", \"emma_banner_max\": 0}"));
        for (int i = 0; i < 5; i++) {
            assertTrue(uncapped.checkTimes(context, true));
        }
    }

    @Test
    public void factoryRules() throws JSONException {
        // JSON without a URL is refused with a JSONException.
        assertThrows(JSONException.class, () -> EMMABannerCampaign.fromJSONObject(new JSONObject("{\"id\": 1}")));

        EMMARuleResponse rule = new EMMARuleResponse();
        rule.id = 2;
        rule.canClose = 1;
        assertTrue(EMMABannerCampaign.fromRuleResponse(rule).getCanClose());
        rule.canClose = 2;
        assertFalse(EMMABannerCampaign.fromRuleResponse(rule).getCanClose());

        // With no emma_position in the JSON, the banner goes on top.
        assertTrue(EMMABannerCampaign.fromJSONObject(new JSONObject("{\"id\": 3, \"URL\": \"https://example.com\"}")).showOnTop());
    }
}
