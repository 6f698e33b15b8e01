/*
 * Turns the server's restaurant list into RestaurantBean objects collected in mRestaurants. A
 * JSONObject reply stores its message and passes its restaurants array to the array parser; a
 * plain string is only logged. Each array entry is read inside its own try block and added only
 * after every field is read, so an entry with a missing required key or a bad value is skipped
 * while the others are kept. Delivery price tiers are parsed and sorted before the restaurant is
 * stored.
 */
package com.jalnetro.jalnetro.response;

import android.content.res.Resources;
import android.util.Log;

import com.google.gson.Gson;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.DeliveryPriceBean;
import com.jalnetro.jalnetro.beans.PaymentMethodBean;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.ServerResponse;
import com.jalnetro.jalnetro.other.Util;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllRestaurantsResponse extends ServerResponse {

    /**
     * Grows with each parse call and is never cleared; getRestaurants returns this same list.
     */
    private ArrayList<RestaurantBean> mRestaurants;
    private final String TAG = "GetAllRestaurants";
    private String mMessage;
    /**
     * Gives the localized names for the payment methods.
     */
    private final Resources mResources;

    public GetAllRestaurantsResponse(Resources resources) {
        this.mRestaurants = new ArrayList<RestaurantBean>();
        mResources = resources;
    }

    @Override
    public void parse(String response) {
        IWLogs.i(TAG, "Respond = String. JSONArray is expected, nothing to do. "
                + response);
    }

    @Override
    public void parse(JSONArray jsonArray) {

        IWLogs.i(TAG, "Respond = JSONArray");

        for (int i = 0; i < jsonArray.length(); i++) {
            try {

                JSONObject jsonObj = jsonArray.getJSONObject(i);
                RestaurantBean r = new RestaurantBean();
                r.setId(jsonObj.getLong("restaurantId"));

                // umbrellaColor is optional; when it is absent or null, the bean keeps its
                // default.
                if (jsonObj.has("umbrellaColor") && !jsonObj.isNull("umbrellaColor"))
                    r.setUmbrellaColor(jsonObj.getInt("umbrellaColor"));

                r.setName(jsonObj.getString("name"));
                r.setAddress(jsonObj.getString("address"));
                r.setPhone(jsonObj.getString("phone"));
                r.setLogoPath(jsonObj.getString("logoPath"));
                r.setLatitude(jsonObj.getDouble("latitude"));
                r.setLongitude(jsonObj.getDouble("longitude"));
                r.setCurrency(jsonObj.getString("currency"));

                // getString turns a JSON null into "null", so a null fee skips both the fee and
                // the free-delivery amount. A missing deliveryFee key throws and drops the
                // restaurant.
                if (!jsonObj.getString("deliveryFee").equals("null")) {
                    r.setDeliveryFee(jsonObj.getDouble("deliveryFee"));
                    
                    if (jsonObj.has("freeDeliveryAmount") && !jsonObj.isNull("freeDeliveryAmount"))
                        r.setFreeDeliveryAmount(jsonObj.getDouble("freeDeliveryAmount"));
                }

                if (jsonObj.has("deliveryMinAmount")
                        && !jsonObj.isNull("deliveryMinAmount"))
                    r.setDeliveryMinAmount(jsonObj.getDouble("deliveryMinAmount"));

                ArrayList<PaymentMethodBean> payments = new ArrayList<PaymentMethodBean>();

                // canCashPayment and canCardPayment are required, and a missing one drops the
                // restaurant. Enabled methods are added in the order cash, card, MobilePay, with
                // the numbers 1, 0 and 2.
                if (jsonObj.getBoolean("canCashPayment")) {
                    payments.add(new PaymentMethodBean(
                            mResources.getString(R.string.payment_method_cash), 1));
                    Log.d(getClass().toString(), "CASH PAYMENT");
                }

                if (jsonObj.getBoolean("canCardPayment")) {
                    payments.add(new PaymentMethodBean(
                            mResources.getString(R.string.payment_method_card), 0));
                    Log.d(getClass().toString(), "CARD PAYMENT");
                }
                
                String mobilepayField = "canMobilePayPayment";
                // The MobilePay flag is optional; when absent it counts as false.
                if (jsonObj.has(mobilepayField) && jsonObj.getBoolean(mobilepayField)) {
                    payments.add(new PaymentMethodBean(
                            mResources.getString(R.string.payment_method_mobilepay), 2));
                    Log.d(getClass().toString(), "MOBILEPAY PAYMENT");
                }

                r.setPaymentMethodsList(payments);
                r.setCanDelivery(jsonObj.getBoolean("canDelivery"));
                r.setCanTakeaway(jsonObj.getBoolean("canTakeaway"));
                r.setTakeAwayTime(jsonObj.getInt("takeAwayTime"));
                r.setDeliveryTime(jsonObj.getInt("deliveryTime"));

                Gson gson = new Gson();
                // Gson maps the openTime array to OpenTime[] by field names.
                RestaurantBean.OpenTime[] opentTime = gson.fromJson(jsonObj.getJSONArray("openTime").toString(), RestaurantBean.OpenTime[].class);
                r.setOpenTime(opentTime);

                // Converted by Util.parseTime into milliseconds since midnight; text that is not
                // "HH:mm" becomes 0.
                if (hasField(jsonObj, "deliveryTimeFrom"))
                    r.setDeliveryTimeFrom(Util.parseTime(jsonObj.getString("deliveryTimeFrom")));

                if (hasField(jsonObj, "deliveryTimeTo"))
                    r.setDeliveryTimeTo(Util.parseTime(jsonObj.getString("deliveryTimeTo")));

                if (hasField(jsonObj, "deliveryPrices"))
                    parseDeliveryPrices(r, jsonObj.getJSONArray("deliveryPrices"));

                mRestaurants.add(r);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends each tier to the restaurant's delivery price list, then sorts that list by
     * DeliveryPriceBean's natural order. A JSONException on any tier reaches the caller, which
     * drops the whole restaurant.
     */
    private void parseDeliveryPrices(RestaurantBean rest, JSONArray arr)
            throws JSONException 
    {
        if (arr == null || arr.length() == 0)
            return;

        for (int i = 0; i < arr.length(); i++) {
            JSONObject deliveryPriceJSON = arr.optJSONObject(i);
            DeliveryPriceBean deliveryPrice = new DeliveryPriceBean();

            deliveryPrice.setDeliveryPriceId(deliveryPriceJSON
                    .getLong("deliveryPriceId"));
            deliveryPrice
                    .setRestaurantId(deliveryPriceJSON.getLong("restaurantId"));
            deliveryPrice.setPrice(deliveryPriceJSON.getDouble("price"));
            deliveryPrice.setZipCode(deliveryPriceJSON.getString("zipCode"));
            deliveryPrice.setIsActive(deliveryPriceJSON.getBoolean("isActive"));
            deliveryPrice.setOrderBy(deliveryPriceJSON.getInt("orderBy"));

            rest.getDeliveryPrices().add(deliveryPrice);
        }

        Collections.sort(rest.getDeliveryPrices());
    }

    /**
     * True only when the key exists and its value is not JSON null.
     */
    private boolean hasField(JSONObject jsonObj, String field) 
    {
        return (jsonObj.has(field) && !jsonObj.isNull(field));
    }

    @Override
    public void parse(JSONObject jsonObject) {
        IWLogs.i(TAG, "Respond = JSONObject. JSONArray is expected, nothing to do.");
        
        try {
            // If message is missing, nothing is parsed; if restaurants is missing, the message is
            // kept and the list is unchanged.
            mMessage = jsonObject.getString("message");
            parse(jsonObject.getJSONArray("restaurants"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public ArrayList<RestaurantBean> getRestaurants() {
        return this.mRestaurants;
    }
    
    public String getMessage() {
        return this.mMessage;
    }
}
