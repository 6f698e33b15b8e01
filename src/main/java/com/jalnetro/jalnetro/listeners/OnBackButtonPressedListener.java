package com.jalnetro.jalnetro.listeners;

/**
 * Implemented by fragments that handle the back button themselves. MainActivity passes every
 * back press to the fragment that is shown.
 */
public interface OnBackButtonPressedListener {

    /**
     * Called when the back button (or the iWaiter bar) is pressed while this fragment is shown.
     */
    void onBackButtonPressed();
}
