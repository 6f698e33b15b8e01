/*
 * Static helpers whose state lives in static fields for the life of the process. They cover a demo
 * check, screenshots composited with top and bottom overlay images and saved as numbered PNGs on
 * external storage, a delayed callback on the main thread, shared dish-selection counters, and a
 * one-time switch of the app locale from English to Danish. changeLanguage depends on the private
 * language fields, and takeScreenshot depends on the screenshot index.
 */
package com.jalnetro.jalnetro.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.jalnetro.jalnetro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

public class DemoUtils {

    //demo
    public static boolean isDemo(){
        // The two string literals here differ, so this returns false.
        return "release".equals("restaurantBuilder");
    }

    /**
     * The index numbers screenshot files 0.png, 1.png and so on, restarting at 0 in each process.
     * It advances even when the capture that follows fails.
     */
    private static int SCREENSHOT_INDEX = 0;

    private static boolean LANGUAGE_CHANGED = false;

    public static String LANGUAGE_ENGLISH = "en";
    public static String LANGUAGE_DANSK = "da";

    private static int mLangStatusEn = 0;
    private static int mLangStatusDa = 1;
    private static int mLangStatus = mLangStatusEn;

    public static void takeScreenshot(Activity activity) {
        try {
            String appName = "SampleRestaurant";

            String mDirPath = Environment.getExternalStorageDirectory().toString() + "/iwaiter_screenshots/" + appName;
            String mPath = mDirPath + "/" + SCREENSHOT_INDEX++ + ".png";

            View v1 = activity.getWindow().getDecorView();
            // The drawing cache must be enabled for getDrawingCache to return a bitmap.
            // createBitmap copies it before the cache is disabled further down.
            v1.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());

            Bitmap topPanelBm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.screenshot_top_part);
            Bitmap bottomPanelBm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.screenshot_bottom_part);

            // create a bitmap for the result
            Bitmap bmOverlay = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

// create a canvas to draw into the result Bitmap
            Canvas canvas = new Canvas(bmOverlay);

// draw the first Bitmap
            canvas.drawBitmap(bitmap, new Matrix(), null);

// draw the second Bitmap
            canvas.drawBitmap(topPanelBm, new Matrix(), null);

// draw the third Bitmap at the bottom
            canvas.drawBitmap(bottomPanelBm, 0, bmOverlay.getHeight() - bottomPanelBm.getHeight(), null);


            v1.setDrawingCacheEnabled(false);

            File imageDir = new File(mDirPath);
            File imageFile = new File(mPath);

            // The return value of mkdirs is ignored. If the folder cannot be made,
            // FileOutputStream throws, and the catch below handles it.
            imageDir.mkdirs();
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            // PNG is lossless, so the compressor ignores the quality value.
            int quality = 100;
            try {
                bmOverlay.compress(Bitmap.CompressFormat.PNG, quality, outputStream);
                outputStream.flush();
            } finally {
                // The stream is closed in finally so that the file handle is released even if
                // compress or flush throws.
                outputStream.close();
            }
            Log.d(DemoUtils.class.toString(), "file = " + mPath);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private static void openScreenshot(File imageFile, Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(imageFile);
        intent.setDataAndType(uri, "image/*");
        activity.startActivity(intent);
    }

    public interface OnWaitListener {
        void onTimer();
    }

    /**
     * The delay is sec * 1000 ms, e.g. 5 gives 5000; the callback runs on the UI thread, and a
     * null listener schedules nothing.
     */
    public static void wait(int sec, final OnWaitListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(getClass().toString(), "timer 5 sec executed");
                    listener.onTimer();
                }
            }, sec * 1000);
        }
    }

    public static int SELECTED_DISHES_NUMBER = 0;
    public static int SELECTED_DISHES_MAX_NUMBER = 3;

    /**
     * Both language fields are private and change only here, so the first call always switches to
     * Danish, sets the locale and returns true. Every later call changes nothing and returns
     * false.
     */
    public static boolean changeLanguage(Context context) {
        boolean result = true;

        if (!LANGUAGE_CHANGED) {
            String language = LANGUAGE_ENGLISH;
            if (mLangStatus == mLangStatusEn) {
                mLangStatus = mLangStatusDa;
                language = LANGUAGE_DANSK;
                LANGUAGE_CHANGED = true;
            }

            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            // The new Configuration carries only the locale. updateConfiguration applies it to the
            // resources of the context that was passed in, and Locale.setDefault changes the
            // process-wide default.
            Configuration config = new Configuration();
            config.locale = locale;
            context.getResources().updateConfiguration(config,
                    context.getResources().getDisplayMetrics());
        } else {
            result = false;
        }
        return result;
    }
}
