package io.emma.android.push;

import android.content.Context;

import io.emma.android.controllers.EMMAController;
import io.emma.android.controllers.EMMADataController;
import io.emma.android.model.EMMAPushOptions;
import io.emma.android.model.internal.EMMANotification;
import io.emma.android.utils.EMMALog;

import java.util.Map;

/**
 * Entry points for incoming push data messages and for push token refresh.
 */
public class EMMAPushNotificationsManager {

    /**
     * It handle the new push notification to display it to user.
     *
     * @param context     the application context.
     * @param dataMessage the data message with all information to show.
     */
    public static void handleNotification(Context context, Map<String,String> dataMessage) {
        // A null result means the message was discarded, was a keep-alive, or had no id, so
        // nothing is displayed.
        final EMMANotification notification = prepareNotification(context, dataMessage);
        if (notification != null) {
            EMMANotificationService notificationService = new EMMANotificationService(context);
            notificationService.withNotification(notification).show();
        }
    }

    /**
     * Sends the refreshed push token to the server.
     *
     * @param context Application context
     * @param refreshedToken The token that has been refreshed
     */
    public static void refreshToken(final Context context, final String refreshedToken) {
        // Every Throwable is caught and logged, so a token refresh failure never reaches the
        // caller.
        try {
            EMMAController emmaController = new EMMAController(context);
            emmaController.getPushController().sendTokenToServer(refreshedToken);
        } catch (Throwable t) {
            EMMALog.e(t);
        }
    }

    /**
     * Prepare the notification.
     *
     * @param context      the application context.
     * @param dataMessage The data message with all the information.
     * @return the notification to show or null if the notification isn't valid.
     */
    private static EMMANotification prepareNotification(Context context, Map<String,String> dataMessage) {
        EMMANotification notification = null;
        EMMADataController emmaDataController = new EMMADataController(context);
        // Only messages carrying the "eMMa" key are handled. A message also carrying "keep-alive"
        // is never shown, only reported.
        String emmaTag = dataMessage.get("eMMa");
        String keepAliveTag = dataMessage.get("keep-alive");
        if (emmaTag != null) {
            if (keepAliveTag != null) {
                // Keep-alive message: report that the app is alive
                EMMAController emmaController = new EMMAController(context);
                emmaController.getEventController().trackEvent("emma_im_alive", null, false);
                // After reporting that the app is alive, the operation queue is reset.
                emmaController.getOperationQueue().reset();
            } else {
                String message = dataMessage.get("message");
                String productId = dataMessage.get("productId");
                String id = dataMessage.get("id");
                String url = dataMessage.get("url");
                String picture = dataMessage.get("richPicture");
                String sound = dataMessage.get("sound");

                String notificationDataSummary = "M:" + message +
                        " PID:" + productId +
                        " ID:" + id +
                        " URL:" + url +
                        " PICTURE:" + picture +
                        " SOUND:" + sound;

                EMMALog.d("EMMA push notification received (" + notificationDataSummary + ")");

                EMMAPushOptions options = emmaDataController.getPushOptions();
                // A message without an id yields no notification. The id is later parsed as an
                // integer for the notification and pending intent ids.
                if (id != null) {
                    // Icon, colour, activity to open and channel come from the stored push
                    // options, not from the message.
                    EMMANotification.Builder notificationBuilder = new EMMANotification.Builder(id, url, message, productId, picture, sound);
                    notification = notificationBuilder.setIconResource(options.getNotificationIcon())
                            .setNotificationColor(options.getNotificationColor())
                            .setActivityForOpen(options.getActivityToOpen())
                            .setNotificationChannelId(options.getNotificationChannelId())
                            .setNotificationChannelName(options.getNotificationChannelName())
                            .build();
                }
            }
        } else {
            EMMALog.d("Push message Received and discarded, it not contains eMMa filter tag");
        }
        return notification;
    }

}
