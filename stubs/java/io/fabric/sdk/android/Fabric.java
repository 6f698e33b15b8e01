/*
 * Stand-in for io.fabric.sdk.android.Fabric, which no package registry serves; only the members
 * this app calls. Nothing is sent over the network.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Starts the given kits and keeps them for the life of the process.
 */
public class Fabric {

    private static Fabric sInstance;

    private final Context mContext;
    private final List<Kit> mKits;

    private Fabric(Context context, List<Kit> kits) {
        mContext = context;
        mKits = kits;
    }

    /**
     * Starts each kit with the application context and returns the Fabric holding them.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        sInstance = new Fabric(context.getApplicationContext(),
                Collections.unmodifiableList(Arrays.asList(kits)));
        for (Kit kit : sInstance.mKits) {
            kit.onInit(sInstance.mContext);
        }
        return sInstance;
    }
}
