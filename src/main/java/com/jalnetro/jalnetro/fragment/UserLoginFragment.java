package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.listeners.OnFragmentReceivedResponseListener;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterRequest;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.ServerResponse;
import com.jalnetro.jalnetro.response.GetCreditCardResponse;
import com.jalnetro.jalnetro.response.UserLoginResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This fragment used to log the user in with e-mail and password. MainActivity shows it instead of
 * a screen that needs a logged in user; after the log-in the token, the profile and the saved card
 * are stored and the screen that was asked for (the next fragment id) is opened.
 */
public class UserLoginFragment extends BaseFragment implements OnBackButtonPressedListener, OnFragmentReceivedResponseListener {

    private static final String TAG = "UserLoginFragment";

    private EditText mEmailEt;
    private EditText mPasswordEt;

    public static UserLoginFragment newInstance() {
        UserLoginFragment fragment = new UserLoginFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.user_login_fragment_layout, container, false);
        mEmailEt = (EditText) v.findViewById(R.id.user_login_email_et);
        mPasswordEt = (EditText) v.findViewById(R.id.user_login_password_et);
        Button loginBtn = (Button) v.findViewById(R.id.user_login_btn);

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginClicked();
            }
        });

        return v;
    }

    /**
     * Checks both fields and sends User/Login; a malformed e-mail or an empty password is marked
     * on its field and nothing is sent.
     */
    private void onLoginClicked() {
        // The e-mail is trimmed, so stray spaces don't fail the pattern. The password is sent
        // exactly as typed, spaces included.
        String email = mEmailEt.getText().toString().trim();
        String password = mPasswordEt.getText().toString();

        // Only the first wrong field is marked, so an empty password is flagged only once the
        // e-mail passes.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mEmailEt.setError(getString(R.string.user_login_wrong_email));
        } else if (password.isEmpty()) {
            mPasswordEt.setError(getString(R.string.user_login_empty_password));
        } else {
            Map<String, Object> params = new LinkedHashMap<String, Object>();
            params.put("email", email);
            params.put("password", password);
            new IWaiterRequest(IWaiterRequest.ID_USER_LOGIN, params, this, getActivity()).makeRequest();
        }
    }

    private void onUserLoggedIn(UserLoginResponse response) {
        if (response.isResultIsOK()) {
            // The token, e-mail and profile are all saved before the card request is sent.
            ProfileUtils.saveProfileIWaiterToken(getActivity(), response.getToken());
            ProfileUtils.saveProfileEmail(getActivity(), response.getEmail());
            ProfileUtils.saveUser(getActivity(), response.getName(), response.getAddress(), response.getPhone(), response.getPostcode());
            // The saved card is asked for with the new token; the next screen opens on its answer.
            new IWaiterRequest(IWaiterRequest.ID_GET_CREDIT_CARD, null, this, getActivity()).makeRequest();
        } else {
            // On failure nothing is stored, and the user stays on this screen.
            Toast.makeText(getActivity(), getString(R.string.user_login_error_prefix) + ": " + response.getErrorString(), Toast.LENGTH_LONG).show();
        }
    }

    private void onCreditCardReceived(GetCreditCardResponse response) {
        // A user without a saved card goes on as well; only a masked number is kept.
        if (response.isResultIsOK() && response.getCreditCardNumber() != null) {
            ProfileUtils.saveProfileIWaiterCCNumber(getActivity(), response.getCreditCardNumber());
        } else {
            IWLogs.d(TAG, "No saved credit card: " + response.getErrorString());
        }
        // Any card answer leads on, errors included, to the next fragment id stored before this
        // screen was shown.
        getMainActivity().showFragment(getApplication().getNextFragmentId());
    }

    @Override
    public void onBackButtonPressed() {
        // Backing out goes to the main menu, not to the screen that needed the log-in.
        getMainActivity().showFragment(FragmentOptions.ID_RESTAURANT_MAIN_MENU_FRAGMENT);
    }

    @Override
    public void OnFragmentReceivedResponse(ServerResponse serverResponse) {
        // The log-in answer and the card answer both arrive here, one after the other.
        if (serverResponse instanceof UserLoginResponse) {
            onUserLoggedIn((UserLoginResponse) serverResponse);
        } else if (serverResponse instanceof GetCreditCardResponse) {
            onCreditCardReceived((GetCreditCardResponse) serverResponse);
        }
    }
}
