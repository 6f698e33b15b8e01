package com.jalnetro.jalnetro.beans;

import android.content.Context;
import android.os.SystemClock;
import android.text.format.Time;

import com.google.gson.Gson;
import com.jalnetro.jalnetro.AppTestBase;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.other.Util;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class RestaurantBeanTest extends AppTestBase {

    private static final int MIN = 60 * 1000;
    private static final int HOUR = 60 * MIN;

    private final Context c = RuntimeEnvironment.getApplication();

    @After
    public void restoreZone() {
        // Null puts the JVM's own default zone back.
        TimeZone.setDefault(null);
    }

    /**
     * Makes the app's clocks read a time of the given hour: Calendar through the default zone,
     * android.text.format.Time through Robolectric's clock, set to the real time. Waits out an
     * hour's last 20 seconds so the hour holds through a test.
     */
    public static void setLocalHour(int hour) throws InterruptedException {
        // This waits while the hour has under 20 seconds left, so the hour cannot roll over
        // mid-test.
        while (System.currentTimeMillis() % HOUR > HOUR - 20000) {
            Thread.sleep(1000);
        }
        // The offset is the wanted hour minus the UTC hour, folded into -12..11. With UTC 15 and
        // hour 0: (0 - 15 + 12) mod 24 - 12 = 9.
        int offset = Math.floorMod(hour - (int) (System.currentTimeMillis() / HOUR % 24) + 12, 24) - 12;
        // The Etc/GMT zone names have inverted signs: "Etc/GMT-9" is UTC+9.
        TimeZone.setDefault(TimeZone.getTimeZone(offset == 0 ? "Etc/GMT" : offset > 0 ? "Etc/GMT-" + offset : "Etc/GMT+" + (-offset)));
        // Robolectric's clock is set to real time so that Time.setToNow agrees with Calendar.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /** Milliseconds since local midnight now, in whole minutes, as the app counts it. */
    public static int nowMillis() {
        Time now = new Time();
        now.setToNow();
        // Seconds are dropped, as the app counts.
        return now.hour * HOUR + now.minute * MIN;
    }

    private String msg(int id, Object... args) {
        return c.getString(id, args);
    }

    /** Open every day from..to, takeaway in 20 minutes, delivery in 45 within its window. */
    private static RestaurantBean restaurant(String from, String to, String deliveryFrom, String deliveryTo) {
        String day = "{'openHourFrom':'" + from + "','openHourTo':'" + to + "'}";
        // The same day is repeated for all seven days of the week.
        String week = ("[" + day + (("," + day).repeat(6)) + "]").replace('\'', '"');
        RestaurantBean r = new RestaurantBean();
        r.setOpenTime(new Gson().fromJson(week, RestaurantBean.OpenTime[].class));
        r.setTakeAwayTime(20);
        r.setDeliveryTime(45);
        r.setDeliveryTimeFrom(Util.parseTime(deliveryFrom));
        r.setDeliveryTimeTo(Util.parseTime(deliveryTo));
        return r;
    }

    /**
     * The earliest pickup is now plus preparation (the opening plus it before opening, the
     * delivery start plus delivery time before delivery starts); earlier picks, picks after
     * closing or outside the delivery window are refused with their messages.
     */
    @Test
    public void pickupTimeRulesDuringTheDay() throws Exception {
        RestaurantBean r = restaurant("11:00", "23:00", "17:00", "22:30");
        setLocalHour(12);
        int min = r.getMinimumTime(false, true);
        assertEquals(nowMillis() + 20 * MIN, min);
        assertNull(r.isPickTimeValid(min, false, true, c, 0));
        assertEquals(msg(R.string.new_order_dialog_pickuptime_min_time_err), r.isPickTimeValid(min - MIN, false, true, c, 0));
        // The last argument is a slack of 5 minutes, so a pick 4 minutes early still passes.
        assertNull(r.isPickTimeValid(min - 4 * MIN, false, true, c, 5 * MIN));
        // 23:30 is after the 23:00 closing.
        assertEquals(msg(R.string.new_order_dialog_pickuptime_msg, "11:00", "23:00"), r.isPickTimeValid(23 * HOUR + 30 * MIN, false, true, c, 0));

        // Before delivery starts, the earliest is its start plus delivery time: 17:00 + 45 min =
        // 17:45.
        assertEquals(17 * HOUR + 45 * MIN, r.getMinimumTime(true, false));
        assertEquals(msg(R.string.new_order_dialog_pickuptime_delivery_from_msg, "17:00"), r.isPickTimeValid(16 * HOUR, true, false, c, 0));
        // 22:45 is past the delivery end of 22:30.
        assertEquals(msg(R.string.new_order_dialog_pickuptime_delivery_to_msg, "22:30"), r.isPickTimeValid(22 * HOUR + 45 * MIN, true, false, c, 0));
        // Opened, and delivering, since five minutes: still now plus preparation.
        String fiveMinutesAgo = Util.millisTimeToStr(nowMillis() - 5 * MIN);
        // At 12:xx, five minutes ago is still the same day.
        RestaurantBean justOpened = restaurant(fiveMinutesAgo, "23:00", fiveMinutesAgo, "22:30");
        assertEquals(nowMillis() + 20 * MIN, justOpened.getMinimumTime(false, true));
        assertEquals(nowMillis() + 45 * MIN, justOpened.getMinimumTime(true, false));

        setLocalHour(8);
        // At 08:xx, before opening, the earliest is 11:00 + 20 min.
        assertEquals(11 * HOUR + 20 * MIN, r.getMinimumTime(false, true));
    }

    /**
     * Open 12:00 to 02:00: at 00:xx the night still belongs to the day before (before 02:00 taken,
     * 03:00 refused); later, at 20:xx, the same restaurant takes 01:00 and refuses 03:00.
     */
    @Test
    public void pickupTimeRulesWithClosingPastMidnight() throws Exception {
        RestaurantBean r = restaurant("12:00", "02:00", "00:00", "00:00");
        setLocalHour(0);
        int min = r.getMinimumTime(false, true);
        assertEquals(nowMillis() + 20 * MIN, min);
        // 20 minutes after midnight plus 10 is still before the 02:00 closing.
        assertNull(r.isPickTimeValid(min + 10 * MIN, false, true, c, 0));
        assertEquals(msg(R.string.new_order_dialog_pickuptime_msg, "12:00", "02:00"), r.isPickTimeValid(3 * HOUR, false, true, c, 0));

        setLocalHour(20);
        // HOUR is 01:00, taken as the coming night's.
        assertNull(r.isPickTimeValid(HOUR, false, true, c, 0));
        assertEquals(msg(R.string.new_order_dialog_pickuptime_msg, "12:00", "02:00"), r.isPickTimeValid(3 * HOUR, false, true, c, 0));
    }

    /** Delivery now: allowed while it arrives within the window, refused after, or when closed. */
    @Test
    public void deliveryWindowCheck() throws Exception {
        RestaurantBean r = restaurant("11:00", "23:00", "17:00", "22:30");
        setLocalHour(12);
        assertNull(r.isDeliveryTimeValid(nowMillis(), c));
        setLocalHour(22);
        // At 22:xx, now plus 45 minutes lands after the 22:30 delivery end.
        assertEquals(msg(R.string.new_order_dialog_delivery_close), r.isDeliveryTimeValid(nowMillis(), c));
        setLocalHour(23);
        // At 23:xx the restaurant itself is closed, which gives a different message.
        assertEquals(msg(R.string.new_order_dialog_delivery_rest_close), r.isDeliveryTimeValid(nowMillis(), c));
    }
}
