package com.jalnetro.jalnetro.other;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's typefaces, loaded once from the assets folder "fonts" and shared by every screen.
 */
public final class IWaiterFonts {

    /** Singleton instance field */
    private static IWaiterFonts mInstance;

    /**
     * Loaded once for the whole process, so screens do not read the font files again.
     */
    private final Typeface mDaxCompactRegular;
    private final Typeface mDaxCompactMedium;
    private final Typeface mDaxCompactBold;

    private IWaiterFonts(Context context) {
        // createFromAsset fails at run time if one of these files is not in the assets folder.
        mDaxCompactRegular = Typeface.createFromAsset(context.getAssets(), "fonts/DaxCompact-Regular.ttf");
        mDaxCompactMedium = Typeface.createFromAsset(context.getAssets(), "fonts/DaxCompact-Medium.ttf");
        mDaxCompactBold = Typeface.createFromAsset(context.getAssets(), "fonts/DaxCompact-Bold.ttf");
    }

    /**
     * @param context - any context of the app; the fonts are loaded through its application.
     * @return the shared instance, made on the first call.
     */
    public static synchronized IWaiterFonts get(Context context) {
        // The application context keeps the singleton from holding on to an activity. The
        // synchronized method keeps two threads from both creating it.
        if (mInstance == null) {
            mInstance = new IWaiterFonts(context.getApplicationContext());
        }
        return mInstance;
    }

    public Typeface getDaxCompactRegular() {
        return mDaxCompactRegular;
    }

    public Typeface getDaxCompactMedium() {
        return mDaxCompactMedium;
    }

    public Typeface getDaxCompactBold() {
        return mDaxCompactBold;
    }
}
