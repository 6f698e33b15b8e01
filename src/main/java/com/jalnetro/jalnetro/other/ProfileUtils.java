package com.jalnetro.jalnetro.other;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnetro.jalnetro.activity.MainActivity;

/**
 * The logged-in user's data: token, profile fields and the masked number of the saved credit
 * card. They live in the preferences that {@code MainActivity.getPreferences(MODE_PRIVATE)}
 * opens, so the activity and every other context read the same values. A value that was never
 * stored reads as the text "null".
 */
public final class ProfileUtils {

    /**
     * These keys match the values MainActivity stores in the same preferences. Renaming one loses
     * what is already stored.
     */
    private static final String KEY_TOKEN = "IWaiterToken";
    private static final String KEY_NAME = "name";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_POSTCODE = "postcode";
    private static final String KEY_CC_NUMBER = "IWaiterCCNumber";

    /** What a missing value reads as */
    private static final String NO_VALUE = "null";

    private ProfileUtils() {
    }

    /**
     * Opens the preferences of MainActivity. Activity.getPreferences names them after the
     * activity's class name with the app's package name and the dot after it left out.
     */
    private static SharedPreferences getPreferences(Context context) {
        // Example: for package com.jalnetro.jalnetro this gives "activity.MainActivity". If the
        // app's package is not a prefix of the class name, the full class name is used.
        String className = MainActivity.class.getName();
        String packageName = context.getPackageName();
        if (className.startsWith(packageName + ".")) {
            className = className.substring(packageName.length() + 1);
        }
        return context.getSharedPreferences(className, Context.MODE_PRIVATE);
    }

    private static String getValue(Context context, String key) {
        return getPreferences(context).getString(key, NO_VALUE);
    }

    private static void saveValue(Context context, String key, String value) {
        // commit() writes synchronously, so the value is on disk when this returns, and it blocks
        // the calling thread.
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static String getProfileIWaiterToken(Context context) {
        return getValue(context, KEY_TOKEN);
    }

    public static void saveProfileIWaiterToken(Context context, String token) {
        saveValue(context, KEY_TOKEN, token);
    }

    public static String getProfileName(Context context) {
        return getValue(context, KEY_NAME);
    }

    public static String getProfileAddress(Context context) {
        return getValue(context, KEY_ADDRESS);
    }

    public static void saveProfileAddress(Context context, String address) {
        saveValue(context, KEY_ADDRESS, address);
    }

    public static String getProfilePhone(Context context) {
        return getValue(context, KEY_PHONE);
    }

    public static void saveProfilePhone(Context context, String phone) {
        saveValue(context, KEY_PHONE, phone);
    }

    public static String getProfileEmail(Context context) {
        return getValue(context, KEY_EMAIL);
    }

    public static void saveProfileEmail(Context context, String email) {
        saveValue(context, KEY_EMAIL, email);
    }

    public static String getProfilePostcode(Context context) {
        return getValue(context, KEY_POSTCODE);
    }

    public static void saveProfilePostcode(Context context, String postcode) {
        saveValue(context, KEY_POSTCODE, postcode);
    }

    /**
     * @return the saved card's number as the server masked it, or "null" when no card is saved.
     */
    public static String getProfileIWaiterCCNumber(Context context) {
        return getValue(context, KEY_CC_NUMBER);
    }

    public static void saveProfileIWaiterCCNumber(Context context, String ccNumber) {
        saveValue(context, KEY_CC_NUMBER, ccNumber);
    }

    /**
     * A card counts as saved when its number is neither missing nor empty.
     */
    public static boolean isCardSaved(Context context) {
        String ccNumber = getProfileIWaiterCCNumber(context);
        // An empty stored number also counts as no card.
        return !ccNumber.equals(NO_VALUE) && !ccNumber.isEmpty();
    }

    /**
     * Stores the editable profile fields at once. A null value removes the field, so it reads as
     * "null" afterwards.
     */
    public static void saveUser(Context context, String name, String address, String phone, String postcode) {
        // One editor and one commit store all four fields together or none.
        getPreferences(context).edit()
                .putString(KEY_NAME, name)
                .putString(KEY_ADDRESS, address)
                .putString(KEY_PHONE, phone)
                .putString(KEY_POSTCODE, postcode)
                .commit();
    }

    /**
     * Removes the token, the profile and the saved card, as on log-out.
     */
    public static void deleteUserData(Context context) {
        // clear() removes every key in these preferences, including any that MainActivity stores
        // itself.
        getPreferences(context).edit().clear().commit();
    }
}
