/*
 * Exercises the remote latest-apps list. Each test starts LatestAppsServer as the proxy, on either
 * the stubs/apps.example tree or a temporary site built by serveList. It then drives MainActivity,
 * IntertitialActivity, BitmapScaler or LatestAppsParser directly. stopServer stops the server
 * after every test. The checks cover: where the other apps' rows sit in the list; title language;
 * how the parser drops this app's entry or the last one; the interstitial's icon, package and
 * closing; and the fallback to the local list when the XML is gone.
 */
package com.dalridex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.ironsource.mobilcore.MobileCore;
import com.newAmazingringtones.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import ads.BitmapScaler;

import standins.LatestAppsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RemoteListTest extends AppTestBase {

    /**
     * The path under the served root that holds latestapps.xml and icons/. ICONS is the URL prefix
     * the XML gives for icons on the apps.example host.
     */
    static final String SITE = "content/LiveWallpapersAndBackgrounds/";
    static final String ICONS = "http://apps.example/" + SITE + "icons/";
    LatestAppsServer server;

    /**
     * Runs after every test, including those that never called serve, hence the null check.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    void serve(File root) throws Exception {
        server = new LatestAppsServer(root);
        server.useAsProxy();
    }

    /** Serves a site of its own: latestApps with attributes, the given latestApp elements, and the sunset icon. */
    File serveList(String attributes, String... apps) throws Exception {
        // Only sunset_wallpapers.png is copied. Any other icon the XML names is missing from the
        // site, which the interstitial tests use to make a download fail.
        File root = Files.createTempDirectory("site").toFile();
        new File(root, SITE + "icons").mkdirs();
        Files.copy(new File("stubs/apps.example/" + SITE + "icons/sunset_wallpapers.png").toPath(), new File(root, SITE + "icons/sunset_wallpapers.png").toPath());
        StringBuilder xml = new StringBuilder("<latestApps " + attributes + ">");
        for (String app : apps) {
            xml.append(app);
        }
        Files.write(new File(root, SITE + "latestapps.xml").toPath(), xml.append("</latestApps>").toString().getBytes("UTF-8"));
        serve(root);
        return root;
    }

    static String app(String id, String titles) {
        return "<latestApp appIconLink=\"" + ICONS + id + ".png\" marketLink=\"market://details?id=" + id + "\"><appTitle " + titles + "/></latestApp>";
    }

    /**
     * Attribute text for latestApps: the first interstitial uses the sunset icon and marketId, and
     * its alternative uses the ocean icon and altMarketId.
     */
    static String interstitial(String marketId, String altMarketId) {
        return "firstInterstitialIconLink=\"" + ICONS + "sunset_wallpapers.png\" firstInterstitialMarketLink=\"market://details?id=" + marketId
                + "\" firstInterstitialAltIconLink=\"" + ICONS + "ocean_sounds.png\" firstInterstitialAltMarketLink=\"market://details?id=" + altMarketId + "\"";
    }

    /**
     * Parses synchronously on the test thread. It returns null if parseLatestApps throws an
     * Exception; a result other than 1 raises an AssertionError, which is not caught.
     */
    static LatestAppsParser parse(LatestAppsParser.CompletionListener listener) {
        LatestAppsParser parser = new LatestAppsParser(RuntimeEnvironment.getApplication(), listener);
        try {
            assertEquals(Integer.valueOf(1), parser.parseLatestApps(RuntimeEnvironment.getApplication()));
        } catch (Exception e) {
            return null;
        }
        return parser;
    }

    @Test
    public void theOtherAppsStandBetweenUnlockedAndLockedRowsAndOpenTheirMarketPage() throws Exception {
        serve(new File("stubs/apps.example"));
        MainActivity main = startMain();

        // Expected order: the three unlocked local rows, then the three remote apps, then the
        // locked rows from Ding.mp3 on.
        String[] titles = new String[9];
        for (int i = 0; i < 9; i++) {
            titles[i] = main.ringtones.get(i).title;
        }
        assertEquals(Arrays.asList("Alert.mp3", "Bell.mp3", "Chime.mp3", "Sunset Wallpapers", "Ocean Sounds", "Forest Clock",
                "Ding.mp3", "Echo.mp3", "Flute.mp3"), Arrays.asList(titles));
        View link = RingtoneListTest.row(main, 4);
        ImageView icon = link.findViewById(R.id.imgAppIcon);
        // Waits until the icon download replaces the ic_launcher placeholder, so the row is fully
        // bound before the click.
        runUntil(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.ic_launcher);

        link.performClick();
        assertEquals("market://details?id=com.example.oceansounds",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString());

        // checkActivities(true) makes starting an unresolvable intent throw. The second click
        // therefore lands in the catch and shows gp_error.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        link.performClick();
        assertEquals(main.getString(R.string.gp_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theListDecidesTheStartAndExitAds() throws Exception {
        // "YES" turns the start ad on, so with no network filling MobileCore records APP_START.
        // "no" turns the exit ad off, so back finishes at once with no APP_EXIT.
        serveList("fbInterstitialOnStart=\"YES\" fbInterstitialOnExit=\"no\"", app("com.example.a", "en=\"A\""), app("com.newAmazingringtones", "en=\"Own\""));
        MainActivity main = startMain();
        idle();
        assertEquals(Arrays.asList(MobileCore.AD_UNIT_SHOW_TRIGGER.APP_START), MobileCore.shownTriggers);

        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertFalse(MobileCore.shownTriggers.contains(MobileCore.AD_UNIT_SHOW_TRIGGER.APP_EXIT));
    }

    @Test
    public void theInterstitialShowsTheIconOpensItsMarketPageAndClosesWhenTheAppStops() throws Exception {
        serve(new File("stubs/apps.example"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        runUntil(() -> main.get().ringtoneList.getAdapter() != null);

        // With the stub site, finishing the list load also makes MainActivity start
        // IntertitialActivity.
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(IntertitialActivity.class.getName(), opened.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(IntertitialActivity.class, opened).setup().get();
        ImageView image = shown.findViewById(R.id.imgInterstitial);
        // The image must show exactly the parser's static bitmap, not a copy.
        assertEquals(LatestAppsParser.interstitialBitmap, ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap());

        image.performClick();
        assertEquals("market://details?id=com.example.sunsetwallpapers", shadowOf(shown).getNextStartedActivity().getData().toString());
        assertTrue(shown.isFinishing());

        // A second instance checks closing: stopping MainActivity sends the finish broadcast, and
        // the idle delivers it.
        Activity again = Robolectric.buildActivity(IntertitialActivity.class, opened).setup().get();
        main.pause().stop();
        idle();
        assertTrue(again.isFinishing());
    }

    @Test
    public void theInterstitialIconIsScaledByItsLongerSideAndStaysDrawable() throws Exception {
        // 300x150 with a 300x300 limit: the longer side already fits, so the width stays 300 and
        // the result is not recycled. copy(..., false) makes the input immutable.
        Bitmap fitting = Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
        Bitmap same = BitmapScaler.scaleBitmap(RuntimeEnvironment.getApplication(), fitting, 300, 300);
        assertFalse(same.isRecycled());
        assertEquals(300, same.getWidth());

        // 400x800 into 200x200: the longer side, 800, becomes 200, a factor of 0.25, so the width
        // goes from 400 to 100.
        Bitmap portrait = BitmapScaler.scaleBitmap(RuntimeEnvironment.getApplication(), Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888), 200, 200);
        assertEquals(100, portrait.getWidth());
        assertEquals(200, portrait.getHeight());
    }

    @Test
    public void leavingTheScreenWhileTheListLoadsDoesNotCrash() throws Exception {
        serve(new File("stubs/apps.example"));
        // Holding AsyncTask's serial executor keeps the list task queued until the activity is
        // destroyed and its windows closed. Releasing it afterwards makes the task finish on a
        // dead screen; the test passes if that does not throw.
        CountDownLatch busy = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause().stop().destroy();
        // Android removes the activity's windows once it is destroyed
        android.view.WindowManagerGlobal.getInstance().closeAll(main.get().getActivityToken(), "MainActivity", "Activity");

        busy.countDown();
        runUntil(() -> main.get().ringtoneList.getAdapter() != null);
    }

    @Test
    public void theParserLeavesThisAppOutElseDropsTheLastEntry() throws Exception {
        // Case one: this app's own entry in the middle is removed, and both others stay.
        serveList("", app("com.example.a", "en=\"A\""), app("com.newAmazingringtones", "en=\"Own\""), app("com.example.b", "en=\"B\""));
        assertEquals(Arrays.asList("market://details?id=com.example.a", "market://details?id=com.example.b"), parse(null).marketLinks);

        stopServer();
        // Case two: without this app's entry, the last entry (b) is dropped instead, from both
        // marketLinks and iconLinks.
        serveList("", app("com.example.a", "en=\"A\""), app("com.example.b", "en=\"B\""));
        LatestAppsParser parser = parse(null);
        assertEquals(Arrays.asList("market://details?id=com.example.a"), parser.marketLinks);
        assertEquals(Arrays.asList(ICONS + "com.example.a.png"), parser.iconLinks);
    }

    @Test
    @Config(qualifiers = "fr")
    public void titlesTakeThePhonesLanguageElseEnglish() throws Exception {
        // Phone in French. Clock's fr title is empty, so English is used; Bell has Cloche.
        // localize with only de and en returns en, not de.
        serveList("", app("com.example.a", "en=\"Clock\" fr=\"\" de=\"Uhr\""), app("com.example.b", "en=\"Bell\" fr=\"Cloche\""),
                app("com.newAmazingringtones", "en=\"Own\""));
        MainActivity main = startMain();

        assertEquals("Clock", main.ringtones.get(3).title);
        assertEquals("Cloche", main.ringtones.get(4).title);
        HashMap<String, String> german = new HashMap<>();
        german.put("de", "Uhr");
        german.put("en", "Clock");
        assertEquals("Clock", main.new ConfigLoadTask().localize(german));
    }

    @Test
    public void anInterstitialNamingThisAppUsesTheAltOneAndASavedIconIsReused() throws Exception {
        // The first interstitial names this app, so the parser takes the alternative: the ocean
        // icon and com.example.ocean. The site lacks ocean_sounds.png, so the copy saved under
        // filesDir/com.newAmazingringtones/interstitial/ has to serve.
        serveList(interstitial("com.newAmazingringtones", "com.example.ocean"), app("com.example.a", "en=\"A\""), app("com.newAmazingringtones", "en=\"Own\""));
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "com.newAmazingringtones/interstitial/ocean_sounds.png");
        saved.getParentFile().mkdirs();
        Files.copy(new File("stubs/apps.example/" + SITE + "icons/ocean_sounds.png").toPath(), saved.toPath());
        boolean[] ready = {false};

        assertNotNull("the saved copy serves: the site has no ocean_sounds.png", parse(() -> ready[0] = true));

        assertTrue(ready[0]);
        assertNotNull(LatestAppsParser.interstitialBitmap);
        assertEquals("com.example.ocean", UIApplication.prefs.getString("interstitialAdPackageName", null));
    }

    @Test
    public void aFailedIconDownloadGivesNoInterstitialAndAFailedListGivesTheLocalList() throws Exception {
        File root = serveList(interstitial("com.newAmazingringtones", "com.example.ocean"), app("com.example.a", "en=\"A\""), app("com.newAmazingringtones", "en=\"Own\""));
        // The listener fails the test if called. The ocean icon is neither served nor saved here,
        // so parsing returns -1, sets interstitialFailed and leaves no bitmap.
        LatestAppsParser parser = new LatestAppsParser(RuntimeEnvironment.getApplication(), () -> { throw new AssertionError("no icon, no interstitial"); });
        assertEquals(Integer.valueOf(-1), parser.parseLatestApps(RuntimeEnvironment.getApplication()));
        assertTrue(parser.interstitialFailed);
        assertNull(LatestAppsParser.interstitialBitmap);

        // Without the XML the list load fails: MainActivity shows the 6 local rows and starts no
        // interstitial.
        new File(root, SITE + "latestapps.xml").delete();
        MainActivity main = startMain();
        assertEquals(6, main.ringtones.size());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
