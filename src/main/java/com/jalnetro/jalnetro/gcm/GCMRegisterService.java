/*
 * Runs GCMHelper.register on this IntentService's worker thread, because registration blocks on
 * the network. GCMHelper.checkGCMRegistration starts this service.
 */
package com.jalnetro.jalnetro.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.jalnetro.jalnetro.other.IWLogs;

public class GCMRegisterService extends IntentService {
    private static final String TAG = "GCMRegisterService";

    public GCMRegisterService() {
        super("GCMRegisterService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GCMHelper gcmHelper = new GCMHelper(this);
        IWLogs.d(TAG, "Run GCM registration");
        gcmHelper.register();
    }
}
