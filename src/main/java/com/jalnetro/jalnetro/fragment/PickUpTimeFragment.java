/*
 * Lets the user pick an order's pick-up time on a 24-hour picker, seeded from the hour and minute
 * stored on the application object. The select button runs checkPickupTime, which turns the picked
 * time into milliseconds since midnight, sets the application's next-day flag when that time is
 * already past, and asks the restaurant bean to validate it. An accepted time is saved and the new
 * order screen is shown; a rejected one shows an error dialog and, when it lies before the
 * restaurant's minimum, moves the picker and the stored time up to that minimum. Back returns to
 * the new order screen without saving.
 */
package com.jalnetro.jalnetro.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.Util;

import java.util.Calendar;

public class PickUpTimeFragment extends BaseFragment implements OnBackButtonPressedListener {


    private static final String TAG = "PickUpTimeFragment";
    /**
     * Replaced by a new view inside checkPickupTime, so it must always be read through this field
     * and never cached.
     */
    TimePicker timePicker;
    private TextView mSelectTv;
    private boolean isUpdateTime = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.pick_up_time_fragment_layout, container, false);

        Typeface mDaxCompactRegular = IWaiterFonts.get(getActivity()).getDaxCompactRegular();

        TextView mPickUpTimeTitle = (TextView)rootView.findViewById(R.id.pick_up_time_title);
        mPickUpTimeTitle.setTypeface(mDaxCompactRegular);

        timePicker = (TimePicker) rootView.findViewById(R.id.pick_up_time_picker);
        timePicker.setIs24HourView(true);

        // A stored hour of 24 is shown as 0, because the 24-hour picker's hours run from 0 to 23.
        if(getApplication().getPickUpHour() == 24){
            timePicker.setCurrentHour(0);
        }
        else{
            timePicker.setCurrentHour(getApplication().getPickUpHour());
        }
        timePicker.setCurrentMinute(getApplication().getPickUpMinute());
        timePicker.invalidate();

        mSelectTv = (TextView)rootView.findViewById(R.id.pick_up_time_select_tv);
        mSelectTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());

        mSelectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picked time is only stored when validation passes; on failure
                // checkPickupTime has already stored the minimum time or left the stored time as
                // it was.
                if (checkPickupTime()) {
                    getApplication().setPickUpMinute(timePicker.getCurrentMinute());
                    // Hour 24 is stored as 0, the same folding used when the stored hour is read
                    // back.
                    if(timePicker.getCurrentHour() == 24){
                        getApplication().setPickUpHour(0);
                    }
                    else{
                        getApplication().setPickUpHour(timePicker.getCurrentHour());
                    }
                    // Both confirming and going back lead to the new order screen.
                    getMainActivity().showFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);

                }
            }
        });

        return rootView;
    }


    private boolean checkPickupTime() {

        RestaurantBean rest = getApplication().getRestaurantBean();
        Log.d(TAG, "checkPickupTime: " + timePicker.getCurrentHour());
        Calendar c = Calendar.getInstance();

        // Current time of day in milliseconds, e.g. 14:30 gives (14*60+30)*60*1000 = 52,200,000; a
        // full day is at most 86,400,000, well inside int range.
        int currentTime = (c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) * 60 * 1000;
        int pickupTimeMillis;

        // midnight counts as the end of the current day
        if(timePicker.getCurrentHour() == 0){
            // E.g. 00:15 gives (1440+15)*60*1000 = 87,300,000, past the end of the day but still
            // within int range.
            pickupTimeMillis = (1440 + timePicker.getCurrentMinute()) * 60 * 1000;
        }
        else {
            pickupTimeMillis = (timePicker.getCurrentHour() * 60 + timePicker.getCurrentMinute()) * 60 * 1000;
        }
        // Unlike pickupTimeMillis, hour 0 is not shifted here, so 00:15 gives 900,000 and counts
        // as next-day against any current time after 00:15; e.g. picking 13:00 (46,800,000) at
        // 14:30 also sets the flag.
        int checkTime = (timePicker.getCurrentHour() * 60 + timePicker.getCurrentMinute()) * 60 * 1000;

        if (checkTime < currentTime) {
            getApplication().setNextDayOrder(true);
        }
        else {
            getApplication().setNextDayOrder(false);
        }

        // A null result means the time is accepted; otherwise the returned string is the message
        // shown in the dialog.
        String errStr = rest.isPickTimeValid(pickupTimeMillis, getApplication().isWantDelivery(),
                getApplication().isWantTakeaway(), getActivity(),0);


        if (errStr != null) {

            // Only a time before the minimum is corrected; a rejection for any other reason leaves
            // the picker and stored time unchanged.
            int minTime = rest.getMinimumTime(getApplication().isWantDelivery(), getApplication().isWantTakeaway());

            if (minTime > pickupTimeMillis) {

                // Splits the milliseconds back into clock parts, e.g. 87,300,000 gives 1455
                // minutes, so minHour 24 and minMinute 15, folded below to 00:15.
                int minHour = minTime / 1000 / 60 / 60;
                int minMinute = minTime / 1000 / 60 % 60;

                // The old picker is removed from its parent and a new one added in its place; the
                // new view is appended after any other children and centred with FrameLayout
                // params.
                ViewGroup parent = (ViewGroup) timePicker.getParent();
                parent.removeView(timePicker);

                timePicker = new TimePicker(getActivity());
                timePicker.setLayoutParams(
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                timePicker.setIs24HourView(true);
                if (minHour >= 24) {
                    timePicker.setCurrentHour(minHour - 24);
                } else {
                    timePicker.setCurrentHour(minHour);
                }
                timePicker.setCurrentMinute(minMinute);
                timePicker.invalidate();

                parent.addView(timePicker);

                // Hours past midnight are folded when stored too, as in the picker.
                if(minHour >= 24){
                    getApplication().setPickUpHour(minHour - 24);
                }
                else{
                    getApplication().setPickUpHour(minHour);
                }

                getApplication().setPickUpMinute(minMinute);
            }

            // Shown for every rejection, with a single OK button.
            Util.showDialog(null, errStr,
                    getActivity(), null, getString(R.string.dialog_btn_ok_cap),
                    null, null);

            // Returning false keeps the user on this screen and skips the save and navigation in
            // the click handler.
            return false;
        }

        return true;
    }

    @Override
    public void onBackButtonPressed() {
        // The picker value is not saved when leaving this way.
        IWLogs.d(getClass().toString(), "PickUpTimeFragment onBackButtonPressed");
        getMainActivity().showFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the stored time on every resume; a stored hour of 24 is shown as 0, as in
        // onCreateView.
        timePicker.setCurrentHour(getApplication().getPickUpHour() == 24 ? 0 : getApplication().getPickUpHour());
        timePicker.setCurrentMinute(getApplication().getPickUpMinute());
    }

    @Override
    public void onPause() {
        isUpdateTime = false;
        super.onPause();
    }

    public static PickUpTimeFragment newInstance(){
        PickUpTimeFragment f = new PickUpTimeFragment();
        Bundle bdl = new Bundle();
        // The bundle is empty; the fragment reads no arguments.
        f.setArguments(bdl);
        return f;
    }
}
