/*
 * Builds the restaurant home screen with four tiles (menu, my orders, favourites or add-card,
 * settings) and sends the user to other fragments by way of the main activity. Menu, orders,
 * favourites and device-registration requests go out as IWaiterRequest with this fragment as
 * listener, and each reply comes back through OnFragmentReceivedResponse, which picks a handler by
 * the reply's runtime type. While building the view it may show help once, register the push
 * token, open pending orders, and show closed-today or opening-hours pop-ups from the restaurant's
 * weekly open times. The click handlers use the context field set in onCreateView, so they depend
 * on that method having run first.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.listeners.OnFragmentReceivedResponseListener;
import com.jalnetro.jalnetro.listeners.OnSwipeTouchListener;
import com.jalnetro.jalnetro.other.DemoUtils;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.IWaiterRequest;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.ServerResponse;
import com.jalnetro.jalnetro.other.Settings;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.response.GetFavoritesResponse;
import com.jalnetro.jalnetro.response.GetMenuResponse;
import com.jalnetro.jalnetro.response.GetVisitorOrdersResponse;
import com.jalnetro.jalnetro.response.UpdateUserInfoResponse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

public class RestaurantMainMenuFragment extends BaseFragment implements OnBackButtonPressedListener, OnFragmentReceivedResponseListener{
	private Calendar mCalendar;

	/**
	 * Set by checkPrevDay when the current hour still falls inside yesterday's opening hours;
	 * while it is true, onCreateView shows neither opening-hours pop-up.
	 */
	private boolean mNeedCheckPrevDay = false;

	/**
	 * Selectors passed as the first argument to getDateByTimeAndType, choosing which day's opening
	 * value relative to the given day index is returned.
	 */
	private static final int TODAY_TYPE = 0;
	private static final int TOMORROW_TYPE = 1;
	private static final int YESTERDAY_TYPE = -1;
	/**
	 * These static fields are shared by every instance of the fragment; each onCreateView call
	 * overwrites the two text views with the newest layout's views.
	 */
	private static View field;
	private Context context;
	private LinearLayout mMenuItem;
	private LinearLayout mMyOrdersItem;
	private static TextView mMySettingsTv;
	private static TextView mMyFavoritesTv;
	private LinearLayout mMyFavoritesItem;
	private LinearLayout mMySettingsItem;
	private ImageView mMySettingsImageView;
	private ImageView mMyFavouritesImageView;
	
	/**
	 * Index into the restaurant's weekly open-time array, with Monday as 0 and Sunday as 6; see
	 * onCreateView for how it is derived.
	 */
	private int mDayOfWeek;
	
	/**
	 * Set when the menu tile is clicked and cleared once openRestaurantMenu succeeds.
	 */
	private boolean mGoToRestaurantMenuBtnClicked;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no selected restaurant no view is made; onResume checks getView() for this case.
		if(getApplication().getRestaurantBean() == null) {
			return null;
		}
		mCalendar = Calendar.getInstance();
		// Calendar.DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting 2 gives Monday=0;
		// Tuesday (3) gives 1, while Sunday (1) gives -1 and is wrapped to 6 below.
		mDayOfWeek = mCalendar.get(Calendar.DAY_OF_WEEK)-2;
		if(mDayOfWeek < 0) {
			mDayOfWeek = mDayOfWeek + 7;
		}
		mGoToRestaurantMenuBtnClicked = false;
		trySendGCMRegistrationID();

		IWLogs.e("IWaiterApplication", "RestaurantMainMenuFragment onCreateView()");
		View v = inflater.inflate(R.layout.restaurant_main_menu_fragment_layout, container, false);
		context = getActivity();
		mMenuItem = (LinearLayout) v.findViewById(R.id.restaurant_menu);
		mMySettingsItem = (LinearLayout) v.findViewById(R.id.restaurant_my_settings);
		mMySettingsImageView = (ImageView) v.findViewById(R.id.restaurant_main_menu_my_settings_imageView);
		mMyFavouritesImageView = (ImageView) v.findViewById(R.id.restaurant_main_menu_my_favourites_imageView);

		mMySettingsTv = (TextView) v.findViewById(R.id.restaurant_main_menu_my_settings_textView);
		mMyOrdersItem = (LinearLayout) v.findViewById(R.id.restaurant_my_orders_categories_gl);
		
		TextView mMenuTv = (TextView) v.findViewById(R.id.main_menu_restaurant_menu_tv);
		mMenuTv.setTypeface(IWaiterFonts.get(context).getDaxCompactMedium());
		
		TextView mMyOrdersTv = (TextView) v.findViewById(R.id.main_menu_my_orders_tv);
		mMyOrdersTv.setTypeface(IWaiterFonts.get(context).getDaxCompactMedium());
		
		mMyFavoritesItem = (LinearLayout) v.findViewById(R.id.restaurant_my_favorites);
		mMyFavoritesTv = (TextView) v.findViewById(R.id.restaurant_my_favorites_tv);
		mMyFavoritesTv.setTypeface(IWaiterFonts.get(context).getDaxCompactMedium());
		
		mMySettingsTv.setTypeface(IWaiterFonts.get(context).getDaxCompactMedium());
		setDrawable((ImageView)v.findViewById(R.id.restaurant_menu_iv), R.drawable.ic_main_menu_menu_btn);
		setDrawable((ImageView)v.findViewById(R.id.restaurant_my_orders_categories_iv), R.drawable.ic_main_menu_my_orders_btn);
		setDrawable(mMySettingsImageView, R.drawable.ic_main_menu_settings_btn);
		setDrawable(mMyFavouritesImageView, R.drawable.ic_main_menu_creditcard_btn);

		mMenuItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When no menu is cached, the click only shows a progress bar; the GetMenuResponse
				// that arrives later in OnFragmentReceivedResponse opens the menu.
				mGoToRestaurantMenuBtnClicked = true;
				if(getApplication().getGetRestaurantMenuResponse() != null) {
					openRestaurantMenu((GetMenuResponse) getApplication().getGetRestaurantMenuResponse());
				} else {
					//WAIT response in OnFragmentReceivedResponse(), after that -> need to call openRestaurantMenu(response)
					getMainActivity().showProgressBar();
				}
			}
		});
		mMyOrdersItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				goToMyOrders();
			}
		});
		mMyFavoritesItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openAddCreditCardOrMyFavourites();
			}
		});
		mMySettingsItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openAddCreditCardOrMySettings();
			}
		});

		// Clears any additional info held by the application before this screen is used.
		getApplication().setAdditionalInfo(null);
		setListeners();
		// Despite its key name, a true "firstLaunch" value means help has already been shown; help
		// is skipped in demo mode and the flag is written right after showing it.
		SharedPreferences sp = context.getSharedPreferences("iWaiter", 0);
	    boolean alreadyLaunched = sp.getBoolean("firstLaunch",false);
	    if(alreadyLaunched == false && !DemoUtils.isDemo()) {
	    	  getMainActivity().showHelp();
	    	  SharedPreferences.Editor ed = sp.edit();
	    	  ed.putBoolean("firstLaunch", true);
	    	  ed.commit();
	    }
	    
	    String name = getApplication().getRestaurantBean().getName();
	    IWLogs.d(getClass().toString(), "RESTAURANT NAME = " + name);
	    // The restaurant name goes on the logo only when it is non-empty and the user can choose
	    // between more than one restaurant.
	    if (name != null && !name.isEmpty() && getApplication().getRestaurantList().size() > 1) {
			getMainActivity().setRestaurantNameAndColorOnLogo(name, getApplication().getRestaurantBean().getUmbrellaColor());
		}
	    // A stored delayed-order bundle sends the user straight on to their orders.
	    if(getApplication().getOrderDelayedBundle() != null) {
	    	goToMyOrders();
	    }

		// checkPrevDay must run before the pop-up test because it sets mNeedCheckPrevDay.
		checkPrevDay();
	    if(getApplication().isNeedShowPopUp() && !mNeedCheckPrevDay){
			showCloseDialog();
			// The opening-hours dialog is only checked on days the restaurant is open;
			// showCloseDialog handles closed days.
			if(!getApplication().getRestaurantBean().getOpenTime()[mDayOfWeek].isClosed()){
				showWorkingTimeDialog();
			}
	    }

		return v;
	}
	
	/**
	 * Requests the menu only when no menu response is cached; the reply is handled by
	 * OnFragmentReceivedResponse, which calls openRestaurantMenu.
	 */
	private void updateMenu() {
		if(getApplication().getGetRestaurantMenuResponse() == null) {
			Map<String, Object> params = new LinkedHashMap<String, Object>();
			params.put("restaurantId", getApplication().getRestaurantBean().getId());
			IWaiterRequest request = new IWaiterRequest(IWaiterRequest.ID_GET_MENU, params, this, getActivity());
			request.makeRequest();
		}
	}

	/**
	 * Does nothing unless today is marked closed; if so, it scans forward through the weekday
	 * indices for the first open day, falling back to the first entry of Util.daysOfWeek() if none
	 * is found.
	 */
	private void showCloseDialog(){
		if(getApplication().getRestaurantBean().getOpenTime()[mDayOfWeek].isClosed()) {
			String dayOpen = Util.daysOfWeek().get(0);
			int today = mDayOfWeek;
			for (int i = 0; i < 6; i++) {
				// When the index would pass Sunday (6), mDayOfWeek and i are reset to 0 and the
				// scan carries on from Monday; mDayOfWeek is restored from today after the loop.
				if (mDayOfWeek + i > 6) {
					mDayOfWeek = 0;
					i = 0;
				}
				if (!getApplication().getRestaurantBean().getOpenTime()[mDayOfWeek + i].isClosed()) {
					dayOpen = Util.daysOfWeek().get(mDayOfWeek + i);
					Log.d("JOHNDOE","showCloseDialog: " + dayOpen);
					break;
				}
			}
			mDayOfWeek = today;

			// Both buttons clear the pop-up flag, so the dialog is not shown again; the second
			// also opens restaurant info as a standalone screen.
			Util.showDialog(null,
					"Sorry, we are closed today. We are open again in " + dayOpen,
					getActivity(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getApplication().setNeedShowPopUp(false);
						}
					},getString(R.string.main_menu_dialog_continue),new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getApplication().setShowRestInfoSolo(true);
							getMainActivity().showFragment(FragmentOptions.ID_REST_INFO);
							getApplication().setNeedShowPopUp(false);
						}
					},getString(R.string.main_menu_dialog_see_more));
		}
	}
	/**
	 * Works in milliseconds since midnight; at 14:30, currentTime is 14*3,600,000 + 30*60,000 =
	 * 52,200,000, compared with today's from and to values for the current weekday.
	 */
	private void showWorkingTimeDialog(){
		int currentTime = mCalendar.get(Calendar.HOUR_OF_DAY) *60*60*1000 + mCalendar.get(Calendar.MINUTE) * 60 * 1000;
		Log.d("currentTime","showWorkingTimeDialog: " + currentTime);
		Log.d("Hour","showWorkingTimeDialog: 10");
        int yesterdayOpenHourFrom = getApplication().getRestaurantBean().getDateByTimeAndType(YESTERDAY_TYPE, false ,mDayOfWeek);
		int todayOpenHourFrom = getApplication().getRestaurantBean().getDateByTimeAndType(TODAY_TYPE, true ,mDayOfWeek);
		int todayOpenHourTo = getApplication().getRestaurantBean().getDateByTimeAndType(TODAY_TYPE, false ,mDayOfWeek);
		Log.d("todayOpenHourFrom","showWorkingTimeDialog: " + todayOpenHourFrom);
		Log.d("todayOpenHourTo","showWorkingTimeDialog: " + todayOpenHourTo);
		int tomorrowOpenHourFrom = getApplication().getRestaurantBean().getDateByTimeAndType(TOMORROW_TYPE, true ,mDayOfWeek);

		// Equal from and to values skip the dialog entirely.
		if (todayOpenHourFrom != todayOpenHourTo)
		    if (currentTime < todayOpenHourFrom ||
                    currentTime + getApplication().getRestaurantBean().getTakeAwayTime() * 60 * 1000  > todayOpenHourTo) {
		        // Records for the application that ordering now falls outside the opening window.
		        getApplication().setCurrentTimeLessOpenTime(true);
				String time = getResources().getString(R.string.new_order_dialog_pickuptime_msg,
						Util.millisTimeToStr(todayOpenHourFrom), Util.millisTimeToStr(todayOpenHourTo));
                Util.showDialog(null,
                        time,
                        getActivity(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getApplication().setNeedShowPopUp(false);
                            }
                        },getString(R.string.main_menu_dialog_continue),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getApplication().setShowRestInfoSolo(true);
                        getMainActivity().showFragment(FragmentOptions.ID_REST_INFO);
                        getApplication().setNeedShowPopUp(false);
                    }
                },getString(R.string.main_menu_dialog_see_more));

		    }

	}

	/**
	 * Wraps the previous-day index, so on Monday (0) it reads Sunday (6).
	 */
	private void checkPrevDay(){
	    int prevDayIndex = mDayOfWeek-1;
	    if(prevDayIndex < 0){
	        prevDayIndex = prevDayIndex + 7;
        }
		int yesterdayOpenHourTo = getApplication().getRestaurantBean().getDateByTimeAndType(TODAY_TYPE,false,prevDayIndex);
        // Only whole hours count here: at 01:45 currentHour is 3,600,000 ms.
        int currentHour = mCalendar.get(Calendar.HOUR_OF_DAY)*60*60*1000;
        // The flag is set when yesterday's closing value is larger than Util.DATE_LENGTH and the
        // current hour is still below that excess.
        if(yesterdayOpenHourTo > Util.DATE_LENGTH &&
                currentHour < yesterdayOpenHourTo - Util.DATE_LENGTH){
            mNeedCheckPrevDay = true;
        }
	}
	
	private void trySendGCMRegistrationID() {
		
		SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
		Settings settings = new Settings(getActivity());
		
		/*
		 * Send the GCM registration ID once the user is logged in and it hasn't been sent yet
		 */
		if(!ProfileUtils.getProfileIWaiterToken(getActivity()).equals("null") && !TextUtils.isEmpty(settings.getGCMRegistrationID()) && !settings.isGCMRegistrationIDSended()) {
			Map<String, Object> params = new LinkedHashMap<String, Object>();
			// Profile fields come from the activity's private preferences, with an empty string
			// when absent.
			params.put("name", prefs.getString("name", ""));
			params.put("address", prefs.getString("address", ""));
			params.put("phone", prefs.getString("phone", ""));
			params.put("androidDeviceToken", settings.getGCMRegistrationID());
			Util.addDeviceInfoToParams(params);
			// The reply reaches onUpdateUserInfoFinished, which marks the ID as sent so later
			// screens skip this request.
			IWaiterRequest req = new IWaiterRequest(IWaiterRequest.ID_UPDATE_USER_INFO, params, this, getActivity());
			req.makeRequest();
		}
	}
	
	private void setListeners(){
		// A right swipe on any tile acts like the back button.
		OnSwipeTouchListener listener = new OnSwipeTouchListener() {
		    public void onSwipeRight() {
		    	onBackButtonPressed();
		    }
		};
		mMenuItem.setOnTouchListener(listener);
		mMyOrdersItem.setOnTouchListener(listener);
		mMyFavoritesItem.setOnTouchListener(listener);
		mMySettingsItem.setOnTouchListener(listener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without a restaurant onCreateView made no view, so there is nothing to show.
		if (getView() == null) {
			return;
		}
		getMainActivity().showIWaiterBar();
		changeAddCardToMyFavouritesIfNeed();

		if (DemoUtils.isDemo()) {
			// In demo mode it waits, takes a screenshot, waits again, then opens the cached menu
			// response.
			DemoUtils.wait(3, new DemoUtils.OnWaitListener() {
				@Override
				public void onTimer() {
					DemoUtils.takeScreenshot(getActivity());
					DemoUtils.wait(2, new DemoUtils.OnWaitListener() {
						@Override
						public void onTimer() {
							openRestaurantMenu((GetMenuResponse) getApplication().getGetRestaurantMenuResponse());
						}
					});
				}
			});
		}
	}

	/**
	 * A stored card number (neither empty nor the string "null") turns the card tile into
	 * favourites; otherwise it offers to add a card.
	 */
	private void changeAddCardToMyFavouritesIfNeed(){
		if (!ProfileUtils.getProfileIWaiterCCNumber(getActivity()).equals("null") && !ProfileUtils.getProfileIWaiterCCNumber(getActivity()).equals("")) {
			mMyFavoritesTv.setText(getString(R.string.restaurant_main_menu_my_favourites));
			setDrawable(mMyFavouritesImageView, R.drawable.ic_my_favourites);
		} else {
			mMyFavoritesTv.setText(getString(R.string.restaurant_main_menu_add_credit_card));
			setDrawable(mMyFavouritesImageView, R.drawable.ic_main_menu_creditcard_btn);
		}
	}
	
	private void setDrawable(ImageView v, int resId) {
		// Caps the image at half the screen width in both dimensions, for example 540 px on a 1080
		// px wide display.
		int maxWidth = v.getContext().getResources().getDisplayMetrics().widthPixels/2;
		v.setMaxWidth(maxWidth);
		v.setMaxHeight(maxWidth);
		
		DisplayImageOptions opt = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
		
		ImageLoader.getInstance().displayImage("drawable://"+resId, v, opt);
	}

	/**
	 * Creates the fragment with an empty argument bundle.
	 */
	public static RestaurantMainMenuFragment newInstance(){
		RestaurantMainMenuFragment f = new RestaurantMainMenuFragment();
		Bundle bdl = new Bundle();
		f.setArguments(bdl);
		return f;
	}

	/**
	 * A logged-out user with a stored card goes to settings, and without one to the add-card
	 * screen; in both cases the next fragment is set to settings.
	 */
	private void openAddCreditCardOrMySettings() {
		if(ProfileUtils.getProfileIWaiterToken(getActivity()).equals("null")) {
			if (!ProfileUtils.getProfileIWaiterCCNumber(getActivity()).equals("null") && !ProfileUtils.getProfileIWaiterCCNumber(getActivity()).equals("")) {
				getMainActivity().showFragment(FragmentOptions.ID_MY_SETTINGS);
			} else {
				getMainActivity().showFragment(FragmentOptions.ID_ADD_CREDIT_CARD);
			}
			getApplication().setNextFragmentId(FragmentOptions.ID_MY_SETTINGS);
		} else {
			getMainActivity().showFragment(FragmentOptions.ID_MY_SETTINGS);
		}
	}
	
	/**
	 * With a stored card it requests favourite dishes with no parameters, and the reply opens the
	 * favourites page; otherwise it opens add-card and records this screen as the one to return
	 * to.
	 */
	private void openAddCreditCardOrMyFavourites() {
		if (!ProfileUtils.getProfileIWaiterCCNumber(getActivity()).equals("null") && !ProfileUtils.getProfileIWaiterCCNumber(getActivity()).equals("")) {
			IWaiterRequest request = new IWaiterRequest(IWaiterRequest.ID_GET_FAVORITE_MENU_ITEM, null, this, getActivity());
			request.makeRequest();
			
			
		} else {
			getMainActivity().showFragment(FragmentOptions.ID_ADD_CREDIT_CARD);
			getApplication().setPreviousFragmentId(FragmentOptions.ID_RESTAURANT_MAIN_MENU_FRAGMENT);
		}
	}
	
	/**
	 * Clears the waiter-on-his-way flag and returns to the restaurant list.
	 */
	@Override
	public void onBackButtonPressed() {
		getApplication().setWaiterOnHisWay(false);
		getMainActivity().showFragment(FragmentOptions.ID_SELECT_RESTAURANT_FRAGMENT);
	}

	/**
	 * Logged-in users with a selected restaurant first fetch their orders and see them from
	 * openOrdersPage; everyone else goes straight to the orders screen.
	 */
	public void goToMyOrders(){
		if(!ProfileUtils.getProfileIWaiterToken(context).equals("null") && getApplication().getRestaurantBean() != null) {
			Map<String, Object> params = new LinkedHashMap<String, Object>();
			params.put("restaurantId", getApplication().getRestaurantBean().getId());
			IWaiterRequest req = new IWaiterRequest(IWaiterRequest.ID_GET_VISITOR_ORDERS, params, this, context);
			req.makeRequest();
		} else  {
			getMainActivity().showFragment(FragmentOptions.ID_SHOW_MY_ORDERS_FRAGMENT);
		}
	}
	
	private void openMyFavouritesPage(GetFavoritesResponse response){
		// Stores the favourites list on the application before showing the page, so the next
		// fragment can read it; a null or error reply shows a toast instead.
		if(response != null && !response.hasError()) {
			getApplication().setMyFavouritesDishesList(response.getMyFavouritesDishesList());
			getMainActivity().showFragment(FragmentOptions.ID_MY_FAVOURITES_FRAGMENT);
		}
		else {
			Toast.makeText(context, getString(R.string.restaurant_main_menu_menu_error_favourite_dishes), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * A null or error response shows a toast and leaves the click flag set.
	 */
	private void openRestaurantMenu(GetMenuResponse response) {
		if(response != null && !response.hasError())
		{ 
			mGoToRestaurantMenuBtnClicked = false;
			getApplication().setWaiterOnHisWay(false);
			getMainActivity().showFragment(FragmentOptions.ID_SELECT_MENU_FRAGMENT);
		} else {
			Toast.makeText(context, getString(R.string.restaurant_main_menu_error_restaurant_menu), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void openOrdersPage(GetVisitorOrdersResponse response) {
		// On success, stores the order list on the application and clears the waiter-on-his-way
		// flag before switching screens.
		if(!response.hasError()) {
			getApplication().setOrderList(response.getOrdersList());
			getApplication().setWaiterOnHisWay(false);
			getMainActivity().showFragment(FragmentOptions.ID_SHOW_MY_ORDERS_FRAGMENT);
		} 
			else {
				Toast.makeText(context, getString(R.string.restaurant_main_menu_menu_error_orders_list), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void OnFragmentReceivedResponse(ServerResponse serverResponse) {
		// Dispatches on the reply's runtime type; replies of any other type are ignored.
		if(serverResponse instanceof GetMenuResponse) 
        	openRestaurantMenu((GetMenuResponse) serverResponse);
		else if(serverResponse instanceof GetVisitorOrdersResponse)
        	openOrdersPage((GetVisitorOrdersResponse)serverResponse);
		else if(serverResponse instanceof GetFavoritesResponse)
			openMyFavouritesPage((GetFavoritesResponse)serverResponse);
		else if(serverResponse instanceof UpdateUserInfoResponse)
			onUpdateUserInfoFinished((UpdateUserInfoResponse)serverResponse);
	}

	private void onUpdateUserInfoFinished(UpdateUserInfoResponse serverResponse) {
		// If the result is not OK, the sent flag stays false and trySendGCMRegistrationID tries
		// again the next time the view is built.
		if (serverResponse.isResultIsOK()) {
			new Settings(getActivity()).setGCMRegistrationIDSended(true);
		}
	}
}
