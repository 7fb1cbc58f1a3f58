/*
 * Immutable push notification settings built through the nested Builder: the activity class to
 * open, a drawable icon, a color, and a notification channel name and ID. The Builder constructor
 * demands the activity and icon, while the color and channel values are optional setters. The
 * EMMAPushOptions constructor copies every builder field into a final field, and the getters only
 * read them.
 */
package io.emma.android.model;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import java.io.Serializable;

public final class EMMAPushOptions implements Serializable {

    private final Class activityToOpen;
    @DrawableRes
    private final int notificationIcon;
    @ColorInt
    private final int notificationColor;
    private final String notificationChannelName;
    private final String notificationChannelId;

    /**
     * Public, so an instance can be made from a Builder directly as well as through build().
     * Either way the values are copied at that moment, and later builder changes do not affect the
     * instance.
     */
    public EMMAPushOptions(Builder builder) {
        this.activityToOpen = builder.activityToOpen;
        this.notificationIcon = builder.notificationIcon;
        this.notificationColor = builder.notificationColor;
        this.notificationChannelName = builder.notificationChannelName;
        this.notificationChannelId = builder.notificationChannelId;
    }

    public Class getActivityToOpen() {
        return activityToOpen;
    }

    public int getNotificationIcon() {
        return notificationIcon;
    }

    public int getNotificationColor() {
        return notificationColor;
    }

    public String getNotificationChannelName() {
        return notificationChannelName;
    }

    public String getNotificationChannelId() {
        return notificationChannelId;
    }

    public static class Builder {
        private Class activityToOpen;
        @DrawableRes
        private int notificationIcon = -1;
        @ColorInt
        private int notificationColor = -1;
        private String notificationChannelName;
        private String notificationChannelId;

        public Builder(@NonNull Class activityToOpen, @DrawableRes int notificationIcon) {
            this.activityToOpen = activityToOpen;
            this.notificationIcon = notificationIcon;
        }

        public Builder setNotificationColor(@ColorInt int notificationColor) {
            this.notificationColor = notificationColor;
            return this;
        }

        /**
         * The channel ID and name stay null unless set.
         */
        public Builder setNotificationChannelId(String notificationChannelId) {
            this.notificationChannelId = notificationChannelId;
            return this;
        }

        public Builder setNotificationChannelName(String notificationChannelName) {
            this.notificationChannelName = notificationChannelName;
            return this;

        }

        /**
         * Each call returns a new instance from the builder's current values, so one builder can
         * produce several option sets.
         */
        public EMMAPushOptions build() {
            return new EMMAPushOptions(this);
        }
    }
}
