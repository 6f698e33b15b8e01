/*
 * Shows the visitor's orders in a RecyclerView, sorted by order id from highest to lowest. If the
 * application already holds an order list, that list is shown; otherwise a request with the
 * restaurant id is sent. The reply then goes through OnFragmentReceivedResponse to the response
 * overload of buildVisitorOrdersList, which hands the orders to the list overload. A pending
 * delayed-order bundle marks one order in the adapter and scrolls to it, and is cleared after use.
 * Swiping right anywhere goes back to the main menu, and vertical swipes on the list hide or show
 * the bar.
 */
package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.adapters.OrdersListAdapter;
import com.jalnetro.jalnetro.beans.OrderBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.listeners.OnFragmentReceivedResponseListener;
import com.jalnetro.jalnetro.listeners.OnSwipeTouchListener;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.IWaiterRequest;
import com.jalnetro.jalnetro.other.ServerResponse;
import com.jalnetro.jalnetro.response.GetVisitorOrdersResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MyOrdersFragment extends BaseFragment implements OnBackButtonPressedListener, OnFragmentReceivedResponseListener {
    private static final String TAG = "MyOrdersFragment";
    private RecyclerView mOrdersListView;

    /**
     * Shows the bar again before switching, so a bar hidden by an upward swipe does not stay
     * hidden. Also used when loading fails.
     */
    public void onBackButtonPressed() {
        ((MainActivity) getActivity()).showIWaiterBar();
        ((MainActivity) getActivity()).showFragment(FragmentOptions.ID_RESTAURANT_MAIN_MENU_FRAGMENT);
    }

    public MyOrdersFragment() {
    }

    public static MyOrdersFragment newInstance() {
        MyOrdersFragment f = new MyOrdersFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        IWLogs.d(TAG, "onCreateView called");

        View v = null;
        // With no restaurant the method returns a null view before any listeners or fields are set
        // up.
        if (getApplication().getRestaurantBean() == null) {
           return v;
        } else {
            v = inflater.inflate(R.layout.my_orders_fragment_layout, container, false);
            mOrdersListView = (RecyclerView) v.findViewById(R.id.orders_list_view);
            mOrdersListView.setLayoutManager(new LinearLayoutManager(getActivity()));

            // A cached list is sorted in place, so the application's own list ends up in
            // descending id order.
            final ArrayList<OrderBean> orders = getApplication().getOrderList();
            if (orders != null) {
                buildVisitorOrdersList(orders);
            } else {
                // The list stays empty until the response arrives.
                final Map<String, Object> params = new LinkedHashMap<>();
                params.put("restaurantId", getApplication().getRestaurantBean().getId());
                final IWaiterRequest iWaiterRequest = new IWaiterRequest(IWaiterRequest.ID_GET_VISITOR_ORDERS, params, this, getActivity());
                iWaiterRequest.makeRequest();
            }
        }

        TextView title = (TextView) v.findViewById(R.id.my_orders_title);
        title.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactRegular());

        // make entire list swipable
        mOrdersListView.setOnTouchListener(new OnSwipeTouchListener() {
            public void onSwipeRight() {
                onBackButtonPressed();
            }

            public void onSwipeTop() {
                ((MainActivity) getActivity()).hideIWaiterBar();
            }

            public void onSwipeBottom() {
                ((MainActivity) getActivity()).showIWaiterBar();
            }
        });

        // make all non-list area swipable
        v.setOnTouchListener(new OnSwipeTouchListener() {
            public void onSwipeRight() {
                onBackButtonPressed();
            }
        });
        return v;
    }

    private void buildVisitorOrdersList(GetVisitorOrdersResponse response) {
        // A missing or failed response leaves the screen rather than showing an empty list.
        if (response == null || response.hasError()) {
            onBackButtonPressed();
        } else {
            buildVisitorOrdersList(response.getOrdersList());
        }
    }

    private void buildVisitorOrdersList(ArrayList<OrderBean> orders) {
        // Sorts the given list in place before the adapter gets it.
        Collections.sort(orders, new OrdersComparator());
        final OrdersListAdapter ordersListAdapter = new OrdersListAdapter(getMainActivity(), R.layout.my_orders_row_layout, orders);
        mOrdersListView.setAdapter(ordersListAdapter);
        if (getApplication().getOrderDelayedBundle() != null) {
            // Clearing the bundle afterwards means the highlight and scroll happen once.
            final int orderID = getApplication().getOrderDelayedBundle().getInt(MainActivity.EXTRA_DELAYED_ORDER_ID);
            ordersListAdapter.setDelayedOrderID(orderID);
            getApplication().setOrderDelayedBundle(null);
            // Scroll to the delayed order.
            for (int i = 0; i < orders.size(); i++) {
                if (orders.get(i).getOrderId() == orderID) {
                    mOrdersListView.scrollToPosition(i);
                }
            }
        }
    }

    @Override
    public void OnFragmentReceivedResponse(ServerResponse serverResponse) {
        if (serverResponse instanceof GetVisitorOrdersResponse) {
            buildVisitorOrdersList((GetVisitorOrdersResponse) serverResponse);
        }
    }

    public static class OrdersComparator implements Comparator<OrderBean> {
        @Override
        public int compare(final OrderBean order1, final OrderBean order2) {
            // The ordering is descending. With order1 id 7 and order2 id 3 this returns -1, so 7
            // comes before 3.
            if (order2.getOrderId() < order1.getOrderId()) {
                return -1;
            } else if (order2.getOrderId() == order1.getOrderId()) {
                return 0;
            } else {
                return 1;
            }
        }
    }
}
