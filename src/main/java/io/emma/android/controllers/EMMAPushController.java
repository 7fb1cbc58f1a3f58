/*
 * Wraps the token in a one-key JSON body such as {"token":"t"} and queues a POST to the server url
 * with "token" appended. A refused token waits in the queue until its next reset.
 */
package io.emma.android.controllers;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Reports the push token to the server.
 */
public class EMMAPushController {

    private final String serverUrl;

    EMMAPushController(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * Kept for retry when the server does not take it.
     */
    public void sendTokenToServer(String token) {
        EMMAOperationQueue.getInstance().add(serverUrl + "token", new JSONObject(Collections.singletonMap("token", token)), true);
    }
}
