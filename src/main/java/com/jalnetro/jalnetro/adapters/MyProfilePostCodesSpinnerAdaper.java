package com.jalnetro.jalnetro.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Spinner adapter over the postcodes a restaurant delivers to, shown in the given font and size.
 */
public class MyProfilePostCodesSpinnerAdaper extends ArrayAdapter<String> {

    private final Typeface mTypeface;
    private final int mTextSize;

    /**
     * @param context - the activity that shows the spinner.
     * @param postCodes - the postcodes; the adapter works on this list.
     * @param typeface - font of the entries.
     * @param textSize - text size of the entries in sp.
     */
    public MyProfilePostCodesSpinnerAdaper(Context context, ArrayList<String> postCodes, Typeface typeface, int textSize) {
        super(context, android.R.layout.simple_spinner_item, android.R.id.text1, postCodes);
        mTypeface = typeface;
        mTextSize = textSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner and the drop-down rows are styled alike.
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

    /**
     * @return the position of this postcode, or -1 when it is not in the list.
     */
    public int getIdxByPostcode(String postcode) {
        // getPosition returns the first equal element, so a duplicate postcode gives the earlier
        // position, and an absent one gives -1.
        return getPosition(postcode);
    }
}
