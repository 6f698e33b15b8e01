package com.jalnetro.jalnetro.other;

import android.view.View;
import android.widget.TextView;

import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;

import java.util.List;
import java.util.Set;

/**
 * Helpers shared by the lists that show dishes with plus and minus buttons.
 */
public final class AdapterTools {

    /**
     * Only static helpers; never instantiated.
     */
    private AdapterTools() {
    }

    /**
     * Shows the ordered quantity of a dish, e.g. "2x", with the minus button, or hides both when
     * none is ordered, and keeps the set of ordered dish ids in step with the dish.
     * @param menuItem - the dish.
     * @param minusBtn - the minus button of the row.
     * @param quantityTv - the quantity text of the row.
     * @param orderedIds - ids of the ordered dishes; the dish's id is added while any of it is
     *                   ordered and removed otherwise. May be null.
     * @param orderedAddons - the addon combination the row stands for.
     * @param isTotalQuantity - true to show the dish's quantity over all addon combinations,
     *                        false to show only the quantity of {@code orderedAddons}.
     */
    public static void showMinusAndQuantity(MenuItemBean menuItem, View minusBtn, TextView quantityTv,
                                            Set<Long> orderedIds, List<MenuAddonBean.MenuAddonItem> orderedAddons,
                                            boolean isTotalQuantity) {
        // The shown number and the buttons follow the chosen quantity, but the id set below always
        // uses the total.
        int quantity = isTotalQuantity ? menuItem.getQuantity() : menuItem.getQuantityForOrderedAddons(orderedAddons);

        if (quantity > 0) {
            quantityTv.setText(quantity + "x");
            quantityTv.setVisibility(View.VISIBLE);
            minusBtn.setVisibility(View.VISIBLE);
        } else {
            quantityTv.setText("");
            // INVISIBLE rather than GONE keeps the row's layout in place when the quantity drops
            // to 0.
            quantityTv.setVisibility(View.INVISIBLE);
            minusBtn.setVisibility(View.INVISIBLE);
        }

        if (orderedIds != null) {
            // A row for one addon combination can show nothing while the dish stays in the set
            // because another combination is still ordered.
            if (menuItem.getQuantity() > 0) {
                orderedIds.add(menuItem.getRestaurantMenuItemId());
            } else {
                orderedIds.remove(menuItem.getRestaurantMenuItemId());
            }
        }
    }
}
