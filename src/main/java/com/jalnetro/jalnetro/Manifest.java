/*
 * Exposes the app's GCM C2D_MESSAGE permission string as a constant so code can reference it.
 */
package com.jalnetro.jalnetro;

public final class Manifest {

  public static final class permission {
    /**
     * permission string for {@link #C2D_MESSAGE}
     */
    public static final java.lang.String C2D_MESSAGE = "com.jalnetro.hannahpizzaliverpool.gcm.permission.C2D_MESSAGE";
  }
}
