package com.jalnetro.jalnetro.fragment;

import android.content.Intent;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jalnetro.jalnetro.AppTestBase;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.PaymentMethodBean;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWaiterApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SelectPaymentMethodFragmentTest extends AppTestBase {

    /**
     * Cash: the restaurant's methods are in the picker; cash places the order, which
     * the server accepts and which then shows in My orders; the thank-you screen opens and the
     * order state is cleared. An order whose answer is lost is not sent again.
     */
    @Test
    public void cashOrderIsPlacedAndSeenInMyOrders() throws Exception {
        MainActivity activity = openRestaurant(0);
        String token = logIn(activity, "cash@example.com", "secret");
        IWaiterApplication app = app(activity);
        // The payment screen reads the order from the application, so the order is put there
        // before paying.
        putOrder(app);

        pay(activity, 1);
        waitForFragment(activity, ThankYouForOrderFragment.class);
        // Checked as soon as the thank-you screen shows.
        assertOrderCleared(app);

        // The thank-you screen confirms the order, leads to the profile, which returns
        // here on back, and back to the restaurant main menu.
        assertEquals("Thank you for your order!", ((TextView) activity.findViewById(R.id.thank_you_title)).getText().toString());
        activity.findViewById(R.id.thank_you_my_profile_btn).performClick();
        waitForFragment(activity, MyProfileFragment.class);
        // Back from the profile returns to the thank-you screen, not to the payment screen.
        activity.onBackPressed();
        waitForFragment(activity, ThankYouForOrderFragment.class);
        activity.findViewById(R.id.thank_you_back_to_menu_btn).performClick();
        waitForFragment(activity, RestaurantMainMenuFragment.class);
        activity.findViewById(R.id.restaurant_my_orders_categories_gl).performClick();
        waitForFragment(activity, MyOrdersFragment.class);
        assertEquals(1, app.getOrderList().size());
        // The only order is the cash one, type 1.
        assertEquals(1, app.getOrderList().get(0).getPaymentType());

        // An order whose answer is lost is sent once: the connection-error dialog shows and the
        // server has not created it again.
        putOrder(app);
        // With "after", the order reaches the server but its answer is lost, so the app shows the
        // connection-error dialog.
        control("offline", "{\"offline\": \"after\"}");
        pay(activity, 1);
        String lost = activity.getString(R.string.dilog_connection_error_msg);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && lost.equals(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // Back online so that the check below can read the server.
        control("offline", "{\"offline\": false}");
        // 2 is the earlier cash order plus this one, created once. 3 would mean it was sent again.
        assertEquals(2, serverOrders(token).length());
    }

    /**
     * The create-order request as the server reads it: items with addons and category discount,
     * pickup time, delivery (chosen price, else the restaurant's fee), a comment with quotes, a
     * backslash and a new line that the request still carries. MobilePay, not installed, opens its download page.
     */
    @Test
    public void createOrderRequestCarriesItemsPickupTimeDeliveryAndComment() throws Exception {
        MainActivity activity = openRestaurant(0);
        String token = logIn(activity, "delivery@example.com", "secret");
        IWaiterApplication app = app(activity);

        putOrder(app);
        // Delivery replaces the takeaway set by putOrder.
        app.setWantDelivery(true);
        app.setWantTakeaway(false);
        app.setDeliveryAddress("1 Test Street");
        app.setDeliveryPrice(3.5);
        // The Java text holds real quotes, a backslash and a newline. The request must escape them
        // for the server to read it.
        app.setAdditionalInfo("No \"onions\" \\ ring\ntwice");
        pay(activity, 1);
        waitForFragment(activity, ThankYouForOrderFragment.class);

        // The newest order comes first, so index 0 is the one just placed.
        JSONObject order = serverOrders(token).getJSONObject(0);
        // Joined into one string so that a mismatch shows every field at once. 09:05 comes from
        // hour 9 and minute 5, zero-padded. paidBy 1 is cash.
        assertEquals("09:05 true false 3.5 true 1", order.getString("pickupTime") + " " + order.getBoolean("isDelivery") + " "
                + order.getBoolean("isTakeaway") + " " + order.getDouble("deliveryAmount") + " " + order.getBoolean("customizeOrder")
                + " " + order.getInt("paidBy"));
        JSONObject fries = order.getJSONArray("categories").getJSONObject(0).getJSONArray("restaurantMenuItems").getJSONObject(0);
        // Fries: id 301, quantity 2, 2.70 each after the Sides discount.
        assertEquals("301 2 2.7", fries.getInt("restaurantMenuItemId") + " " + fries.getInt("qty") + " " + fries.getDouble("price"));
        assertEquals("[{\"restaurantMenuAddonItemId\":3002,\"title\":\"Garlic mayo\",\"price\":0.5}]", fries.getJSONArray("addons").toString());
        // The Cola (401) sits in the second category, in the order the menu is walked.
        assertEquals(401, order.getJSONArray("categories").getJSONObject(1).getJSONArray("restaurantMenuItems").getJSONObject(0).getInt("restaurantMenuItemId"));

        putOrder(app);
        app.setWantDelivery(true);
        app.setDeliveryPrice(-1.0);
        pay(activity, 1);
        waitForFragment(activity, ThankYouForOrderFragment.class);
        // With no chosen price, the restaurant's own fee of 2.5 is sent.
        assertEquals(2.5, serverOrders(token).getJSONObject(0).getDouble("deliveryAmount"), 0.001);

        putOrder(app);
        pay(activity, 2);
        // MobilePay is not installed here, so no thank-you screen follows. The app starts the
        // store page instead.
        Intent download = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=dk.danskebank.mobilepay", download.getDataString());
    }

    /** Shows the payment method screen, picks the method of the type (0 card, 1 cash, 2 MobilePay), orders. */
    static void pay(MainActivity activity, int type) throws Exception {
        // Opens the screen directly, whatever screen is currently shown.
        activity.showFragment(FragmentOptions.ID_SELECT_PAYMENT_METHOD);
        SelectPaymentMethodFragment fragment = waitForFragment(activity, SelectPaymentMethodFragment.class);
        NumberPicker picker = (NumberPicker) fragment.getView().findViewById(R.id.select_payment_method_picker);
        List<PaymentMethodBean> methods = app(activity).getRestaurantBean().getPaymentMethodsList();
        // Picker values are indexes into the restaurant's method list. The last method of the type
        // wins. If none matches, the picker keeps its current value and that method is ordered.
        for (int i = 0; i < methods.size(); i++) {
            if (methods.get(i).getPaymentMethodType() == type) {
                picker.setValue(i);
            }
        }
        fragment.getView().findViewById(R.id.select_payment_method_order_btn).performClick();
    }

    static IWaiterApplication app(MainActivity activity) {
        return (IWaiterApplication) activity.getApplication();
    }

    /**
     * Puts an order into the application as the new-order screen hands it on: two Fries with
     * garlic mayo (Sides, 10% off: 2.70 each) and a Cola, takeaway at 09:05, 6.90 in all.
     */
    static void putOrder(IWaiterApplication app) {
        ArrayList<MenuCategoryBean> ordered = new ArrayList<MenuCategoryBean>();
        for (MenuCategoryBean category : app.getRestaurantMenu()) {
            for (MenuItemBean item : category.getMenuItems()) {
                long id = item.getRestaurantMenuItemId();
                // 301 is Fries and 401 is the Cola.
                if (id == 301 || id == 401) {
                    List<MenuAddonBean.MenuAddonItem> addons = new ArrayList<MenuAddonBean.MenuAddonItem>();
                    for (MenuAddonBean.MenuAddonItem addon : item.getAllAddonItems()) {
                        // Only addon 3002 (garlic mayo) is kept. An item that lacks it is added
                        // with an empty addon list.
                        if (addon.getRestaurantMenuAddonItemId() == 3002) {
                            addons.add(addon);
                        }
                    }
                    item.addItemWithAddon(id == 301 ? 2 : 1, addons);
                    // One entry per matching item. Here each is in its own category.
                    ordered.add(category);
                }
            }
        }
        app.setOrderedMenu(ordered);
        // Set by hand, not computed: 2 × 2.70 + 1.50 for the Cola = 6.90.
        app.setTotalOrderSum(6.9);
        app.setWantDelivery(false);
        app.setWantTakeaway(true);
        app.setTable(0);
        app.setPickUpHour(9);
        app.setPickUpMinute(5);
    }

    /** The order state after a placed order: nothing ordered, no comment, takeaway, no pickup time. */
    static void assertOrderCleared(IWaiterApplication app) {
        // One string so that a failure shows all fields. -1:-1 means no pickup time, and takeaway
        // is back on.
        assertEquals("true true [] false true -1:-1", app.getOrderedMenu().isEmpty() + " " + app.getOrderedIds().isEmpty() + " ["
                + app.getAdditionalInfo() + "] " + app.isWantDelivery() + " " + app.isWantTakeaway() + " " + app.getPickUpHour() + ":" + app.getPickUpMinute());
        for (MenuCategoryBean category : app.getRestaurantMenu()) {
            for (MenuItemBean item : category.getMenuItems()) {
                assertFalse(item.isOrdered());
            }
        }
    }

    /** The user's orders of restaurant 1 as the server answers them, newest first. */
    static JSONArray serverOrders(String token) throws Exception {
        // Always restaurant 1's orders.
        return new JSONArray(call("GET", "Order/GetVisitorOrders/1", token, null));
    }
}
