/*
 * Runs a chain of server requests whose answers all come back through OnFragmentReceivedResponse:
 * an optional update check, then the restaurant list, then the menu of the chosen restaurant. The
 * update check is sent only while the application says it is still needed, and a required update
 * opens the update screen instead of the list. The list is stored on the application and sorted by
 * distance when a location exists. A restaurant id waiting in mRestaurantIdToSelect is picked as
 * soon as the list is loaded, and the picked restaurant and its menu are stored on the application
 * before the main menu is shown.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnetro.jalnetro.BuildConfig;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.listeners.OnFragmentReceivedResponseListener;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterRequest;
import com.jalnetro.jalnetro.other.ServerResponse;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.response.GetAllRestaurantsResponse;
import com.jalnetro.jalnetro.response.GetMenuResponse;
import com.jalnetro.jalnetro.response.NeedUpdateResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * First screen: asks the server whether the app needs an update, then lists the restaurants of the
 * app's family (nearest first when the device knows its last location). Picking one loads its menu
 * and opens the restaurant main menu.
 */
public class SelectRestaurantFragment extends BaseFragment implements OnFragmentReceivedResponseListener, OnBackButtonPressedListener {

    private static final String TAG = SelectRestaurantFragment.class.getSimpleName();

    /**
     * Id of the restaurant to pick as soon as the list is loaded; -1 means none.
     */
    private int mRestaurantIdToSelect = -1;

    /**
     * True once the restaurant list of the current view has arrived.
     */
    private boolean mRestaurantsLoaded;

    private ListView mRestaurantsLv;

    public static SelectRestaurantFragment newInstance() {
        SelectRestaurantFragment f = new SelectRestaurantFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IWLogs.d(TAG, "onCreateView() called");
        View v = inflater.inflate(R.layout.select_restaurant_fragment_layout, container, false);

        mRestaurantsLv = (ListView) v.findViewById(R.id.select_restaurant_lv);
        mRestaurantsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openRestaurant((RestaurantBean) parent.getItemAtPosition(position));
            }
        });

        // Reset on each new view, since the list must be fetched again for it; until the list
        // arrives, selectRestaurant only stores the id.
        mRestaurantsLoaded = false;
        // A delayed order (from a push) picks its restaurant once the list has arrived.
        if (getApplication().getOrderDelayedBundle() != null) {
            mRestaurantIdToSelect = getApplication().getOrderDelayedBundle().getInt(MainActivity.EXTRA_DELAYED_RESTAURANT_ID);
        }

        // The restaurants are asked for only after the update check has answered.
        if (getApplication().isNeedMakeUpdateRequest()) {
            Map<String, Object> params = new LinkedHashMap<String, Object>();
            // The server decides on an update from the version name of this build and the fixed
            // platform name.
            params.put("version", BuildConfig.VERSION_NAME);
            params.put("platform", "android");
            new IWaiterRequest(IWaiterRequest.ID_GET_NEED_UPDATE, params, this, getActivity()).makeRequest();
        } else {
            requestRestaurants();
        }

        return v;
    }

    private void requestRestaurants() {
        // Sent without parameters; the answer is handled in showRestaurants.
        new IWaiterRequest(IWaiterRequest.ID_GET_ALL_RESTAURANTS, null, this, getActivity()).makeRequest();
    }

    /**
     * Picks the restaurant with the given id; if the list has not arrived yet, it is picked when it
     * does.
     */
    public void selectRestaurant(int restaurantId) {
        // When this is called before the list arrives, the id is kept, and showRestaurants calls
        // this method again once the list is set.
        if (!mRestaurantsLoaded) {
            mRestaurantIdToSelect = restaurantId;
            return;
        }
        // Cleared before searching so that a later list load does not open the restaurant a second
        // time, even when the id is not found.
        mRestaurantIdToSelect = -1;
        // Searches the list stored on the application, which showRestaurants sets before it marks
        // the list loaded.
        for (RestaurantBean restaurant : getApplication().getRestaurantList()) {
            if (restaurant.getId() == restaurantId) {
                openRestaurant(restaurant);
                return;
            }
        }
        // An unknown id is only logged; the list stays on screen and nothing opens.
        IWLogs.e(TAG, "selectRestaurant: no restaurant with id " + restaurantId);
    }

    /**
     * Makes the restaurant the current one and loads its menu; the main menu opens when it arrives.
     */
    private void openRestaurant(RestaurantBean restaurant) {
        getApplication().setRestaurantBean(restaurant);
        // The old menu answer is dropped so that nothing reads the previous restaurant's menu
        // while the new one is loading or after the request fails.
        getApplication().setGetRestaurantMenuResponse(null);

        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("restaurantId", restaurant.getId());
        new IWaiterRequest(IWaiterRequest.ID_GET_MENU, params, this, getActivity()).makeRequest();
    }

    private void onNeedUpdateReceived(NeedUpdateResponse response) {
        // Cleared even on an error answer, so the check is not repeated when this view is created
        // again; after an error the stored update flags keep their earlier values.
        getApplication().setNeedMakeUpdateRequest(false);
        if (!response.hasError()) {
            getApplication().setNeedUpdate(response.isNeedUpdate());
            getApplication().setNeedForceUpdate(response.isNeedForceUpdate());
        }

        // Either kind of update leaves the restaurant list unrequested and opens the update screen
        // instead.
        if (getApplication().isNeedUpdate() || getApplication().isNeedForceUpdate()) {
            getMainActivity().showFragment(FragmentOptions.ID_NEED_UPDATE);
        } else {
            requestRestaurants();
        }
    }

    private void showRestaurants(GetAllRestaurantsResponse response) {
        // On error mRestaurantsLoaded stays false, so a pending id is kept and selectRestaurant
        // goes on only storing ids.
        if (response.hasError()) {
            Toast.makeText(getActivity(), getString(R.string.select_restaurant_error_list), Toast.LENGTH_SHORT).show();
            return;
        }

        ArrayList<RestaurantBean> restaurants = response.getRestaurants();
        // Without any last known location the restaurants keep the server's order, and no distance
        // is set here.
        Location location = getLastKnownLocation();
        if (location != null) {
            RestaurantBean.setDistanceToRestaurantList(restaurants, location);
            RestaurantBean.sortRestaurantsByDistance(restaurants);
        }
        // Stored before the loaded flag is set, because selectRestaurant reads the list from the
        // application.
        getApplication().setRestaurantList(restaurants);
        mRestaurantsLv.setAdapter(new RestaurantsAdapter(restaurants));
        mRestaurantsLoaded = true;

        // The pending id comes from a delayed order, or from a selectRestaurant call made while
        // the list was loading.
        if (mRestaurantIdToSelect != -1) {
            selectRestaurant(mRestaurantIdToSelect);
        }
    }

    private void openRestaurantMainMenu(GetMenuResponse response) {
        if (response.hasError()) {
            Toast.makeText(getActivity(), getString(R.string.restaurant_main_menu_error_restaurant_menu), Toast.LENGTH_SHORT).show();
            return;
        }
        // The whole answer and its menu are both kept on the application, and the pop-up flag is
        // set, before the main menu is shown.
        getApplication().setGetRestaurantMenuResponse(response);
        getApplication().setRestaurantMenu(response.getRestaurantMenu());
        getApplication().setNeedShowPopUp(true);
        getMainActivity().showFragment(FragmentOptions.ID_RESTAURANT_MAIN_MENU_FRAGMENT);
    }

    /**
     * Returns the newest last known location of all providers, or null when there is none.
     */
    private Location getLastKnownLocation() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Location bestLocation = null;
        for (String provider : locationManager.getAllProviders()) {
            // A provider refused for missing permission is skipped, so the other providers are
            // still tried; with none allowed the result is null and no sorting happens.
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                // Picks by fix time only, not by accuracy: with a gps fix at time 1000 and a
                // network fix at time 2000, the network fix wins.
                if (location != null && (bestLocation == null || location.getTime() > bestLocation.getTime())) {
                    bestLocation = location;
                }
            } catch (SecurityException e) {
                IWLogs.e(TAG, "No permission for the location of " + provider);
            }
        }
        return bestLocation;
    }

    @Override
    public void OnFragmentReceivedResponse(ServerResponse serverResponse) {
        // Answers of any other type are ignored.
        if (serverResponse instanceof GetAllRestaurantsResponse)
            showRestaurants((GetAllRestaurantsResponse) serverResponse);
        else if (serverResponse instanceof GetMenuResponse)
            openRestaurantMainMenu((GetMenuResponse) serverResponse);
        else if (serverResponse instanceof NeedUpdateResponse)
            onNeedUpdateReceived((NeedUpdateResponse) serverResponse);
    }

    @Override
    public void onBackButtonPressed() {
        // This is the first screen, so back closes the app.
        getMainActivity().finish();
    }

    /**
     * Shows each restaurant's name, address and, when known, its distance.
     */
    private class RestaurantsAdapter extends ArrayAdapter<RestaurantBean> {

        RestaurantsAdapter(ArrayList<RestaurantBean> restaurants) {
            super(getActivity(), R.layout.select_restaurant_item_layout, restaurants);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one.
            View v = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.select_restaurant_item_layout, parent, false);
            RestaurantBean restaurant = getItem(position);

            ((TextView) v.findViewById(R.id.select_restaurant_item_name_tv)).setText(restaurant.getName());
            ((TextView) v.findViewById(R.id.select_restaurant_item_address_tv)).setText(restaurant.getAddress());

            TextView distanceTv = (TextView) v.findViewById(R.id.select_restaurant_item_distance_tv);
            // A distance of -1 means the device gave no location.
            if (restaurant.getDistanceToUser() >= 0) {
                distanceTv.setText(getContext().getString(R.string.select_restaurant_distance, Util.roundDouble(restaurant.getDistanceToUser())));
                distanceTv.setVisibility(View.VISIBLE);
            } else {
                // Hidden explicitly so that a recycled row does not keep the distance of the
                // restaurant it showed before.
                distanceTv.setVisibility(View.GONE);
            }
            return v;
        }
    }
}
