package io.emma.android.controllers;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports events to the server.
 */
public class EMMAEventController {

    private final String serverUrl;

    EMMAEventController(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * @param token      the event's token.
     * @param attributes the event's attributes, left out when null.
     * @param retry      whether the event is kept and sent again when the server does not take it.
     */
    public void trackEvent(String token, Map<String, Object> attributes, boolean retry) {
        Map<String, Object> body = new HashMap<>();
        body.put("token", token);
        if (attributes != null) {
            body.put("attributes", attributes);
        }
        EMMAOperationQueue.getInstance().add(serverUrl + "event", new JSONObject(body), retry);
    }
}
