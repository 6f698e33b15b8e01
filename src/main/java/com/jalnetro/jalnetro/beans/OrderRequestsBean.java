package com.jalnetro.jalnetro.beans;

/**
 * One request entry of an order, as the server lists them for the visitor's orders.
 */
public class OrderRequestsBean {

    /**
     * Defaults to false, so an entry counts as live until it is marked canceled.
     */
    private boolean mIsCanceled;

    public boolean isCanceled() {
        return mIsCanceled;
    }

    public void setIsCanceled(boolean isCanceled) {
        mIsCanceled = isCanceled;
    }
}
