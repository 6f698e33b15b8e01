package com.jalnetro.jalnetro.beans;

import com.jalnetro.jalnetro.AppTestBase;
import com.jalnetro.jalnetro.response.GetMenuResponse;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class MenuItemBeanTest extends AppTestBase {

    /** A category 10% off with a price-level size group and an extra; its dish has a dip to choose. */
    private static final String MENU = "[{'discount':10,'restaurantMenuItems':[{'restaurantMenuItemId':11,'price':7.5,"
            + "'priceLevel2':11.05,'addons':[{'isSelectOne':true,'restaurantMenuAddonItems':[{'restaurantMenuAddonItemId':51,'price':0.2},"
            + "{'restaurantMenuAddonItemId':52,'price':0.7}]}]}],'restaurantMenuAddons':[{'isSelectOne':true,'isPriceLevelOne':true,"
            + "'restaurantMenuAddonItems':[{'restaurantMenuAddonItemId':21},{'restaurantMenuAddonItemId':22}]},"
            + "{'isSelectOne':false,'restaurantMenuAddonItems':[{'restaurantMenuAddonItemId':31,'price':1.2,'priceLevel2':1.5}]}]}]";

    private MenuItemBean mDish;
    private MenuAddonBean.MenuAddonItem mKetchup, mGarlic, mLarge, mBacon;

    @Before
    public void parseMenu() throws Exception {
        GetMenuResponse response = new GetMenuResponse();
        // Single quotes keep the literal readable; they become double quotes before parsing.
        response.parse(new JSONArray(MENU.replace('\'', '"')));
        MenuCategoryBean category = response.getRestaurantMenu().get(0);
        mDish = category.getMenuItems().get(0);
        // Copies are used, so the price changes below act on the test's own items.
        mKetchup = mDish.getAddons().get(0).getMenuAddonItems().get(0).copy();
        mGarlic = mDish.getAddons().get(0).getMenuAddonItems().get(1).copy();
        // The second item (id 22) of the category's price-level group.
        mLarge = category.getMenuAddonBeans().get(0).getMenuAddonItems().get(1).copy();
        mBacon = category.getMenuAddonBeans().get(1).getMenuAddonItems().get(0).copy();
    }

    /**
     * Units count per addon combination; the menu's - undoes the latest unit, the new order's -
     * one of its row's combination, and the menu's - still works after it.
     */
    @Test
    public void quantitiesWithAndWithoutAddons() {
        // 1 unit without addons plus 2 with garlic gives 3.
        mDish.addItemWithAddon(1, null);
        mDish.addItemWithAddon(2, Arrays.asList(mGarlic));
        assertEquals(3, mDish.getQuantity());
        // This undoes the latest unit, one of the garlic ones, leaving 1 plain and 1 garlic.
        mDish.decreaseItemQuantity(null);
        // A copy still matches, so combinations are compared by content, not by instance.
        assertEquals(1, mDish.getQuantityForOrderedAddons(Arrays.asList(mGarlic.copy())));
        mDish.decreaseItemQuantity(Arrays.asList(mGarlic));
        assertEquals(1, mDish.getQuantity());
        mDish.decreaseItemQuantity(null);
        assertEquals(0, mDish.getQuantity());
        assertFalse(mDish.isOrdered());
    }

    /** A category that comes without addon groups (null) is read, and has none. */
    @Test
    public void categoryWithoutAddonGroupsIsRead() throws Exception {
        GetMenuResponse response = new GetMenuResponse();
        // "restaurantMenuAddons" is a JSON null here.
        response.parse(new JSONArray("[{\"restaurantMenuItems\":[],\"restaurantMenuAddons\":null}]"));
        assertEquals(1, response.getRestaurantMenu().size());
        assertNull(response.getRestaurantMenu().get(0).getMenuAddonBeans());
    }

    /**
     * Unset price levels fall back to the base price; a select-one addon adds its difference to
     * its group's first item, a price-level choice replaces the base price, extras add theirs;
     * the discount is per unit in whole cents, and the total sums count times discounted price.
     */
    @Test
    public void addonPricesPriceLevelsDiscountsAndTotalsInCents() {
        // Level 1 reads priceLevel2 (11.05). Level 2 has no price set and falls back to the base
        // 7.5.
        assertEquals(11.05, mDish.getPrice(1), 0);
        assertEquals(7.5, mDish.getPrice(2), 0);
        // Addon prices are floats, hence 1.2f.
        assertEquals(1.2f, mBacon.getPrice(2), 0);
        // Ketchup is its group's first item, so it adds nothing: 7.50 gives 750 cents.
        assertEquals(750.0, mDish.getPriceWithAddonWithoutDiscountCents(Arrays.asList(mKetchup)), 0);
        // Garlic adds its difference to the first item: 0.70 - 0.20 = 0.50, so 750 + 50 = 800.
        assertEquals(800.0, mDish.getPriceWithAddonWithoutDiscountCents(Arrays.asList(mGarlic)), 0);
        // Bacon is an extra and adds its whole price: 750 + 120 = 870.
        assertEquals(870.0, mDish.getPriceWithAddonWithoutDiscountCents(Arrays.asList(mBacon)), 0);

        mLarge.setPrice((float) mDish.getPrice(1));
        mLarge.setPricePosition(0);
        mBacon.setPrice(mBacon.getPrice(1));
        List<MenuAddonBean.MenuAddonItem> large = Arrays.asList(mLarge, mBacon);
        // Large replaces the base with 11.05, and bacon at level 1 adds 1.50: 1105 + 150 = 1255.
        assertEquals(1255.0, mDish.getPriceWithAddonWithoutDiscountCents(large), 0);
        // 10% of 1255 is 125.5, rounded to 126 whole cents.
        assertEquals(126.0, mDish.getDiscountPriceCents(10, large), 0);
        // 1255 - 126 = 1129 cents, that is 11.29.
        assertEquals(11.29, mDish.getPriceWithAddon(large, 10), 0);
        mDish.addItemWithAddon(2, large);
        mDish.addItemWithAddon(1, Arrays.asList(mGarlic));
        // Garlic's 800 less its 80 discount is 720; the total is 2 * 1129 + 720 = 2978.
        assertEquals(2 * 1129 + 720, mDish.getTotalPriceCents(10), 0);
    }
}
