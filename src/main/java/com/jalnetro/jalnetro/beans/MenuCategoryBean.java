/*
 * Holds one menu category: its items, its addon groups, a sort order and a discount value.
 * Equality and hashing rest on the category id alone, and sorting rests on orderBy. Reading the
 * addon groups first prunes unusable groups from the stored list in place. getAllAddonItems
 * flattens copies of every group's items without pruning.
 */
package com.jalnetro.jalnetro.beans;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class holds the current Menu category
 */
public class MenuCategoryBean implements Comparable {
    private long restaurantMenuCategoryId;
    private String title;
    private int orderBy;
    private int discount;
    private long restaurantId;
    /**
     * Has no default value, so getMenuItems returns null until setMenuItems is called.
     */
    private ArrayList<MenuItemBean> restaurantMenuItems;
    /**
     * Starts as an empty list. It can still become null through setMenuAddonBeans, a case both
     * removeBadAddons and getAllAddonItems check for.
     */
    private List<MenuAddonBean> restaurantMenuAddons = new ArrayList<>();

    public MenuCategoryBean() {

    }

    public MenuCategoryBean(long menuCategoryId) {
        this.restaurantMenuCategoryId = menuCategoryId;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int mDiscount) {
        this.discount = mDiscount;
    }

    public long getId() {
        return restaurantMenuCategoryId;
    }

    public void setId(long mId) {
        this.restaurantMenuCategoryId = mId;
    }

    public int getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(int mOrderBy) {
        this.orderBy = mOrderBy;
    }

    public ArrayList<MenuItemBean> getMenuItems() {
        return restaurantMenuItems;
    }

    public void setMenuItems(ArrayList<MenuItemBean> mMenuItem) {
        this.restaurantMenuItems = mMenuItem;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String mTitle) {
        this.title = mTitle;
    }

    public long getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(long mRestaurantId) {
        this.restaurantId = mRestaurantId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MenuCategoryBean that = (MenuCategoryBean) o;

        return restaurantMenuCategoryId == that.restaurantMenuCategoryId;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR-ing its high and low halves, which keeps it
        // consistent with equals.
        return (int) (restaurantMenuCategoryId ^ (restaurantMenuCategoryId >>> 32));
    }

    @Override
    public String toString() {
        // Includes the items (whose own text shows their ordered quantity) but leaves out the
        // discount and the addon groups.
        final StringBuilder sb = new StringBuilder("MenuCategoryBean{");
        sb.append("restaurantMenuCategoryId=").append(restaurantMenuCategoryId);
        sb.append(", title='").append(title).append('\'');
        sb.append(", orderBy=").append(orderBy);
        sb.append(", restaurantId=").append(restaurantId);
        sb.append(", restaurantMenuItems=").append(restaurantMenuItems);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int compareTo(Object another) {
        // A null argument throws NullPointerException. With orders 1 and 4, the result is -3, so
        // this category sorts first.
        MenuCategoryBean anotherCategory = (MenuCategoryBean) another;
        return orderBy - anotherCategory.getOrderBy();
    }

    public List<MenuAddonBean> getMenuAddonBeans() {
        // Getting the list changes it: null groups and select-one groups with at most one item are
        // removed in place. A category without groups gives null.
        removeBadAddons();
        return restaurantMenuAddons;
    }

    private void removeBadAddons() {
        if (restaurantMenuAddons == null)
            return;
        Iterator<MenuAddonBean> it = restaurantMenuAddons.iterator();
        while (it.hasNext()) {
            MenuAddonBean addon = it.next();
            // && binds tighter than ||, so a group is dropped if it is null, or if it is
            // select-one (a null flag counts) and has at most one item. A multi-choice group with
            // no items is kept.
            if (addon == null || addon.getIsSelectOne() && addon.getMenuAddonItems().size() <= 1) {
                it.remove();
            }
        }
    }

    public void setMenuAddonBeans(List<MenuAddonBean> menuAddonBeans) {
        this.restaurantMenuAddons = menuAddonBeans;
    }

    public List<MenuAddonBean.MenuAddonItem> getAllAddonItems() {
        List<MenuAddonBean.MenuAddonItem> result = new ArrayList<>();
        if (restaurantMenuAddons != null) {
            for (MenuAddonBean menuAddonBean : restaurantMenuAddons) {
                // Does not prune, unlike getMenuAddonBeans, so it includes items from groups that
                // would be dropped unless that getter ran first. The items are copies, so marking
                // them chosen leaves the groups untouched.
                result.addAll(menuAddonBean.getCopyOfMenuAddonItems());
            }
        }
        return result;
    }
}
