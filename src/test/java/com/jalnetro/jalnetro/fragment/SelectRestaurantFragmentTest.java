/*
 * Checks the restaurant list shown at launch. One test reads every adapter item, prints name and
 * address, checks the count and one name, then picks the first row and checks that the menu is
 * loaded and the title matches the chosen restaurant. The other seeds a last known GPS location on
 * Robolectric's location-manager shadow before launch, then checks the order of the two rows, the
 * distance held by each bean and the distance text the adapter renders. Both wait on the adapter,
 * which may be absent or empty when the fragment first shows.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetro.jalnetro.AppTestBase;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.other.IWaiterApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SelectRestaurantFragmentTest extends AppTestBase {

    /**
     * The launcher lists the family's restaurants from the server, and picking one loads
     * its menu and opens the restaurant main menu. Run alone, it is the README's start command.
     */
    @Test
    public void launcherListsFamilyRestaurantsAndPickingOneOpensItsMainMenu() throws Exception {
        MainActivity activity = launch();
        SelectRestaurantFragment fragment = waitForFragment(activity, SelectRestaurantFragment.class);
        final ListView list = (ListView) fragment.getView().findViewById(R.id.select_restaurant_lv);
        // The adapter is checked for null before its count because the list may have none yet when
        // the fragment appears.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        StringBuilder shown = new StringBuilder();
        // Items are read through the adapter, not child views, so rows that were never laid out
        // still count.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            RestaurantBean restaurant = (RestaurantBean) list.getAdapter().getItem(i);
            shown.append(restaurant.getName()).append(" - ").append(restaurant.getAddress()).append('\n');
        }
        // Only prints the list; no assertion depends on this output.
        System.out.println("First screen shows:\n" + shown);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(shown.toString().contains("Bold Street Pizza"));

        // With a null view, position 0 and id 0, performItemClick calls the list's item-click
        // listener as a tap on the first row would.
        list.performItemClick(null, 0, 0);
        waitForFragment(activity, RestaurantMainMenuFragment.class);
        IWaiterApplication app = (IWaiterApplication) activity.getApplication();
        assertTrue(app.getRestaurantMenu().size() > 0);
        // The title view must show the name of the restaurant bean the application now holds.
        assertEquals(app.getRestaurantBean().getName(),
                ((TextView) activity.findViewById(R.id.restaurant_title_tv)).getText().toString());
    }

    /**
     * With a last known location the restaurants come nearest first, each with its distance in km.
     */
    @Test
    public void withALastKnownLocationTheNearestRestaurantComesFirst() throws Exception {
        // setTime gives the fix the current time instead of zero.
        Location atAllertonRoad = new Location(LocationManager.GPS_PROVIDER);
        atAllertonRoad.setLatitude(53.378);
        atAllertonRoad.setLongitude(-2.908);
        atAllertonRoad.setTime(System.currentTimeMillis());
        // Set before launch, so getLastKnownLocation returns this fix for the GPS provider when
        // the screen asks for it.
        Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, atAllertonRoad);

        MainActivity activity = launch();
        SelectRestaurantFragment fragment = waitForFragment(activity, SelectRestaurantFragment.class);
        final ListView list = (ListView) fragment.getView().findViewById(R.id.select_restaurant_lv);
        // Waits for both rows, since the order is checked on the full list.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        RestaurantBean nearest = (RestaurantBean) list.getAdapter().getItem(0);
        RestaurantBean further = (RestaurantBean) list.getAdapter().getItem(1);
        assertEquals("Allerton Road Pizza", nearest.getName());
        // The nearest distance is 0, compared exactly with a delta of 0.
        assertEquals(0, nearest.getDistanceToUser(), 0);
        // A range is used for the other restaurant because its exact value depends on the distance
        // calculation.
        assertTrue(further.getDistanceToUser() > 5 && further.getDistanceToUser() < 6);
        // getView with a null convertView builds row 1 fresh, so its text can be read without a
        // laid-out list.
        TextView distance = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.select_restaurant_item_distance_tv);
        // The text is the double as string concatenation prints it plus " km", so any rounding
        // must already be in the stored value.
        assertEquals(further.getDistanceToUser() + " km", distance.getText().toString());
    }
}
