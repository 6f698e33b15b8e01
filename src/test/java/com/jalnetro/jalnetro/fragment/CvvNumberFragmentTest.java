package com.jalnetro.jalnetro.fragment;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnetro.jalnetro.AppTestBase;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.jalnetro.jalnetro.fragment.SelectPaymentMethodFragmentTest.app;
import static com.jalnetro.jalnetro.fragment.SelectPaymentMethodFragmentTest.assertOrderCleared;
import static com.jalnetro.jalnetro.fragment.SelectPaymentMethodFragmentTest.pay;
import static com.jalnetro.jalnetro.fragment.SelectPaymentMethodFragmentTest.putOrder;
import static com.jalnetro.jalnetro.fragment.SelectPaymentMethodFragmentTest.serverOrders;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * Both tests reach the CVV screen through the card method, with a card the server already holds.
 */
public class CvvNumberFragmentTest extends AppTestBase {

    /**
     * Card: with a saved card the card method opens the CVV screen with the masked card;
     * the gateway declines by default (a toast, nothing ordered) and, once the test approves it,
     * the order is placed, the order state cleared and the thank-you screen shown.
     */
    @Test
    public void cardChargeIsDeclinedByDefaultAndPlacedWhenApproved() throws Exception {
        MainActivity activity = openRestaurant(0);
        String token = returningUserWithCard(activity, "card@example.com");
        IWaiterApplication app = app(activity);
        putOrder(app);

        // Method 0 is the card; the order it places carries paidBy 0.
        pay(activity, 0);
        CvvNumberFragment cvv = waitForFragment(activity, CvvNumberFragment.class);
        assertEquals("**** **** **** 1111", text(cvv, R.id.cvv_card_number));

        sendCvv(cvv, "123");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The order failed: Do Not Honor", ShadowToast.getTextOfLatestToast());
        // After a decline the same screen stays, so the CVV can be sent again without reopening
        // it.
        assertSame(cvv, shown(activity));
        assertEquals(0, serverOrders(token).length());

        // The gateway mode is set at the server and stays in effect for the later sends of the
        // test.
        control("gateway", "{\"mode\":\"approve\"}");
        sendCvv(cvv, "123");
        waitForFragment(activity, ThankYouForOrderFragment.class);
        JSONObject order = serverOrders(token).getJSONObject(0);
        assertEquals(0, order.getInt("paidBy"));
        assertOrderCleared(app);
    }

    /**
     * The CVV needs exactly three digits (else a toast and nothing sent, even with the gateway
     * approving); "Gateway Rejected: cvv"
     * shows the wrong-CVV dialog and clears the field; "Gateway Rejected: duplicate" shows the
     * duplicate-order dialog.
     */
    @Test
    public void shortCvvIsRefusedAndGatewayRejectionsShowTheirDialogs() throws Exception {
        MainActivity activity = openRestaurant(0);
        String token = returningUserWithCard(activity, "cvv@example.com");
        putOrder(app(activity));
        pay(activity, 0);
        CvvNumberFragment cvv = waitForFragment(activity, CvvNumberFragment.class);

        // Approving first makes sure a refused short CVV is the app's own check, not the
        // gateway's.
        control("gateway", "{\"mode\":\"approve\"}");
        sendCvv(cvv, "12");
        assertEquals("Please enter the 3-digit security code.", ShadowToast.getTextOfLatestToast());
        // The pause leaves time for a wrongly sent order to show up at the server.
        Thread.sleep(500);
        waitFor(() -> true);
        assertEquals(0, serverOrders(token).length());

        control("gateway", "{\"mode\":\"decline\",\"message\":\"Gateway Rejected: cvv\"}");
        sendCvv(cvv, "999");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog wrongCvv = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The security code is wrong.", ((TextView) wrongCvv.findViewById(android.R.id.message)).getText().toString());
        // After a wrong CVV the field is empty, ready for a new code.
        assertEquals("", ((EditText) cvv.getView().findViewById(R.id.cvv_num_et1)).getText().toString());
        wrongCvv.dismiss();

        control("gateway", "{\"mode\":\"decline\",\"message\":\"Gateway Rejected: duplicate\"}");
        sendCvv(cvv, "123");
        // The duplicate-order dialog is read through Util.ANY_DIALOG, and it must be showing.
        waitFor(() -> Util.ANY_DIALOG != null && Util.ANY_DIALOG.isShowing());
        assertEquals(activity.getString(R.string.cvv_several_times_order_msg),
                ((TextView) Util.ANY_DIALOG.findViewById(android.R.id.message)).getText().toString());
        // A duplicate rejection places nothing and leaves the CVV screen up.
        assertEquals(0, serverOrders(token).length());
        assertSame(cvv, shown(activity));
    }

    /**
     * A returning user whose card ("4111 1111 1111 1111") is saved at the server and kept by the
     * app, as after a log-in; gives the token.
     */
    static String returningUserWithCard(MainActivity activity, String email) throws Exception {
        // The saved number is the server's answer, so the app holds the same masked form the
        // server gives.
        String token = logIn(activity, email, "secret");
        JSONObject card = new JSONObject(call("POST", "User/UpdateCreditCard", token,
                "{\"number\":\"4111111111111111\",\"expirationMonth\":\"07\",\"expirationYear\":\"29\"}"));
        ProfileUtils.saveProfileIWaiterCCNumber(activity, card.getString("creditCardNumber"));
        return token;
    }

    private static void sendCvv(CvvNumberFragment cvv, String digits) {
        ((EditText) cvv.getView().findViewById(R.id.cvv_num_et1)).setText(digits);
        cvv.getView().findViewById(R.id.cvv_num_continue_btn).performClick();
    }

    private static String text(CvvNumberFragment cvv, int id) {
        return ((TextView) cvv.getView().findViewById(id)).getText().toString();
    }
}
