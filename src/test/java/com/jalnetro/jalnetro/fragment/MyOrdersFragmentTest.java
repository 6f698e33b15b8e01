package com.jalnetro.jalnetro.fragment;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnetro.jalnetro.AppTestBase;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.OrderBean;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.response.GetVisitorOrdersResponse;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Besides its own tests, this class holds helpers that the favourites, card and other screen tests
 * import.
 */
public class MyOrdersFragmentTest extends AppTestBase {

    /** A burger with a category addon pair and fries with the dish's own addon, cash, takeaway. */
    static final String BURGER_AND_FRIES = "[{'id':201,'qty':1,'price':9.2,'addons':[{'id':2002,'price':0.5},{'id':2011,'price':1.2}]},"
            + "{'id':301,'qty':3,'price':2.7,'addons':[{'id':3002,'price':0.5}]}]";

    /**
     * The visitor's orders of the chosen restaurant, newest first, with their dishes and
     * addons, pickup time, payment and delivery; Reorder puts an order back into the menu and
     * opens the new order, and back returns to the orders.
     */
    @Test
    public void myOrdersListsTheRestaurantsOrdersNewestFirstAndReorderRefillsTheMenu() throws Exception {
        MainActivity activity = openRestaurant(0);
        String token = logIn(activity, "ann@example.com", "secret");
        // Two orders for restaurant 1 and one for restaurant 2; only restaurant 1's two are
        // listed, so order #2 does not appear.
        placeOrder(token, 1, BURGER_AND_FRIES, "'amount':'17.3','isDelivery':'false','isTakeaway':'true','pickupTime':'12:30','paidBy':'1'");
        placeOrder(token, 2, "[{'id':601,'qty':1,'price':3.4,'addons':[]}]",
                "'amount':'3.4','isTakeaway':'true','pickupTime':'18:00','paidBy':'2','mobilePayTransactionId':'T1'");
        placeOrder(token, 1, "[{'id':102,'qty':1,'price':9,'addons':[]}]", "'deliveryAmount':'2.5','amount':'11.5',"
                + "'isDelivery':'true','isTakeaway':'false','pickupTime':'19:05','paidBy':'2','mobilePayTransactionId':'T2'");

        activity.findViewById(R.id.restaurant_my_orders_categories_gl).performClick();
        ViewGroup rows = rows(waitForFragment(activity, MyOrdersFragment.class), R.id.orders_list_view, 2);
        // Matches a date such as "05.Mar 2021", so the checks do not depend on the day the test
        // runs.
        String today = "\\d\\d\\.\\w{3} \\d{4}";
        // paidBy 2 shows as Paid and paidBy 1 as Cash; the delivery amount shows only for a
        // delivery order.
        assertEquals("Order #3|today|19:05||Pizza|1x|Pepperoni|Delivery|2.5 GBP |Paid|11.5 GBP|Reorder",
                texts(rows.getChildAt(0)).replaceFirst(today, "today"));
        assertEquals("Order #1|today|12:30||Burgers|1x|Classic burger\n+ Brioche bun\n+ Bacon|Sides|3x|Fries\n+ Garlic mayo"
                + "|Takeaway||Cash|17.3 GBP|Reorder", texts(rows.getChildAt(1)).replaceFirst(today, "today"));

        rows.getChildAt(1).findViewById(R.id.my_orders_reorder).performClick();
        waitForFragment(activity, NewOrderFragment.class);
        // Both addon sets come back with their quantities, so the burger keeps 2002 and 2011 and
        // the fries keep 3x.
        assertEquals("201x1[2002, 2011] 301x3[3002]", ordered(activity));
        activity.onBackPressed();
        waitForFragment(activity, MyOrdersFragment.class);
    }

    /**
     * The orders answer as the parser reads it (dishes with quantities and addons, request
     * entries; an order missing a field is skipped), shown newest first with the creation date
     * with or without milliseconds, cash or paid, and the cancelled mark of the first request;
     * Reorder maps the dishes onto the menu's by id and the addons onto the menu's addons of the
     * category or of the dish, leaving out what the menu no longer has.
     */
    @Test
    public void ordersAnswerIsParsedSortedDatedAndReorderedOntoTheMenu() throws Exception {
        MainActivity activity = openRestaurant(0);
        logIn(activity, "ann@example.com", "secret");
        GetVisitorOrdersResponse response = new GetVisitorOrdersResponse(activity);
        // Order 9's canceled argument closes the first request early and opens a second, cancelled
        // one. Order 5 has a date that cannot be read, and order 7 has 'paid' instead of 'paidBy',
        // so 7 is skipped.
        response.build(json("[" + order(3, "2021-03-05T10:00:00Z", 0, "true", "") + ","
                + order(9, "2021-03-07T23:10:00.123Z", 1, "false},{'isCanceled':true", "{'dish':101,'qty':2,'title':'Margherita',"
                + "'addons':[{'id':1003,'title':'Large','price':11.0},{'id':9999,'title':'Gone','price':1}]},{'dish':999,'qty':1,"
                + "'title':'Old dish','addons':[]},{'dish':301,'qty':3,'title':'Fries','addons':[{'id':3002,'title':'Mayo','price':0.5}]}")
                + "," + order(5, "soon", 1, "false", "") + "," + order(7, "", 1, "false", "").replace("'paidBy'", "'paid'") + "]"));
        List<OrderBean> orders = response.getOrdersList();
        assertEquals(3, orders.size());
        // Index 1 is order 9, the only one with two request entries.
        assertEquals(2, orders.get(1).getRequestsBeen().size());
        // An addon keeps the price given in the answer, 11.0, here.
        assertEquals(11.0, orders.get(1).getCategories().get(0).getMenuItems().get(0).getFirstAddons().get(0).getPrice(-1), 0.001);

        app(activity).setOrderList(response.getOrdersList());
        activity.showFragment(FragmentOptions.ID_SHOW_MY_ORDERS_FRAGMENT);
        ViewGroup rows = rows(waitForFragment(activity, MyOrdersFragment.class), R.id.orders_list_view, 3);
        // The time shown is the pickup time, not the creation time.
        assertEquals("Order #9|07.Mar 2021|12:00||Pizza|2x|Margherita\n+ Large\n+ Gone|1x|Old dish|3x|Fries\n+ Mayo"
                + "|Takeaway||Cash|10 GBP|Reorder", texts(rows.getChildAt(0)));
        // An order whose date cannot be read is still listed, with an empty date.
        assertEquals("Order #5||12:00||Pizza|Takeaway||Cash|10 GBP|Reorder", texts(rows.getChildAt(1)));
        // Cancelled comes from the first request entry, which for order 3 is its only one.
        assertEquals("Order #3|05.Mar 2021|12:00|Canceled|Pizza|Takeaway||Paid|10 GBP|Reorder", texts(rows.getChildAt(2)));
        assertEquals(View.VISIBLE, rows.getChildAt(2).findViewById(R.id.my_orders_canceled).getVisibility());

        rows.getChildAt(0).findViewById(R.id.my_orders_reorder).performClick();
        waitForFragment(activity, NewOrderFragment.class);
        // Dish 999 and addon 9999 are left out because the menu no longer has them.
        assertEquals("101x2[1003] 301x3[3002]", ordered(activity));
        assertTrue(app(activity).isMyOrdersDishesSelected());
    }

    // helpers, shared by the tests of the account screens

    static IWaiterApplication app(MainActivity activity) {
        return (IWaiterApplication) activity.getApplication();
    }

    static String json(String singleQuoted) {
        // Every single quote becomes a double quote, so values passed through it must not contain
        // an apostrophe.
        return singleQuoted.replace('\'', '"');
    }

    /** One order of the orders answer, its dishes ('dish' = id, addons 'id') all in the Pizza category. */
    static String order(int id, String date, int paidBy, String canceled, String dishes) {
        // Keys are renamed and price 8 and category 10 are put before 'addons', so each dish must
        // have an addons key. The canceled value is inserted raw.
        return "{'orderId':" + id + ",'creationDate':'" + date + "','tableNumber':0,'customizeOrder':false,'isDelivery':false,"
                + "'isTakeaway':true,'restaurantId':1,'visitorId':1,'orderTotal':10,'pickupTime':'12:00','paidBy':" + paidBy
                + ",'deliveryAmount':0,'requests':[{'isCanceled':" + canceled + "}],'categories':[{'restaurantMenuCategoryId':10,"
                + "'title':'Pizza','orderBy':1,'restaurantId':1,'restaurantMenuItems':["
                + dishes.replace("'dish'", "'restaurantMenuItemId'").replace("'id'", "'restaurantMenuAddonItemId'")
                .replace("'addons'", "'price':8,'restaurantMenuCategoryId':10,'addons'") + "]}]}";
    }

    /** Posts to the stand-in as the app does. */
    static String post(String token, String endpoint, String body) throws Exception {
        return call("POST", endpoint, token, json(body));
    }

    /** Places an order as CvvNumberFragment.sendNewOrderRequest sends it (values as strings). */
    static void placeOrder(String token, int restaurantId, String items, String fields) throws Exception {
        // Every value is sent as a string, but items is embedded as a raw array.
        String answer = post(token, "Order/CreateOrderAndPayBill", "{'restaurantId':'" + restaurantId
                + "','orderId':'0','table':'0','type':'0','customizeOrder':'','items':" + items + "," + fields + "}");
        // The answer is matched as text, including the space after the colon.
        assertTrue(answer, answer.contains("\"resultIsOK\": true"));
    }

    static ViewGroup rows(Fragment fragment, int listId, final int count) throws Exception {
        // The rows are children of the list view's first child; waiting until there are exactly
        // count of them means none is still being added.
        final ViewGroup rows = (ViewGroup) ((ViewGroup) fragment.getView().findViewById(listId)).getChildAt(0);
        waitFor(() -> rows.getChildCount() == count);
        return rows;
    }

    /** The texts of the text views under the view, joined by "|". */
    static String texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return String.join("|", texts);
    }

    private static void collect(View view, List<String> texts) {
        // Buttons are TextViews too, so their labels, such as Reorder, are collected in layout
        // order.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The menu's ordered dishes: id x quantity [addon ids] for each ordered addon set. */
    static String ordered(MainActivity activity) {
        StringBuilder sb = new StringBuilder();
        for (MenuCategoryBean category : app(activity).getRestaurantMenu()) {
            for (MenuItemBean item : category.getMenuItems()) {
                // There is one entry per ordered addon set, so a dish ordered with two different
                // sets appears twice.
                for (List<MenuAddonBean.MenuAddonItem> addons : item.getOrderedAddonsSet()) {
                    List<Integer> ids = new ArrayList<Integer>();
                    for (MenuAddonBean.MenuAddonItem addon : addons) {
                        ids.add(addon.getRestaurantMenuAddonItemId());
                    }
                    // For example "201x1[2002, 2011]": the list's toString gives the brackets and
                    // commas.
                    sb.append(sb.length() > 0 ? " " : "").append(item.getRestaurantMenuItemId()).append('x')
                            .append(item.getQuantityForOrderedAddons(addons)).append(ids);
                }
            }
        }
        return sb.toString();
    }

    /** Waits for the app's alert dialog with the given text and gives it. */
    static AlertDialog dialog(String containing) throws Exception {
        // Older dialogs may still be the latest, so the wait also needs this one to be showing and
        // to contain the text.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message(ShadowAlertDialog.getLatestAlertDialog()).contains(containing));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
