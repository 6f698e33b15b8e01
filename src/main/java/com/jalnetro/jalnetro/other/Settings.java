package com.jalnetro.jalnetro.other;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings: the GCM registration id, the app version it was made for, and whether
 * the id has been sent to the server.
 */
public class Settings {

    /**
     * This is a separate file from the profile preferences, so deleteUserData on log-out leaves it
     * alone; only clear() removes it.
     */
    private static final String PREFERENCES_NAME = "IWaiterSettings";

    private static final String KEY_GCM_REGISTRATION_ID = "GCMRegistrationID";
    private static final String KEY_GCM_REGISTRATION_APP_VERSION = "GCMRegistrationAppVersion";
    /**
     * The key spelling is part of the stored data. Renaming it makes a stored flag read as false.
     */
    private static final String KEY_GCM_REGISTRATION_ID_SENDED = "GCMRegistrationIDSended";

    private final SharedPreferences mPreferences;

    public Settings(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored registration id, or an empty string when there is none.
     */
    public String getGCMRegistrationID() {
        return mPreferences.getString(KEY_GCM_REGISTRATION_ID, "");
    }

    public void setGCMRegistrationID(String registrationId) {
        mPreferences.edit().putString(KEY_GCM_REGISTRATION_ID, registrationId).commit();
    }

    /**
     * @return the app version code the stored id was made for, or 0 when there is none.
     */
    public int getGCMRegistrationAppVersion() {
        // Android version codes are positive, so the default 0 never matches a real one.
        return mPreferences.getInt(KEY_GCM_REGISTRATION_APP_VERSION, 0);
    }

    public void setGCMRegistrationAppVerion(int appVersion) {
        mPreferences.edit().putInt(KEY_GCM_REGISTRATION_APP_VERSION, appVersion).commit();
    }

    public boolean isGCMRegistrationIDSended() {
        return mPreferences.getBoolean(KEY_GCM_REGISTRATION_ID_SENDED, false);
    }

    public void setGCMRegistrationIDSended(boolean sended) {
        mPreferences.edit().putBoolean(KEY_GCM_REGISTRATION_ID_SENDED, sended).commit();
    }

    /**
     * Removes every stored setting.
     */
    public void clear() {
        mPreferences.edit().clear().commit();
    }
}
