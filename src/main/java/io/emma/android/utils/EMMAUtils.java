/*
 * Reads the app's label through the package manager, and turns a raw resource name into an
 * android.resource Uri built from the package name and the numeric id.
 */
package io.emma.android.utils;

import android.content.Context;
import android.net.Uri;

/**
 * Lookups of the app's own label and resources.
 */
public class EMMAUtils {

    public static String getApplicationLabel(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The Uri of the app's raw resource with that name, or null when the name is null or the app
     * has no such resource.
     */
    public static Uri getResourceSound(Context context, String soundName) {
        if (soundName == null) {
            return null;
        }
        int soundId = context.getResources().getIdentifier(soundName, "raw", context.getPackageName());
        return soundId == 0 ? null : Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId);
    }
}
