/*
 * Shows the summary of the current order and turns it into a checkout step. The ordered categories
 * are taken from the application's restaurant menu, and one row is built for each item and add-on
 * combination, each with plus and minus buttons. A running total in cents is kept, with a delivery
 * fee added while delivery is on and the total is below the free-delivery threshold. The takeaway
 * and delivery switches change the order type and shift the pickup time, which lives on the
 * application object along with the order-type flags and the comment. Paying runs these checks in
 * order: the order is not empty, the pickup time is valid, the profile has a phone and name, and a
 * delivery order meets the minimum amount. It then stores the order on the application and opens
 * the address, card or payment-method screen.
 */
package com.jalnetro.jalnetro.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.SplashScreenActivity;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.listeners.OnFragmentReceivedResponseListener;
import com.jalnetro.jalnetro.listeners.OnSwipeTouchListener;
import com.jalnetro.jalnetro.other.AdapterTools;
import com.jalnetro.jalnetro.other.DemoUtils;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.IWaiterRequest;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.ServerResponse;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.response.UpdateUserInfoResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 
 * The class represents New Order fragment with all views and processing
 */
public class NewOrderFragment extends BaseFragment implements OnBackButtonPressedListener, OnFragmentReceivedResponseListener {

    @SuppressWarnings("unused")
    private static final String TAG = "NewOrderFragment";

    private TextView mTotal;
    private static final int TODAY_TYPE = 0;
    private TextView mPickUpTimeTv;
    private TextView mAddCommentBtn;
    private EditText mNewOrderTableET;
    private Button mPayBillBtn;
    private SwitchCompat mTakeawaySwitch;
    private SwitchCompat mDeliverySwitch;
    private TextView mDeliveryTv;
    private TextView mBackToMenuTV;
    private View mInflaterView;
    /**
     * Overwritten from the application's takeaway flag in createViewsAndAddListeners before any
     * switch or total uses it.
     */
    private boolean mIsTakeAway = true;
    private boolean mIsDelivery;

    /**
     * Static, so the field holds the view of the most recently created instance. It is assigned in
     * createViewsAndAddListeners, which must run before onCreateView and onResume set its text.
     */
    private static TextView mCustomMessage;
    private Calendar mCalendar;
    private RestaurantBean mRestaurantBean;

    /**
     * Sum of the ordered items in cents, after category discounts and without any delivery fee.
     * The delivery minimum check in payOrder compares against this value.
     */
    private long mTotalSumCents;
    /**
     * Flat delivery fee in cents. It is 0 when the restaurant has active delivery prices.
     */
    private long mDeliveryAmountCents;
    /**
     * Order total in cents at or above which no delivery fee is charged.
     */
    private long mFreeDeliveryAmountCents;
    /**
     * Fee that applies right now: the flat fee while mTotalSumCents is below the free threshold,
     * otherwise 0.
     */
    private long mDeliveryPriceCents;
    /**
     * IDs of menu items shown on this screen, filled in addOrderedDishes and handed to
     * AdapterTools when quantities change.
     */
    private HashSet<Long> mOrderedIds = new HashSet<Long>();

    private ArrayList<MenuCategoryBean> mOrderedMenu;
    /**
     * Category header and separator views keyed by category ID, so the minus handler can hide a
     * header once its category has no items left.
     */
    private HashMap<Long, HeaderViewsContainer> headers = new HashMap<Long, HeaderViewsContainer>();
    private DeliveryCheckedChangeListener mDeliveryCheckedChangeListener = new DeliveryCheckedChangeListener();
    private TakeawayCheckedChangeListener mTakeawayCheckedChangeListener = new TakeawayCheckedChangeListener();
    /**
     * Phone and name last sent to the server, kept so the response handler can store the phone
     * once the update succeeds.
     */
    private String mPhoneNumber = "";
    private String mUserName = "";

    @Override
    public void onBackButtonPressed() {
        // Goes back to whichever list opened this screen: favourites first, then my orders,
        // otherwise the menu. The favourites flag is cleared after navigating so a later visit
        // starts from the menu.
        IWLogs.d(TAG, "favourites ? =  " + getApplication().isFavouritesDishesSelected());
        if (getApplication().isFavouritesDishesSelected())
            getMainActivity().showFragment(FragmentOptions.ID_MY_FAVOURITES_FRAGMENT);

        else if (getApplication().isMyOrdersDishesSelected())
            getMainActivity().showFragment(FragmentOptions.ID_SHOW_MY_ORDERS_FRAGMENT);

        else
            getMainActivity().showFragment(FragmentOptions.ID_SELECT_MENU_FRAGMENT);

        getApplication().setMyFavouritesDishesSelected(false);

    }

    /**
     * Creates the fragment with an empty arguments bundle, because the screen reads all of its
     * state from the application object.
     */
    public static NewOrderFragment newInstance() {
        NewOrderFragment fragment = new NewOrderFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IWLogs.d(TAG, "onCreateView called");
        // With active delivery prices the flat fee is 0, so the label in
        // createViewsAndAddListeners shows no fee and the totals here add nothing for delivery.
        mFreeDeliveryAmountCents = Util.doubleToCents(getApplication().getRestaurantBean().getFreeDeliveryAmount());
        if (getApplication().getRestaurantBean().hasActiveDeliveryPrices())
            mDeliveryAmountCents = 0;
        else
            mDeliveryAmountCents = Util.doubleToCents(getApplication().getRestaurantBean().getDeliveryFee());
        mInflaterView = inflater.inflate(R.layout.new_order_layout, container, false);
        mPickUpTimeTv = (TextView) mInflaterView.findViewById(R.id.new_order_pickup_time);

        mNewOrderTableET = (EditText) mInflaterView.findViewById(R.id.new_order_table_et);

        // Set pickup time
        if (!(getApplication().getPickUpHour() >= 0 && getApplication().getPickUpMinute() >= 0)) {

            // pick up hour -> may not be set
            mRestaurantBean = getApplication().getRestaurantBean();
            mCalendar = Calendar.getInstance();

            setShiftedPickupTime(mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE),
                    mRestaurantBean.getPickupTimeDelta(getApplication().isWantTakeaway(), getApplication().isWantDelivery()));

        } else
            setPickupTime();

        // Create order text views and listeners
        createViewsAndAddListeners(inflater, container);
        IWLogs.d(TAG, "onCreateView() finished");
        // Safe only because createViewsAndAddListeners has just assigned mCustomMessage.
        mCustomMessage.setText(getApplication().getAdditionalInfo());
        // In demo mode, waits, takes a screenshot, waits again, and may restart the app from the
        // splash screen when the language changes. The dish counter is reset so the next run
        // starts from zero.
        if (DemoUtils.isDemo()) {
            DemoUtils.wait(2, new DemoUtils.OnWaitListener() {

                @Override
                public void onTimer() {
                    DemoUtils.takeScreenshot(getActivity());
                    DemoUtils.wait(2, new DemoUtils.OnWaitListener() {

                        @Override
                        public void onTimer() {
                            if (DemoUtils.changeLanguage(getActivity())) {
                                DemoUtils.SELECTED_DISHES_NUMBER = 0;
                                Intent newLanguageIntent = new Intent(getActivity(), SplashScreenActivity.class);
                                getActivity().finish();
                                startActivity(newLanguageIntent);
                            }
                        }
                    });
                }
            });
        }
        return mInflaterView;
    }

    // shifts the given hour and minute by delta minutes, wrapping around midnight
    private void setShiftedPickupTime(int hour, int minute, int delta) {
        // Works in minutes of the day and wraps at 1440. For example, 23:50 plus 30 gives 1460,
        // and 1460 mod 1440 is 20, so 00:20. Likewise 00:10 minus 30 gives -20, plus 1440 is 1420,
        // so 23:40.
        final int shiftedMinutes = (hour * 60 + minute + delta);
        int curTimeMin = (shiftedMinutes < 0) ? 24 * 60 + shiftedMinutes : shiftedMinutes;
        curTimeMin %= 24 * 60;

        final int newHour = curTimeMin / 60;
        final int newMinute = curTimeMin % 60;

        if (newHour == 24)
            getApplication().setPickUpHour(0);
        else
            getApplication().setPickUpHour(newHour);

        getApplication().setPickUpMinute(newMinute);

        // Stores the result on the application and then refreshes the label, so the view always
        // shows the stored value.
        setPickupTime();
    }

    private void setPickupTime() {
        mPickUpTimeTv.setText(Util.getFormattedTime(getApplication().getPickUpHour(), getApplication().getPickUpMinute()));
    }

    private void createViewsAndAddListeners(LayoutInflater inflater, ViewGroup container) {
        TextView mDateTv = (TextView) mInflaterView.findViewById(R.id.new_order_date_tv);
        mTotal = (TextView) mInflaterView.findViewById(R.id.new_order_total_sum_tv);

        mDateTv.setText(new SimpleDateFormat("dd.MMM yyyy", Locale.ENGLISH).format(new Date()));
        // Local order-type flags start from the application's values. Later changes go through
        // setOrderType, which writes them back.
        mIsTakeAway = getApplication().isWantTakeaway();
        mIsDelivery = getApplication().isWantDelivery();

        mBackToMenuTV = (TextView) mInflaterView.findViewById(R.id.new_order_back_to_menu_tv);

        mAddCommentBtn = (TextView) mInflaterView.findViewById(R.id.new_order_add_comment_tv);
        mTakeawaySwitch = (SwitchCompat) mInflaterView.findViewById(R.id.new_order_takeaway_switch);
        mDeliverySwitch = (SwitchCompat) mInflaterView.findViewById(R.id.new_order_delivery_switch);
        mDeliveryTv = (TextView) mInflaterView.findViewById(R.id.new_order_delivery_title);

        // Set order dishes details
        ArrayList<MenuCategoryBean> restaurantMenu = getApplication().getRestaurantMenu();

        // The ordered list holds the same category objects as the restaurant menu (ArrayList.add
        // stores references), so quantity changes made here also change the application's menu.
        mOrderedMenu = createOrderedMenu(restaurantMenu);

        mTotalSumCents = calculateTotalSumCents(mOrderedMenu);

        // The fee is charged only below the threshold. With a threshold of 30000, a fee of 2500
        // and items of 25000, delivery shows 27500. With items of 30000 it shows 30000.
        if (mTotalSumCents < mFreeDeliveryAmountCents)
            mDeliveryPriceCents = mDeliveryAmountCents;
        else
            mDeliveryPriceCents = 0;

        if (mIsDelivery)
            setTotalPrice(mTotalSumCents + mDeliveryPriceCents);
        else
            setTotalPrice(mTotalSumCents);

        // Check if it is needed to show "Table number"
        if (getResources().getBoolean(R.bool.is_table_need)) {
            mInflaterView.findViewById(R.id.new_order_table_ll).setVisibility(View.VISIBLE);
        }

        // Set/print order number
        setOrderNumber(mInflaterView);
        setTypeFace(mInflaterView, mDateTv);
        // Create and add dishes list
        LinearLayout mMenuLayout = (LinearLayout) mInflaterView.findViewById(R.id.new_order_ll);
        // fill Ordered items in the menu view
        addOrderedDishes(inflater, container, mMenuLayout);
        mPayBillBtn = (Button) mInflaterView.findViewById(R.id.new_order_pay_bill_btn);
        mPayBillBtn.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());

        mCustomMessage = (TextView) mInflaterView.findViewById(R.id.new_order_custom_message);
        // A null or empty comment shows the add label. Any other text is displayed, and the button
        // offers editing instead.
        if (getApplication().getAdditionalInfo() == null || getApplication().getAdditionalInfo().equals(""))
            mAddCommentBtn.setText(getString(R.string.new_order_add_comment));
        else {
            mCustomMessage.setText(getApplication().getAdditionalInfo());
            mAddCommentBtn.setText(getString(R.string.new_order_edit_comment));
        }

        // Initial state of the delivery and takeaway toggles
        setYesNoToggles(mTakeawaySwitch, mIsTakeAway, mTakeawayCheckedChangeListener);
        setYesNoToggles(mDeliverySwitch, mIsDelivery, mDeliveryCheckedChangeListener);

        if (!getApplication().getRestaurantBean().isCanDelivery())
            mInflaterView.findViewById(R.id.new_order_delivery_layout).setVisibility(View.GONE);
        else {
            mInflaterView.findViewById(R.id.new_order_delivery_layout).setVisibility(View.VISIBLE);
            String str = getString(R.string.new_order_for_delivery2);
            // The fee is appended to the label only when a flat fee exists.
            if (mDeliveryAmountCents > 0) {
                String deliveryFeeString = Util.centsToString(mDeliveryAmountCents);
                str += "(" + deliveryFeeString + " DK)";
            }
            mDeliveryTv.setText(str);
        }

        if (!getApplication().getRestaurantBean().isCanTakeaway())
            mInflaterView.findViewById(R.id.new_order_takeaway_layout).setVisibility(View.GONE);
        else {
            mInflaterView.findViewById(R.id.new_order_takeaway_layout).setVisibility(View.VISIBLE);
        }

        // Set on click listeners
        setListeners();
    }

    /**
     * The total is shown as the currency, a space, then the amount formatted from cents.
     */
    private void setTotalPrice(long value) {
        mTotal.setText(getApplication().getRestaurantBean().getCurrency() + " " + Util.centsToString(value));
    }

    private void setYesNoToggles(SwitchCompat switcher, boolean yes, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {

        // The listener is detached while the state is set, so a change made in code does not run
        // onCheckedChanged. Without this, setOrderType would re-enter itself through the switch it
        // updates.
        switcher.setOnCheckedChangeListener(null);
        switcher.setChecked(yes);
        switcher.setOnCheckedChangeListener(onCheckedChangeListener);

    }

    /**
     * Sets general onclickListeners
     */
    private void setListeners() {
        mPayBillBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                payOrder();
            }
        });

        mAddCommentBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                getMainActivity().showFragment(FragmentOptions.ID_CUSTOMIZE_ORDER_FRAGMENT);
            }
        });

        mBackToMenuTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackButtonPressed();
            }
        });

        // Swipe handler
        ScrollView scrollView = (ScrollView) mInflaterView.findViewById(R.id.new_order_scroll_view);
        // A right swipe on the scroll view or the root view goes back, the same as the
        // back-to-menu link.
        scrollView.setOnTouchListener(new OnSwipeTouchListener() {
            @Override
            public void onSwipeRight() {
                onBackButtonPressed();
            }
        });

        mInflaterView.setOnTouchListener(new OnSwipeTouchListener() {
            @Override
            public void onSwipeRight() {
                onBackButtonPressed();
            }
        });
        // Handler for clicks on PickUp time view
        mPickUpTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMainActivity().showFragment(FragmentOptions.ID_PICK_UP_TME_FRAGMENT);
            }
        });

        // Reattaches the same listener objects already set by setYesNoToggles, so this leaves the
        // state unchanged.
        mTakeawaySwitch.setOnCheckedChangeListener(mTakeawayCheckedChangeListener);
        mDeliverySwitch.setOnCheckedChangeListener(mDeliveryCheckedChangeListener);
    }

    /**
     * Returns the opening hour (isOpenHourFrom true) or the closing hour of one entry in the
     * restaurant's open-time array. The index comes from getOpenTypeIntDay for the given day type
     * and order.
     */
    private int getDateByTimeAndType(int type, boolean isOpenHourFrom, int order) {
        int typeInt = IWaiterApplication.getInstance().getRestaurantBean().getOpenTypeIntDay(type, order);
        final RestaurantBean.OpenTime openTime = IWaiterApplication.getInstance().getRestaurantBean().getOpenTime()[typeInt];

        final int from = openTime.getOpenHourFrom();
        final int to = openTime.getOpenHourTo();
        if (isOpenHourFrom)
            return from;
        return to;

    }

    private void payOrder() {
        IWLogs.d(TAG, "onClick() called");
        // Check if the order is NOT empty
        if (isOrdered(mOrderedMenu)) {
            // check if pickup time is valid
            if (checkPickupTime()) {
                // check if profile info saved
                if (checkPhoneNumber() && checkNameUser()) {
                    final long deliveryMinAmount = Util.doubleToCents(getApplication().getRestaurantBean().getDeliveryMinAmount());
                    // The minimum applies to delivery only and is compared with the item total
                    // before any delivery fee.
                    if (mIsDelivery && deliveryMinAmount > mTotalSumCents) {
                        Util.showDialog(null, getString(R.string.dilog_min_delivery_error_title)
                                + getApplication().getRestaurantBean().getCurrency() + " " + Util.centsToString(deliveryMinAmount),
                                getActivity(), null, getString(R.string.dialog_btn_ok_cap), null, null);
                    } else {
                        // Order state is copied to the application here because the following
                        // screens read it from there.
                        getApplication().setOrderedMenu(mOrderedMenu);
                        getApplication().setWantDelivery(mIsDelivery);
                        getApplication().setWantTakeaway(mIsTakeAway);
                        getApplication().setTotalOrderSum(Util.centsToDouble(mTotalSumCents));

                        // table number, 0 if not entered
                        int tablesInt;
                        String tableStr = mNewOrderTableET.getText().toString();

                        // An empty table field is stored as 0.
                        if (TextUtils.isEmpty(tableStr))
                            tablesInt = 0;

                        else
                            tablesInt = Integer.parseInt(tableStr);

                        getApplication().setTable(tablesInt);

                        if (mIsDelivery) {
                            // Delivery orders store -1.0 as the delivery price before the address
                            // screen opens, instead of the fee shown here.
                            getApplication().setDeliveryPrice(-1.0);
                            getMainActivity().showFragment(FragmentOptions.ID_DELIVERY_ADDRESS_FRAGMENT);
                        } else {

                            // The card-only path is taken only when the restaurant has exactly one
                            // payment method and its type is 0. It then opens CVV entry if a card
                            // is saved, or card entry if not. Any other list goes to the method
                            // selection screen.
                            if (getApplication().getRestaurantBean().getPaymentMethodsList().size() == 1
                                    && getApplication().getRestaurantBean().getPaymentMethodsList().get(0).getPaymentMethodType() == 0) {
                                Log.d(this.getClass().toString(), "Only card payment received");
                                if (ProfileUtils.isCardSaved(getActivity()))
                                    getMainActivity().showFragment(FragmentOptions.ID_CVV);

                                else
                                    getMainActivity().showFragment(FragmentOptions.ID_ADD_CREDIT_CARD);

                            }
                            else {
                                Log.d(this.getClass().toString(), "More than two payment methods received");
                                getMainActivity().showFragment(FragmentOptions.ID_SELECT_PAYMENT_METHOD);
                            }
                        }
                    }

                } else
                    createPhoneNameDialog();
            }

        } else {
            IWLogs.d(TAG, "onClick() the order is empty");

        }
    }

    /**
     * Shifts the stored pickup time by the difference between the new and old order types' deltas.
     * For example, with a takeaway delta of 15 and a delivery delta of 45, switching to delivery
     * adds 30 minutes.
     */
    private void setOrderType(boolean isTakeaway, boolean isDelivery, long totalSumCents, int deliveryPriceCents) {

        mRestaurantBean = getApplication().getRestaurantBean();

        // The old delta must be read before mIsTakeAway and mIsDelivery are overwritten below,
        // otherwise the shift would always be 0.
        int prevDeltaTime = mRestaurantBean.getPickupTimeDelta(mIsTakeAway, mIsDelivery);
        int newDeltaTime = mRestaurantBean.getPickupTimeDelta(isTakeaway, isDelivery);

        setShiftedPickupTime(getApplication().getPickUpHour(), getApplication().getPickUpMinute(), newDeltaTime - prevDeltaTime);

        mIsTakeAway = isTakeaway;
        mIsDelivery = isDelivery;
        setYesNoToggles(mTakeawaySwitch, isTakeaway, mTakeawayCheckedChangeListener);
        setYesNoToggles(mDeliverySwitch, isDelivery, mDeliveryCheckedChangeListener);
        // Callers pass 0 as the delivery price when delivery is off, so the shown total is the
        // items alone.
        setTotalPrice(deliveryPriceCents + totalSumCents);
        // Written back so the application and later screens see the same order type as the
        // switches.
        getApplication().setWantDelivery(mIsDelivery);
        getApplication().setWantTakeaway(mIsTakeAway);

    }

    /*
     * return true if pickup time is valid
     */
    private boolean checkPickupTime() {

        mRestaurantBean = getApplication().getRestaurantBean();

        final int pickupTime;

        // Converts the stored pickup time to milliseconds of the day. Hour 0 is read as 24 unless
        // the current time is before opening, so 00:15 becomes (15 + 1440) * 60000 = 87,300,000
        // and counts as later than the evening hours.
        if (IWaiterApplication.getInstance().isCurrentTimeLessOpenTime() || getApplication().getPickUpHour() != 0)
            pickupTime = (getApplication().getPickUpHour() * 60 + getApplication().getPickUpMinute()) * 60 * 1000;

        else
            pickupTime = (getApplication().getPickUpMinute() + 24 * 60) * 60 * 1000;

        // 5 minutes is 300,000 ms, the tolerance passed to the restaurant's validity check.
        final int maxDiff = 5 * 60 * 1000; // maximum time difference is 5 min

        // A non-null result is the error message to show, and it means the time is invalid.
        final String errStr = mRestaurantBean.isPickTimeValid(pickupTime, mIsDelivery, mIsTakeAway, getActivity(), maxDiff);
        if (errStr != null) {

            final int minTime = mRestaurantBean.getMinimumTime(getApplication().isWantDelivery(), getApplication().isWantTakeaway());
            // When the earliest allowed time is later than the chosen one, the stored pickup time
            // is moved forward to that minimum and the label is refreshed, so the next attempt can
            // pass.
            if (minTime > pickupTime) {

                // This converts milliseconds of day to hour and minute. For example, 88,200,000 ms
                // is 24 h 30 min, and hours past midnight are stored folded, so 24 as 0.
                final int minHour = minTime / 1000 / 60 / 60;
                final int minMinute = minTime / 1000 / 60 % 60;
                if (minHour >= 24)
                    getApplication().setPickUpHour(minHour - 24);
                else
                    getApplication().setPickUpHour(minHour);
                getApplication().setPickUpMinute(minMinute);
                setPickupTime();
            }

            // Before opening time, a minimum-time error is not shown in a dialog, since the time
            // was just corrected above. Every other error is shown in both cases. The method
            // returns false either way.
            if (IWaiterApplication.getInstance().isCurrentTimeLessOpenTime()
                    && !errStr.contains(getResources().getString(R.string.new_order_dialog_pickuptime_min_time_err)))
                Util.showDialog(null, errStr, getActivity(), null, getString(R.string.dialog_btn_ok_cap), null, null);

            else if (!IWaiterApplication.getInstance().isCurrentTimeLessOpenTime())
                Util.showDialog(null, errStr, getActivity(), null, getString(R.string.dialog_btn_ok_cap), null, null);

            return false;
        }

        return true;
    }

    private void setCorrectPickupTime() {

        mRestaurantBean = getApplication().getRestaurantBean();

        // Same conversion as checkPickupTime, but based on the clock instead of the stored pickup
        // time.
        final Time now = new Time();
        now.setToNow();

        final int hour = now.hour;
        final int min = now.minute;
        final int pickupTime;

        if (!IWaiterApplication.getInstance().isCurrentTimeLessOpenTime() && hour == 0)
            pickupTime = (min + 24 * 60) * 60 * 1000;

        else
            pickupTime = (hour * 60 + min) * 60 * 1000;

        // 1 minute is 60,000 ms. No dialog is shown here. The only effect is to move the stored
        // pickup time forward to the minimum when now is earlier than that minimum.
        final int maxDiff = 1 * 60 * 1000; // maximum time difference is 1 minute

        final String errStr = mRestaurantBean.isPickTimeValid(pickupTime, mIsDelivery, mIsTakeAway, getActivity(), maxDiff);
        if (errStr != null) {

            // The minimum is read with the application's order-type flags, so callers must update
            // those flags first when the new order type should count.
            final int minTime = mRestaurantBean.getMinimumTime(getApplication().isWantDelivery(), getApplication().isWantTakeaway());
            if (minTime > pickupTime) {

                final int minHour = minTime / 1000 / 60 / 60;
                final int minMinute = minTime / 1000 / 60 % 60;
                if (minHour >= 24)
                    getApplication().setPickUpHour(minHour - 24);
                else
                    getApplication().setPickUpHour(minHour);
                getApplication().setPickUpMinute(minMinute);
                setPickupTime();
            }
        }
    }

    // check if profile phone info saved
    private boolean checkPhoneNumber() {

        // The literal string "null" is treated as no saved phone.
        return !ProfileUtils.getProfilePhone(getActivity()).equals("null");
    }

    // check if profile name info saved
    private boolean checkNameUser() {

        // The literal string "null" is treated as no saved name.
        return !ProfileUtils.getProfileName(getActivity()).equals("null");
    }

    private void updatePhoneName(String phone, String name) {

        // Kept for onUserInfoUpdated, which runs when the server replies.
        mPhoneNumber = phone;
        mUserName = name;
        final Context ctx = getActivity();

        final Map<String, Object> paramsForUpdate = new LinkedHashMap<String, Object>();
        paramsForUpdate.put("name", name);
        paramsForUpdate.put("phone", phone);

        // Device details are added to the same map, so the request carries name, phone and device
        // info together.
        Util.addDeviceInfoToParams(paramsForUpdate);

        final IWaiterRequest request = new IWaiterRequest(IWaiterRequest.ID_UPDATE_USER_INFO, paramsForUpdate, this, getActivity());

        request.makeRequest();

        // The profile is saved locally right away, before the server replies, and the stored
        // address and postcode are kept unchanged.
        ProfileUtils.saveUser(ctx, name, ProfileUtils.getProfileAddress(ctx), phone, ProfileUtils.getProfilePostcode(ctx));

    }

    private void createPhoneNameDialog() {
        final Context ctx = getActivity();

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctx);

        final TextView titleTv = new TextView(ctx);
        final EditText etTel = new EditText(ctx);

        final EditText etName = new EditText(ctx);

        titleTv.setText(getString(R.string.please_fill_phone_name));

        titleTv.setTypeface(IWaiterFonts.get(ctx).getDaxCompactRegular());

        titleTv.setGravity(Gravity.CENTER);
        titleTv.setPadding(0, 15, 0, 15);
        titleTv.setTextSize(20);
        titleTv.setTextColor(getResources().getColor(R.color.iwaiter_theme_color_3));

        dialogBuilder.setCustomTitle(titleTv);

        final LinearLayout ll = new LinearLayout(ctx);
        final int sidePadding = 25;
        ll.setPadding(sidePadding, 0, sidePadding, 0);
        // Only the missing fields are added: both, only the phone, or only the name. The unused
        // EditText objects stay empty and detached.
        if (!checkPhoneNumber() && !checkNameUser()) {
            fillPhoneEt(ctx, etTel, ll);
            fiillNameEt(ctx, etName, ll);
        } else if (!checkPhoneNumber())
            fillPhoneEt(ctx, etTel, ll);

        else if (!checkNameUser())
            fiillNameEt(ctx, etName, ll);

        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER_HORIZONTAL);

        dialogBuilder.setView(ll);

        // A null listener here, with the click handler replaced in onShow, keeps the dialog open
        // when input is invalid. The default positive button would close it on every press.
        dialogBuilder.setPositiveButton(getString(R.string.dialog_btn_ok_cap), null);

        final AlertDialog alert = dialogBuilder.create();

        alert.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                // button1 is the platform ID of the positive button. It can only be looked up
                // after the dialog is shown.
                final Button yesBtn = (Button) alert.findViewById(android.R.id.button1);
                yesBtn.setTypeface(IWaiterFonts.get(ctx).getDaxCompactMedium());

                yesBtn.setTextColor(getResources().getColor(R.color.iwaiter_theme_color_3));
                yesBtn.setTextSize(18);
                yesBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The branches are tried in order, and the first one that passes saves and
                        // dismisses. The validators set error text on their fields as a side
                        // effect. Because of short-circuiting they run only when the preceding
                        // conditions hold, and a failed branch leaves the dialog open.
                        if (!checkPhoneNumber() && isTelNumberFilledCorrectly(etTel) && !checkNameUser() && isNameFilledCorrectly(etName)) {

                            updatePhoneName(etTel.getText().toString(), etName.getText().toString());
                            alert.dismiss();
                        } else if (!checkPhoneNumber() && isTelNumberFilledCorrectly(etTel)) {

                            updatePhoneName(etTel.getText().toString(), ProfileUtils.getProfileName(ctx));
                            alert.dismiss();
                        } else if (!checkNameUser() && isNameFilledCorrectly(etName)) {

                            updatePhoneName(ProfileUtils.getProfilePhone(ctx), etName.getText().toString());
                            alert.dismiss();
                        }

                    }
                });

            }
        });

        alert.show();
    }

    private void fiillNameEt(final Context ctx, final EditText etName, final LinearLayout ll) {

        etName.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        etName.setTypeface(IWaiterFonts.get(ctx).getDaxCompactRegular());
        etName.setTextSize(24);
        etName.setHint("Fill your name");
        etName.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT));
        ll.addView(etName);
    }

    private void fillPhoneEt(final Context ctx, final EditText etTel, final LinearLayout ll) {

        etTel.setInputType(InputType.TYPE_CLASS_PHONE);
        etTel.setTypeface(IWaiterFonts.get(ctx).getDaxCompactRegular());
        etTel.setTextSize(24);
        etTel.setHint("Fill your phone");
        etTel.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT));
        ll.addView(etTel);
    }

    private boolean isTelNumberFilledCorrectly(EditText tel) {
        boolean result = false;
        // Accepts 4 to 15 characters inclusive. For example, "123" is rejected and "12345" is
        // accepted.
        if (tel.getText().length() < 4)
            tel.setError("Please enter a valid phone number (minimum of 4 digits)");
        else if (tel.getText().length() > 15)
            tel.setError("Please enter a valid phone number (maximum of 15 digits)");
        else
            result = true;
        return result;
    }

    private boolean isNameFilledCorrectly(EditText name) {
        if (name.getText().length() == 0) {
            name.setError("Please enter your name");
            return false;
        }

        return true;
    }

    private void setOrderNumber(View v) {
        // The order number label is filled only when the application holds a non-zero order ID.
        // Otherwise it keeps its layout text.
        if (getApplication().getOrderId() != 0) {
            TextView mOrderNumber = (TextView) v.findViewById(R.id.new_order_order_number_tv);
            mOrderNumber.setText(getString(R.string.new_order_order) + " #" + getApplication().getOrderId());
        }
    }

    /**
     * Fill list of ordered dishes to the menu view
     * 
     * @param inflater
     * @param container
     * @param mMenuLayout
     */
    private void addOrderedDishes(LayoutInflater inflater, ViewGroup container, LinearLayout mMenuLayout) {

        // One row is inflated for each ordered add-on combination of each item, so the same dish
        // with different add-ons appears as separate rows with separate quantities.
        for (final MenuCategoryBean menuCategory : mOrderedMenu) {

            boolean isHeaderPrinted = false;

            for (final MenuItemBean menuItem : menuCategory.getMenuItems()) {

                for (final List<MenuAddonBean.MenuAddonItem> orderedAddons : menuItem.getOrderedAddonsSet()) {

                    final int quantity = menuItem.getQuantityForOrderedAddons(orderedAddons);

                    mOrderedIds.add(menuItem.getRestaurantMenuItemId());

                    final View mMenuItemLayout = inflater.inflate(R.layout.menu_category_item_layout, container, false);
                    // Add item to menu view
                    mMenuLayout.addView(mMenuItemLayout);

                    // Only the first row of a category shows the category title. printHeader
                    // always returns true, so later rows skip it.
                    if (!isHeaderPrinted) {

                        isHeaderPrinted = printHeader(menuCategory, mMenuItemLayout);
                    }
                    // Init views
                    final ImageView plusBtn = (ImageView) mMenuItemLayout.findViewById(R.id.menu_item_plus_btn);
                    final ImageView minusBtn = (ImageView) mMenuItemLayout.findViewById(R.id.menu_item_minus_btn);
                    final TextView quantityTv = (TextView) mMenuItemLayout.findViewById(R.id.menu_item_quantity_tv);
                    final TextView mMenuItemName = (TextView) mMenuItemLayout.findViewById(R.id.menu_item_tv);
                    final TextView mMenuItemPrice = (TextView) mMenuItemLayout.findViewById(R.id.menu_item_price_tv);
                    final TextView mItemDiscount = (TextView) mMenuItemLayout.findViewById(R.id.menu_item_dicount_tv);
                    final TextView mItemDiscountPrice = (TextView) mMenuItemLayout.findViewById(R.id.menu_item_discount_price_tv);
                    final View mItemDiscountLt = mMenuItemLayout.findViewById(R.id.menu_item_discount_lt);

                    final Typeface mDaxCompactMedium = IWaiterFonts.get(getActivity()).getDaxCompactMedium();
                    // Set typefaces
                    mMenuItemName.setTypeface(mDaxCompactMedium, Typeface.BOLD);
                    mItemDiscount.setTypeface(mDaxCompactMedium, Typeface.BOLD);
                    mMenuItemPrice.setTypeface(mDaxCompactMedium);
                    mItemDiscountPrice.setTypeface(mDaxCompactMedium);

                    // Display dish name and price)
                    StringBuilder nameStr = new StringBuilder(menuItem.getTitle());
                    // The first line is the item price for this combination, and each add-on adds
                    // one more line, lined up with its name. An add-on whose price position is -1
                    // is prefixed with "+ ", and any other add-on is only indented.
                    StringBuilder priceStr = new StringBuilder(getApplication().getRestaurantBean().getCurrency() + " " + Util.roundDouble(menuItem.getPriceWithAddon(orderedAddons, -1)));
                    for (final MenuAddonBean.MenuAddonItem addon : orderedAddons) {
                        if (addon.getPricePosition() == -1)
                            nameStr.append("\n+ ");
                        else
                            nameStr.append("\n   ");
                        nameStr.append(addon.getTitle());

                        priceStr.append("\n").append(getApplication().getRestaurantBean().getCurrency()).append(" ");
                        priceStr.append(addon.getPrice(-1));
                    }

                    mMenuItemName.setText(nameStr.toString());
                    mMenuItemPrice.setText(priceStr.toString());

                    plusBtn.setColorFilter(getResources().getColor(R.color.iwaiter_theme_color_3));
                    minusBtn.setColorFilter(getResources().getColor(R.color.iwaiter_theme_color_3));
                    minusBtn.setVisibility(View.VISIBLE);
                    quantityTv.setTypeface(mDaxCompactMedium);
                    quantityTv.setTextColor(getResources().getColor(R.color.iwaiter_theme_color_3));
                    quantityTv.setText(String.valueOf(quantity) + "x");
                    addPlusMinusBtnClickListeners(menuItem, menuCategory, plusBtn, minusBtn, quantityTv, mMenuItemName, mMenuItemPrice,
                            orderedAddons, mItemDiscountLt, mItemDiscountPrice);

                    // The discount row appears only for a discounted category. With a discount of
                    // 10 the text reads "- 10% " followed by the localized discount label, and the
                    // amount shown is the discount on one unit of this combination.
                    if (menuCategory.getDiscount() > 0) {
                        mItemDiscountLt.setVisibility(View.VISIBLE);
                        mItemDiscount.setText(String.format("- %d%% %s", menuCategory.getDiscount(),
                                getActivity().getString(R.string.new_order_discount)));
                        final double itemDiscountPriceCents = menuItem.getDiscountPriceCents(menuCategory.getDiscount(), orderedAddons);
                        mItemDiscountPrice.setText("- " + getApplication().getRestaurantBean().getCurrency() + " "
                                + Util.centsToString(itemDiscountPriceCents));
                    }

                }
            }
        }

    }

    private void setTypeFace(View v, TextView mOrderDate) {

        final Typeface mDaxCompactRegular = IWaiterFonts.get(getActivity()).getDaxCompactRegular();
        final Typeface mDaxCompactMedium = IWaiterFonts.get(getActivity()).getDaxCompactMedium();
        final Typeface daxCompactBold = IWaiterFonts.get(getActivity()).getDaxCompactBold();

        ((TextView) v.findViewById(R.id.new_order_order_number_tv)).setTypeface(daxCompactBold);
        mOrderDate.setTypeface(daxCompactBold);
        mTotal.setTypeface(mDaxCompactMedium);

        ((TextView) v.findViewById(R.id.new_order_tot_tv)).setTypeface(mDaxCompactRegular);
        ((TextView) v.findViewById(R.id.new_order_forget_tv)).setTypeface(mDaxCompactRegular);
        ((TextView) v.findViewById(R.id.new_order_customize)).setTypeface(mDaxCompactRegular);
        mDeliveryTv.setTypeface(mDaxCompactRegular);
        mPickUpTimeTv.setTypeface(mDaxCompactMedium);
        mNewOrderTableET.setTypeface(mDaxCompactRegular);

        ((TextView) v.findViewById(R.id.new_order_back_to_menu_tv)).setTypeface(mDaxCompactMedium);
        mAddCommentBtn.setTypeface(mDaxCompactMedium);
        ((TextView) v.findViewById(R.id.new_order_custom_message)).setTypeface(mDaxCompactMedium);

        ((TextView) v.findViewById(R.id.new_order_pickup_time_tv)).setTypeface(mDaxCompactRegular);
        ((TextView) v.findViewById(R.id.new_order_take_away_tv)).setTypeface(mDaxCompactRegular);
        ((TextView) v.findViewById(R.id.new_order_table_tv)).setTypeface(mDaxCompactRegular);
    }

    private boolean printHeader(MenuCategoryBean menuCategory, View mMenuItemLayout) {
        // Initialize views
        final TextView mCategoryTitle = (TextView) mMenuItemLayout.findViewById(R.id.menu_category_header_tv);

        // Set color and typeface
        mCategoryTitle.setTextColor(getResources().getColor(R.color.iwaiter_theme_color_3));
        mCategoryTitle.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactRegular());

        // Set category title visible
        mCategoryTitle.setVisibility(View.VISIBLE);
        mCategoryTitle.setText(menuCategory.getTitle());

        final View separator = mMenuItemLayout.findViewById(R.id.grey_separator);
        separator.setVisibility(View.VISIBLE);
        // The views are stored by category ID so the minus handler can hide this header once the
        // category is empty.
        headers.put(menuCategory.getId(), new HeaderViewsContainer(mCategoryTitle, separator));

        return true;
    }

    private void addPlusMinusBtnClickListeners(final MenuItemBean menuItem, final MenuCategoryBean menuCategory, final ImageView plusBtn,
            final ImageView minusBtn, final TextView quantityTv, final TextView menuItemName, final TextView menuItemPrice,
            final List<MenuAddonBean.MenuAddonItem> orderedAddons, final View discountLt, final TextView menuItemDiscount) {
        plusBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IWLogs.d("NewOrderFragment.mPlus", String.valueOf(menuItem.getTitle()));
                // The unit price with the category discount is added before the quantity is
                // incremented. The plus button is hidden while AdapterTools refreshes the minus
                // button and the quantity label, then shown again.
                addTotal(menuItem.getPriceWithAddonCents(orderedAddons, menuCategory.getDiscount()));
                menuItem.addItemWithAddon(1, orderedAddons);
                plusBtn.setVisibility(View.INVISIBLE);
                AdapterTools.showMinusAndQuantity(menuItem, minusBtn, quantityTv, mOrderedIds, orderedAddons, false);
                plusBtn.setVisibility(View.VISIBLE);
                // The per-unit discount is multiplied by the item's total quantity, as returned by
                // getQuantity, not by the quantity of this one combination.
                final double discountPriceCents = menuItem.getDiscountPriceCents(menuCategory.getDiscount(), orderedAddons)
                        * menuItem.getQuantity();
                menuItemDiscount
                        .setText("- " + getApplication().getRestaurantBean().getCurrency() + " " + Util.centsToString(discountPriceCents));
            }
        });

        minusBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IWLogs.d("NewOrderFragment.mMinus", String.valueOf(menuItem.getTitle()));
                // The quantity is decreased first, then the views are refreshed, then the unit
                // price is subtracted from the total.
                menuItem.decreaseItemQuantity(orderedAddons);
                minusBtn.setVisibility(View.GONE);
                AdapterTools.showMinusAndQuantity(menuItem, minusBtn, quantityTv, mOrderedIds, orderedAddons, false);
                deductTotal(menuItem.getPriceWithAddonCents(orderedAddons, menuCategory.getDiscount()));
                final double discountPriceCents = menuItem.getDiscountPriceCents(menuCategory.getDiscount(), orderedAddons)
                        * menuItem.getQuantity();
                menuItemDiscount
                        .setText("- " + getApplication().getRestaurantBean().getCurrency() + " " + Util.centsToString(discountPriceCents));
                // When this combination reaches zero, its row is hidden instead of removed, so the
                // other rows keep their positions.
                if (menuItem.getQuantityForOrderedAddons(orderedAddons) == 0) {
                    menuItemPrice.setVisibility(View.GONE);
                    menuItemName.setVisibility(View.GONE);
                    minusBtn.setVisibility(View.GONE);
                    plusBtn.setVisibility(View.GONE);
                    quantityTv.setVisibility(View.GONE);
                    discountLt.setVisibility(View.GONE);

                    boolean backToMenu = true;
                    // Inside this loop, menuCategory and menuItem refer to the loop variables,
                    // which shadow the captured parameters. Every ordered category with no
                    // quantity left has its header and separator hidden.
                    for (final MenuCategoryBean menuCategory : mOrderedMenu) {
                        boolean eraseHeader = true;
                        for (final MenuItemBean menuItem : menuCategory.getMenuItems()) {
                            if (menuItem.getQuantity() > 0) {
                                eraseHeader = false;
                                backToMenu = false;
                                break;

                            }
                        }

                        if (eraseHeader) {
                            HeaderViewsContainer viewsContainer = headers.get(menuCategory.getId());
                            viewsContainer.mHeader.setVisibility(View.GONE);
                            viewsContainer.mSeparator.setVisibility(View.GONE);
                        }
                    }
                    // When no ordered item is left, the comment is cleared and the pay button is
                    // hidden. A dialog then offers to go back, and the application's ordered IDs
                    // are cleared.
                    if (backToMenu) {
                        getApplication().setAdditionalInfo(null);
                        Util.showDialog(getString(R.string.new_order_no_order_title), getString(R.string.new_order_no_order_msg),
                                getActivity(), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        onBackButtonPressed();
                                    }
                                }, getString(R.string.new_order_back_to_menu), null, null);
                        mPayBillBtn.setVisibility(View.GONE);
                        getApplication().getOrderedIds().clear();
                    }

                }
            }
        });
    }

    @Override
    public void onResume() {
        // Refreshes the comment on return, for example from the customize-order screen, which
        // stores it on the application.
        if (getApplication().getAdditionalInfo() == null || getApplication().getAdditionalInfo().equals(""))
            mAddCommentBtn.setText(getString(R.string.new_order_add_comment));
        else {
            mCustomMessage.setText(getApplication().getAdditionalInfo());
            mAddCommentBtn.setText(getString(R.string.new_order_edit_comment));

        }
        super.onResume();
        // Re-validating on every resume may move the pickup time forward and show an error dialog.
        // Demo mode skips this.
        if (!DemoUtils.isDemo())
            checkPickupTime();
    }

    /**
     * Returns true as soon as any item in the ordered categories has a positive quantity.
     */
    private boolean isOrdered(ArrayList<MenuCategoryBean> mOrderedMenu) {

        for (final MenuCategoryBean menuCategoryItem : mOrderedMenu) {
            for (final MenuItemBean menuItem : menuCategoryItem.getMenuItems()) {

                if (menuItem.getQuantity() > 0) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Adds each ordered item's total price with its category's discount. The result excludes any
     * delivery fee.
     */
    private long calculateTotalSumCents(ArrayList<MenuCategoryBean> mOrderedMenu) {
        long totalSumCents = 0;
        for (final MenuCategoryBean menuCategoryBean : mOrderedMenu) {
            for (final MenuItemBean menuItem : menuCategoryBean.getMenuItems()) {
                if (menuItem.isOrdered()) {
                    totalSumCents += menuItem.getTotalPriceCents(menuCategoryBean.getDiscount());
                }

            }
        }

        return totalSumCents;
    }

    /**
     * A category is included once, as soon as one of its items has a positive quantity. Its full
     * item list stays attached, so callers still check each item's quantity.
     */
    private ArrayList<MenuCategoryBean> createOrderedMenu(ArrayList<MenuCategoryBean> mRestaurantMenu) {
        final ArrayList<MenuCategoryBean> mOrderedMenu = new ArrayList<MenuCategoryBean>();
        for (final MenuCategoryBean menuCategory : mRestaurantMenu) {
            for (final MenuItemBean menuItem : menuCategory.getMenuItems()) {
                if (menuItem.getQuantity() > 0) {
                    mOrderedMenu.add(menuCategory);
                    break;
                }
            }
        }

        return mOrderedMenu;
    }

    /**
     * Compound assignment casts the long plus double sum back to long, truncating toward zero. The
     * delivery fee is then recalculated against the free threshold, so crossing it in either
     * direction updates the displayed total.
     */
    public void addTotal(double valueCents) {
        mTotalSumCents += valueCents;
        if (mTotalSumCents < mFreeDeliveryAmountCents)
            mDeliveryPriceCents = mDeliveryAmountCents;
        else
            mDeliveryPriceCents = 0;

        if (mIsDelivery)
            setTotalPrice(mTotalSumCents + mDeliveryPriceCents);
        else
            setTotalPrice(mTotalSumCents);
    }

    /**
     * Mirror of addTotal: subtracts, truncates to whole cents, reapplies the free-delivery
     * threshold and redraws the total.
     */
    public void deductTotal(double valueCents) {
        mTotalSumCents -= valueCents;
        if (mTotalSumCents < mFreeDeliveryAmountCents)
            mDeliveryPriceCents = mDeliveryAmountCents;
        else
            mDeliveryPriceCents = 0;

        if (mIsDelivery)
            setTotalPrice(mTotalSumCents + mDeliveryPriceCents);
        else
            setTotalPrice(mTotalSumCents);
    }

    @Override
    public void OnFragmentReceivedResponse(ServerResponse serverResponse) {
        // Only user-info update responses are handled, and any other response type is ignored.
        if (serverResponse instanceof UpdateUserInfoResponse) {
            onUserInfoUpdated((UpdateUserInfoResponse) serverResponse);
        }

    }

    private void onUserInfoUpdated(UpdateUserInfoResponse response) {

        // Local data was already saved in updatePhoneName. Success stores the phone again, and
        // failure shows a red error dialog whose button does nothing.
        if (response.isResultIsOK()) {
            ProfileUtils.saveProfilePhone(getActivity(), mPhoneNumber);

        } else {
            Util.showDialog(getString(R.string.my_profile_dialog_title), getString(R.string.my_profile_dialog_updating_info_error),
                    getActivity(), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, getString(R.string.dialog_btn_ok_cap), null, null, Util.RED);
        }

    }

    /**
     * Pairs a category's title view with its separator so both can be hidden together.
     */
    private class HeaderViewsContainer {
        private TextView mHeader;
        private View mSeparator;

        private HeaderViewsContainer(TextView mHeader, View mSeparator) {
            this.mHeader = mHeader;
            this.mSeparator = mSeparator;

        }
    }

    private class TakeawayCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Turning takeaway on first moves the pickup time forward if needed, using the old
            // order-type flags, and then switches delivery off. Turning it off keeps the delivery
            // state and its current fee.
            if (isChecked) {
                setCorrectPickupTime();

                setOrderType(true, false, mTotalSumCents, 0);
            } else
                setOrderType(false, mIsDelivery, mTotalSumCents, mIsDelivery ? (int) mDeliveryPriceCents : 0);

        }
    }

    /**
     * The listener over the delivery switcher. When switched on by the user, the current time is checked against the delivery
     * hours; when switched off, the pickup time is recalculated from the current time.
     */

    private class DeliveryCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

            final Time now = new Time();
            now.setToNow();

            // Milliseconds of the day, for example 18:30 is 66,600,000, which is the unit the
            // delivery-hours check expects.
            final int nowMillis = now.hour * 1000 * 60 * 60 + now.minute * 60 * 1000;

            // Only a press by the user runs the delivery-hours check. Unchecking, and any checked
            // change not caused by a press, goes to the else branch.
            if (isChecked && compoundButton.isPressed()) {

                final String errStr = mRestaurantBean.isDeliveryTimeValid(nowMillis, getActivity());
                if (errStr != null) {
                    Util.showDialog(null, errStr, getActivity(), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mDeliverySwitch.setChecked(false);
                            setOrderType(mIsTakeAway, false, mTotalSumCents, 0);
                        }
                    }, getString(R.string.dialog_btn_ok_cap), null, null);
                    // An invalid time turns delivery back off at once through setOrderType, which
                    // also resets the switch. Pressing the dialog button repeats the same reset.
                    setOrderType(mIsTakeAway, false, mTotalSumCents, 0);
                    return;
                }

                // Only a valid delivery time switches the order to delivery, with takeaway off.
                setOrderType(false, true, mTotalSumCents, (int) mDeliveryPriceCents);

                // Runs after setOrderType so the minimum-time check uses the new delivery flags.
                setCorrectPickupTime();

            } else {
                setOrderType(mIsTakeAway, false, mTotalSumCents, 0);

                mRestaurantBean = getApplication().getRestaurantBean();
                mCalendar = Calendar.getInstance();

                // Rebuilds the pickup time from now plus the delta for the current order type,
                // read from the application flags that setOrderType has just written. The time is
                // then moved forward to the minimum if it falls short.
                setShiftedPickupTime(mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE),
                        mRestaurantBean.getPickupTimeDelta(getApplication().isWantTakeaway(), getApplication().isWantDelivery()));

                setCorrectPickupTime();
            }
        }
    }

}
