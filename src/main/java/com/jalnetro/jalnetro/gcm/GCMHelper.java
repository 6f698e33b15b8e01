/*
 * Keeps a GCM registration ID in Settings, tied to the app's version code. checkGCMRegistration
 * treats an ID as missing when none is stored or when it was stored under a different version
 * code. In that case it marks the ID as not sent and starts GCMRegisterService, which calls
 * register() on its worker thread. register saves the new ID together with the current version
 * code, so later checks pass until the app version changes.
 */
package com.jalnetro.jalnetro.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.Settings;

public class GCMHelper {
    private static final String TAG = "GCMHelper";

    private final Context mContext;
    private final Settings mSettings;

    public GCMHelper(Context context) {
        this.mContext = context;
        mSettings = new Settings(mContext);
    }

    /**
     * getRegistrationId returns either "" or a stored non-empty ID, so the empty test is the one
     * that decides here.
     */
    public void checkGCMRegistration() {
        String regid = getRegistrationId();
        if (regid == null || regid.isEmpty()) {
            mSettings.setGCMRegistrationIDSended(false);
            Intent intent = new Intent(mContext, GCMRegisterService.class);
            mContext.startService(intent);
        }
    }

    private String getRegistrationId() {
        String registrationId = mSettings.getGCMRegistrationID();

        if (registrationId == null || registrationId.isEmpty()) {
            IWLogs.i(TAG, "Registration not found.");
            return "";
        }

        // Example: an ID saved under version 5 while the app now reports 6 gives "", which forces
        // a fresh registration after the upgrade.
        int registeredVersion = mSettings.getGCMRegistrationAppVersion();
        int currentVersion = getAppVersion();
        if (registeredVersion != currentVersion) {
            IWLogs.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * If the package lookup fails, this returns 0 instead of throwing.
     */
    private int getAppVersion() {
        int versionCode = 0;
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * gcm.register blocks on the network, which is why it runs from the IntentService. Any
     * exception is only logged and nothing is stored, so the next check starts registration again.
     */
    public void register() {
        try {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mContext);
            String regid = gcm.register("YOUR_GCM_SENDER_ID");
            IWLogs.i(TAG, "Device registered in GCM, registration ID=" + regid);

            // The version code is stored next to the ID so that getRegistrationId can detect an
            // app upgrade later.
            mSettings.setGCMRegistrationAppVerion(getAppVersion());
            mSettings.setGCMRegistrationID(regid);
            storeRegistrationId(regid);
        } catch (Exception ex) {
            IWLogs.e(TAG, "Could register GCM: " + ex.getMessage());
        }
    }

    private void storeRegistrationId(String regid) {

    }
}
