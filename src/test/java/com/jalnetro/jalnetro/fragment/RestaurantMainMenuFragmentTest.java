package com.jalnetro.jalnetro.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.jalnetro.jalnetro.AppTestBase;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.response.GetAllRestaurantsResponse;
import com.jalnetro.jalnetro.response.GetAllRestaurantsResponseTest;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class RestaurantMainMenuFragmentTest extends AppTestBase {

    private static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

    private final TimeZone mRealZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(mRealZone);
    }

    /**
     * Sets the clock the app reads (Calendar.getInstance()) to the given time of day, on whatever
     * day that falls, by choosing the default time zone.
     */
    public static void setLocalTime(int hour, int minute) {
        long day = 24 * 60 * 60 * 1000L;
        // Local time is UTC now plus the offset, so the offset is the target time minus now, taken
        // modulo one day. At UTC 09:30:00 with a target of 05:00, 5h - 9.5h = -4.5h, and floorMod
        // gives 19.5h. The clock reads exactly hour:minute at this call and runs on from there.
        long offset = Math.floorMod(hour * 3600000L + minute * 60000L - System.currentTimeMillis(), day);
        // Offsets over 12 hours are taken the other way (19.5h becomes -4.5h), so the zone stays
        // within 12 hours either side and fits an int.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "Test"));
    }

    /**
     * Today as the app indexes the week: Monday 0 to Sunday 6.
     */
    public static int todayIndex() {
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7; adding 5, mod 7, maps Monday 2 to 0 and
        // Sunday 1 to 6.
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    /**
     * The main menu of one of the family's restaurants, picked from the list at 05:00.
     */
    @Test
    public void mainMenuShowsLogoHelpOnceOpeningDialogOnceAndOpensItsScreens() throws Exception {
        setLocalTime(5, 0);
        MainActivity activity = openRestaurant(1);
        logIn(activity, "ann@example.com", "secret");

        TextView logo = (TextView) activity.findViewById(R.id.restaurant_title_tv);
        assertEquals("Allerton Road Pizza", logo.getText().toString());
        assertEquals(-14782536, logo.getCurrentTextColor());
        // Help dialogs are counted, not alert dialogs: one after opening.
        assertEquals(1, helpDialogsShown());

        // Allerton Road Pizza is closed on Mondays and opens 11:00-23:00 on other days.
        AlertDialog popUp = ShadowAlertDialog.getLatestAlertDialog();
        // Only the time of day is set, so the message depends on the real weekday.
        assertEquals(todayIndex() == 0 ? "Sorry, we are closed today. We are open again in Tuesday"
                        : "The restaurant is open today from 11:00 to 23:00.",
                Shadows.shadowOf(popUp).getMessage().toString());
        popUp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        activity.findViewById(R.id.restaurant_menu).performClick();
        waitForFragment(activity, SelectDishesFragment.class);
        backToMainMenu(activity);
        activity.findViewById(R.id.restaurant_my_orders_categories_gl).performClick();
        waitForFragment(activity, MyOrdersFragment.class);
        backToMainMenu(activity);
        assertEquals("Add credit card", ((TextView) activity.findViewById(R.id.restaurant_my_favorites_tv)).getText().toString());
        activity.findViewById(R.id.restaurant_my_favorites).performClick();
        waitForFragment(activity, AddCreditCardFragment.class);
        backToMainMenu(activity);
        activity.findViewById(R.id.restaurant_my_settings).performClick();
        waitForFragment(activity, MySettingsFragment.class);

        // Three returns to the main menu show neither the help nor the opening dialog again.
        assertEquals(1, helpDialogsShown());
        assertEquals(popUp, ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Closed today names the next open day; outside today's hours, or too close to closing for a
     * take-away, shows them; inside them, or after midnight while yesterday's late hours still
     * run, nothing shows.
     */
    @Test
    public void closedTodayAndOutsideHoursDialogs() throws Exception {
        MainActivity activity = launch();
        waitForFragment(activity, SelectRestaurantFragment.class);

        // Closed from today on: the next open day is found past the week's end (Monday), or, from
        // a Monday, two days on; before the hours of the open days only this dialog shows.
        setLocalTime(8, 0);
        int today = todayIndex();
        // From a Monday, open = 0 would close no day at all, so Wednesday is used. From Thursday
        // (3) the loop closes days 3 to 6 and names Monday.
        int open = today == 0 ? 2 : 0;
        String[] week = week("11:00", "23:00");
        for (int day = today; day != open; day = (day + 1) % 7) {
            week[day] = null;
        }
        assertEquals("Sorry, we are closed today. We are open again in " + DAYS[open], popUpFor(activity, week));

        assertEquals("The restaurant is open today from 11:00 to 23:00.", popUpFor(activity, week("11:00", "23:00")));
        setLocalTime(12, 0);
        // 12:00 lies inside the hours, so no dialog shows.
        assertNull(popUpFor(activity, week("11:00", "23:00")));
        // Too late for a take-away (20 minutes) to be ready before closing.
        setLocalTime(22, 50);
        assertEquals("The restaurant is open today from 11:00 to 23:00.", popUpFor(activity, week("11:00", "23:00")));

        // At 01:00 today is closed, but yesterday's 18:00-02:00 hours still run.
        setLocalTime(1, 0);
        week = week("18:00", "02:00");
        week[todayIndex()] = null;
        assertNull(popUpFor(activity, week));
    }

    private static String[] week(String from, String to) {
        String[] week = new String[7];
        Arrays.fill(week, from + "-" + to);
        return week;
    }

    /**
     * Makes a restaurant of one of two with these hours (null = closed) the chosen one, opens
     * its main menu, and gives the message of the dialog it showed, or null.
     */
    private static String popUpFor(MainActivity activity, String[] week) throws Exception {
        GetAllRestaurantsResponse response = new GetAllRestaurantsResponse(activity.getResources());
        response.parse(new JSONArray().put(GetAllRestaurantsResponseTest.restaurant(1, week))
                .put(GetAllRestaurantsResponseTest.restaurant(2, week)));
        IWaiterApplication app = (IWaiterApplication) activity.getApplication();
        app.setRestaurantList(response.getRestaurants());
        app.setRestaurantBean(response.getRestaurants().get(0));
        // Set again for each call, so the main menu may show its pop-up.
        app.setNeedShowPopUp(true);
        // Showing another screen first makes the main menu build anew; the latest dialog before
        // and after tells whether it showed one.
        activity.showFragment(FragmentOptions.ID_REST_INFO);
        waitForFragment(activity, RestaurantInfoFragment.class);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.showFragment(FragmentOptions.ID_RESTAURANT_MAIN_MENU_FRAGMENT);
        waitForFragment(activity, RestaurantMainMenuFragment.class);
        AlertDialog after = ShadowAlertDialog.getLatestAlertDialog();
        return after == before ? null : Shadows.shadowOf(after).getMessage().toString();
    }

    private static void backToMainMenu(MainActivity activity) throws Exception {
        activity.showFragment(FragmentOptions.ID_RESTAURANT_MAIN_MENU_FRAGMENT);
        waitForFragment(activity, RestaurantMainMenuFragment.class);
    }

    private static int helpDialogsShown() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Help dialogs are plain dialogs holding R.id.button; alert dialogs are left out.
            if (!(dialog instanceof AlertDialog) && dialog.findViewById(R.id.button) != null) {
                count++;
            }
        }
        return count;
    }
}
