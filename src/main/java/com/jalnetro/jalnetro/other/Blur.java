package com.jalnetro.jalnetro.other;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * Makes a blurred picture of one view and sets it as the background of another, e.g. the screen
 * behind the loading overlay.
 */
public class Blur {

    private static final String TAG = "Blur";

    /** The picture is blurred at 1/SCALE of the view's size, which also softens it */
    private static final int SCALE = 8;

    /** Radius of the box blur in pixels of the scaled picture */
    private static final int RADIUS = 2;

    private final Activity mActivity;
    private final View mSource;
    private final View mTarget;

    /**
     * @param activity - the activity that shows both views.
     * @param source - the view whose picture is blurred.
     * @param target - the view that gets the blurred picture as its background.
     */
    public Blur(Activity activity, View source, View target) {
        mActivity = activity;
        mSource = source;
        mTarget = target;
    }

    /**
     * Draws the source view, blurs the picture and sets it on the target. A source that has not
     * been laid out yet has nothing to draw, and the target is left as it is.
     */
    public void start() {
        int width = mSource.getWidth();
        int height = mSource.getHeight();
        // Bitmap.createBitmap throws for a zero width or height, so an unmeasured view is skipped.
        if (width <= 0 || height <= 0) {
            IWLogs.d(TAG, "Source view has no size yet, nothing to blur");
            return;
        }

        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mSource.draw(new Canvas(picture));

        // Math.max(1, ...) keeps a view smaller than SCALE from giving a zero size. Example: a
        // 1080x1920 view is blurred at 135x240.
        Bitmap small = Bitmap.createScaledBitmap(picture,
                Math.max(1, width / SCALE), Math.max(1, height / SCALE), true);
        // Only the small copy is kept as the background; the full-size picture is freed at once.
        picture.recycle();

        boxBlur(small);
        mTarget.setBackgroundDrawable(new BitmapDrawable(mActivity.getResources(), small));
    }

    /**
     * Blurs the bitmap in place: every pixel becomes the average of the pixels within RADIUS,
     * first along the rows, then along the columns.
     */
    private static void boxBlur(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        // The row pass writes to a separate array so every average reads unblurred neighbours. The
        // column pass then reads that array and writes the result back into pixels.
        int[] rows = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rows[y * width + x] = average(pixels, y * width, 1, width, x);
            }
        }
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                pixels[y * width + x] = average(rows, x, width, height, y);
            }
        }

        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Averages each ARGB channel over the pixels of one line within RADIUS of a position.
     * @param pixels - all pixels.
     * @param start - index of the line's first pixel.
     * @param step - distance between neighbouring pixels of the line.
     * @param length - number of pixels in the line.
     * @param position - position in the line to average around.
     */
    private static int average(int[] pixels, int start, int step, int length, int position) {
        // Near an edge the window is clipped, so fewer pixels are averaged. At position 0 with
        // RADIUS 2, only positions 0 to 2 count.
        int from = Math.max(0, position - RADIUS);
        int to = Math.min(length - 1, position + RADIUS);
        int a = 0, r = 0, g = 0, b = 0;
        for (int i = from; i <= to; i++) {
            int color = pixels[start + i * step];
            // The unsigned shift keeps alpha in 0..255. With >> a set top bit would make it
            // negative.
            a += color >>> 24;
            r += (color >> 16) & 0xFF;
            g += (color >> 8) & 0xFF;
            b += color & 0xFF;
        }
        int count = to - from + 1;
        return (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
    }
}
