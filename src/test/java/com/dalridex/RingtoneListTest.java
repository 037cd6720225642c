/*
 * Drives MainActivity's ringtone rows. Taps play and stop through the static mediaPlayer, the
 * adapter's playingPosition and the play/stop button image; the tests also cover a locked row's
 * toast, the volume seek bar, and the settings button. The media player reports 1500 ms for every
 * sound, as AppStart.host sets it, and the end-of-sound test depends on that length.
 */
package com.dalridex;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.newAmazingringtones.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RingtoneListTest extends AppTestBase {

    /** The list's own row at position, scrolled to and laid out. */
    static View row(MainActivity activity, int position) {
        // ListView only creates visible rows, so the list is first scrolled to the position. The
        // child index is then the position minus the first visible one.
        activity.ringtoneList.setSelection(position);
        idle();
        return activity.ringtoneList.getChildAt(position - activity.ringtoneList.getFirstVisiblePosition());
    }

    static int buttonImage(View row) {
        // The resource id the button's drawable was made from tells the play image from the stop
        // image.
        return shadowOf(((ImageView) row.findViewById(R.id.btnPlay)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tappingAnUnlockedRowPlaysItMovesTheProgressAndASecondTapStops() throws Exception {
        MainActivity activity = startMain();

        row(activity, 1).performClick();
        // 600 ms of looper time lets the progress updates run while the sound plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertTrue(MainActivity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.btn_stop_selector, buttonImage(row(activity, 1)));
        assertTrue(((ProgressBar) row(activity, 1).findViewById(R.id.ringtoneProgress)).getProgress() > 0);

        row(activity, 1).findViewById(R.id.btnPlay).performClick();

        assertFalse(MainActivity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.btn_play_selector, buttonImage(row(activity, 1)));
    }

    @Test
    public void theEndOfTheSoundStopsAndResetsTheButton() throws Exception {
        MainActivity activity = startMain();

        row(activity, 0).performClick();
        // Two seconds pass the 1500 ms length, so the completion runs: playback stops,
        // playingPosition goes back to -1 and the button shows play again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertFalse(MainActivity.mediaPlayer.isPlaying());
        assertEquals(-1, MainActivity.ringtoneAdapter.playingPosition);
        assertEquals(R.drawable.btn_play_selector, buttonImage(row(activity, 0)));
    }

    @Test
    public void aLockedRowShowsTheLockedToastAndPlaysNothing() throws Exception {
        MainActivity activity = startMain();

        row(activity, 3).performClick();

        assertEquals(activity.getString(R.string.ringtone_locked), ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.mediaPlayer.isPlaying());
    }

    @Test
    public void theSeekBarSetsTheMusicVolume() throws Exception {
        MainActivity activity = startMain();

        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(5);

        assertEquals(5, activity.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void theSettingsButtonOpensSettingsForThatFileOnce() throws Exception {
        MainActivity activity = startMain();

        // Two taps in a row: only the first (row 2, Chime.mp3) starts SettingsActivity, and the
        // second starts nothing.
        row(activity, 2).findViewById(R.id.btnSettings).performClick();
        row(activity, 1).findViewById(R.id.btnSettings).performClick();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Chime.mp3", started.getStringExtra("ringtoneNameWithExtension"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
