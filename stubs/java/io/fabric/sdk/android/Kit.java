/*
 * Stand-in for io.fabric.sdk.android.Kit (Fabric), which no package registry serves; only what
 * Fabric.with needs from the kits this app hands it.
 */
package io.fabric.sdk.android;

import android.content.Context;

/**
 * A part of Fabric (such as crash reporting) that Fabric.with starts.
 */
public abstract class Kit {

    /**
     * Called once by Fabric.with with the application context.
     */
    protected abstract void onInit(Context context);
}
