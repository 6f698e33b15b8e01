package com.jalnetro.jalnetro.fragment;

import android.view.View;
import android.view.ViewGroup;

import com.jalnetro.jalnetro.AppTestBase;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.response.GetFavoritesResponse;

import org.junit.Test;

import static com.jalnetro.jalnetro.fragment.MyOrdersFragmentTest.BURGER_AND_FRIES;
import static com.jalnetro.jalnetro.fragment.MyOrdersFragmentTest.app;
import static com.jalnetro.jalnetro.fragment.MyOrdersFragmentTest.json;
import static com.jalnetro.jalnetro.fragment.MyOrdersFragmentTest.ordered;
import static com.jalnetro.jalnetro.fragment.MyOrdersFragmentTest.rows;
import static com.jalnetro.jalnetro.fragment.MyOrdersFragmentTest.texts;
import static org.junit.Assert.assertEquals;

/**
 * Favourites come from the main menu only with a saved card; otherwise that button leads to the
 * add-card screen.
 */
public class MyFavouritesFragmentTest extends AppTestBase {

    /**
     * With a card saved, the main menu fetches the favourite dishes and shows them, most
     * ordered first; + orders the menu's own dish, which shows the order button; the button opens
     * the new order, from which back returns here, and back again to the main menu.
     */
    @Test
    public void favouritesListMostOrderedDishesAndOrderThem() throws Exception {
        MainActivity activity = openRestaurant(0);
        String token = logIn(activity, "ann@example.com", "secret");
        // Only the burger's quantity changes to 2, while fries stay at 3, so fries come first as
        // most ordered.
        MyOrdersFragmentTest.placeOrder(token, 1, BURGER_AND_FRIES.replace("'qty':1", "'qty':2"),
                "'amount':'26.5','isDelivery':'false','isTakeaway':'true','pickupTime':'12:30','paidBy':'1'");
        // A saved card makes the favourites button open the favourites rather than the add-card
        // screen.
        ProfileUtils.saveProfileIWaiterCCNumber(activity, "************1111");

        activity.findViewById(R.id.restaurant_my_favorites).performClick();
        MyFavouritesFragment fragment = waitForFragment(activity, MyFavouritesFragment.class);
        ViewGroup rows = rows(fragment, R.id.my_favourites_list_view, 2);
        assertEquals("Fries \n+ Garlic mayo|GBP 3\nGBP 0.5|", texts(rows.getChildAt(0)));
        assertEquals("Classic burger Beef patty, lettuce, tomato\n+ Brioche bun\n+ Bacon|GBP 9.2\nGBP 0.5\nGBP 1.2|",
                texts(rows.getChildAt(1)));
        View orderButton = fragment.getView().findViewById(R.id.my_favourites_order_btn);
        // The order button stays hidden until something is ordered.
        assertEquals(View.GONE, orderButton.getVisibility());

        rows.getChildAt(0).findViewById(R.id.menu_item_plus_btn).performClick();
        assertEquals("1x", texts(rows.getChildAt(0).findViewById(R.id.menu_item_quantity_tv)));
        assertEquals(View.VISIBLE, orderButton.getVisibility());
        // + orders the menu's dish 301 with its addon 3002, not a copy held by the favourites
        // list.
        assertEquals("301x1[3002]", ordered(activity));

        orderButton.performClick();
        waitForFragment(activity, NewOrderFragment.class);
        activity.onBackPressed();
        waitForFragment(activity, MyFavouritesFragment.class);
        activity.onBackPressed();
        waitForFragment(activity, RestaurantMainMenuFragment.class);
    }

    /**
     * The favourites answer as parsed (a null description as empty, addons as ids), the addons
     * remapped onto the menu's addons of the category or of the dish (one not on the menu
     * dropped), + / - acting on the menu's dish under those addons; a dish gone from the menu
     * shows no quantity.
     */
    @Test
    public void favouritesAreParsedRemappedOntoTheMenuAndCounted() throws Exception {
        MainActivity activity = openRestaurant(0);
        logIn(activity, "ann@example.com", "secret");
        GetFavoritesResponse response = new GetFavoritesResponse();
        // Addon 9999 is not on the menu and dish 999 is gone from it; a "null" description is
        // shown as empty.
        response.build(json("[{'restaurantMenuCategoryId':0,'title':'Favourites','orderBy':0,'restaurantId':1,'restaurantMenuItems':["
                + item(103, 10, "Vegetariana", "null", "1003,9999") + "," + item(999, 10, "Old dish", "'Old'", "") + ","
                + item(301, 30, "Fries", "'Crisp'", "3002") + "]}]"));

        app(activity).setMyFavouritesDishesList(response.getMyFavouritesDishesList());
        activity.showFragment(FragmentOptions.ID_MY_FAVOURITES_FRAGMENT);
        MyFavouritesFragment fragment = waitForFragment(activity, MyFavouritesFragment.class);
        ViewGroup rows = rows(fragment, R.id.my_favourites_list_view, 3);
        assertEquals("Vegetariana \n+ Large|GBP 8\nGBP 0.0|", texts(rows.getChildAt(0)));
        assertEquals("Old dish Old|GBP 8|", texts(rows.getChildAt(1)));
        assertEquals("Fries Crisp\n+ Garlic mayo|GBP 8.5\nGBP 0.5|", texts(rows.getChildAt(2)));

        rows.getChildAt(0).findViewById(R.id.menu_item_plus_btn).performClick();
        // Only addon 1003 survives the remapping.
        assertEquals("103x1[1003]", ordered(activity));
        assertEquals("1x", texts(rows.getChildAt(0).findViewById(R.id.menu_item_quantity_tv)));
        rows.getChildAt(0).findViewById(R.id.menu_item_minus_btn).performClick();
        // Going back to zero clears the order and hides the order button again.
        assertEquals("", ordered(activity));
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.my_favourites_order_btn).getVisibility());
    }

    /** One favourite dish of the answer: its id, category, title, description and addon ids. */
    private static String item(int id, int categoryId, String title, String description, String addons) {
        // The description is put in raw, so callers pass it quoted or as null.
        return "{'restaurantMenuItemId':" + id + ",'title':'" + title + "','description':" + description
                + ",'price':8,'orderBy':1,'restaurantMenuCategoryId':" + categoryId + ",'addons':[" + addons + "]}";
    }
}
