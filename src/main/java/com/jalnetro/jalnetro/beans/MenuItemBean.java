/*
 * Represents one menu item and the current order placed for it. Ordered units are grouped by their
 * addon selection: orderedAddons maps each addon list to a count, and orderedAddonsHistory keeps
 * one entry per unit, in the order added, so the latest unit can be undone. Per-unit prices are
 * built from the base price plus addons, then reduced by a percent discount. getTotalPriceCents
 * sums count times unit price over every selection. Equality rests on the item id alone.
 */
package com.jalnetro.jalnetro.beans;

import com.jalnetro.jalnetro.beans.MenuAddonBean.MenuAddonItem;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MenuItemBean implements Comparable {
    private static final String TAG = "MenuItemBean";

    private long restaurantMenuItemId;
    private String title;
    private String description;
    private double price;
    private double priceLevel1;
    private double priceLevel2;
    private double priceLevel3;
    private double priceLevel4;
    /**
     * A zero level means unset, and getPrice then falls back to the base price.
     */
    private double priceLevel5;
    private int orderBy;
    private long restaurantMenuCategoryId;
    private List<MenuAddonBean> addons = new ArrayList<>();

    /**
     * Keys are whole addon lists, compared element by element through MenuAddonItem.equals (by
     * id), so the same ids in a different order form separate entries. A list must not be changed
     * after it becomes a key, or its hash no longer matches and lookups miss it.
     */
    private transient HashMap<List<MenuAddonBean.MenuAddonItem>, Integer> orderedAddons = new HashMap<>();
    /**
     * The same list reference appears once per ordered unit, with the most recent unit last.
     */
    private transient List<List<MenuAddonBean.MenuAddonItem>> orderedAddonsHistory = new ArrayList<>();

    public long getRestaurantMenuItemId() {
        return restaurantMenuItemId;
    }

    public void setRestaurantMenuItemId(long mRestaurantMenuItemId) {
        this.restaurantMenuItemId = mRestaurantMenuItemId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String nTitle) {
        this.title = nTitle;
    }

    public String getDescription() {
        return description != null ? description : "";
    }

    public void setDescription(String mDescription) {
        this.description = mDescription;
    }

    public double getPrice(int pricePosition) {
        return getPriceByPosition(pricePosition);
    }

    private double getPriceByPosition(int position) {
        return position == 0 ? getPriceByPriceLevel(priceLevel1) :
                position == 1 ? getPriceByPriceLevel(priceLevel2) :
                        position == 2 ? getPriceByPriceLevel(priceLevel3) :
                                position == 3 ? getPriceByPriceLevel(priceLevel4) :
                                        position == 4 ? getPriceByPriceLevel(priceLevel5) : price;
    }

    private double getPriceByPriceLevel(double priceLevel) {
        return priceLevel == 0 ? price : priceLevel;
    }

    public void setPrice(double mPrice) {
        this.price = mPrice;
    }

    public int getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(int mOrderBy) {
        this.orderBy = mOrderBy;
    }

    public int getQuantity() {
        int quantity = 0;
        for (List<MenuAddonBean.MenuAddonItem> key : orderedAddons.keySet()) {
            Integer c = orderedAddons.get(key);
            // Sums every selection's count. For counts of 2 and 1, the result is 3.
            quantity += c;
        }

        return quantity;
    }

    public void addItemWithAddon(int qty, List<MenuAddonBean.MenuAddonItem> addons) {
        if (addons == null) {
            // Null becomes a fresh empty list. It equals any other empty list as a key, so every
            // order without addons shares one entry.
            addons = new ArrayList<>();
        }

        // A qty of 0 adds no history but still stores a key with count 0, which makes isOrdered
        // true.
        for (int i = 0; i < qty; i++) {
            orderedAddonsHistory.add(addons);
        }

        Integer count = orderedAddons.get(addons);
        if (count == null) {
            orderedAddons.put(addons, qty);
        } else {
            orderedAddons.put(addons, count + qty);
        }
    }

    public void decreaseItemQuantity(List<MenuAddonBean.MenuAddonItem> addons) {
        if (addons == null) {
            // With no list given, the most recent unit is undone. An empty history throws.
            if (orderedAddonsHistory.isEmpty())
                throw new IllegalArgumentException("Could not decreaseItemQuantity");
            // The last unit in the history is undone.
            addons = orderedAddonsHistory.get(orderedAddonsHistory.size() - 1);
            orderedAddonsHistory.remove(orderedAddonsHistory.size() - 1);
        } else {
            // Removes the first history entry equal to the list. If there is none, the history
            // stays as it is and the count lookup below decides.
            orderedAddonsHistory.remove(addons);
        }

        Integer count = orderedAddons.get(addons);
        if (count == null) {
            IWLogs.e(TAG, "Could not decreaseItemQuantity. Could not find order with such addons");
            throw new IllegalArgumentException("Could not decreaseItemQuantity. Could not find order with such addons");
        }

        // A count of 1 removes the key rather than storing 0, so isOrdered and getOrderedAddonsSet
        // see only selections still ordered.
        if (count - 1 > 0) {
            orderedAddons.put(addons, count - 1);
        } else {
            orderedAddons.remove(addons);
        }
    }

    public long getRestaurantMenuCategoryId() {
        return restaurantMenuCategoryId;
    }

    public void setRestaurantMenuCategoryId(long mRestaurantMenuCategoryId) {
        this.restaurantMenuCategoryId = mRestaurantMenuCategoryId;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MenuItemBean{");
        sb.append("restaurantMenuItemId=").append(restaurantMenuItemId);
        sb.append(", title='").append(title).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", price=").append(price);
        sb.append(", priceLevel1=").append(priceLevel1);
        sb.append(", priceLevel2=").append(priceLevel2);
        sb.append(", priceLevel3=").append(priceLevel3);
        sb.append(", priceLevel4=").append(priceLevel4);
        sb.append(", priceLevel5=").append(priceLevel5);
        sb.append(", orderBy=").append(orderBy);
        sb.append(", quantity=").append(getQuantity());
        sb.append(", restaurantMenuCategoryId=").append(restaurantMenuCategoryId);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int compareTo(Object another) {
        MenuItemBean anotherItem = (MenuItemBean) another;
        // A null argument throws NullPointerException. With orders 2 and 7, the result is -5.
        return orderBy - anotherItem.getOrderBy();
    }

    public void clearOrdered() {
        orderedAddons.clear();
        orderedAddonsHistory.clear();
    }

    public boolean isOrdered() {
        return !orderedAddons.isEmpty();
    }

    public double getPriceWithAddonWithoutDiscountCents(List<MenuAddonItem> addonItems) {
        // Starts from the base price. Trace: price 10, a select-one item 12 whose group's first
        // item is 10, and a multi-choice item 1.5. The delta adds 2 and the multi-choice item adds
        // 1.5, giving 13.5 before Util.doubleToCents.
        double p = price;
        for (MenuAddonBean.MenuAddonItem addonItem : addonItems) {
            if (addonItem.isSelectOne()) {

                //PriceLevels support
                if (addonItem.getPricePosition() != -1) {
                    // When the item has a price position set, the item's price replaces the dish's
                    // base price instead of adding a difference. getPrice(-1) reads the item's
                    // base price, not its level price.
                    p = p - price + addonItem.getPrice(-1);
                } else
                    p += addonItem.getDeltaPrice();
            } else {
                p += addonItem.getPrice(-1);
            }
        }

        return Util.doubleToCents(p);
    }

    public double getPriceWithAddon(List<MenuAddonItem> addonItems, int discount) {
        return Util.centsToDouble(getPriceWithAddonCents(addonItems, discount));
    }

    public double getPriceWithAddonCents(List<MenuAddonItem> addonItems, int discount) {
        double p = getPriceWithAddonWithoutDiscountCents(addonItems);
        // A discount of zero or less leaves the price unchanged.
        if (discount > 0) {
            p -= getDiscountPriceCents(discount, addonItems);
        }

        return p;
    }

    //Returns discount value in cents
    public double getDiscountPriceCents(int discount, List<MenuAddonItem> addonItems) {
        // Recomputes the undiscounted amount and takes discount percent of it. With 15 and 1350,
        // the value 202.5 is formatted with the "#" pattern, whose default half-even rounding
        // gives 202, so the unit price drops to 1148.
        double priceCents = getPriceWithAddonWithoutDiscountCents(addonItems);

        DecimalFormat df = new DecimalFormat("#");
        return Double.valueOf(df.format((discount * priceCents) / 100));
    }

    public float getTotalPriceCents(int discount) {
        float totalPrice = 0;
        // Each selection contributes count times its discounted unit price. The sum is kept in a
        // float.
        for (List<MenuAddonItem> addons : orderedAddons.keySet()) {
            Integer count = orderedAddons.get(addons);
            totalPrice += count * getPriceWithAddonCents(addons, discount);
        }
        return totalPrice;
    }

    public Set<List<MenuAddonBean.MenuAddonItem>> getOrderedAddonsSet() {
        // Returns the live key view of the map, so removing from it also removes orders. Its
        // iteration order is not the order in which items were added.
        return orderedAddons.keySet();
    }

    public int getQuantityForOrderedAddons(List<MenuAddonBean.MenuAddonItem> addons) {
        Integer c = orderedAddons.get(addons);
        return c != null ? c : 0;
    }

    public List<MenuAddonItem> getFirstAddons() {
        // HashMap order is not insertion order, so this returns whichever selection the map yields
        // first, not the earliest one ordered. With no orders, it returns a new empty list.
        return !orderedAddons.isEmpty() ? orderedAddons.keySet().iterator().next() : new ArrayList<MenuAddonItem>();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MenuItemBean that = (MenuItemBean) o;

        // Only the id counts, so two beans for the same dish are equal even when their orders
        // differ.
        return restaurantMenuItemId == that.restaurantMenuItemId;

    }

    @Override
    public int hashCode() {
        return (int) (restaurantMenuItemId ^ (restaurantMenuItemId >>> 32));
    }

    public List<MenuAddonBean> getAddons() {
        if (addons != null && !addons.isEmpty()) {
            // Prunes in place by the same rule as the category: null groups and select-one groups
            // with at most one item are removed. A null list is returned as null.
            removeBadAddons();
        }

        return addons;
    }

    public void setAddons(List<MenuAddonBean> addons) {
        this.addons = addons;
    }

    private void removeBadAddons() {
        Iterator<MenuAddonBean> it = addons.iterator();
        while (it.hasNext()) {
            MenuAddonBean addon = it.next();
            if (addon == null || addon.getIsSelectOne() && addon.getMenuAddonItems().size() <= 1) {
                it.remove();
            }
        }
    }

    public List<MenuAddonBean.MenuAddonItem> getAllAddonItems() {
        List<MenuAddonBean.MenuAddonItem> result = new ArrayList<>();
        // Does not prune, and returns copies, so marking items chosen here leaves the stored
        // groups unchanged.
        if (addons != null && !addons.isEmpty()) {
            for (MenuAddonBean addonItem : addons) {
                result.addAll(addonItem.getCopyOfMenuAddonItems());
            }
        }
        return result;
    }
}
