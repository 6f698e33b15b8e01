/*
 * Shows the update screen, with a link to the app's store listing and, unless a forced update is
 * required, a continue option. onCreateView clears the application's need-make-update-request
 * flag, inflates the layout, hides continue under a forced update, sets one font on all four texts
 * and wires the clicks. The link opens the store page, and continue runs the same path as the back
 * button. On that path a forced update sets the request flag back to true and finishes the main
 * activity; otherwise the app returns to the restaurant selection screen.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWaiterFonts;

public class UpdateFragment extends BaseFragment implements OnBackButtonPressedListener {
    /**
     * An empty arguments bundle is attached, so getArguments() returns a bundle rather than null
     * for this fragment.
     */
    public static UpdateFragment newInstance() {
        UpdateFragment f = new UpdateFragment();

        Bundle bdl = new Bundle();
        f.setArguments(bdl);

        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The flag is cleared each time the view is built. The forced-update branch of
        // onBackButtonPressed is the only place here that sets it back to true.
        getApplication().setNeedMakeUpdateRequest(false);
        View v = inflater.inflate(R.layout.update_fragment_layout, container, false);
        TextView tvLink = (TextView) v.findViewById(R.id.update_fragment_link_tv);
        TextView tvContinue = (TextView) v.findViewById(R.id.update_fragment_continue_tv);
        TextView tvTitle = (TextView) v.findViewById(R.id.update_fragment_text_title);
        TextView tvText = (TextView) v.findViewById(R.id.update_fragment_text);
        // Under a forced update the continue text is removed from the layout, so the store link
        // and the back button are the only ways out, and back closes the activity.
        if (getApplication().isNeedForceUpdate()) {
            tvContinue.setVisibility(View.GONE);
        }
        setTypeface(tvLink, tvContinue, tvTitle, tvText);

        tvLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGooglePlay();
            }
        });
        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackButtonPressed();
            }
        });
        return v;

    }

    /**
     * All four views get the same medium typeface, and IWaiterFonts.get(getActivity()) is called
     * once for each view.
     */
    private void setTypeface(TextView tvLink, TextView tvContinue, TextView tvTitle, TextView tvText) {
        tvContinue.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        tvLink.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        tvTitle.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        tvText.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
    }

    /**
     * ACTION_VIEW on an https URI lets the system choose which installed app or browser opens the
     * listing.
     */
    private void openGooglePlay() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.samplerestaurant&hl=en"));
        startActivity(intent);
    }

    /**
     * Shared by the back button and the continue text. Without a forced update it swaps in
     * fragment index 0, the restaurant selection screen. With one, it re-arms the update request
     * and closes the main activity.
     */
    @Override
    public void onBackButtonPressed() {
        if (!getApplication().isNeedForceUpdate()) {
            getMainActivity().showFragment(FragmentOptions.ID_SELECT_RESTAURANT_FRAGMENT);
        } else {
            getApplication().setNeedMakeUpdateRequest(true);
            if (getMainActivity() != null){
                getMainActivity().finish();
            }
        }
    }
}
