package io.emma.android.model;

import androidx.annotation.NonNull;

import io.emma.android.interfaces.EMMARequestListener;

import java.util.Map;

/**
 * Event request. The token is the only value required at construction; custom ID, attributes and
 * listener stay null until set.
 */
public class EMMAEventRequest {

    private String customId;
    private String token;
    private Map<String, Object> attributes;
    private EMMARequestListener requestListener;

    public EMMAEventRequest(@NonNull String token) {
        this.token = token;
    }

    /**
     * Setter for the custom ID.
     *
     * @param customId A string to uniquely identify the current user.
     */
    public void setCustomId(String customId) {
        this.customId = customId;
    }

    /**
     * Store Event Attributes.
     *
     * @param attributes A list of event attributes
     */
    public void setAttributes(@NonNull Map<String, Object> attributes) {
        // Kept by reference, so changes to the caller's map after this call are seen by
        // getAttributes.
        this.attributes = attributes;
    }

    /**
     * Sets the RequestListener for this event.
     *
     * @param requestListener A RequestListener responsible for declaring the event's success when complete.
     */
    public void setRequestListener(@NonNull EMMARequestListener requestListener) {
        this.requestListener = requestListener;
    }

    public String getToken() {
        return token;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public EMMARequestListener getRequestListener() {
        return this.requestListener;
    }

    public String getCustomId() {
        return this.customId;
    }
}
