/*
 * Drives the dish-selection screen under Robolectric. openMenu taps the main menu's Menu button
 * and waits until the dish list has rows. rows reaches into a RecyclerView's single child to get
 * its row views, and addDish taps + on a dish and, when the addons panel appears, sets its spinner
 * and switches before confirming. The test chains these with openRestaurant and logIn from
 * AppTestBase, checks a price, scrolling and quantities, reads the application's menu model to
 * check the stored addon and price, and ends on the new-order screen. The helpers are public and
 * static, so other tests can call them.
 */
package com.jalnetro.jalnetro.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.jalnetro.jalnetro.AppTestBase;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.other.IWaiterApplication;

import org.junit.Test;
import org.robolectric.Shadows;

import java.time.Duration;

import static com.jalnetro.jalnetro.fragment.NewOrderFragmentTest.text;
import static org.junit.Assert.assertEquals;

public class SelectDishesFragmentTest extends AppTestBase {

    /** Opens the menu with the restaurant main menu's Menu button. */
    public static SelectDishesFragment openMenu(MainActivity activity) throws Exception {
        // Waiting first for the fragment and then for at least one dish row gives callers a filled
        // list; without the second wait getChildAt on the rows can return null.
        activity.findViewById(R.id.restaurant_menu).performClick();
        SelectDishesFragment fragment = waitForFragment(activity, SelectDishesFragment.class);
        waitFor(() -> rows(fragment, R.id.menu_categories_lv).getChildCount() > 0);
        return fragment;
    }

    /** The rows of one of the fragment's lists. */
    public static ViewGroup rows(Fragment fragment, int listId) {
        // Takes child 0 of the RecyclerView, so rows are the children of that one wrapping view,
        // not of the RecyclerView itself. getView() must be non-null, so the fragment has to be
        // attached already.
        return (ViewGroup) ((RecyclerView) fragment.getView().findViewById(listId)).getChildAt(0);
    }

    /** Taps + on a dish; with addons, picks the spinner entry (-1: none), the switch rows, and adds it. */
    public static void addDish(SelectDishesFragment fragment, int dish, int spinnerEntry, int... switchRows) throws Exception {
        // An index past the last rendered row makes getChildAt return null, and the findViewById
        // call then throws.
        rows(fragment, R.id.menu_categories_lv).getChildAt(dish).findViewById(R.id.menu_item_plus_btn).performClick();
        // The panel's visibility right after the tap decides the path; a dish without addons is
        // added by the tap alone and goes straight to the final wait.
        if (fragment.getView().findViewById(R.id.select_dishes_addons_lt).getVisibility() == View.VISIBLE) {
            // The panel can show before its rows exist, so the rows are awaited before the spinner
            // or switches are touched.
            waitFor(() -> rows(fragment, R.id.menu_addons_lv).getChildCount() > 0);
            // A negative entry, such as -1, leaves the spinner's current selection as it is.
            if (spinnerEntry >= 0) {
                ((Spinner) rows(fragment, R.id.menu_addons_lv).findViewById(R.id.addon_spinner)).setSelection(spinnerEntry);
                // An always-true waitFor serves as a settling step, so effects of the new
                // selection can land before switch rows are read.
                waitFor(() -> true);
            }
            // Each listed index is clicked once, toggling that switch; the same index given twice
            // toggles it back off.
            for (int row : switchRows) {
                rows(fragment, R.id.menu_addons_lv).getChildAt(row).findViewById(R.id.addon_name_switch).performClick();
            }
            // Nothing is added until this button is pressed.
            fragment.getView().findViewById(R.id.menu_add_addons_btn).performClick();
        }
        waitFor(() -> true);
    }

    /**
     * Category buttons scroll, prices (level 0 with a price-level group), + / - and the
     * place-order button; the addons panel (Large moves prices to its level) adds the dish.
     */
    @Test
    public void menuShowsDishesAndAddsThemWithTheirAddons() throws Exception {
        MainActivity activity = openRestaurant(0);
        logIn(activity, "ann@example.com", "secret1");
        SelectDishesFragment fragment = openMenu(activity);
        View view = fragment.getView();
        ViewGroup dishes = rows(fragment, R.id.menu_categories_lv);
        View placeOrder = view.findViewById(R.id.menu_place_order_btn);
        // The expected text has no decimals, while the addon price awaited below reads GBP 2.0, so
        // dish and addon prices are formatted differently.
        assertEquals("GBP 8", text(dishes.getChildAt(0), R.id.menu_item_price_tv));

        view.findViewById(30).performClick(); // "Sides"; the list scrolls over the next frames
        // Advances the main looper's clock by one second so the scroll started by the click can
        // finish.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Drawing into an off-screen bitmap runs a layout and draw pass, so getTop and getScrollY
        // read laid-out positions.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // The wrapping group's parent must have scrolled to exactly the top of row 5.
        assertEquals(dishes.getChildAt(5).getTop(), ((View) dishes.getParent()).getScrollY());

        View cola = dishes.getChildAt(7);
        cola.findViewById(R.id.menu_item_plus_btn).performClick();
        cola.findViewById(R.id.menu_item_plus_btn).performClick();
        // Two taps give 2x, and any quantity above zero shows the place-order button.
        assertEquals("2x", text(cola, R.id.menu_item_quantity_tv));
        assertEquals(View.VISIBLE, placeOrder.getVisibility());
        cola.findViewById(R.id.menu_item_minus_btn).performClick();
        cola.findViewById(R.id.menu_item_minus_btn).performClick();
        // Two minus taps bring the count back to zero and hide the button, so its visibility
        // follows whether anything is ordered.
        assertEquals(View.GONE, placeOrder.getVisibility());

        dishes.getChildAt(0).findViewById(R.id.menu_item_plus_btn).performClick();
        // Waiting for three addon rows makes sure the panel is filled before its spinner is set.
        waitFor(() -> rows(fragment, R.id.menu_addons_lv).getChildCount() == 3);
        ((Spinner) rows(fragment, R.id.menu_addons_lv).findViewById(R.id.addon_spinner)).setSelection(2);
        // Entry 2 changes row 1's shown price to GBP 2.0; waiting on that text makes sure the
        // change is applied before the switch is tapped.
        waitFor(() -> "GBP 2.0".equals(text(rows(fragment, R.id.menu_addons_lv).getChildAt(1), R.id.addon_name_price_tv)));
        rows(fragment, R.id.menu_addons_lv).getChildAt(1).findViewById(R.id.addon_name_switch).performClick();
        view.findViewById(R.id.menu_add_addons_btn).performClick();
        waitFor(() -> true);
        assertEquals("1x", text(dishes.getChildAt(0), R.id.menu_item_quantity_tv));
        // Reads the application's menu model directly: item 0 of category 0 is the dish just
        // added.
        var margherita = ((IWaiterApplication) activity.getApplication()).getRestaurantMenu().get(0).getMenuItems().get(0);
        assertEquals("Large", margherita.getFirstAddons().get(0).getTitle());
        // The value is in cents, 1400.0 meaning 14.00, matched exactly with a delta of 0.
        assertEquals(1400.0, margherita.getPriceWithAddonCents(margherita.getFirstAddons(), 0), 0);

        // The quantity of 1 keeps the button visible, and tapping it leads to the new-order
        // screen.
        placeOrder.performClick();
        waitForFragment(activity, NewOrderFragment.class);
    }
}
