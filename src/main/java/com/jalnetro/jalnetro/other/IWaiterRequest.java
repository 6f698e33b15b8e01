/*
 * Runs one call to the ordering server's REST API off the main thread and hands the parsed result
 * back to a fragment or activity. The constructor stores an action id and a parameter map, and
 * makeRequest starts a ServerRequest task. Its doInBackground picks the endpoint from the action
 * id, builds either a URL path from the map values or a JSON body from its entries, and sends it
 * through requestGet or requestPost with retries. Both request methods attach a date-based
 * Security-Token header, plus an Authorization-Token header when the stored profile token is not
 * the text "null". onPostExecute delivers a non-null result to a listener, or shows a
 * no-connection dialog when the result is null.
 */
package com.jalnetro.jalnetro.other;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.listeners.OnFragmentReceivedResponseListener;
import com.jalnetro.jalnetro.listeners.OnServerResponseReceivedListener;
import com.jalnetro.jalnetro.response.CreateOrderResponse;
import com.jalnetro.jalnetro.response.GetAllRestaurantsResponse;
import com.jalnetro.jalnetro.response.GetCreditCardResponse;
import com.jalnetro.jalnetro.response.GetFavoritesResponse;
import com.jalnetro.jalnetro.response.GetMenuResponse;
import com.jalnetro.jalnetro.response.GetRestaurantZipCodesByIdResponse;
import com.jalnetro.jalnetro.response.GetVisitorOrdersResponse;
import com.jalnetro.jalnetro.response.NeedUpdateResponse;
import com.jalnetro.jalnetro.response.UpdateCreditCardResponse;
import com.jalnetro.jalnetro.response.UpdateUserInfoResponse;
import com.jalnetro.jalnetro.response.UserLoginResponse;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * One instance describes one call; makeRequest creates a fresh ServerRequest each time, so the
 * same instance can be run again with the same id, params and listeners.
 */
public class IWaiterRequest {

    /**
     * Action ids read by the switch in doInBackground; an id outside 0..12 only logs an error and
     * produces a null response, which then shows the no-connection dialog.
     */
    public static final int ID_GET_ALL_RESTAURANTS = 0;
    public static final int ID_GET_MENU = 1;
    public static final int ID_GET_VISITOR_ORDERS = 2;
    public static final int ID_USER_LOGIN = 3;
    public static final int ID_CREATE_ORDER_AND_PAY_BILL = 4;
    public static final int ID_UPDATE_CREDIT_CARD = 5;
    public static final int ID_GET_CREDIT_CARD = 6;
    public static final int ID_GET_WAITER = 7;
    public static final int ID_UPDATE_USER_INFO = 8;
    public static final int ID_GET_FAVORITE_MENU_ITEM = 9;
    public static final int ID_GET_RESTAURANT_ZIP_CODES_BY_ID = 10;
    public static final int ID_GET_NEED_UPDATE = 11;
    public static final int ID_UPDATE_BUNDLE_ID = 12;

    /**
     * Upper bound on attempts, counting the first one: a GET is tried at most 4 times, with 1 s
     * pauses between tries, so 3 pauses in all.
     */
    private static final int MAX_FAILED_REQUESTS = 4;

    /**
     * When the fragment is null, the reply goes to mContext instead, which must then implement
     * OnServerResponseReceivedListener.
     */
    private Fragment mFragment;
    private Context  mContext;

    /**
     * Set in makeRequest and onPostExecute; used only to log how long a call took, in
     * milliseconds.
     */
    private long   mStartRequest;
    private long   mFinishRequest;
    private int    actionId;

    /**
     * Both limits are in milliseconds. The first bounds connecting and the second bounds each wait
     * for data, so one attempt can stall for about 30 s before failing.
     */
    private final int mConnectionTimeout = 15000;
    private final int mResponseTimeout   = 15000;

    /**
     * For GET calls only the values are used, as path segments in iteration order; for POST calls
     * the keys and values become a flat JSON object.
     */
    private Map<String, Object> params;

    private String TAG = IWaiterRequest.class.getSimpleName();

      // The system property "iwaiter.server" points the app at another server, such as the stand-in.
      public static final String SERVER_START_POINT = System.getProperty("iwaiter.server", "https://api.tableorders.example/api/");

    /**
     * True when the configured base URL contains the default production host, so a base URL set
     * through the system property usually makes this false.
     */
    public static boolean isLive(){
        return SERVER_START_POINT.contains("api.tableorders.example");
    }

    /**
     * The context is later cast to MainActivity to show and hide the progress bar, and to
     * OnServerResponseReceivedListener when no fragment is given.
     */
    public IWaiterRequest(int actionId, Map<String, Object> params, Fragment fragment, Context context){
        super();
        this.mFragment = fragment;
        this.mContext = context;
        this.actionId = actionId;
        this.params = params;
    }

    /**
     * The start time is taken here on the calling thread, so the logged duration includes the
     * task's queueing as well as its retries.
     */
    public void makeRequest(){
        mStartRequest = System.currentTimeMillis();
        ServerRequest sr = new ServerRequest();
        sr.execute();
    }

    /**
     * Returns the response body, or null on any exception or when the reply has no entity; makeGet
     * treats null as a failed attempt and retries.
     */
    private String requestGet(String currentServerUrl)  {
        IWLogs.i("Request", "Message to server = " + currentServerUrl);

        String result = null;
        HttpClient client = null;
        try {
            // A new client is built for every attempt with its own timeouts, and it is shut down
            // in finally so its connections are released even on failure.
            HttpParams timeOutparams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout( timeOutparams, mConnectionTimeout );
            HttpConnectionParams.setSoTimeout( timeOutparams, mResponseTimeout );
            client = new DefaultHttpClient(timeOutparams);

            HttpGet get = new HttpGet(currentServerUrl);
            get.setHeader("Security-Token", getSecurityToken());

            // The stored token is compared with the literal text "null", so the header is left out
            // only when the profile holds that exact text.
            if(!ProfileUtils.getProfileIWaiterToken(mContext).equals("null"))
                get.setHeader("Authorization-Token", ProfileUtils.getProfileIWaiterToken(mContext));

            HttpResponse response = client.execute(get);
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                result = EntityUtils.toString(entity);
                IWLogs.i(TAG, "Message from server = " + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            if (client != null) client.getConnectionManager().shutdown();
        }

        return result;
    }


    /**
     * Unlike requestGet, only protocol and I/O errors are caught here, returning null; other
     * runtime exceptions reach doInBackground, whose catch turns them into a null response.
     */
    private String requestPost(String currentServerUrl, String message) {
        String result = null;
        // the body may carry credentials or card data, so only the URL is logged
        IWLogs.i("Request", "Message to server = " + currentServerUrl);

        HttpClient client = null;
        try {

            HttpParams timeOutparams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(timeOutparams, mConnectionTimeout);
                HttpConnectionParams.setSoTimeout(timeOutparams, mResponseTimeout);
            client = new DefaultHttpClient(timeOutparams);

            HttpPost post = new HttpPost(currentServerUrl);

            // The body is encoded as UTF-8 to match the charset declared in the Content-Type, so
            // non-ASCII names are not altered on the way.
            StringEntity se = new StringEntity(message, "UTF-8");
                se.setContentType("application/json; charset=utf-8");
            post.setEntity(se);

            post.setHeader("Security-Token", getSecurityToken());
            post.setHeader("Content-Type", "application/json; charset=utf-8");

            
            if(!ProfileUtils.getProfileIWaiterToken(mContext).equals("null"))
                post.setHeader("Authorization-Token", ProfileUtils.getProfileIWaiterToken(mContext));

            HttpResponse response = client.execute(post);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                result = EntityUtils.toString(entity);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (client != null) client.getConnectionManager().shutdown();
        }

        return result;
    }

    /**
     * Produces the lowercase hex MD5 of today's UTC date written as dd/MM/yyyy, which is always 32
     * characters. The value changes only at UTC midnight, so every request sent on the same UTC
     * day carries the same token.
     */
    public static String getSecurityToken() {
        StringBuilder result = new StringBuilder();
        try {
            // create SimpleDataFormat to UTC date
            SimpleDateFormat dateFormatUtc = new SimpleDateFormat("dd/MM/yyyy");
            //It is very important Set TimeZone to UTC GMT
            dateFormatUtc.setTimeZone(TimeZone.getTimeZone("GMT"));

            // Using GMT keeps the date, and so the hash, independent of the device's time zone; a
            // phone set to UTC-5 at 22:00 local time already hashes the next day's date.
            String original = dateFormatUtc.format(new Date());

            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(original.getBytes());
            byte[] digest = md.digest();
            // Each of the 16 digest bytes becomes two hex digits; %02x pads small values, so a
            // byte 0x0a gives "0a" and not "a".
            for (byte b : digest) {
                result.append(String.format("%02x", b & 0xff));
            }
            IWLogs.i("IWaiterRequest","UTC Date = " + dateFormatUtc.format(new Date()));
            IWLogs.i("IWaiterRequest","md5(SecurityCode) = " + result.toString());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // When MD5 is unavailable, this fixed text is sent as the header instead of a hash.
            return "getSecurityCode() error";

        }
        return result.toString();
    }

    /**
     * Inner class, so it reads the outer fields actionId, params, mContext and mFragment, and
     * writes the finish time back into mFinishRequest.
     */
    public class ServerRequest extends AsyncTask<Void, Void, ServerResponse> {

        /**
         * Runs on the UI thread before the background work starts; the context must be a
         * MainActivity whenever it is not null.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(mContext != null)
                ((MainActivity)mContext).showProgressBar();
        }

        /**
         * Sends the GET repeatedly until it returns a non-null body, 4 attempts have been made, or
         * the task is cancelled. For example, three failures followed by a success take three 1 s
         * pauses and return the fourth body.
         */
        protected String makeGet(String currentServerUrl){
            String res;
            int failed_count = 0;

            do {
                if(failed_count != 0)
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e){
                        e.printStackTrace();
                    }
                res = requestGet(currentServerUrl);
                failed_count++;
            } while (res==null && failed_count<MAX_FAILED_REQUESTS && !isCancelled());
            return res;
        }

        /**
         * Same retry rule as makeGet, except that order creation and the waiter call (which also
         * posts to Order/Create) are sent only once whatever the result.
         */
        protected String makePost(String currentServerUrl, String message){
            String res;
            int failed_count = 0;

            do {
                if(failed_count != 0)
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e){
                        e.printStackTrace();
                    }
                res = requestPost(currentServerUrl, message);
                failed_count++;
                // An order may have been created and paid even when its answer is lost, so it is
                // not sent again.
            } while (res==null && failed_count<MAX_FAILED_REQUESTS && !isCancelled()
                    && actionId != ID_CREATE_ORDER_AND_PAY_BILL && actionId != ID_GET_WAITER);
            return res;
        }

        /**
         * Any exception from building the URL, reading resources or parsing the reply is caught
         * and leaves serverResponse null, and onPostExecute then treats that as a connection
         * failure.
         */
        @Override
        protected ServerResponse doInBackground(Void... params) {

            ServerResponse serverResponse = null;


            try {
                switch (actionId){
                    case ID_GET_ALL_RESTAURANTS:
                        // Each builder is given the raw body, which is null when every attempt
                        // failed; what a builder returns for null decides whether the listener or
                        // the dialog is reached.
                        GetAllRestaurantsResponse build = new GetAllRestaurantsResponse(mContext.getResources());
                        String get_request_result = makeGet(getStringForGET("Restaurant/GetRestaurantsByFamilyId/" +
                                mContext.getResources().getString(R.string.family_id)));
                        serverResponse = build.build(get_request_result);
                        break;

                    case ID_GET_MENU:
                        GetMenuResponse buildGetMenu = new GetMenuResponse();
                        serverResponse = buildGetMenu.build(makeGet(getStringForGET("Restaurant/GetMenu")));
                        break;

                    case ID_GET_VISITOR_ORDERS:
                        GetVisitorOrdersResponse buildVisitorOrders = new GetVisitorOrdersResponse(mContext.getApplicationContext());
                        serverResponse = buildVisitorOrders.build(makeGet(getStringForGET("Order/GetVisitorOrders")));
                        break;

                    case ID_USER_LOGIN:
                        UserLoginResponse buildUserLogin = new UserLoginResponse();
                        serverResponse = buildUserLogin.build(makePost(SERVER_START_POINT+"User/Login", getStringForPOST()));
                        break;

                    case ID_CREATE_ORDER_AND_PAY_BILL:
                        CreateOrderResponse buildNeworder = new CreateOrderResponse();
                        serverResponse = buildNeworder.build(makePost(SERVER_START_POINT +"Order/CreateOrderAndPayBill", getStringForPOST()));
                        break;

                    case ID_UPDATE_CREDIT_CARD:
                        UpdateCreditCardResponse buildCreditCardResponse = new UpdateCreditCardResponse();
                        serverResponse = buildCreditCardResponse.build(makePost( SERVER_START_POINT +"User/UpdateCreditCard", getStringForPOST()));
                        break;

                    case ID_GET_CREDIT_CARD:
                        GetCreditCardResponse getCreditCard = new GetCreditCardResponse();
                        serverResponse = getCreditCard.build(makeGet(getStringForGET("User/GetCreditCard")));
                        break;

                    case ID_GET_WAITER:
                        // The waiter call posts to the same order-creation endpoint and parses the
                        // reply as an order response.
                        CreateOrderResponse buildWaiterOrder = new CreateOrderResponse();
                        serverResponse = buildWaiterOrder.build(makePost(SERVER_START_POINT + "Order/Create", getStringForPOST()));
                        break;

                    case ID_UPDATE_USER_INFO:
                        UpdateUserInfoResponse profileInfoResponse = new UpdateUserInfoResponse();
                        serverResponse = profileInfoResponse.build(makePost(SERVER_START_POINT + "User/UpdateUserInfo", getStringForPOST()));
                        break;
                    case ID_GET_FAVORITE_MENU_ITEM:

                        // The restaurant id comes from the application's current restaurant bean,
                        // so this case needs mContext to be a MainActivity whose application is an
                        // IWaiterApplication with a restaurant set.
                        long restaurantBeanId = ((IWaiterApplication) ((MainActivity) mContext).getApplication()).getRestaurantBean().getId();
                        GetFavoritesResponse getFavoritesResponse = new GetFavoritesResponse();
                        serverResponse = getFavoritesResponse.build(makeGet(getStringForGET("User/GetFavoriteMenuItems?restaurantId=" + restaurantBeanId)));
                        break;

                    case ID_GET_RESTAURANT_ZIP_CODES_BY_ID:
                        restaurantBeanId = ((IWaiterApplication) ((MainActivity) mContext).getApplication()).getRestaurantBean().getId();
                        GetRestaurantZipCodesByIdResponse getZipcodes = new GetRestaurantZipCodesByIdResponse();
                        serverResponse = getZipcodes.build(makeGet(getStringForGET("Restaurant/GetRestaurantZipCodesById/" + restaurantBeanId)));
                        break;

                    case ID_GET_NEED_UPDATE:
                        NeedUpdateResponse getNeedUpdateResponse = new NeedUpdateResponse();
                        serverResponse = getNeedUpdateResponse.build(makePost(SERVER_START_POINT + "User/CheckVersion", getStringForPOST()));
                        break;

                    case ID_UPDATE_BUNDLE_ID:
                        // Both the version check and the bundle id update parse their replies with
                        // NeedUpdateResponse.
                        NeedUpdateResponse updateBundleIdResponse = new NeedUpdateResponse();
                        serverResponse = updateBundleIdResponse.build(makePost(SERVER_START_POINT + "User/UpdateBundleId", getStringForPOST()));
                        break;

                    default: IWLogs.e(TAG, "Error. Incorrect request ID found in doBackground() switch ");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return serverResponse;
        }

        /**
         * Builds a flat JSON object by pairing the i-th key with the i-th value, which relies on
         * keySet and values iterating in the same order. With a null map the body is empty. For
         * example, {name=Bob} becomes {"name":"Bob"}.
         */
        private String getStringForPOST(){
            String paramsToSend ="";
            if(params !=null){
                paramsToSend+="{";
                for(int i=0; i<params.size(); i++){
                    // The "items" value is inserted without quotes, so it must already be a JSON
                    // array; for example, items=[{"id":1}] gives "items":[{"id":1}].
                    if(params.keySet().toArray()[i].equals("items")){// array of items for CreateOrder/CreateOrderAndPayBill
                        paramsToSend+= "\"" + params.keySet().toArray()[i] +"\":" + params.values().toArray()[i] +",";
                    } else {
                        // escape backslashes and quotes so values cannot break out of the JSON string
                        String value = String.valueOf(params.values().toArray()[i]).replace("\\", "\\\\").replace("\"", "\\\"");
                        // Every other value is turned into a string and quoted, so numbers and
                        // booleans arrive as JSON strings; for example, 5 becomes "5".
                        paramsToSend+= "\"" + params.keySet().toArray()[i] +"\":\"" + value +"\",";
                    }
                }
                // Every entry adds a trailing comma, so removing the last character leaves a
                // well-formed list just before the closing brace.
                paramsToSend = paramsToSend.substring(0, paramsToSend.length() - 1); // drop the trailing ','
                paramsToSend +="}" ;
            }
            return paramsToSend;
        }

        /**
         * Appends every map value as a path segment after the method name and ignores the keys.
         * For example, "Restaurant/GetMenu" with one value 7 becomes the base URL +
         * "Restaurant/GetMenu/7".
         */
        private String getStringForGET(String methodName){
            String paramsToSend ="";
            if(params !=null){
                for(Object key: params.values()){
                    paramsToSend += "/" + key.toString();
                    IWLogs.e(TAG, paramsToSend);
                }
            }
            return SERVER_START_POINT + methodName + paramsToSend;
        }


        /**
         * Runs on the UI thread. A non-null result goes to the fragment's listener, or to the
         * activity's listener when no fragment was given; a null result hides dialogs and offers
         * the no-connection dialog.
         */
        @Override
        protected void onPostExecute(ServerResponse respond) {
            mFinishRequest = System.currentTimeMillis();

            Log.d(TAG, "onPostExecute: TIME" +  (String.valueOf(mFinishRequest - mStartRequest)));
            if(respond != null) {
                // A ClassCastException from a fragment that does not implement the listener is
                // caught here and only logged, so the reply is silently dropped.
                if (mFragment != null) {
                    try {
                        Util.hideAnyDialogs();
                        if(mContext != null)
                            ((MainActivity)mContext).hideProgressBar();
                        ((OnFragmentReceivedResponseListener) mFragment).OnFragmentReceivedResponse(respond);
                    } catch (Exception e) {
                        IWLogs.e(TAG, "Error.OnFragmentReceivedResponseListener doesn't implemented in current fragment - " + mFragment);
                        e.printStackTrace();
                    }
                } else {
                    // No progress bar is hidden on this branch, so the activity's listener is left
                    // to handle the progress bar itself.
                    try {
                        ((OnServerResponseReceivedListener) mContext).onServerResponseReceived(respond);
                    } catch (Exception e) {
                        IWLogs.e(TAG, "Error.OnServerResponseReceivedListener doesn't implemented in current activity ");
                        e.printStackTrace();
                    }
                }
            } else {
                Util.hideAnyDialogs();
                if(mContext != null) {
                    // This request object is passed along with the context and fragment, so the
                    // dialog has the whole call, with its id and params, at hand.
                    Util.showNoInternetConnectionDialog(mContext, mFragment, IWaiterRequest.this);
                    ((MainActivity) mContext).hideProgressBar();
                }
            }
            super.onPostExecute(respond);
        }
    }
}
