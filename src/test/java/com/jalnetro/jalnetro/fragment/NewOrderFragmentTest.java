/*
 * Builds orders with the menu helpers of SelectDishesFragmentTest and checks the new-order screen:
 * per-row discounts, the running total, the comment, delivery, the phone-and-name prompt, the
 * minimum delivery amount and the delivery fee. order fixes the local hour at 12 before it places
 * the order, so times based on the clock are known in advance. The static helpers order and text
 * are also used by PickUpTimeFragmentTest.
 */
package com.jalnetro.jalnetro.fragment;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnetro.jalnetro.AppTestBase;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.beans.DeliveryPriceBean;
import com.jalnetro.jalnetro.beans.RestaurantBeanTest;
import com.jalnetro.jalnetro.other.IWaiterApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

public class NewOrderFragmentTest extends AppTestBase {

    @After
    public void restoreZone() {
        // Passing null makes the next TimeZone.getDefault() derive the zone from the system again,
        // which undoes the clock change made by order.
        TimeZone.setDefault(null);
    }

    /** Picks dishes in the menu ({row, spinner entry, switch rows...}) and places the order at 12:xx. */
    public static NewOrderFragment order(MainActivity activity, int[]... dishes) throws Exception {
        SelectDishesFragment menu = SelectDishesFragmentTest.openMenu(activity);
        for (int[] dish : dishes) {
            // Entries from index 2 on are passed as the rows of switches to turn on for that dish.
            SelectDishesFragmentTest.addDish(menu, dish[0], dish[1], java.util.Arrays.copyOfRange(dish, 2, dish.length));
        }
        // Fixes the local hour at 12 just before Place order, so the order is taken at 12:xx.
        RestaurantBeanTest.setLocalHour(12);
        menu.getView().findViewById(R.id.menu_place_order_btn).performClick();
        return waitForFragment(activity, NewOrderFragment.class);
    }

    /** The new order's row of the given dish text. */
    private static View row(NewOrderFragment order, String dish) {
        // Scans the rows from the top until one's dish text matches. With no match, getChildAt
        // runs past the end, returns null and text throws a NullPointerException.
        ViewGroup rows = (ViewGroup) order.getView().findViewById(R.id.new_order_ll);
        int i = 0;
        while (!text(rows.getChildAt(i), R.id.menu_item_tv).equals(dish)) {
            i++;
        }
        return rows.getChildAt(i);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps a switch as a finger does: pressed while clicked. */
    public static void tap(View view) {
        // The pressed state is set around the click, so code that checks isPressed sees a user's
        // tap rather than a change made by code.
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    /** The profile the stand-in server keeps for a user, as its log-in answers it. */
    public static JSONObject serverProfile(String email, String password) throws Exception {
        // Logs in at the server and parses the answer, so tests can read stored fields with
        // getString or optString.
        return new JSONObject(call("POST", "User/Login", null, new JSONObject().put("email", email).put("password", password).toString()));
    }

    /**
     * One row per addon combination with + / -, the discount line, total and pickup time;
     * the comment (7); delivery; the phone-and-name prompt, saved at the server; the minimum
     * delivery amount; then the delivery address (13).
     */
    @Test
    public void newOrderShowsDishesTotalCommentAndGoesOnToDelivery() throws Exception {
        MainActivity activity = openRestaurant(0);
        logIn(activity, "bob@example.com", "secret2");
        IWaiterApplication app = (IWaiterApplication) activity.getApplication();
        // Two Fries dishes from row 5 with different spinner entries become two separate rows, one
        // per addon combination; row 7 adds a Cola.
        NewOrderFragment order = order(activity, new int[]{5, 0}, new int[]{5, 1}, new int[]{7, -1});
        View view = order.getView();
        assertEquals("- GBP 0.30", text(row(order, "Fries\n+ Garlic mayo"), R.id.menu_item_discount_price_tv));
        assertEquals("GBP 6.45", text(view, R.id.new_order_total_sum_tv));
        assertEquals(String.format("%02d:%02d", app.getPickUpHour(), app.getPickUpMinute()), text(view, R.id.new_order_pickup_time));
        // Removing the Ketchup fries drops the total from 6.45 to 4.20, which is 2.25 less.
        row(order, "Fries\n+ Ketchup").findViewById(R.id.menu_item_minus_btn).performClick();
        assertEquals("GBP 4.20", text(view, R.id.new_order_total_sum_tv));

        view.findViewById(R.id.new_order_add_comment_tv).performClick();
        CustomizeOrderFragment comment = waitForFragment(activity, CustomizeOrderFragment.class);
        ((EditText) comment.getView().findViewById(R.id.customize_order_comment_et)).setText("No salt");
        comment.getView().findViewById(R.id.customize_order_ok_tv).performClick();
        // Coming back from the comment screen builds the new-order view again, so it is looked up
        // anew.
        view = waitForFragment(activity, NewOrderFragment.class).getView();
        assertEquals("No salt", text(view, R.id.new_order_custom_message));
        assertEquals("Edit comment", text(view, R.id.new_order_add_comment_tv));

        tap(view.findViewById(R.id.new_order_delivery_switch));
        view.findViewById(R.id.new_order_pay_bill_btn).performClick();
        // Lets pending work run once, so the prompt exists before it is read.
        waitFor(() -> true);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view holds one group whose first two children are the phone field
        // and the name field.
        ViewGroup fields = (ViewGroup) ((ViewGroup) prompt.findViewById(android.R.id.custom)).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText("0151 555 0199");
        ((EditText) fields.getChildAt(1)).setText("Bob Jones");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The prompt saves at the server in the background, so the test polls the server's log-in
        // answer until the name shows up.
        waitFor(() -> "Bob Jones".equals(serverProfile("bob@example.com", "secret2").optString("name")));
        assertEquals("0151 555 0199", serverProfile("bob@example.com", "secret2").getString("phone"));

        // A total of 4.20 is below the delivery minimum of 10, so Pay bill shows the message
        // instead of going on.
        view.findViewById(R.id.new_order_pay_bill_btn).performClick();
        assertEquals("The minimum order amount for delivery is GBP 10",
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        View cola = row(order, "Cola");
        // Four more Colas raise the total from 4.20 to 10.20, adding 6.00, which passes the
        // minimum.
        for (int i = 0; i < 4; i++) {
            cola.findViewById(R.id.menu_item_plus_btn).performClick();
        }
        assertEquals("GBP 10.20", text(view, R.id.new_order_total_sum_tv));
        view.findViewById(R.id.new_order_pay_bill_btn).performClick();
        waitForFragment(activity, DeliveryAddressFragment.class);
    }

    /**
     * With a flat delivery fee (2.50, free from 25) + and - move the total across the threshold;
     * without delivery the fee is not added.
     */
    @Test
    public void deliveryFeeBelowFreeDeliveryAmount() throws Exception {
        MainActivity activity = openRestaurant(0);
        logIn(activity, "bob@example.com", "secret2");
        ((IWaiterApplication) activity.getApplication()).getRestaurantBean().setDeliveryPrices(new ArrayList<DeliveryPriceBean>());
        NewOrderFragment order = order(activity, new int[]{0, -1}, new int[]{1, -1});
        View view = order.getView();
        tap(view.findViewById(R.id.new_order_delivery_switch));
        // 19.50 is the 17 of dishes plus the 2.50 fee.
        assertEquals("GBP 19.50", text(view, R.id.new_order_total_sum_tv));
        View margherita = row(order, "Margherita\n   Small");
        margherita.findViewById(R.id.menu_item_plus_btn).performClick();
        // One more Margherita brings the dishes to 25, where the fee drops away, so the total is
        // exactly 25.
        assertEquals("GBP 25", text(view, R.id.new_order_total_sum_tv));
        margherita.findViewById(R.id.menu_item_minus_btn).performClick();
        // Back below 25 the fee returns: 17 + 2.50 = 19.50.
        assertEquals("GBP 19.50", text(view, R.id.new_order_total_sum_tv));
        // Takeaway on turns delivery off; takeaway off again leaves an order at the table, with no
        // fee.
        tap(view.findViewById(R.id.new_order_takeaway_switch));
        tap(view.findViewById(R.id.new_order_takeaway_switch));
        // 17 is the dishes alone, because the table order has no fee.
        assertEquals("GBP 17", text(view, R.id.new_order_total_sum_tv));
    }
}
