package com.jalnetro.jalnetro.fragment;

import android.view.View;
import android.widget.ListView;

import com.jalnetro.jalnetro.AppTestBase;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.other.IWaiterApplication;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UpdateFragmentTest extends AppTestBase {

    /**
     * With a newer version at the server the start shows the update screen; continue goes
     * on to the restaurant list.
     */
    @Test
    public void optionalUpdateCanBeSkippedToTheRestaurantList() throws Exception {
        // A newer latest version with no minimum makes the update optional.
        control("versions", "{\"latest\": \"9.0.0\"}");
        MainActivity activity = launch();
        UpdateFragment update = waitForFragment(activity, UpdateFragment.class);
        View continueTv = update.getView().findViewById(R.id.update_fragment_continue_tv);
        assertEquals(View.VISIBLE, continueTv.getVisibility());

        continueTv.performClick();
        SelectRestaurantFragment select = waitForFragment(activity, SelectRestaurantFragment.class);
        final ListView list = (ListView) select.getView().findViewById(R.id.select_restaurant_lv);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Skipping leaves the activity running.
        assertFalse(activity.isFinishing());
    }

    /**
     * A version below the server's minimum gets the forced update: no continue, and back closes
     * the app, which asks again on its next start.
     */
    @Test
    public void forcedUpdateHasNoContinueAndBackClosesTheApp() throws Exception {
        // A minimum above the app's version forces the update.
        control("versions", "{\"latest\": \"9.0.0\", \"minimum\": \"9.0.0\"}");
        MainActivity activity = launch();
        UpdateFragment update = waitForFragment(activity, UpdateFragment.class);
        assertEquals(View.GONE, update.getView().findViewById(R.id.update_fragment_continue_tv).getVisibility());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The flag stays set, so the next start asks the server again.
        assertTrue(((IWaiterApplication) activity.getApplication()).isNeedMakeUpdateRequest());
    }
}
