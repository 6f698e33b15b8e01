/*
 * Stand-in for android.support.v4.content.WakefulBroadcastReceiver (newer support-v4), which no
 * package registry serves (support-v4 r7 lacks it); only the members this app calls.
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * A receiver that starts a service while holding a partial wake lock, so the device stays awake
 * until the service reports the work done with completeWakefulIntent. Each lock is kept under an
 * id that travels with the service's intent as an extra.
 */
public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {

    private static final String EXTRA_WAKE_LOCK_ID = "android.support.content.wakelockid";
    /** A lock is let go after this time even if the service never completes the intent. */
    private static final long WAKE_LOCK_TIMEOUT_MS = 60 * 1000;

    private static final SparseArray<PowerManager.WakeLock> sActiveWakeLocks =
            new SparseArray<PowerManager.WakeLock>();
    private static int sNextId = 1;

    /**
     * Starts the service the intent names and takes a partial wake lock for it. Returns the started
     * service, or null when none was found (no lock is then held).
     */
    public static ComponentName startWakefulService(Context context, Intent intent) {
        synchronized (sActiveWakeLocks) {
            int id = sNextId;
            sNextId++;
            if (sNextId <= 0) {
                sNextId = 1;
            }

            intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
            ComponentName comp = context.startService(intent);
            if (comp == null) {
                return null;
            }

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "wake:" + comp.flattenToShortString());
            wl.setReferenceCounted(false);
            wl.acquire(WAKE_LOCK_TIMEOUT_MS);
            sActiveWakeLocks.put(id, wl);
            return comp;
        }
    }

    /**
     * Releases the wake lock taken by startWakefulService for this intent. Returns false when the
     * intent carries no lock id or its lock is already gone.
     */
    public static boolean completeWakefulIntent(Intent intent) {
        final int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        if (id == 0) {
            return false;
        }
        synchronized (sActiveWakeLocks) {
            PowerManager.WakeLock wl = sActiveWakeLocks.get(id);
            // A lock that is already gone gives false in this stub; the support library returns
            // true whenever the intent carries an id.
            if (wl == null) {
                return false;
            }
            wl.release();
            sActiveWakeLocks.remove(id);
            return true;
        }
    }
}
