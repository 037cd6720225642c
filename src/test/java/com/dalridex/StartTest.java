/*
 * Checks the first start of the main screen: six ringtone rows with the first three unlocked, a
 * bundled asset copied to the app's external files folder, an alarm set and the title shown, and a
 * toast when external storage is missing.
 */
package com.dalridex;

import android.app.Application;
import android.os.Environment;

import com.newAmazingringtones.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void listShowsUnlockedRowsBeforeLockedOnesAndFirstRunCopiesAndSchedules() throws Exception {
        MainActivity activity = startMain();

        // With six rows, indexes 0 to 2 are expected unlocked and 3 to 5 locked, so unlocked rows
        // must come first in the list.
        assertEquals(6, activity.ringtones.size());
        for (int i = 0; i < 6; i++) {
            LockableItem.LockState expected = i < 3 ? LockableItem.LockState.UNLOCKED : LockableItem.LockState.LOCKED;
            assertEquals(expected, activity.ringtones.get(i).lockState);
        }
        assertEquals("Alert.mp3", activity.ringtones.get(0).title);
        // The size column holds the asset's length in whole kilobytes, truncated by integer
        // division: a 5,000-byte file shows "4".
        assertEquals(String.valueOf(new File("src/main/assets/ringtones/Alert.mp3").length() / 1024), activity.ringtones.get(0).sizeOrIconLink);
        // The first run copies the assets out to external files and sets the unlock alarm.
        assertTrue(new File(activity.getExternalFilesDir(null), "Flute.mp3").isFile());
        assertFalse(shadowOf(activity.getSystemService(android.app.AlarmManager.class)).getScheduledAlarms().isEmpty());
        assertEquals("RINGTONES", activity.<android.widget.TextView>findViewById(R.id.txtTitle).getText().toString());
    }

    @Test
    public void storageNotMountedShowsSdcardError() throws Exception {
        // Set before startMain so the start already finds storage removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Application app = RuntimeEnvironment.getApplication();

        startMain();

        assertEquals(app.getString(R.string.sdcard_error), ShadowToast.getTextOfLatestToast());
    }
}
