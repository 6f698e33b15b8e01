package com.jalnetro.jalnetro.gcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetro.jalnetro.AppTestBase;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.activity.SplashScreenActivity;
import com.jalnetro.jalnetro.fragment.MyOrdersFragment;
import com.jalnetro.jalnetro.fragment.RestaurantMainMenuFragment;
import com.jalnetro.jalnetro.fragment.SelectRestaurantFragment;
import com.jalnetro.jalnetro.fragment.UserLoginFragment;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.Settings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GcmReceiverTest extends AppTestBase {

    private static final String EMAIL = "push@example.com";
    private static final String PASSWORD = "secret";

    /**
     * The launcher registers for pushes, the main menu sends the id to the server once
     * the user is logged in, a push about a placed order becomes a notification, and tapping it
     * opens My orders with that order marked.
     */
    @Test
    public void pushAboutPlacedOrderShowsNotificationAndTapMarksOrderInMyOrders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> controller = launchController();
        MainActivity activity = controller.get();
        // Registration runs in a service the launcher started, so it must run before the id is
        // read.
        runRegisterService(app);
        Settings settings = new Settings(app);
        String regId = settings.getGCMRegistrationID();
        assertTrue(regId.length() > 0);
        // Registration stores the app version it ran under next to the id.
        assertEquals(appVersion(), settings.getGCMRegistrationAppVersion());

        String token = logIn(activity, EMAIL, PASSWORD);
        // Two orders are placed so that the marked one can be told apart from an unmarked one.
        int delayedOrder = placeOrder(token);
        int otherOrder = placeOrder(token);
        pickRestaurant(activity, 0);
        // The id is sent only after the main menu opens, so wait for the sent flag before asking
        // the server.
        waitFor(settings::isGCMRegistrationIDSended);
        // Exactly one token, the registration id, serialised as a JSON array.
        assertEquals("[\"" + regId + "\"]", deviceTokens(EMAIL));

        Notification notification = push(app, delayedOrder, "1", 1, "15", "18:30", "Delayed");
        assertEquals("Your order is delayed by 15 minutes. New time: 18:30",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The notification's saved tap intent is handed to the running activity, as a tap would.
        controller.newIntent(Shadows.shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(orderTitle(activity, delayedOrder), markedOrders(activity));
        // The other order is still listed, just not marked.
        assertTrue(shownOrders(activity).contains(orderTitle(activity, otherOrder)));
    }

    /**
     * onNewIntent: with no restaurant chosen the tap goes through the restaurant choice to the
     * orders; a tap for another restaurant than the chosen one is skipped.
     */
    @Test
    public void tapRoutesThroughRestaurantChoiceAndSkipsOtherRestaurant() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> controller = launchController();
        MainActivity activity = controller.get();
        // Logged in but with no restaurant picked yet, so the app stays on the restaurant choice.
        int order = placeOrder(logIn(activity, EMAIL, PASSWORD));
        SelectRestaurantFragment choice = waitForFragment(activity, SelectRestaurantFragment.class);
        ListView list = (ListView) choice.getView().findViewById(R.id.select_restaurant_lv);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);

        controller.newIntent(tapIntent(app, order, 1));
        assertEquals(orderTitle(activity, order), markedOrders(activity));
        // The tap picked restaurant 1 itself, from the push's restauranId.
        assertEquals(1, ((IWaiterApplication) app).getRestaurantBean().getId());

        ((MyOrdersFragment) shown(activity)).onBackButtonPressed();
        waitForFragment(activity, RestaurantMainMenuFragment.class);
        controller.newIntent(tapIntent(app, order, 2));
        // Idle the main looper so that a tap for restaurant 2 has had every chance to switch
        // fragments.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof RestaurantMainMenuFragment);
        // A skipped tap leaves no order bundle behind.
        assertNull(((IWaiterApplication) app).getOrderDelayedBundle());
    }

    /**
     * A cold start from a tapped notification picks the push's restaurant by itself, asks the
     * logged-out user to log in and then shows the orders with the order marked.
     */
    @Test
    public void coldStartFromTapGoesThroughRestaurantChoiceAndLogInToOrders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The order exists only at the server; the app itself is still logged out.
        int order = placeOrder(serverLogIn());
        // Started straight from the tap intent, with no launcher, as a cold start from the
        // notification.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tapIntent(app, order, 1)).setup().get();

        UserLoginFragment login = waitForFragment(activity, UserLoginFragment.class);
        // Restaurant 1 is chosen before login, taken from the push.
        assertEquals(1, ((IWaiterApplication) app).getRestaurantBean().getId());
        ((EditText) login.getView().findViewById(R.id.user_login_email_et)).setText(EMAIL);
        ((EditText) login.getView().findViewById(R.id.user_login_password_et)).setText(PASSWORD);
        login.getView().findViewById(R.id.user_login_btn).performClick();
        // After login the app goes on to the orders without another tap.
        assertEquals(orderTitle(activity, order), markedOrders(activity));
    }

    /**
     * The launcher (which runs the registration check) and then MainActivity, kept under its
     * controller so that intents can be delivered to it.
     */
    static ActivityController<MainActivity> launchController() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // MainActivity receives the intent the launcher started, so it starts the way it does in
        // the app.
        return Robolectric.buildActivity(MainActivity.class, Shadows.shadowOf(splash).getNextStartedActivity()).setup();
    }

    /**
     * Runs the registration service that the app started, if it started one; gives its intent.
     */
    static Intent runRegisterService(Application app) {
        Intent started = Shadows.shadowOf(app).getNextStartedService();
        // When no service was started this gives null and nothing runs.
        if (started != null) {
            assertEquals(GCMRegisterService.class.getName(), started.getComponent().getClassName());
            // Robolectric does not run started services itself, so onHandleIntent is called
            // directly.
            Robolectric.buildService(GCMRegisterService.class, started).create().get().onHandleIntent(started);
        }
        return started;
    }

    static int appVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
    }

    /**
     * Sends a push as the push service does (an ordered broadcast), runs the service the receiver
     * started, and gives the notification it posted for the order, or null.
     */
    static Notification push(Application app, int orderId, String msgId, int restaurantId,
                             String minAdd, String newTime, String alert) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("orderId", String.valueOf(orderId));
        push.putExtra("msgId", msgId);
        push.putExtra("restauranId", String.valueOf(restaurantId));
        // Left out when null, so the push lacks the key rather than carrying it with no value.
        if (minAdd != null) push.putExtra("minAdd", minAdd);
        if (newTime != null) push.putExtra("newTime", newTime);
        push.putExtra("alert", alert);
        // Clears earlier started services so that the next one read belongs to this push.
        Shadows.shadowOf(app).clearStartedServices();
        app.sendOrderedBroadcast(push, null);
        // The receiver runs only once the main looper is idled.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent started = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(GCMReceiveService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GCMReceiveService.class, started).create().get().onHandleIntent(started);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are posted under the order id; gives null when none was posted for this
        // order.
        return Shadows.shadowOf(manager).getNotification(orderId);
    }

    /** The intent a tapped notification about the order delivers. */
    static Intent tapIntent(Application app, int orderId, int restaurantId) {
        // msgId 0 is the plain accepted message; only its tap intent is used.
        Notification notification = push(app, orderId, "0", restaurantId, null, null, "Accepted");
        assertNotNull(notification);
        return Shadows.shadowOf(notification.contentIntent).getSavedIntent();
    }

    static void pickRestaurant(MainActivity activity, int position) throws Exception {
        SelectRestaurantFragment fragment = waitForFragment(activity, SelectRestaurantFragment.class);
        ListView list = (ListView) fragment.getView().findViewById(R.id.select_restaurant_lv);
        // Waits until the list has a row at this position.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.performItemClick(null, position, 0);
        waitForFragment(activity, RestaurantMainMenuFragment.class);
    }

    /** The push device tokens the stand-in server keeps for the user. */
    static String deviceTokens(String email) throws Exception {
        // Compared as a serialised array, so both order and count of the tokens matter.
        return new JSONObject(control("devicetokens", new JSONObject().put("email", email).toString()))
                .getJSONArray("deviceTokens").toString();
    }

    /** Logs in at the server only (the app stays logged out); gives the token. */
    static String serverLogIn() throws Exception {
        return post("User/Login", null, new JSONObject().put("email", EMAIL).put("password", PASSWORD)).getString("token");
    }

    /**
     * Places a cash order of one Margherita at restaurant 1 as the app does
     * (Order/CreateOrderAndPayBill, paidBy 1); gives its id.
     */
    static int placeOrder(String token) throws Exception {
        // One item 101 at 8.0, so the amount 8.0 is 1 × 8.0.
        JSONArray items = new JSONArray().put(new JSONObject().put("id", 101).put("qty", 1).put("price", 8.0)
                .put("addons", new JSONArray()));
        JSONObject body = new JSONObject().put("amount", 8.0).put("table", 0).put("restaurantId", 1)
                .put("orderId", "0").put("items", items.toString()).put("type", "0")
                .put("isDelivery", false).put("isTakeaway", true).put("pickupTime", "18:00")
                .put("customizeOrder", "").put("paidBy", 1);
        return post("Order/CreateOrderAndPayBill", token, body).getInt("orderId");
    }

    private static JSONObject post(String endpoint, String token, JSONObject body) throws Exception {
        return new JSONObject(call("POST", endpoint, token, body.toString()));
    }

    static String orderTitle(MainActivity activity, int orderId) {
        // Order 12 gives the orders_adapter_order text followed by " #12".
        return activity.getString(R.string.orders_adapter_order) + " #" + orderId;
    }

    /** Waits for My orders and its rows; gives the titles of the rows marked red. */
    static String markedOrders(MainActivity activity) throws Exception {
        return rows(activity, true);
    }

    static String shownOrders(MainActivity activity) throws Exception {
        return rows(activity, false);
    }

    private static String rows(MainActivity activity, boolean markedOnly) throws Exception {
        MyOrdersFragment fragment = waitForFragment(activity, MyOrdersFragment.class);
        ViewGroup list = (ViewGroup) fragment.getView().findViewById(R.id.orders_list_view);
        // The rows sit in the first child of the orders list.
        ViewGroup rows = (ViewGroup) list.getChildAt(0);
        // The rows are filled in later, so wait for the first one.
        waitFor(() -> rows.getChildCount() > 0);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            View table = row.findViewById(R.id.my_orders_row_order_table_num);
            // A row counts as marked only when its table number's background is plain red.
            boolean marked = table.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) table.getBackground()).getColor() == Color.RED;
            if (marked || !markedOnly) {
                // Titles are joined with no separator, so a single marked order compares equal to
                // orderTitle.
                titles.append(((TextView) row.findViewById(R.id.my_orders_row_order_num)).getText());
            }
        }
        return titles.toString();
    }
}
