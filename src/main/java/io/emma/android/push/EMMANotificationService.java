/*
 * Turns one parsed push message into a posted system notification. A caller stores the message
 * with withNotification and then calls show. When there is no picture, show builds the
 * notification at once; when there is one, it downloads it on an AsyncTask and builds the
 * notification afterwards in onPostExecute. createNotification wraps an intent for
 * EMMAInternalPushActivity in a PendingIntent, makeNotification picks a builder path by SDK level,
 * and showNotification adds sound, vibration and light settings before posting under the message
 * id. On Android O and up, a channel is created or updated while the notification is built.
 */
package io.emma.android.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.emma.android.activities.EMMAInternalPushActivity;
import io.emma.android.model.internal.EMMANotification;
import io.emma.android.utils.EMMALog;
import io.emma.android.utils.EMMAParcelableUtils;
import io.emma.android.utils.EMMAUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class EMMANotificationService {

    private Context context;
    /**
     * Must be set through withNotification before show; show does nothing while it is null, and
     * every builder method reads it without a null check.
     */
    private EMMANotification notificationData;

    EMMANotificationService(Context context) {
        this.context = context;
    }

    /**
     * The notification travels as marshalled bytes under the extra "eMMa_new_notification".
     * NEW_TASK is needed because the activity is started from the application context rather than
     * from an Activity, and NO_HISTORY keeps it out of the back stack once it finishes.
     */
    private Intent buildIntentToExecute() {
        Intent activityToExecute = new Intent(context.getApplicationContext(), EMMAInternalPushActivity.class);
        activityToExecute.putExtra("eMMa_new_notification", EMMAParcelableUtils.marshall(notificationData));
        activityToExecute.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        activityToExecute.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        activityToExecute.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return activityToExecute;
    }

    EMMANotificationService withNotification(EMMANotification notification) {
        this.notificationData = notification;
        return this;
    }

    /**
     * There are three outcomes. With no picture and an icon id above 0, the notification is built
     * immediately. With a picture and a positive icon, the picture is fetched first. With an icon
     * of 0 or below, only an error is logged and nothing is shown, even if a picture was given.
     */
    public void show() {
        if (this.notificationData != null) {
            if (this.notificationData.getPicture() == null && this.notificationData.getIconResource() > 0) {
                createNotification(null);
            } else if (this.notificationData.getIconResource() > 0) {
                // The notification is built in the fetcher's onPostExecute, so it appears only
                // after the download finishes or fails. A failed download still shows the
                // notification, without the image.
                Fetcher fetcher = new Fetcher(this);
                fetcher.execute(this.notificationData.getPicture());
            } else {
                EMMALog.e("Error: Notification icon hasn't been added");
            }
        }
    }

    /**
     * If getResourceSound resolves no custom sound, the system default sound flag is used.
     * Otherwise the ringtone is played directly at this moment rather than attached to the
     * notification, and any playback failure is only logged. AUTO_CANCEL removes the notification
     * when it is tapped.
     */
    private void addDefaultsAndFlags(Notification notification) {
        Uri sound = EMMAUtils.getResourceSound(this.context, this.notificationData.getSound());
        if (sound == null) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        } else {
            try {
                Ringtone ringTone = RingtoneManager.getRingtone(this.context, sound);
                ringTone.play();
            } catch (Exception e) {
                EMMALog.d("Ring Tone Manager error");
            }
        }
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
    }

    private void showNotification(Notification notification) {
        NotificationManager nm = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This runs before the null check on the manager, so a custom sound can play even when
        // nothing is posted.
        addDefaultsAndFlags(notification);
        if (nm != null) {
            // The id string is parsed as an int, so a non-numeric id throws NumberFormatException
            // here. Posting again with the same id replaces the earlier notification.
            nm.notify(Integer.valueOf(this.notificationData.getId()), notification);
        }
    }

    /**
     * This is a blocking network call, so it is only reached from Fetcher.doInBackground, off the
     * main thread. decodeStream returns null for data it cannot decode, and the caller treats that
     * as having no picture.
     */
    private static Bitmap getBitmapFromURL(String src) throws IOException {
        URL url = new URL(src);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        connection.connect();

        InputStream input = connection.getInputStream();
        Bitmap bitmap = BitmapFactory.decodeStream(input);
        input.close();
        connection.disconnect();
        return bitmap;
    }

    private void createNotification(Bitmap bitmap) {
        Intent intent = buildIntentToExecute();
        // Using the notification id as request code keeps pending intents of different
        // notifications apart, so their extras are not merged. FLAG_ONE_SHOT lets each be fired
        // once. FLAG_IMMUTABLE is required from Android 12 on.
        PendingIntent contentIntent = PendingIntent.getActivity(this.context, Integer.valueOf(notificationData.getId()), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = makeNotification(contentIntent, bitmap);
        showNotification(notification);
    }

    /**
     * The title is always the application label. Paths for SDK 21 and above also receive the
     * configured color. Example: on API 23, the Lollipop path runs, and on API 25 the Nougat path
     * runs.
     */
    private Notification makeNotification(@NonNull PendingIntent contentIntent, @Nullable Bitmap bitmap) {
        String title = EMMAUtils.getApplicationLabel(this.context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return makeNotification26OrHigher(title, contentIntent, bitmap, notificationData.getNotificationColor());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return makeNotification24OrHigher(title, contentIntent, bitmap, notificationData.getNotificationColor());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return makeNotification21OrHigher(title, contentIntent, bitmap, notificationData.getNotificationColor());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return makeNotification16OrHigher(title, contentIntent, bitmap);
        } else {
            return makeNotification15OrHigher(title, contentIntent, bitmap);
        }
    }

    /**
     * This is the oldest path: it has no expandable style, so the bitmap appears only as the large
     * icon.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private Notification makeNotification15OrHigher(@NonNull String title, @NonNull PendingIntent contentIntent, @Nullable Bitmap bitmap) {
        //noinspection deprecation
        Notification.Builder builder = new Notification.Builder(context).setContentTitle(title)
                .setContentText(notificationData.getMessage())
                .setTicker(notificationData.getMessage())
                .setSmallIcon(notificationData.getIconResource())
                .setContentIntent(contentIntent);

        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
        }

        //noinspection deprecation
        return builder.getNotification();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Notification makeNotification16OrHigher(@NonNull String title, @NonNull PendingIntent contentIntent, @Nullable Bitmap bitmap) {
        Notification.Builder builder = new Notification.Builder(context).setTicker(notificationData.getMessage())
                .setContentTitle(title)
                .setContentText(notificationData.getMessage())
                .setSmallIcon(notificationData.getIconResource())
                .setContentIntent(contentIntent);

        // With a picture, the expanded view shows it both as the big picture and as the large
        // icon. Without one, BigTextStyle lets a long message expand instead of being cut to one
        // line.
        if (bitmap != null) {
            builder.setStyle(new Notification.BigPictureStyle()
                    .setBigContentTitle(title)
                    .setSummaryText(notificationData.getMessage())
                    .bigLargeIcon(bitmap)
                    .bigPicture(bitmap));
        } else {
            builder.setStyle(new Notification.BigTextStyle().bigText(notificationData.getMessage()));
        }

        return builder.build();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Notification makeNotification21OrHigher(@NonNull String title, @NonNull PendingIntent contentIntent, @Nullable Bitmap bitmap, @ColorInt int color) {
        Notification.Builder builder = new Notification.Builder(context)
                .setStyle(new Notification.BigTextStyle().bigText(notificationData.getMessage()))
                .setTicker(notificationData.getMessage())
                .setContentTitle(title)
                .setContentText(notificationData.getMessage())
                .setSmallIcon(notificationData.getIconResource())
                .setContentIntent(contentIntent);

        if (bitmap != null) {
            builder.setStyle(new Notification.BigPictureStyle()
                    .setBigContentTitle(title)
                    .setSummaryText(notificationData.getMessage())
                    .bigLargeIcon(bitmap)
                    .bigPicture(bitmap));
        } else {
            builder.setStyle(new Notification.BigTextStyle().bigText(notificationData.getMessage()));
        }

        // -1 is treated as "no color configured", which leaves the system default accent in place.
        if(color != -1)
            builder.setColor(color);

        return builder.build();
    }

    @TargetApi(Build.VERSION_CODES.N)
    private Notification makeNotification24OrHigher(@NonNull String title, @NonNull PendingIntent contentIntent, @Nullable Bitmap bitmap, @ColorInt int color) {
        Notification.Builder builder = new Notification.Builder(context)
                .setStyle(new Notification.BigTextStyle().bigText(notificationData.getMessage()))
                .setTicker(notificationData.getMessage())
                .setContentText(notificationData.getMessage())
                .setSmallIcon(notificationData.getIconResource())
                .setContentIntent(contentIntent);

        if (bitmap != null) {
            // Setting the large icon here as well shows the picture as a thumbnail in the
            // collapsed view.
            builder.setLargeIcon(bitmap);
            builder.setStyle(new Notification.BigPictureStyle()
                    .setSummaryText(notificationData.getMessage())
                    .bigLargeIcon(bitmap)
                    .bigPicture(bitmap));
        } else {
            builder.setStyle(new Notification.BigTextStyle().bigText(notificationData.getMessage()));
        }

        if(color != -1)
            builder.setColor(color);

        return builder.build();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private Notification makeNotification26OrHigher(@NonNull String title, @NonNull PendingIntent contentIntent, @Nullable Bitmap bitmap, @ColorInt int color) {
        Notification.Builder builder = new Notification.Builder(context)
                .setStyle(new Notification.BigTextStyle().bigText(notificationData.getMessage()))
                .setTicker(notificationData.getMessage())
                .setContentText(notificationData.getMessage())
                .setSmallIcon(notificationData.getIconResource())
                .setContentIntent(contentIntent);

        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
            builder.setStyle(new Notification.BigPictureStyle()
                    .setSummaryText(notificationData.getMessage())
                    .bigLargeIcon(bitmap)
                    .bigPicture(bitmap));
        } else {
            builder.setStyle(new Notification.BigTextStyle().bigText(notificationData.getMessage()));
        }

        if(color != -1)
            builder.setColor(color);

        // The old per-label channel is deleted before the current channel is opened, and both
        // steps run each time a notification is built on Android O and up.
        this.removeOldNotificationChannel();

        String channelId = this.openNotificationChannel();

        if(channelId != null)
            builder.setChannelId(channelId);

        return builder.build();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private String openNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = null;

        if(notificationManager != null) {
            channelId = notificationData.getNotificationChannelId();
            String notificationChannelName = notificationData.getNotificationChannelName();

            if(channelId != null) {
                NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);

                if(notificationChannel != null) {

                    if(notificationChannelName != null) {
                        notificationChannel.setName(notificationChannelName);
                    }

                    notificationManager.createNotificationChannel(notificationChannel);

                    return channelId;
                }
            } else {
                channelId = "emma_ch";
            }

            if(notificationChannelName == null) {
                notificationChannelName = EMMAUtils.getApplicationLabel(this.context);
            }

            NotificationChannel notificationChannel = new NotificationChannel(channelId, notificationChannelName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        return channelId;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private String removeOldNotificationChannel() {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The id is derived from the current app label. For example, the label "Shop" gives
        // "emma_channel_Shop".
        String channelId = "emma_channel_" + EMMAUtils.getApplicationLabel(this.context);

        if(notificationManager != null) {
            notificationManager.deleteNotificationChannel(channelId);
        }

        return channelId;
    }

    /**
     * Downloads the picture in doInBackground, off the main thread, and then calls
     * createNotification from onPostExecute on the main thread, where the notification is built
     * and posted.
     */
    private static class Fetcher extends AsyncTask<String, Void, Bitmap> {
        private EMMANotificationService notificationService;

        Fetcher(EMMANotificationService service) {
            this.notificationService = service;
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            try {
                // Only the first argument is used. A malformed URL raises MalformedURLException,
                // which is an IOException, so like any other I/O failure it yields a null bitmap
                // and a notification without a picture.
                return getBitmapFromURL(args[0]);
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (this.notificationService != null) {
                this.notificationService.createNotification(bitmap);
            }
        }
    }
}
