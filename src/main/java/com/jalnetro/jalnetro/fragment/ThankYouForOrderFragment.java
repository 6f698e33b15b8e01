/*
 * Offers two exits after an order. The profile button opens the profile screen, while the
 * back-to-menu button and the back key both go to the restaurant main menu through the same
 * method. No server request is made and no stored state is touched.
 */
package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.FragmentOptions;

/**
 * This fragment used to confirm a placed order. It leads to the user's profile, which returns
 * here while the previous fragment id is 14, or back to the restaurant main menu.
 */
public class ThankYouForOrderFragment extends BaseFragment implements OnBackButtonPressedListener {

    public static ThankYouForOrderFragment newInstance() {
        ThankYouForOrderFragment fragment = new ThankYouForOrderFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.thank_you_for_order_fragment_layout, container, false);
        Button myProfileBtn = (Button) v.findViewById(R.id.thank_you_my_profile_btn);
        Button backToMenuBtn = (Button) v.findViewById(R.id.thank_you_back_to_menu_btn);

        myProfileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the profile without changing any application state first.
                getMainActivity().showFragment(FragmentOptions.ID_MY_PROFILE);
            }
        });

        backToMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackButtonPressed so that the button and the back key always
                // lead to the same screen.
                onBackButtonPressed();
            }
        });

        return v;
    }

    @Override
    public void onBackButtonPressed() {
        // Always the main menu, never the screen that was shown before this one.
        getMainActivity().showFragment(FragmentOptions.ID_RESTAURANT_MAIN_MENU_FRAGMENT);
    }
}
