/*
 * Collects a delivery telephone, address and postcode, stores them on the application object and
 * then moves on to payment. The postcode comes from a spinner of delivery-price entries when the
 * restaurant has any, otherwise from a free-text field. initPostcodes makes that choice, and
 * getPostcode, setPostcode and isZipCodeAvailable all read from the widget it picked. Fields are
 * prefilled from the saved profile and get autocomplete suggestions from an address history loaded
 * in onCreateView. If validation fills a profile field that was empty, a user-info request is sent
 * first, and the next screen is chosen only when its response arrives in
 * OnFragmentReceivedResponse.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.adapters.DeliveryPriceSpinnerAdaper;
import com.jalnetro.jalnetro.beans.DeliveryPriceBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.listeners.OnFragmentReceivedResponseListener;
import com.jalnetro.jalnetro.other.DeliveryAddressesHistory;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.IWaiterRequest;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.ServerResponse;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.response.UpdateUserInfoResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class DeliveryAddressFragment extends BaseFragment implements OnBackButtonPressedListener, OnFragmentReceivedResponseListener {
    private static final String TAG = "DeliveryAddressFragment";
    /**
     * Delivery-price entries from the restaurant bean. An empty list switches the screen to
     * free-text postcode entry.
     */
    private ArrayList<DeliveryPriceBean> mDeliveryPrices;
    private Spinner mDeliveryPostcodeSpinner;
    private AutoCompleteTextView mDeliveryTelephoneEt;
    private AutoCompleteTextView mDeliveryAddressEt;
    private AutoCompleteTextView mDeliveryPostcodeEt;
    private DeliveryAddressesHistory mHistoryHelper;
    private TextView mValidateTv;
    /**
     * Created only in spinner mode, so every use of it is guarded by isHasDeliveryPrices.
     */
    private DeliveryPriceSpinnerAdaper mAdapter;

    public DeliveryAddressFragment() {
    }

    /**
     * The argument bundle is empty; the fragment takes all its data from the application object
     * and the profile.
     */
    public static DeliveryAddressFragment newInstance() {
        DeliveryAddressFragment f = new DeliveryAddressFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        IWLogs.d(TAG, "onCreateView called");

        // This has to be set before initPostcodes and setupautoFill run, because
        // isHasDeliveryPrices calls isEmpty on it.
        mDeliveryPrices = getApplication().getRestaurantBean().getDeliveryPrices(true, true);

        final View rootView = inflater.inflate(R.layout.delivery_address_fragment_layout, container, false);
        // The history helper feeds the autocomplete adapters in setupautoFill, and onValidate
        // appends to it and writes it back to file.
        mHistoryHelper = DeliveryAddressesHistory.loadFromFile(getActivity());

        mValidateTv = (TextView) rootView.findViewById(R.id.delivery_address_validate_tv);

        mDeliveryTelephoneEt = (AutoCompleteTextView) rootView.findViewById(R.id.delivery_address_telephone_et);
        mDeliveryAddressEt = (AutoCompleteTextView) rootView.findViewById(R.id.delivery_address_address_et);
        mDeliveryPostcodeEt = (AutoCompleteTextView) rootView.findViewById(R.id.delivery_address_postcode_et);
        mDeliveryPostcodeSpinner = (Spinner) rootView.findViewById(R.id.delivery_address_postcode_spinner);
        // Builds a keyboard chain: Next on telephone focuses address, and Next on address focuses
        // postcode. Done on postcode submits the form.
        mDeliveryTelephoneEt.setOnEditorActionListener(new CustomEditorActionListener(mDeliveryAddressEt));
        mDeliveryAddressEt.setOnEditorActionListener(new CustomEditorActionListener(mDeliveryPostcodeEt));
        mValidateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeliveryAddressFragment.this.onValidate();
            }
        });

        mDeliveryPostcodeEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean handled = false;
                // Other IME actions return false so the framework's default handling still
                // applies.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    DeliveryAddressFragment.this.onValidate();
                    handled = true;
                }
                return handled;
            }
        });

        // initPostcodes must run before setupautoFill, since setPostcode needs mAdapter in spinner
        // mode.
        initPostcodes();
        setupFonts(rootView);
        setupautoFill();

        return rootView;
    }

    private void setupFonts(View rootView) {
        Typeface font = IWaiterFonts.get(getActivity()).getDaxCompactRegular();
        mDeliveryTelephoneEt.setTypeface(font);
        mDeliveryAddressEt.setTypeface(font);
        mDeliveryPostcodeEt.setTypeface(font);
        // On focus change, each field shows its history dropdown if it is empty.
        mDeliveryPostcodeEt.setOnFocusChangeListener(new OnEditTextFocused());
        mDeliveryTelephoneEt.setOnFocusChangeListener(new OnEditTextFocused());
        mDeliveryAddressEt.setOnFocusChangeListener(new OnEditTextFocused());
        ((TextView) rootView.findViewById(R.id.delivery_address_telephone_tv)).setTypeface(font);
        ((TextView) rootView.findViewById(R.id.delivery_address_address_tv)).setTypeface(font);
        ((TextView) rootView.findViewById(R.id.delivery_address_postcode_tv)).setTypeface(font);
        ((TextView) rootView.findViewById(R.id.delivery_address_title_tv)).setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        mValidateTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
    }

    private void initPostcodes() {
        // Exactly one postcode widget is visible, and it matches the mode the other postcode
        // methods read from.
        if (!isHasDeliveryPrices()) {
            mDeliveryPostcodeSpinner.setVisibility(View.GONE);
            mDeliveryPostcodeEt.setVisibility(View.VISIBLE);
        } else {
            mDeliveryPostcodeSpinner.setVisibility(View.VISIBLE);
            mDeliveryPostcodeEt.setVisibility(View.GONE);
            mAdapter = new DeliveryPriceSpinnerAdaper(getMainActivity(), mDeliveryPrices, IWaiterFonts.get(getActivity()).getDaxCompactRegular(), 18);
            mAdapter.setDropDownViewResource(R.layout.delivery_price_spinner_dropdown_item);
            mDeliveryPostcodeSpinner.setAdapter(mAdapter);
        }
    }

    private boolean isHasDeliveryPrices() {
        return !mDeliveryPrices.isEmpty();
    }

    private void setPostcode(final String postcode) {
        if (isHasDeliveryPrices()) {
            // A negative index means the adapter has no entry for this postcode.
            final int idx = mAdapter.getIdxByPostcode(postcode);
            if (idx < 0) {
                // not found in the predefined postCodes
                IWLogs.e(TAG, "Could not find postcode: " + postcode + " in: " + TextUtils.join(", ", mAdapter.getDeliveryPrices()));
                // An unknown, non-empty profile postcode is appended to the adapter with
                // addZeroPostCode and left unselected. An empty string only logs the error.
                if (!TextUtils.isEmpty(postcode)) {
                    mAdapter.addZeroPostCode(postcode);
                }
            } else {
                mDeliveryPostcodeSpinner.setSelection(idx);
            }
        } else {
            // In free-text mode the value is copied as is, so an empty string clears the field.
            mDeliveryPostcodeEt.setText(postcode);
        }
    }

    private String getPostcode() {
        // Spinner mode returns the zip code of the selected entry, and free-text mode returns the
        // raw typed text.
        return isHasDeliveryPrices() ? ((DeliveryPriceBean) mDeliveryPostcodeSpinner.getSelectedItem()).getZipCode() : mDeliveryPostcodeEt.getText().toString();
    }

    private void onValidate() {
        // isZipCodeAvailable is checked again in the else-if, so which branch runs depends on both
        // checks.
        if (fieldsValidated() && isZipCodeAvailable()) {
            final String code = getPostcode();
            final String addr = mDeliveryAddressEt.getText().toString();
            final String phone = mDeliveryTelephoneEt.getText().toString();

            boolean updateProfile = false;

            // Profile values are filled only when empty and are never overwritten. For example, a
            // profile with a phone but no address saves only the address, and the update request
            // is still sent.
            if (Util.isEmptyProfileString(ProfileUtils.getProfilePhone(getActivity()))) {
                ProfileUtils.saveProfilePhone(getActivity(), phone);
                updateProfile = true;
            }
            if (Util.isEmptyProfileString(ProfileUtils.getProfileAddress(getActivity()))) {
                ProfileUtils.saveProfileAddress(getActivity(), addr);
                updateProfile = true;
            }
            if (Util.isEmptyProfileString(ProfileUtils.getProfilePostcode(getActivity()))) {
                ProfileUtils.saveProfilePostcode(getActivity(), code);
                updateProfile = true;
            }
            // The application always receives the values from the form, whatever the profile
            // already held.
            getApplication().setDeliveryPostcode(code);
            getApplication().setDeliveryAddress(addr);
            getApplication().setDeliveryTelephone(phone);
            // Only spinner mode sets a delivery price. Free-text mode does not touch it.
            if (isHasDeliveryPrices()) {
                DeliveryPriceBean bean = (DeliveryPriceBean) mDeliveryPostcodeSpinner.getSelectedItem();
                getApplication().setDeliveryPrice(bean.getPrice());
            }
            // The entry is added to the in-memory history before it is saved, so the next
            // setupautoFill includes it.
            mHistoryHelper.addToHistory(addr, phone, code);
            mHistoryHelper.saveToFile(getActivity());
            Util.hideKeyboard(getActivity(), mDeliveryPostcodeEt);
            Util.hideKeyboard(getActivity(), mDeliveryAddressEt);
            Util.hideKeyboard(getActivity(), mDeliveryTelephoneEt);

            if (updateProfile) {
                // The request carries name, address and phone. The postcode is saved locally only.
                // LinkedHashMap keeps the parameters in insertion order.
                final Map<String, Object> params = new LinkedHashMap<>();
                params.put("name", ProfileUtils.getProfileName(getActivity()));
                params.put("address", ProfileUtils.getProfileAddress(getActivity()));
                params.put("phone", ProfileUtils.getProfilePhone(getActivity()));
                Util.addDeviceInfoToParams(params);
                // Passing this as the listener routes the reply to OnFragmentReceivedResponse, and
                // gotoNextScreen waits until then.
                final IWaiterRequest iWaiterRequest = new IWaiterRequest(IWaiterRequest.ID_UPDATE_USER_INFO, params, this, getActivity());
                iWaiterRequest.makeRequest();
            } else {
                gotoNextScreen();
            }

        } else if (!isZipCodeAvailable()) {
            // Yes turns delivery off and goes back. No returns to the restaurant main menu.
            Util.showDialog(getString(R.string.dilog_error_title), getString(R.string.delivery_dialog_wrong_postcode), getActivity(),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            DeliveryAddressFragment.this.getApplication().setWantDelivery(false);
                            DeliveryAddressFragment.this.onBackButtonPressed();
                        }
                    },

                    getString(R.string.dialog_btn_yes_cap), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            DeliveryAddressFragment.this.getMainActivity().showFragment(FragmentOptions.ID_RESTAURANT_MAIN_MENU_FRAGMENT);
                        }
                    }, getString(R.string.dialog_btn_no_cap));

        } else {
            // Reached when a field is empty. The OK button only closes the dialog and leaves the
            // input as it was.
            Util.showDialog(getString(R.string.dilog_error_title), getString(R.string.delivery_address_verify_error_msg), getActivity(),

                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, getString(R.string.dialog_btn_ok_cap), null, null);
        }
    }

    /**
     * The add-card or CVV screen is used only when the restaurant offers a single payment method
     * of type 0. Which of the two depends on whether a card is saved. In all other cases the flow
     * goes to the payment method selection.
     */
    private void gotoNextScreen() {
        if (getApplication().getRestaurantBean().getPaymentMethodsList().size() == 1
                && getApplication().getRestaurantBean().getPaymentMethodsList().get(0).getPaymentMethodType() == 0) {
            if (ProfileUtils.isCardSaved(getActivity())) {
                getMainActivity().showFragment(FragmentOptions.ID_CVV);

            } else {
                getMainActivity().showFragment(FragmentOptions.ID_ADD_CREDIT_CARD);
            }

        } else {
            getMainActivity().showFragment(FragmentOptions.ID_SELECT_PAYMENT_METHOD);
        }
    }

    /**
     * Also runs from onStart, so profile values replace any text restored by the
     * framework. Fields with no usable profile value are cleared explicitly.
     */
    private void setupautoFill() {
        String address = ProfileUtils.getProfileAddress(getActivity());
        String phone = ProfileUtils.getProfilePhone(getActivity());
        String postcode = ProfileUtils.getProfilePostcode(getActivity());

        // The adapters are rebuilt from the history on every call, so entries added by onValidate
        // show up after the next onStart.
        mDeliveryAddressEt.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, mHistoryHelper.getAddresses()));
        mDeliveryTelephoneEt.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, mHistoryHelper.getPhones()));
        mDeliveryPostcodeEt.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, mHistoryHelper.getPostcodes()));

        // Util.isEmptyProfileString decides what counts as missing, and a missing value clears the
        // field.
        if (!Util.isEmptyProfileString(phone)) {
            mDeliveryTelephoneEt.setText(phone);
        } else {
            mDeliveryTelephoneEt.setText("");
        }

        if (!Util.isEmptyProfileString(address)) {
            mDeliveryAddressEt.setText(address);
        } else {
            mDeliveryAddressEt.setText("");
        }
        if (!Util.isEmptyProfileString(postcode)) {
            setPostcode(postcode);
        } else {
            // In spinner mode an empty postcode is never added as an entry. In free-text mode it
            // clears the field.
            setPostcode("");
        }
    }

    private boolean fieldsValidated() {
        // This only checks that each field is non-empty; there is no format check. In spinner mode
        // the postcode is always the selected entry's zip.
        return !mDeliveryTelephoneEt.getText().toString().isEmpty() && !mDeliveryAddressEt.getText().toString().isEmpty() && !getPostcode().isEmpty();
    }

    private boolean isZipCodeAvailable() {
        // In spinner mode the selected entry must have a non-zero restaurant id. Free-text mode
        // always passes.
        return isHasDeliveryPrices() ? ((DeliveryPriceBean) mDeliveryPostcodeSpinner.getSelectedItem()).getRestaurantId() != 0 : true;
    }

    /**
     * Also called from the wrong-postcode dialog after delivery has been switched off.
     */
    public void onBackButtonPressed() {
        getMainActivity().showFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Repeats the autofill on every start, so profile values replace any text left in the
        // fields.
        setupautoFill();
    }

    /**
     * The colour scheme Util.RED is passed only for the connection error. The profile has already
     * been saved locally, so retrying the submit will not resend it unless a field is still empty.
     */
    private void onUserInfoUpdated(UpdateUserInfoResponse response) {
        // The next screen is chosen only after the server confirms the update.
        if (response.isResultIsOK()) {
            gotoNextScreen();
        } else {
            Util.showDialog(getString(R.string.dilog_error_title), getString(R.string.dilog_connection_error_msg), getActivity(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }, getString(R.string.dialog_btn_ok_cap), null, null, Util.RED);
        }
    }

    @Override
    public void OnFragmentReceivedResponse(ServerResponse serverResponse) {
        // Other response types are ignored.
        if (serverResponse instanceof UpdateUserInfoResponse) {
            onUserInfoUpdated((UpdateUserInfoResponse) serverResponse);
        }
    }

    /**
     * Moves focus to a fixed view when the keyboard's Next action is used.
     */
    private class CustomEditorActionListener implements TextView.OnEditorActionListener {
        private final View mNextView;

        private CustomEditorActionListener(View nextView) {
            mNextView = nextView;
        }

        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            boolean handled = false;
            // Only Next is consumed. Any other action returns false.
            if (i == EditorInfo.IME_ACTION_NEXT) {
                mNextView.requestFocus();
                handled = true;
            }
            return handled;
        }
    }

    /**
     * Only the focus callback has any effect; the TextWatcher methods are empty.
     */
    private class OnEditTextFocused implements View.OnFocusChangeListener, TextWatcher {
        public OnEditTextFocused() {
        }

        public void onFocusChange(View v, boolean hasFocus) {
            // The cast holds because this listener is attached only to the three
            // AutoCompleteTextView fields.
            final AutoCompleteTextView tv = (AutoCompleteTextView) v;
            // hasFocus is not checked, so an empty field shows its dropdown both when it gains and
            // when it loses focus.
            if (tv.getText().length() == 0) {
                tv.showDropDown();
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
        }
    }
}
