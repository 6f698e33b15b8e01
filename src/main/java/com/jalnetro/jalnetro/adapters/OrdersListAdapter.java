/*
 * Lists past orders, one row per order, each holding a nested list of categories and dishes built
 * by hand inside the row. Because getItemViewType returns the position, onCreateViewHolder knows
 * which order it builds for. createSubList then adds one category label per category and one dish
 * row per dish, and keeps references in the holder; onBindViewHolder fills those views by index
 * through fillSubList. The reorder button copies an order's dishes and quantities onto the dishes
 * of the app-wide restaurant menu, matched by item id, and switches MainActivity to the new-order
 * screen. setDelayedOrderID marks one order with a red pickup-time field.
 */
package com.jalnetro.jalnetro.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.OrderBean;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.IWaiterFonts;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OrdersListAdapter extends RecyclerView.Adapter<OrdersListAdapter.ViewHolder> {

    private static final String TAG = "OrdersListAdapter";

    /**
     * -1 is the default. Any order whose id equals this value gets a red tableNum background at
     * its next bind, because the setter does not refresh rows.
     */
    private int mDelayedOrderID = -1;
    private MainActivity mActivity;
    private int mResource;
    private ArrayList<OrderBean> mOrders;
    /**
     * Read once from resources as pixels, truncated to an int, and used as the top padding of
     * every category label.
     */
    private int mSmallPadding;

    public OrdersListAdapter(MainActivity mainActivity, int Resource, ArrayList<OrderBean> orders) {
        mActivity = mainActivity;
        mResource = Resource;
        mOrders = orders;
        mSmallPadding = (int) mActivity.getResources().getDimension(R.dimen.small_padding);
    }

    // Each position gets its own view type, so every row is built for its own order
    @Override
    public int getItemViewType(int position) {
        // As a result RecyclerView only reuses a holder for the same position, which lets
        // fillSubList assume the holder's nested views match that order's categories and dishes.
        return position;
    }

    public ArrayList<OrderBean> getOrders() {
        return mOrders;
    }

    /**
     * Builds the nested views once per holder, categories first and then their dishes, leaving the
     * text empty. The holder's categories list and each DishCategory's name and count lists must
     * line up index for index with the order's data, because fillSubList reads them by index.
     */
    private void createSubList(ViewHolder holder, int position, ViewGroup parent, LayoutInflater inflater, LinearLayout orderContent) {
        OrderBean order = mOrders.get(position);

        for (MenuCategoryBean category : order.getCategories()) {
            ViewHolder.DishCategory dishCategory = new ViewHolder.DishCategory();

            TextView categoryName = new TextView(mActivity);
            categoryName.setTextColor(mActivity.getResources().getColor(R.color.iwaiter_grey));
            categoryName.setTypeface(IWaiterFonts.get(mActivity).getDaxCompactRegular());
            categoryName.setPadding(0, mSmallPadding, 0, 0);

            orderContent.addView(categoryName, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dishCategory.categoryName = categoryName;
            holder.categories.add(dishCategory);

            for (MenuItemBean bean : category.getMenuItems()) {
                // Each dish row is inflated with parent only for layout params and is attached to
                // orderContent instead.
                View dishRow = inflater.inflate(R.layout.my_orders_dish_item_with_quentity_layout, parent, false);
                TextView dishCount = (TextView) dishRow.findViewById(R.id.my_orders_item_dish_count);
                TextView dishName = (TextView) dishRow.findViewById(R.id.my_orders_item_dish_name);

                dishCount.setTypeface(IWaiterFonts.get(mActivity).getDaxCompactMedium());
                dishName.setTypeface(IWaiterFonts.get(mActivity).getDaxCompactMedium());

                dishName.setTextColor(mActivity.getResources().getColor(R.color.iwaiter_black));
                dishCount.setTextColor(mActivity.getResources().getColor(R.color.iwaiter_grey));

                dishCategory.dishNames.add(dishName);
                dishCategory.dishCounts.add(dishCount);

                orderContent.addView(dishRow);
            }
        }
    }

    private void fillSubList(ViewHolder holder) {
        // Uses the holder's position to find the order. The loops assume this order has the same
        // shape it had when createSubList ran; otherwise get(i) or get(j) goes out of range.
        OrderBean order = mOrders.get(holder.getPosition());

        for (int i = 0; i < order.getCategories().size(); i++) {
            ViewHolder.DishCategory dishCategory = holder.categories.get(i);
            MenuCategoryBean category = order.getCategories().get(i);

            dishCategory.categoryName.setText(category.getTitle());

            for (int j = 0; j < category.getMenuItems().size(); j++) {
                MenuItemBean dish = category.getMenuItems().get(j);
                TextView dishCount = dishCategory.dishCounts.get(j);
                TextView dishName = dishCategory.dishNames.get(j);
                StringBuilder nameBuilder = new StringBuilder(dish.getTitle());
                // Every addon of every ordered addon combination gets its own line under the
                // title, e.g. combinations [Cheese] and [Bacon, Egg] print three "+ " lines. The
                // count shows the dish's total quantity.
                for (List<MenuAddonBean.MenuAddonItem> addons : dish.getOrderedAddonsSet()) {
                    for (MenuAddonBean.MenuAddonItem addon : addons) {
                        nameBuilder.append("\n+ ").append(addon.getTitle());
                    }
                }
                dishCount.setText(dish.getQuantity() + "x");
                dishName.setText(nameBuilder.toString());
            }
        }
    }

    /**
     * Returns an empty string for null or unparseable input. The last character is dropped before
     * parsing, and the pattern with milliseconds is tried before the one without. The result is a
     * two-digit day, a dot, the English short month name and the year.
     */
    private String getFormattedDate(String dateString) {
        if (dateString == null)
            return "";

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
        SimpleDateFormat anotherFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        Date date;
        try {
            date = formatter.parse(dateString.substring(0, dateString.length() - 1));
        } catch (ParseException e) {
            try {
                date = anotherFormatter.parse(dateString.substring(0, dateString.length() - 1));
            } catch (ParseException e1) {
                IWLogs.e("OrdersAdapter", "Error while parsing Date = " + dateString);
                return "";
            }
        }

        SimpleDateFormat FORMATTER = new SimpleDateFormat("dd.MMM yyyy", Locale.ENGLISH);
        return FORMATTER.format(date);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View row = inflater.inflate(mResource, parent, false);
        ViewHolder holder = new ViewHolder(row);

        holder.orderContent = (LinearLayout) row.findViewById(R.id.my_orders_item_content);
        holder.orderNum = (TextView) row.findViewById(R.id.my_orders_row_order_num);
        holder.tableNum = (TextView) row.findViewById(R.id.my_orders_row_order_table_num);
        holder.orderDate = (TextView) row.findViewById(R.id.my_orders_row_order_date);
        holder.orderTotal = (TextView) row.findViewById(R.id.my_orders_total);
        holder.orderStatus = (TextView) row.findViewById(R.id.order_row_bill_paid);
        holder.orderDeliveryType = (TextView) row.findViewById(R.id.my_orders_delivery_type);
        holder.orderDeliveryPrice = (TextView) row.findViewById(R.id.my_orders_delivery_price);
        holder.orderStatusCanceled = (TextView) row.findViewById(R.id.my_orders_canceled);
        holder.reorderBtn = (TextView) row.findViewById(R.id.my_orders_reorder);

        createSubList(holder, viewType, parent, inflater, holder.orderContent);

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final OrderBean order = mOrders.get(position);
        holder.orderStatus.setTypeface(IWaiterFonts.get(mActivity).getDaxCompactMedium());
        holder.orderDeliveryType.setTypeface(IWaiterFonts.get(mActivity).getDaxCompactMedium());

        // Prints at most two decimals and drops trailing zeros: 12.0 shows as 12, 12.5 as 12.5,
        // and 12.456 rounds to 12.46.
        DecimalFormat df = new DecimalFormat("###.##");

        holder.orderTotal.setText(df.format(order.getOrderTotal()) + " " + IWaiterApplication.getInstance().getRestaurantBean().getCurrency());


        if (order.getOrderId() == mDelayedOrderID) {
            //Delayed Order Style...
            holder.tableNum.setBackgroundColor(Color.RED);
        } else {
            holder.tableNum.setBackgroundColor(Color.TRANSPARENT);
        }

        // Only payment type 1 shows the cash label; every other value shows the bill-paid label.
        if (order.getPaymentType() == 1) {
            holder.orderStatus.setText(mActivity.getString(R.string.my_orders_row_cash));
        } else {
            holder.orderStatus.setText(mActivity.getString(R.string.my_orders_row_bill_paid));
        }

        // If is canceled then set text as canceled
        if (order.getRequestsBeen().get(0).isCanceled()) {
            // The check reads only the first request, so an order must hold at least one request
            // or the bind throws.
            holder.orderStatusCanceled.setText("Canceled");
            holder.orderStatusCanceled.setVisibility(View.VISIBLE);
        } else {
            holder.orderStatusCanceled.setVisibility(View.GONE);
        }

        if (order.isDelivery()) {
            holder.orderDeliveryType.setText(mActivity.getString(R.string.my_orders_row_delivery));
            // Delivery shows the fee in the same number format; takeaway clears the fee text.
            holder.orderDeliveryPrice.setText(df.format(order.getDeliveryAmount()) + " " + IWaiterApplication.getInstance().getRestaurantBean().getCurrency() + " ");
        } else {
            holder.orderDeliveryType.setText(mActivity.getString(R.string.my_orders_row_takeaway));
            holder.orderDeliveryPrice.setText("");
        }

        holder.orderNum.setText(mActivity.getString(R.string.orders_adapter_order) + " #" + order.getOrderId());
        String notFormattedDate = order.getCreationDate();
        SimpleDateFormat Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        try {
            Date date = Format.parse(notFormattedDate);
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            dateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The view held as tableNum shows the order's pickup time.
        holder.tableNum.setText(order.getPickupTime());

        Typeface mDaxCompactBold = IWaiterFonts.get(mActivity).getDaxCompactBold();
        Typeface mDaxCompactMedium = IWaiterFonts.get(mActivity).getDaxCompactMedium();

        holder.orderNum.setTypeface(mDaxCompactBold);
        holder.tableNum.setTypeface(mDaxCompactMedium);
        holder.orderDate.setTypeface(mDaxCompactBold);
        holder.reorderBtn.setTypeface(mDaxCompactBold);
        holder.orderTotal.setTypeface(IWaiterFonts.get(mActivity).getDaxCompactMedium());
        holder.orderDeliveryPrice.setTypeface(IWaiterFonts.get(mActivity).getDaxCompactMedium());

        holder.orderDate.setText(getFormattedDate(order.getCreationDate()));
        holder.orderDate.setAllCaps(true);

        fillSubList(holder);

        // Each bind sets a new listener that captures this order, replacing the previous one.
        holder.reorderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReorder(order);
            }
        });

    }

    /**
     * Adds each ordered dish, at its old quantity, to the live menu item with the same item id,
     * then opens the new order screen with the bar shown. Dishes gone from the menu are logged and
     * skipped.
     */
    private void onReorder(OrderBean order) {
        for (MenuCategoryBean cat : order.getCategories()) {
            for (MenuItemBean item : cat.getMenuItems()) {
                MenuItemBean originItem = getOriginItem(item);
                if (originItem != null) {
                    // getOriginAddons sets the matched menu addons to the prices from the order
                    // before they are added. It returns null when the dish's category is missing
                    // from the menu.
                    List<MenuAddonBean.MenuAddonItem> originAddons = getOriginAddons(originItem, item.getFirstAddons());
                    originItem.addItemWithAddon(item.getQuantity(), originAddons);
                } else {
                    IWLogs.e(TAG, "Could not find origin item: " + item.toString());
                }
            }
        }
        mActivity.showIWaiterBar();
        ((IWaiterApplication) mActivity.getApplication()).setMyOrdersDishesSelected(true);
        mActivity.showFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
    }

    /**
     * Maps the ordered addons onto the addon objects of the menu category and of the dish itself
     * by equality and copies the price that was ordered onto each menu addon, which changes the
     * shared menu object. Returns null when the category is gone.
     */
    private List<MenuAddonBean.MenuAddonItem> getOriginAddons(MenuItemBean originItem, List<MenuAddonBean.MenuAddonItem> orderAddons) {
        MenuCategoryBean originCategory = getOriginCategory(originItem.getRestaurantMenuCategoryId());
        List<MenuAddonBean.MenuAddonItem> newAddons;
        if (originCategory == null) {
            IWLogs.e(TAG, "Could not find category with id:" + originItem.getRestaurantMenuCategoryId());
            newAddons = null;
        } else {
            // Dish-level addons come after the category's in this list, so for equal entries the
            // category addon is found first.
            List<MenuAddonBean.MenuAddonItem> originAddons = originCategory.getAllAddonItems();
            originAddons.addAll(originItem.getAllAddonItems());

            // Get new Addons From Menu
            newAddons = new ArrayList<>();
            int newAddonIdx;
            for (MenuAddonBean.MenuAddonItem addonID : orderAddons) {
                newAddonIdx = originAddons.indexOf(addonID);
                if (newAddonIdx < 0) {
                    IWLogs.e(TAG, "Could not find addon with id: " + addonID.getRestaurantMenuAddonItemId());
                } else {
                    MenuAddonBean.MenuAddonItem item = originAddons.get(newAddonIdx);
                    // Writes the ordered price onto the menu's own addon object, so anything else
                    // holding that menu addon sees the new price.
                    item.setPrice(addonID.getPrice(-1));
                    newAddons.add(item);
                }
            }
        }
        return newAddons;
    }

    /**
     * Linear scan of the app-wide menu by category id, returning the first match or null.
     */
    private MenuCategoryBean getOriginCategory(long restaurantMenuCategoryId) {
        for (MenuCategoryBean category : getRestaurantMenu()) {
            if (category.getId() == restaurantMenuCategoryId) {
                return category;
            }
        }
        return null;
    }

    private ArrayList<MenuCategoryBean> getRestaurantMenu() {
        return ((IWaiterApplication) mActivity.getApplication()).getRestaurantMenu();
    }

    /**
     * Matches by item id across every category of the app-wide menu and returns the first hit. The
     * ordered dish's category id plays no part in the match.
     */
    private MenuItemBean getOriginItem(MenuItemBean orderItem) {
        for (MenuCategoryBean cat : getRestaurantMenu()) {
            for (MenuItemBean item : cat.getMenuItems()) {
                if (orderItem.getRestaurantMenuItemId() == item.getRestaurantMenuItemId()) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return mOrders.size();
    }

    public void setDelayedOrderID(int delayedOrderID) {
        mDelayedOrderID = delayedOrderID;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout orderContent;
        public TextView orderNum;
        public TextView tableNum;
        public TextView orderDate;
        public TextView orderTotal;
        public TextView orderStatus;
        public TextView orderDeliveryType;
        public TextView orderDeliveryPrice;
        public TextView orderStatusCanceled;
        public TextView reorderBtn;
        /**
         * Filled once by createSubList and never cleared, so it only fits the order the holder was
         * created for.
         */
        public List<DishCategory> categories = new ArrayList<>();

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Views of one category: its label and, for each dish, a name view and a count view at the
         * same index.
         */
        public static class DishCategory {
            TextView categoryName;
            List<TextView> dishNames = new ArrayList<>();
            List<TextView> dishCounts = new ArrayList<>();
        }
    }
}
