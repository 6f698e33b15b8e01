/*
 * Holds one delivery price for a zip code, sorts by its order value and renders itself as display
 * text. toString gives the zip code alone, or the zip code followed by the price and the current
 * restaurant's currency once setIsPrintPrice(true) has been called. The copy constructor copies
 * every field, including the print flag.
 */
package com.jalnetro.jalnetro.beans;

import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.Util;

import java.io.Serializable;

public class DeliveryPriceBean implements Serializable, Comparable<DeliveryPriceBean> {
    private long mDeliveryPriceId;
    private long mRestaurantId;
    private double mPrice;
    private String mZipCode;
    private boolean mIsActive;
    private int mOrderBy;
    /**
     * Only toString reads this flag. It starts false and has no getter, so a new bean prints the
     * zip code alone.
     */
    private boolean mIsPrintPrice = false;

    public DeliveryPriceBean() {

    }

    /**
     * Copies every field one by one. The zip code String is shared, which is harmless because
     * String is immutable.
     */
    public DeliveryPriceBean(DeliveryPriceBean copy) {
        mDeliveryPriceId = copy.mDeliveryPriceId;
        mRestaurantId = copy.mRestaurantId;
        mPrice = copy.mPrice;
        mZipCode = copy.mZipCode;
        mIsActive = copy.mIsActive;
        mOrderBy = copy.mOrderBy;
        mIsPrintPrice = copy.mIsPrintPrice;
    }

    public long getDeliveryPriceId() {
        return mDeliveryPriceId;
    }

    public void setDeliveryPriceId(long deliveryPriceId) {
        this.mDeliveryPriceId = deliveryPriceId;
    }

    public long getRestaurantId() {
        return mRestaurantId;
    }

    public void setRestaurantId(long restaurantId) {
        this.mRestaurantId = restaurantId;
    }

    public double getPrice() {
        return mPrice;
    }

    public void setPrice(double price) {
        this.mPrice = price;
    }

    public String getZipCode() {
        return mZipCode;
    }

    public void setZipCode(String zipCode) {
        this.mZipCode = zipCode;
    }

    public boolean isActive() {
        return mIsActive;
    }

    public void setIsActive(boolean isActive) {
        this.mIsActive = isActive;
    }

    public int getOrderBy() {
        return mOrderBy;
    }

    public void setOrderBy(int orderBy) {
        this.mOrderBy = orderBy;
    }

    @Override
    public int compareTo(DeliveryPriceBean deliveryPriceBean) {
        // Returns the plain difference of order values, so 3 against 5 gives -2. The same instance
        // gives 0, and a null argument gives -1, which places this bean first.
        if (deliveryPriceBean == this)
            return 0;

        if (deliveryPriceBean == null)
            return -1;

        return mOrderBy - deliveryPriceBean.mOrderBy;
    }

    public void setIsPrintPrice(boolean isPrintPrice) {
        mIsPrintPrice = isPrintPrice;
    }

    @Override
    public String toString() {
        String result = mZipCode;
        if (mIsPrintPrice) {
            // The price goes through Util.doubleToCents and then Util.centsToString. The currency
            // is read from the application's restaurant bean each time toString runs.
            result += " - " + Util.centsToString(Util.doubleToCents(mPrice)) + " "
                    + IWaiterApplication.getInstance().getRestaurantBean().getCurrency();
        }
        return result;
    }
}
