/*
 * Checks the settings screen reached from the restaurant main menu. Its rows open their screens,
 * feedback leaves as a send intent wrapped in a chooser, and log out wipes the user's state. Setup
 * writes state to several places: the Settings store, ProfileUtils, the server through post and
 * placeOrder, and the current Facebook AccessToken. The checks after log out look at each of these
 * places. Log out finishes in the background, so the tests wait for the stored token to read
 * "null" before checking anything else. openSettings is also used by MyProfileFragmentTest.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.jalnetro.jalnetro.AppTestBase;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Settings;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.jalnetro.jalnetro.fragment.MyOrdersFragmentTest.dialog;
import static com.jalnetro.jalnetro.fragment.MyOrdersFragmentTest.placeOrder;
import static com.jalnetro.jalnetro.fragment.MyOrdersFragmentTest.post;
import static com.jalnetro.jalnetro.fragment.MyOrdersFragmentTest.rows;
import static com.jalnetro.jalnetro.fragment.UserLoginFragmentTest.logInOnScreen;
import static com.jalnetro.jalnetro.fragment.UserLoginFragmentTest.register;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MySettingsFragmentTest extends AppTestBase {

    /**
     * The settings open the restaurant info, the credit card, the profile and the terms
     * (back returns to the settings), send feedback by e-mail, and log out, whose row shows whole
     * on a small screen: after yes the server forgets the device token, the user's data, the
     * settings, the Facebook session and the kept orders are wiped and the main menu opens; the
     * next user's My orders shows their own orders.
     */
    @Test
    public void settingsOpenTheirScreensSendFeedbackAndLogOut() throws Exception {
        MainActivity activity = openRestaurant(0);
        // logIn returns the server token that the later post and placeOrder calls use to act as
        // this user.
        String token = logIn(activity, "ann@example.com", "secret");
        Settings settings = new Settings(activity);
        // The same device token is stored on the device and registered at the server, so after log
        // out the server's token list for this user can be checked empty.
        settings.setGCMRegistrationID("device-1");
        post(token, "User/UpdateUserInfo", "{'androidDeviceToken':'device-1'}");
        // Sets a current Facebook session so that log out can be seen clearing it.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "app", "user", null, null, null, null, null));
        // One order at the server, shown once in My orders as one row, gives log out kept orders
        // to wipe.
        placeOrder(token, 1, "[{'id':102,'qty':1,'price':9,'addons':[]}]", "'amount':'9','isTakeaway':'true','pickupTime':'12:30','paidBy':'1'");
        activity.findViewById(R.id.restaurant_my_orders_categories_gl).performClick();
        rows(waitForFragment(activity, MyOrdersFragment.class), R.id.orders_list_view, 1);

        // Each row pairs the id of a settings row with the fragment class its click must open. The
        // terms screen comes last, so the check after the loop reads its text.
        Object[][] rows = {{R.id.my_settings_restaurant_info, RestaurantInfoFragment.class},
                {R.id.my_settings_my_credit_cards, AddCreditCardFragment.class}, {R.id.my_settings_my_profile, MyProfileFragment.class},
                {R.id.my_settings_terms_and_conditions, TermsAndConditionsFragment.class}};
        for (Object[] row : rows) {
            // openSettings passes through the main menu each time, so every row is clicked on a
            // newly opened settings screen.
            openSettings(activity).getView().findViewById((Integer) row[0]).performClick();
            waitForFragment(activity, (Class<? extends Fragment>) row[1]);
        }
        // The terms screen is the one on show, and its texts include the terms string.
        assertTrue(MyOrdersFragmentTest.texts(shown(activity).getView()).contains(activity.getString(R.string.account_terms_text)));
        activity.onBackPressed();
        MySettingsFragment fragment = waitForFragment(activity, MySettingsFragment.class);
        fragment.getView().findViewById(R.id.my_settings_send_us_feedback).performClick();
        // The started intent is a chooser; its EXTRA_INTENT holds the e-mail intent, which is
        // unwrapped here.
        Intent email = Shadows.shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"feedback@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // checkActivities(true) makes starting an activity fail when nothing resolves the intent,
        // so the second click takes the no-e-mail-client path and shows the toast.
        Shadows.shadowOf(activity.getApplication()).checkActivities(true);
        fragment.getView().findViewById(R.id.my_settings_send_us_feedback).performClick();
        assertEquals(activity.getString(R.string.settings_no_email_clients), ShadowToast.getTextOfLatestToast());

        View info = fragment.getView().findViewById(R.id.my_settings_restaurant_info);
        View logOut = fragment.getView().findViewById(R.id.my_settings_log_out);
        // Views measure zero until layout has run, so the test waits for a laid-out row before it
        // compares heights.
        waitFor(() -> info.getHeight() > 0);
        // Equal heights show that the log-out row is laid out as tall as the first row and is not
        // squeezed.
        assertEquals("the last row shows whole on a small screen", info.getHeight(), logOut.getHeight());
        logOut.performClick();
        dialog("log out").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The stored token becoming the string "null" marks the end of the wipe, so the checks
        // below run after it.
        waitFor(() -> "null".equals(ProfileUtils.getProfileIWaiterToken(activity)));
        waitForFragment(activity, RestaurantMainMenuFragment.class);
        assertEquals("", settings.getGCMRegistrationID());
        assertNull(AccessToken.getCurrentAccessToken());
        // control asks the server for the device tokens it holds for this user; an empty list
        // shows that log out removed the token there.
        assertTrue(control("devicetokens", "{\"email\": \"ann@example.com\"}").contains("\"deviceTokens\": []"));

        // the next user's My orders asks the server: only their own order shows
        placeOrder(register("bob@example.com", "pizza"), 1, "[{'id':101,'qty':1,'price':9,'addons':[]}]",
                "'amount':'9','isTakeaway':'true','pickupTime':'18:00','paidBy':'1'");
        // After log out, My orders asks for a log-in. The second user logs in on screen and sees
        // one row, order #2, with no row from the first user.
        activity.findViewById(R.id.restaurant_my_orders_categories_gl).performClick();
        logInOnScreen(waitForFragment(activity, UserLoginFragment.class), "bob@example.com", "pizza");
        ViewGroup orders = rows(waitForFragment(activity, MyOrdersFragment.class), R.id.orders_list_view, 1);
        assertTrue(MyOrdersFragmentTest.texts(orders.getChildAt(0)).startsWith("Order #2|"));
    }

    /**
     * The log-out wipe: "no" keeps everything; without a device token nothing is sent and the
     * data is wiped at once; when the server refuses the log-out the data is wiped all the same.
     */
    @Test
    public void logOutWipesTheUsersDataWhateverTheServerSays() throws Exception {
        MainActivity activity = openRestaurant(0);
        logIn(activity, "ann@example.com", "secret");
        // A full profile lets the wipe be seen turning each stored value into "null".
        ProfileUtils.saveUser(activity, "Ann", "1 Bold Street", "0151555", "L1");
        Settings settings = new Settings(activity);
        // Marks the device token as sent; the wipe must reset this flag.
        settings.setGCMRegistrationIDSended(true);

        MySettingsFragment fragment = openSettings(activity);
        fragment.getView().findViewById(R.id.my_settings_log_out).performClick();
        // "No" closes the dialog and keeps the profile as it was.
        dialog("log out").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Ann", ProfileUtils.getProfileName(activity));
        fragment.getView().findViewById(R.id.my_settings_log_out).performClick();
        dialog("log out").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "null".equals(ProfileUtils.getProfileIWaiterToken(activity)));
        // Wiped values read back as the string "null", not as a Java null.
        assertEquals("null", ProfileUtils.getProfileName(activity));
        assertEquals("null", ProfileUtils.getProfileEmail(activity));
        assertFalse(settings.isGCMRegistrationIDSended());
        waitForFragment(activity, RestaurantMainMenuFragment.class);

        // An expired token makes the server refuse the log-out. The phone and device id are set
        // again so the wipe can be seen to happen all the same.
        ProfileUtils.saveProfileIWaiterToken(activity, "expired");
        ProfileUtils.saveProfilePhone(activity, "0151555");
        settings.setGCMRegistrationID("device-2");
        fragment = openSettings(activity);
        fragment.getView().findViewById(R.id.my_settings_log_out).performClick();
        dialog("log out").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The phone turning back into "null" shows that the wipe ran despite the refusal.
        waitFor(() -> "null".equals(ProfileUtils.getProfilePhone(activity)));
        // The device id is cleared to an empty string rather than to "null".
        assertEquals("", settings.getGCMRegistrationID());
    }

    /** Opens the settings from the restaurant main menu. */
    static MySettingsFragment openSettings(MainActivity activity) throws Exception {
        // Shows the main menu first, so the settings row is clicked from a known screen whatever
        // was showing before.
        activity.showFragment(FragmentOptions.ID_RESTAURANT_MAIN_MENU_FRAGMENT);
        waitForFragment(activity, RestaurantMainMenuFragment.class);
        activity.findViewById(R.id.restaurant_my_settings).performClick();
        return waitForFragment(activity, MySettingsFragment.class);
    }
}
