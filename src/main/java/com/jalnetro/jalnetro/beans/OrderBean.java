/*
 * Mutable data holder for one restaurant order: identifiers, table and timing data, order-type
 * flags, payment and amount values, the chosen menu categories and extra requests, each read and
 * written through plain getters and setters. Equality and hashing look only at the order id,
 * creation date, table number, customize flag, restaurant id, visitor id and category list, so
 * they ignore the totals, delivery amount, delivery/take-away flags, pickup time, payment type and
 * requests.
 */
package com.jalnetro.jalnetro.beans;

import java.util.ArrayList;

public class OrderBean {

    private long mOrderId;
    private String mCreationDate;
    private int mTableNumber;
    private boolean mCustomizeOrder;
    private boolean mIsDelivery;
    private boolean mIsTakeAway;
    private int mRestaurantId;
    private int mVisitorId;
    /**
     * Starts as an empty list rather than null, though the setter may still store null; equals and
     * hashCode both allow for that.
     */
    private ArrayList<MenuCategoryBean> mCategories = new ArrayList<>();
    private double mOrderTotal;
    private String pickupTime;
    private int mPaymentType;
    private double mDeliveryAmount;
    /**
     * Also starts empty, and is never used by equals or hashCode.
     */
    private ArrayList<OrderRequestsBean> mRequestsBeen = new ArrayList<>();


    public long getOrderId() {
        return mOrderId;
    }

    public void setOrderId(long mOrderId) {
        this.mOrderId = mOrderId;
    }

    public String getCreationDate() {
        return mCreationDate;
    }

    public void setCreationDate(String mCreationDate) {
        this.mCreationDate = mCreationDate;
    }

    public int getTableNumber() {
        return mTableNumber;
    }

    public void setTableNumber(int mTableNumber) {
        this.mTableNumber = mTableNumber;
    }

    public boolean isCustomizeOrder() {
        return mCustomizeOrder;
    }

    public void setCustomizeOrder(boolean mCustomizeOrder) {
        this.mCustomizeOrder = mCustomizeOrder;
    }

    public int getRestaurantId() {
        return mRestaurantId;
    }

    public void setRestaurantId(int mRestaurantId) {
        this.mRestaurantId = mRestaurantId;
    }

    public int getVisitorId() {
        return mVisitorId;
    }

    public void setVisitorId(int mVisitorId) {
        this.mVisitorId = mVisitorId;
    }

    /**
     * Returns the stored list itself, so adding to it changes this order's contents and its hash
     * code.
     */
    public ArrayList<MenuCategoryBean> getCategories() {
        return mCategories;
    }

    public void setCategories(ArrayList<MenuCategoryBean> mCategories) {
        this.mCategories = mCategories;
    }

    public void setDeliveryAmount(double deliveryAmount) {
        mDeliveryAmount = deliveryAmount;
    }

    public double getDeliveryAmount() {
        return mDeliveryAmount;
    }

    /**
     * Two orders that differ only in total, payment or delivery details compare equal here.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OrderBean orderBean = (OrderBean) o;

        return mCustomizeOrder == orderBean.mCustomizeOrder
                && mOrderId == orderBean.mOrderId
                && mRestaurantId == orderBean.mRestaurantId
                && mTableNumber == orderBean.mTableNumber
                && mVisitorId == orderBean.mVisitorId
                && !(mCategories != null ? !mCategories.equals(orderBean.mCategories) : orderBean.mCategories != null)
                && !(mCreationDate != null ? !mCreationDate.equals(orderBean.mCreationDate) : orderBean.mCreationDate != null);

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR-ing its high and low halves, e.g. an id of (1L <<
        // 32) | 1 gives 1 ^ 1 = 0.
        int result = (int) (mOrderId ^ (mOrderId >>> 32));
        // Mixes in exactly the fields equals compares, so equal orders always get equal hash
        // codes.
        result = 31 * result + (mCreationDate != null ? mCreationDate.hashCode() : 0);
        result = 31 * result + mTableNumber;
        result = 31 * result + (mCustomizeOrder ? 1 : 0);
        result = 31 * result + mRestaurantId;
        result = 31 * result + mVisitorId;
        result = 31 * result + (mCategories != null ? mCategories.hashCode() : 0);
        return result;
    }

    public double getOrderTotal() {
        return mOrderTotal;
    }

    public void setOrderTotal(double mOrderTotal) {
        this.mOrderTotal = mOrderTotal;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public int getPaymentType() {
        return mPaymentType;
    }

    public void setPaymentType(int paymentType) {
        mPaymentType = paymentType;
    }

    public boolean isDelivery() {
        return mIsDelivery;
    }

    /**
     * Stored independently of the take-away flag; no code here stops both flags from being true
     * together.
     */
    public void setIsDelivery(boolean isDelivery) {
        mIsDelivery = isDelivery;
    }

    public boolean isTakeAway() {
        return mIsTakeAway;
    }

    public void setIsTakeAway(boolean isTakeAway) {
        mIsTakeAway = isTakeAway;
    }


    public ArrayList<OrderRequestsBean> getRequestsBeen() {
        return mRequestsBeen;
    }

    public void setRequestsBeen(ArrayList<OrderRequestsBean> requestsBeen) {
        mRequestsBeen = requestsBeen;
    }
}
