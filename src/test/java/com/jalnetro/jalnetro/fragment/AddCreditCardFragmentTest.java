package com.jalnetro.jalnetro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnetro.jalnetro.AppTestBase;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.ProfileUtils;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;

import static com.jalnetro.jalnetro.fragment.SelectPaymentMethodFragmentTest.app;
import static com.jalnetro.jalnetro.fragment.SelectPaymentMethodFragmentTest.pay;
import static com.jalnetro.jalnetro.fragment.SelectPaymentMethodFragmentTest.putOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class AddCreditCardFragmentTest extends AppTestBase {

    /**
     * Typed in: from the main menu's "Add credit card" the typed card is saved at the
     * server, its masked number kept, and the main menu shown again.
     */
    @Test
    public void typedCardIsSavedAndTheMainMenuShownAgain() throws Exception {
        MainActivity activity = openRestaurant(0);
        String token = logIn(activity, "typed@example.com", "secret");
        // A freshly logged-in user has no card kept, so the favourites button leads to
        // AddCreditCardFragment rather than the favourites list.
        activity.findViewById(R.id.restaurant_my_favorites).performClick();
        AddCreditCardFragment fragment = waitForFragment(activity, AddCreditCardFragment.class);

        type(fragment, "5555 5555 5555 4444", "12", "30");
        fragment.getView().findViewById(R.id.add_credit_card_save_btn).performClick();
        waitForFragment(activity, RestaurantMainMenuFragment.class);
        // The typed number has 16 digits, so the kept mask is 12 asterisks followed by the last
        // four, 4444.
        assertEquals("************4444", ProfileUtils.getProfileIWaiterCCNumber(activity));
        assertEquals("************4444", new JSONObject(call("GET", "User/GetCreditCard", token, null)).getString("creditCardNumber"));
    }

    /**
     * Scanned, while an order is paid by card without a saved card: the scan starts
     * card.io, its result comes back through MainActivity.onActivityResult and fills the fields
     * (month padded, year cut to two digits, both "00" when the scan has no expiry date); saving
     * goes on to the CVV screen.
     */
    @Test
    public void scannedCardFillsTheFieldsAndThePaymentGoesOnToTheCvv() throws Exception {
        MainActivity activity = openRestaurant(0);
        logIn(activity, "scan@example.com", "secret");
        putOrder(app(activity));
        pay(activity, 0);
        AddCreditCardFragment fragment = waitForFragment(activity, AddCreditCardFragment.class);

        fragment.getView().findViewById(R.id.add_credit_card_scan_btn).performClick();
        // The scan button starts an activity without running it; the intent is captured here so
        // results can be delivered back against it.
        Intent scan = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(CardIOActivity.class.getName(), scan.getComponent().getClassName());
        assertTrue(scan.getBooleanExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false));
        // A result without an expiry date fills the number and leaves month and year to be typed.
        Shadows.shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(
                CardIOActivity.EXTRA_SCAN_RESULT, new CreditCard("4111111111111111", 0, 0, null, null, null)));
        // With expiry month and year 0, both fields come out as "00", while the number is grouped
        // in fours.
        assertEquals("4111 1111 1111 1111 00 00", field(fragment, R.id.add_credit_card_number_et) + " "
                + field(fragment, R.id.add_credit_card_month_et) + " " + field(fragment, R.id.add_credit_card_year_et));
        Intent result = new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT,
                new CreditCard("4111111111111111", 3, 2029, "123", null, null));
        // The same captured scan intent is answered a second time, and this result replaces what
        // the first one filled.
        Shadows.shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, result);

        // Month 3 is padded to "03" and year 2029 is cut to its last two digits, "29".
        assertEquals("4111 1111 1111 1111 03 29", field(fragment, R.id.add_credit_card_number_et) + " "
                + field(fragment, R.id.add_credit_card_month_et) + " " + field(fragment, R.id.add_credit_card_year_et));
        fragment.getView().findViewById(R.id.add_credit_card_save_btn).performClick();
        CvvNumberFragment cvv = waitForFragment(activity, CvvNumberFragment.class);
        // The CVV screen shows the scanned card, not a saved one, masked in groups of four with
        // its last four digits.
        assertEquals("**** **** **** 1111", ((TextView) cvv.getView().findViewById(R.id.cvv_card_number)).getText().toString());
    }

    /**
     * The card checks: 12 to 19 digits, month 01 to 12, a two-digit year; a wrong field is marked
     * and nothing is sent.
     */
    @Test
    public void wrongCardFieldsAreMarkedAndNothingIsSent() throws Exception {
        MainActivity activity = openRestaurant(0);
        String token = logIn(activity, "checks@example.com", "secret");
        activity.showFragment(FragmentOptions.ID_ADD_CREDIT_CARD);
        AddCreditCardFragment fragment = waitForFragment(activity, AddCreditCardFragment.class);

        // The order matches the last column of each row in wrong: 0 is the number, 1 the month and
        // 2 the year.
        int[] ids = {R.id.add_credit_card_number_et, R.id.add_credit_card_month_et, R.id.add_credit_card_year_et};
        // Each row breaks exactly one rule: 11 digits, a letter among the digits, month 13, a
        // one-digit month, and a one-digit year.
        String[][] wrong = {{"4111 1111 111", "07", "29", "0"}, {"4111 1111 1111 111a", "07", "29", "0"},
                {"4111111111111111", "13", "29", "1"}, {"4111111111111111", "7", "29", "1"}, {"4111111111111111", "07", "9", "2"}};
        for (String[] card : wrong) {
            type(fragment, card[0], card[1], card[2]);
            fragment.getView().findViewById(R.id.add_credit_card_save_btn).performClick();
            EditText marked = (EditText) fragment.getView().findViewById(ids[Integer.parseInt(card[3])]);
            // The typed values form the failure message, so a failing row can be identified.
            assertTrue(card[0] + " " + card[1] + " " + card[2], marked.getError() != null);
            // The error is cleared so a mark left by one row cannot satisfy the check for a later
            // row on the same field.
            marked.setError(null);
        }
        // The pause gives any request a click might have started time to reach the server before
        // the checks below.
        Thread.sleep(500);
        waitFor(() -> true);
        assertSame(fragment, shown(activity));
        // No row was saved, so the server still holds no card for this user.
        assertTrue(new JSONObject(call("GET", "User/GetCreditCard", token, null)).isNull("creditCardNumber"));
    }

    /**
     * All three fields are overwritten each time, so nothing from the previous row carries over.
     */
    private static void type(AddCreditCardFragment fragment, String number, String month, String year) {
        ((EditText) fragment.getView().findViewById(R.id.add_credit_card_number_et)).setText(number);
        ((EditText) fragment.getView().findViewById(R.id.add_credit_card_month_et)).setText(month);
        ((EditText) fragment.getView().findViewById(R.id.add_credit_card_year_et)).setText(year);
    }

    private static String field(AddCreditCardFragment fragment, int id) {
        return ((EditText) fragment.getView().findViewById(id)).getText().toString();
    }
}
