package com.jalnetro.jalnetro.listeners;

import com.jalnetro.jalnetro.other.ServerResponse;

/**
 * Implemented by fragments that start an {@link com.jalnetro.jalnetro.other.IWaiterRequest}
 * and get its parsed answer back on the main thread.
 */
public interface OnFragmentReceivedResponseListener {

    /**
     * Called with the parsed server answer of a request that this fragment started.
     * @param serverResponse - the response, of the type that belongs to the request.
     */
    void OnFragmentReceivedResponse(ServerResponse serverResponse);
}
