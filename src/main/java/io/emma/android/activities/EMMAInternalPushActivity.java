/*
 * Rebuilds the EMMANotification from the byte array under "eMMa_new_notification" with its
 * CREATOR, then starts the activity whose class name it carries. The bytes are read in the field
 * order of EMMANotification.writeToParcel, so they must come from marshalling that same type.
 */
package io.emma.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import io.emma.android.model.internal.EMMANotification;
import io.emma.android.utils.EMMAParcelableUtils;

/**
 * Started by a tap on a push: opens the push options' activity with the push's url, then finishes.
 */
public class EMMAInternalPushActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        byte[] data = getIntent().getByteArrayExtra("eMMa_new_notification");
        EMMANotification notification = EMMAParcelableUtils.unmarshall(data, EMMANotification.CREATOR);

        Intent intent = new Intent();
        // The class name is the one the push options' Builder stored as a String.
        intent.setClassName(this, notification.getActivityForOpen());
        // Without a url, the activity opens with no data.
        if (notification.getUrl() != null) {
            intent.setData(Uri.parse(notification.getUrl()));
        }
        startActivity(intent);
        // Finishing right after starting leaves only the opened activity on screen.
        finish();
    }
}
