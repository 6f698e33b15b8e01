package com.jalnetro.jalnetro.gcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.jalnetro.jalnetro.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPowerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GCMReceiveServiceTest extends AppTestBase {

    /**
     * Known message ids show the app's own text (a delay with its minutes and new time, or the
     * defaults when the push lacks them); any other id shows the push's alert text. Each order's
     * notification keeps its own tap.
     */
    @Test
    public void notificationTextFollowsMessageId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Kept aside so that, after the pushes for orders 11 to 14, the test can check its tap
        // still works.
        Notification first = GcmReceiverTest.push(app, 10, "0", 1, null, null, "a");
        assertEquals("Your order has been accepted.", text(first));
        assertEquals("Your order is delayed by 20 minutes. New time: 19:45",
                text(GcmReceiverTest.push(app, 11, "1", 1, "20", "19:45", "b")));
        // With minAdd and newTime missing, the text falls back to 0 minutes and 00:00.
        assertEquals("Your order is delayed by 0 minutes. New time: 00:00",
                text(GcmReceiverTest.push(app, 12, "1", 1, null, null, "c")));
        assertEquals("Your order is ready.", text(GcmReceiverTest.push(app, 13, "2", 1, null, null, "d")));
        // msgId 7 is not 0, 1 or 2, so the push's alert text is shown unchanged.
        assertEquals("Table 4 is free", text(GcmReceiverTest.push(app, 14, "7", 1, null, null, "Table 4 is free")));
        // The first notification, under the later ones, still opens its own order.
        assertFalse(Shadows.shadowOf(first.contentIntent).isCanceled());
        // Notifications are posted under their order id, so order 10's notification still carries
        // 10 and is not replaced.
        assertEquals(10, Shadows.shadowOf(first.contentIntent).getSavedIntent().getIntExtra("EXTRA_DELAYED_ORDER_ID", 0));
    }

    /**
     * A push whose ids are not numbers shows nothing, and the wake lock the receiver took is let
     * go all the same.
     */
    @Test
    public void malformedPushShowsNothingAndReleasesWakeLock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("orderId", "15");
        // Only msgId is not a number; orderId and restauranId stay numeric.
        push.putExtra("msgId", "zero");
        push.putExtra("restauranId", "1");
        app.sendOrderedBroadcast(push, null);
        // The receiver runs, and takes its wake lock, only once the main looper is idled.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());

        Intent started = Shadows.shadowOf(app).getNextStartedService();
        // Robolectric only records started services, so the service is run by hand.
        Robolectric.buildService(GCMReceiveService.class, started).create().get().onHandleIntent(started);
        assertTrue(Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
        // The lock must be let go even though parsing failed and nothing was posted.
        assertFalse(lock.isHeld());
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
