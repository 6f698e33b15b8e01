package com.jalnetro.jalnetro.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;
import com.jalnetro.jalnetro.other.AdapterTools;
import com.jalnetro.jalnetro.other.DemoUtils;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for:
 * 1. Manage the list of the dishes category's (categorize the dished by
 * titles,and add seperator between them)
 * 2. Add and remove quantity of a specific dish as the user interact with the
 * screen
 * 3. Communicate with @SelectDishesFragment for updating the UI as the user
 * interact with the screen
 */
public class CategoriesListAdapter
		extends
			RecyclerView.Adapter<CategoriesListAdapter.ViewHolder>
{

	private static final String TAG = "CategoriesAdapter";
	private Context mContext;
	private int mResource;
	private ArrayList<MenuItemBean> mRestaurantMenu;
	private ArrayList<MenuCategoryBean> mMenuCategories;
	private SelectDishesFragment mFragment;

	private final TextAppearanceSpan mTextAppearenceBlack;
	private TextAppearanceSpan mTextAppearenceGray;

	/**
	 * Constructor for co-operating with the @SelectDishesFragment and for
	 * inflating the UI
	 *
	 * @param Context
	 *            context
	 * @param Resource
	 *            recourse for the UI
	 * @param restaurantMenu
	 *            item of a restaurant menu
	 * @param menuCategories
	 *            list of menu categories
	 * @param fm
	 *            data transfer between the fragment and the adapter
	 */
	public CategoriesListAdapter(final Context Context,
								 final int Resource,
								 final ArrayList<MenuItemBean> restaurantMenu,
								 final ArrayList<MenuCategoryBean> menuCategories,
								 final SelectDishesFragment fm)
	{
		mContext = Context;
		mResource = Resource;
		mRestaurantMenu = restaurantMenu;
		mMenuCategories = menuCategories;
		mFragment = fm;
		mTextAppearenceBlack = new TextAppearanceSpan(mContext,
				R.style.TextAppearanceBlack);
		mTextAppearenceGray = new TextAppearanceSpan(mContext,
				R.style.TextAppearanceGray);
		IWLogs.d(TAG, "constructed");
	}

	/**
	 * A holder of a single list item
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder
	{
		public View		mGreySeparator;
		public TextView	mMenuCategoryTitleTv;
		public TextView	mMenuItemName;
		public TextView	mMenuItemPrice;
		public ImageView mPlusBtn;
		public TextView mQuantityTv;
		public ImageView mMinusBtn;

		public ViewHolder(final View view)
		{
			super(view);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(final ViewGroup parent,
			final int i)
	{
		// The context must be an Activity, or this cast throws.
		LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
		View row = inflater.inflate(mResource, parent, false);
		ViewHolder holder = new ViewHolder(row);
		holder.mMenuCategoryTitleTv = (TextView)row
				.findViewById(R.id.menu_category_header_tv);
		holder.mGreySeparator = row.findViewById(R.id.grey_separator);
		holder.mMenuItemName = ((TextView)row.findViewById(R.id.menu_item_tv));
		holder.mMenuItemPrice = (TextView)row
				.findViewById(R.id.menu_item_price_tv);
		holder.mPlusBtn = (ImageView)row
				.findViewById(R.id.menu_item_plus_btn);
		holder.mPlusBtn.setColorFilter(
				mContext.getResources().getColor(R.color.iwaiter_theme_color_3));
		holder.mMinusBtn = (ImageView)row
				.findViewById(R.id.menu_item_minus_btn);
		holder.mMinusBtn.setColorFilter(
				mContext.getResources().getColor(R.color.iwaiter_theme_color_3));
		holder.mQuantityTv = (TextView)row.findViewById(R.id.menu_item_quantity_tv);

		holder.mMenuCategoryTitleTv
				.setTypeface(IWaiterFonts.get(mContext).getDaxCompactRegular());
		holder.mMenuItemName
				.setTypeface(IWaiterFonts.get(mContext).getDaxCompactMedium());
		holder.mMenuItemPrice
				.setTypeface(IWaiterFonts.get(mContext).getDaxCompactMedium());
		holder.mQuantityTv
				.setTypeface(IWaiterFonts.get(mContext).getDaxCompactMedium());

		return holder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder,
			final int position)
	{

		// Rows map one to one onto mRestaurantMenu. Category headers are drawn inside the rows,
		// not as rows of their own.
		final MenuItemBean mMenuItem = mRestaurantMenu.get(position);

		MenuCategoryBean foundCategory = null;

		// A missing category leaves category null. The row still shows, and the plus button falls
		// back to adding the item with no addons.
		for (MenuCategoryBean c : mMenuCategories) {
			if (c.getId() == mMenuItem.getRestaurantMenuCategoryId()) {
				foundCategory = c;
				break;
			}
		}

		final MenuCategoryBean category = foundCategory;
		final List<MenuAddonBean> addons = category != null
				? category.getMenuAddonBeans()
				: null;
		final List<MenuAddonBean> addonsItem = mMenuItem.getAddons();
		boolean isPriceLvlOne = false;

		// checking if one of the addons at the same level of the menuItem or
		// within the category is a Price level type.
		if (addonsItem != null && !addonsItem.isEmpty()) {
			for (int i = 0; i < addonsItem.size(); i++) {
				if (addonsItem.get(i).isPriceLevelOne()) {
					isPriceLvlOne = true;
					break;
				}
			}
		}
		else if (addons != null) {
			for (int i = 0; i < addons.size(); i++) {
				if (addons.get(i).isPriceLevelOne()) {
					isPriceLvlOne = true;
					break;
				}
			}
		}

		// Seting the textSpans lengths for different sizes.
		SpannableString titleDescr = new SpannableString(
				mMenuItem.getTitle() + " " + mMenuItem.getDescription());
		titleDescr.setSpan(mTextAppearenceBlack, 0,
				mMenuItem.getTitle().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		titleDescr.setSpan(mTextAppearenceGray, mMenuItem.getTitle().length(),
				titleDescr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		holder.mMenuItemName.setText(titleDescr);

		// setting the text for the menu item - price
		if (isPriceLvlOne) {
			holder.mMenuItemPrice.setText(IWaiterApplication.getInstance()
					.getRestaurantBean().getCurrency() + " "
					+ Util.roundDouble(mMenuItem.getPrice(0)));
		}
		else {
			holder.mMenuItemPrice.setText(IWaiterApplication.getInstance()
					.getRestaurantBean().getCurrency() + " "
					+ Util.roundDouble(mMenuItem.getPrice(-1)));
		}

		// Chaning the view if the category id has been changed.
		if (isCategoryIdChanged(position)) {
			holder.mMenuCategoryTitleTv.setVisibility(View.VISIBLE);
			holder.mGreySeparator.setVisibility(View.VISIBLE);
			holder.mMenuCategoryTitleTv.setText(
					getCategoryNameById(mMenuItem.getRestaurantMenuCategoryId()));
		}
		else {
			holder.mMenuCategoryTitleTv.setVisibility(View.GONE);
			holder.mGreySeparator.setVisibility(View.GONE);
		}

		// Updating the minus sign and the quantity of the dish.
		AdapterTools.showMinusAndQuantity(mMenuItem, holder.mMinusBtn,
				holder.mQuantityTv, mFragment.getOrderedIds(), null, true);
		SetBtnVisibility();

		/*
		 * linsteners that communicates with the fragment to show the addons
		 * dialog and for changing the quantity of the dish.
		 */
		holder.mPlusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				IWLogs.d(TAG + ".mPlus", String.valueOf(mMenuItem.getTitle()));
				if (addonsItem != null && !addonsItem.isEmpty()) {
					mFragment.showAddonsSelectionDialog(
							CategoriesListAdapter.this, mMenuItem, holder,
							addonsItem, -1);
				}
				else if (category != null && addons != null && !addons.isEmpty()) {
					mFragment.showAddonsSelectionDialog(
							CategoriesListAdapter.this, mMenuItem, holder,
							addons, -1);
				}
				else {
					if (category == null) {
						IWLogs.e(TAG, "could not find category for item"
								+ mMenuItem.toString());
					}
					addMenuItemToOrder(mMenuItem, holder, null);
				}
			}
		});

		holder.mMinusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IWLogs.d(TAG + ".Minus", String.valueOf(mMenuItem.getTitle()));
				 mMenuItem.decreaseItemQuantity(null);
				// The minus button is hidden first; showMinusAndQuantity then decides whether it
				// reappears for the new quantity.
				holder.mMinusBtn.setVisibility(View.INVISIBLE);
				AdapterTools.showMinusAndQuantity(mMenuItem, holder.mMinusBtn, holder.mQuantityTv,
						mFragment.getOrderedIds(), null, true);
				SetBtnVisibility();
			}
		});

	}

	/**
	 * This method contains basic logic for increasing the
	 * counter of the dish in the adapter and toggling the visibility of the
	 * views on the the screen accordingly.
	 *
	 * @param mMenuItem
	 *            a single menu item
	 * @param holder
	 *            view holder for changing the visibility
	 * @param addons
	 *            option for addond for the specific item
	 */
	public void addMenuItemToOrder(MenuItemBean mMenuItem,
								   ViewHolder holder,
								   List<MenuAddonBean.MenuAddonItem> addons) {
		/*
		 * The item is added first, then the quantity views and the ordered
		 * ids are updated.
		 */
		mMenuItem.addItemWithAddon(1, addons);
		if (holder != null) {
			// The plus button stays hidden while the quantity views update and is shown again
			// afterwards.
			holder.mPlusBtn.setVisibility(View.INVISIBLE);
			AdapterTools.showMinusAndQuantity(mMenuItem, holder.mMinusBtn,
					holder.mQuantityTv, mFragment.getOrderedIds(),
					addons, true);
			holder.mPlusBtn.setVisibility(View.VISIBLE);
		} else {
			if (mFragment.getOrderedIds() != null) {
				// The return values of these two calls are not used.
				mMenuItem.getQuantityForOrderedAddons(addons);
			} else {
				mMenuItem.getQuantity();
			}
			if (mFragment.getOrderedIds() != null) {
				// An item stays in the ordered ids while its quantity is above 0 and is removed at
				// 0. The place-order button follows from this set.
				if (mMenuItem.getQuantity() > 0) {
					mFragment.getOrderedIds().add(mMenuItem.getRestaurantMenuItemId());
				} else {
					mFragment.getOrderedIds().remove(mMenuItem.getRestaurantMenuItemId());
				}
			}
		}
		SetBtnVisibility();
	}

	@Override
	public int getItemCount()
	{
		return mRestaurantMenu.size();
	}

	/**
	 * Checking if the user selected dished for ordering.If so it sets the
	 * visibility of the "Place order" button to visible, so the user can
	 * perform the action if He wishes so.
	 */
	private void SetBtnVisibility()
	{
		// This needs getOrderedIds to be non-null. The null checks in addMenuItemToOrder do not
		// protect this call.
		mFragment.showPlaceOrderButton(!mFragment.getOrderedIds().isEmpty());
	}

	/**
	 * This method checks if no dish of the menu has been ordered. Returns
	 * false when there are no categories.
	 */
	public boolean isItemsListEmpty()
	{
		// The check goes over the categories' own item lists, not mRestaurantMenu, so both must
		// hold the same bean objects for quantities to agree.
		if (mMenuCategories != null) {
			for (MenuCategoryBean cat : mMenuCategories) {
				for (MenuItemBean item : cat.getMenuItems()) {
					if (item.getQuantity() > 0) { return false; }
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * This method is responsible for the tutorial of a quick selection of
	 * dishes. It verifies each item if there are addons and then it adds
	 * them.
	 */
	public void selectDishes()
	{
		MenuCategoryBean category = null;
		for (int i = 0; i < mRestaurantMenu.size(); ++i) {

			// The counter is global demo state. Each direct add raises it; items sent to the
			// addons dialog do not raise it here.
			if (DemoUtils.SELECTED_DISHES_NUMBER < DemoUtils.SELECTED_DISHES_MAX_NUMBER) {
				MenuItemBean mMenuItem = mRestaurantMenu.get(i);
				// category is reset for each item, so an item with no matching category gets no
				// category addons.
				category = null;
				for (MenuCategoryBean c : mMenuCategories) {
					if (c.getId() == mMenuItem.getRestaurantMenuCategoryId()) {
						category = c;
						break;
					}
				}

				final List<MenuAddonBean> addons = category != null
						? category.getMenuAddonBeans()
						: null;
				final List<MenuAddonBean> addonsItem = mMenuItem.getAddons();

				if (addonsItem != null && !addonsItem.isEmpty()) {
					mFragment.showAddonsSelectionDialog(
							CategoriesListAdapter.this, mMenuItem, null,
							addonsItem, -1);
				} else if (category != null && addons != null
						&& !addons.isEmpty()) {
					mFragment.showAddonsSelectionDialog(
							CategoriesListAdapter.this, mMenuItem, null,
							addons, -1);
				} else {
					mRestaurantMenu.get(i).addItemWithAddon(1, null);
					++DemoUtils.SELECTED_DISHES_NUMBER;
				}

			} else {
				// The loop stops at the limit, but the list is still refreshed so quantities added
				// so far are shown.
				notifyDataSetChanged();
				return;
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * This method returns the title of the category with the given id
	 */
	private String getCategoryNameById(final long id)
	{
		for (MenuCategoryBean menuCategory : mMenuCategories) {
			if (menuCategory.getId() == id) { return menuCategory
					.getTitle(); }
		}
		// Not found in list
		return null;
	}

	/**
	 * @return true if the category id has been changed , false if not
	 * @param position
	 *            position of the menu item in the list
	 */
	private boolean isCategoryIdChanged(final int position)
	{
		// Position 0 always counts as a change, so the first row always gets a header.
		return position <= 0
				|| (mRestaurantMenu.get(position)
						.getRestaurantMenuCategoryId() != mRestaurantMenu
								.get(position - 1)
								.getRestaurantMenuCategoryId());
	}
}
