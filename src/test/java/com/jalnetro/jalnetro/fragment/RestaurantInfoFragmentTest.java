/*
 * Opens restaurant 1 at 05:00, outside its hours, and goes from the opening-hours dialog to the
 * info screen. The test reads the screen's labels, the color of a closed day, the dial intent the
 * phone starts and the main menu that the OK button returns to. mRealZone keeps the default time
 * zone from before the test, because setLocalTime replaces it, and restoreZone puts it back after
 * each test.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalnetro.jalnetro.AppTestBase;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

public class RestaurantInfoFragmentTest extends AppTestBase {

    /**
     * Captured when the test instance is created, before the test body changes the zone.
     */
    private final TimeZone mRealZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(mRealZone);
    }

    /**
     * "See more" of the opening-hours dialog shows the restaurant's name, address, phone
     * (which opens the dialer) and its week, closed days in red.
     */
    @Test
    public void seeMoreShowsTheRestaurantAndItsWeek() throws Exception {
        // At 05:00 Allerton Road Pizza (11:00-23:00, closed on Mondays) shows a dialog on any day.
        RestaurantMainMenuFragmentTest.setLocalTime(5, 0);
        MainActivity activity = openRestaurant(1);
        // The dialog's negative button is the one that leads to RestaurantInfoFragment.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        View v = waitForFragment(activity, RestaurantInfoFragment.class).getView();

        assertEquals("Allerton Road Pizza", text(v, R.id.rest_info_name_tv));
        assertEquals("80 Allerton Road, Liverpool L18 2DA", text(v, R.id.rest_info_addr_tv));
        assertEquals("Tlf: +441515550102", text(v, R.id.rest_info_phone_tv));
        // This restaurant is closed on Mondays, so that label reads Closed in the closed red,
        // compared as a color int.
        assertEquals("Closed", text(v, R.id.rest_info_monday_oh_tv));
        assertEquals(activity.getResources().getColor(R.color.iwaiter_closed_red),
                ((TextView) v.findViewById(R.id.rest_info_monday_oh_tv)).getCurrentTextColor());
        assertEquals("11:00 - 23:00", text(v, R.id.rest_info_sunday_oh_tv));

        v.findViewById(R.id.rest_info_phone_tv).performClick();
        // The shadow records the started activity without launching it.
        Intent dial = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI carries the bare number, without the "Tlf: " prefix the label shows.
        assertEquals("+441515550102", dial.getData().getSchemeSpecificPart());

        v.findViewById(R.id.rest_info_ok_btn).performClick();
        waitForFragment(activity, RestaurantMainMenuFragment.class);
    }

    /**
     * Reads a TextView's text as a plain String.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
