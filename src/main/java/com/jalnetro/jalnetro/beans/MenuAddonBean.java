/*
 * Models an addon group (a titled list of addon items) together with its items; each item carries
 * a base price and five price levels. MenuAddonItem is an inner class, so every item reads its
 * owning group's select-one flag and item list. getDeltaPrice uses both to price a select-one item
 * against the group's first item. Price lookups by position fall back to the base price when the
 * chosen level is zero. Groups sort price-level-one first and then by orderBy, while items sort by
 * orderBy.
 */
package com.jalnetro.jalnetro.beans;

import com.jalnetro.jalnetro.other.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuAddonBean implements Comparable {
    private Integer restaurantMenuCategoryAddonId;
    private String title;
    private Integer orderBy;
    private Integer restaurantMenuCategoryId;
    private Boolean isPriceLevelOne;

    private List<MenuAddonItem> restaurantMenuAddonItems = new ArrayList<>();
    /**
     * Boxed, so it can be absent. getIsSelectOne treats null as true.
     */
    private Boolean isSelectOne;

    public MenuAddonBean() {

    }

    /**
     * Each item is rebuilt with new MenuAddonItem(item) inside this constructor, so every copy
     * belongs to the new group. Its isSelectOne and getDeltaPrice then read this group's flag and
     * list, not the source's.
     */
    public MenuAddonBean(MenuAddonBean addonBean) {
        this.restaurantMenuCategoryAddonId = addonBean.restaurantMenuCategoryAddonId;
        this.title = addonBean.title;
        this.orderBy = addonBean.orderBy;
        this.restaurantMenuCategoryId = addonBean.restaurantMenuCategoryId;
        this.isSelectOne = addonBean.isSelectOne;
        this.isPriceLevelOne = addonBean.isPriceLevelOne;

        for (MenuAddonItem item : addonBean.restaurantMenuAddonItems) {
            restaurantMenuAddonItems.add(new MenuAddonItem(item));
        }
    }

    public Integer getRestaurantMenuCategoryAddonId() {
        return restaurantMenuCategoryAddonId;
    }

    public void setRestaurantMenuCategoryAddonId(Integer restaurantMenuCategoryAddonId) {
        this.restaurantMenuCategoryAddonId = restaurantMenuCategoryAddonId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(Integer orderBy) {
        this.orderBy = orderBy;
    }

    public Integer getRestaurantMenuCategoryId() {
        return restaurantMenuCategoryId;
    }

    public void setRestaurantMenuCategoryId(Integer restaurantMenuCategoryId) {
        this.restaurantMenuCategoryId = restaurantMenuCategoryId;
    }

    public boolean getIsSelectOne() {
        // A missing flag counts as select-one, so groups loaded without it behave as
        // single-choice.
        return isSelectOne != null ? isSelectOne : true;
    }

    public void setIsSelectOne(Boolean selectOne) {
        isSelectOne = selectOne;
    }

    public List<MenuAddonItem> getMenuAddonItems() {
        // Returns the live list, not a copy. Adding, removing or reordering here changes which
        // item getDeltaPrice treats as the first one.
        return restaurantMenuAddonItems;
    }

    public void setMenuAddonItems(List<MenuAddonItem> menuAddonItems) {
        this.restaurantMenuAddonItems = menuAddonItems;
    }

    /**
     * The double price is narrowed to float. The new item belongs to this group but is not added
     * to its list.
     */
    public MenuAddonItem newItemInstanse(int orderMenuItemAddonId, String title, double price) {
        return new MenuAddonItem(orderMenuItemAddonId, title, (float) price);
    }

    public MenuAddonItem newItemInstanse(int addonID) {
        // Builds an item with only an id, an empty title and a zero price. MenuAddonItem.equals
        // compares ids alone, so such an item matches any stored item with the same id.
        return new MenuAddonItem(addonID, "", 0);
    }

    /**
     * A deep copy. Each copy is created inside this group's method, so it stays bound to this
     * group, but changing its chosen flag or price leaves the stored item unchanged.
     */
    public Collection<? extends MenuAddonItem> getCopyOfMenuAddonItems() {
        ArrayList<MenuAddonItem> itemsCopy = new ArrayList<>();
        for (MenuAddonItem item : restaurantMenuAddonItems) {
            itemsCopy.add(new MenuAddonItem(item));
        }

        return itemsCopy;
    }

    @Override
    public int compareTo(Object another) {
        // A price-level-one group sorts before every other group; groups of the same kind sort by
        // orderBy. A null isPriceLevelOne throws on unboxing.
        int result = -1;
        // A non-MenuAddonBean argument throws ClassCastException. Trace: this not level-one and
        // the other level-one gives 1, so this sorts after; the reverse gives -1. If both share
        // the same kind, orders 2 and 5 give -3. A null argument gives -1.
        MenuAddonBean anotherAddonBean = (MenuAddonBean) another;
        if (anotherAddonBean != null) {
            if (anotherAddonBean.isPriceLevelOne) {
                result = isPriceLevelOne ? orderBy - anotherAddonBean.orderBy : 1;
            } else if (!isPriceLevelOne) {
                result = orderBy - anotherAddonBean.orderBy;
            }
        }
        return result;
    }

    public Boolean isPriceLevelOne() {
        return isPriceLevelOne;
    }

    public class MenuAddonItem implements Comparable {
        private Integer restaurantMenuAddonItemId;
        private String title;
        private float price;
        private float priceLevel1;
        private float priceLevel2;
        private float priceLevel3;
        private float priceLevel4;
        private float priceLevel5;
        private Integer orderBy;
        private Integer restaurantMenuCategoryAddonId;
        /**
         * Marked transient. The copy constructor still copies it.
         */
        private transient boolean isChoosed = false;

        /**
         * -1 means no price level is chosen. MenuItemBean's price calculation checks this value to
         * decide whether a select-one item replaces the dish's base price or only adds a
         * difference.
         */
        private int mPricePosition = -1;

        public MenuAddonItem() {

        }

        /**
         * The five level fields stay at zero, so getPrice returns this base price for every
         * position.
         */
        public MenuAddonItem(int orderMenuItemAddonId, String title, float price) {
            restaurantMenuAddonItemId = orderMenuItemAddonId;
            this.title = title;
            this.price = price;
        }

        public MenuAddonItem(MenuAddonItem item) {
            this.restaurantMenuAddonItemId = item.restaurantMenuAddonItemId;
            this.title = item.title;
            this.price = item.price;

            this.priceLevel1 = item.priceLevel1;
            this.priceLevel2 = item.priceLevel2;
            this.priceLevel3 = item.priceLevel3;
            this.priceLevel4 = item.priceLevel4;
            this.priceLevel5 = item.priceLevel5;

            this.mPricePosition = item.mPricePosition;

            this.orderBy = item.orderBy;
            this.isChoosed = item.isChoosed;
            this.restaurantMenuCategoryAddonId = item.restaurantMenuCategoryAddonId;
        }

        public boolean isSelectOne() {
            return MenuAddonBean.this.getIsSelectOne();
        }

        // Price difference relative to the first item of a select-one addon
        public float getDeltaPrice() {
            // Reads the owning group's list. With a first item at 2.0 and this item at 3.5, the
            // result is 1.5. The first item itself gives 0, and so does any item of a multi-choice
            // group. The check is by identity, so a copy of the first item is priced against the
            // original.
            float delta = 0;
            if (isSelectOne()) {
                MenuAddonItem zero = null;
                if (restaurantMenuAddonItems != null && !restaurantMenuAddonItems.isEmpty()) {
                    zero = restaurantMenuAddonItems.get(0);
                }

                delta = zero != this && zero != null ? this.price - zero.price : 0;
            }

            return delta;
        }

        public float getPrice(int pricePosition) {
            return getPriceByPosition(pricePosition);
        }

        public void setPrice(float price) {
            setPrice(price, -1);
        }

        /**
         * Positions 0 to 4 set levels 1 to 5. Any other value, including the -1 passed by
         * setPrice(float), sets the base price.
         */
        public void setPrice(float price, int pricePosition) {
            if (pricePosition == 0) {
                priceLevel1 = price;
            } else if (pricePosition == 1) {
                priceLevel2 = price;
            } else if (pricePosition == 2) {
                priceLevel3 = price;
            } else if (pricePosition == 3) {
                priceLevel4 = price;
            } else if (pricePosition == 4) {
                priceLevel5 = price;
            } else {
                this.price = price;
            }
        }

        /**
         * Only stored. getPrice takes its position as an argument and does not read this field.
         */
        public void setPricePosition(int position) {
            mPricePosition = position;
        }

        public int getPricePosition() {
            return mPricePosition;
        }

        private float getPriceByPosition(int position) {
            // With price 4 and priceLevel3 0, position 2 returns 4; if priceLevel3 is 5, it
            // returns 5. Positions outside 0 to 4 return the base price.
            return position == 0 ? getPriceByPriceLevel(priceLevel1) :
                    position == 1 ? getPriceByPriceLevel(priceLevel2) :
                            position == 2 ? getPriceByPriceLevel(priceLevel3) :
                                    position == 3 ? getPriceByPriceLevel(priceLevel4) :
                                            position == 4 ? getPriceByPriceLevel(priceLevel5) : price;
        }

        private float getPriceByPriceLevel(float priceLevel) {
            // Zero means the level is unset. A level can therefore never be priced at exactly
            // zero, because it always reads as the base price.
            return priceLevel == 0 ? price : priceLevel;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            MenuAddonItem menuAddonItem = (MenuAddonItem) o;

            // Equality rests on the id alone, and two null ids count as equal. Title, price and
            // chosen flag are ignored, so lists of items used as map keys in MenuItemBean match
            // when they hold the same ids in the same order.
            return !(restaurantMenuAddonItemId != null ? !restaurantMenuAddonItemId.equals(menuAddonItem.restaurantMenuAddonItemId) : menuAddonItem.restaurantMenuAddonItemId != null);

        }

        @Override
        public int hashCode() {
            // Uses the same id as equals, so equal items hash alike.
            return restaurantMenuAddonItemId != null ? restaurantMenuAddonItemId.hashCode() : 0;
        }

        public Integer getRestaurantMenuAddonItemId() {
            return restaurantMenuAddonItemId;
        }

        public void setRestaurantMenuAddonItemId(Integer restaurantMenuAddonItemId) {
            this.restaurantMenuAddonItemId = restaurantMenuAddonItemId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Integer getOrderBy() {
            return orderBy;
        }

        public void setOrderBy(Integer orderBy) {
            this.orderBy = orderBy;
        }

        public Integer getRestaurantMenuCategoryAddonId() {
            return restaurantMenuCategoryAddonId;
        }

        public void setRestaurantMenuCategoryAddonId(Integer restaurantMenuCategoryAddonId) {
            this.restaurantMenuCategoryAddonId = restaurantMenuCategoryAddonId;
        }

        public boolean isChoosed() {
            return isChoosed;
        }

        public void setChoosed(boolean choosed) {
            isChoosed = choosed;
        }

        /**
         * The copy belongs to the same group as this item.
         */
        public MenuAddonItem copy() {
            return new MenuAddonItem(this);
        }

        /**
         * Sends only the id and the base price rounded by Util.roundDouble. Price levels and the
         * chosen flag are not included.
         */
        public JSONObject toJSONObject() throws JSONException {
            JSONObject result = new JSONObject();
            result.put("id", restaurantMenuAddonItemId);
            result.put("price", Util.roundDouble(this.price));
            return result;
        }

        @Override
        public int compareTo(Object another) {
            MenuAddonItem anotherMenu = (MenuAddonItem) another;
            // A null argument gives -1. Otherwise it returns the difference of the two orderBy
            // values, which are unboxed and must be set.
            return anotherMenu == null ? -1 : orderBy - anotherMenu.orderBy;
        }
    }
}
