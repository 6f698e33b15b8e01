/*
 * Static helpers shared across the app: showing and hiding the soft keyboard, styled AlertDialogs,
 * conversion between milliseconds and "HH:mm" text, conversion between cents and decimal amounts,
 * and device details for request parameters. Dialogs made by buildDialog are kept in the static
 * ANY_DIALOG, so opening a new one dismisses one still showing, and hideAnyDialogs can close the
 * latest. Times are milliseconds since midnight read in GMT, so parseTime and millisTimeToStr undo
 * each other for values within one day. The money helpers assume two decimal places, set by
 * CENTS_SCALE and CENTS_POW.
 */
package com.jalnetro.jalnetro.other;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnetro.jalnetro.BuildConfig;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class Util
{
	/**
	 * CENTS_SCALE is the number of digits after the decimal point and CENTS_POW is 10 to that
	 * power. They must change together, because centsToString divides by one and zero-pads to the
	 * width of the other.
	 */
	private static int CENTS_SCALE = 2;
	private static int CENTS_POW = 100;
	
    /**
     * Milliseconds in one day (86,400,000), small enough for an int; millisTimeToStr uses it to
     * wrap times into a single day.
     */
    public final static int DATE_LENGTH = 24 * 60 * 60 * 1000;
    /**
     * Latest dialog from buildDialog, shared by every caller because it is static; the dialog from
     * showNoInternetConnectionDialog is never stored here.
     */
    public static AlertDialog ANY_DIALOG;
	
	/**
	 * Scheme codes for the colorScheme argument of showDialog; any other value takes the default
	 * branch.
	 */
	public static final int BLUE = 100;
	public static final int RED = 101;
	
	public static void hideKeyboard(Context context, View view)
	{
		// A null context or view returns quietly and does nothing.
		if (view == null || context == null)
			return;
		InputMethodManager imm = (InputMethodManager)context.
		         getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard tied to the window that holds the view, with no flags.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	public static void showKeyboard(View view)
	{
		// Takes the input service from the view's own context, so no Context argument is needed; a
		// null view does nothing.
		if (view != null)
		{
			InputMethodManager imm = (InputMethodManager)view.getContext().
					getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, 0);
		}
	}
	
	public static void showDialog(String title, String message, Context context,
			DialogInterface.OnClickListener positiveBtnListener, String positiveBtnText,
			DialogInterface.OnClickListener negativeBtnListener, String negativeBtnText, int colorScheme)
    {
		int color;
		// Maps the scheme code to a color, which buildDialog then applies to the title text and
		// both buttons.
		switch (colorScheme)
		{
		case BLUE:
			color = context.getResources().getColor(R.color.iwaiter_theme_color_3);
			break;
		case RED:
			color = context.getResources().getColor(R.color.iwaiter_theme_color_3);
			break;
		default:
			color = context.getResources().getColor(R.color.iwaiter_theme_color_3);
			break;
		}
		buildDialog(title, message, context, positiveBtnListener,
				positiveBtnText, negativeBtnListener, negativeBtnText, color);
    }
	
	/**
	 * Closes only the dialog last stored in ANY_DIALOG; the reference is kept after dismiss.
	 */
	public static void hideAnyDialogs () {
		
		if (ANY_DIALOG != null)
			ANY_DIALOG.dismiss();
	}
    
    /**
     * Builds and shows a connection-error dialog with Retry, Dismiss and Settings buttons. It
     * returns the shown dialog, or null after a Toast if any step throws. Title and button colors
     * come from mFragment's resources.
     */
    public static AlertDialog showNoInternetConnectionDialog(final Context context, Fragment mFragment, final IWaiterRequest request) {
        AlertDialog alert = null;
        try {        
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            TextView title = new TextView(context);
            title.setText(context.getString(R.string.dilog_connection_error_title));
            title.setTypeface(IWaiterFonts.get(context).getDaxCompactRegular());
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, 15, 0, 15);
            title.setTextSize(24);
            title.setTextColor(mFragment.getResources().getColor(R.color.iwaiter_theme_color_3));
            builder.setCustomTitle(title);
    
            builder.setMessage(context.getString(R.string.dilog_connection_error_msg));
            builder.setNegativeButton(context.getString(R.string.dilog_retry_btn), new DialogInterface.OnClickListener() {
    
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Retry runs the given request again; the dialog closes as it would for any
                    // button.
                    request.makeRequest();
                }
            });
            builder.setPositiveButton(context.getString(R.string.dilog_dismiss_btn), new DialogInterface.OnClickListener() {
    
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing
                }
            });
            builder.setNeutralButton(context.getString(R.string.dilog_settings_btn), new DialogInterface.OnClickListener() {
    
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the system Settings screen so the user can change connection settings.
                    context.startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
            });
    
            alert = builder.create();
            // An AlertDialog creates its views only in show(), so the findViewById lookups below
            // must come after this call.
            alert.show();
            TextView messagetv = (TextView) alert.findViewById(android.R.id.message);
            messagetv.setTypeface(IWaiterFonts.get(context).getDaxCompactMedium());
    
            // button1, button2 and button3 are the positive, negative and neutral buttons. So
            // button1 gets the dismiss text and button2 the retry text.
            Button dismissBtn = (Button) alert.findViewById(android.R.id.button1);
            dismissBtn.setTypeface(IWaiterFonts.get(context).getDaxCompactMedium());
            dismissBtn.setTextSize(18);
            dismissBtn.setTextColor(mFragment.getResources().getColor(R.color.iwaiter_theme_color_3));
            Button retryBtn = (Button) alert.findViewById(android.R.id.button2);
            retryBtn.setTypeface(IWaiterFonts.get(context).getDaxCompactMedium());
            retryBtn.setTextColor(mFragment.getResources().getColor(R.color.iwaiter_theme_color_3));
            retryBtn.setTextSize(18);
            Button settingsBtn = (Button) alert.findViewById(android.R.id.button3);
            settingsBtn.setTypeface(IWaiterFonts.get(context).getDaxCompactMedium());
            settingsBtn.setTextColor(mFragment.getResources().getColor(R.color.iwaiter_theme_color_3));
            settingsBtn.setTextSize(18);
        } catch (Exception e) {
            // Any failure still tells the user about the error through a long Toast, and the
            // caller gets null.
            Toast.makeText(context, context.getString(R.string.toast_connection_error_msg), Toast.LENGTH_LONG).show();
            alert = null;
        }
        return alert;
    }
	
	/**
	 * Same as the overload above, but always uses the theme color. The result is also saved in
	 * ANY_DIALOG, which buildDialog has already set.
	 */
	public static void showDialog(String title, String message, Context context,
        	DialogInterface.OnClickListener positiveBtnListener, String positiveBtnText,
			DialogInterface.OnClickListener negativeBtnListener, String negativeBtnText) {
		
		int color = context.getResources().getColor(R.color.iwaiter_theme_color_3);
		
	    	ANY_DIALOG = buildDialog(title, message, context, positiveBtnListener,
				positiveBtnText, negativeBtnListener, negativeBtnText, color);
		}		
	
	/**
	 * Dismisses an earlier dialog that is still showing, builds and shows the new one, styles it,
	 * then stores it in ANY_DIALOG and returns it. Only one dialog from this helper is visible at
	 * a time.
	 */
	private static AlertDialog buildDialog(String title, String message, Context context,
			DialogInterface.OnClickListener positiveBtnListener, String positiveBtnText,
			DialogInterface.OnClickListener negativeBtnListener, String negativeBtnText, int color) {
	    	
	        if (ANY_DIALOG != null) {
	            if (ANY_DIALOG.isShowing()) {
	                ANY_DIALOG.dismiss();
	            }
	        }
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// With a null title the dialog gets no custom title view.
		if (title != null) {
			
			TextView titleTv = new TextView(context);
			titleTv.setText(title.toString());
			titleTv.setTypeface(IWaiterFonts.get(context).getDaxCompactRegular());
			titleTv.setGravity(Gravity.CENTER);
			titleTv.setPadding(0, 15, 0, 15);
			titleTv.setTextSize(24);
			titleTv.setTextColor(color);

			builder.setCustomTitle(titleTv);
		}

		// Not cancelable, so the back key and taps outside do not close it; the user has to pick a
		// button.
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(positiveBtnText, positiveBtnListener)
				.setNegativeButton(negativeBtnText, negativeBtnListener);
		AlertDialog alert = builder.create();
		alert.show();

		TextView messagetv = (TextView) alert.findViewById(android.R.id.message);
		messagetv.setTypeface(IWaiterFonts.get(context).getDaxCompactMedium());
		messagetv.setGravity(Gravity.CENTER);
		messagetv.setTextSize(22);

		// button1 is the positive (yes) button and button2 the negative (no) button.
		Button yesBtn = (Button) alert.findViewById(android.R.id.button1);
		yesBtn.setTypeface(IWaiterFonts.get(context).getDaxCompactMedium());
		yesBtn.setTextColor(color);
		yesBtn.setTextSize(18);
		Button noBtn = (Button) alert.findViewById(android.R.id.button2);
		noBtn.setTypeface(IWaiterFonts.get(context).getDaxCompactMedium());
		noBtn.setTextColor(color);
		noBtn.setTextSize(18);
		
		ANY_DIALOG = alert;
		return ANY_DIALOG;
	}
	
	/**
	 * True only when the bundle is non-null and holds both the delayed order ID and the delayed
	 * restaurant ID.
	 */
	public static boolean isDelayedBundle(Bundle bundleExtra) 
	{
		if (bundleExtra == null)
			return false;
		if (!bundleExtra.containsKey(MainActivity.EXTRA_DELAYED_ORDER_ID) || 
			!bundleExtra.containsKey(MainActivity.EXTRA_DELAYED_RESTAURANT_ID))
			return false;
		return true;
	}
	
	/**
	 * Example: 5,400,000 ms becomes 5,400 s, then hour 1 and minute 30, giving "01:30". Hours are
	 * not wrapped at 24.
	 */
	public static String getFormattedTime(int timeMillis)
	{

		int pickUpHour;
		int pickUpMinute;
		
		// Convert to seconds
		timeMillis = timeMillis/1000;

		pickUpHour = (timeMillis/60)/60;
		pickUpMinute = (timeMillis/60) % 60;
		
		return getFormattedNumber(pickUpHour) + ":" 
				+ getFormattedNumber(pickUpMinute);

	}
	
	public static String getFormattedTime(int pickUpHour, int pickUpMinute)
	{
		return getFormattedNumber(pickUpHour) + ":" 
				+ getFormattedNumber(pickUpMinute);

	}

	/**
	 * Zero-pads to two digits: 7 gives "07" and 42 gives "42". Text of three or more characters,
	 * such as 100 or -10, returns null, which the callers' string concatenation prints as "null".
	 */
	private static String getFormattedNumber(int number)
	{
		String result = Integer.toString(number);
		
		// If hour is not in a 2 digit format, this turns it into one
		if (result.length() != 0 && result.length() <= 2) {
			if (result.length() == 1)
				result = "0"+ result;
		} else {
			result = null;
		}
		return result;
	}
	
	/*
	 *	Rounds a double to 2 decimal places. 
	 *  Drops the decimals if the value is a whole number
	 */
	public static String roundDouble(double amount)
	{
		String result;
		// Whole numbers print with no decimals: 3.0 gives "3".
		if(amount == (long)amount)
			result = String.format("%d",(long)amount);
		else {
			// Example: 2.456 becomes round(245.6) = 246, then 2.46, printed "2.46". Trailing zeros
			// are not added, so 2.5 prints "2.5".
			double finalValue = (double) Math.round(amount*100)/100;
			result = String.format("%s",finalValue);
		}
		return result;
	}
	
    // Truncates a double to 2 decimal places
    public static double roundDoubleValue (double amount) {

        // BigDecimal(double) keeps the exact binary value, and DOWN truncates toward zero: 2.999
        // gives 2.99 and -1.239 gives -1.23.
        BigDecimal value = new BigDecimal(amount);
        value = value.setScale(CENTS_SCALE, RoundingMode.DOWN);
        return value.doubleValue();
    }
	
	/*
	 * Converts cents into a formatted string
	 */
	public static String centsToString(double cents) 
	{
		// The long cast drops any fraction of a cent. For example, 1205 splits into 12 and 5,
		// giving "12.05", while 1200 gives "12".
		long intValue = ((long) cents / CENTS_POW);
		long floatValue = ((long) cents % CENTS_POW);
		
		if (floatValue == 0)
			return String.valueOf(intValue);
		else
			return String.format("%d.%0" + String.valueOf(CENTS_SCALE) + "d", 
					intValue, floatValue);
	}
	
	/*
	 * From a cents number we transform it to a double dividing it by 1 hundred
	 */
	public static double centsToDouble(double cents) 
	{
		// The int cast drops fractional cents, and 1999 becomes an unscaled value with scale 2,
		// which is 19.99.
		BigDecimal bd = new BigDecimal(BigInteger.valueOf((int)cents), 
				CENTS_SCALE);
		return bd.doubleValue();
	}
	
	public static long doubleToCents(double amount) 
	{
		// 19.99 * 100 can evaluate just below 1999, so the cents are rounded, not truncated.
		double rounded = (double) Math.round(amount*100)/100;
		// Example: 0.1 becomes round(10.0) = 10 cents.
		return Math.round(rounded * CENTS_POW);
	}
	
	public static void addDeviceInfoToParams(Map<String, Object> params)
	{
		// The platformInfo text reads like "Version 1.2(build 5); Android 9, API 28; Device Model:
		// X(Y) ".
		String versionInfo = String.format("Version %s(build %d); ", 
				BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE);
		String androidInfo = String.format("Android %s, API %d; ", 
				Build.VERSION.RELEASE, Build.VERSION.SDK_INT );
		String deviceInfo = "Device Model: " + Build.MODEL + "(" + Build.BRAND 
				+ ") ";
		
		// The platform key is always the constant 1.
		params.put("platform", 1); //Send platform
		params.put("platformInfo", versionInfo + androidInfo + deviceInfo);
	}
	
	public static boolean isEmptyProfileString(String str) 
	{
		// A JSON null read through getString comes back as the text "null", so that text counts as
		// empty too.
		return (TextUtils.isEmpty(str) || str.equals("null"));
	}

	public static String millisTimeToStr(int timeMilis)
	{
		Date time;

		// Wraps by at most one day: -3,600,000 becomes 82,800,000, giving "23:00". Exactly
		// DATE_LENGTH is not wrapped and formats as "00:00".
		if (timeMilis < 0) {
			timeMilis += DATE_LENGTH;
		} else if (timeMilis > DATE_LENGTH) {
			timeMilis -= DATE_LENGTH;
		}

		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		// Formatting in GMT makes a plain offset from the epoch print as a time of day, with no
		// local-zone shift.
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

		time = new Date(timeMilis);
		return formatter.format(time);
	}
	
	/**
	 * Returns milliseconds since midnight GMT on the epoch day: "01:30" gives 5,400,000. Null,
	 * empty or unparsable input returns 0, the same as "00:00".
	 */
	public static int parseTime(String timeString) 
	{
		if (TextUtils.isEmpty(timeString))
			return 0;
		
		SimpleDateFormat tf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
		tf.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date date;
		
		try {
			date = tf.parse(timeString);
		} catch (ParseException e) {
			IWLogs.e("ParseTime", "Could not parse time: " + timeString);
			e.printStackTrace();
			return 0;
		}
		
		return (int) date.getTime();
	}
	
	/**
	 * Builds a new list on each call, Monday first, so callers may change it.
	 */
	public static List<String>  daysOfWeek()
	{
		List<String> days = new ArrayList<String>();
		days.add("Monday");
		days.add("Tuesday");
		days.add("Wednesday");
		days.add("Thursday");
		days.add("Friday");
		days.add("Saturday");
		days.add("Sunday");

		return days;
	}
}
