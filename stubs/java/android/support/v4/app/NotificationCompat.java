/*
 * Stand-in for android.support.v4.app.NotificationCompat of the newer support-v4, which no package
 * registry serves; support-v4 r7 has an older NotificationCompat without build(), setPriority,
 * setStyle and BigTextStyle, and this class takes its place. Only the members this app calls.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

/**
 * Builds notifications through the platform Notification.Builder, using what the running
 * platform offers.
 */
public class NotificationCompat {

    /** The channel notifications are posted on from Android O on, made when first needed. */
    private static final String DEFAULT_CHANNEL_ID = "default";

    /**
     * Collects the parts of a notification and builds it.
     */
    public static class Builder {

        private final Context mContext;
        private final Notification.Builder mBuilder;
        private int mPriority = Notification.PRIORITY_DEFAULT;
        private Style mStyle;

        @SuppressWarnings("deprecation")
        public Builder(Context context) {
            mContext = context;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder = new Notification.Builder(context, DEFAULT_CHANNEL_ID);
            } else {
                mBuilder = new Notification.Builder(context);
            }
        }

        public Builder setAutoCancel(boolean autoCancel) {
            mBuilder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            mBuilder.setSmallIcon(icon);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            mBuilder.setLargeIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            mBuilder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            mBuilder.setContentText(text);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            mBuilder.setContentIntent(intent);
            return this;
        }

        /**
         * One of the Notification.PRIORITY_ constants. From Android O on it sets the importance
         * of the default channel when that channel is first made.
         */
        public Builder setPriority(int priority) {
            mPriority = priority;
            return this;
        }

        public Builder setStyle(Style style) {
            mStyle = style;
            return this;
        }

        @SuppressWarnings("deprecation")
        public Notification build() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager =
                        (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                // This stub creates the default channel itself, with its importance taken from the
                // priority; the support library's builder creates no channel.
                if (manager.getNotificationChannel(DEFAULT_CHANNEL_ID) == null) {
                    int importance = mPriority >= Notification.PRIORITY_HIGH
                            ? NotificationManager.IMPORTANCE_HIGH
                            : NotificationManager.IMPORTANCE_DEFAULT;
                    CharSequence name = mContext.getApplicationInfo()
                            .loadLabel(mContext.getPackageManager());
                    manager.createNotificationChannel(
                            new NotificationChannel(DEFAULT_CHANNEL_ID, name, importance));
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mBuilder.setPriority(mPriority);
                if (mStyle != null) {
                    mBuilder.setStyle(mStyle.toPlatformStyle());
                }
                return mBuilder.build();
            }
            return mBuilder.getNotification();
        }
    }

    /**
     * An expanded look for a notification.
     */
    public abstract static class Style {

        abstract Notification.Style toPlatformStyle();
    }

    /**
     * Shows a long text in full when the notification is expanded.
     */
    public static class BigTextStyle extends Style {

        private CharSequence mBigText;

        public BigTextStyle bigText(CharSequence text) {
            mBigText = text;
            return this;
        }

        @Override
        Notification.Style toPlatformStyle() {
            return new Notification.BigTextStyle().bigText(mBigText);
        }
    }
}
