/*
 * Parses a favorites reply, a JSON array of menu categories that each hold menu items, into
 * MenuCategoryBean objects in mMyFavouriteDishesList. Each item's addons come as integer IDs and
 * are turned into addon items through one MenuAddonBean shared for the whole call, then attached
 * with addItemWithAddon. Each category is read in its own try block and added last, so a bad field
 * anywhere in it, items included, drops that whole category while the rest are kept. String and
 * JSONObject replies add nothing.
 */
package com.jalnetro.jalnetro.response;

import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.ServerResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFavoritesResponse extends ServerResponse {

    private final String TAG = "GetFavoritesResponse";
    private ArrayList<MenuCategoryBean> mMyFavouriteDishesList;

    public GetFavoritesResponse() {
        this.mMyFavouriteDishesList = new ArrayList<MenuCategoryBean>();
    }

    @Override
    public void parse(String response) {
        IWLogs.i(TAG, "Respond = String. JSONObject is expected, nothing to do.");
    }

    @Override
    public void parse(JSONArray jsonArray) {
        // One MenuAddonBean serves every addon ID in this call.
        MenuAddonBean addonBean = new MenuAddonBean();

        IWLogs.i(TAG, "Respond = JSONArray");
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                MenuCategoryBean mCategory = new MenuCategoryBean();
                mCategory.setId(jsonObject.getLong("restaurantMenuCategoryId"));
                mCategory.setTitle(jsonObject.getString("title"));
                mCategory.setOrderBy(jsonObject.getInt("orderBy"));
                mCategory.setRestaurantId(jsonObject.getLong("restaurantId"));

                ArrayList<MenuItemBean> mMenuItems = new ArrayList<MenuItemBean>();

                JSONArray jsonMenuItems = jsonObject.getJSONArray("restaurantMenuItems");

                for (int j = 0; j < jsonMenuItems.length(); j++) {
                    JSONObject mJsonMenuItem = jsonMenuItems.getJSONObject(j);

                    MenuItemBean mMenuItem = new MenuItemBean();
                    mMenuItem.setRestaurantMenuItemId(mJsonMenuItem.getLong("restaurantMenuItemId"));
                    mMenuItem.setTitle(mJsonMenuItem.getString("title"));

                    // getString turns a JSON null description into the text "null", which is
                    // stored as an empty string.
                    if (mJsonMenuItem.getString("description").equals("null"))
                        mMenuItem.setDescription("");
                    else
                        mMenuItem.setDescription(mJsonMenuItem.getString("description"));

                    mMenuItem.setPrice(mJsonMenuItem.getDouble("price"));
                    mMenuItem.setOrderBy(mJsonMenuItem.getInt("orderBy"));
                    mMenuItem.setRestaurantMenuCategoryId(mJsonMenuItem.getLong("restaurantMenuCategoryId"));

                    // "addons" is required; getJSONArray throws when it is missing, which drops
                    // the whole category.
                    JSONArray jsonAddons = mJsonMenuItem.getJSONArray("addons");

                    List<MenuAddonBean.MenuAddonItem> addons = new ArrayList<MenuAddonBean.MenuAddonItem>();

                    if (jsonAddons != null) {
                        for (int addonIndex = 0; addonIndex < jsonAddons.length(); addonIndex++) {
                            // Every addon entry must be an integer ID, or the category is dropped.
                            int addonID = jsonAddons.getInt(addonIndex);
                            MenuAddonBean.MenuAddonItem addon = addonBean.newItemInstanse(addonID);
                            addons.add(addon);
                        }
                    }

                    mMenuItem.addItemWithAddon(1, addons);

                    mMenuItems.add(mMenuItem);
                }

                mCategory.setMenuItems(mMenuItems);

                mMyFavouriteDishesList.add(mCategory);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void parse(JSONObject jsonObject) {
        // nothing
    }

    /**
     * Returns the live list, which grows with each parse call.
     */
    public ArrayList<MenuCategoryBean> getMyFavouritesDishesList(){
        return mMyFavouriteDishesList;
    }
}
