/*
 * Tests the unlock counter. Each alarm posts a notification, unlocks one more row, stores the
 * count in the "Brojac" preference and in a counter file, then sets the next alarm until all six
 * rows are unlocked. A boot broadcast sets the alarm again without changing the count. Both the
 * start and the alarm read the count from the file and fall back to the preference. The helpers
 * read the shared static state of UIApplication, so checks work without an activity.
 */
package com.dalridex;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;

import com.newAmazingringtones.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UnlockAlarmTest extends AppTestBase {

    /**
     * Casts the running Application, so the tests' app must be a UIApplication.
     */
    static UIApplication app() {
        return (UIApplication) RuntimeEnvironment.getApplication();
    }

    static ShadowAlarmManager alarms() {
        return shadowOf(app().getSystemService(AlarmManager.class));
    }

    /**
     * Counts over the shared UIApplication.ringtoneItems, which loadRingtones refills, not an
     * activity's copy.
     */
    static int unlockedRows() {
        int count = 0;
        for (LockableItem item : UIApplication.ringtoneItems) {
            if (item.lockState == LockableItem.LockState.UNLOCKED) {
                count++;
            }
        }
        return count;
    }

    /** Fires the next alarm the app has set, as the host would: its broadcast, then the looper. */
    static void fireAlarm() throws Exception {
        // getNextScheduledAlarm takes the alarm off the shadow's list, so a later peek that finds
        // one sees only an alarm set since.
        alarms().getNextScheduledAlarm().operation.send();
        idle();
    }

    /**
     * A null argument leaves that store untouched, so a test can set the file alone, the
     * preference alone, or both.
     */
    static void storeCounter(String file, Integer preference) {
        if (file != null) {
            app().writeCounterFile(file);
        }
        if (preference != null) {
            UIApplication.prefsEditor.putInt("Brojac", preference).commit();
        }
    }

    /**
     * Reloads the list as a start would, reading the counter that was just stored.
     */
    static void startWithCounter(String file, Integer preference) {
        storeCounter(file, preference);
        app().loadRingtones(app(), "ringtones", ".mp3");
    }

    @Test
    public void theAlarmNotifiesUnlocksTheNextRowStoresTheCounterAndSetsTheNextAlarm() throws Exception {
        MainActivity activity = startMain();

        fireAlarm();

        Notification notification = shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(app().getString(R.string.notif_title), shadowOf(notification).getContentTitle());
        assertEquals(app().getString(R.string.notif_text), shadowOf(notification).getContentText());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(LockableItem.LockState.UNLOCKED, activity.ringtones.get(3).lockState);
        // Three rows start unlocked, so one alarm brings the count to 4, and row index 3 is the
        // one unlocked.
        assertEquals(4, unlockedRows());
        assertEquals(4, UIApplication.prefs.getInt("Brojac", -1));
        assertEquals("4", app().readCounterFile());
        assertNotNull(alarms().peekNextScheduledAlarm());

        // A reload still gives 4, so the stored counter persists.
        app().loadRingtones(app(), "ringtones", ".mp3");
        assertEquals(4, unlockedRows());
    }

    @Test
    public void afterTheLastRingtoneNoAlarmIsSetAndFurtherAlarmsDoNothing() throws Exception {
        startMain();
        // A file count of 5 leaves one row locked; the alarm raises the count to 6, which covers
        // every row, so no alarm follows.
        startWithCounter("5", null);

        fireAlarm();

        assertEquals(6, unlockedRows());
        assertEquals(6, UIApplication.prefs.getInt("Brojac", -1));
        assertNull(alarms().peekNextScheduledAlarm());

        // An alarm broadcast sent by hand after the last unlock adds no notification and leaves
        // the file at "6".
        app().sendBroadcast(new Intent(app().getPackageName()).setClass(app(), AlarmReceiver.class));
        idle();
        assertEquals(1, shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications().size());
        assertEquals("6", app().readCounterFile());
    }

    @Test
    public void bootSetsTheAlarmAgainWithoutTouchingTheCounter() throws Exception {
        startMain();

        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app(), AlarmReceiver.class));
        idle();

        // Exactly one alarm is set; the file keeps the "3" from the first start and the preference
        // stays unset, reading the -1 default.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals("3", app().readCounterFile());
        assertEquals(-1, UIApplication.prefs.getInt("Brojac", -1));
        assertTrue(shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void theStartTakesTheCounterFromTheFileElseFromThePreference() {
        startWithCounter("5", 4);
        assertEquals(5, unlockedRows());

        // 9 is past the six rows, so the preference's 4 is taken.
        startWithCounter("9", 4);
        assertEquals("a counter past every ringtone falls back to the preference", 4, unlockedRows());

        // A file count of 1 is raised to the three rows that start unlocked, and "3" is written
        // back.
        startWithCounter("1", null);
        assertEquals("never fewer than the ringtones that start unlocked", 3, unlockedRows());
        assertEquals("3", app().readCounterFile());

        // Deletes the counter file, external storage/<package>/.<package>_nc.dat, so only the
        // preference remains; the load then writes "4" to the file.
        new java.io.File(Environment.getExternalStorageDirectory(), app().getPackageName() + "/." + app().getPackageName() + "_nc.dat").delete();
        startWithCounter(null, 4);
        assertEquals(4, unlockedRows());
        assertEquals("4", app().readCounterFile());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed, the preference's 2 is used as it stands, below the three rows that
        // start unlocked.
        startWithCounter(null, 2);
        assertEquals(2, unlockedRows());
    }

    @Test
    public void theAlarmTakesTheCounterFromTheFileElseFromThePreference() throws Exception {
        startMain();
        // File 4, preference 2: the alarm stores 2 + 1 = 3.
        storeCounter("4", 2);
        fireAlarm();
        assertEquals("the file's counter passes the stored one: the preference wins", 3, UIApplication.prefs.getInt("Brojac", -1));

        // Now file 1, preference 3: the file is taken, giving 1 + 1 = 2.
        storeCounter("1", null);
        fireAlarm();
        assertEquals("the file's counter is below the stored one", 2, UIApplication.prefs.getInt("Brojac", -1));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        UIApplication.prefsEditor.putInt("Brojac", 4).commit();
        // Without storage, preference 4 gives 5, and the file keeps the "2" from the last alarm.
        fireAlarm();
        assertEquals(5, UIApplication.prefs.getInt("Brojac", -1));
        assertEquals("the file is left alone while storage is away", "2", readFileDirectly());
    }

    /**
     * Leaves storage mounted after reading.
     */
    static String readFileDirectly() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return app().readCounterFile();
    }
}
