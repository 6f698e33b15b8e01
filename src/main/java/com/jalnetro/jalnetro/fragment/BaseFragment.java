package com.jalnetro.jalnetro.fragment;

import android.support.v4.app.Fragment;

import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.other.IWaiterApplication;

/**
 * Base class of the app's fragments. Every fragment is shown by {@link MainActivity}, so the
 * activity and the application are reached through the typed getters below.
 */
public class BaseFragment extends Fragment {

    /**
     * @return the global application object the fragment's activity belongs to.
     */
    public IWaiterApplication getApplication() {
        // The cast holds only while the app's Application class is IWaiterApplication.
        // getActivity() is null once the fragment is detached, so call this only while attached.
        return (IWaiterApplication) getActivity().getApplication();
    }

    /**
     * @return the activity that shows this fragment.
     */
    public MainActivity getMainActivity() {
        // This throws ClassCastException if the fragment is hosted by any other activity.
        return (MainActivity) getActivity();
    }
}
