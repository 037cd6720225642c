/*
 * Advances a ringtone unlock progress each time the app's own alarm fires, and re-arms that alarm
 * after a reboot. The progress value brojac comes from the counter file when storage is mounted,
 * otherwise from the "Brojac" preference. An alarm whose action equals the package name posts a
 * notification that opens MainActivity, marks items 0 through brojac UNLOCKED in
 * UIApplication.ringtoneItems, refreshes MainActivity's static adapter, increments brojac,
 * reschedules through AlarmScheduler while it stays below UIApplication.ringtoneCount, and saves
 * the new value to both the preference and the file.
 */
package com.dalridex;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.newAmazingringtones.R;

public class AlarmReceiver extends BroadcastReceiver
{
	/**
	 * Assigned at the start of every onReceive before any use, so no earlier value is relied on.
	 */
	int brojac;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (UIApplication.isStorageMounted())
		{
			try
			{
				// A file value at or above the stored "Brojac" preference is replaced by that
				// preference; a missing or unparsable file lands in the catch and uses the
				// preference too.
				String count = ((UIApplication) context.getApplicationContext()).readCounterFile();
				brojac = Integer.parseInt(count);

				if (brojac >= UIApplication.prefs.getInt("Brojac", UIApplication.ringtoneCount + UIApplication.lockedRingtoneCount))
				{
					brojac = UIApplication.prefs.getInt("Brojac", UIApplication.ringtoneCount - UIApplication.lockedRingtoneCount);
				}
			}
			catch (Exception e1)
			{
				brojac = UIApplication.prefs.getInt("Brojac", UIApplication.ringtoneCount - UIApplication.lockedRingtoneCount);
			}
		}
		else
		{
			brojac = UIApplication.prefs.getInt("Brojac", UIApplication.ringtoneCount - UIApplication.lockedRingtoneCount);
		}

		// Once brojac reaches ringtoneCount, e.g. 10 of 10, the receiver does nothing for either
		// action, so no further alarm is scheduled.
		if (brojac <= UIApplication.ringtoneCount - 1)
		{
			if (intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED") || intent.getAction().equalsIgnoreCase(context.getPackageName()))
			{
				if (intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED"))
				{
					if (brojac <= UIApplication.ringtoneCount - 1)
					{
						// Alarms are cleared by a reboot, so the boot broadcast sets the next one
						// again; cancelling first leaves a single pending alarm.
						AlarmScheduler alarmSchedule = new AlarmScheduler(context);
						alarmSchedule.cancelAlarm();
						alarmSchedule.scheduleAlarm();
					}
				}
				else if (intent.getAction().equalsIgnoreCase(context.getPackageName()))
				{
					Intent intentNotif = new Intent(context, MainActivity.class);
					intentNotif.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentNotif, PendingIntent.FLAG_UPDATE_CURRENT);
					NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

					NotificationCompat.Builder builder = new NotificationCompat.Builder(context).
							setSmallIcon(R.drawable.ic_launcher).
							setContentTitle(context.getString(R.string.notif_title)).
							setContentText(context.getString(R.string.notif_text)).
							setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL);
					builder.setContentIntent(pendingIntent);
					builder.addAction(R.drawable.ic_launcher, context.getString(R.string.notif_icon_text), pendingIntent);
					// The fixed id 1250 replaces an earlier notification instead of stacking a new
					// one.
					manager.notify(1250, builder.build());

					if (UIApplication.ringtoneItems != null && UIApplication.ringtoneItems.size() > 0 && UIApplication.ringtoneItems.size() <= UIApplication.ringtoneCount)
					{
						// With brojac 3, items 0 to 3 become UNLOCKED; the adapter holds these
						// same objects, so notifying it redraws the rows.
						for (int i = 0; i < brojac + 1; i++)
						{
							UIApplication.ringtoneItems.get(i).lockState = LockableItem.LockState.UNLOCKED;
						}

						if (MainActivity.ringtoneAdapter != null)
						{
							MainActivity.ringtoneAdapter.notifyDataSetChanged();
						}
					}

					AlarmScheduler alarmSchedule = new AlarmScheduler(context);
					// With ringtoneCount 10, brojac 8 becomes 9 and another alarm is set; 9
					// becomes 10 and none is, ending the cycle.
					brojac++;

					if (brojac <= UIApplication.ringtoneCount - 1)
					{
						alarmSchedule.cancelAlarm();
						alarmSchedule.scheduleAlarm();
					}

					UIApplication.prefsEditor.putInt("Brojac", brojac);
					UIApplication.prefsEditor.commit();
					UIApplication.prefsEditor.apply();

					if (UIApplication.isStorageMounted())
					{
						((UIApplication) context.getApplicationContext()).writeCounterFile(String.valueOf(brojac));
					}
				}
			}
		}
	}
}
