package com.jalnetro.jalnetro.fragment;

import android.widget.TextView;

import com.jalnetro.jalnetro.AppTestBase;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ThankYouForOrderFragmentTest extends AppTestBase {

    /**
     * Job 11: after an order the thank-you screen confirms it, leads to the profile, which
     * returns here on back, and back to the restaurant main menu.
     */
    @Test
    public void thankYouLeadsToTheProfileAndBackToTheMainMenu() throws Exception {
        MainActivity activity = openRestaurant(0);
        logIn(activity, "thanks@example.com", "secret");
        activity.showFragment(14);
        ThankYouForOrderFragment thanks = waitForFragment(activity, ThankYouForOrderFragment.class);
        assertEquals("Thank you for your order!",
                ((TextView) thanks.getView().findViewById(R.id.thank_you_title)).getText().toString());

        thanks.getView().findViewById(R.id.thank_you_my_profile_btn).performClick();
        waitForFragment(activity, MyProfileFragment.class);
        activity.onBackPressed();
        thanks = waitForFragment(activity, ThankYouForOrderFragment.class);

        thanks.getView().findViewById(R.id.thank_you_back_to_menu_btn).performClick();
        waitForFragment(activity, RestaurantMainMenuFragment.class);
    }
}
