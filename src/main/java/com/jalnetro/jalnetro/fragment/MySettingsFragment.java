/*
 * Shows the settings menu and carries out logout. Each tap on a row except feedback and logout
 * calls MainActivity.showFragment with one FragmentOptions id. The feedback row starts an email
 * intent. Logout asks for confirmation, then sends the device's push token to the server when one
 * is stored and waits for the reply, or wipes local user data at once when none is stored. When a
 * request was sent, the UpdateUserInfoResponse reply wipes the data whatever its result. A swipe
 * right on the root view or on three of the labels goes back to the restaurant main menu.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.listeners.OnFragmentReceivedResponseListener;
import com.jalnetro.jalnetro.listeners.OnSwipeTouchListener;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.IWaiterRequest;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.ServerResponse;
import com.jalnetro.jalnetro.other.Settings;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.response.UpdateUserInfoResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings menu. Each row opens another screen through MainActivity.showFragment by its
 * FragmentOptions id; logging out is the only row that talks to the server.
 */
public class MySettingsFragment extends BaseFragment implements OnBackButtonPressedListener, OnFragmentReceivedResponseListener {

    private static final String TAG = "NewOrderFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IWLogs.d(TAG, "onCreateView() called");
        View v = inflater.inflate(R.layout.my_settings_fragment_layout, container, false);
        TextView mySettingsTv = (TextView) v.findViewById(R.id.my_settings_title);
        mySettingsTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        TextView restaurantInfoTv = (TextView) v.findViewById(R.id.my_settings_restaurant_info_tv);
        restaurantInfoTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        TextView myCreditCardTv = (TextView) v.findViewById(R.id.my_settings_credit_card_tv);
        myCreditCardTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        TextView myProfileTv = (TextView) v.findViewById(R.id.my_settings_my_profile_tv);
        TextView logOutTv = (TextView) v.findViewById(R.id.my_settings_log_out_tv);
        logOutTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        myProfileTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        TextView sendFeedbackTv = (TextView) v.findViewById(R.id.my_profile_send_feedback_tv);
        TextView terms = (TextView) v.findViewById(R.id.my_profile_terms_and_conditions_tv);


        sendFeedbackTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        terms.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());

        FrameLayout mSendFeedbackFrame = (FrameLayout) v.findViewById(R.id.my_settings_send_us_feedback);
        FrameLayout mTermsAndConditions = (FrameLayout) v.findViewById(R.id.my_settings_terms_and_conditions);
        FrameLayout mMyProfileFrame = (FrameLayout) v.findViewById(R.id.my_settings_my_profile);
        FrameLayout mRestInfoFrame = (FrameLayout) v.findViewById(R.id.my_settings_restaurant_info);
        FrameLayout mMyCreditCardsFrame = (FrameLayout) v.findViewById(R.id.my_settings_my_credit_cards);
        FrameLayout logOutFrame = (FrameLayout) v.findViewById(R.id.my_settings_log_out);

        // Feedback is handled on the device by starting an email intent, not by a server request.
        mSendFeedbackFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_SEND);
                // The "message/rfc822" type limits the chooser to apps that handle email.
                i.setType("message/rfc822");
                // EXTRA_EMAIL takes an array of recipient addresses, not a single string.
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_feedback_subject));
                i.putExtra(Intent.EXTRA_TEXT, getString(R.string.settings_feedback_text) + " ");
                // If no activity can take the intent, startActivity throws and a short toast is
                // shown instead.
                try {
                    startActivity(Intent.createChooser(i, getString(R.string.settings_email_chooser_title)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), getString(R.string.settings_no_email_clients), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The profile, restaurant info, credit card and terms rows only switch fragments through
        // MainActivity.
        mMyProfileFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showFragment(FragmentOptions.ID_MY_PROFILE);
            }
        });

        mRestInfoFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showFragment(FragmentOptions.ID_REST_INFO);
            }
        });

        mMyCreditCardsFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showFragment(FragmentOptions.ID_ADD_CREDIT_CARD);
            }
        });


        // Tapping logout only opens the confirmation dialog; nothing is removed until the user
        // confirms.
        logOutFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOut();
            }
        });


        // One listener instance is shared by the root view and three text views, so a swipe right
        // on any of them goes back.
        OnSwipeTouchListener backListener = new OnSwipeTouchListener() {
            @Override
            public void onSwipeRight() {
                onBackButtonPressed();
            }
        };

        mTermsAndConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).showFragment(FragmentOptions.ID_TERMS_AND_CONDITIONS);
            }
        });


        mySettingsTv.setOnTouchListener(backListener);
        myCreditCardTv.setOnTouchListener(backListener);
        restaurantInfoTv.setOnTouchListener(backListener);
        v.setOnTouchListener(backListener);

        return v;
    }

    public static MySettingsFragment newInstance() {

        // Arguments are an empty Bundle; the fragment takes no parameters.
        MySettingsFragment f = new MySettingsFragment();
        Bundle bdl = new Bundle();

        f.setArguments(bdl);
        return f;
    }

    private void logOut() {
        // Only the yes button has a handler, which starts the logout; the no button has none.
        Util.showDialog(getString(R.string.settings_logout), getString(R.string.settings_logout_msg), getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                tryRunLogoutRequest();
            }
        }, getString(R.string.dialog_btn_yes_cap), null, getString(R.string.dialog_btn_no_cap));
    }

    private void logoutFromFacebook() {
        // Ends the Facebook login session held by the Facebook SDK's LoginManager.
        LoginManager.getInstance().logOut();
    }

    /**
     * Local data, the Facebook session and stored settings are wiped after navigating to the
     * restaurant main menu. Clearing the registration flag comes before settings.clear().
     */
    private void deleteUserData() {
        Settings settings = new Settings(getActivity());
        ProfileUtils.deleteUserData(getActivity());
        // Drops the order list kept on the application object.
        getApplication().setOrderList(null);
        logoutFromFacebook();
        ((MainActivity) getActivity()).showFragment(FragmentOptions.ID_RESTAURANT_MAIN_MENU_FRAGMENT);
        settings.setGCMRegistrationIDSended(false);
        settings.clear();
    }

    private Settings tryRunLogoutRequest() {
        Settings settings = new Settings(getActivity());
        // A stored push registration ID means the server knows this device, so it is sent as
        // logoutDeviceToken; without one the data is wiped locally at once.
        if (!TextUtils.isEmpty(settings.getGCMRegistrationID())) {
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("logoutDeviceToken", settings.getGCMRegistrationID());
            Util.addDeviceInfoToParams(params);
            // This is the same request type MyProfileFragment uses to update user info, so the
            // reply arrives as UpdateUserInfoResponse.
            new IWaiterRequest(IWaiterRequest.ID_UPDATE_USER_INFO, params, this, getActivity()).makeRequest();
        } else {
            // With no token to unregister, no request is made and the wipe runs immediately.
            deleteUserData();
        }
        // Returns the Settings instance it read the registration ID from.
        return settings;
    }

    @Override
    public void onBackButtonPressed() {
        IWLogs.d(TAG, "onBackButtonPressed() called");
        ((MainActivity) getActivity()).showFragment(FragmentOptions.ID_RESTAURANT_MAIN_MENU_FRAGMENT);
    }

    @Override
    public void OnFragmentReceivedResponse(ServerResponse serverResponse) {
        // Only the logout reply is handled; any other response type is ignored.
        if (serverResponse instanceof UpdateUserInfoResponse) {
            onUserInfoUpdated((UpdateUserInfoResponse) serverResponse);
        }

    }

    private void onUserInfoUpdated(UpdateUserInfoResponse response) {
        // The wipe runs before the result is checked, so the user is logged out locally even when
        // the server reports failure; the result is only logged.
        deleteUserData();
        if (response.isResultIsOK()) {
            IWLogs.d(TAG, "Logut request SUCCESS");
        } else {
            IWLogs.w(TAG, "Logut request FAILED");
        }
    }


}
