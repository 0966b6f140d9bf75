/*
 * Chooses a fixed zone offset so the local clock reads the requested time; reset restores the
 * default zone captured when the class loads.
 */
package com.velrobex;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Sets the local time of day that Calendar.getInstance() reports, through the default time zone.
 */
public final class TestClock {
    private static final TimeZone ORIGINAL = TimeZone.getDefault();

    public static void setLocalTime(int hour, int minute) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int utcMinutes = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
        // Offset lies in 0..1439 minutes: UTC 23:00 with target 01:30 gives ((90 - 1380) % 1440 +
        // 1440) % 1440 = 150, i.e. UTC+2:30.
        int offset = ((hour * 60 + minute - utcMinutes) % 1440 + 1440) % 1440;
        TimeZone.setDefault(new SimpleTimeZone(offset * 60000, "test"));
    }

    public static void reset() {
        TimeZone.setDefault(ORIGINAL);
    }
}
