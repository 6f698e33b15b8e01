package com.jalnetro.jalnetro.activity;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.fragment.AddCreditCardFragment;
import com.jalnetro.jalnetro.fragment.RestaurantMainMenuFragment;
import com.jalnetro.jalnetro.fragment.SelectRestaurantFragment;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.Blur;
import com.jalnetro.jalnetro.other.DemoUtils;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.card.payment.CreditCard;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Main activity of iWaiter application.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Contains iwaiter order status bar background layout instance.
     */
    public static LinearLayout mIwaiterBarBackgroung;
    public static int logo_height;
    /**
     * Instance of callback manager.
     */
    private CallbackManager mCallbackManager;
    /**
     * TextView, that contains restaurantTitle on logo view.
     */
    private TextView mLogoRestaurantTitleTv;

    private static String TAG = MainActivity.class.getSimpleName();

    /**
     * 1000*60*60*2 = 7,200,000 ms, that is two hours.
     */
    private static final long TIME_TO_RESTART = 1000*60*60*2;
    private long mStopTime;
    private boolean mNeedToRestart;

    public static final String EXTRA_DELAYED_RESTAURANT_ID = "EXTRA_DELAYED_RESTAURANT_ID",
            EXTRA_DELAYED_ORDER_ID = "EXTRA_DELAYED_ORDER_ID";

    private List<Fragment> mFragments = new ArrayList();

    private int mCurrentFragmentIndex = 0;

    private boolean mCreated = false;

    /**
     * This declares a new interface to be implemented by any component that
     * will receive animation event callbacks.
     */
    public interface onActionFinishedListener {
        /**
         * Called on each step of the attached action with its current value.
         */
        void onActionFinished(int newState);
    }

    /**
     * Flag indicates whenever the iWaiter bar is hidden now.
     */
    private boolean iWaiterBarHidden = false;

    /**
     * Flag indicates whenever countdown (iWaiter bar animation) is enabled or not.
     */
    private boolean mCountDownEnabled = false;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        IWLogs.d(TAG, "onCreate() called");

        // Passing null instead of savedInstanceState means no fragment state is restored; the
        // start fragment is always added fresh by initStartFragment below.
        super.onCreate(null);

        FacebookSdk.sdkInitialize(this.getApplicationContext());
        mCallbackManager = CallbackManager.Factory.create();

        setContentView(R.layout.main_fragment_activity_layout);

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);

        mIwaiterBarBackgroung = (LinearLayout)findViewById(R.id.main_fragment_iwaiter_bar_background);
        mLogoRestaurantTitleTv = (TextView) findViewById(R.id.restaurant_title_tv);
        mIwaiterBarBackgroung.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callOnBackButtonPressedActionInChild();
            }
        });

        // Must run before initStartFragment and any showFragment call, since both index into
        // mFragments by position.
        FragmentOptions.initFragmentsList(mFragments);

        // Init font
        mLogoRestaurantTitleTv.setTypeface(IWaiterFonts.get(this).getDaxCompactMedium());

        // Reads getIntent().getExtras() as the first fragment's arguments, so it relies on the
        // launch intent being present.
        initStartFragment();

        printKeyHash();

        // A delayed-order intent at cold start goes through login first; a plain launch only logs.
        if (getIntent() != null && Util.isDelayedBundle(getIntent().getExtras())) {

            Bundle newBundle = getIntent().getExtras();
            loginToOrderDelayedRestaurant(newBundle);

        } else {
            IWLogs.d(TAG, "onCreate empty intent");
        }

    }

    private void loginToOrderDelayedRestaurant(Bundle extras) {

        int orderDelayedRest = extras.getInt(EXTRA_DELAYED_RESTAURANT_ID);

        getIWApplication().setOrderDelayedBundle(extras);
        // Check if we has created select restaurant fragment
        SelectRestaurantFragment selectRestaurantFragment = (SelectRestaurantFragment)mFragments.get(FragmentOptions.ID_SELECT_RESTAURANT_FRAGMENT);
        if ((selectRestaurantFragment != null) && selectRestaurantFragment.isVisible()) {
            // Select restaurant fragment is visible
            selectRestaurantFragment.selectRestaurant(orderDelayedRest);
        } else {
            // Login with restaurant selection
            showFragment(FragmentOptions.ID_SELECT_RESTAURANT_FRAGMENT);
        }

        IWLogs.d(TAG, "loginToOrderDelayedRestaurant:" + extras.toString());
    }

    @Override
    protected void onNewIntent(Intent intent) {

        IWLogs.i(TAG, "onNewIntent: " + (intent != null ? intent.toString() : null));
        if (intent != null && Util.isDelayedBundle(intent.getExtras())) {

            // A restaurant counts as selected only when a stored token is non-empty and a menu is
            // loaded; otherwise the delayed order goes through login.
            boolean isRestSelected = ! TextUtils.isEmpty(getPreferences(Context.MODE_PRIVATE).getString("IWaiterToken", "")) && (getIWApplication().getRestaurantMenu() != null);

            if (isRestSelected) {

                int orderDelayedRest = intent.getExtras().getInt(EXTRA_DELAYED_RESTAURANT_ID);
                // Delayed orders for a restaurant other than the current one are dropped, not
                // switched to.
                if (orderDelayedRest != getIWApplication().getRestaurantBean().getId()) {
                    IWLogs.i(TAG, "Skipping delayed order - currently selected different restaurant.");
                    return;
                }

                getIWApplication().setOrderDelayedBundle(intent.getExtras());
                // If the restaurant main menu fragment is already visible the app jumps straight to
                // the orders view.
                Fragment menuFragment = mFragments.get(FragmentOptions.ID_RESTAURANT_MAIN_MENU_FRAGMENT);

                if ((menuFragment != null) && menuFragment.isVisible()) {
                    ((RestaurantMainMenuFragment)menuFragment).goToMyOrders();
                } else {
                    showFragment(FragmentOptions.ID_RESTAURANT_MAIN_MENU_FRAGMENT);
                }

            } else {
                Bundle newBundle = intent.getExtras();
                loginToOrderDelayedRestaurant(newBundle);
            }
        } else {
            IWLogs.e(TAG, "onNewIntent: bad intent");
        }

        super.onNewIntent(intent);
    }

    private IWaiterApplication getIWApplication() {
        return (IWaiterApplication)this.getApplication();
    }

    /**
     * @param restaurantNameOnLogo - restaurant name, that will set.
     * @param color - new color for restaurantName logo title text view.
     */
    public void setRestaurantNameAndColorOnLogo(String restaurantNameOnLogo, int color) {

        mLogoRestaurantTitleTv.setText(restaurantNameOnLogo);
        // Default logo color is black
        int logoRestaurantTitleColor = Color.BLACK;
        // Zero means no custom color, so the title stays black.
        if (color != 0) {
            // logo changed
            try {
                // toHexString gives no leading zeros, e.g. 0xFF00FF00 becomes "#ff00ff00", but
                // 0x00FF00 becomes "#ff00", which parseColor rejects; the title then stays black.
                String colorStr = "#" + Integer.toHexString(color);
                logoRestaurantTitleColor = Color.parseColor(colorStr);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        // Setting logo color.
        mLogoRestaurantTitleTv.setTextColor(logoRestaurantTitleColor);

    }

    @Override
    protected void onResume() {
        super.onResume();

        long currentTimeNow = System.currentTimeMillis();
        // The restart only happens after the activity has been stopped at least once and then
        // stays away for more than two hours (7,200,000 ms).
        if (mNeedToRestart && currentTimeNow - mStopTime > TIME_TO_RESTART) {
            recreate();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mNeedToRestart = true;
        mStopTime = System.currentTimeMillis();
    }

    public void showHelp() {
    	final Dialog dialog = new Dialog(MainActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
    	dialog.setContentView(R.layout.help_layout);
    	Button closeButton = (Button) dialog.findViewById(R.id.button);
    	closeButton.setOnClickListener(new View.OnClickListener(){
    	    @Override
            public void onClick(View arg0)
            {
                dialog.dismiss();
    	    }
    	});
    	
    	dialog.show();
    }
    
    private void printKeyHash() {
    	try {
    	        // The package name is fixed here, not taken from getPackageName(); a lookup
    	        // failure is silently ignored.
    	        PackageInfo info = getPackageManager().getPackageInfo("com.jalnetro.jalnetro", PackageManager.GET_SIGNATURES);
    	        for (Signature signature : info.signatures) {
    	            MessageDigest md = MessageDigest.getInstance("SHA");
    	            md.update(signature.toByteArray());
    	            IWLogs.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
    	        }
    	} catch (PackageManager.NameNotFoundException e) {

    	} catch (NoSuchAlgorithmException e) {

    	}
    }

    public void showProgressBar() {

        FrameLayout mainFragmentContainer = (FrameLayout) findViewById(R.id.viewPager);
        FrameLayout bluredLoadingScreen = (FrameLayout) findViewById(R.id.blured_loading_screen);

        // The blur is drawn from the fragment container into the loading overlay before the
        // overlay is faded in over 100 ms.
        Blur blur = new Blur(this, mainFragmentContainer, bluredLoadingScreen);
        blur.start();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        bluredLoadingScreen.setLayoutParams(lp);

        bluredLoadingScreen.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(100);
        animation.setFillAfter(true);
        bluredLoadingScreen.startAnimation(animation);

        ProgressBar pb = (ProgressBar) findViewById(R.id.main_activity_pb);
        pb.setVisibility(View.VISIBLE);

    }

    public void hideProgressBar() {

        final FrameLayout bluredLoadingScreen = (FrameLayout) findViewById(R.id.blured_loading_screen);
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(100);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // clearAnimation is needed before GONE because setFillAfter(true) would otherwise
                // keep the faded overlay state applied.
                bluredLoadingScreen.clearAnimation();
                bluredLoadingScreen.setVisibility(View.GONE);
            }
        });

        animation.setFillAfter(true);
        bluredLoadingScreen.startAnimation(animation);

        ProgressBar pb = (ProgressBar) findViewById(R.id.main_activity_pb);
        pb.setVisibility(View.INVISIBLE);
    }

    /**
     * Initialize fragment manager and add fist fragment {@link SelectRestaurantFragment}.
     */
    private void initStartFragment() {

        Fragment fv = mFragments.get(FragmentOptions.ID_SELECT_RESTAURANT_FRAGMENT);
        fv.setArguments(getIntent().getExtras());

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.viewPager, fv);
        ft.commit();
    }

    /**
     * Replace main fragment container's fragment by another.
     * @param fragmentId - index of the fragment in the fragments list that will be shown.
     */

    public void showFragment(int fragmentId) {

        Util.hideAnyDialogs();

        // Working copy of the requested index; it may be redirected to the login screen while
        // fragmentId keeps the original request.
        int fragmentIndex = fragmentId;

            IWLogs.e(TAG, "fragment to switch = " + fragmentIndex);

        // These fragments require a logged in user
        if(fragmentId == FragmentOptions.ID_SHOW_MY_ORDERS_FRAGMENT ||
                fragmentId == FragmentOptions.ID_MY_FAVOURITES_FRAGMENT ||
                fragmentId == FragmentOptions.ID_ADD_CREDIT_CARD ||
                fragmentId == FragmentOptions.ID_MY_SETTINGS ||
                fragmentId == FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT) {
            // Keeps my settings as the previous fragment when add credit card is requested right
            // after a pending my settings.
            if(getIWApplication().getNextFragmentId() == FragmentOptions.ID_MY_SETTINGS && fragmentIndex == FragmentOptions.ID_ADD_CREDIT_CARD) {
                getIWApplication().setPreviousFragmentId(FragmentOptions.ID_MY_SETTINGS);
            }

            getIWApplication().setNextFragmentId(fragmentIndex);

            // The check compares with the literal string "null", not a null reference; demo mode
            // skips login.
            if (!DemoUtils.isDemo() && ProfileUtils.getProfileIWaiterToken(MainActivity.this).equals("null")) {
                // The user login fragment is shown instead of the requested fragment when no token
                // is stored.
                fragmentIndex = FragmentOptions.ID_USER_LOGIN_FRAGMENT;
                IWLogs.e(TAG, "login required! = " + fragmentIndex);
            }

        } else if(
				fragmentId != FragmentOptions.ID_CVV &&
				!(fragmentId == FragmentOptions.ID_MY_PROFILE && getIWApplication().getPreviousFragmentId() == FragmentOptions.ID_THANK_YOU_FOR_ORDER_FRAGMENT)) {
        	getIWApplication().setPreviousFragmentId(fragmentIndex);
        }

        // Requesting the fragment already shown does nothing, so no duplicate back stack entry is
        // added.
        if(mCurrentFragmentIndex != fragmentIndex) {

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            // The index is used as a view id here; when nothing is found the list entry at that
            // index is used.
            Fragment fv = fm.findFragmentById(fragmentIndex);

            if(fv == null) {
                fv = mFragments.get(fragmentIndex);
            }

            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.replace(R.id.viewPager, fv);
            ft.addToBackStack(null);
            // Allows the switch after state was saved, at the risk of losing this transaction on
            // restore.
            ft.commitAllowingStateLoss();

            mCurrentFragmentIndex = fragmentIndex;

                IWLogs.d(TAG, "fragment changing = " + fragmentIndex);
        }

    }

    @Override
    public void onBackPressed() {
        callOnBackButtonPressedActionInChild();
    }

    /**
     * Call callback in child fragment that was implemented by {@link OnBackButtonPressedListener}
     */
    private void callOnBackButtonPressedActionInChild() {

        try {

            // Back handling is delegated to the current fragment; one that does not implement the
            // listener only logs, so back does nothing there.
            OnBackButtonPressedListener backButtonPressedCallback = (OnBackButtonPressedListener)(mFragments.get(mCurrentFragmentIndex));
            backButtonPressedCallback.onBackButtonPressed();

        } catch (Exception e) {
            IWLogs.e(TAG, "This fragment doesn't implemented OnBackButtonPressedListener interface");
            e.printStackTrace();
        }

    }

    /**
     * Expand view by animation
     * @param v - specifies layout that we will animate.
     */
    private void expand(View v, onActionFinishedListener listener) {
        v.setVisibility(View.VISIBLE);
        // Unspecified specs measure the natural full height to animate to, even while the view is
        // collapsed.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(widthSpec, heightSpec);

        ValueAnimator mAnimator = slideAnimator(0, v.getMeasuredHeight(), v, listener);
        mAnimator.start();
    }

    /**
     * Collapse view by animation
     * @param v - specifies layout that we will animate.
     */
    private void collapse(View v, onActionFinishedListener listener) {
        // Collapse starts from the current laid-out height, so the view must already be laid out.
        int initialHeight = v.getHeight();

        ValueAnimator mAnimator = slideAnimator(initialHeight, 0, v, listener);
        mAnimator.start();
    }

    /**
     * Animation of view
     * @param  start - start height
     * @param  end - end height
     * @param  v - view that being animate (animation will be caused for view height).
     * @param  listener - listener that will be called on each animation update with the current height.
     */
    private ValueAnimator slideAnimator(int start, int end, final View v, final onActionFinishedListener listener) {

        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                int value = (Integer) valueAnimator.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                // Height is set on every frame; the listener gets the same intermediate value
                // before the new params are applied.
                layoutParams.height = value;
                if(listener != null) {
                    listener.onActionFinished(value);
                }

                v.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * Collapse background of iWaiter bar in restaurant fragment container.
     */
    public void hideIWaiterBar(onActionFinishedListener listener) {

        // Each method acts only on a state change, so repeated calls do not restart the
        // animation.
        if(!iWaiterBarHidden) {
            iWaiterBarHidden = true;
            collapse(mIwaiterBarBackgroung, listener);
        }

    }

    /**
     * Expand background of iWaiter bar in restaurant fragment container.
     */
    public void showIWaiterBar(onActionFinishedListener listener) {

        if(iWaiterBarHidden) {
            iWaiterBarHidden = false;
            expand(mIwaiterBarBackgroung, listener);
        }

    }

    /**
     * Collapse background of iWaiter bar in restaurant fragment container.
     */
    public void hideIWaiterBar() {

        if(iWaiterBarHidden) {
            return;
        }
        iWaiterBarHidden = true;
        collapse(mIwaiterBarBackgroung, null);

    }

    /**
     * Expand background of iWaiter bar in restaurant fragment container.
     */
    public void showIWaiterBar() {

        if(!iWaiterBarHidden) {
            return;
        }

        iWaiterBarHidden = false;
        expand(mIwaiterBarBackgroung, null);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null && data.hasExtra("io.card.payment.scanResult")) {
            CreditCard scanResult = data.getParcelableExtra("io.card.payment.scanResult");

            // The ID_ADD_CREDIT_CARD entry must be an AddCreditCardFragment or the cast below throws.
            Fragment fv = mFragments.get(FragmentOptions.ID_ADD_CREDIT_CARD);
            IWLogs.i(TAG, "year = " + scanResult.expiryYear);
            String month = String.valueOf(scanResult.expiryMonth);
            String year = String.valueOf(scanResult.expiryYear);
            // Keeps the last two digits, e.g. 2027 becomes "27"; a shorter year, such as the 0 of a
            // scan without an expiry date, is kept whole and padded below.
            year = year.substring(Math.max(0, year.length() - 2), year.length());
            IWLogs.i(TAG, "year = " + year);

            // Month is zero-padded to two digits, e.g. 3 becomes "03".
            if (month.length() == 1) month = "0" + month;
            if (year.length() == 1) year = "0" + year;

            ((AddCreditCardFragment) fv).onCreditCardScanned(scanResult.getFormattedCardNumber(), month, year);
        }
    }

	public boolean isCountDownEnabled() {
		return mCountDownEnabled;
	}

	public void setCountDownEnabled(boolean mCountDownEnabled) {
		this.mCountDownEnabled = mCountDownEnabled;
	}

    public CallbackManager getCallbackManager() {
        return mCallbackManager;
    }
}
