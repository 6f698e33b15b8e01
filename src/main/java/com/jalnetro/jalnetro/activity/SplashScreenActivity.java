package com.jalnetro.jalnetro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalnetro.jalnetro.gcm.GCMHelper;

/**
 * Launcher activity. Starts the GCM registration check and hands over to {@link MainActivity},
 * passing on the extras of its own intent (a delayed order from a push, for example).
 */
public class SplashScreenActivity extends Activity {

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration is checked first, on every launch that passes through this screen.
        new GCMHelper(this).checkGCMRegistration();

        Intent intent = new Intent(this, MainActivity.class);
        // Extras are passed on only when the launch had some; otherwise MainActivity gets an
        // intent without extras.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        // Finishing takes the splash off the back stack, so back in MainActivity does not return
        // here.
        finish();
    }
}
