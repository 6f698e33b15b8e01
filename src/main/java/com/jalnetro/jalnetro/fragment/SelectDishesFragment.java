/*
 * Shows the restaurant menu as a row of category header buttons above one scrolling list of
 * dishes, and lets the user pick dishes and their addons before placing the order. onCreateView
 * builds the view and calls showRestaurantMenu, which flattens the categories into one dish list,
 * lays out the headers and then wires each header to scroll the list to its first dish. The
 * categories adapter calls back into showAddonsSelectionDialog, which opens an inline addons panel
 * and records the dish and row it belongs to. The back button and a right swipe close that panel
 * if it is open, and otherwise return to the main menu. onResume shows the place order button when
 * the adapter reports chosen items, and in demo mode selects dishes and moves on by itself.
 */
package com.jalnetro.jalnetro.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.adapters.AddonsAdapter;
import com.jalnetro.jalnetro.adapters.CategoriesListAdapter;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.listeners.OnSwipeTouchListener;
import com.jalnetro.jalnetro.other.DemoUtils;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.IWaiterFonts;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The fragment which displays the components of restaurant menu
 */
public class SelectDishesFragment extends BaseFragment implements OnBackButtonPressedListener {

    private static final String TAG = "SelectDishesFragment";
    private Context context;
    private CategoriesListAdapter mCategoriesAdapter;
    private RecyclerView mCategoriesListView;
    private LinearLayout mGridLayout;
    private Button mPlaceOrderButton;
    private AddonsAdapter mAddonsAdapter;
    private RecyclerView mAddonsList;
    private View mAddonsLt;
    private TextView mAddToOrderBtn;
    private View view;
    /**
     * Row of the dish whose addons panel is open; set by showAddonsSelectionDialog and reused when
     * the addons adapter asks for the panel to be rebuilt.
     */
    CategoriesListAdapter.ViewHolder mHolder;
    /**
     * Dish whose addons are being edited; it is passed back to the categories adapter when the
     * user confirms.
     */
    MenuItemBean mMenuItem;
    /**
     * Every category's dishes joined in menu order; a header click scrolls to an index in this
     * list, so it must match the adapter's data.
     */
    private ArrayList<MenuItemBean> mAdaptedMenu;
    /**
     * Called by the addons adapter with a new price position; it rebuilds the panel for the same
     * dish and row from the adapter's current addons, which creates a fresh AddonsAdapter.
     */
    private AddonsAdapter.AddonInterface mAddonFeedBack = new AddonsAdapter.AddonInterface() {
        @Override
        public void updateAddons(int pricePosition) {
            showAddonsSelectionDialog(mCategoriesAdapter, mMenuItem, mHolder, mAddonsAdapter.getAddons(), pricePosition);

        }
    };

    private void showMenu() {
        ((MainActivity) context).showIWaiterBar();
        ((MainActivity) context).showFragment(FragmentOptions.ID_RESTAURANT_MAIN_MENU_FRAGMENT);
    }

    @Override
    public void onBackButtonPressed() {
        // An open addons panel is closed first, so one back press never skips past it to the menu
        // screen.
        if (mAddonsLt.getVisibility() == View.VISIBLE) {
            mAddonsLt.setVisibility(View.GONE);
        } else {
            showMenu();
        }
    }

    public static SelectDishesFragment newInstance() {
        SelectDishesFragment f = new SelectDishesFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // With no restaurant loaded, no view is built; onResume checks getView for this case.
        if(getApplication().getRestaurantBean() == null)
            return null;

        IWLogs.d(TAG, "onCreateView called");
        getApplication().setMyOrdersDishesSelected(false);
        view = inflater.inflate(R.layout.select_dishes_fragment_layout, container, false);
        mGridLayout = (LinearLayout) view.findViewById(R.id.restaurant_menu_categories_gl);
        mCategoriesListView = (RecyclerView) view.findViewById(R.id.menu_categories_lv);
        mCategoriesListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mPlaceOrderButton = (Button) view.findViewById(R.id.menu_place_order_btn);
        mAddonsList = (RecyclerView) view.findViewById(R.id.menu_addons_lv);
        mAddonsLt = view.findViewById(R.id.select_dishes_addons_lt);
        mAddToOrderBtn = (TextView) view.findViewById(R.id.menu_add_addons_btn);
        // context must be set here, before the font lookups and showRestaurantMenu below, since
        // both use it.
        context = getActivity();

        mPlaceOrderButton.setTypeface(IWaiterFonts.get(context).getDaxCompactMedium());
        mAddToOrderBtn.setTypeface(IWaiterFonts.get(context).getDaxCompactMedium());
        TextView mMenuTv = (TextView) view.findViewById(R.id.menu_fm_menu_tv);
        mMenuTv.setTypeface(IWaiterFonts.get(context).getDaxCompactBold());

        mPlaceOrderButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goToNewOrderFragment();
            }
        });

        // This needs the view, the list and context from above, because the headers are added to
        // mGridLayout and looked up by id in view.
        showRestaurantMenu(getApplication().getRestaurantMenu());

        mAddonsList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Swipes on the dish list call the hideIWaiterBar(null) and showIWaiterBar(null)
        // overloads, while the root below calls the no-argument ones.
        mCategoriesListView.setOnTouchListener(new OnSwipeTouchListener() {

            @Override
            public void onSwipeRight() {
                onBackButtonPressed();
            }

            @Override
            public void onSwipeTop() {
                ((MainActivity) context).hideIWaiterBar(null);
            }

            @Override
            public void onSwipeBottom() {
                ((MainActivity) context).showIWaiterBar(null);
            }
        });

        View root = view.findViewById(R.id.select_dishes_root);

        // The same gestures on the rest of the screen, so a right swipe acts as back anywhere.
        root.setOnTouchListener(new OnSwipeTouchListener() {

            @Override
            public void onSwipeRight() {
                onBackButtonPressed();
            }

            @Override
            public void onSwipeTop() {
                ((MainActivity) context).hideIWaiterBar();
            }

            @Override
            public void onSwipeBottom() {
                ((MainActivity) context).showIWaiterBar();
            }
        });
        return view;

    }

    private void goToNewOrderFragment() {
        ((MainActivity) context).showIWaiterBar();
        ((MainActivity) getActivity()).showFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
    }

    /**
     * Headers must be created before makeCategoryTitlesClickable, which finds each one by the
     * category id it was given.
     */
    private void showRestaurantMenu(ArrayList<MenuCategoryBean> menu) {
        mAdaptedMenu = adaptMenuListForAdapter(menu);
        createCategoryHeaders(menu);

        mCategoriesAdapter = new CategoriesListAdapter(context, R.layout.menu_category_item_layout, mAdaptedMenu, menu, this);
        mCategoriesListView.setAdapter(mCategoriesAdapter);

        makeCategoryTitlesClickable(menu);
    }

    @Override
    public void onResume() {
        IWLogs.e(TAG, "onResume()");
        // Without a restaurant onCreateView made no view, so there is nothing to show.
        if (getView() == null) {
            super.onResume();
            return;
        }
        // Without an adapter no dish can be chosen, so the button stays hidden.
        if (mCategoriesAdapter != null) {
            showPlaceOrderButton(!mCategoriesAdapter.isItemsListEmpty());
        } else {
            showPlaceOrderButton(false);
        }

        //to set menu scroll view to the first position
        if (((IWaiterApplication) ((Activity) context).getApplication()).isShowMenuFromTop()) {
            mCategoriesListView.scrollToPosition(0);
            ((IWaiterApplication) ((Activity) context).getApplication()).setShowMenuFromTop(false);
        }
        // In demo mode, after one wait the dishes are selected and the button shown; after a
        // second wait a screenshot is taken and the new order screen opens.
        if (DemoUtils.isDemo())
            DemoUtils.wait(2, new DemoUtils.OnWaitListener() {
                
                @Override
                public void onTimer() {
                    // The adapter and button are changed through runOnUiThread, so the changes
                    // happen on the UI thread whatever thread the timer calls onTimer on.
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (mCategoriesAdapter != null) {
                                mCategoriesAdapter.selectDishes();
                                showPlaceOrderButton(true);
                                DemoUtils.wait(2, new DemoUtils.OnWaitListener() {
                                    
                                    @Override
                                    public void onTimer() {
                                        DemoUtils.takeScreenshot(getActivity());// select dishes screenshot
                                        goToNewOrderFragment();
                                    }
                                });
                            }
                        }
                    });
                }
            });
        super.onResume();
    }

    /**
     * Each header TextView carries its category id as its view id (set in addButtons), which is
     * how it is found here.
     */
    private void makeCategoryTitlesClickable(ArrayList<MenuCategoryBean> menu) {
        for (final MenuCategoryBean mMenuCategory : menu) {
            TextView mCategoryHeaderTV = (TextView) view.findViewById((int) mMenuCategory.getId());
            mCategoryHeaderTV.setTypeface(IWaiterFonts.get(context).getDaxCompactRegular());
            mCategoryHeaderTV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Scrolls to the first dish of that category; for example, if the first
                    // category has four dishes, the second header scrolls to position 4. If no
                    // dish matches, nothing happens.
                    for (int i = 0; i < mAdaptedMenu.size(); i++) {
                        if (mAdaptedMenu.get(i).getRestaurantMenuCategoryId() == mMenuCategory.getId()) {
                            mCategoriesListView.smoothScrollToPosition(i);
                            IWLogs.d(TAG, "position = " + i);
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * If at least one dish is selected set the place order button visible
     */
    public void showPlaceOrderButton(boolean isVisible) {
        // Hiding the button also clears the application's additional order info.
        if (isVisible) {
            mPlaceOrderButton.setVisibility(View.VISIBLE);
        } else {
            mPlaceOrderButton.setVisibility(View.GONE);
            getApplication().setAdditionalInfo(null);
        }
    }

    /**
     * Works out the screen width in dp and passes it to addButtons, which wraps the headers into
     * rows of that width.
     */
    private void createCategoryHeaders(ArrayList<MenuCategoryBean> menu) {
        IWLogs.d(TAG, "Adding categories");
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = getResources().getDisplayMetrics().density;
        float dpWidth = outMetrics.widthPixels / density;
        // When the width comes out at exactly 320 dp, the raw pixel width is used instead, so the
        // rows are allowed to grow wider on such screens.
        if (dpWidth == 320)
            dpWidth = outMetrics.widthPixels;
        int displayWidth = (int) dpWidth;
        int margins = 10;
        IWLogs.d("displayWidth = ", String.valueOf(displayWidth));
        addButtons(menu, displayWidth, margins, density);

        IWLogs.d(TAG, "Categories added");
    }

    /**
     * A null or empty menu adds no header rows at all.
     */
    private void addButtons(ArrayList<MenuCategoryBean> menu, int displayWidth, int margins, float density) {
        if (menu == null || menu.isEmpty())
            return;
        int nrows = 3;
        IWLogs.i(TAG, "addButtons() called");

        LinearLayout layout = addLayoutForHeaderButtons();

        TextView[] views = new TextView[menu.size()];
        int[] viewsWidth = new int[menu.size()];
        int totalWidth = 0;
        // we predict our layout
        for (int i = 0; i < menu.size(); i++) {
            MenuCategoryBean menuCategory = menu.get(i);
            TextView menuCategoryTV = new TextView(getActivity());
            String text = menuCategory.getTitle();
            menuCategoryTV.setText(text);
            setButtonStyle(menuCategoryTV);
            // Measuring with unspecified sizes gives each header its natural width, converted to
            // dp on the next line so it can be compared with displayWidth.
            menuCategoryTV.measure(0, 0);
            int width = (int) (menuCategoryTV.getMeasuredWidth() / density);
            viewsWidth[i] = width;
            totalWidth = totalWidth + width;
            menuCategoryTV.setId((int) menuCategory.getId());
            views[i] = menuCategoryTV;
        }
        int rowMaxWidth;
        // If all headers fit in three screen widths, each row may be one screen wide; otherwise
        // the total is split into three equal parts. For example, with a 360 dp screen, 900 dp of
        // headers gives rows of 360 dp and 1500 dp gives rows of 500 dp.
        if (totalWidth < displayWidth * nrows) {
            rowMaxWidth = displayWidth;
        } else {
            rowMaxWidth = totalWidth / nrows;
        }
        int curWidth = 0;
        for (int i = 0; i < views.length; i++) {
            views[i].measure(0, 0);
            curWidth = curWidth + viewsWidth[i];
            layout.addView(views[i]);
            // A new row starts only after the header that pushed the row past the limit, so rows
            // can run over it. With widths 200, 200 and 100 and a limit of 360, the first two
            // share a row and the third starts the next. No empty row is added after the last
            // header.
            if ((curWidth > rowMaxWidth) && (i < views.length - 1)) {
                layout = addLayoutForHeaderButtons();
                curWidth = 0;
            }
        }
    }

    /**
     * The same style is applied to every header; the 4-pixel side margins space out headers in a
     * row.
     */
    private void setButtonStyle(TextView menuCategoryTV) {
        menuCategoryTV.setAllCaps(true);
        menuCategoryTV.setTextColor(context.getResources().getColor(R.color.iwaiter_white));
        menuCategoryTV.setBackgroundResource(R.drawable.menu_category_bkg_drawable);
        menuCategoryTV.setTextSize(22);
        menuCategoryTV.setTypeface(IWaiterFonts.get(context).getDaxCompactRegular());

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        param.setMargins(4, 0, 4, 0);
        menuCategoryTV.setGravity(Gravity.CENTER_HORIZONTAL);
        menuCategoryTV.setLayoutParams(param);
    }

    /**
     * Adds an empty horizontal row to the header grid and returns it so headers can be put in it.
     */
    private LinearLayout addLayoutForHeaderButtons() {

        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        layout.setPadding(0, 4, 0, 0);
        mGridLayout.addView(layout);
        return layout;
    }

    /**
     * Null categories are skipped and a null menu gives an empty list, so the adapter always gets
     * a list.
     */
    private ArrayList<MenuItemBean> adaptMenuListForAdapter(ArrayList<MenuCategoryBean> menu) {
        IWLogs.d(TAG, "adaptMenuListForAdapter() called");
        ArrayList<MenuItemBean> result = new ArrayList<MenuItemBean>();
        if (menu != null) {
            for (MenuCategoryBean menuCategoryItem : menu) {
                if (menuCategoryItem != null) {
                    result.addAll(menuCategoryItem.getMenuItems());
                }
            }
        }
        return result;
    }

    /**
     * The ordered ids are kept in the application object, so they survive this fragment being
     * recreated.
     */
    public HashSet<Long> getOrderedIds() {
        return ((IWaiterApplication) ((Activity) context).getApplication()).getOrderedIds();
    }

    /**
     * Add addon items to Menu item when addons clicked
     */

    public void showAddonsSelectionDialog(final CategoriesListAdapter adapter, MenuItemBean menuItem, final CategoriesListAdapter.ViewHolder holder, List<MenuAddonBean> addons, int pricePosition) {
        ((MainActivity) context).showIWaiterBar();
        // The panel opens inside this screen rather than as a dialog, which is why back and swipe
        // check its visibility.
        mAddonsLt.setVisibility(View.VISIBLE);
        mHolder = holder;
        mMenuItem = menuItem;
        // Addon prices are adjusted for this dish before the adapter is built, so the adapter
        // shows the dish-specific prices.
        updatePriceByMenuItem(addons, mMenuItem);
        mAddonsAdapter = new AddonsAdapter(getActivity(), addons, mAddonFeedBack, pricePosition);
        mAddonsList.setAdapter(mAddonsAdapter);
        // The listener holds this call's adapter and holder, but reads mMenuItem and
        // mAddonsAdapter when clicked, so it uses the latest rebuild of the panel.
        mAddToOrderBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                adapter.addMenuItemToOrder(mMenuItem, holder, mAddonsAdapter.getSelectedAddons());
                mAddonsLt.setVisibility(View.GONE);

            }
        });
        // Demo mode adds the dish straight away with the default addon choice, closes the panel
        // and counts the dish.
        if (DemoUtils.isDemo()) {
            mAddToOrderBtn.setEnabled(false);
            adapter.addMenuItemToOrder(mMenuItem, holder, mAddonsAdapter.getSelectedAddons());
            mAddonsLt.setVisibility(View.GONE);
            DemoUtils.SELECTED_DISHES_NUMBER++;
        }
    }

    /**
     * For addon groups marked price level one, item i takes the dish's price at index i and
     * position 0; for the other groups every item gets position -1.
     */
    private void updatePriceByMenuItem(List<MenuAddonBean> addons, MenuItemBean menuItem) {
        for (MenuAddonBean bean : addons) {
            List<MenuAddonBean.MenuAddonItem> list = bean.getMenuAddonItems();
            for (int i = 0; i < list.size(); i++) {
                // This sets position 0 when the dish already has addon items, but the branch below
                // always sets the position again.
                if (menuItem.getAllAddonItems().size() != 0) {
                    list.get(i).setPricePosition(0);
                }
                if (bean.isPriceLevelOne()) {
                    list.get(i).setPrice((float) menuItem.getPrice(i));
                    list.get(i).setPricePosition(0);
                } else {
                    list.get(i).setPricePosition(-1);
                }
            }
        }
    }
}
