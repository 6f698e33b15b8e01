/*
 * Holds the process-wide state of the ordering flow: the chosen restaurant and its menu, the
 * current order's items and totals, the pickup time, delivery or takeaway details, and navigation
 * and update flags that screens read and write through plain getters and setters. onCreate stores
 * the instance behind the static getInstance and sets up crash reporting, the MobilePay SDK and a
 * Braintree encryptor whose key depends on IWaiterRequest.isLive. Until onCreate has run,
 * getInstance and getBraintree return null. getTotalOrderSumWithFees derives the payable amount
 * from the stored item total, the restaurant's free-delivery threshold and a delivery charge.
 */
package com.jalnetro.jalnetro.other;

import android.app.Application;
import android.os.Bundle;

import com.braintreegateway.encryption.Braintree;
import com.crashlytics.android.Crashlytics;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.OrderBean;
import com.jalnetro.jalnetro.beans.RestaurantBean;

import dk.danskebank.mobilepay.sdk.MobilePay;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The singleton class, global application class. Every Activity or every Service can have connection
 * to it through {@code getApplicationContext()} method
 * @see android.app.Application
 * @see android.content.Context
 */

public class IWaiterApplication extends Application {

    /** The id of the current order */
    private int mOrderId = 0;

    /** The previous fragment id */
    private int mPreviousFragmentId;

    /** The next fragment id */
    private int mNextFragmentId;

    /** All ids of already ordered menu items */
    private HashSet<Long> mOrderedIds = new HashSet<>();

    /** The additional info of the order */
    private String mAdditionalInfo = "";

    /** Sum of the all ordered items */
    private double mTotalOrderSum;

    /** Singleton instance field */
    private static IWaiterApplication mInstance;

    /** True, if waiter is on his way to the table */
    private boolean isWaiterOnHisWay;

    /** All ordered menu items of one restaurant */
    private ArrayList<MenuCategoryBean> mOrderedMenu;

    /** All categorised items of one restaurant */
    private ArrayList<MenuCategoryBean> mRestaurantMenu;

    /** Array with information about orders */
    private ArrayList<OrderBean> mOrderList;

    /** Array with information about all restaurants. */
    private ArrayList<RestaurantBean> mRestaurantList;

    /** The currently chosen restaurant */
    private RestaurantBean mRestaurantBean;

    /** The time when user wants to get ordered food */
    private int mPickUpHour = -1;
    /**
     * Starts at -1 like mPickUpHour, a value outside any clock minute; the setter stores any int
     * without a range check.
     */
    private int mPickUpMinute = -1;

    /** True, when the menu should be shown from the top */
    private boolean mShowMenuFromTop = false;

    /** True, when favourites dishes are selected */
    private boolean mFavouritesDishesSelected = false;
    /**
     * Starts false and is changed only through setMyOrdersDishesSelected, independent of
     * mFavouritesDishesSelected.
     */
    private boolean mMyOrdersDishesSelected = false;

    /** True, when a pop up needs to be shown */
    private boolean mNeedShowPopUp = false;

    /** True, if the current time is before the restaurant opening time */
    private boolean mCurrentTimeLessOpenTime = false;

    /** True, when need to show restaurant info in fragment without menu*/
    private boolean mShowRestInfoSolo = false;

    /**
     * User delivery info
     */
    private boolean mWantDelivery;
    /**
     * Starts false; read and written only through isNextDayOrder and setNextDayOrder.
     */
    private boolean mNextDayOrder;
    /**
     * Starts true, so takeaway is the default until a screen calls setWantTakeaway(false).
     */
    private boolean mWantTakeaway = true;
    /**
     * Starts at 0 until setTable is called.
     */
    private int mTable = 0;
    private String mDeliveryTelephone;
    private String mDeliveryAddress;
    private String mDeliveryPostcode;

    /**
     * When positive, getTotalOrderSumWithFees charges this amount; at zero or below it falls back
     * to the restaurant's own delivery fee.
     */
    private double mDeliveryPrice;

    // delayed order data
    private Bundle mOrderDelayedBundle;

    /** The references for Braintree system */
    private Braintree mBraintree;

    /** The list of menu categories, contains all the favourite dishes */
    private ArrayList<MenuCategoryBean> mMyFavouritesDishesList = new ArrayList<>();

    /** True, when going back is needed */
    private boolean mIsBackNeed = false;

    /**
     * mNeedUpdate and mNeedForceUpdate start false, while mNeedMakeUpdateRequest starts true.
     */
    private boolean mNeedUpdate = false;
    private boolean mNeedForceUpdate = false;
    private boolean mNeedMakeUpdateRequest = true;

    /**
     * Cached server response for the restaurant menu, null until setGetRestaurantMenuResponse is
     * called.
     */
    private ServerResponse mGetRestaurantMenuResponse;

    public ServerResponse getGetRestaurantMenuResponse() {
        return mGetRestaurantMenuResponse;
    }

    public void setGetRestaurantMenuResponse(ServerResponse mGetRestaurantMenuResponse) {
        this.mGetRestaurantMenuResponse = mGetRestaurantMenuResponse;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any SDK setup, so getInstance returns this object from here on; Android
        // creates one Application per process, so the static field refers to that single object.
        mInstance = this;
        // Registers the Crashlytics kit with Fabric so crash reporting is active from process
        // start.
        Fabric.with(this, new Crashlytics());

        // Initialises the MobilePay SDK singleton once per process with the app id.
        MobilePay.getInstance().init("YOUR_MOBILEPAY_APP_ID");

        // Braintree encryption key depends on the environment
        if(!IWaiterRequest.isLive()) {
            mBraintree    = new Braintree("YOUR_BRAINTREE_SANDBOX_ENCRYPTION_KEY");
        } else {
            mBraintree    = new Braintree("YOUR_BRAINTREE_PRODUCTION_ENCRYPTION_KEY");
        }
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by a caller are seen by every
     * other screen; null until setOrderedMenu is called.
     */
    public ArrayList<MenuCategoryBean> getOrderedMenu() {
        return mOrderedMenu;
    }

    public void setOrderedMenu(ArrayList<MenuCategoryBean> mOrderedMenu) {
        this.mOrderedMenu = mOrderedMenu;
    }

    public ArrayList<MenuCategoryBean> getRestaurantMenu() {
        return mRestaurantMenu;
    }

    public void setRestaurantMenu(ArrayList<MenuCategoryBean> mRestaurantMenu) {
        this.mRestaurantMenu = mRestaurantMenu;
    }

    /**
     * Clears the ordered state of all {@link MenuItemBean} objects in the restaurant menu
     * and in the favourites list
     */
    public void setZeroQuantityInMenu() {
        // Null or empty lists are skipped, so this can run before any menu has been loaded.
        if (mRestaurantMenu != null && !mRestaurantMenu.isEmpty()) {
            for (MenuCategoryBean menuCategoryBean : mRestaurantMenu) {
                for (MenuItemBean menuItemBean : menuCategoryBean.getMenuItems()) {
                    menuItemBean.clearOrdered();
                }
            }
        }
        // The favourites list is held separately from the restaurant menu, so its items are
        // cleared in a second pass.
        if (mMyFavouritesDishesList != null && !mMyFavouritesDishesList.isEmpty()) {
            for (MenuCategoryBean menuCategoryBean : mMyFavouritesDishesList) {
                for (MenuItemBean menuItemBean : menuCategoryBean.getMenuItems()) {
                    menuItemBean.clearOrdered();
                }
            }
        }
    }

    public void setRestaurantBean(RestaurantBean rb) {
        mRestaurantBean = rb;
    }

    public RestaurantBean getRestaurantBean() {
        return mRestaurantBean;
    }

    public int getPreviousFragmentId() {
        // Each read and write of the fragment ids is logged, which helps trace navigation between
        // screens.
        IWLogs.d("IWaiterApplication", "GET previous fragment id = " + mPreviousFragmentId);
        return mPreviousFragmentId;
    }

    public void setPreviousFragmentId(int previousFragmentId) {
        IWLogs.d("IWaiterApplication", "SET previous fragment id = " + previousFragmentId);
        mPreviousFragmentId = previousFragmentId;
    }

    public int getOrderId() {
        return mOrderId;
    }

    public void setOrderId(int mOrderId) {
        this.mOrderId = mOrderId;
    }

    public boolean isWaiterOnHisWay() {
        return isWaiterOnHisWay;
    }

    public void setWaiterOnHisWay(boolean waiterOnHisWay) {
        isWaiterOnHisWay = waiterOnHisWay;
    }

    public String getAdditionalInfo() {
        // A null set through setAdditionalInfo is turned into an empty string, so callers can use
        // the result without a null check.
        return mAdditionalInfo == null ? "" : mAdditionalInfo;
    }

    public void setAdditionalInfo(String mAdditionalInfo) {
        this.mAdditionalInfo = mAdditionalInfo;
    }

    public int getNextFragmentId() {
        IWLogs.e("IWaiterApplication", "GET next fragment id = " + mNextFragmentId);
        return mNextFragmentId;
    }

    public void setNextFragmentId(int nextFragmentId) {
        IWLogs.e("IWaiterApplication", "SET next fragment id = " + nextFragmentId);
        mNextFragmentId = nextFragmentId;
    }

    public ArrayList<OrderBean> getOrderList() {
        return mOrderList;
    }

    public void setOrderList(ArrayList<OrderBean> mOrderList) {
        this.mOrderList = mOrderList;
    }

    public ArrayList<RestaurantBean> getRestaurantList() {
        return mRestaurantList;
    }

    public void setRestaurantList(ArrayList<RestaurantBean> mRestaurantList) {
        this.mRestaurantList = mRestaurantList;
    }

    public boolean isShowMenuFromTop() {
        return mShowMenuFromTop;
    }

    public void setShowMenuFromTop(boolean mShowMenuFromTop) {
        this.mShowMenuFromTop = mShowMenuFromTop;
    }

    /**
     * Returns the live set, so adding ids to it changes the shared state without calling
     * setOrderedIds.
     */
    public HashSet<Long> getOrderedIds() {
        return mOrderedIds;
    }

    public void setOrderedIds(HashSet<Long> mOrderedIds) {
        this.mOrderedIds = mOrderedIds;
    }

    public double getTotalOrderSum() {
        return mTotalOrderSum;
    }

    public void setTotalOrderSum(double mTotalOrderSum) {
        this.mTotalOrderSum = mTotalOrderSum;
    }

    /**
     * Gives access to {@code mBraintree} instance
     * @return {@code mBraintree} instance
     */
    public Braintree getBraintree() {
        // Created in onCreate with the sandbox or production key chosen by IWaiterRequest.isLive.
        return mBraintree;
    }

    public int getPickUpHour() {
        return mPickUpHour;
    }

    /**
     * Stored as given; -1 remains the starting value until a time is picked.
     */
    public void setPickUpHour(int pickUpHour) {
        this.mPickUpHour = pickUpHour;
    }

    public int getPickUpMinute() {
        return mPickUpMinute;
    }

    public void setPickUpMinute(int pickUpMinute) {
        this.mPickUpMinute = pickUpMinute;
    }

    public boolean isWantDelivery() {
        return mWantDelivery;
    }

    public void setWantDelivery(boolean wantDelivery) {
        mWantDelivery = wantDelivery;
    }

    public boolean isWantTakeaway() {
        return mWantTakeaway;
    }

    public void setWantTakeaway(boolean wantTakeaway) {
        this.mWantTakeaway = wantTakeaway;
    }

    public int getTable() {
        return mTable;
    }

    public void setTable(int table) {
        mTable = table;
    }

    public String getDeliveryTelephone() {
        return mDeliveryTelephone;
    }

    public void setDeliveryTelephone(String deliveryTelephone) {
        mDeliveryTelephone = deliveryTelephone;
    }

    public String getDeliveryAddress() {
        return mDeliveryAddress;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        mDeliveryAddress = deliveryAddress;
    }

    public String getDeliveryPostcode() {
        return mDeliveryPostcode;
    }

    public void setDeliveryPostcode(String deliveryPostcode) {
        mDeliveryPostcode = deliveryPostcode;
    }

    public ArrayList<MenuCategoryBean> getMyFavouritesDishesList() {
        return mMyFavouritesDishesList;
    }

    public void setMyFavouritesDishesList(ArrayList<MenuCategoryBean> myFavouritesDishesList) {
        mMyFavouritesDishesList = myFavouritesDishesList;
    }

    public boolean isFavouritesDishesSelected() {
        return mFavouritesDishesSelected;
    }

    /**
     * Sets mFavouritesDishesSelected, the value read back by isFavouritesDishesSelected.
     */
    public void setMyFavouritesDishesSelected(boolean favouritesDishesSelected) {
        this.mFavouritesDishesSelected = favouritesDishesSelected;
    }

    public boolean isMyOrdersDishesSelected() {
        return mMyOrdersDishesSelected;
    }

    public void setMyOrdersDishesSelected(boolean mMyOrdersDishesSelected) {
        this.mMyOrdersDishesSelected = mMyOrdersDishesSelected;
    }

    public Bundle getOrderDelayedBundle() {
        return mOrderDelayedBundle;
    }

    /**
     * The Bundle is kept by reference, so later changes to it by the caller are visible here.
     */
    public void setOrderDelayedBundle(Bundle orderDelayedBundle) {
        mOrderDelayedBundle = orderDelayedBundle;
    }

    public double getTotalOrderSumWithFees() {
        double temp;
        // A fee is added only when delivery is wanted and the items total is below the
        // restaurant's free-delivery amount; because && short-circuits, getRestaurantBean is not
        // called when delivery is off, but it must be non-null whenever delivery is on. Example:
        // total 20, threshold 25, delivery price 0, fee 3 gives 23; with delivery price 4 it gives
        // 24; with total 30 it gives 30.
        if (isWantDelivery() && getTotalOrderSum() < getRestaurantBean().getFreeDeliveryAmount()) {
            // A stored delivery price above zero takes priority; otherwise the restaurant's fee is
            // used.
            temp = (getDeliveryPrice() > 0) ? getDeliveryPrice() : getRestaurantBean().getDeliveryFee();
            temp = getTotalOrderSum() + temp;
        } else {
            // No charge applies for takeaway or when the total reaches the free-delivery amount.
            temp = getTotalOrderSum();
        }

        return temp;
    }

    /**
     * The item total alone, with no delivery charge added, unlike getTotalOrderSumWithFees.
     */
    public double getTotalOrderSumWithoutFees() {
        return getTotalOrderSum();
    }

    /**
     * Setting 0 makes getTotalOrderSumWithFees fall back to the restaurant's delivery fee.
     */
    public void setDeliveryPrice(double deliveryPrice) {
        mDeliveryPrice = deliveryPrice;
    }

    public double getDeliveryPrice() {
        return mDeliveryPrice;
    }

    public boolean isBackNeed() {
        return mIsBackNeed;
    }

    public void setIsBackNeed(boolean mIsBackNeed) {
        this.mIsBackNeed = mIsBackNeed;
    }

    public boolean isNextDayOrder() {
        return mNextDayOrder;
    }

    public void setNextDayOrder(boolean mNextDayOrder) {
        this.mNextDayOrder = mNextDayOrder;
    }

    /**
     * Static access to the object stored in onCreate; null if called before the application has
     * been created.
     */
    public static IWaiterApplication getInstance() {
        return mInstance;
    }

    public boolean isNeedShowPopUp() {
        return mNeedShowPopUp;
    }

    public void setNeedShowPopUp(boolean needShowPopUp) {
        mNeedShowPopUp = needShowPopUp;
    }

    public boolean isCurrentTimeLessOpenTime() {
        return mCurrentTimeLessOpenTime;
    }

    public void setCurrentTimeLessOpenTime(boolean currentTimeLessOpenTime) {
        mCurrentTimeLessOpenTime = currentTimeLessOpenTime;
    }

    public boolean isShowRestInfoSolo() {
        return mShowRestInfoSolo;
    }

    public void setShowRestInfoSolo(boolean showRestInfoSolo) {
        this.mShowRestInfoSolo = showRestInfoSolo;
    }

    public boolean isNeedUpdate() {
        return mNeedUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        mNeedUpdate = needUpdate;
    }

    /**
     * Starts false; read and written only through this pair and independent of mNeedUpdate.
     */
    public boolean isNeedForceUpdate() {
        return mNeedForceUpdate;
    }

    public void setNeedForceUpdate(boolean needForceUpdate) {
        this.mNeedForceUpdate = needForceUpdate;
    }

    /**
     * Starts true, unlike the other two update flags, until setNeedMakeUpdateRequest(false) is
     * called.
     */
    public boolean isNeedMakeUpdateRequest() {
        return mNeedMakeUpdateRequest;
    }

    public void setNeedMakeUpdateRequest(boolean needMakeUpdateRequest) {
        this.mNeedMakeUpdateRequest = needMakeUpdateRequest;
    }
}
