/*
 * Lets the user choose how to pay for the current order (card, cash or MobilePay) from a picker
 * filled with the restaurant's payment methods. Card opens the CVV screen or the add-card screen,
 * depending on whether a card is saved. Cash sends the new-order request at once through
 * CvvNumberFragment. MobilePay sends a first request that is expected and skipped, starts the
 * MobilePay app, and sends the order again when the app reports success. Each CreateOrderResponse
 * comes back through OnFragmentReceivedResponse; a good one resets the application's order state
 * and opens the thank-you screen.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.PaymentMethodBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.listeners.OnFragmentReceivedResponseListener;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.ServerResponse;
import com.jalnetro.jalnetro.response.CreateOrderResponse;

import dk.danskebank.mobilepay.sdk.MobilePay;
import dk.danskebank.mobilepay.sdk.ResultCallback;
import dk.danskebank.mobilepay.sdk.model.FailureResult;
import dk.danskebank.mobilepay.sdk.model.Payment;
import dk.danskebank.mobilepay.sdk.model.SuccessResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.UUID;

/**
 * This fragment used to allow the user select payment method
 */
public class SelectPaymentMethodFragment extends BaseFragment implements OnBackButtonPressedListener, OnFragmentReceivedResponseListener {

    /**
     * Request code MobilePay API
     */
    private static final int MOBILEPAY_PAYMENT_REQUEST_CODE = 111;
    private ArrayList<PaymentMethodBean> mPaymentMethodList;
    private NumberPicker mPaymentMethodsPicker;
    private String[] mPaymentMethodsNames;
    /**
     * Set just before the first MobilePay order request, so that the next CreateOrderResponse is
     * skipped rather than treated as the finished order.
     */
    private boolean isMobilePayFirstFirstRequestSended = false;

    public static SelectPaymentMethodFragment newInstance() {
        SelectPaymentMethodFragment fragment = new SelectPaymentMethodFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_select_payment_method, container, false);
        Button mOrderBtn = (Button) v.findViewById(R.id.select_payment_method_order_btn);
        TextView title = (TextView) v.findViewById(R.id.select_payment_method_order_title);
        title.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        mOrderBtn.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        mPaymentMethodList = getApplication().getRestaurantBean().getPaymentMethodsList();

        // When the restaurant offers methods, the picker lists their names in list order, so the
        // picker value is also an index into mPaymentMethodList.
        if (mPaymentMethodList.size() != 0) {
            mPaymentMethodsNames = new String[mPaymentMethodList.size()];

            for (int i = 0; i < mPaymentMethodList.size(); i++) {
                mPaymentMethodsNames[i] = mPaymentMethodList.get(i).getPaymentMethodName();
            }

            mPaymentMethodsPicker = (NumberPicker) v.findViewById(R.id.select_payment_method_picker);
            // The picker's lowest value is left at its default, so the values run from there up to
            // the last name's index.
            mPaymentMethodsPicker.setMaxValue(mPaymentMethodsNames.length - 1);
            mPaymentMethodsPicker.setDisplayedValues(mPaymentMethodsNames);

            mOrderBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Payment method type 0 means card, 1 means cash and 2 means MobilePay; any
                    // other type does nothing.
                    switch (mPaymentMethodList.get(mPaymentMethodsPicker.getValue()).getPaymentMethodType()) {
                        case 0:
                            payByCard();
                            break;
                        case 1:
                            payByCash();
                            break;
                        case 2:
                            payByMobilePay();
                            break;
                        default:
                            break;
                    }
                }
            });
            // With more than one method, the second entry is preselected.
            if (mPaymentMethodsNames.length > 1) {
                mPaymentMethodsPicker.setValue(1);
            }
        } else if (!getApplication().isBackNeed()) {
            getApplication().setIsBackNeed(true);
            payByCard();
        } else {
            getApplication().setIsBackNeed(false);
            onBackButtonPressed();
        }

        return v;
    }

    private void payByMobilePay() {
        boolean isMobilePayInstalled = MobilePay.getInstance().isMobilePayInstalled(getActivity());
        // Set for every MobilePay attempt, before checking whether the app is installed.
        MobilePay.getInstance().setReturnSeconds(1);

        if (isMobilePayInstalled) {

            // Prepare the payment object
            Payment payment = new Payment();
            // The amount charged is the application's order total including fees.
            payment.setProductPrice(new BigDecimal(getApplication().getTotalOrderSumWithFees()));
            payment.setProductName(getString(R.string.payment_mobilepay_product_name));
            payment.setReceiptMessage(getString(R.string.payment_mobilepay_receipt_message));
            String orderId = UUID.randomUUID().toString();
            payment.setOrderId(orderId);

            // The flag is set before the request is sent, so the response to it is skipped. The
            // request carries a result holding only this order id.
            isMobilePayFirstFirstRequestSended = true;
            SuccessResult result = new SuccessResult("", orderId, "");
            CvvNumberFragment.sendNewOrderRequest(getActivity(), SelectPaymentMethodFragment.this, null, getApplication(), 2, result);

            // Create payment intent and start it
            Intent paymentIntent = MobilePay.getInstance().createPaymentIntent(payment);
            // The outcome arrives in onActivityResult under this request code.
            startActivityForResult(paymentIntent, MOBILEPAY_PAYMENT_REQUEST_CODE);
        } else {
            // Without the MobilePay app, the user is sent to download it and no order request is
            // made.
            Intent intent = MobilePay.getInstance().createDownloadMobilePayIntent(getActivity().getApplicationContext());
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only MobilePay results are handled; other request codes go only to the superclass.
        if (requestCode == MOBILEPAY_PAYMENT_REQUEST_CODE) {
            // Forward the result of the payment process to mobilePay
            MobilePay.getInstance().handleResult(resultCode, data, new ResultCallback() {
                @Override
                public void onSuccess(SuccessResult result) {

                    // A successful payment sends the order again with type 2 and the result from
                    // MobilePay. Its response is handled normally, because the flag was reset when
                    // the first response arrived.
                    CvvNumberFragment.sendNewOrderRequest(getActivity(), SelectPaymentMethodFragment.this, null, getApplication(), 2, result);
                }

                @Override
                public void onFailure(FailureResult result) {
                    Toast.makeText(getActivity(), getString(R.string.payment_method_payment_failed) + " " + result.getErrorMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancel() {
                    Toast.makeText(getActivity(), getString(R.string.payment_method_payment_was_canceled), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * A saved card only needs its CVV; otherwise the user must add a card first.
     */
    private void payByCard() {
        if (ProfileUtils.isCardSaved(getActivity())) {
            getMainActivity().showFragment(FragmentOptions.ID_CVV);
        } else {
            getMainActivity().showFragment(FragmentOptions.ID_ADD_CREDIT_CARD);
        }
    }

    private void payByCash() {
        // Cash orders are sent at once with type 1 and no payment result.
        CvvNumberFragment.sendNewOrderRequest(getActivity(), SelectPaymentMethodFragment.this, null, getApplication(), 1, null);
    }


    private void onOrderWasCreated(CreateOrderResponse response) {
        // On success the application's order state is reset (lists cleared, quantities zeroed,
        // takeaway on, pick-up time set to -1) before the thank-you screen opens. On failure the
        // order is kept and the server's error is shown.
        if (response.isResultIsOK()) {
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
            getMainActivity().showFragment(FragmentOptions.ID_THANK_YOU_FOR_ORDER_FRAGMENT);
        } else {
            Toast.makeText(getActivity(), getString(R.string.cvv_error_msg_prefix) + ": " + response.getErrorString(), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onBackButtonPressed() {
        getMainActivity().showFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
    }

    @Override
    public void OnFragmentReceivedResponse(ServerResponse serverResponse) {
        if (serverResponse instanceof CreateOrderResponse) {
            // Only the first CreateOrderResponse after a MobilePay start is dropped; later ones go
            // to onOrderWasCreated.
            if (!isMobilePayFirstFirstRequestSended) {
                onOrderWasCreated((CreateOrderResponse) serverResponse);
            } else {
                isMobilePayFirstFirstRequestSended = false;
            }
        }
    }
}
