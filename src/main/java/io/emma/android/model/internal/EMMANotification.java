/*
 * Carries one push's display data from the Builder, through a Parcel, to the activity a tap
 * starts. The Builder fills one private instance and build() returns that same instance, so
 * setters called after build() still change it. writeToParcel and the Parcel constructor must list
 * the fields in the same order and with the same types, because the parcel holds no field names.
 */
package io.emma.android.model.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One push as it is shown: the message's data with icon, colour, channel and the activity to open
 * from the push options. Parcelable, so the tap hands it on to EMMAInternalPushActivity.
 */
public class EMMANotification implements Parcelable {

    private String id;
    private String url;
    private String message;
    private String productId;
    private String picture;
    private String sound;
    /**
     * A drawable resource id; 0 when the builder never set one.
     */
    private int iconResource;
    /**
     * A colour packed into an int; 0 when unset.
     */
    private int notificationColor;
    private String activityForOpen;
    private String notificationChannelId;
    private String notificationChannelName;

    private EMMANotification() {
    }

    /**
     * Reads six strings, then two ints, then three strings, matching writeToParcel. A new field
     * has to be added at the same place in both.
     */
    private EMMANotification(Parcel in) {
        id = in.readString();
        url = in.readString();
        message = in.readString();
        productId = in.readString();
        picture = in.readString();
        sound = in.readString();
        iconResource = in.readInt();
        notificationColor = in.readInt();
        activityForOpen = in.readString();
        notificationChannelId = in.readString();
        notificationChannelName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(message);
        dest.writeString(productId);
        dest.writeString(picture);
        dest.writeString(sound);
        dest.writeInt(iconResource);
        dest.writeInt(notificationColor);
        dest.writeString(activityForOpen);
        dest.writeString(notificationChannelId);
        dest.writeString(notificationChannelName);
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no special contents are flagged.
        return 0;
    }

    /**
     * EMMAInternalPushActivity passes this to EMMAParcelableUtils.unmarshall to rebuild the
     * notification from its bytes.
     */
    public static final Creator<EMMANotification> CREATOR = new Creator<EMMANotification>() {
        @Override
        public EMMANotification createFromParcel(Parcel in) {
            return new EMMANotification(in);
        }

        @Override
        public EMMANotification[] newArray(int size) {
            return new EMMANotification[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getMessage() {
        return message;
    }

    public String getPicture() {
        return picture;
    }

    public String getSound() {
        return sound;
    }

    public int getIconResource() {
        return iconResource;
    }

    public int getNotificationColor() {
        return notificationColor;
    }

    /**
     * The class name of the activity to open.
     */
    public String getActivityForOpen() {
        return activityForOpen;
    }

    public String getNotificationChannelId() {
        return notificationChannelId;
    }

    public String getNotificationChannelName() {
        return notificationChannelName;
    }

    public static class Builder {
        private final EMMANotification notification = new EMMANotification();

        /**
         * The six content fields come from the push message. Icon, colour, activity and channel
         * are set through the chained setters below and stay 0 or null when skipped.
         */
        public Builder(String id, String url, String message, String productId, String picture, String sound) {
            notification.id = id;
            notification.url = url;
            notification.message = message;
            notification.productId = productId;
            notification.picture = picture;
            notification.sound = sound;
        }

        public Builder setIconResource(int iconResource) {
            notification.iconResource = iconResource;
            return this;
        }

        public Builder setNotificationColor(int notificationColor) {
            notification.notificationColor = notificationColor;
            return this;
        }

        /**
         * Only the class name is kept, so it can go into a parcel and later into
         * Intent.setClassName. A null class throws NullPointerException here.
         */
        public Builder setActivityForOpen(Class activityForOpen) {
            notification.activityForOpen = activityForOpen.getName();
            return this;
        }

        public Builder setNotificationChannelId(String notificationChannelId) {
            notification.notificationChannelId = notificationChannelId;
            return this;
        }

        public Builder setNotificationChannelName(String notificationChannelName) {
            notification.notificationChannelName = notificationChannelName;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy, so calling build twice gives the same
         * object.
         */
        public EMMANotification build() {
            return notification;
        }
    }
}
