package com.jalnetro.jalnetro.gcm;

import android.app.Application;

import android.content.DialogInterface;

import com.jalnetro.jalnetro.AppTestBase;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.fragment.MyOrdersFragment;
import com.jalnetro.jalnetro.fragment.MySettingsFragment;
import com.jalnetro.jalnetro.fragment.RestaurantMainMenuFragment;
import com.jalnetro.jalnetro.other.Settings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GCMHelperTest extends AppTestBase {

    /**
     * An id made for this app version is kept and, once sent, not sent again; after a version
     * change the launcher registers anew, the new id is sent with the profile, and log-out takes
     * it back from the server.
     */
    @Test
    public void reRegistersAndSendsAgainOnlyAfterVersionChangeAndLogOutTakesIdBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings settings = new Settings(app);
        int version = GcmReceiverTest.appVersion();
        // An id made for the current version and already sent, so nothing should be registered or
        // sent again.
        settings.setGCMRegistrationID("old-id");
        settings.setGCMRegistrationAppVerion(version);
        settings.setGCMRegistrationIDSended(true);

        MainActivity activity = launch();
        // null: the service made no new id.
        assertNull(GcmReceiverTest.runRegisterService(app));
        logIn(activity, "push@example.com", "secret");
        GcmReceiverTest.pickRestaurant(activity, 0);
        // My orders is asked for after the main menu's own requests, so these have been answered.
        ((RestaurantMainMenuFragment) shown(activity)).goToMyOrders();
        waitForFragment(activity, MyOrdersFragment.class);
        // The server has no id for this user, so the id marked as sent was not sent again.
        assertEquals("[]", GcmReceiverTest.deviceTokens("push@example.com"));
        assertEquals("old-id", settings.getGCMRegistrationID());

        // A stored version below the current one makes the launch register anew and mark the id as
        // unsent.
        settings.setGCMRegistrationAppVerion(version - 1);
        activity = launch();
        assertFalse(settings.isGCMRegistrationIDSended());
        assertTrue(GcmReceiverTest.runRegisterService(app) != null);
        String newId = settings.getGCMRegistrationID();
        assertNotEquals("old-id", newId);
        // The new id is stored with the current version, so the next launch keeps it.
        assertEquals(version, settings.getGCMRegistrationAppVersion());

        GcmReceiverTest.pickRestaurant(activity, 0);
        // Still logged in from before, so picking a restaurant sends the new id with the profile.
        waitFor(settings::isGCMRegistrationIDSended);
        assertEquals("[\"" + newId + "\"]", GcmReceiverTest.deviceTokens("push@example.com"));

        // Log-out from My settings tells the server to forget the device's id.
        activity.findViewById(R.id.restaurant_my_settings).performClick();
        MySettingsFragment mySettings = waitForFragment(activity, MySettingsFragment.class);
        mySettings.getView().findViewById(R.id.my_settings_log_out).performClick();
        // Confirms the log-out dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The id is cleared locally once the server has been told to forget it.
        waitFor(() -> settings.getGCMRegistrationID().isEmpty());
        assertEquals("[]", GcmReceiverTest.deviceTokens("push@example.com"));
    }
}
