/*
 * Shows a screen where the user types the three-digit security code for the stored card, then
 * builds and sends a create-order-and-pay request from the order state held in the application
 * object. The view shows only the card's last four digits, read from the profile. The Continue
 * button and the keyboard's done or enter action both lead to onContinueClicked and then
 * sendNewOrderRequest. The server reply comes back through OnFragmentReceivedResponse to
 * onOrderWasCreated, which on success resets the shared order state and opens the thank-you
 * screen, and on a gateway rejection shows a dialog or a toast. A right swipe or back press
 * returns to the fragment id the application holds as previous.
 */
package com.jalnetro.jalnetro.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.listeners.OnFragmentReceivedResponseListener;
import com.jalnetro.jalnetro.listeners.OnSwipeTouchListener;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.IWaiterRequest;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.ServerResponse;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.response.CreateOrderResponse;

import dk.danskebank.mobilepay.sdk.model.SuccessResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CvvNumberFragment extends BaseFragment
                               implements OnBackButtonPressedListener,
                                          OnFragmentReceivedResponseListener
{
    private static final String TAG = "CvvNumberFragment";

    private View rootView;
    private TextView mContinueBtn;
    /**
     * Holds the typed code. onResume empties it, onContinueClicked reads it, and onOrderWasCreated
     * empties it again after a cvv rejection.
     */
    private EditText mCvvNumEt;

    /**
     * Android recreates fragments through a public no-argument constructor, so this must stay even
     * though newInstance is the usual way in.
     */
    public CvvNumberFragment()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.cvv_code_fragment_layout,
                                    container, false);

        TextView cardNumber = (TextView) rootView.findViewById(R.id.cvv_card_number);
        String cardNumberFromPrefs = ProfileUtils.getProfileIWaiterCCNumber(getActivity());

        // Only the last four characters of the stored number are shown, so the substring needs at
        // least four. For a number ending in 1234 the text becomes "**** **** **** 1234".
        if (cardNumberFromPrefs != null) {
            // set first 12 digits to asterisks
            cardNumber.setText("**** **** **** " + cardNumberFromPrefs.substring(cardNumberFromPrefs.length() - 4, cardNumberFromPrefs.length()));
        } else {
            // With no stored number, a message replaces the masked card and the problem is logged.
            // The rest of the screen is still set up.
            cardNumber.setText(getString(R.string.cvv_cant_get_card));
            IWLogs.e(TAG, "Can't get the card number");
        }

        mContinueBtn = (Button)  rootView.findViewById(R.id.cvv_num_continue_btn);

        mCvvNumEt = (EditText) rootView.findViewById(R.id.cvv_num_et1);

        // Gives the keyboard action the same path as the Continue button.
        mCvvNumEt.setOnEditorActionListener(new OnCvvEditorActionListener());

        // A monospace face gives each typed digit the same width.
        mCvvNumEt.setTypeface(Typeface.MONOSPACE);

        // Must run after mContinueBtn is assigned, because seTypeFace sets that button's font too.
        seTypeFace(rootView);

        mContinueBtn.setOnClickListener(new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                onContinueClicked();
                                            }
                                        });

        LinearLayout root = (LinearLayout) rootView.findViewById(R.id.cvv_root);
        // A right swipe anywhere on the root layout acts like the back button.
        root.setOnTouchListener(new OnSwipeTouchListener()
                                {
                                    @Override
                                    public void onSwipeRight()
                                    {
                                        onBackButtonPressed();
                                    }
                                });

        return rootView;
    }

    /**
     * Returns true only when exactly three characters were typed and the request was sent. For
     * "12" it shows a toast and returns false. For "123" it sends with payment type 0. The editor
     * listener relies on this return value.
     */
    private boolean onContinueClicked()
    {
        boolean result = false;
        // Send the request to the server for payment
        if (mCvvNumEt.getText().length() == 3) {
            String cvv = mCvvNumEt.getText().toString();
            // The MobilePay result is null here; sendNewOrderRequest reads it only when the
            // payment type is 2.
            sendNewOrderRequest(getActivity(), this, cvv, getApplication(), 0, null);
            result = true;
        } else {
            Toast.makeText(getActivity(), getString(R.string.cvv_enter_cvv),
                           Toast.LENGTH_LONG).show();
        }

        return result;
    }

    public static CvvNumberFragment newInstance()
    {
        CvvNumberFragment fragment = new CvvNumberFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Pairs with onResume, which forces the soft keyboard open; hiding it here keeps it from
        // staying up on the next screen.
        Util.hideKeyboard(getActivity(), mCvvNumEt);
    }

    @Override
    public void onResume()
    {
        // Each time the screen comes back, the old code is cleared and the field gets focus. The
        // soft keyboard is then forced open so the user can type at once.
        mCvvNumEt.setText("");
        mCvvNumEt.requestFocus();

        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        super.onResume();
    }

    /**
     * Applies the app's regular and medium fonts to the four text views. It reads mContinueBtn, so
     * that field must already be set.
     */
    private void seTypeFace(View v)
    {
        TextView typeInTv = (TextView) v.findViewById(R.id.cvv_type_in_text);
        Typeface mDaxCompactRegular = IWaiterFonts.get(getActivity()).getDaxCompactRegular();
        typeInTv.setTypeface(mDaxCompactRegular);

        TextView cardNumberTv = (TextView) v.findViewById(R.id.cvv_card_number);
        cardNumberTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());

        mContinueBtn.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());

        TextView backCardMsgTv = (TextView) v.findViewById(R.id.cvv_back_of_the_card);
        backCardMsgTv.setTypeface(mDaxCompactRegular);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Builds every parameter from the shared application state plus the given code, payment type
     * and MobilePay result. Because it is static and takes the fragment that should receive the
     * reply, it does not depend on this fragment's fields.
     */
    public static void sendNewOrderRequest(Context context, Fragment fragment, String cvvcode,
                                           IWaiterApplication application, int paymentType, SuccessResult mobilePayParams)
    {
        ArrayList<MenuCategoryBean> mOrderedMenu = application.getOrderedMenu();

        // LinkedHashMap keeps the parameters in the order they are put.
        Map<String, Object> params = new LinkedHashMap<String, Object>();

        RestaurantBean restaurantBean = application.getRestaurantBean();
        // The three delivery fields and the delivery amount are sent only for delivery orders.
        if (application.isWantDelivery())
        {
            params.put("deliveryAddress1", application.getDeliveryAddress());
            params.put("deliveryAddress2", application.getDeliveryPostcode());
            params.put("deliveryPhone", application.getDeliveryTelephone());

            // A positive price stored in the application wins. A price of 0.0 falls back to the
            // restaurant's delivery fee.
            if (application.getDeliveryPrice() > 0.0)
                params.put("deliveryAmount", application.getDeliveryPrice());
            else
                params.put("deliveryAmount", restaurantBean.getDeliveryFee());
        }

        // The amount excludes fees. orderId and type are always sent as "0".
        params.put("amount", application.getTotalOrderSumWithoutFees());
        params.put("table", application.getTable());
        params.put("restaurantId", restaurantBean.getId());
        params.put("orderId", "0");
        // Items travel as one JSON string built from the ordered menu.
        params.put("items", getOrderAsJson(mOrderedMenu));

        params.put("type", "0");
        params.put("isDelivery", application.isWantDelivery());
        params.put("isTakeaway", application.isWantTakeaway());
        // Hour and minute are zero-padded, so 9 and 5 become "09:05".
        params.put("pickupTime", String.format("%02d:%02d",
                                               application.getPickUpHour(),
                                               application.getPickUpMinute()));
        params.put("customizeOrder",
                   StringEscapeUtils.escapeJson(application.getAdditionalInfo()));
        // paidBy carries the payment type unchanged; this screen always passes 0.
        params.put("paidBy", paymentType);

        // payment type 2: paid with MobilePay
        if (paymentType == 2) {
            // With payment type 2, mobilePayParams must not be null, since its three values are
            // read here.
            params.put("mobilePaySignature", mobilePayParams.getSignature());
            params.put("mobilePayOrderId", mobilePayParams.getOrderId());
            params.put("mobilePayTransactionId", mobilePayParams.getTransactionId());
        }

        if (cvvcode != null) // CVV can be null if the payment was made with MobilePay
            params.put("cvv", application.getBraintree().encrypt(cvvcode));

        Util.addDeviceInfoToParams(params);

        // The response to the create-order request comes back to the given fragment.
        IWaiterRequest request = new IWaiterRequest(IWaiterRequest.ID_CREATE_ORDER_AND_PAY_BILL,
                                                    params,
                                                    fragment,
                                                    context);

        request.makeRequest();
    }


    /**
     * Makes one JSON entry per distinct add-on combination of each ordered item, across all
     * categories. An item ordered once plain and twice with an extra yields two entries, with
     * quantities 1 and 2 and their own prices. An empty menu gives "[]".
     */
    public static String getOrderAsJson(ArrayList<MenuCategoryBean> mOrderedMenu)
    {
        JSONArray res = new JSONArray();
        for (MenuCategoryBean categoryItem : mOrderedMenu)
        {
            for (MenuItemBean menuItem: categoryItem.getMenuItems()){ // Menu

                for (List<MenuAddonBean.MenuAddonItem> orderedAddons : menuItem.getOrderedAddonsSet()) //Menu addons
                {
                    int quantity = menuItem.getQuantityForOrderedAddons(orderedAddons);

                    JSONObject json;

                    try {
                        json = new JSONObject();
                        json.put("id", menuItem.getRestaurantMenuItemId());
                        json.put("qty", quantity);
                        // The price includes the chosen add-ons and the category's discount.
                        json.put("price", menuItem.getPriceWithAddon(orderedAddons, categoryItem.getDiscount()));

                        JSONArray addonsArr = new JSONArray();
                        for (MenuAddonBean.MenuAddonItem addon: orderedAddons) {
                            addonsArr.put(addon.toJSONObject());
                        }

                        json.put("addons", addonsArr);
                        res.put(json);
                    } catch (JSONException ex) {
                        // A failed entry is logged and left out; the remaining items are still
                        // added.
                        IWLogs.e(TAG, String.format("Could not add menu item %s to order: %s",
                                                    menuItem.toString(),
                                                    ex.getMessage()));
                        ex.printStackTrace();
                    }
                }
            }
        }
        return res.toString();
    }

    @Override
    public void onBackButtonPressed()
    {
        IWLogs.e(TAG, "onBackButtonPressed()");
        // Shows whichever fragment id the application recorded as previous.
        getMainActivity().showFragment(getApplication().getPreviousFragmentId());
    }

    /**
     * Handles the keyboard's done or enter action on the code field.
     */
    private class OnCvvEditorActionListener implements TextView.OnEditorActionListener
    {
        /**
         * Ignores repeated editor actions within 500 ms
         */
        private boolean isClicked = false;

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            boolean result = true;
            // IME_ACTION_DONE comes from the soft keyboard's done key and IME_NULL from an enter
            // key. Any action within 500 ms of an accepted one is ignored.
            if (!isClicked && (actionId == EditorInfo.IME_ACTION_DONE ||
                               actionId == EditorInfo.IME_NULL)) {
                isClicked = true;
                // The flag is reset from a task posted on the field's view, 500 ms after the
                // accepted action.
                mCvvNumEt.postDelayed(new Runnable()
                                      {
                                          @Override
                                          public void run()
                                          {
                                              isClicked = false;
                                          }
                                      }, 500);
                // A sent request returns false, leaving the action to the default handling. A
                // short code returns true, marking the action as consumed.
                if (onContinueClicked()) {
                    result = false;
                }
            } else {
                result = false;
            }

            return result;
        }
    }

    private void onOrderWasCreated(CreateOrderResponse response)
    {
        if (response.isResultIsOK()) //okay
        {
            // A successful order resets all the shared order state: lists cleared, quantities
            // zeroed, delivery off, takeaway on, pickup hour and minute set to -1.
            getApplication().getOrderedMenu().clear();
            getApplication().getOrderedIds().clear();
            getApplication().getRestaurantList().clear();
            getApplication().setAdditionalInfo(null);
            getApplication().setZeroQuantityInMenu();
            getApplication().setOrderList(null);
            getApplication().setWantDelivery(false);
            getApplication().setWantTakeaway(true);
            getApplication().setPickUpHour(-1);
            getApplication().setPickUpMinute(-1);

            getMainActivity().setCountDownEnabled(true);
            // The thank-you screen follows a successful order, with the countdown enabled first.
            getMainActivity().showFragment(FragmentOptions.ID_THANK_YOU_FOR_ORDER_FRAGMENT);
        }
        else if (response.getErrorString().equals("Gateway Rejected: cvv"))
        {
            // The error text must match exactly. A cvv rejection shows the wrong-code dialog and
            // clears the field for a new attempt.
            wrongCvvDialog();
            mCvvNumEt.setText("");
        }
        else if (response.getErrorString().equals("Gateway Rejected: duplicate"))
        {
            // A duplicate rejection shows a dialog with only an OK button, whose listener does
            // nothing.
            Util.showDialog(getString(R.string.cvv_oops), getString(R.string.cvv_several_times_order_msg),
                            getActivity(),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i)
                                {

                                }
                            }, getString(R.string.dialog_btn_ok_cap), null, null);
        }
        else
        {
            // Any other error is shown as a long toast: the prefix, a colon, then the server's
            // text.
            Toast.makeText(getActivity(), getString(R.string.cvv_error_msg_prefix) + ": "
                    + response.getErrorString(),  Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void OnFragmentReceivedResponse(ServerResponse serverResponse)
    {
        // Only create-order responses are handled; any other response type is ignored.
        if (serverResponse instanceof CreateOrderResponse)
        {
            onOrderWasCreated((CreateOrderResponse) serverResponse);
        }
    }

    /**
     * The message and button are styled after show(), because before that the dialog's views are
     * not yet created and findViewById would not find them.
     */
    private void wrongCvvDialog()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        dialogBuilder.setMessage(getString(R.string.cvv_wrongcvv_dialog_title));
        dialogBuilder.setPositiveButton(getString(R.string.cvv_wrongcvv_positive_btn),
                                        new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                // The positive button moves focus back to the
                                                // emptied code field.
                                                mCvvNumEt.requestFocus();
                                            }
                                        });

        AlertDialog alert = dialogBuilder.create();
        alert.show();

        TextView message = (TextView) alert.findViewById(android.R.id.message);
        message.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        message.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        message.setTextColor(Color.parseColor("#c82511"));

        // android.R.id.button1 is the dialog's positive button; its text size of 24 is in scaled
        // pixels.
        Button tryAgainBtn = (Button) alert.findViewById(android.R.id.button1);
        tryAgainBtn.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        tryAgainBtn.setTextSize(24);
    }

}
