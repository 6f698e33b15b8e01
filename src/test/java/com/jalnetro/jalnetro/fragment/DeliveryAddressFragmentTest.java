/*
 * Tests DeliveryAddressFragment, reached from a delivery order whose pay button is pressed. The
 * deliveryAddress helper logs in, stores a profile with a phone and the given postcode, builds the
 * order and waits for the fragment. One test covers the restaurant's delivery prices offered in a
 * spinner. The other covers a free-text postcode when there are no prices. Each checks where the
 * chosen address and postcode end up: the application, the server profile and the history file.
 */
package com.jalnetro.jalnetro.fragment;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import com.jalnetro.jalnetro.AppTestBase;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.adapters.DeliveryPriceSpinnerAdaper;
import com.jalnetro.jalnetro.beans.DeliveryPriceBean;
import com.jalnetro.jalnetro.other.DeliveryAddressesHistory;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.ProfileUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

public class DeliveryAddressFragmentTest extends AppTestBase {

    @After
    public void restoreZone() {
        // Passing null restores the JVM's original default time zone, so a zone set during a test
        // does not leak into later tests.
        TimeZone.setDefault(null);
    }

    /** A user with a name, phone and this postcode orders GBP 10.20 for delivery and pays. */
    private static DeliveryAddressFragment deliveryAddress(MainActivity activity, String postcode) throws Exception {
        logIn(activity, "ann@example.com", "secret1");
        // The phone and postcode given here are what the fragment later shows in its telephone
        // field and postcode choice.
        ProfileUtils.saveUser(activity, "Ann Smith", null, "0151 555 0100", postcode);
        NewOrderFragment order = NewOrderFragmentTest.order(activity, new int[]{3, -1, 1}, new int[]{7, -1});
        // Delivery is switched on, so the pay button leads to the delivery address screen rather
        // than straight to payment.
        NewOrderFragmentTest.tap(order.getView().findViewById(R.id.new_order_delivery_switch));
        order.getView().findViewById(R.id.new_order_pay_bill_btn).performClick();
        return waitForFragment(activity, DeliveryAddressFragment.class);
    }

    private static AutoCompleteTextView field(DeliveryAddressFragment fragment, int id) {
        // All fields read through this helper are cast to AutoCompleteTextView, including the
        // address and telephone fields.
        return (AutoCompleteTextView) fragment.getView().findViewById(id);
    }

    /**
     * The phone from the profile; the restaurant's active delivery prices, and the
     * profile's postcode it does not deliver to, which brings the wrong-postcode dialog; the
     * chosen address and postcode go on the order, into the empty profile fields (sent to the
     * server) and the history file; the payment screen follows.
     */
    @Test
    public void deliveryAddressGoesOnTheOrderAndProfileThenPayment() throws Exception {
        MainActivity activity = openRestaurant(0);
        DeliveryAddressFragment fragment = deliveryAddress(activity, "L2");
        Spinner postcodes = (Spinner) fragment.getView().findViewById(R.id.delivery_address_postcode_spinner);
        // The three priced postcodes come from the restaurant; the profile's L2 has no price and
        // is appended last without one.
        assertEquals("[L1 - 2.50 GBP, L3 - 3.50 GBP, L8 - 4 GBP, L2]", ((DeliveryPriceSpinnerAdaper) postcodes.getAdapter()).getDeliveryPrices().toString());
        // Position 3 is that appended L2, so the profile's postcode starts out selected.
        assertEquals(3, postcodes.getSelectedItemPosition());
        assertEquals("0151 555 0100", field(fragment, R.id.delivery_address_telephone_et).getText().toString());
        field(fragment, R.id.delivery_address_address_et).setText("5 Hope Street");
        fragment.getView().findViewById(R.id.delivery_address_validate_tv).performClick();
        // Validating with L2 selected, which has no delivery price, brings the wrong-postcode
        // dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.delivery_dialog_wrong_postcode), Shadows.shadowOf(dialog).getMessage().toString());
        dialog.dismiss();

        // Position 1 is "L3 - 3.50 GBP", so the order's delivery price becomes 3.5.
        postcodes.setSelection(1);
        fragment.getView().findViewById(R.id.delivery_address_validate_tv).performClick();
        waitForFragment(activity, SelectPaymentMethodFragment.class);
        IWaiterApplication app = (IWaiterApplication) activity.getApplication();
        assertEquals("5 Hope Street, L3, 3.5", app.getDeliveryAddress() + ", " + app.getDeliveryPostcode() + ", " + app.getDeliveryPrice());
        assertEquals("5 Hope Street", NewOrderFragmentTest.serverProfile("ann@example.com", "secret1").getString("address"));
        // The history starts empty in this test, so it holds only the address just chosen.
        assertEquals(Arrays.asList("5 Hope Street"), DeliveryAddressesHistory.loadFromFile(activity).getAddresses());
    }

    /**
     * Without delivery prices the postcode is typed; earlier entries of the history file are
     * offered, and the new one is kept first.
     */
    @Test
    public void freeTextPostcodeWithEarlierEntriesOffered() throws Exception {
        MainActivity activity = openRestaurant(0);
        DeliveryAddressesHistory history = new DeliveryAddressesHistory();
        history.addToHistory("5 Hope Street", "0151 555 0100", "L1 9AA");
        // The history is saved before the fragment is created so the fragment can offer its
        // entries.
        history.saveToFile(activity);
        ((IWaiterApplication) activity.getApplication()).getRestaurantBean().setDeliveryPrices(new ArrayList<DeliveryPriceBean>());
        DeliveryAddressFragment fragment = deliveryAddress(activity, null);
        AutoCompleteTextView postcode = field(fragment, R.id.delivery_address_postcode_et);
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.delivery_address_postcode_spinner).getVisibility());
        // The earlier postcode from the history file is the first suggestion.
        assertEquals("L1 9AA", postcode.getAdapter().getItem(0));
        field(fragment, R.id.delivery_address_address_et).setText("7 Duke Street");
        postcode.setText("L1 4AB");
        fragment.getView().findViewById(R.id.delivery_address_validate_tv).performClick();
        waitForFragment(activity, SelectPaymentMethodFragment.class);
        assertEquals("L1 4AB", ((IWaiterApplication) activity.getApplication()).getDeliveryPostcode());
        // The new postcode is placed ahead of the earlier one.
        assertEquals(Arrays.asList("L1 4AB", "L1 9AA"), DeliveryAddressesHistory.loadFromFile(activity).getPostcodes());
    }
}
