/*
 * Receives GCM broadcasts and forwards the same intent to GCMReceiveService through
 * startWakefulService. A wake lock is then held until that service calls completeWakefulIntent.
 */
package com.jalnetro.jalnetro.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = "CustomInstallReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(),
                GCMReceiveService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        // The OK result code is reported back to the broadcast's sender.
        setResultCode(Activity.RESULT_OK);
    }
}
