package com.jalnetro.jalnetro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.braintreegateway.encryption.Braintree;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.listeners.OnFragmentReceivedResponseListener;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWaiterRequest;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.ServerResponse;
import com.jalnetro.jalnetro.response.UpdateCreditCardResponse;

import io.card.payment.CardIOActivity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This fragment used to add the user's credit card, typed in or scanned with card.io. The card is
 * sent encrypted to User/UpdateCreditCard; afterwards the order payment goes on to the CVV screen,
 * or the user returns to the settings or the main menu when the card was added from there.
 */
public class AddCreditCardFragment extends BaseFragment implements OnBackButtonPressedListener, OnFragmentReceivedResponseListener {

    /**
     * Request code of the card.io scan; its result is handled by MainActivity.onActivityResult.
     */
    private static final int SCAN_CARD_REQUEST_CODE = 112;

    private EditText mCardNumberEt;
    private EditText mMonthEt;
    private EditText mYearEt;

    public static AddCreditCardFragment newInstance() {
        AddCreditCardFragment fragment = new AddCreditCardFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.add_credit_card_fragment_layout, container, false);
        mCardNumberEt = (EditText) v.findViewById(R.id.add_credit_card_number_et);
        mMonthEt = (EditText) v.findViewById(R.id.add_credit_card_month_et);
        mYearEt = (EditText) v.findViewById(R.id.add_credit_card_year_et);
        Button scanBtn = (Button) v.findViewById(R.id.add_credit_card_scan_btn);
        Button saveBtn = (Button) v.findViewById(R.id.add_credit_card_save_btn);

        scanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);
                // The expiry is required so that a scan can fill in the month and year fields as
                // well.
                scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
                // This is started on the activity rather than the fragment, so MainActivity sees
                // this request code unchanged and has to pass the result to onCreditCardScanned.
                getActivity().startActivityForResult(scanIntent, SCAN_CARD_REQUEST_CODE);
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClicked();
            }
        });

        return v;
    }

    /**
     * Fills the fields with a card.io scan result.
     * @param number - the card number, may contain spaces.
     * @param month - the expiry month, two digits.
     * @param year - the expiry year, two digits.
     */
    public void onCreditCardScanned(String number, String month, String year) {
        mCardNumberEt.setText(number);
        mMonthEt.setText(month);
        mYearEt.setText(year);
    }

    /**
     * Checks the fields and sends the encrypted card; a wrong field is marked and nothing is sent.
     */
    private void onSaveClicked() {
        // Spaces are stripped, so a scanned "4111 1111 1111 1111" becomes 16 digits and passes the
        // 12 to 19 digit check.
        String number = mCardNumberEt.getText().toString().replace(" ", "");
        String month = mMonthEt.getText().toString();
        String year = mYearEt.getText().toString();

        // The checks stop at the first wrong field, so only one error is marked at a time.
        if (!number.matches("\\d{12,19}")) {
            mCardNumberEt.setError(getString(R.string.add_credit_card_wrong_number));
        } else if (!month.matches("0[1-9]|1[0-2]")) {
            mMonthEt.setError(getString(R.string.add_credit_card_wrong_month));
        } else if (!year.matches("\\d{2}")) {
            mYearEt.setError(getString(R.string.add_credit_card_wrong_year));
        } else {
            Braintree braintree = getApplication().getBraintree();
            // Each field is encrypted on its own with the application's Braintree instance before
            // it is put into the request.
            Map<String, Object> params = new LinkedHashMap<String, Object>();
            params.put("number", braintree.encrypt(number));
            params.put("expirationMonth", braintree.encrypt(month));
            params.put("expirationYear", braintree.encrypt(year));
            new IWaiterRequest(IWaiterRequest.ID_UPDATE_CREDIT_CARD, params, this, getActivity()).makeRequest();
        }
    }

    private void onCreditCardUpdated(UpdateCreditCardResponse response) {
        if (response.isResultIsOK()) {
            // The number returned by the server is stored, not the one that was typed.
            ProfileUtils.saveProfileIWaiterCCNumber(getActivity(), response.getCreditCardNumber());

            // The settings and the main menu are kept as the previous fragment when they
            // open this screen; from any other screen an order is being paid.
            int previousFragmentId = getApplication().getPreviousFragmentId();
            if (previousFragmentId == FragmentOptions.ID_MY_SETTINGS || previousFragmentId == FragmentOptions.ID_RESTAURANT_MAIN_MENU_FRAGMENT) {
                getMainActivity().showFragment(previousFragmentId);
            } else {
                getMainActivity().showFragment(FragmentOptions.ID_CVV);
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.add_credit_card_error_prefix) + ": " + response.getErrorString(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackButtonPressed() {
        // Back discards the entry and returns to the stored previous fragment, whichever it is.
        getMainActivity().showFragment(getApplication().getPreviousFragmentId());
    }

    @Override
    public void OnFragmentReceivedResponse(ServerResponse serverResponse) {
        // Other response types are ignored.
        if (serverResponse instanceof UpdateCreditCardResponse) {
            onCreditCardUpdated((UpdateCreditCardResponse) serverResponse);
        }
    }
}
