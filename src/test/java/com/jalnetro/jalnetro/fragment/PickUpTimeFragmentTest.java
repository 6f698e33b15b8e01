/*
 * Opens the pickup-time picker from an order placed at 12:xx, sets its hour and minute directly
 * through the fragment's timePicker field and presses select. A time that is too early keeps the
 * picker on screen, shows an error dialog and moves the picker to the earliest allowed time. An
 * accepted time returns to NewOrderFragment and is stored as the application's pickup hour and
 * minute. restoreZone clears the default time zone after each test.
 */
package com.jalnetro.jalnetro.fragment;

import com.jalnetro.jalnetro.AppTestBase;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.beans.RestaurantBeanTest;
import com.jalnetro.jalnetro.other.IWaiterApplication;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

public class PickUpTimeFragmentTest extends AppTestBase {

    @After
    public void restoreZone() {
        TimeZone.setDefault(null);
    }

    /**
     * At 12:xx, 12:00 is refused with its message and the picker moves to the earliest
     * time (now plus 20 minutes of takeaway); 14:45 is accepted, stored and shown on the order.
     */
    @Test
    public void tooEarlyTimeIsCorrectedAndAcceptedTimeIsShownOnTheOrder() throws Exception {
        MainActivity activity = openRestaurant(0);
        logIn(activity, "ann@example.com", "secret1");
        IWaiterApplication app = (IWaiterApplication) activity.getApplication();
        NewOrderFragment order = NewOrderFragmentTest.order(activity, new int[]{7, -1});
        order.getView().findViewById(R.id.new_order_pickup_time).performClick();
        PickUpTimeFragment fragment = waitForFragment(activity, PickUpTimeFragment.class);

        // 12:00 is earlier than the current 12:xx plus the takeaway time, so it must be refused.
        fragment.timePicker.setCurrentHour(12);
        fragment.timePicker.setCurrentMinute(0);
        fragment.getView().findViewById(R.id.pick_up_time_select_tv).performClick();
        // Lets pending work run, so the error dialog exists before its message is read.
        waitFor(() -> true);
        assertEquals(activity.getString(R.string.new_order_dialog_pickuptime_min_time_err),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // nowMillis is read as milliseconds into the local day. At 12:07 it gives 727 minutes, and
        // adding 20 gives 747, which the picker must show as 12:27.
        int earliest = RestaurantBeanTest.nowMillis() / 60000 + 20;
        assertEquals(earliest / 60, (int) fragment.timePicker.getCurrentHour());
        assertEquals(earliest % 60, (int) fragment.timePicker.getCurrentMinute());
        // After the refusal the picker is still the screen on show.
        assertEquals(fragment, shown(activity));

        fragment.timePicker.setCurrentHour(14);
        fragment.timePicker.setCurrentMinute(45);
        fragment.getView().findViewById(R.id.pick_up_time_select_tv).performClick();
        order = waitForFragment(activity, NewOrderFragment.class);
        assertEquals("14:45", NewOrderFragmentTest.text(order.getView(), R.id.new_order_pickup_time));
        // Compares minutes since midnight: 14 * 60 + 45 = 885.
        assertEquals(14 * 60 + 45, app.getPickUpHour() * 60 + app.getPickUpMinute());
    }
}
