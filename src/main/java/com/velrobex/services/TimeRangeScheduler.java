/*
 * Turns a profile into two exact wake-up alarms, one for each edge of its time range.
 * scheduleProfile works out the end days and passes both edges to schedule, which finds the next
 * matching day and stores the request code, minute and day mask in the intent. scheduleTimeRange
 * reads those extras back from a fired intent, so setting the next alarm needs no profile.
 * cancelProfile rebuilds the same two request codes to find both alarms.
 */
package com.velrobex.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.velrobex.model.Profile;

import java.util.Calendar;

/**
 * Sets alarms at the start and the end minute of a profile's time range on its chosen days. Each
 * alarm broadcasts action_timerange_change, and when it fires the next one is set.
 */
public class TimeRangeScheduler {
    private static final String ACTION = "action_timerange_change";
    private static final String EXTRA_REQUEST = "extra_timerange_request";
    private static final String EXTRA_MINUTE = "extra_timerange_minute";
    private static final String EXTRA_DAYS = "extra_timerange_days";

    public static void scheduleProfile(Context context, Profile profile) {
        boolean[] days = profile.getDays();
        boolean[] endDays = days;

        // A range across midnight ends on the day after each chosen day
        if (profile.getEndTime() < profile.getStartTime()) {
            // Shifts the mask one day later: endDays[2] (Tuesday) takes days[1] (Monday), and
            // endDays[0] (Sunday) takes days[6] (Saturday).
            endDays = new boolean[7];
            for (int i = 0; i < 7; i++) {
                endDays[i] = days[(i + 6) % 7];
            }
        }

        schedule(context, requestCode(profile), profile.getStartTime(), days);
        schedule(context, requestCode(profile) + 1, profile.getEndTime(), endDays);
    }

    public static void cancelProfile(Context context, Profile profile) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // A pending intent matches on request code, action and package, not on extras, so this
        // bare intent finds the alarms that schedule set; FLAG_NO_CREATE yields null when none
        // exists.
        for (int request = requestCode(profile); request <= requestCode(profile) + 1; request++) {
            PendingIntent pending = PendingIntent.getBroadcast(context, request,
                    new Intent(ACTION).setPackage(context.getPackageName()), PendingIntent.FLAG_NO_CREATE);

            if (pending != null) {
                manager.cancel(pending);
                pending.cancel();
            }
        }
    }

    /**
     * Sets the next alarm of the time range whose alarm has just fired.
     */
    public static void scheduleTimeRange(Context context, Intent intent) {
        if (intent.hasExtra(EXTRA_DAYS)) {
            schedule(context, intent.getIntExtra(EXTRA_REQUEST, 0),
                    intent.getIntExtra(EXTRA_MINUTE, 0), intent.getBooleanArrayExtra(EXTRA_DAYS));
        }
    }

    private static int requestCode(Profile profile) {
        // The base is always even, so no start code ever equals an end code, which is one higher.
        return profile.getId().hashCode() * 2;
    }

    private static void schedule(Context context, int request, int minuteOfDay, boolean[] days) {
        Calendar now = Calendar.getInstance();
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, minuteOfDay / 60);
        next.set(Calendar.MINUTE, minuteOfDay % 60);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);

        // Days are indexed by Calendar.DAY_OF_WEEK - 1, Sunday first
        int day = 0;
        // Tries today and the next seven days. The eighth try is needed when today is the only
        // chosen day and its minute has passed: now Wednesday 10:00, minute 540, today's 9:00
        // fails and next Wednesday 9:00 matches with day 7.
        while (day < 8 && !(next.after(now) && days[next.get(Calendar.DAY_OF_WEEK) - 1])) {
            next.add(Calendar.DAY_OF_YEAR, 1);
            day++;
        }

        // Reached when no day in the mask is chosen, so no alarm is set.
        if (day == 8) {
            return;
        }

        Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REQUEST, request);
        intent.putExtra(EXTRA_MINUTE, minuteOfDay);
        intent.putExtra(EXTRA_DAYS, days);

        // FLAG_UPDATE_CURRENT puts the new extras into an existing pending intent, so the next
        // firing carries the current minute and days.
        PendingIntent pending = PendingIntent.getBroadcast(context, request, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.setExact(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), pending);
    }
}
