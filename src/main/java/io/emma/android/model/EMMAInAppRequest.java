package io.emma.android.model;

import androidx.annotation.NonNull;

import io.emma.android.interfaces.EMMARequestListener;

/**
 * EMMAInAppRequest holds the parameters of an in-app message request.
 */
public class EMMAInAppRequest {

    private String inAppMessageId;
    private String customId;
    private String label;
    private EMMACampaign.Type type;
    private EMMARequestListener requestListener;

    /**
     * The campaign type is the only required value. Message ID, label, custom ID and listener stay
     * null unless set.
     */
    public EMMAInAppRequest(@NonNull EMMACampaign.Type type) {
        this.type = type;
    }

    /**
     * Store the customer unique identifier.
     * @param customId A string to uniquely identify the current user.
     */
    public void setCustomId(@NonNull String customId) {
        this.customId = customId;
    }

    /**
     * Request a specific in-app message by campaign ID.
     * @param inAppMessageId The campaign ID of the desired message.
     */
    public void setInAppMessageId(@NonNull String inAppMessageId) {
        // Nothing here stops both an ID and a label from being set; each is stored independently.
        this.inAppMessageId = inAppMessageId;
    }

    /**
     * Request a specific in-app message by label.
     * @param label The label of the desired message.
     */
    public void setLabel(@NonNull String label) {
        this.label = label;
    }

    /**
     * Sets the RequestListener for this event.
     * @param requestListener A RequestListener responsible for declaring the event's success when complete.
     */
    public void setRequestListener(@NonNull EMMARequestListener requestListener) {
        this.requestListener = requestListener;
    }

    public String getInAppMessageId() { return this.inAppMessageId; }

    public String getLabel() { return this.label; }

    public EMMARequestListener getRequestListener() { return this.requestListener; }

    public EMMACampaign.Type getType() { return this.type; }

    public String getCustomId() { return this.customId; }
}
