package com.jalnetro.jalnetro.response;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.ServerResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a restaurant's menu: an array of categories, each with its dishes and addon groups, in
 * the beans' own field names.
 */
public class GetMenuResponse extends ServerResponse {

    private final String TAG = "GetMenuResponse";
    private ArrayList<MenuCategoryBean> mRestaurantMenu;

    public GetMenuResponse() {
        this.mRestaurantMenu = new ArrayList<MenuCategoryBean>();
    }

    @Override
    public void parse(String response) {
        // Only the array form carries a menu; the string form leaves the list empty.
        IWLogs.i(TAG, "Respond = String. JSONArray is expected, nothing to do.");
    }

    @Override
    public void parse(JSONArray jsonArray) {
        IWLogs.i(TAG, "Respond = JSONArray");
        try {
            // Gson maps the categories, dishes, addon groups and addon items onto the beans'
            // fields by name.
            MenuCategoryBean[] categories = new Gson().fromJson(jsonArray.toString(), MenuCategoryBean[].class);
            for (MenuCategoryBean category : categories) {
                // A category may come without addon groups (null), and the binder takes that as
                // nothing to do.
                bindAddonItems(category.getMenuAddonBeans());
                // A category may also come without dishes.
                if (category.getMenuItems() != null) {
                    for (MenuItemBean menuItem : category.getMenuItems()) {
                        bindAddonItems(menuItem.getAddons());
                    }
                }
            }
            // Categories are added only after the whole array was mapped and bound, so the list is
            // either complete or empty.
            mRestaurantMenu.addAll(Arrays.asList(categories));
        } catch (JsonParseException e) {
            // A malformed menu leaves the list empty.
            e.printStackTrace();
        }
    }

    /**
     * Gson makes the addon items, an inner class, without their group and without their field
     * defaults. Each group's items are replaced by the group's own copies, which are bound to it,
     * with no price level chosen (-1).
     */
    private void bindAddonItems(List<MenuAddonBean> addons) {
        if (addons == null)
            return;

        for (MenuAddonBean addon : addons) {
            if (addon == null || addon.getMenuAddonItems() == null)
                continue;
            // The group's copies go into a fresh list, which then replaces the group's own list.
            List<MenuAddonBean.MenuAddonItem> items = new ArrayList<MenuAddonBean.MenuAddonItem>(addon.getCopyOfMenuAddonItems());
            for (MenuAddonBean.MenuAddonItem item : items) {
                item.setPricePosition(-1);
            }
            addon.setMenuAddonItems(items);
        }
    }

    @Override
    public void parse(JSONObject jsonObject) {
        IWLogs.i(TAG, "Respond = JSONObject. JSONArray is expected, nothing to do.");
    }

    public ArrayList<MenuCategoryBean> getRestaurantMenu() {
        return mRestaurantMenu;
    }
}
