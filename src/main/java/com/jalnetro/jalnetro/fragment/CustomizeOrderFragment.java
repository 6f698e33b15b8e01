/*
 * Edits the free-text comment of the new order, which lives on the application object rather than
 * in the fragment. The field is filled from that value each time the view is created, and OK
 * copies the text back. Both OK and back hide the keyboard and then show the new order screen.
 */
package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.Util;

/**
 * The screen for the comment of the new order. OK stores the comment as the application's
 * additional info and goes back to the new order; back goes there without storing it.
 */
public class CustomizeOrderFragment extends BaseFragment implements OnBackButtonPressedListener {

    private static final String TAG = "CustomizeOrderFragment";
    private EditText mCommentEt;

    public static CustomizeOrderFragment newInstance() {
        CustomizeOrderFragment f = new CustomizeOrderFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IWLogs.d(TAG, "onCreateView called");
        View rootView = inflater.inflate(R.layout.customize_order_fragment_layout, container, false);
        mCommentEt = (EditText) rootView.findViewById(R.id.customize_order_comment_et);
        // Prefilled from the stored value, so reopening the screen shows the comment last
        // confirmed with OK rather than an empty field.
        mCommentEt.setText(getApplication().getAdditionalInfo());

        TextView okTv = (TextView) rootView.findViewById(R.id.customize_order_ok_tv);
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the only place the comment is written, so text that is typed and then
                // left with back is dropped.
                getApplication().setAdditionalInfo(mCommentEt.getText().toString());
                showNewOrder();
            }
        });
        return rootView;
    }

    @Override
    public void onBackButtonPressed() {
        showNewOrder();
    }

    private void showNewOrder() {
        // The keyboard is closed through the comment field before the screen changes.
        Util.hideKeyboard(getActivity(), mCommentEt);
        getMainActivity().showFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
    }
}
