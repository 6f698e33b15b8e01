/*
 * Shows the dishes of the first favourites category as rows with a price, an addon list and plus
 * and minus buttons. The buttons change quantities on the matching dishes of the menu list, not on
 * the favourite beans. The constructor first swaps each favourite's addons for the menu's addon
 * objects, so later matching and pricing use menu instances. Binding a row finds the favourite's
 * menu dish through getOriginItem, wires the buttons to that dish, and calls checkOrderedItems,
 * which scans the whole menu and tells the listener whether anything at all is ordered.
 * AdapterTools draws the quantity and receives the shared mOrderedIds set.
 */
package com.jalnetro.jalnetro.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.other.AdapterTools;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MyFavouritesListAdapter extends RecyclerView.Adapter<MyFavouritesListAdapter.ViewHolder> {

    private static final String TAG = "FavouritesAdapter";

    /**
     * Binding and counting read only index 0, while the constructor's addon pass walks every
     * category; the constructor replaces this initial empty list with the caller's list.
     */
    private ArrayList<MenuCategoryBean> mFavDishes = new ArrayList<>();
    private Context mContext;
    private int mResource;
    /**
     * Menu that favourites are resolved against; the buttons change quantities on its dishes, and
     * checkOrderedItems scans it.
     */
    private final ArrayList<MenuCategoryBean> mMenu;
    /**
     * Handed to AdapterTools.showMinusAndQuantity on every refresh; this class never reads it
     * itself.
     */
    private HashSet<Long> mOrderedIds = new HashSet<>();

    private OnDishOrderedListener listener;

    public MyFavouritesListAdapter(Context context, int resource, ArrayList<MenuCategoryBean> favourites, ArrayList<MenuCategoryBean> menu) {
        this.mContext = context;
        this.mResource = resource;
        this.mFavDishes = favourites;
        this.mMenu = menu;
        // Must run before the first bind, because rows are priced and counted using the addons it
        // installs.
        fixFavouritesAddons();
    }

    /**
     * Finds the menu category by building a probe bean from only the favourite's category id and
     * relying on MenuCategoryBean equality in indexOf. It logs and returns null when no category
     * matches.
     */
    private MenuCategoryBean getOriginCategory(MenuItemBean favItemBean) {
        MenuCategoryBean bean;
        int originIdx = mMenu.indexOf(new MenuCategoryBean(favItemBean.getRestaurantMenuCategoryId()));
        if (originIdx < 0) {
            IWLogs.e(TAG, "Could not find category with id: " + favItemBean.getRestaurantMenuCategoryId());
            bean = null;
        } else {
            bean = mMenu.get(originIdx);
        }
        return bean;
    }

    /**
     * Looks the favourite up by MenuItemBean equality inside its menu category and returns the
     * menu's own instance. Returns null if either the category or the dish is missing.
     */
    private MenuItemBean getOriginItem(MenuItemBean favItemBean) {
        MenuItemBean bean = null;
        MenuCategoryBean originCategory = getOriginCategory(favItemBean);
        if (originCategory != null) {
            int itemIdx = originCategory.getMenuItems().indexOf(favItemBean);
            if (itemIdx >= 0) {
                bean = originCategory.getMenuItems().get(itemIdx);
            }
        }

        return bean;
    }

    /**
     * Runs once from the constructor, before any row is bound. Swaps each favourite's addons for
     * the matching addon objects from the menu category and the dish itself, so later price and
     * quantity lookups use menu instances. Addons missing from the menu are logged and dropped
     * rather than failing the dish.
     */
    private void fixFavouritesAddons() {
        int newAddonIdx;
        for (MenuCategoryBean categoryBean : mFavDishes) {
            for (MenuItemBean itemBean : categoryBean.getMenuItems()) {
                MenuCategoryBean originCategory = getOriginCategory(itemBean);
                if (originCategory != null) {
                    List<MenuAddonBean.MenuAddonItem> originAddons = originCategory.getAllAddonItems();
                    MenuItemBean originItem = getOriginItem(itemBean);
                    if (originItem != null) {
                        // Dish-level addons are appended after the category's, so indexOf finds
                        // the category addon first when both lists hold an equal one.
                        originAddons.addAll(originItem.getAllAddonItems());
                    }
                    // The favourite's stored addons serve only as keys; each is matched by
                    // equality against the combined category and dish addon list.
                    List<MenuAddonBean.MenuAddonItem> addonsIds = itemBean.getFirstAddons();


                    // Get new Addons From Menu
                    List<MenuAddonBean.MenuAddonItem> newAddons = new ArrayList<>();
                    for (MenuAddonBean.MenuAddonItem addonID : addonsIds) {

                        newAddonIdx = originAddons.indexOf(addonID);
                        if (newAddonIdx < 0) {
                            IWLogs.e(TAG, "Could not find addon with id: " + addonID.getRestaurantMenuAddonItemId());
                        } else {
                            newAddons.add(originAddons.get(newAddonIdx));
                        }
                    }
                    // The favourite is left with one entry of quantity 1 carrying only the addons
                    // that were found in the menu.
                    itemBean.clearOrdered();
                    itemBean.addItemWithAddon(1, newAddons);
                }
            }
        }

    }


    /**
     * Both listeners change the menu dish's quantity for exactly the favourite's addon
     * combination. They redraw the minus button and count through AdapterTools, then call
     * checkOrderedItems so the listener sees the new overall state.
     */
    private void addPlusMinusBtnClickListeners(final MenuItemBean favMenuItem, final MenuItemBean originItem, final ImageView plusBtn, final ImageView minusBtn, final TextView quantityTv) {
        plusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IWLogs.d("FavouritesAdapter.Plus", String.valueOf(favMenuItem.getTitle()));
                originItem.addItemWithAddon(1, favMenuItem.getFirstAddons());

                plusBtn.setVisibility(View.INVISIBLE);
                AdapterTools.showMinusAndQuantity(originItem, minusBtn, quantityTv, mOrderedIds, favMenuItem.getFirstAddons(), false);
                plusBtn.setVisibility(View.VISIBLE);
                checkOrderedItems();
            }
        });

        minusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IWLogs.d("FavouritesAdapter.Minus", String.valueOf(favMenuItem.getTitle()));
                originItem.decreaseItemQuantity(favMenuItem.getFirstAddons());

                minusBtn.setVisibility(View.INVISIBLE);
                AdapterTools.showMinusAndQuantity(originItem, minusBtn, quantityTv, mOrderedIds, favMenuItem.getFirstAddons(), false);
                checkOrderedItems();
            }
        });
    }

    /**
     * Any dish in the whole menu with a positive quantity counts, not only favourites. The break
     * leaves only the inner loop, but once isEmpty is false it stays false, so the result is the
     * same. With no listener set nothing is reported.
     */
    public void checkOrderedItems() {
        boolean isEmpty = true;
        for (MenuCategoryBean cat : mMenu) {
            for (MenuItemBean item : cat.getMenuItems()) {
                if (item.getQuantity() > 0) {
                    isEmpty = false;
                    break;
                }
            }
        }

        if (listener != null)
            if (!isEmpty) {
                listener.onIfAtLeastOneDishOrdered(mFavDishes);
            } else {
                listener.onNothingOrdered();
            }
    }

    /**
     * Reports the current state to the new listener at once instead of waiting for a bind or a
     * button press.
     */
    public void setListener(OnDishOrderedListener listener) {
        this.listener = listener;
        checkOrderedItems();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context must be an Activity, or this cast throws.
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View row = inflater.inflate(mResource, parent, false);
        ViewHolder holder = new ViewHolder(row);

        holder.itemQuantity = (TextView) row.findViewById(R.id.menu_item_quantity_tv);
        holder.itemDesc = (TextView) row.findViewById(R.id.menu_item_tv);
        holder.itemPrice = (TextView) row.findViewById(R.id.menu_item_price_tv);
        holder.itemPlus = (ImageView) row.findViewById(R.id.menu_item_plus_btn);
        holder.itemMinus = (ImageView) row.findViewById(R.id.menu_item_minus_btn);

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Typeface mDaxCompactMedium = IWaiterFonts.get(mContext).getDaxCompactMedium();

        // Rows index into the first favourites category only, matching getItemCount.
        final MenuItemBean item = mFavDishes.get(0).getMenuItems().get(position);

        StringBuilder addonsStr = new StringBuilder("");

        // The price text starts with the dish price including its addons; the loop adds one line
        // per addon with that addon's own price. A dish with two addons shows three price lines
        // beside two "+ " lines in the description.
        StringBuilder priceStr = new StringBuilder(IWaiterApplication.getInstance().getRestaurantBean().getCurrency() + " " + Util.roundDouble(item.getPriceWithAddon(item.getFirstAddons(), 0)));


        for (MenuAddonBean.MenuAddonItem addon : item.getFirstAddons()) {
            addonsStr.append("<br>+ ").append(addon.getTitle());
            priceStr.append("\n").append(IWaiterApplication.getInstance().getRestaurantBean().getCurrency()).append(" ").append(addon.getPrice(-1));
        }
        holder.itemMinus.setVisibility(View.VISIBLE);
        holder.itemQuantity.setTypeface(mDaxCompactMedium);
        holder.itemPrice.setText(priceStr.toString());
        holder.itemDesc.setTypeface(mDaxCompactMedium);
        holder.itemPrice.setTypeface(mDaxCompactMedium);
        holder.itemPlus.setColorFilter(mContext.getResources().getColor(R.color.iwaiter_theme_color_3));
        holder.itemMinus.setColorFilter(mContext.getResources().getColor(R.color.iwaiter_theme_color_3));

        holder.itemDesc.setText(Html.fromHtml("<b><font color=#000000>" + item.getTitle() + "</font> <font color=#9A9A9A>" + item.getDescription() + "</font>"
                + "<font color=#000000>" + addonsStr.toString() + "</font></b>"));

        // Buttons are only wired when the dish still exists in the menu. Otherwise the quantity is
        // blanked and the listeners a recycled row had for the dish it showed before are removed.
        MenuItemBean originItem = getOriginItem(item);
        if (originItem != null) {
            // The count is the menu dish's quantity for this exact addon combination, with an x
            // suffix, e.g. 2x.
            holder.itemQuantity.setText(String.valueOf(originItem.getQuantityForOrderedAddons(item.getFirstAddons())) + "x");

            addPlusMinusBtnClickListeners(item, originItem, holder.itemPlus, holder.itemMinus, holder.itemQuantity);
            AdapterTools.showMinusAndQuantity(originItem, holder.itemMinus, holder.itemQuantity, mOrderedIds, item.getFirstAddons(), false);
            checkOrderedItems();
        } else {
            holder.itemQuantity.setText("");
            holder.itemPlus.setOnClickListener(null);
            holder.itemMinus.setOnClickListener(null);
            IWLogs.e(TAG,"Could not find origin item for favorite's item: " + item.getRestaurantMenuItemId());
        }

    }

    @Override
    public int getItemCount() {
        // Empty favourites give zero rows instead of failing on get(0).
        return mFavDishes.size() > 0 ? mFavDishes.get(0).getMenuItems().size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView itemQuantity;
        private TextView itemDesc;
        private TextView itemPrice;
        private ImageView itemPlus;
        private ImageView itemMinus;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * onIfAtLeastOneDishOrdered receives the whole favourites list, not only the dishes that were
     * ordered.
     */
    public interface OnDishOrderedListener {
        void onIfAtLeastOneDishOrdered(ArrayList<MenuCategoryBean> list);

        void onNothingOrdered();
    }
}
