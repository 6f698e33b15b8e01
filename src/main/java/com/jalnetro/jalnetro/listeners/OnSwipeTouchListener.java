package com.jalnetro.jalnetro.listeners;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that recognises swipes. Subclasses override the callbacks of the directions
 * they need. The view keeps its own click and scroll handling, and the listener still sees the
 * whole gesture.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /** Minimum distance in pixels that counts as a swipe */
    private static final int SWIPE_THRESHOLD = 100;

    /** Minimum speed in pixels per second that counts as a swipe */
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    /** Made on the first touch, from the context of the touched view */
    private GestureDetector mGestureDetector;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The listener has no context until a view is touched, so the detector is made here from
        // the first touched view. If the listener is set on several views, they all share this one
        // detector.
        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(v.getContext(), new GestureListener());
        }
        mGestureDetector.onTouchEvent(event);
        // The view handles the event as usual (clicks, scrolling); the event counts as consumed
        // so the rest of the gesture also reaches this listener.
        v.onTouchEvent(event);
        return true;
    }

    /**
     * Called on a swipe from left to right.
     */
    public void onSwipeRight() {
    }

    /**
     * Called on a swipe upwards.
     */
    public void onSwipeTop() {
    }

    /**
     * Called on a swipe downwards.
     */
    public void onSwipeBottom() {
    }

    /**
     * Sorts a fling into a horizontal or a vertical swipe by its longer side.
     */
    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * GestureDetector drops the rest of a gesture whose down event is not accepted, so this
         * must return true or onFling is never called.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // GestureDetector can pass a null first event when it did not see the down event; such
            // a fling is ignored.
            if (e1 == null || e2 == null) {
                return false;
            }
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();

            // The longer side decides the direction. A move of 150 right and 120 down is treated
            // only as horizontal, and it is a swipe if 150 and the horizontal speed pass the
            // thresholds.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    // A leftward swipe has no callback here and falls through to return false.
                    if (diffX > 0) {
                        onSwipeRight();
                        return true;
                    }
                }
            } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                if (diffY > 0) {
                    onSwipeBottom();
                } else {
                    onSwipeTop();
                }
                return true;
            }
            return false;
        }
    }
}
