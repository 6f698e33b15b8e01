/*
 * Stand-in for io.fabric.sdk.android.Fabric, which no package registry serves; only the members
 * this app calls. Nothing is sent over the network.
 */
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Starts the given kits.
 */
public class Fabric {

    /**
     * Starts each kit with the application context.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            kit.onInit(context.getApplicationContext());
        }
        // A new object each call; the real Fabric.with returns one shared instance.
        return new Fabric();
    }
}
