/*
 * Holds screen ID constants that double as indexes into a fragment list. initFragmentsList appends
 * one new instance per screen, in the same order as the constants 0 to 18, so mFragments.get(ID_X)
 * returns that screen. Adding or reordering a screen means changing its constant and its position
 * in the add sequence together. The list is expected to be empty on entry, because existing
 * entries would shift every index.
 */
package com.jalnetro.jalnetro.other;

import android.support.v4.app.Fragment;

import com.jalnetro.jalnetro.fragment.AddCreditCardFragment;
import com.jalnetro.jalnetro.fragment.CustomizeOrderFragment;
import com.jalnetro.jalnetro.fragment.CvvNumberFragment;
import com.jalnetro.jalnetro.fragment.DeliveryAddressFragment;
import com.jalnetro.jalnetro.fragment.MyFavouritesFragment;
import com.jalnetro.jalnetro.fragment.MyOrdersFragment;
import com.jalnetro.jalnetro.fragment.MyProfileFragment;
import com.jalnetro.jalnetro.fragment.MySettingsFragment;
import com.jalnetro.jalnetro.fragment.NewOrderFragment;
import com.jalnetro.jalnetro.fragment.PickUpTimeFragment;
import com.jalnetro.jalnetro.fragment.RestaurantInfoFragment;
import com.jalnetro.jalnetro.fragment.RestaurantMainMenuFragment;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;
import com.jalnetro.jalnetro.fragment.SelectPaymentMethodFragment;
import com.jalnetro.jalnetro.fragment.SelectRestaurantFragment;
import com.jalnetro.jalnetro.fragment.TermsAndConditionsFragment;
import com.jalnetro.jalnetro.fragment.ThankYouForOrderFragment;
import com.jalnetro.jalnetro.fragment.UpdateFragment;
import com.jalnetro.jalnetro.fragment.UserLoginFragment;

import java.util.List;

public class FragmentOptions {
    public static final int ID_SELECT_RESTAURANT_FRAGMENT = 0;
    public static final int ID_RESTAURANT_MAIN_MENU_FRAGMENT = 1;
    /**
     * Index 2 holds SelectDishesFragment. The mapping comes only from position, not from names.
     */
    public static final int ID_SELECT_MENU_FRAGMENT = 2;
    public static final int ID_USER_LOGIN_FRAGMENT = 3;
    public static final int ID_SHOW_MY_ORDERS_FRAGMENT = 4;
    public static final int ID_MY_FAVOURITES_FRAGMENT = 5;
    public static final int ID_SHOW_NEW_ORDER_FRAGMENT = 6;
    public static final int ID_CUSTOMIZE_ORDER_FRAGMENT = 7;
    public static final int ID_MY_SETTINGS = 8;
    public static final int ID_ADD_CREDIT_CARD = 9;
    public static final int ID_MY_PROFILE = 10;
    /**
     * Index 11 holds CvvNumberFragment.
     */
    public static final int ID_CVV = 11;
    public static final int ID_PICK_UP_TME_FRAGMENT = 12;
    public static final int ID_DELIVERY_ADDRESS_FRAGMENT = 13;
    public static final int ID_THANK_YOU_FOR_ORDER_FRAGMENT = 14;
    public static final int ID_TERMS_AND_CONDITIONS = 15;
    public static final int ID_SELECT_PAYMENT_METHOD = 16;
    public static final int ID_REST_INFO = 17;
    /**
     * The last index, 18, holds UpdateFragment. That screen returns to index 0.
     */
    public static final int ID_NEED_UPDATE = 18;


    /**
     * Each call creates fresh instances. If the list already held 2 entries,
     * SelectRestaurantFragment would land at index 2, which ID_SELECT_MENU_FRAGMENT addresses, and
     * the final list would have 21 entries.
     */
    public static void initFragmentsList(List<Fragment> mFragments) {
        mFragments.add(SelectRestaurantFragment.newInstance());
        mFragments.add(RestaurantMainMenuFragment.newInstance());
        mFragments.add(SelectDishesFragment.newInstance());
        mFragments.add(UserLoginFragment.newInstance());
        mFragments.add(MyOrdersFragment.newInstance());
        mFragments.add(MyFavouritesFragment.newInstance());
        mFragments.add(NewOrderFragment.newInstance());
        mFragments.add(CustomizeOrderFragment.newInstance());
        mFragments.add(MySettingsFragment.newInstance());
        mFragments.add(AddCreditCardFragment.newInstance());
        mFragments.add(MyProfileFragment.newInstance());
        mFragments.add(CvvNumberFragment.newInstance());
        mFragments.add(PickUpTimeFragment.newInstance());
        mFragments.add(DeliveryAddressFragment.newInstance());
        mFragments.add(ThankYouForOrderFragment.newInstance());
        mFragments.add(TermsAndConditionsFragment.newInstance());
        mFragments.add(SelectPaymentMethodFragment.newInstance());
        mFragments.add(RestaurantInfoFragment.newInstance());
        // This must stay the 19th add so that it lines up with ID_NEED_UPDATE = 18.
        mFragments.add(UpdateFragment.newInstance());

    }
}
