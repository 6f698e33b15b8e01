/*
 * Shows the restaurant's name, address, phone and weekly opening hours from the restaurant bean
 * held by the application object, hiding each empty contact line and marking closed days in red.
 * Tapping the phone line opens the dialer with the restaurant's number. The OK button, a right
 * swipe on the root view and the back key all go through onBackButtonPressed, which returns to the
 * restaurant main menu or to the settings depending on the application's show-rest-info-solo flag;
 * the OK button also clears that flag after navigating.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.listeners.OnSwipeTouchListener;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;

import java.util.ArrayList;

public class RestaurantInfoFragment extends BaseFragment implements OnBackButtonPressedListener {

    private static final String TAG = "MyProfileFragment";
    private Button mOkBtn;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IWLogs.d(TAG, "onCreateView() called");
        View v = inflater.inflate(R.layout.restaurant_info_fragment_layout, container, false);

        TextView titleTv = (TextView) v.findViewById(R.id.rest_info_title_tv);
        titleTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());

        TextView nameTv = (TextView) v.findViewById(R.id.rest_info_name_tv);
        TextView addrTv = (TextView) v.findViewById(R.id.rest_info_addr_tv);
        TextView telTv = (TextView) v.findViewById(R.id.rest_info_phone_tv);

        nameTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        addrTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        telTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());


        mOkBtn = (Button)v.findViewById(R.id.rest_info_ok_btn);
        mOkBtn.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());

        // A right swipe anywhere on the screen behaves like the back key.
        v.findViewById(R.id.rest_info_root_view).setOnTouchListener(new OnSwipeTouchListener(){
            public void onSwipeRight() {
                onBackButtonPressed();
            }
        });

        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is read during navigation before it is cleared here, so this tap still
                // returns to where the screen was opened from, while later openings go to the
                // settings unless the flag is set again.
                onBackButtonPressed();
                getApplication().setShowRestInfoSolo(false);
            }
        });



        // The bean may be null; each text line is then hidden and every day is shown as closed.
        RestaurantBean rest = getApplication().getRestaurantBean();


        if (rest == null || TextUtils.isEmpty(rest.getName())) {
            nameTv.setVisibility(View.GONE);
        } else {
            nameTv.setText(rest.getName());
        }


        if (rest ==  null || TextUtils.isEmpty(rest.getAddress())) {
            addrTv.setVisibility(View.GONE);
        } else {
            addrTv.setText(rest.getAddress());
        }

        if (rest ==  null || TextUtils.isEmpty(rest.getPhone())) {
            telTv.setVisibility(View.GONE);
        } else {
            // The "Tlf: " prefix is only for display; the dialer uses the bare number from the
            // bean.
            telTv.setText("Tlf: " + rest.getPhone());
        }

        // Set even when the line is hidden; a GONE view receives no taps, so the dialer opens only
        // when a phone number is shown.
        telTv.setOnClickListener(new OnPhoneNumberClicked());

        setRestaurandOpenHours(v, rest);

        return v;
    }

    /**
     * Fills seven day views in Monday-to-Sunday order, reading entries 0 to 6 of getOpenTime()
     * against them by index, so the bean's array must hold at least seven entries in that day
     * order.
     */
    private void setRestaurandOpenHours(View v, RestaurantBean rest) {
        TextView mondayTV = (TextView)v.findViewById(R.id.rest_info_monday_oh_tv);
        TextView tuesdayTV = (TextView)v.findViewById(R.id.rest_info_tuesday_oh_tv);
        TextView wednesdayTV = (TextView)v.findViewById(R.id.rest_info_wednesday_oh_tv);
        TextView thursdayTV = (TextView)v.findViewById(R.id.rest_info_thursday_oh_tv);
        TextView fridayTV = (TextView)v.findViewById(R.id.rest_info_friday_oh_tv);
        TextView saturdayTV = (TextView)v.findViewById(R.id.rest_info_saturday_oh_tv);
        TextView sundayTV = (TextView)v.findViewById(R.id.rest_info_sunday_oh_tv);

        ArrayList<TextView> weekTVList = new ArrayList<TextView>();
        weekTVList.add(mondayTV);
        weekTVList.add(tuesdayTV);
        weekTVList.add(wednesdayTV);
        weekTVList.add(thursdayTV);
        weekTVList.add(fridayTV);
        weekTVList.add(saturdayTV);
        weekTVList.add(sundayTV);

        for (int i=0; i < weekTVList.size(); i++) {
            TextView textView = weekTVList.get(i);
            textView.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
            if (rest != null) {
                RestaurantBean.OpenTime openTime = rest.getOpenTime()[i];

                // Only closed days get a text colour set; open days keep the layout's default,
                // which is safe because the views are freshly inflated on each onCreateView.
                if (openTime.isClosed()) {
                    textView.setText(getString(R.string.rest_info_closed));
                    textView.setTextColor(getResources().getColor(R.color.iwaiter_closed_red));
                } else {
                    textView.setText(openTime.getOpenHourFromString() + " - " + openTime.getOpenHourToString());
                }
            } else {
                textView.setTextColor(getResources().getColor(R.color.iwaiter_closed_red));
                textView.setText(getString(R.string.rest_info_closed));
            }
        }

    }

    public static RestaurantInfoFragment newInstance(){
        // The bundle is empty; the fragment reads no arguments.
        RestaurantInfoFragment f = new RestaurantInfoFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void onBackButtonPressed() {
        IWLogs.d(TAG, "onBackButtonPressed() called");

        // When the fragment is no longer attached nothing happens; otherwise the host activity is
        // cast to MainActivity to switch screens.
        if(getActivity() != null){
            // Returns to the restaurant main menu when this screen was opened on its own, otherwise
            // to the settings.
            if(getApplication().isShowRestInfoSolo()){
                ((MainActivity)getActivity()).showFragment(FragmentOptions.ID_RESTAURANT_MAIN_MENU_FRAGMENT);
            }
            else {
                ((MainActivity) getActivity()).showFragment(FragmentOptions.ID_MY_SETTINGS);
            }
        }
    }

    /**
     * Reads the phone number from the current bean at tap time rather than the one shown at
     * creation, and builds a tel: URI so ACTION_DIAL opens the dialer with the number filled in
     * without placing the call.
     */
    private class OnPhoneNumberClicked implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            String phone = getApplication().getRestaurantBean().getPhone();
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel",phone, null));
            startActivity(intent);
        }
    }

}
