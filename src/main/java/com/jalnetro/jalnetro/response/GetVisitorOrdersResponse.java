/*
 * Builds OrderBean objects from the visitor-orders answer, a JSON array of order objects.
 * parse(JSONArray) reads each order's scalar fields and its request entries, then hands each
 * category object to parseCategory, which rebuilds the dishes with their ordered quantities and
 * addons. One MenuAddonBean made per parse serves as the factory for every addon item. An order is
 * appended to mOrdersList only after all of its parts have been read, so a failing order is
 * dropped whole and the rest still load.
 */
package com.jalnetro.jalnetro.response;

import android.content.Context;

import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.OrderBean;
import com.jalnetro.jalnetro.beans.OrderRequestsBean;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.ServerResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the visitor's orders of a restaurant: each order with its dishes grouped into categories,
 * the ordered addons of each dish, and the order's request entries.
 */
public class GetVisitorOrdersResponse extends ServerResponse {

    private final String TAG = "GetVisitorOrders";
    private ArrayList<OrderBean> mOrdersList;

    /**
     * IWaiterRequest passes the application context; the orders are parsed without it.
     */
    public GetVisitorOrdersResponse(Context context) {
        // The list starts empty and is never cleared, so parsing a second array appends to the
        // first result.
        this.mOrdersList = new ArrayList<OrderBean>();
    }

    @Override
    public void parse(String response) {
        IWLogs.i(TAG, "Respond = String. JSONArray is expected, nothing to do.");
    }

    @Override
    public void parse(JSONArray jsonArray) {
        IWLogs.i(TAG, "Respond = JSONArray");
        // MenuAddonItem instances are made through an enclosing MenuAddonBean via newItemInstanse,
        // so one shared bean creates the addon items of all orders and dishes.
        MenuAddonBean addonBean = new MenuAddonBean();

        // A JSONException skips only the current order.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonOrder = jsonArray.getJSONObject(i);

                // Every getter here throws on a missing or mistyped key, which jumps to the catch
                // before the add at the end, leaving no trace of this order in the list.
                OrderBean order = new OrderBean();
                order.setOrderId(jsonOrder.getLong("orderId"));
                order.setCreationDate(jsonOrder.getString("creationDate"));
                order.setTableNumber(jsonOrder.getInt("tableNumber"));
                order.setCustomizeOrder(jsonOrder.getBoolean("customizeOrder"));
                order.setIsDelivery(jsonOrder.getBoolean("isDelivery"));
                order.setIsTakeAway(jsonOrder.getBoolean("isTakeaway"));
                order.setRestaurantId(jsonOrder.getInt("restaurantId"));
                order.setVisitorId(jsonOrder.getInt("visitorId"));
                order.setOrderTotal(jsonOrder.getDouble("orderTotal"));
                order.setPickupTime(jsonOrder.getString("pickupTime"));
                order.setPaymentType(jsonOrder.getInt("paidBy"));
                order.setDeliveryAmount(jsonOrder.getDouble("deliveryAmount"));

                // Each request entry keeps only its isCanceled flag, in server order; a missing
                // "requests" array drops the order like any other missing field.
                JSONArray jsonRequests = jsonOrder.getJSONArray("requests");
                ArrayList<OrderRequestsBean> requests = new ArrayList<OrderRequestsBean>();
                for (int r = 0; r < jsonRequests.length(); r++) {
                    OrderRequestsBean request = new OrderRequestsBean();
                    request.setIsCanceled(jsonRequests.getJSONObject(r).getBoolean("isCanceled"));
                    requests.add(request);
                }
                order.setRequestsBeen(requests);

                JSONArray jsonCategories = jsonOrder.getJSONArray("categories");
                ArrayList<MenuCategoryBean> categories = new ArrayList<MenuCategoryBean>();
                for (int c = 0; c < jsonCategories.length(); c++) {
                    // A JSONException from parseCategory is not caught there, so any bad dish or
                    // addon drops the entire order, not just that category.
                    categories.add(parseCategory(jsonCategories.getJSONObject(c), addonBean));
                }
                order.setCategories(categories);

                // Reached only when the whole order parsed; e.g. of three orders where the second
                // lacks "orderTotal", the list ends with the first and third.
                mOrdersList.add(order);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each dish is added at its ordered quantity with its ordered addons, which carry the title
     * and the price they were ordered at.
     */
    private MenuCategoryBean parseCategory(JSONObject jsonCategory, MenuAddonBean addonBean) throws JSONException {
        MenuCategoryBean category = new MenuCategoryBean();
        // The category id, title, sort position and restaurant id are copied as given; only the
        // dishes below need rebuilding.
        category.setId(jsonCategory.getLong("restaurantMenuCategoryId"));
        category.setTitle(jsonCategory.getString("title"));
        category.setOrderBy(jsonCategory.getInt("orderBy"));
        category.setRestaurantId(jsonCategory.getLong("restaurantId"));

        ArrayList<MenuItemBean> menuItems = new ArrayList<MenuItemBean>();
        JSONArray jsonMenuItems = jsonCategory.getJSONArray("restaurantMenuItems");
        for (int j = 0; j < jsonMenuItems.length(); j++) {
            JSONObject jsonMenuItem = jsonMenuItems.getJSONObject(j);

            MenuItemBean menuItem = new MenuItemBean();
            menuItem.setRestaurantMenuItemId(jsonMenuItem.getLong("restaurantMenuItemId"));
            menuItem.setTitle(jsonMenuItem.getString("title"));
            menuItem.setPrice(jsonMenuItem.getDouble("price"));
            menuItem.setRestaurantMenuCategoryId(jsonMenuItem.getLong("restaurantMenuCategoryId"));

            // A fresh addon list per dish, so dishes never share addon items.
            List<MenuAddonBean.MenuAddonItem> addons = new ArrayList<MenuAddonBean.MenuAddonItem>();
            JSONArray jsonAddons = jsonMenuItem.getJSONArray("addons");
            for (int a = 0; a < jsonAddons.length(); a++) {
                JSONObject jsonAddon = jsonAddons.getJSONObject(a);
                // Each addon item carries the id, title and price it was ordered at, not the
                // menu's current values.
                addons.add(addonBean.newItemInstanse(jsonAddon.getInt("restaurantMenuAddonItemId"),
                        jsonAddon.getString("title"), jsonAddon.getDouble("price")));
            }
            // The ordered quantity is recorded against this exact addon combination; e.g. qty 2
            // with [garlic] adds two units that count toward the dish's total quantity.
            menuItem.addItemWithAddon(jsonMenuItem.getInt("qty"), addons);

            menuItems.add(menuItem);
        }
        category.setMenuItems(menuItems);
        return category;
    }

    /**
     * The object form is an error answer, read by ServerResponse; the list stays empty.
     */
    @Override
    public void parse(JSONObject jsonObject) {
        IWLogs.i(TAG, "Respond = JSONObject. JSONArray is expected, nothing to do.");
    }

    /**
     * Returns the list itself rather than a copy, so callers share it with later parses.
     */
    public ArrayList<OrderBean> getOrdersList() {
        return mOrdersList;
    }
}
