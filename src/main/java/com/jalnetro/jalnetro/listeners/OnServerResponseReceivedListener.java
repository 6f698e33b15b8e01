package com.jalnetro.jalnetro.listeners;

import com.jalnetro.jalnetro.other.ServerResponse;

/**
 * Implemented by activities that start an {@link com.jalnetro.jalnetro.other.IWaiterRequest}
 * without a fragment and get its parsed answer back on the main thread.
 */
public interface OnServerResponseReceivedListener {

    /**
     * Called with the parsed server answer of a request that this activity started.
     * @param serverResponse - the response, of the type that belongs to the request.
     */
    void onServerResponseReceived(ServerResponse serverResponse);
}
