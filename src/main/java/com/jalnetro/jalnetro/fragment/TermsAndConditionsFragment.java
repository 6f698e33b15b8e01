/*
 * Displays a fixed layout with no logic of its own; its only behaviour is the back key, which
 * always returns to the settings screen.
 */
package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;

/**
 * Shows the terms and conditions text; opened from the settings and going back to them.
 */
public class TermsAndConditionsFragment extends BaseFragment implements OnBackButtonPressedListener {

    private static final String TAG = "TermsAndConditionsFragment";

    public static TermsAndConditionsFragment newInstance() {
        TermsAndConditionsFragment f = new TermsAndConditionsFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IWLogs.d(TAG, "onCreateView() called");
        // Nothing in the inflated layout is looked up or changed, so its content comes entirely
        // from the layout resource.
        return inflater.inflate(R.layout.terms_and_conditions_fragment_layout, container, false);
    }

    @Override
    public void onBackButtonPressed() {
        IWLogs.d(TAG, "onBackButtonPressed() called");
        // Back leads to the settings whichever screen opened this one.
        getMainActivity().showFragment(FragmentOptions.ID_MY_SETTINGS);
    }
}
