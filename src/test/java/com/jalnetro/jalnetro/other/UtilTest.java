/*
 * Checks the app's start when the server stops answering: the connection-error dialog appears with
 * its three buttons, and Retry, once the server answers again, carries on to the restaurant list.
 * Server state is switched through control before launch and again before the retry, so the first
 * request fails and the retried one succeeds.
 */
package com.jalnetro.jalnetro.other;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.jalnetro.jalnetro.AppTestBase;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.fragment.SelectRestaurantFragment;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;

public class UtilTest extends AppTestBase {

    /**
     * While the server does not answer, the start shows the connection-error dialog with
     * Retry, Dismiss and Settings; Retry, once the server answers again, goes on to the list.
     */
    @Test
    public void noAnswerShowsConnectionErrorDialogAndRetryGoesOn() throws Exception {
        // Set before launch, so the very first request at start already gets no answer.
        control("offline", "{\"offline\": true}");
        MainActivity activity = launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dilog_connection_error_msg), Shadows.shadowOf(dialog).getMessage().toString());
        // Retry sits on the negative button and Dismiss on the positive one, so the test looks
        // each up by its slot rather than by its role.
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Dismiss", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Settings", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());

        // Must come before the click, or the retried request would fail again and show a new
        // dialog.
        control("offline", "{\"offline\": false}");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        SelectRestaurantFragment fragment = waitForFragment(activity, SelectRestaurantFragment.class);
        final ListView list = (ListView) fragment.getView().findViewById(R.id.select_restaurant_lv);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }
}
