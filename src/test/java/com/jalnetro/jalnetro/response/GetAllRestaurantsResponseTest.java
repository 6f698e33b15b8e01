/*
 * Builds restaurant JSON in the shape the server returns and checks that GetAllRestaurantsResponse
 * drops restaurants missing required fields while giving missing or null optional fields defaults.
 * restaurant() makes a base object holding only required fields, and the test then adds, nulls or
 * removes fields on copies of it.
 */
package com.jalnetro.jalnetro.response;

import com.jalnetro.jalnetro.AppTestBase;
import com.jalnetro.jalnetro.beans.RestaurantBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GetAllRestaurantsResponseTest extends AppTestBase {

    /**
     * A restaurant as Restaurant/GetRestaurantsByFamilyId gives it, with only the required fields
     * and the week's hours, Monday first ("11:00-23:00", or null for closed).
     */
    public static JSONObject restaurant(long id, String[] week) throws Exception {
        JSONArray openTime = new JSONArray();
        for (int i = 0; i < 7; i++) {
            // A closed day still gets placeholder hours, so hours[0] and hours[1] always exist;
            // isClosed is what marks it closed. For example, "12:00-02:00" splits into "12:00" and
            // "02:00".
            String[] hours = week[i] == null ? new String[] {"11:00", "23:00"} : week[i].split("-");
            // Index 0 (Monday) becomes dayOfWeek 1 and index 6 (Sunday) wraps to 0.
            openTime.put(new JSONObject().put("dayOfWeek", (i + 1) % 7).put("openHourFrom", hours[0])
                    .put("openHourTo", hours[1]).put("isClosed", week[i] == null));
        }
        // With id 1 the phone becomes "+44151555001", which is the value checked later.
        return new JSONObject().put("restaurantId", id).put("name", "Restaurant " + id)
                .put("address", id + " High Street").put("phone", "+4415155500" + id).put("logoPath", "")
                .put("latitude", 53.4).put("longitude", -2.98).put("currency", "GBP")
                .put("deliveryFee", JSONObject.NULL).put("canCashPayment", false).put("canCardPayment", true)
                .put("canDelivery", false).put("canTakeaway", true).put("takeAwayTime", 20)
                .put("deliveryTime", 40).put("openTime", openTime);
    }

    /**
     * Required fields drop a restaurant when missing (its delivery prices' fields too); optional
     * ones keep their defaults; the wrapped {message, restaurants} form is read as well.
     */
    @Test
    public void parserKeepsOptionalDefaultsAndDropsIncompleteRestaurants() throws Exception {
        // Index 1 is closed and index 5 closes after midnight.
        String[] week = {"11:00-23:00", null, "11:00-23:00", "11:00-23:00", "11:00-23:00", "12:00-02:00", "11:00-23:00"};
        JSONObject full = restaurant(1, week).put("umbrellaColor", -14782536).put("deliveryFee", 2.5)
                .put("freeDeliveryAmount", 25).put("deliveryMinAmount", 10).put("canCashPayment", true)
                .put("canMobilePayPayment", true).put("deliveryTimeFrom", "17:00").put("deliveryTimeTo", "22:30")
                .put("deliveryPrices", new JSONArray().put(new JSONObject().put("deliveryPriceId", 1)
                        .put("restaurantId", 1).put("price", 2.5).put("zipCode", "L1").put("isActive", true).put("orderBy", 1)));
        // Optional fields are sent as JSON null here, to check they fall back to defaults.
        JSONObject optionalNull = restaurant(2, week).put("umbrellaColor", JSONObject.NULL)
                .put("freeDeliveryAmount", 30).put("deliveryTimeFrom", JSONObject.NULL);
        JSONObject noPhone = restaurant(3, week);
        // Phone is required, so restaurant 3 must be dropped.
        noPhone.remove("phone");
        // This delivery price lacks its price and other fields, so restaurant 4 is dropped with
        // it.
        JSONObject badPrice = restaurant(4, week).put("deliveryPrices",
                new JSONArray().put(new JSONObject().put("deliveryPriceId", 5).put("restaurantId", 4)));
        // The order is 1, 3, 2, 4; only 1 and 2 survive, in that order, which is why the list has
        // size 2 and index 0 holds id 1.
        String answer = new JSONObject().put("message", "ok")
                .put("restaurants", new JSONArray().put(full).put(noPhone).put(optionalNull).put(badPrice)).toString();

        GetAllRestaurantsResponse response = new GetAllRestaurantsResponse(RuntimeEnvironment.getApplication().getResources());
        response.build(answer);
        ArrayList<RestaurantBean> restaurants = response.getRestaurants();
        assertFalse(response.hasError());
        assertEquals(2, restaurants.size());

        RestaurantBean r = restaurants.get(0);
        assertEquals(1, r.getId());
        assertEquals("+44151555001", r.getPhone());
        assertEquals(-14782536, r.getUmbrellaColor());
        assertEquals(2.5, r.getDeliveryFee(), 0);
        assertEquals(25, r.getFreeDeliveryAmount(), 0);
        assertEquals(10, r.getDeliveryMinAmount(), 0);
        // All three payment flags are true here; restaurant 2, with card alone, yields the single
        // type 0.
        assertEquals(3, r.getPaymentMethodsList().size());
        assertEquals(1, r.getPaymentMethodsList().get(0).getPaymentMethodType());
        assertEquals(0, r.getPaymentMethodsList().get(1).getPaymentMethodType());
        assertEquals(2, r.getPaymentMethodsList().get(2).getPaymentMethodType());
        // "17:00" is read as milliseconds from midnight: 17 × 3,600,000 = 61,200,000.
        assertEquals(17 * 3600000, r.getDeliveryTimeFrom());
        assertEquals(1, r.getDeliveryPrices().size());
        assertTrue(r.getOpenTime()[1].isClosed());
        assertEquals("12:00", r.getOpenTime()[5].getOpenHourFromString());
        // The 02:00 close on index 5 lies past midnight, so it counts as 24 + 2 = 26 hours.
        assertEquals(26 * 3600000, r.getDateByTimeAndType(0, false, 5));

        r = restaurants.get(1);
        assertEquals(2, r.getId());
        // A null umbrellaColor reads as 0.
        assertEquals(0, r.getUmbrellaColor());
        assertEquals(0, r.getDeliveryFee(), 0);
        assertEquals(Double.POSITIVE_INFINITY, r.getFreeDeliveryAmount(), 0);
        assertEquals(0, r.getDeliveryMinAmount(), 0);
        assertEquals(1, r.getPaymentMethodsList().size());
        assertEquals(0, r.getPaymentMethodsList().get(0).getPaymentMethodType());
        // A null deliveryTimeFrom reads as 0.
        assertEquals(0, r.getDeliveryTimeFrom());
        assertTrue(r.getDeliveryPrices().isEmpty());
    }
}
