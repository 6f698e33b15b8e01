/*
 * Shows a dish's addon groups as one RecyclerView list and records the user's choices on the
 * adapter's own addon beans. A select-one group takes a single spinner row, and any other group
 * takes one switch row per item. The constructor builds and sorts the groups, getItemCount and
 * getAddonCategoryAndIndex map flat list positions onto (group, item) pairs, and onBindViewHolder
 * picks the spinner or the switch binding. mPriceLevelPosition is shared state: the price-level
 * spinner writes it, the displayed prices read it, and the returned selected prices read it when a
 * price-level group exists. AddonInterface reports each new level, and callers read the choices
 * through getSelectedAddons or getAddons.
 */
package com.jalnetro.jalnetro.adapters;

import android.content.Context;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuAddonBean.MenuAddonItem;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.IWaiterFonts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddonsAdapter extends RecyclerView.Adapter<AddonsAdapter.ViewHolder>
{
	/**
	 * Holds one new MenuAddonBean built from each passed group, sorted after construction;
	 * selection flags are written to the items reached through these beans.
	 */
	private final List<MenuAddonBean>	mAddons;
	private final Context				mContext;
	/**
	 * Set when any group is a price-level group; only then are chosen items' prices replaced with
	 * the price at mPriceLevelPosition.
	 */
	private boolean						mIsPriceLevelOne		= false;
	/**
	 * Index of the chosen price level, -1 when none; read for every price shown in a switch or
	 * spinner row and written by a price-level spinner.
	 */
	private int							mPriceLevelPosition		= -1;

	private AddonInterface				mFeedBack;

	public interface AddonInterface
	{
		/**
		 * Called after the user picks a new entry in a price-level spinner, with that entry's
		 * index as the new level.
		 */
		public void updateAddons(int clickedPosition);
	}

	public AddonsAdapter(Context context,
			List<MenuAddonBean> addons,
			AddonInterface feedBack,
			int priceLevelPosition)
	{

		mContext = context;
		mAddons = new ArrayList<MenuAddonBean>();
		mPriceLevelPosition = priceLevelPosition;

		for (MenuAddonBean addon : addons) {
			MenuAddonBean newAddon = new MenuAddonBean(addon);
			mAddons.add(newAddon);
			// A select-one group with items but no choice gets its first item chosen, so the group
			// starts with the same entry the spinner will show.
			if (newAddon.getIsSelectOne()
					&& !newAddon.getMenuAddonItems().isEmpty()
					&& !isMenuItemChecked(newAddon.getMenuAddonItems())) {
				newAddon.getMenuAddonItems().get(0).setChoosed(true);
			}
			if (newAddon.isPriceLevelOne()) {
				mIsPriceLevelOne = true;
				// Only a missing level is defaulted to 0; a level passed in is kept.
				if (priceLevelPosition == -1) {
					mPriceLevelPosition = 0;
				}
			}
		}

		mFeedBack = feedBack;
		// Sorting runs after the loop and before any binding, so list positions follow the sorted
		// order; it relies on MenuAddonBean being comparable.
		Collections.sort(mAddons);

	}

	private boolean isMenuItemChecked(List<MenuAddonItem> items)
	{
		for (MenuAddonItem item : items) {
			if (item.isChoosed()) { return true; }
		}
		return false;
	}

	/**
	 * Returns copies of the chosen items in sorted group order; with a price-level group each
	 * copy's price is fixed to the price at mPriceLevelPosition, leaving the adapter's own items
	 * unchanged.
	 */
	public List<MenuAddonItem> getSelectedAddons()
	{
		List<MenuAddonItem> res = new ArrayList<MenuAddonBean.MenuAddonItem>();
		for (MenuAddonBean addon : mAddons) {
			for (MenuAddonItem item : addon.getMenuAddonItems()) {
				if (item.isChoosed()) {
					MenuAddonItem newItem = item.copy();
					res.add(newItem);
					if (mIsPriceLevelOne) {
						newItem.setPrice(newItem.getPrice(mPriceLevelPosition));
					}
				}
			}
		}
		return res;
	}

	@Override
	public AddonsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType)
	{
		Context contextThemeWrapper = new ContextThemeWrapper(mContext,
				R.style.Theme_SwitcherTheme);
		LayoutInflater inflater = (LayoutInflater)mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.cloneInContext(contextThemeWrapper)
				.inflate(R.layout.item_addon, parent, false);
		ViewHolder holder = new ViewHolder(v);
		holder.title = (TextView)v.findViewById(R.id.addon_header_tv);
		holder.name = (TextView)v.findViewById(R.id.addon_name_title_tv);
		holder.addonNameLt = v.findViewById(R.id.addon_name_lt);
		holder.price = (TextView)v.findViewById(R.id.addon_name_price_tv);
		holder.switcher = (SwitchCompat)v.findViewById(R.id.addon_name_switch);
		holder.separator = v.findViewById(R.id.addon_item_separator);
		holder.spinner = (Spinner)v.findViewById(R.id.addon_spinner);
		holder.title.setTypeface(
				IWaiterFonts.get(mContext).getDaxCompactRegular());
		holder.name.setTypeface(
				IWaiterFonts.get(mContext).getDaxCompactMedium());
		holder.price.setTypeface(
				IWaiterFonts.get(mContext).getDaxCompactMedium());

		return holder;
	}

	public class ViewHolder extends RecyclerView.ViewHolder
	{
		public TextView	title;
		public TextView	name;
		public TextView	price;
		public View		separator;
		public Spinner	spinner;
		public View		addonNameLt;

		public SwitchCompat	switcher;

		public ViewHolder(View view)
		{
			super(view);
		}
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position)
	{
		// Example: groups A (select-one, 3 items), B (2 items) and C (no items) give 4 rows;
		// position 2 maps to (1, 1), the second item of B, and position 3 maps to (2, 0).
		Pair<Integer, Integer> catAndPos = getAddonCategoryAndIndex(position);
		int cat = catAndPos.first;
		int pos = catAndPos.second;

		MenuAddonBean addon = mAddons.get(cat);
		List<MenuAddonItem> addonItems = addon.getMenuAddonItems();
		// An empty group still takes one row, which gets a null item and is hidden.
		MenuAddonItem addonItem = addonItems != null && addonItems.size() > 0
				? addonItems.get(pos)
				: null;
		// A select-one group with a single item leaves nothing to choose, so its row is hidden
		// while still counted in getItemCount.
		if (addonItem == null
				|| (addonItem.isSelectOne() && addonItems.size() == 1)) {
			holder.title.setVisibility(View.GONE);
			holder.separator.setVisibility(View.GONE);
			holder.addonNameLt.setVisibility(View.GONE);
			holder.spinner.setVisibility(View.GONE);
			return;
		}
		else if (pos == 0) {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(addon.getTitle());
			holder.separator.setVisibility(View.VISIBLE);
		}
		else {
			holder.title.setVisibility(View.GONE);
			holder.separator.setVisibility(View.GONE);
		}
		if (addon.getIsSelectOne() && addonItems.size() > 0) {
			initSpinner(holder, addonItems, addon.isPriceLevelOne());

		}
		else {
			initCheckField(holder, addonItem);
		}

	}

	private void initCheckField(ViewHolder holder,
			final MenuAddonItem addonItem)
	{
		holder.switcher.setVisibility(View.VISIBLE);
		holder.spinner.setVisibility(View.GONE);
		if (addonItem != null) {
			// The old listener is detached before setChecked, or a recycled holder would write the
			// new state into the item it showed before.
			holder.switcher.setOnCheckedChangeListener(null);
			holder.switcher.setChecked(addonItem.isChoosed());
			holder.addonNameLt.setVisibility(View.VISIBLE);
			holder.name.setText(addonItem.getTitle());
			float price = addonItem.getPrice(mPriceLevelPosition);
			holder.price.setText(IWaiterApplication.getInstance()
					.getRestaurantBean().getCurrency() + " " + price);
			holder.switcher.setOnCheckedChangeListener(
					new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked)
						{
							// Writes straight into the adapter's item, which getSelectedAddons and
							// getAddons read later.
							addonItem.setChoosed(isChecked);
						}
					});
		}
		else {
			holder.switcher.setOnCheckedChangeListener(null);
			holder.addonNameLt.setVisibility(View.GONE);
		}

	}

	private void initSpinner(ViewHolder holder,
			final List<MenuAddonBean.MenuAddonItem> addonItems,
			final boolean isPriceLevelOne)
	{
		// Spinner rows don't use the switch, so its listener is dropped to keep a recycled switch
		// from changing another item.
		holder.switcher.setOnCheckedChangeListener(null);

		int selectedItem = -1;
		for (int i = 0; i < addonItems.size(); i++) {
			if (addonItems.get(i).isChoosed()) {
				selectedItem = i;
				break;
			}
		}
		// With no chosen item, item 0 is marked chosen to match the entry the spinner shows.
		if (selectedItem == -1) {
			selectedItem = 0;
			addonItems.get(0).setChoosed(true);
		}
		holder.spinner.setVisibility(View.VISIBLE);
		holder.spinner.setAdapter(new AddonsSpinnerAdapter(addonItems));
		holder.spinner.setSelection(selectedItem);
		holder.spinner.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					// the first callback comes from the initial selection, not from the user
					int count = 0;

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view,
							int position,
							long id)
					{
						// The count check ignores the first callback, which the code takes as the
						// result of setSelection; after that each pick clears every item and marks
						// only the picked one.
						if (count >= 1) {
							for (int i = 0; i < addonItems.size(); i++) {
								addonItems.get(i).setChoosed(false);
							}
							addonItems.get(position).setChoosed(true);
							if (isPriceLevelOne) {
								// In a price-level group the picked index is also the price level,
								// so later prices are read at that level, and the host is told
								// through updateAddons.
								mPriceLevelPosition = position;
								addonItems.get(position)
										.setPricePosition(position);
								mFeedBack.updateAddons(mPriceLevelPosition);
							}
						}
						count++;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent)
					{
					}
				});
		holder.addonNameLt.setVisibility(View.GONE);
	}

	@Override
	public int getItemCount()
	{
		// A select-one group is one spinner row; any other group has one row per item, or one
		// hidden row when it is empty.
		int size = 0;
		for (MenuAddonBean addon : mAddons) {
			if (addon.getIsSelectOne()) {
				size += 1;
			}
			else {
				size += Math.max(1, addon.getMenuAddonItems().size());
			}
		}
		return size;
	}

	private Pair<Integer, Integer> getAddonCategoryAndIndex(
			int listPosition)
	{
		int cat = 0, idx = 0;
		for (int i = 0; i < mAddons.size(); ++i) {
			MenuAddonBean addon = mAddons.get(i);
			int nListItems = addon.getIsSelectOne()
					? 1
					: Math.max(addon.getMenuAddonItems().size(), 1);
			// Subtracts each group's row count until the remaining position falls inside a group;
			// a position past the end yields (0, 0).
			if (listPosition - nListItems >= 0) {
				listPosition -= nListItems;
			}
			else {
				cat = i;
				idx = listPosition;
				break;
			}
		}
		return Pair.create(cat, idx);
	}

	private class AddonsSpinnerAdapter extends BaseAdapter
	{
		private final List<MenuAddonBean.MenuAddonItem> mAddonItems;

		public AddonsSpinnerAdapter(List<MenuAddonBean.MenuAddonItem> addonItems)
		{
			mAddonItems = addonItems;
		}

		@Override
		public int getCount()
		{
			return mAddonItems.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mAddonItems.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			MenuAddonBean.MenuAddonItem item = mAddonItems.get(position);

			LayoutInflater inflater = (LayoutInflater)mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new view is inflated on every call; convertView is not reused.
			View v = inflater.inflate(R.layout.item_addon_name, parent, false);
			TextView title = (TextView)v.findViewById(R.id.addon_name_title_tv);
			TextView price = (TextView)v.findViewById(R.id.addon_name_price_tv);
			View switcher = v.findViewById(R.id.addon_name_switch);
			title.setText(item.getTitle());
			// Each entry's price is taken at the current mPriceLevelPosition.
			float itemPrice = item.getPrice(mPriceLevelPosition);
			price.setText(IWaiterApplication.getInstance()
					.getRestaurantBean().getCurrency()
					+ " " + itemPrice);
			title.setTypeface(IWaiterFonts.get(mContext).getDaxCompactMedium());
			price.setTypeface(IWaiterFonts.get(mContext).getDaxCompactMedium());

			// The item_addon_name layout holds a switch, which is hidden because spinner entries
			// are chosen by selection.
			switcher.setVisibility(View.GONE);
			v.setBackgroundResource(R.drawable.custom_grey_selector);
			return v;
		}
	}

	/**
	 * Unlike getSelectedAddons, this overwrites the price of the adapter's own chosen items with
	 * the level price and returns the internal list itself.
	 */
	public List<MenuAddonBean> getAddons()
	{
		for (MenuAddonBean addon : mAddons) {
			for (MenuAddonItem item : addon.getMenuAddonItems()) {
				if (item.isChoosed() && mIsPriceLevelOne) {
					item.setPrice(item.getPrice(mPriceLevelPosition));
				}
			}
		}
		return mAddons;
	}

	/**
	 * Returns the level in force: the value given to the constructor, 0 when that was -1 and a
	 * price-level group exists, or the last pick in a price-level spinner.
	 */
	public int getPriceLevelPosition()
	{
		return mPriceLevelPosition;
	}
}
