/*
 * Drives the profile screen inside the activity that the test base opens. Each test logs in,
 * reaches MyProfileFragment through the settings screen, checks or answers the completeness
 * prompt, types into the three text fields with fill and presses OK. Results are read back from
 * ProfileUtils on the device and from the server's log-in answer. The dialog, message, app and
 * post helpers come from MyOrdersFragmentTest as static imports. openProfile waits until the
 * postcode spinner has been filled, so checks on the selected postcode only run once the list has
 * loaded.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnetro.jalnetro.AppTestBase;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.ProfileUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.jalnetro.jalnetro.fragment.MyOrdersFragmentTest.app;
import static com.jalnetro.jalnetro.fragment.MyOrdersFragmentTest.dialog;
import static com.jalnetro.jalnetro.fragment.MyOrdersFragmentTest.message;
import static com.jalnetro.jalnetro.fragment.MyOrdersFragmentTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MyProfileFragmentTest extends AppTestBase {

    /**
     * The profile shows the e-mail and the restaurant's postcodes, prompts to complete an
     * empty profile, and saves what was typed at the server and on the device, back in the
     * settings.
     */
    @Test
    public void profileIsCompletedAndSavedAtTheServer() throws Exception {
        MainActivity activity = openRestaurant(0);
        logIn(activity, "ann@example.com", "secret");
        MySettingsFragmentTest.openSettings(activity).getView().findViewById(R.id.my_settings_my_profile).performClick();
        MyProfileFragment fragment = waitForFragment(activity, MyProfileFragment.class);
        // With only the e-mail known the prompt says 20%. The figures in both tests fit one fifth
        // per counted field (e-mail, name, address, phone, postcode), or one quarter when the
        // postcode is left out.
        assertEquals("Your profile is 20% complete. Do you want to complete it now?", message(dialog("complete")));
        // Saying yes closes the prompt before the form's fields are read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        View v = fragment.getView();
        assertEquals("ann@example.com", ((TextView) v.findViewById(R.id.my_profile_email_tv)).getText().toString());
        Spinner postcodes = (Spinner) v.findViewById(R.id.my_profile_postcode_spinner);
        // Copies every spinner entry into a list so the whole order is compared in one assertion.
        List<Object> shown = new ArrayList<Object>();
        for (int i = 0; i < postcodes.getCount(); i++) {
            shown.add(postcodes.getItemAtPosition(i));
        }
        // Position 0 holds an empty string, so the postcodes start at position 1 and position 4 is
        // "L8".
        assertEquals(Arrays.asList("", "L1", "L2", "L3", "L8", "L17"), shown);
        fill(v, "Ann Lee", "1 Bold Street", "0151 555 0101");
        // Picks "L8", the value the stored postcode must end up as.
        postcodes.setSelection(4);
        // A successful save returns to the settings screen, which is why the next step waits for
        // MySettingsFragment.
        v.findViewById(R.id.my_profile_ok_btn).performClick();

        waitForFragment(activity, MySettingsFragment.class);
        // Joins the four stored values with "|" so one assertion covers all of them and a failure
        // shows every value.
        assertEquals("Ann Lee|1 Bold Street|0151 555 0101|L8", ProfileUtils.getProfileName(activity) + "|"
                + ProfileUtils.getProfileAddress(activity) + "|" + ProfileUtils.getProfilePhone(activity) + "|"
                + ProfileUtils.getProfilePostcode(activity));
        // Logs in at the server again to read the profile as the server keeps it; the whole answer
        // is the assertion message, so a failure shows what came back.
        String user = post(null, "User/Login", "{'email':'ann@example.com','password':'secret'}");
        assertTrue(user, user.contains("\"name\": \"Ann Lee\", \"address\": \"1 Bold Street\", \"phone\": \"0151 555 0101\""));
    }

    /**
     * The completeness figure (the e-mail counts; the postcode only where the restaurant
     * delivers; a full profile is not prompted), the phone length check (4 to 15 characters), and
     * a refused update, which keeps the stored profile.
     */
    @Test
    public void completenessPhoneCheckAndRefusedUpdate() throws Exception {
        MainActivity activity = openRestaurant(0);
        logIn(activity, "ann@example.com", "secret");
        // A null address counts as missing: e-mail, name, phone and postcode are four of five
        // fields, which gives 80%.
        ProfileUtils.saveUser(activity, "Ann", null, "0151555", "L3");
        MyProfileFragment fragment = openProfile(activity);
        assertEquals("Your profile is 80% complete. Do you want to complete it now?", message(dialog("complete")));
        // The stored postcode preselects the matching spinner entry once the list has loaded.
        assertEquals("L3", ((Spinner) fragment.getView().findViewById(R.id.my_profile_postcode_spinner)).getSelectedItem());

        ProfileUtils.saveUser(activity, "Ann", "1 Bold Street", null, null);
        // With delivery off the postcode is neither counted nor shown: name, address and e-mail
        // are three of four fields, which gives 75%.
        app(activity).getRestaurantBean().setCanDelivery(false);
        fragment = openProfile(activity);
        assertEquals("Your profile is 75% complete. Do you want to complete it now?", message(dialog("75%")));
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.my_profile_postcode_ll).getVisibility());

        // Every counted field is now filled, so no new prompt opens and the latest dialog is the
        // earlier one, already closed.
        ProfileUtils.saveUser(activity, "Ann", "1 Bold Street", "0151555", null);
        fragment = openProfile(activity);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        View v = fragment.getView();
        EditText phone = (EditText) v.findViewById(R.id.my_profile_phone_et);
        // The wrong phones sit just outside the accepted range: 3 characters is one below 4 and 16
        // is one above 15. The field's error text names the bound that was broken.
        for (String wrong : new String[]{"123", "1234567890123456"}) {
            fill(v, "Ann", "1 Bold Street", wrong);
            v.findViewById(R.id.my_profile_ok_btn).performClick();
            assertTrue(phone.getError().toString().contains(wrong.length() < 4 ? "minimum of 4" : "maximum of 15"));
        }
        // An expired token makes the server refuse the update. The phone of exactly 15 characters
        // passes the length check, so the request is really sent.
        ProfileUtils.saveProfileIWaiterToken(activity, "expired");
        fill(v, "Bob", "1 Bold Street", "123456789012345");
        v.findViewById(R.id.my_profile_ok_btn).performClick();
        dialog(activity.getString(R.string.my_profile_dialog_updating_info_error));
        // After the refusal the values saved before the edit are still stored on the device.
        assertEquals("Ann|0151555", ProfileUtils.getProfileName(activity) + "|" + ProfileUtils.getProfilePhone(activity));
    }

    /**
     * Goes through the settings screen each time, so a new profile fragment reads the stored
     * profile again. A count above 1 means the postcodes have arrived beside the empty entry.
     */
    private static MyProfileFragment openProfile(MainActivity activity) throws Exception {
        activity.showFragment(FragmentOptions.ID_MY_SETTINGS);
        waitForFragment(activity, MySettingsFragment.class).getView().findViewById(R.id.my_settings_my_profile).performClick();
        MyProfileFragment fragment = waitForFragment(activity, MyProfileFragment.class);
        waitFor(() -> ((Spinner) fragment.getView().findViewById(R.id.my_profile_postcode_spinner)).getCount() > 1);
        return fragment;
    }

    /**
     * Sets name, address and phone only; the postcode spinner keeps its current selection.
     */
    private static void fill(View v, String name, String address, String phone) {
        ((EditText) v.findViewById(R.id.my_profile_name_et)).setText(name);
        ((EditText) v.findViewById(R.id.my_profile_address_et)).setText(address);
        ((EditText) v.findViewById(R.id.my_profile_phone_et)).setText(phone);
    }
}
