/*
 * Models a restaurant as loaded through Gson-mapped fields, and checks order times against its
 * weekly hours and delivery window. Times of day are int milliseconds since midnight and are
 * compared with hour-of-day values. The openTime array is indexed Monday = 0 through Sunday = 6.
 * isPickTimeValid and isDeliveryTimeValid first set the shared flag mNeedCheckPrevDay. They then
 * use getDateByTimeAndType and getMinimumTime to build the current open interval, and return a
 * localized error string, or null when the time is accepted.
 */
package com.jalnetro.jalnetro.beans;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.text.format.Time;

import com.google.gson.annotations.SerializedName;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.Util;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class RestaurantBean implements Serializable {

	/**
	 * Values for the type argument of getDateByTimeAndType and getOpenTypeIntDay: today, one day
	 * forward, one day back.
	 */
	private static final int TODAY_TYPE = 0;
	private static final int TOMORROW_TYPE = 1;
	private static final int YESTERDAY_TYPE = -1;

	/**
	 * Replaced on every indexCurrentDay call and at the start of each check; isPickTimeValid later
	 * reads DAY_OF_WEEK from it to name the next open day.
	 */
	private Calendar mCalendar;
	/**
	 * True when the current time is still inside the previous day's opening that ran past
	 * midnight; set again by each check.
	 */
	boolean mNeedCheckPrevDay = false;

	/**
	 * Orders restaurants by ascending distance; beans whose distance was never set keep -1 and so
	 * sort first.
	 */
	public static class RestaurantComparator implements Comparator<RestaurantBean> {

		@Override
		public int compare(RestaurantBean r1, RestaurantBean r2) {

			// Logs once per comparison, so a sort of n items writes roughly n log n log lines.
			IWLogs.d(RestaurantBean.class.toString(), "R1 = " + r1.getName() + " R2 = " + r2.getName() + " Distance: " + r1.getDistanceToUser() + " " + r2.getDistanceToUser());
			return Double.compare(r1.getDistanceToUser(), r2.getDistanceToUser());
		}

	}

	/**
	 * One weekday's hours as mapped by the SerializedName keys; the strings are kept raw and
	 * parsed on each getter call.
	 */
	public class OpenTime implements Serializable {

		@SerializedName("dayOfWeek")
		private int dayOfWeek;
		@SerializedName("openHourFrom")
		private String openHourFrom;
		@SerializedName("openHourTo")
		private String openHourTo;
		@SerializedName("isClosed")
		private boolean isClosed;

		public int getDayOfWeek() {
			return dayOfWeek;
		}

		/**
		 * Parsed through Util.parseTime on every call; the result is compared against hour-of-day
		 * milliseconds by the checks below.
		 */
		public int getOpenHourFrom() {
			return Util.parseTime(openHourFrom);
		}

		public int getOpenHourTo() {
			return Util.parseTime(openHourTo);
		}

		public String getOpenHourFromString() {
			return openHourFrom;
		}

		public String getOpenHourToString() {
			return openHourTo;
		}

		public boolean isClosed() {
			return isClosed;
		}

	}
	private long mId;
	/**
	 * Expected to hold 7 entries in the Monday-first order of indexCurrentDay; the checks index it
	 * directly with 0..6.
	 */
	private OpenTime[] openTime;
	private int mUmbrellaColor = 0;
	private String mName;
	private String mAddress;
	private String mPhone;
	private String mLogoPath;
	private double mLatitude;
	private double mLongitude;
	/**
	 * Transient, so Java serialization skips the bitmap and it must be set again after
	 * deserialization.
	 */
	private transient Bitmap mImage;
	/**
	 * -1 marks a distance not yet computed by setDistanceToRestaurantList.
	 */
	private double mDistanceToUser = -1;
	private double mDeliveryFee;
	/**
	 * Positive infinity is a threshold that no finite order amount reaches.
	 */
	private double mFreeDeliveryAmount = Double.POSITIVE_INFINITY;
	private double mDeliveryMinAmount;
	/**
	 * Delivery and takeaway times are minutes; the checks multiply them by 60,000.
	 */
	private int mDeliveryTime;
	private int mTakeAwayTime;
	/**
	 * Milliseconds since midnight; equal from and to values make both checks skip the delivery
	 * window tests.
	 */
	private int mDeliveryTimeFrom = 0;
	private int mDeliveryTimeTo = 0;
	private boolean mCanDelivery;
	private boolean mCanTakeaway;
	private ArrayList<PaymentMethodBean> mPaymentMethodsList;
	private ArrayList<DeliveryPriceBean> mDeliveryPrices = new ArrayList<DeliveryPriceBean>();
	private String mCurrency;

	public long getId() {
		return mId;
	}

	public void setId(long mId) {
		this.mId = mId;
	}

	public int getUmbrellaColor() {
		return mUmbrellaColor;
	}

	public void setUmbrellaColor(int mUmbrellaColor) {
		this.mUmbrellaColor = mUmbrellaColor;
	}

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String mAddress) {
		this.mAddress = mAddress;
	}

	public String getPhone() {
		return mPhone;
	}

	public void setPhone(String mPhone) {
		this.mPhone = mPhone;
	}

	public String getLogoPath() {
		return mLogoPath;
	}

	public void setLogoPath(String mLogoPath) {
		this.mLogoPath = mLogoPath;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double mLatitude) {
		this.mLatitude = mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double mLongitude) {
		this.mLongitude = mLongitude;
	}

	public Bitmap getImage() {
		return mImage;
	}

	public void setImage(Bitmap mImage) {
		this.mImage = mImage;
	}

	public double getDistanceToUser() {
		return mDistanceToUser;
	}

	public void setDistanceToUser(double distanceToUser) {
		this.mDistanceToUser = distanceToUser;
	}

	/**
	 * Writes each bean's straight-line distance from location in kilometres, rounded to two
	 * decimals; the list order is unchanged.
	 */
	public static void setDistanceToRestaurantList(ArrayList<RestaurantBean> list, Location location) {
		double distanceInKm = 0;
		for (RestaurantBean bean : list) {
			Location loc = new Location("");
			loc.setLongitude(bean.getLongitude());
			loc.setLatitude(bean.getLatitude());
			// Location.distanceTo returns metres, so dividing by 1000 makes this kilometres.
			distanceInKm = loc.distanceTo(location) / 1000;

			// HALF_DOWN at scale 2: 1234.5 m gives about 1.2345 km, stored as 1.23.
			bean.setDistanceToUser(BigDecimal.valueOf(distanceInKm).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue());
		}
	}

	/**
	 * Sorts the passed list in place, so distances must be set first or every bean compares as -1.
	 */
	public static void sortRestaurantsByDistance(ArrayList<RestaurantBean> list) {
		Collections.sort(list, new RestaurantComparator());
	}

	public double getDeliveryFee() {
		return mDeliveryFee;
	}

	public void setDeliveryFee(double deliveryFee) {
		this.mDeliveryFee = deliveryFee;
	}

	public double getFreeDeliveryAmount() {
		return mFreeDeliveryAmount;
	}

	public void setFreeDeliveryAmount(double freeDeliveryAmount) {
		this.mFreeDeliveryAmount = freeDeliveryAmount;
	}

	public double getDeliveryMinAmount() {
		return mDeliveryMinAmount;
	}

	public void setDeliveryMinAmount(double deliveryMinAmount) {
		this.mDeliveryMinAmount = deliveryMinAmount;
	}

	public boolean isCanDelivery() {
		return mCanDelivery;
	}

	public void setCanDelivery(boolean canDelivery) {
		this.mCanDelivery = canDelivery;
	}

	public boolean isCanTakeaway() {
		return mCanTakeaway;
	}

	public void setCanTakeaway(boolean canTakeaway) {
		this.mCanTakeaway = canTakeaway;
	}

	public int getDeliveryTime() {
		return mDeliveryTime;
	}

	public void setDeliveryTime(int deliveryTime) {
		this.mDeliveryTime = deliveryTime;
	}

	public int getTakeAwayTime() {
		return mTakeAwayTime;
	}

	public void setTakeAwayTime(int takeAwayTime) {
		this.mTakeAwayTime = takeAwayTime;
	}

	/**
	 * isTakeaway is not read; any call without delivery gets the takeaway time.
	 */
	public int getPickupTimeDelta(boolean isTakeaway, boolean isDelivery) {
		return (isDelivery ? getDeliveryTime() : getTakeAwayTime());
	}

	public OpenTime[] getOpenTime() {
		return openTime;
	}

	public void setOpenTime(OpenTime[] openTime) {
		this.openTime = openTime;
	}

	/**
	 * DAY_OF_WEEK runs Sunday = 1 to Saturday = 7, so subtracting 2 gives Monday = 0; Sunday gives
	 * -1 and wraps to 6.
	 */
	public int indexCurrentDay() {
		mCalendar = Calendar.getInstance();
		int indexCurrentDay = mCalendar.get(Calendar.DAY_OF_WEEK) - 2;
		if (indexCurrentDay < 0) {
			indexCurrentDay += 7;
		}
		return indexCurrentDay;
	}

	/**
	 * Monday (0) wraps to Sunday (6).
	 */
	public int indexPrevDay() {
		int indexPrevDay = indexCurrentDay() - 1;
		if (indexPrevDay < 0) {
			indexPrevDay = 6;
		}
		return indexPrevDay;
	}
			

	/**
	 * The previous day's closing time in TODAY terms; a value above DATE_LENGTH means that day's
	 * hours ran past midnight.
	 */
	public int yesterdayOpenHourToMillis() {
		return getDateByTimeAndType(TODAY_TYPE, false, indexPrevDay());
	}

	// Check pickup time on validate for order

	public String isPickTimeValid(int pickMillis, boolean mIsDelivery, boolean mIsTakeAway, Context c, int pickupTimeShift) {
		/***************************************** validate on time *****************************************/
				
		mCalendar = Calendar.getInstance();
		// Only whole hours are used here, while currentTimeMillsNow also adds minutes.
		int currentHourInMillis = mCalendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000;

		int currentTimeMillsNow = currentHourInMillis + (mCalendar.get(Calendar.MINUTE) * 60 * 1000);

		// With yesterday open 18:00 to 02:00, closing becomes 02:00 plus DATE_LENGTH; at 01:30 the
		// flag is true.
		mNeedCheckPrevDay = (yesterdayOpenHourToMillis() > Util.DATE_LENGTH) && (currentTimeMillsNow < (yesterdayOpenHourToMillis() - Util.DATE_LENGTH));

		// A window that wraps midnight, such as 20:00 to 01:00, gets its end pushed one
		// DATE_LENGTH later so it stays after the start.
		int deliveryTimeToBorder = getDeliveryTimeFrom() > getDeliveryTimeTo() ? getDeliveryTimeTo() + Util.DATE_LENGTH : getDeliveryTimeTo();

		int todayOpenHourFromMillis;
		int todayOpenHourToMillis;

		// Inside last night's hours, the pick time is folded back onto today's clock, and the open
		// interval runs from the current hour to last night's closing time.
		if (mNeedCheckPrevDay && !getOpenTime()[indexPrevDay()].isClosed()) {
			if (pickMillis >= Util.DATE_LENGTH) {
				/* If pickup time more than 00:00AM */
				pickMillis = pickMillis - Util.DATE_LENGTH;
			}
			/* mNeedCheckPrevDay variable is KEY for finding todayOpen time */
			todayOpenHourFromMillis = currentHourInMillis;
			todayOpenHourToMillis = getDateByTimeAndType(TODAY_TYPE, false, indexPrevDay()) - Util.DATE_LENGTH;

		} else {
			todayOpenHourFromMillis = getDateByTimeAndType(TODAY_TYPE, true, indexCurrentDay());
			todayOpenHourToMillis = getDateByTimeAndType(TODAY_TYPE, false, indexCurrentDay());

		}

		// A pick time earlier than the current hour is taken as the same time tomorrow.
		if (!mNeedCheckPrevDay) {
			if (currentHourInMillis > pickMillis) {
				pickMillis = pickMillis + Util.DATE_LENGTH;
			}
		}

		// Check pickup time for delivery
		if (mIsDelivery && getDeliveryTimeFrom() != getDeliveryTimeTo()) {
			// Outside the carried-over case the pick must fall between the delivery start and the
			// wrapped end; inside it, it must fall between the current hour and the end moved back
			// one day.
			if (!mNeedCheckPrevDay && pickMillis < getDeliveryTimeFrom())
				return c.getString(R.string.new_order_dialog_pickuptime_delivery_from_msg, Util.millisTimeToStr(getDeliveryTimeFrom()));

			else if (mNeedCheckPrevDay && pickMillis < currentHourInMillis)
				return c.getString(R.string.new_order_dialog_pickuptime_delivery_from_msg, Util.millisTimeToStr(getDeliveryTimeFrom()));

			if (!mNeedCheckPrevDay && pickMillis > deliveryTimeToBorder)
				return c.getString(R.string.new_order_dialog_pickuptime_delivery_to_msg, Util.millisTimeToStr(getDeliveryTimeTo()));
			else if (mNeedCheckPrevDay && pickMillis > deliveryTimeToBorder - Util.DATE_LENGTH)
				return c.getString(R.string.new_order_dialog_pickuptime_delivery_to_msg, Util.millisTimeToStr(getDeliveryTimeTo()));
		}

		// getMinimumTime sets mNeedCheckPrevDay again, using minutes as well, and the later
		// branches read that value.
		int minTime = getMinimumTime(mIsDelivery, mIsTakeAway);

		// Reads the closing time of the entry one day before indexPrevDay(), shifted by
		// getDateByTimeAndType's YESTERDAY rules.
		int yesterdayOpenHourMillis = getDateByTimeAndType(YESTERDAY_TYPE, false, indexPrevDay());
		// pickupTimeShift widens the minimum, so a pick up to that many milliseconds early still
		// passes.
		if (minTime - pickupTimeShift > pickMillis) {

			return c.getString(R.string.new_order_dialog_pickuptime_min_time_err);
		}

		else if (todayOpenHourFromMillis != todayOpenHourToMillis) {
			// Is time is correct and today restaurant is open
			if ((currentTimeMillsNow + getTakeAwayTime() * 60 * 1000 > todayOpenHourToMillis) && (currentTimeMillsNow < todayOpenHourToMillis))
				return c.getString(R.string.new_order_dialog_dont_have_time);

			// Today is marked closed and the pick lies after the shifted closing time, so the
			// message names the next day that is open.
			if (getOpenTime()[indexCurrentDay()].isClosed() && pickMillis > yesterdayOpenHourMillis) {
				int currentDay = mCalendar.get(Calendar.DAY_OF_WEEK) - 2;
				int openedDay = currentDay + 1;
				openedDay = openedDay > 6 ? 0 : openedDay;
				String openedDayName = Util.daysOfWeek().get(openedDay);

				// Reads the field directly, which gives the same value as isClosed().
				if (getOpenTime()[openedDay].isClosed) {

					// Scans forward, wrapping past index 6 back to 0; if no open day is found, the
					// name stays that of the next day.
					for (int x = 1; x < 6; x++) {

						if (currentDay + x > 6) {
							currentDay = 0;
							x = 0;
						}

						if (!getOpenTime()[currentDay + x].isClosed()) {
							openedDayName = Util.daysOfWeek().get(currentDay + x);
							break;
						}

					}
				}

				return c.getString(R.string.rest_bean_closed_today) + " " + openedDayName;

			} else if ((pickMillis > yesterdayOpenHourToMillis()) && pickMillis < todayOpenHourFromMillis || pickMillis > todayOpenHourToMillis) {

				// This branch covers a pick between last night's close and today's open, or after
				// today's close. When the pick is still within last night's hours, the message
				// shows the previous day's opening time instead.
				todayOpenHourFromMillis = mNeedCheckPrevDay && !getOpenTime()[indexPrevDay()].isClosed() && pickMillis < yesterdayOpenHourToMillis() ? getDateByTimeAndType(TODAY_TYPE, true, indexPrevDay()) : todayOpenHourFromMillis;

				return c.getString(R.string.new_order_dialog_pickuptime_msg, Util.millisTimeToStr(todayOpenHourFromMillis), Util.millisTimeToStr(todayOpenHourToMillis));

			} else if (pickMillis - getTakeAwayTime() * 60000 < todayOpenHourFromMillis)
				return c.getString(R.string.new_order_dialog_pickuptime_min_time_err);
			else if (mIsDelivery && pickMillis - getDeliveryTime() * 60000 < todayOpenHourFromMillis)
				return c.getString(R.string.new_order_dialog_pickuptime_min_time_err);
		}
				// Null means no rule rejected the pick time.
				return null;
	}

	public String isDeliveryTimeValid(int pickupTimeMillis, Context context) {
		/***************************************** validate on time *****************************************/
		mCalendar = Calendar.getInstance();
		// Same flag rule as isPickTimeValid, but on whole hours only, so minutes past the hour are
		// ignored.
		int currentHourInMillis = mCalendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000;
		// Check prev day this rest
		mNeedCheckPrevDay = (yesterdayOpenHourToMillis() > Util.DATE_LENGTH) && (currentHourInMillis < (yesterdayOpenHourToMillis() - Util.DATE_LENGTH));

		int deliveryTimeToBorder = getDeliveryTimeFrom() > getDeliveryTimeTo() ? getDeliveryTimeTo() + Util.DATE_LENGTH : getDeliveryTimeTo();

		if (mNeedCheckPrevDay && !getOpenTime()[indexPrevDay()].isClosed()) {
			if (pickupTimeMillis >= Util.DATE_LENGTH) {
				/* If pickup time more than 00:00AM */
				pickupTimeMillis = pickupTimeMillis - Util.DATE_LENGTH;
			}
		}

		if (!mNeedCheckPrevDay) {
			if (currentHourInMillis > pickupTimeMillis) {
				pickupTimeMillis = pickupTimeMillis + Util.DATE_LENGTH;
			}
		}

		int yesterdayOpenHourMillis = getDateByTimeAndType(YESTERDAY_TYPE, false, indexPrevDay());

		int todayOpenHourFromMillis;
		int todayOpenHourToMillis;

		boolean isClosed = false;

		if (mNeedCheckPrevDay && !getOpenTime()[indexPrevDay()].isClosed()) {
			/* mNeedCheckPrevDay variable is KEY for finding todayOpen time */
			todayOpenHourFromMillis = currentHourInMillis;
			todayOpenHourToMillis = getDateByTimeAndType(TODAY_TYPE, false, indexPrevDay()) - Util.DATE_LENGTH;

		} else {
			todayOpenHourFromMillis = getDateByTimeAndType(TODAY_TYPE, true, indexCurrentDay());
			todayOpenHourToMillis = getDateByTimeAndType(TODAY_TYPE, false, indexCurrentDay());
		}

		// isClosed marks a pick time outside opening hours; it only chooses which delivery message
		// is returned.
		if (!mNeedCheckPrevDay && getOpenTime()[indexCurrentDay()].isClosed() && pickupTimeMillis > yesterdayOpenHourMillis) {
			isClosed = true;
		} else if ((pickupTimeMillis > yesterdayOpenHourToMillis()) && (pickupTimeMillis < todayOpenHourFromMillis) || pickupTimeMillis > todayOpenHourToMillis) {

			isClosed = true;
		}

		// Check pickup time for delivery and why cant be order

		if (getDeliveryTimeFrom() != getDeliveryTimeTo()) {
			// The delivery fails when pick plus delivery minutes passes the window end. For
			// example, a pick at 22:40 with 30 minutes against an end of 23:00 fails: the
			// restaurant-closed text if isClosed, else the delivery-closed text.
			if (!mNeedCheckPrevDay && pickupTimeMillis + getDeliveryTime() * 60000 > deliveryTimeToBorder && isClosed) {
				return context.getString(R.string.new_order_dialog_delivery_rest_close);

			} else if (mNeedCheckPrevDay && (pickupTimeMillis + getDeliveryTime() * 60000) > (deliveryTimeToBorder - Util.DATE_LENGTH) && isClosed) {
				return context.getString(R.string.new_order_dialog_delivery_rest_close);

			} else if (!mNeedCheckPrevDay && pickupTimeMillis + getDeliveryTime() * 60000 > deliveryTimeToBorder) {
				return context.getString(R.string.new_order_dialog_delivery_close);

			} else if (mNeedCheckPrevDay && (pickupTimeMillis + getDeliveryTime() * 60000) > (deliveryTimeToBorder - Util.DATE_LENGTH)) {
				return context.getString(R.string.new_order_dialog_delivery_close);

			}
		}
		return null;
	}

	/**
	 * Converts a day's opening or closing time to milliseconds relative to today. type picks
	 * yesterday (-1), today (0) or tomorrow (1) relative to the day index dayIndex. For today's
	 * closing time, a value not after opening is taken as the next day. At most 2 days are added
	 * or subtracted (172,800,000), which still fits in an int.
	 */
	public int getDateByTimeAndType(int type, boolean isOpenHourFrom, int dayIndex) {
		// Converts type and dayIndex into the actual index to read, wrapping around the week.
		int openDayIndex = getOpenTypeIntDay(type, dayIndex);
		OpenTime openTime = getOpenTime()[openDayIndex];
		int openFrom = openTime.getOpenHourFrom();
		int openTo = openTime.getOpenHourTo();

		int openTimeFinal = isOpenHourFrom ? openFrom : openTo;
		// We already compute time for today

		if (type == YESTERDAY_TYPE) {
			// A closed yesterday is pushed back two days. Same-day hours are pushed back one day.
			// Hours that ran past midnight stay as they are, so their closing time reads as
			// today's early hours.
			if (openTime.isClosed())
				openTimeFinal -= Util.DATE_LENGTH * 2;
			else if (openTo > openFrom)
				openTimeFinal -= Util.DATE_LENGTH;
		} else if (type == TOMORROW_TYPE) {
			// Tomorrow is one day ahead, or two when that day is closed.
			openTimeFinal += Util.DATE_LENGTH;
			if (openTime.isClosed()) {
				openTimeFinal += Util.DATE_LENGTH;
			}
		} else if (type == TODAY_TYPE && !isOpenHourFrom)
			if (openTo <= openFrom)
				openTimeFinal += Util.DATE_LENGTH;

		return openTimeFinal;
	}

	/**
	 * Wraps 0 back to 6 and 6 forward to 0; TODAY_TYPE returns dayIndex unchanged.
	 */
	public int getOpenTypeIntDay(int type, int dayIndex) {
		if (type == YESTERDAY_TYPE) {
			if (dayIndex == 0)
				return 6;
			else
				return dayIndex - 1;

		} else if (type == TOMORROW_TYPE) {
			if (dayIndex == 6)
				return 0;
			else
				return dayIndex + 1;
		}
		return dayIndex;
	}

	public int getMinimumTime(boolean mIsDelivery, boolean mIsTakeAway) {
		// Reads the clock through android.text.format.Time instead of mCalendar, using hour and
		// minute only.
		Time now = new Time();
		now.setToNow();
		int nowMillis = now.hour * 60 * 60 * 1000;
		nowMillis += now.minute * 60 * 1000;

		int yesterdayOpenHourToMillis = getDateByTimeAndType(TODAY_TYPE, false, indexPrevDay());

		// Sets the shared flag by the same rule as the checks, here with minutes included.
		mNeedCheckPrevDay = (yesterdayOpenHourToMillis > Util.DATE_LENGTH) && (nowMillis < (yesterdayOpenHourToMillis - Util.DATE_LENGTH));

		int minTime = nowMillis;
		mCalendar = Calendar.getInstance();

		int openHourFrom;
		// Get check time from we now
		if (mNeedCheckPrevDay && !getOpenTime()[indexPrevDay()].isClosed()) {

			// Inside last night's hours the current time counts as the opening time; otherwise
			// today's opening time from the table is used.
			if (minTime < yesterdayOpenHourToMillis) {

				openHourFrom = nowMillis;
			} else {

				openHourFrom = getDateByTimeAndType(TODAY_TYPE, true, indexCurrentDay());
			}
		} else
			openHourFrom = getDateByTimeAndType(TODAY_TYPE, true, indexCurrentDay());

		// Adds the preparation minutes for the order type. For example, 10:00 plus 20 takeaway
		// minutes, with opening at 11:00, is raised below to 11:20.
		if (mIsDelivery) {
			minTime += getDeliveryTime() * 60 * 1000;
		} else
			minTime += getTakeAwayTime() * 60 * 1000;

		// Raised only, so the minimum never falls below now plus the preparation time.
		if (minTime < openHourFrom + getTakeAwayTime() * 60 * 1000) { // compare
																									// with
																									// open
																									// time

			minTime = openHourFrom + getTakeAwayTime() * 60 * 1000;

		}

		// Check on delivery
		if (!mNeedCheckPrevDay && mIsDelivery && minTime < getDeliveryTimeFrom() + getDeliveryTime() * 60000) { // compare
																																		// with
																																		// delivery
																																		// from
																																		// time
			minTime = getDeliveryTimeFrom() + getDeliveryTime() * 60000;
		}

		// The earliest allowed pick time in milliseconds; it may exceed DATE_LENGTH when opening
		// or delivery start is late.
		return minTime;
	}

	public ArrayList<PaymentMethodBean> getPaymentMethodsList() {
		return mPaymentMethodsList;
	}

	public void setPaymentMethodsList(ArrayList<PaymentMethodBean> mPaymentMethodsList) {
		this.mPaymentMethodsList = mPaymentMethodsList;
	}

	public int getDeliveryTimeFrom() {
		return mDeliveryTimeFrom;
	}

	public void setDeliveryTimeFrom(int mDeliveryTimeFrom) {
		this.mDeliveryTimeFrom = mDeliveryTimeFrom;
	}

	public int getDeliveryTimeTo() {
		return mDeliveryTimeTo;
	}

	public void setDeliveryTimeTo(int mDeliveryTimeTo) {
		this.mDeliveryTimeTo = mDeliveryTimeTo;
	}

	/**
	 * Returns false on an empty list.
	 */
	public boolean hasActiveDeliveryPrices() {
		for (DeliveryPriceBean deliveryPriceBean : mDeliveryPrices) {
			if (deliveryPriceBean.isActive())
				return true;
		}

		return false;
	}

	public ArrayList<DeliveryPriceBean> getDeliveryPrices() {
		return mDeliveryPrices;
	}

	/**
	 * @param active
	 *            - if you want to receive all delivery prices, pass false as
	 *            this parameter if you want to receive delivery prices which
	 *            are active, pass true
	 * @param isPrintPrice
	 *            - if you want to show price value near station name pass true
	 * @return list of delivery prices
	 */
	public ArrayList<DeliveryPriceBean> getDeliveryPrices(boolean active, boolean isPrintPrice) {
		// Builds new objects through the copy constructor, so setIsPrintPrice changes the returned
		// beans and not the stored ones.
		ArrayList<DeliveryPriceBean> deliveryPriceList = new ArrayList<DeliveryPriceBean>();
		DeliveryPriceBean deliveryBean = null;
		if (active) {
			for (DeliveryPriceBean item : mDeliveryPrices) {
				deliveryBean = new DeliveryPriceBean(item);
				if (deliveryBean.isActive()) {
					deliveryBean.setIsPrintPrice(isPrintPrice);
					deliveryPriceList.add(deliveryBean);
				}

			}
		} else {
			for (DeliveryPriceBean item : mDeliveryPrices) {
				deliveryBean = new DeliveryPriceBean(item);
				deliveryBean.setIsPrintPrice(isPrintPrice);
				deliveryPriceList.add(deliveryBean);
			}

		}

		return deliveryPriceList;
	}

	public void setDeliveryPrices(ArrayList<DeliveryPriceBean> mDeliveryPrices) {
		this.mDeliveryPrices = mDeliveryPrices;
	}

	public String getCurrency() {
		return mCurrency;
	}

	public void setCurrency(String mCurrency) {
		this.mCurrency = mCurrency;
	}

	/**
	 * Reflects only the most recent check or getMinimumTime call and is not updated by the clock
	 * itself.
	 */
	public boolean isNeedCheckPrevDay() {
		return mNeedCheckPrevDay;
	}
}
