/*
 * Exercises the log-in screen and the log-in gate of MainActivity.showFragment. The helpers create
 * an account by posting to User/Login and keeping the returned token, fill the e-mail and password
 * fields and press the log-in button, and look fields up by id. The first test seeds a profile and
 * a card through the API before opening the app, logs in on screen and reads what ProfileUtils
 * stored. The second walks screen ids through showFragment and checks the next and previous ids
 * the application keeps, field errors, a refused log-in's toast and the screen that follows a
 * log-in.
 */
package com.jalnetro.jalnetro.fragment;

import android.widget.EditText;

import com.jalnetro.jalnetro.AppTestBase;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.ProfileUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.jalnetro.jalnetro.fragment.SelectPaymentMethodFragmentTest.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class UserLoginFragmentTest extends AppTestBase {

    /**
     * My orders without a token shows the log-in screen; logging in there stores the
     * token, the e-mail, the profile and the saved card's masked number, and opens My orders.
     */
    @Test
    public void loginFromMyOrdersStoresTheUserAndOpensMyOrders() throws Exception {
        // Account, profile and card exist on the server before the app opens, and the app itself
        // holds no token yet.
        String token = register("ann@example.com", "pizza");
        call("POST", "User/UpdateUserInfo", token, "{\"name\":\"Ann\",\"phone\":\"0151 555 0101\"}");
        // Only the last four digits, 1111, appear in the masked number checked at the end.
        call("POST", "User/UpdateCreditCard", token, "{\"number\":\"4111111111111111\",\"expirationMonth\":\"07\",\"expirationYear\":\"29\"}");

        MainActivity activity = openRestaurant(0);
        // With no stored token, asking for My orders shows the log-in screen instead.
        activity.findViewById(R.id.restaurant_my_orders_categories_gl).performClick();
        UserLoginFragment login = waitForFragment(activity, UserLoginFragment.class);
        logInOnScreen(login, "ann@example.com", "pizza");

        waitForFragment(activity, MyOrdersFragment.class);
        // ProfileUtils holds the text "null" when no token is stored, so the check compares
        // against that string, not a Java null.
        assertTrue(!ProfileUtils.getProfileIWaiterToken(activity).equals("null"));
        assertEquals("ann@example.com", ProfileUtils.getProfileEmail(activity));
        assertEquals("Ann", ProfileUtils.getProfileName(activity));
        assertEquals("0151 555 0101", ProfileUtils.getProfilePhone(activity));
        // Twelve asterisks and the last four digits make 16 characters, the card number's length.
        assertEquals("************1111", ProfileUtils.getProfileIWaiterCCNumber(activity));
    }

    /**
     * MainActivity.showFragment's gate: without a token 4, 5, 6, 8 and 9 show the log-in screen
     * and become the next screen (9 after 8 keeps 8 as previous); bad fields are marked, not sent;
     * a refused log-in shows the server's error; a log-in opens the next screen. 10 after 14 and
     * 11 keep the previous screen.
     */
    @Test
    public void loginGateAndNextFragmentRules() throws Exception {
        // The token is dropped, so the app stays logged out.
        register("bob@example.com", "right");
        MainActivity activity = openRestaurant(0);
        IWaiterApplication app = app(activity);
        // Each id passes through showFragment while logged out and is kept as the next screen.
        // Ending the list with 8 lets the call below request 9 right after 8.
        for (int id : new int[] {4, 5, 6, 9, 8}) {
            activity.showFragment(id);
            waitForFragment(activity, UserLoginFragment.class);
            assertEquals(id, app.getNextFragmentId());
        }
        // Requesting 9 after 8 makes 9 the next id while 8 stays the previous one.
        activity.showFragment(9);
        assertEquals(9, app.getNextFragmentId());
        assertEquals(8, app.getPreviousFragmentId());
        UserLoginFragment login = waitForFragment(activity, UserLoginFragment.class);

        // An address without a domain ending gets an error on the e-mail field.
        logInOnScreen(login, "bob@example", "right");
        assertNotNull(field(login, R.id.user_login_email_et).getError());
        logInOnScreen(login, "bob@example.com", "");
        assertNotNull(field(login, R.id.user_login_password_et).getError());
        // The sleep and a settling wait give any request time to answer; the lack of a toast shows
        // the bad fields were not sent.
        Thread.sleep(500);
        waitFor(() -> true);
        assertNull(ShadowToast.getTextOfLatestToast());

        // A wrong password reaches the server, and its refusal shows as a toast: a fixed prefix
        // followed by the server's message.
        logInOnScreen(login, "bob@example.com", "wrong");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Log-in failed: Wrong e-mail or password", ShadowToast.getTextOfLatestToast());
        // After the refusal no token is stored and the log-in fragment is still shown.
        assertEquals("null", ProfileUtils.getProfileIWaiterToken(activity));
        assertSame(login, shown(activity));

        // A correct log-in opens the kept next screen; for id 9 that is the card-adding screen.
        logInOnScreen(login, "bob@example.com", "right");
        waitForFragment(activity, AddCreditCardFragment.class);

        // Showing 14 and then 10 opens the profile screen and keeps 14 as the previous id.
        activity.showFragment(14);
        activity.showFragment(10);
        waitForFragment(activity, MyProfileFragment.class);
        assertEquals(14, app.getPreviousFragmentId());
        // Id 11 opens the CVV screen and also leaves 14 as the previous id.
        activity.showFragment(11);
        waitForFragment(activity, CvvNumberFragment.class);
        assertEquals(14, app.getPreviousFragmentId());
    }

    /**
     * Registers a user at the stand-in (its first log-in) and gives the token.
     */
    static String register(String email, String password) throws Exception {
        // Posts the e-mail and password as JSON with no token and returns the answer's token
        // field; if that field is missing, getString throws JSONException.
        return new JSONObject(call("POST", "User/Login", null,
                new JSONObject().put("email", email).put("password", password).toString())).getString("token");
    }

    /**
     * The text is set directly and the button clicked, bypassing keyboard and focus; callers wait
     * for any result themselves.
     */
    static void logInOnScreen(UserLoginFragment login, String email, String password) {
        field(login, R.id.user_login_email_et).setText(email);
        field(login, R.id.user_login_password_et).setText(password);
        login.getView().findViewById(R.id.user_login_btn).performClick();
    }

    /**
     * Casts whatever view has this id; if none is found, the null fails only where the field is
     * used.
     */
    private static EditText field(UserLoginFragment login, int id) {
        return (EditText) login.getView().findViewById(id);
    }
}
