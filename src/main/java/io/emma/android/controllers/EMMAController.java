/*
 * Reads the server address once from EMMADataController and hands it to a push controller and an
 * event controller. Both append their paths to it and queue requests on the process-wide
 * EMMAOperationQueue, which is also returned here.
 */
package io.emma.android.controllers;

import android.content.Context;

/**
 * Hands out the controllers that talk to the server stored in EMMADataController.
 */
public class EMMAController {

    private final EMMAPushController pushController;
    private final EMMAEventController eventController;

    public EMMAController(Context context) {
        String serverUrl = new EMMADataController(context).getServerUrl();
        pushController = new EMMAPushController(serverUrl);
        eventController = new EMMAEventController(serverUrl);
    }

    public EMMAPushController getPushController() {
        return pushController;
    }

    public EMMAEventController getEventController() {
        return eventController;
    }

    public EMMAOperationQueue getOperationQueue() {
        return EMMAOperationQueue.getInstance();
    }
}
