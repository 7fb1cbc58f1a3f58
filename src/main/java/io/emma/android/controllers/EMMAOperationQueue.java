/*
 * Controllers turn their calls into Operation records of url, body text and retry flag, and add()
 * schedules send() for each one on the single executor thread. reset() schedules a pass over the
 * kept list on that same thread. Because sending and the kept list only ever run on that thread,
 * no locking is needed, and a reset always runs after every operation added before it.
 */
package io.emma.android.controllers;

import io.emma.android.utils.EMMALog;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one queue of server operations in the process. Each operation is a POST of a JSON body,
 * sent on one background thread, one at a time, in order. An operation the server did not take is
 * logged, and kept when it was added to be retried; reset() sends the kept ones again.
 */
public class EMMAOperationQueue {

    private static final EMMAOperationQueue INSTANCE = new EMMAOperationQueue();

    /**
     * The thread is a daemon, so pending operations never keep the process alive and are dropped
     * when it ends.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "EMMAOperationQueue");
        thread.setDaemon(true);
        return thread;
    });
    // Only read and written on the queue's thread.
    private final List<Operation> keptOperations = new ArrayList<>();

    static EMMAOperationQueue getInstance() {
        return INSTANCE;
    }

    void add(String url, JSONObject body, boolean retry) {
        // The body is turned into text now, on the caller's thread, so later changes to the
        // JSONObject don't reach the request.
        Operation operation = new Operation(url, body.toString(), retry);
        executor.execute(() -> send(operation));
    }

    /**
     * Sends the kept operations again, after those already added.
     */
    public void reset() {
        executor.execute(() -> {
            // The list is copied and cleared before sending because send() appends failures to it.
            // An operation that fails again is kept once more for the next reset instead of being
            // retried in a loop.
            List<Operation> operations = new ArrayList<>(keptOperations);
            keptOperations.clear();
            for (Operation operation : operations) {
                send(operation);
            }
        });
    }

    private void send(Operation operation) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(operation.url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(operation.body.getBytes(StandardCharsets.UTF_8));
            }
            int responseCode = connection.getResponseCode();
            connection.disconnect();
            // Any status outside 200 to 299, for example 503, takes the same path as a network
            // error, so it is logged and, when retried, kept below.
            if (responseCode < 200 || responseCode > 299) {
                throw new IOException("Server answered " + responseCode);
            }
        } catch (IOException e) {
            EMMALog.e("Operation to " + operation.url + " failed: " + e.getMessage());
            if (operation.retry) {
                keptOperations.add(operation);
            }
        }
    }

    private static class Operation {
        private final String url;
        private final String body;
        private final boolean retry;

        Operation(String url, String body, boolean retry) {
            this.url = url;
            this.body = body;
            this.retry = retry;
        }
    }
}
