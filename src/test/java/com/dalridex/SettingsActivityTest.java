/*
 * Covers SettingsActivity's actions on Alert.mp3, opened from the list's first row: ringtone,
 * notification and alarm; assigning to a picked contact; sharing; and more apps. Results are read
 * back from several places: RingtoneManager's default URIs, the media rows titled Alert in both
 * volumes, the contact's custom_ringtone column and the latest toast. The media and contacts
 * providers come from AppStart.host, and one test replaces the media one with a provider that
 * refuses internal-volume updates.
 */
package com.dalridex;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;

import com.newAmazingringtones.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standins.MediaProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SettingsActivityTest extends AppTestBase {

    /** Opens SettingsActivity as the list's settings button does, for the first row (Alert.mp3). */
    static SettingsActivity openSettings() throws Exception {
        // Building the activity from the intent the settings button started gives SettingsActivity
        // the same extras as a real tap.
        MainActivity main = startMain();
        RingtoneListTest.row(main, 0).findViewById(R.id.btnSettings).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
    }

    /** Rows titled Alert in both volumes. */
    static int alertRows() {
        int rows = 0;
        // Counts across both volumes, so a test can tell a reused row from a newly inserted one.
        for (Uri volume : new Uri[]{MediaStore.Audio.Media.INTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI}) {
            rows += RuntimeEnvironment.getApplication().getContentResolver().query(volume, null, "title=?", new String[]{"Alert"}, null).getCount();
        }
        return rows;
    }

    static String titleOf(Uri audio) {
        // Queries the single-item URI and reads the TITLE column of its first row.
        Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(audio, null, null, null, null);
        row.moveToFirst();
        return row.getString(row.getColumnIndex(MediaStore.MediaColumns.TITLE));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void setAsRingtoneInsertsTheFileAndMakesItTheDefaultRingtone() throws Exception {
        SettingsActivity settings = openSettings();

        settings.findViewById(R.id.rlSetAsRingtone).performClick();

        // The default ringtone resolves to a row titled Alert, the file name without .mp3.
        assertEquals("Alert", titleOf(RingtoneManager.getActualDefaultRingtoneUri(settings, RingtoneManager.TYPE_RINGTONE)));
        assertEquals("'Alert' " + settings.getString(R.string.successfully_set_ringtone), toast());
    }

    @Test
    public void setAsNotificationAfterwardsUpdatesAndFindsTheSameRow() throws Exception {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.rlSetAsRingtone).performClick();

        // After the ringtone, setting a notification reuses the same row: both defaults are equal
        // and still one Alert row exists.
        settings.findViewById(R.id.rlSetAsNotification).performClick();

        assertEquals(RingtoneManager.getActualDefaultRingtoneUri(settings, RingtoneManager.TYPE_RINGTONE),
                RingtoneManager.getActualDefaultRingtoneUri(settings, RingtoneManager.TYPE_NOTIFICATION));
        assertEquals(1, alertRows());
        assertEquals("'Alert' " + settings.getString(R.string.successfully_set_notification), toast());
    }

    @Test
    public void setAsAlarmMakesItTheDefaultAlarm() throws Exception {
        SettingsActivity settings = openSettings();

        settings.findViewById(R.id.rlSetAsAlarm).performClick();

        assertEquals("Alert", titleOf(RingtoneManager.getActualDefaultRingtoneUri(settings, RingtoneManager.TYPE_ALARM)));
        assertEquals("'Alert' " + settings.getString(R.string.successfully_set_alarm), toast());
    }

    @Test
    public void twoRowsWithTheTitleStillGiveTheRingtoneAndNoThirdRow() throws Exception {
        SettingsActivity settings = openSettings();
        ContentValues twin = new ContentValues();
        twin.put(MediaStore.MediaColumns.TITLE, "Alert");
        // Two Alert rows already sit in the external volume. Setting the ringtone still succeeds,
        // adds no third row, and the count stays 2.
        settings.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, twin);
        settings.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, twin);

        settings.findViewById(R.id.rlSetAsRingtone).performClick();

        assertEquals("'Alert' " + settings.getString(R.string.successfully_set_ringtone), toast());
        assertEquals("Alert", titleOf(RingtoneManager.getActualDefaultRingtoneUri(settings, RingtoneManager.TYPE_RINGTONE)));
        assertEquals(2, alertRows());
    }

    /** The phone's media provider as an ordinary app meets it: updates of the internal volume are refused. */
    public static class InternalVolumeRefusesUpdates extends MediaProvider {
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            if (uri.getPathSegments().get(0).equals("internal")) {
                throw new SecurityException("No write access to the internal volume");
            }
            return super.update(uri, values, selection, selectionArgs);
        }
    }

    @Test
    public void whereTheInternalVolumeRefusesUpdatesTheExternalRowIsReused() throws Exception {
        SettingsActivity settings = openSettings();
        // Installed after settings opened, so only the click below meets the refusing provider.
        // The external Alert row then serves the ringtone and later the contact, and no other
        // Alert row appears.
        Robolectric.setupContentProvider(InternalVolumeRefusesUpdates.class, "media");
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.TITLE, "Alert");
        Uri external = settings.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);

        settings.findViewById(R.id.rlSetAsRingtone).performClick();
        assertEquals(external.getPath(), RingtoneManager.getActualDefaultRingtoneUri(settings, RingtoneManager.TYPE_RINGTONE).getPath());

        assertEquals(external.getPath(), Uri.parse(pickContact(settings, "Di", Activity.RESULT_OK)).getPath());
        assertEquals(1, alertRows());
    }

    @Test
    public void storageNotWritableShowsTheStorageError() throws Exception {
        SettingsActivity settings = openSettings();
        // Set after opening, so the click finds storage unmounted and shows sdcard_error.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_UNMOUNTED);

        settings.findViewById(R.id.rlSetAsRingtone).performClick();

        assertEquals(settings.getString(R.string.sdcard_error), toast());
    }

    /** Picks a new contact named name through the picker the row opens. */
    static String pickContact(SettingsActivity settings, String name, int resultCode) {
        // Inserts the contact first so the picker's result can name an existing row.
        ContentValues contact = new ContentValues();
        contact.put(Contacts.DISPLAY_NAME, name);
        Uri picked = settings.getContentResolver().insert(Contacts.CONTENT_URI, contact);
        settings.findViewById(R.id.rlSetAsContact).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        // The result is delivered under the request code the activity used, and the test requires
        // this value and ACTION_PICK.
        assertEquals(73729, picker.requestCode);
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        shadowOf(settings).receiveResult(picker.intent, resultCode, new Intent().setData(picked));
        Cursor c = settings.getContentResolver().query(picked, null, null, null, null);
        c.moveToFirst();
        // Returns the contact's custom_ringtone, which stays null when nothing was assigned.
        return c.getString(c.getColumnIndex("custom_ringtone"));
    }

    @Test
    public void aPickedContactGetsTheRingtone() throws Exception {
        SettingsActivity settings = openSettings();

        String ringtone = pickContact(settings, "Ana", Activity.RESULT_OK);

        assertEquals("Alert", titleOf(Uri.parse(ringtone)));
        // Toast format: the two strings around the title, then the contact's name.
        assertEquals(settings.getString(R.string.successfully_assign_to_1) + " Alert "
                + settings.getString(R.string.successfully_assign_to_2) + " Ana", toast());
    }

    @Test
    public void aContactGetsTheRowThatIsAlreadyThere() throws Exception {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.rlSetAsRingtone).performClick();

        // After the ringtone, a contact gets the same row's path, and the Alert row count stays 1.
        String ringtone = pickContact(settings, "Bo", Activity.RESULT_OK);

        assertEquals(RingtoneManager.getActualDefaultRingtoneUri(settings, RingtoneManager.TYPE_RINGTONE).getPath(), Uri.parse(ringtone).getPath());
        assertEquals(1, alertRows());
    }

    @Test
    public void aCancelledPickChangesNothing() throws Exception {
        SettingsActivity settings = openSettings();

        // A cancelled pick leaves custom_ringtone null and shows no toast.
        assertNull(pickContact(settings, "Cy", Activity.RESULT_CANCELED));
        assertNull(toast());
    }

    @Test
    public void aContactThatIsGoneShowsTheContactError() throws Exception {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.rlSetAsContact).performClick();
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;

        // Contact id 99 was never inserted, so the lookup fails and the contact error toast shows.
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(Contacts.CONTENT_URI, "99")));

        assertEquals(settings.getString(R.string.error_setting_ringtone_to_contact), toast());
    }

    @Test
    public void shareOffersTheStoreLinkOrShowsTheShareError() throws Exception {
        SettingsActivity settings = openSettings();

        // Share opens a chooser whose wrapped intent carries the Play Store https link of the
        // app's package.
        settings.findViewById(R.id.rlShareApp).performClick();

        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.newAmazingringtones", share.getStringExtra(Intent.EXTRA_TEXT));

        // With unresolvable intents throwing, the chooser cannot start and the share_error toast
        // shows.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        settings.findViewById(R.id.rlShareApp).performClick();
        assertEquals(settings.getString(R.string.share_error), toast());
    }

    @Test
    public void moreAppsOpensTheMarketSearch() throws Exception {
        SettingsActivity settings = openSettings();

        settings.findViewById(R.id.rlMoreApps).performClick();

        assertEquals("market://search?q=pub:" + settings.getString(R.string.moreAppsChannel), shadowOf(settings).getNextStartedActivity().getData().toString());
    }

    @Test
    public void withoutAMarketMoreAppsFallsBackToTheWebAndElseShowsTheStoreError() throws Exception {
        SettingsActivity settings = openSettings();
        // With no app for either the market search or the web fallback, the click ends in the
        // gp_error toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        settings.findViewById(R.id.rlMoreApps).performClick();
        assertEquals(settings.getString(R.string.gp_error), toast());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:" + settings.getString(R.string.moreAppsChannel)));
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Registering a browser for the web URL lets the fallback resolve, so the second click
        // starts it.
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(web, browser);
        settings.findViewById(R.id.rlMoreApps).performClick();
        assertEquals(web.getData(), shadowOf(settings).getNextStartedActivity().getData());
    }
}
