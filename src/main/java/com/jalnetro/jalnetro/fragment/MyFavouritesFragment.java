/*
 * Shows the favourite dishes in a RecyclerView fed by two lists held on the application, the
 * favourites and the restaurant menu, which are handed to the adapter when the view is created.
 * The adapter reports through its listener whether any dish is ordered, and the listener shows or
 * hides the order button to match. The order button marks the favourites route on the application
 * and opens the new order. Back always returns to the restaurant main menu.
 */
package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.adapters.MyFavouritesListAdapter;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;

import java.util.ArrayList;

/**
 * Lists the favourite dishes that the restaurant main menu fetched and kept in the application.
 * The + and - buttons change the dishes of the restaurant menu itself, so the order button opens
 * the new order with them.
 */
public class MyFavouritesFragment extends BaseFragment implements OnBackButtonPressedListener {

    private static final String TAG = "MyFavouritesFragment";
    /**
     * Kept as a field because the adapter's listener changes its visibility long after
     * onCreateView has returned.
     */
    private Button mOrderBtn;

    public static MyFavouritesFragment newInstance() {
        MyFavouritesFragment f = new MyFavouritesFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IWLogs.d(TAG, "onCreateView() called");
        View v = inflater.inflate(R.layout.my_favourites_fragment_layout, container, false);
        RecyclerView favouritesListView = (RecyclerView) v.findViewById(R.id.my_favourites_list_view);
        favouritesListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mOrderBtn = (Button) v.findViewById(R.id.my_favourites_order_btn);
        mOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag makes the new order's back button return here.
                getApplication().setMyFavouritesDishesSelected(true);
                getMainActivity().showFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
            }
        });

        // Both lists are read from the application at this moment, so they must be set before this
        // screen is shown; a new adapter is built on every view creation.
        MyFavouritesListAdapter adapter = new MyFavouritesListAdapter(getActivity(), R.layout.my_favourites_row_layout,
                getApplication().getMyFavouritesDishesList(), getApplication().getRestaurantMenu());
        // The order button is shown only while something is ordered.
        adapter.setListener(new MyFavouritesListAdapter.OnDishOrderedListener() {
            @Override
            public void onIfAtLeastOneDishOrdered(ArrayList<MenuCategoryBean> list) {
                // The list passed by the adapter is not used here; only the fact that it reports
                // an ordered dish matters.
                mOrderBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingOrdered() {
                mOrderBtn.setVisibility(View.GONE);
            }
        });
        favouritesListView.setAdapter(adapter);
        return v;
    }

    @Override
    public void onBackButtonPressed() {
        IWLogs.d(TAG, "onBackButtonPressed() called");
        // Back goes to the main menu whatever screen opened the favourites.
        getMainActivity().showFragment(FragmentOptions.ID_RESTAURANT_MAIN_MENU_FRAGMENT);
    }
}
