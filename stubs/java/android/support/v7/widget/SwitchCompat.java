/*
 * Stand-in for android.support.v7.widget.SwitchCompat (appcompat-v7), which no package registry
 * serves; only the members this app calls.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * An on/off switch. The platform Switch gives the checked state, the listener and the drawing.
 */
public class SwitchCompat extends Switch {

    public SwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
