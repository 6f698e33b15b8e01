package com.jalnetro.jalnetro.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalnetro.jalnetro.beans.DeliveryPriceBean;

import java.util.ArrayList;

/**
 * Spinner adapter over a restaurant's delivery prices. Each entry shows the bean's text (the
 * postcode, with its price when the bean prints it) in the given font and size.
 */
public class DeliveryPriceSpinnerAdaper extends ArrayAdapter<DeliveryPriceBean> {

    private final ArrayList<DeliveryPriceBean> mDeliveryPrices;
    private final Typeface mTypeface;
    private final int mTextSize;

    /**
     * @param context - the activity that shows the spinner.
     * @param deliveryPrices - the entries; the adapter works on this list.
     * @param typeface - font of the entries.
     * @param textSize - text size of the entries in sp.
     */
    public DeliveryPriceSpinnerAdaper(Context context, ArrayList<DeliveryPriceBean> deliveryPrices, Typeface typeface, int textSize) {
        // getDeliveryPrices and getIdxByPostcode read mDeliveryPrices directly, not through the
        // adapter.
        super(context, android.R.layout.simple_spinner_item, android.R.id.text1, deliveryPrices);
        mDeliveryPrices = deliveryPrices;
        mTypeface = typeface;
        mTextSize = textSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner and its drop-down rows both get the font and size, so the selection
        // matches the list.
        return setFont(super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return setFont(super.getDropDownView(position, convertView, parent));
    }

    private View setFont(View view) {
        // The stock row layouts keep their text in android.R.id.text1; a view without it would
        // throw here.
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setTypeface(mTypeface);
        // The size is in sp, so it follows the user's font scale setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
        return view;
    }

    public ArrayList<DeliveryPriceBean> getDeliveryPrices() {
        return mDeliveryPrices;
    }

    /**
     * @return the position of the entry with this postcode, or -1 when there is none.
     */
    public int getIdxByPostcode(String postcode) {
        for (int i = 0; i < mDeliveryPrices.size(); i++) {
            // The first match wins, so with duplicate postcodes the earlier position is returned.
            if (mDeliveryPrices.get(i).getZipCode().equals(postcode)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds, at the end, an entry for a postcode the restaurant doesn't deliver to. It has no
     * restaurant id and no price, and shows the postcode alone.
     */
    public void addZeroPostCode(String postcode) {
        DeliveryPriceBean bean = new DeliveryPriceBean();
        bean.setZipCode(postcode);
        // add() goes through ArrayAdapter, which notifies the spinner of the new entry.
        add(bean);
    }
}
