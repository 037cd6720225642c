/*
 * Schedules and cancels one wakeup broadcast to AlarmReceiver, with a delay of 14, 24 or 34 hours
 * chosen from the hour of day. scheduleAlarm keeps the AlarmManager and PendingIntent in fields.
 * cancelAlarm does not need them: it rebuilds an equal PendingIntent (same receiver, action and
 * request code 0) that matches the pending alarm, then clears both fields.
 */
package com.dalridex;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.Calendar;

public class AlarmScheduler {

    public AlarmManager alarmManager;
    public PendingIntent alarmIntent;
    public Context context;

    public AlarmScheduler(Context context) {
        this.context = context;
    }

    public void scheduleAlarm() {
        final Calendar calendarToTrigger = Calendar.getInstance();
        calendarToTrigger.add(Calendar.SECOND, 10);

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(context.getPackageName());

        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        //delay depends on the current hour
        int hour = calendarToTrigger.get(Calendar.HOUR_OF_DAY);
        int windowDuration = 14;//hrs

        // The hour is read 10 seconds ahead. 08:00 gives 34 hours (18:00 the next day), 15:00
        // gives 24, and 21:00 gives 14 (11:00 the next day).
        if (hour < 10) {
            windowDuration = 34;
        } else {
            if (hour < 20) {
                windowDuration = 24;
            } else {
                windowDuration = 14;
            }
        }

        //schedule the alarm
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + windowDuration * AlarmManager.INTERVAL_HOUR, alarmIntent);
    }

    public void cancelAlarm() {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class).setAction(context.getPackageName()), 0));
        alarmIntent = null;
        alarmManager = null;
    }
}
