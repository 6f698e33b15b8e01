/*
 * Edits the signed-in user's saved profile (name, address, phone and, when the restaurant
 * delivers, a postcode picked from a spinner) and syncs it with the server through IWaiterRequest.
 * onCreateView wires the views, sends the zip code request and puts a one-entry adapter on the
 * spinner; both server replies come back through OnFragmentReceivedResponse. The isPostCodesLoaded
 * flag keeps the completion prompt from showing until the zip code reply has rebuilt the spinner.
 * The field values are reloaded from ProfileUtils each time the prompt check runs. Leaving goes to
 * the thank-you screen or to settings, depending on the application's previous fragment id.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.adapters.MyProfilePostCodesSpinnerAdaper;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.listeners.OnFragmentReceivedResponseListener;
import com.jalnetro.jalnetro.listeners.OnSwipeTouchListener;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.IWaiterRequest;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.ServerResponse;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.response.GetRestaurantZipCodesByIdResponse;
import com.jalnetro.jalnetro.response.UpdateUserInfoResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Profile editor. Postcodes are fetched from the server and shown only when the restaurant can
 * deliver; saving sends the user info update and stores the profile locally only after the server
 * reports success.
 */
public class MyProfileFragment extends BaseFragment implements OnBackButtonPressedListener, OnFragmentReceivedResponseListener {

    private static final String TAG = "MyProfileFragment";
    private EditText mMyProfileNameEt;
    private EditText mMyProfileAddressEt;
    private EditText mMyProfilePhoneEt;
    private Button mOkBtn;
    private TextView mEmailTv;

    private Spinner mMyProfilePostcodeSpinner;
    private MyProfilePostCodesSpinnerAdaper mAdapter;

    /**
     * Backing list for the spinner adapter; initPostcodes puts the saved postcode (or "") at index
     * 0, and the zip code reply replaces the whole list.
     */
    private ArrayList<String> mPostCodes = new ArrayList<>();
    /**
     * False from getPostCodes until the zip code reply has been handled; while false,
     * showProfileCompleteDialog only refreshes the fields.
     */
    private boolean isPostCodesLoaded;
    /**
     * Wraps the postcode label and spinner so both are hidden together when the restaurant cannot
     * deliver.
     */
    private View mMyProfilePostcodeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IWLogs.d(TAG, "onCreateView() called");
        View v = inflater.inflate(R.layout.my_profile_fragment_layout, container, false);
        TextView myProfileTv = (TextView) v.findViewById(R.id.my_profile_title_tv);
        myProfileTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());

        mEmailTv = (TextView) v.findViewById(R.id.my_profile_email_tv);
        mOkBtn = (Button) v.findViewById(R.id.my_profile_ok_btn);
        mEmailTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());

        mMyProfileNameEt = (EditText) v.findViewById(R.id.my_profile_name_et);
        mMyProfileNameEt.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        mMyProfileAddressEt = (EditText) v.findViewById(R.id.my_profile_address_et);
        mMyProfileAddressEt.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        mMyProfilePhoneEt = (EditText) v.findViewById(R.id.my_profile_phone_et);
        mMyProfilePhoneEt.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());

        mMyProfilePostcodeSpinner = (Spinner) v.findViewById(R.id.my_profile_postcode_spinner);
        mMyProfilePostcodeLayout = v.findViewById(R.id.my_profile_postcode_ll);

        mOkBtn.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        ((TextView) v.findViewById(R.id.my_profile_name_tv)).setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        ((TextView) v.findViewById(R.id.my_profile_address_tv)).setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        ((TextView) v.findViewById(R.id.my_profile_postcode_tv)).setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        ((TextView) v.findViewById(R.id.my_profile_phone_tv)).setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        // Swiping right anywhere on the root view leaves the screen the same way the back button
        // does.
        v.findViewById(R.id.my_profile_root_view).setOnTouchListener(new OnSwipeTouchListener() {
            @Override
            public void onSwipeRight() {
                onBackButtonPressed();
            }
        });
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the phone field is validated here; on failure the field shows its error and
                // no request is sent.
                if (isTelNumberFilledCorrectly(mMyProfilePhoneEt)) {

                    updateUserInfo(mMyProfileNameEt.getText().toString(), mMyProfileAddressEt.getText().toString(), mMyProfilePhoneEt.getText().toString(), getPostcode());
                }
            }
        });

        // The request is sent first, but initPostcodes then gives the spinner an adapter at once,
        // so mAdapter is set when onResume calls fillProfile, which can happen before the reply
        // arrives.
        getPostCodes();
        initPostcodes();

        return v;
    }

    private void initPostcodes() {
        // The delivery flag comes from the restaurant bean held by the application.
        if (isDeliveryPossible()) {
            mMyProfilePostcodeLayout.setVisibility(View.VISIBLE);
            String postcode = ProfileUtils.getProfilePostcode(getActivity());
            if (Util.isEmptyProfileString(postcode)) {
                postcode = "";
            }
            // Until the server list arrives, the spinner holds just this one entry, e.g. ["" ] for
            // a profile with no saved postcode.
            mPostCodes.add(0, postcode);
            mAdapter = new MyProfilePostCodesSpinnerAdaper(getMainActivity(), mPostCodes, IWaiterFonts.get(getActivity()).getDaxCompactMedium(), 22);
            mAdapter.setDropDownViewResource(R.layout.delivery_price_spinner_dropdown_item);
            mMyProfilePostcodeSpinner.setAdapter(mAdapter);
        } else {
            mMyProfilePostcodeLayout.setVisibility(View.GONE);
        }

    }

    private boolean isDeliveryPossible() {
        return getApplication().getRestaurantBean().isCanDelivery();
    }

    private String getPostcode() {
        // Returns the string at the spinner's current position, so it reflects whichever adapter
        // was set most recently.
        return (String) mMyProfilePostcodeSpinner.getSelectedItem();
    }

    @Override
    public void onResume() {
        IWLogs.d(TAG, "onResume() called");
        showProfileCompleteDialog();
        super.onResume();
    }

    /**
     * fillProfile runs before the check, so every call reloads the fields from the saved profile
     * even when no dialog follows.
     */
    private void showProfileCompleteDialog() {
        String percentage = fillProfile();
        // Coming from the thank-you screen suppresses the prompt, and showPreviousFragment returns
        // there in that case. The dialog can run twice, from onResume and from the postcode
        // response, but it is skipped in onResume until the postcodes have loaded.
        if (!percentage.equals("100%") && getApplication().getPreviousFragmentId() != FragmentOptions.ID_THANK_YOU_FOR_ORDER_FRAGMENT && isPostCodesLoaded) {
            // Builds e.g. "<prefix> 60% <suffix>" from the two string resources.
            String message = getString(R.string.my_profile_complete_msg_prefix) + " " + percentage + " " + getString(R.string.my_profile_complete_msg_suffix);

            // The yes button has an empty handler, so the user stays here to finish the profile;
            // the no button leaves through onBackButtonPressed.
            Util.showDialog(null, message, getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }, getString(R.string.dialog_btn_yes_cap), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onBackButtonPressed();
                }
            }, getString(R.string.dialog_btn_no_cap));
        }
    }

    public static MyProfileFragment newInstance() {

        // Arguments are an empty Bundle; the fragment reads all its data from ProfileUtils and the
        // application.
        MyProfileFragment f = new MyProfileFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }

    // Fills the fields from the saved profile and returns how complete it is, e.g. "75%".
    private String fillProfile() {
        mEmailTv.setText(ProfileUtils.getProfileEmail(getActivity()));
        String name = ProfileUtils.getProfileName(getActivity());
        String address = ProfileUtils.getProfileAddress(getActivity());
        String phone = ProfileUtils.getProfilePhone(getActivity());
        String postcode = ProfileUtils.getProfilePostcode(getActivity());

        IWLogs.d(getClass().toString(), name + " " + address + " " + phone);

        // The count starts at 1 before any field is checked, so an empty profile with delivery
        // gives 1*100/5 = 20%, and name plus phone without delivery gives 3*100/4 = 75%.
        int filledFields = 1;
        if (!Util.isEmptyProfileString(name)) {
            filledFields++;
            mMyProfileNameEt.setText(name);
        } else {
            mMyProfileNameEt.setText("");
        }
        if (!Util.isEmptyProfileString(address)) {
            filledFields++;
            mMyProfileAddressEt.setText(address);
        } else {
            mMyProfileAddressEt.setText("");
        }
        if (!Util.isEmptyProfileString(phone)) {
            filledFields++;
            mMyProfilePhoneEt.setText(phone);
        } else {
            mMyProfilePhoneEt.setText("");
        }
        // The postcode counts only when delivery is possible; its spinner index comes from the
        // adapter lookup, and otherwise index 0, the saved-or-empty entry, is selected.
        if (isDeliveryPossible() && !Util.isEmptyProfileString(postcode)) {
            filledFields++;
            mMyProfilePostcodeSpinner.setSelection(mAdapter.getIdxByPostcode(postcode));
        } else {
            mMyProfilePostcodeSpinner.setSelection(0);
        }



        int count;

        // The total is 5 with the postcode field and 4 without it, so only every tracked field
        // filled gives exactly "100%".
        if (isDeliveryPossible()) {
            count = 5;
        } else {
            count = 4;
        }

        String percentage = filledFields * 100 / count + "%";
        return percentage;
    }

    private boolean isTelNumberFilledCorrectly(EditText tel) {
        // The length counts every character in the field, not just digits; 4 to 15 characters
        // pass, so "123" fails the minimum and a 16-character entry fails the maximum.
        if(tel.getText().length()<4){
            tel.setError("Please enter a valid phone number (minimum of 4 digits)");
            return false;
        }
        if(tel.getText().length()>15){
            tel.setError("Please enter a valid phone number (maximum of 15 digits)");
            return false;
        }else {
            return true;
        }
    }


    @Override
    public void onPause() {
        IWLogs.d(TAG, "onPause() called");
        super.onPause();
    }

    private void updateUserInfo(String name, String address, String phone, String postcode) {
        // The warning appears only when all three fields are empty; any one filled field is enough
        // to send the update, and the postcode is not checked here.
        if (name.isEmpty() && address.isEmpty() && phone.isEmpty()) {
            Util.showDialog(getString(R.string.my_profile_dialog_title), getString(R.string.my_profile_epty_fields_msg),
                    getActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, getString(R.string.dialog_btn_ok_cap), null, null);
        } else {
            // LinkedHashMap keeps the parameters in insertion order; only name, address and phone
            // go in, and the postcode is stored locally on success.
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("name", name);
            params.put("address", address);
            params.put("phone", phone);
            Util.addDeviceInfoToParams(params);
            // Passing this as the listener routes the reply to OnFragmentReceivedResponse.
            new IWaiterRequest(IWaiterRequest.ID_UPDATE_USER_INFO, params, this, getActivity()).makeRequest();
        }

    }

    private void getPostCodes() {
        // Reset before sending so that a repeated call holds the prompt back until this reply is
        // handled.
        isPostCodesLoaded = false;
        new IWaiterRequest(IWaiterRequest.ID_GET_RESTAURANT_ZIP_CODES_BY_ID, null, this, getActivity()).makeRequest();
    }

    @Override
    public void onBackButtonPressed() {
        IWLogs.d(TAG, "onBackButtonPressed() called");
        // getActivity is null once the fragment is detached, and then the call does nothing.
        if (getActivity() != null) {
            showPreviousFragment();
        }
    }

    private void showPreviousFragment() {
        int previousFragmentId = getApplication().getPreviousFragmentId();

        // Returns to the thank-you screen when the user came from there; every other origin goes
        // to settings.
        if (previousFragmentId == FragmentOptions.ID_THANK_YOU_FOR_ORDER_FRAGMENT) {
            ((MainActivity) getActivity()).showFragment(FragmentOptions.ID_THANK_YOU_FOR_ORDER_FRAGMENT);
        } else {
            ((MainActivity) getActivity()).showFragment(FragmentOptions.ID_MY_SETTINGS);
        }
    }

    private void onUserInfoUpdated(UpdateUserInfoResponse response) {
        if (response.isResultIsOK()) {
            // Saves the field texts as they are when the reply arrives, together with the
            // spinner's current selection.
            ProfileUtils.saveUser(getActivity(), mMyProfileNameEt.getText().toString(), mMyProfileAddressEt.getText().toString(), mMyProfilePhoneEt.getText().toString(), getPostcode());
            showPreviousFragment();
        } else {
            // On failure the user stays on the screen with the edits kept and sees a red error
            // dialog.
            Util.showDialog(getString(R.string.my_profile_dialog_title), getString(R.string.my_profile_dialog_updating_info_error),
                    getActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, getString(R.string.dialog_btn_ok_cap), null, null, Util.RED);
        }
    }

    @Override
    public void OnFragmentReceivedResponse(ServerResponse serverResponse) {
        if (serverResponse instanceof GetRestaurantZipCodesByIdResponse) {
            // The server's zip codes replace the one-entry list built by initPostcodes.
            mPostCodes = new ArrayList<>(Arrays.asList(((GetRestaurantZipCodesByIdResponse) serverResponse).getZipCodes()));
            String postcode = ProfileUtils.getProfilePostcode(getActivity());
            if (Util.isEmptyProfileString(postcode)) {
                postcode = "";
            }
            // The saved postcode is always in the list: server [A, B] with nothing saved becomes
            // ["", A, B], while a saved B leaves [A, B] unchanged.
            if (!mPostCodes.contains(postcode))
                mPostCodes.add(0, postcode);
            // A new adapter is built whenever the reply arrives, even when the postcode layout is
            // hidden.
            mAdapter = new MyProfilePostCodesSpinnerAdaper(getMainActivity(), mPostCodes, IWaiterFonts.get(getActivity()).getDaxCompactMedium(), 22);
            mAdapter.setDropDownViewResource(R.layout.delivery_price_spinner_dropdown_item);
            mMyProfilePostcodeSpinner.setAdapter(mAdapter);
            isPostCodesLoaded = true;

            // The prompt check runs now that loading is done; its fillProfile call selects the
            // saved postcode in the new adapter.
            showProfileCompleteDialog();
        } else if (serverResponse instanceof UpdateUserInfoResponse) {
            // Reply to the save request sent by updateUserInfo.
            onUserInfoUpdated((UpdateUserInfoResponse) serverResponse);
        }

    }

}
