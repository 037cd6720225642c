/*
 * Checks AdManager's ad fallbacks through the real MainActivity and SettingsActivity. fill decides
 * whether each ad network's loads succeed. Each test then idles the main looper so the load
 * callbacks run. It then inspects which view sits in the banner holder, which triggers
 * MobileCore.shownTriggers recorded, and the fail counters. AppTestBase clears the AdManager
 * singleton, both fill flags and the trigger list before every test, so both networks fail unless
 * a test calls fill.
 */
package ads;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalridex.AppTestBase;
import com.dalridex.MainActivity;
import com.dalridex.SettingsActivity;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.ironsource.mobilcore.MobileCore;
import com.newAmazingringtones.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class AdManagerTest extends AppTestBase {

    /**
     * Sets the static flags each network's classes read, with true making that network's loads
     * succeed. It has to run before the activity is created or the ad is requested, since the load
     * reads the flag then.
     */
    static void fill(boolean facebook, boolean google) {
        com.facebook.ads.StandInNetwork.fill = facebook;
        com.google.android.gms.ads.StandInNetwork.fill = google;
    }

    static ViewGroup holder(MainActivity main) {
        return main.findViewById(R.id.rlAdViewHolder);
    }

    /**
     * Searches the manager's actions list by name. An unknown name fails the test, with the name
     * as the message, instead of returning null.
     */
    static AdManager.ActionAd action(MainActivity main, String name) {
        for (Object action : AdManager.getInstance(main).actions) {
            if (((AdManager.ActionAd) action).name.equals(name)) {
                return (AdManager.ActionAd) action;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void theBannerTriesFacebookFirstThenAdMob() throws Exception {
        // Facebook fails and AdMob fills. Right after create the holder still shows the Facebook
        // view, and only the idle, which runs the failure callback, swaps in the AdMob view.
        fill(false, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(holder(main).getChildAt(0) instanceof AdView);

        idle();
        assertTrue(holder(main).getChildAt(0) instanceof com.google.android.gms.ads.AdView);

        // With neither network filling, the Facebook-first banner never hands over, so its own
        // view stays in the holder.
        fill(false, false);
        main = startMain();
        assertTrue("both failing, Facebook first keeps its view", holder(main).getChildAt(0) instanceof AdView);
    }

    @Test
    public void adMobFirstFallsBackToFacebookAndEmptiesTheHolderWhenBothFail() throws Exception {
        MainActivity main = startMain();
        RelativeLayout holder = new RelativeLayout(main);
        // AdMob goes into the holder first. With both networks failing (the reset state), the idle
        // runs both failure callbacks, which leave the holder empty.
        AdManager.getInstance(main).loadAdMobBanner(new AdView(main, "id", AdSize.BANNER_HEIGHT_50), new com.google.android.gms.ads.AdView(main), holder);
        assertTrue(holder.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        idle();
        assertEquals(0, holder.getChildCount());

        fill(true, false);
        AdView facebook = new AdView(main, "id", AdSize.BANNER_HEIGHT_50);
        AdManager.getInstance(main).loadAdMobBanner(facebook, new com.google.android.gms.ads.AdView(main), holder);
        idle();
        assertSame(facebook, holder.getChildAt(0));
    }

    @Test
    public void theAppStartAdFallsBackToMobileCore() throws Exception {
        startMain();
        // Two seconds of looper time let the start ad give up on both networks and fall back to
        // MobileCore's APP_START.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(MobileCore.AD_UNIT_SHOW_TRIGGER.APP_START), MobileCore.shownTriggers);

        // The single trigger is the one from the first start: with Facebook filling, the second
        // start and showAppStart add none and clear appStartPending.
        fill(true, false);
        MainActivity main = startMain();
        AdManager.getInstance(main).showAppStart();
        idle();
        assertFalse(AdManager.getInstance(main).appStartPending);
        assertEquals(1, MobileCore.shownTriggers.size());
    }

    @Test
    public void backShowsTheLoadedExitAdAndFinishes() throws Exception {
        fill(true, false);
        MainActivity main = startMain();

        main.onBackPressed();
        idle();

        assertTrue(main.isFinishing());
        assertFalse(MobileCore.shownTriggers.contains(MobileCore.AD_UNIT_SHOW_TRIGGER.APP_EXIT));
    }

    @Test
    public void withoutAnExitAdBackShowsMobileCoreAfterThreeRetriesAndFinishes() throws Exception {
        MainActivity main = startMain();
        idle();
        // 4 is the first failure plus three retries, all spent during the idle after start.
        assertEquals(4, AdManager.getInstance(main).failedExitAds);

        // Back alone does not finish. The finish and the APP_EXIT trigger come only on the next
        // looper pass.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        idle();

        assertTrue(main.isFinishing());
        assertTrue(MobileCore.shownTriggers.contains(MobileCore.AD_UNIT_SHOW_TRIGGER.APP_EXIT));
    }

    @Test
    public void enteringSettingsShowsAnAdEveryThirdTime() throws Exception {
        MainActivity main = startMain();
        MobileCore.shownTriggers.clear();

        // Every SettingsActivity setup counts as one entry. Only the third shows an ad, and with
        // both networks failing it is MobileCore's CUSTOM trigger.
        for (int i = 1; i <= 3; i++) {
            Robolectric.buildActivity(SettingsActivity.class).setup();
            assertEquals(i == 3 ? Collections.singletonList(MobileCore.AD_UNIT_SHOW_TRIGGER.CUSTOM) : Collections.emptyList(), MobileCore.shownTriggers);
        }
        idle();
        AdManager.ActionAd enter = action(main, "onEnterSettings");
        assertEquals("three retries after the first failure", 4, enter.facebookFailCount);
        assertEquals(4, enter.adMobFailCount);
    }

    @Test
    public void actionsTryTheNetworksInPriorityOrder() throws Exception {
        fill(true, true);
        MainActivity main = startMain();
        idle();
        AdManager.ActionAd set = action(main, "onSetRingtone");

        // With both networks filled, AdMob-first uses the AdMob ad and leaves the Facebook ad
        // loaded; the following Facebook-first call consumes it.
        assertTrue(set.tryAdMobFirst());
        assertFalse(set.adMobAd.isLoaded());
        assertTrue(set.facebookAd.isAdLoaded());

        assertTrue(set.tryFacebookFirst());
        assertFalse(set.facebookAd.isAdLoaded());

        // The idle reloads the used AdMob ad. With facebookAd set to null, Facebook-first falls
        // through to AdMob and MobileCore stays unused.
        idle();
        set.facebookAd = null;
        assertTrue("no Facebook ad: AdMob serves", set.tryFacebookFirst());
        assertFalse(set.adMobAd.isLoaded());
        assertTrue(MobileCore.shownTriggers.isEmpty());
    }

    @Test
    public void aFrequencyOfZeroNeverShowsAndAnUnknownActionSaysSo() throws Exception {
        MainActivity main = startMain();
        AdManager ads = AdManager.getInstance(main);
        // A frequency of 0 makes onTrigger return false without even advancing triggerCount.
        AdManager.ActionAd never = ads.new ActionAd("never", "f", "a", 0);

        for (int i = 0; i < 3; i++) {
            assertFalse(never.onTrigger());
        }
        assertEquals(0, never.triggerCount);

        // An unknown name returns false and shows the toast text checked below.
        assertFalse(ads.runAction("noSuchAction"));
        assertEquals("Akcija ne postoji!", ShadowToast.getTextOfLatestToast());
    }
}
