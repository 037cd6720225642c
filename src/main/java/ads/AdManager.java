/*
 * Runs banner and interstitial ads for an activity through Facebook Audience Network, Google AdMob
 * and MobileCore, where a string resource id or hash of "0" switches a network off. getInstance
 * hands out one shared instance and points it at the current activity. setUpActions should run
 * before runAction so that the named actions and the exit ad exist. Banners start with one network
 * and swap to the other inside the same holder on failure. Named actions show an interstitial on
 * every Nth trigger, falling back across networks, while onExit and showAppStart handle the exit
 * and start interstitials and the static adShowing tracks whether an ad is on screen.
 */
package ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.newAmazingringtones.R;

import java.util.ArrayList;

public class AdManager {
    /**
     * Created on the first getInstance call and never cleared in this class, so it outlives the
     * activity it was first built with.
     */
    private static AdManager instance;
    /**
     * Rebound on every getInstance call; all resource lookups, toasts, ad constructors and
     * finish() calls use whichever activity was passed last.
     */
    Activity activity;
    /**
     * Told the action name when an action ad is shown and when it closes; every use checks it for
     * null.
     */
    ActionListener listener;
    /**
     * Static, so it is shared by every instance; set when an interstitial is displayed or a
     * MobileCore one is requested, cleared on dismissal or MobileCore confirmation, and
     * overwritten by runAction with its result.
     */
    static boolean adShowing = false;
    /**
     * Facebook exit interstitial, created and preloaded once in setUpActions and shown by onExit.
     */
    InterstitialAd appExitAd;
    /**
     * True from the start of a showAppStart load until its first load or error callback; onDestroy
     * clears it so a late callback shows nothing.
     */
    boolean appStartPending = false;
    /**
     * Counts exit-ad load errors and is never reset, so the exit ad gets three retries over the
     * whole life of the instance.
     */
    int failedExitAds = 0;
    /**
     * Filled once by setUpActions from the resource arrays and searched by name in runAction.
     */
    ArrayList<ActionAd> actions = new ArrayList<ActionAd>();

    /**
     * Synchronized so that concurrent first calls build a single instance. MobileCore is
     * initialised only when the instance is created and only if its hash is not "0", adding the
     * Stickeez unit when showStickeez is YES. Later calls skip the init but still rebind the
     * instance to the new activity.
     */
    public static synchronized AdManager getInstance(Activity context) {
        if (instance == null) {
            instance = new AdManager(context);
            if (!context.getString(R.string.mobileCore_devHash).equalsIgnoreCase("0")) {
                if (context.getString(R.string.showStickeez).equalsIgnoreCase("YES")) {
                    MobileCore.init(context, context.getString(R.string.mobileCore_devHash), MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.INTERSTITIAL, MobileCore.AD_UNITS.STICKEEZ);
                } else {
                    MobileCore.init(context, context.getString(R.string.mobileCore_devHash), MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.INTERSTITIAL);
                }
            }
        }
        instance.activity = context;

        return instance;
    }

    /**
     * Maps a stickeezPosition value from 0 to 5 onto a placement, for example 2 gives TOP_LEFT;
     * any other number falls back to MIDDLE_RIGHT, the same as 5.
     */
    private MobileCore.EStickeezPosition getStickeezPosition(int pos) {
        MobileCore.EStickeezPosition stickeezPos = MobileCore.EStickeezPosition.MIDDLE_RIGHT;
        switch (pos) {
            case 0:

                stickeezPos = MobileCore.EStickeezPosition.BOTTOM_LEFT;
                break;
            case 1:

                stickeezPos = MobileCore.EStickeezPosition.BOTTOM_RIGHT;
                break;
            case 2:

                stickeezPos = MobileCore.EStickeezPosition.TOP_LEFT;
                break;
            case 3:

                stickeezPos = MobileCore.EStickeezPosition.TOP_RIGHT;
                break;
            case 4:

                stickeezPos = MobileCore.EStickeezPosition.MIDDLE_LEFT;
                break;
            case 5:

                stickeezPos = MobileCore.EStickeezPosition.MIDDLE_RIGHT;
                break;

        }
        return stickeezPos;
    }

    /**
     * Public, so an instance can be built directly, skipping the shared instance and the
     * MobileCore init in getInstance.
     */
    public AdManager(Activity a) {
        this.activity = a;
    }


    /**
     * Stops a pending start ad from showing if it loads later, and clears adShowing only when the
     * activity is finishing; a destroy without finishing leaves the flag as it is.
     */
    public void onDestroy() {
        appStartPending = false;
        if (activity.isFinishing()) {
            adShowing = false;
        }
    }

    /**
     * Fills holder with one banner, or does nothing if holder is null or showBanner is not YES.
     * Both banner views are built up front and handed to the loader so the fallback network can
     * replace the first one in the same holder.
     */
    public void showBanner(final ViewGroup holder) {
        if (holder == null || !activity.getString(R.string.showBanner).equalsIgnoreCase("YES")) {
            return;
        }
        // Clears any earlier banner, because the loaders tell which network holds the slot by
        // finding exactly one child of a given type.
        holder.removeAllViews();
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        double y = Math.pow(metrics.heightPixels, 2);
        double x = Math.pow(metrics.widthPixels, 2);
        // Screen diagonal in inches from the pixel size and densityDpi; for example 1080x1920 at
        // 480 dpi gives about 2203 / 480, roughly 4.6, so the 50-high banner is used.
        double diagonalInches = Math.sqrt(x + y) / metrics.densityDpi;
        final com.google.android.gms.ads.AdView adMobBanner = new com.google.android.gms.ads.AdView(activity);
        adMobBanner.setAdUnitId(activity.getString(R.string.banner_adMob));
        // SMART_BANNER lets AdMob size the banner to the screen width.
        adMobBanner.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        final AdView adsBanner;
        // larger screens get the taller banner
        if (diagonalInches > 6) {
            adsBanner = new AdView(activity, activity.getString(R.string.banner_facebook), AdSize.BANNER_HEIGHT_90);
        } else {
            adsBanner = new AdView(activity, activity.getString(R.string.banner_facebook), AdSize.BANNER_HEIGHT_50);
        }
        // adsPriority "1" loads Facebook first with AdMob as the fallback. Any other value loads
        // AdMob first. A network whose id is "0" is off, so the other one goes first.
        if (activity.getString(R.string.adsPriority).equalsIgnoreCase("1") && !activity.getString(R.string.banner_facebook).equalsIgnoreCase("0")
                || activity.getString(R.string.banner_adMob).equalsIgnoreCase("0")) {
            loadFacebookBanner(adsBanner, adMobBanner, holder);
        } else {
            loadAdMobBanner(adsBanner, adMobBanner, holder);
        }

    }

    /**
     * Adds the AdMob view to holder and loads it. On failure it sets up and loads the Facebook
     * banner, which replaces the AdMob view once it loads.
     */
    void loadAdMobBanner(final AdView adsBanner, final com.google.android.gms.ads.AdView adMobBanner, final ViewGroup holder) {

        adMobBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (holder != null) {
                    // The swap applies only when a Facebook view is the single child; when the
                    // AdMob view already holds the slot, as it does here after the add below,
                    // nothing changes.
                    if (holder.getChildCount() == 1) {
                        if (holder.getChildAt(0) instanceof AdView) {
                            if (adMobBanner != null) {
                                holder.removeAllViews();
                                holder.addView(adMobBanner);
                                return;
                            }
                        }
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // AdMob failed: fall back to the Facebook banner
                if (holder != null) {
                    if (holder.getChildCount() == 1) {
                        // Falls back only while the AdMob view still holds the slot; if any other
                        // view is there, the failure is ignored.
                        if (holder.getChildAt(0) instanceof com.google.android.gms.ads.AdView) {
                            if (adsBanner != null) {
                                adsBanner.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdLoaded(Ad ad) {
                                        if (holder != null) {
                                            if (holder.getChildCount() == 1) {
                                                // Swaps only while AdMob still holds the slot, so a
                                                // later Facebook load after the swap changes
                                                // nothing.
                                                if (holder.getChildAt(0) instanceof com.google.android.gms.ads.AdView) {
                                                    if (adsBanner != null) {
                                                        holder.removeAllViews();
                                                        holder.addView(adsBanner);

                                                        if (adMobBanner != null) {
                                                            // Once Facebook has taken the slot, the AdMob view
                                                            // is torn down with destroy().
                                                            adMobBanner.destroy();
                                                        }

                                                    }

                                                }
                                            }

                                        }
                                    }

                                    @Override
                                    public void onError(Ad ad, AdError error) {
                                        if (holder != null) {
                                            // When Facebook also fails, the slot is emptied and no
                                            // banner is shown.
                                            holder.removeAllViews();
                                        }
                                    }

                                    @Override
                                    public void onAdClicked(Ad ad) {

                                    }
                                });
                                // A Facebook id of "0" skips the load, so the empty AdMob view
                                // stays in place.
                                if (!activity.getString(R.string.banner_facebook).equalsIgnoreCase("0")) {
                                    adsBanner.loadAd();
                                }
                            }

                        }
                    }

                }


            }
        });
        // The AdMob view goes in before it has an ad, making it the single child that the failure
        // check looks for.
        if (holder != null) {
            holder.addView(adMobBanner);
        }

        if (!activity.getString(R.string.banner_adMob).equalsIgnoreCase("0")) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adMobBanner.loadAd(adRequest);
        }
    }

    /**
     * Facebook-first counterpart of loadAdMobBanner: the Facebook view is added and loaded, each
     * error tries AdMob as the replacement, and a later Facebook success puts the Facebook view
     * back and destroys the AdMob view.
     */
    void loadFacebookBanner(final AdView adsBanner, final com.google.android.gms.ads.AdView adMobBanner, final ViewGroup holder) {

        adsBanner.setAdListener(new AdListener() {
            // Kept per listener, so each call to this method starts counting from zero.
            int failureCount = 0;

            @Override
            public void onError(Ad ad, AdError error) {
                // An error callback with a null AdError is ignored, and the count does not change.
                if (error != null) {
                    // Facebook failed: fall back to the AdMob banner
                    if (holder != null) {
                        if (holder.getChildCount() == 1) {
                            // Falls back only while the Facebook view is the single child; once
                            // AdMob holds the slot, later Facebook errors only add to the count.
                            if (holder.getChildAt(0) instanceof AdView) {
                                if (adMobBanner != null) {
                                    adMobBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
                                        @Override
                                        public void onAdLoaded() {
                                            super.onAdLoaded();
                                            if (holder != null) {
                                                if (holder.getChildCount() == 1) {
                                                    if (holder.getChildAt(0) instanceof AdView) {
                                                        if (adMobBanner != null) {
                                                            holder.removeAllViews();
                                                            holder.addView(adMobBanner);
                                                            return;
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // If AdMob fails as well, the Facebook view stays with no
                                        // further fallback.
                                        @Override
                                        public void onAdFailedToLoad(int i) {
                                            super.onAdFailedToLoad(i);
                                        }
                                    });
                                    if (!activity.getString(R.string.banner_adMob).equalsIgnoreCase("0")) {
                                        AdRequest adRequest = new AdRequest.Builder().build();

                                        adMobBanner.loadAd(adRequest);
                                    }


                                }

                            }
                        }

                    }
                    // After the fourth error the Facebook banner is stopped with disableAutoRefresh()
                    // and destroy(). The counter resets on any success.
                    failureCount++;
                    if (failureCount > 3) {
                        if (adsBanner != null) {
                            adsBanner.disableAutoRefresh();
                            adsBanner.destroy();
                        }
                    }
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                failureCount = 0;
                if (holder != null) {
                    if (holder.getChildCount() == 1) {
                        // When a Facebook load arrives while AdMob holds the slot, Facebook takes
                        // the slot back and the AdMob view is destroyed.
                        if (holder.getChildAt(0) instanceof com.google.android.gms.ads.AdView) {
                            if (adsBanner != null) {
                                holder.removeAllViews();
                                holder.addView(adsBanner);

                                if (adMobBanner != null) {
                                    adMobBanner.destroy();
                                }

                            }

                        }
                    }

                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }
        });
        // Facebook goes into the slot first, making it the child that the error path checks for.
        if (holder != null) {
            holder.addView(adsBanner);
        }
        // This path gets a "0" Facebook id only when AdMob is off too, so the holder keeps an
        // empty Facebook view.
        if (!activity.getString(R.string.banner_facebook).equalsIgnoreCase("0")) {
            adsBanner.loadAd();
        }
    }


    /**
     * Hands the trigger to the first action whose name matches, ignoring case, and returns whether
     * it showed or requested an ad. The result also goes into adShowing, so a trigger that shows
     * nothing clears the flag. An unknown name shows a toast and returns false.
     */
    public boolean runAction(String nameOfAction) {
        boolean tryToShow = false;
        for (int i = 0; i < actions.size(); i++) {
            ActionAd curr = actions.get(i);
            if (curr.name.equalsIgnoreCase(nameOfAction)) {
                tryToShow = curr.onTrigger();
                adShowing = tryToShow;
                return tryToShow;
            }
        }
        Toast.makeText(activity, "Akcija ne postoji!", Toast.LENGTH_LONG).show();
        return tryToShow;
    }

    /**
     * Refreshes MobileCore offers and Stickeez placement, creates and preloads the Facebook exit
     * ad if none exists, and builds the action list only when it is empty, so repeated calls do
     * not recreate existing ads.
     */
    public void setUpActions() {
        if (!activity.getString(R.string.mobileCore_devHash).equalsIgnoreCase("0")) {
            MobileCore.refreshOffers();
            if (activity.getString(R.string.showStickeez).equalsIgnoreCase("YES")) {
                // Integer.valueOf throws NumberFormatException if stickeezPosition is not a plain
                // integer.
                MobileCore.setStickeezPosition(getStickeezPosition(Integer.valueOf(activity.getString(R.string.stickeezPosition))));
            }
        }

        // With a Facebook exit id of "0" no exit ad is made, and onExit falls back to MobileCore
        // or finishes directly.
        if (activity.getString(R.string.showAppExit).equalsIgnoreCase("YES")) {
            if (!activity.getString(R.string.appExit_facebook).equalsIgnoreCase("0")) {
                if (appExitAd == null) {
                    appExitAd = new InterstitialAd(activity, activity.getString(R.string.appExit_facebook));

                    appExitAd.setAdListener(new InterstitialAdListener() {

                        @Override
                        public void onAdLoaded(Ad ad) {
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            adShowing = false;
                        }

                        @Override
                        public void onError(Ad ad, AdError error) {
                            // retry loading up to three more times
                            failedExitAds++;
                            if (failedExitAds < 4) {
                                if (appExitAd != null) {
                                    appExitAd.loadAd();
                                }
                            }
                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                        }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                            // Finishes the activity as soon as the exit ad is displayed, so
                            // leaving does not wait for the ad to close; adShowing stays true
                            // until the dismiss callback.
                            if (activity != null && !activity.isFinishing()) {
                                adShowing = true;
                                activity.finish();
                            }

                        }

                    });
                    appExitAd.loadAd();//PRELOAD APP EXIT AD

                }
            }
        }
        // Built only once; later calls keep the existing actions and their loaded ads.
        if (actions.size() == 0) {
            String[] actionNames = activity.getResources().getStringArray(R.array.actionNames);
            String[] adFacebook = activity.getResources().getStringArray(R.array.actionFacebook);
            String[] adAdmob = activity.getResources().getStringArray(R.array.actionAdMob);
            String[] fire = activity.getResources().getStringArray(R.array.actionFire);
            // Each action takes the i-th entry of all four arrays, so their lengths must match; on
            // any mismatch no actions are built and a toast is shown.
            if (actionNames.length == adFacebook.length && actionNames.length == adAdmob.length && actionNames.length == fire.length) {
                for (int i = 0; i < actionNames.length; i++) {
                    // Integer.valueOf throws on a non-numeric fire entry, and the actions added
                    // before it stay in the list.
                    ActionAd curr = new ActionAd(actionNames[i], adFacebook[i], adAdmob[i], Integer.valueOf(fire[i]));
                    actions.add(curr);
                }
            } else {
                Toast.makeText(activity, "Podesavanja za akcije nisu ispravna!", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Ends the activity, first showing an exit interstitial when showAppExit is YES: the preloaded
     * Facebook ad if it has loaded, otherwise MobileCore if its hash is set, otherwise finishing
     * at once. After a successful Facebook show, the finish comes from onInterstitialDisplayed.
     */
    public void onExit() {
        if (activity.getString(R.string.showAppExit).equalsIgnoreCase("YES")) {
            if (appExitAd != null && appExitAd.isAdLoaded()) {
                try {
                    appExitAd.show();
                } catch (Exception e) {
                    // If show throws, the activity still finishes.
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                }
            } else {
                if (!activity.getString(R.string.mobileCore_devHash).equalsIgnoreCase("0")) {
                    // adShowing is set before the request, and the activity finishes only when
                    // MobileCore confirms.
                    adShowing = true;
                    MobileCore.showInterstitial(activity, MobileCore.AD_UNIT_SHOW_TRIGGER.APP_EXIT, new CallbackResponse() {
                        @Override
                        public void onConfirmation(TYPE type) {
                            adShowing = false;
                            if (activity != null && !activity.isFinishing()) {
                                activity.finish();
                            }

                        }
                    });
                } else {
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                }

            }
        } else {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * When showAppStart is YES, creates and loads a new Facebook interstitial and shows it as soon
     * as it loads, falling back to MobileCore on error. The first callback to run clears
     * appStartPending, so callbacks that arrive after it, or after onDestroy, show nothing.
     */
    public void showAppStart() {
        if (activity.getString(R.string.showAppStart).equalsIgnoreCase("YES")) {
            appStartPending = true;
            final InterstitialAd appStartAd = new InterstitialAd(activity, activity.getString(R.string.appStart_facebook));
            appStartAd.setAdListener(new InterstitialAdListener() {

                @Override
                public void onAdLoaded(Ad ad) {
                    if (appStartPending) {
                        if (appStartAd != null) {
                            try {
                                // A show that throws is swallowed, and the pending flag is still
                                // cleared, so no fallback follows.
                                appStartAd.show();
                            } catch (Exception e) {

                            }
                        }
                        appStartPending = false;
                    }
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    adShowing = false;
                }

                @Override
                public void onError(Ad ad, AdError error) {
                    // Facebook failed: fall back to a MobileCore interstitial
                    if (appStartPending) {
                        // With MobileCore off, the start ad is dropped.
                        if (!activity.getString(R.string.mobileCore_devHash).equalsIgnoreCase("0")) {
                            adShowing = true;
                            MobileCore.showInterstitial(activity, MobileCore.AD_UNIT_SHOW_TRIGGER.APP_START, new CallbackResponse() {
                                @Override
                                public void onConfirmation(TYPE type) {
                                    adShowing = false;

                                }
                            });
                        }
                        appStartPending = false;
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    adShowing = true;

                }

            });
            appStartAd.loadAd();//LOAD APP START AD

        }

    }

    /**
     * Receives the action name when its ad is shown and again when it closes.
     */
    public interface ActionListener {
        void onActionShown(String nameAction);

        void onActionCompleted(String nameAction);
    }

    /**
     * One configured action: a Facebook and an AdMob interstitial preloaded when it is built,
     * shown on every frequency-th trigger, with MobileCore as the last resort. As an inner class
     * it uses the enclosing manager's activity and listener.
     */
    public class ActionAd {

        String name;
        /**
         * Shows on every frequency-th trigger: 1 means every trigger and 0 disables the action.
         */
        int frequency;
        int triggerCount = 0;
        InterstitialAd facebookAd;
        com.google.android.gms.ads.InterstitialAd adMobAd;
        /**
         * Load failures since the last close; each ad keeps its own count, and dismissal resets it
         * so the next load gets a fresh three retries.
         */
        int facebookFailCount = 0;
        int adMobFailCount = 0;

        public ActionAd(String name, String facebookId, String adMobId, int frequency) {

            this.name = name;
            this.frequency = frequency;
            // Both ads are created and loaded here, so building an action starts requests to both
            // networks.
            this.facebookAd = new InterstitialAd(activity, facebookId);

            facebookAd.setAdListener(new InterstitialAdListener() {

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError error) {
                    facebookFailCount++;
                    // Counts 1 to 3 reload at once and the fourth failure stops; the count resets
                    // only on dismissal, which needs an ad that was shown.
                    if (facebookFailCount < 4) {
                        if (facebookAd != null) {
                            facebookAd.loadAd();
                        }
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Reports the action as done, then preloads the next ad so a later trigger can
                    // show it.
                    if (listener != null) {
                        listener.onActionCompleted(name);
                    }
                    facebookFailCount = 0;
                    if (facebookAd != null) {
                        facebookAd.loadAd();
                    }
                }
            });
            facebookAd.loadAd();



            adMobAd = new com.google.android.gms.ads.InterstitialAd(activity);
            adMobAd.setAdUnitId(adMobId);
            adMobAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    adMobFailCount++;
                    if (adMobFailCount < 4) {
                        if (adMobAd != null) {
                            AdRequest adRequest = new AdRequest.Builder().build();

                            adMobAd.loadAd(adRequest);
                        }
                    }


                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (listener != null) {
                        listener.onActionCompleted(name);
                    }
                    adMobFailCount = 0;
                    AdRequest adRequest = new AdRequest.Builder().build();
                    if (adMobAd != null) {
                        adMobAd.loadAd(adRequest);

                    }

                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            adMobAd.loadAd(adRequest);

        }


        /**
         * Shows the Facebook ad if it has loaded, otherwise AdMob, otherwise MobileCore. Returns
         * true when an ad was shown or MobileCore was asked, and false when Facebook's show
         * throws, with no fallback after that, or when MobileCore is off.
         */
        boolean tryFacebookFirst() {
            boolean triggered = true;

            if (facebookAd != null && facebookAd.isAdLoaded()) {
                try {
                    facebookAd.show();
                    if (listener != null) {
                        listener.onActionShown(name);
                    }
                } catch (Exception e2) {
                    triggered = false;
                }

            } else {
                if (adMobAd != null && adMobAd.isLoaded()) {
                    adMobAd.show();
                    if (listener != null) {
                        listener.onActionShown(name);
                    }
                } else {
                    triggered = showMobileCore();

                }
            }
            return triggered;
        }

        /**
         * The same cascade with AdMob tried before Facebook.
         */
        boolean tryAdMobFirst() {
            boolean triggered = true;

            if (adMobAd != null && adMobAd.isLoaded()) {
                adMobAd.show();
                if (listener != null) {
                    listener.onActionShown(name);
                }

            } else {
                if (facebookAd != null && facebookAd.isAdLoaded()) {
                    try {
                        facebookAd.show();
                        if (listener != null) {
                            listener.onActionShown(name);
                        }
                    } catch (Exception e2) {
                        triggered = false;
                    }


                } else {
                    triggered = showMobileCore();
                }
            }
            return triggered;
        }

        /**
         * Requests a MobileCore interstitial when its hash is not "0" and reports it as shown
         * right after the request, before MobileCore confirms; completion comes from the
         * confirmation callback. Returns false when MobileCore is off.
         */
        boolean showMobileCore() {
            boolean res = false;

            if (!activity.getString(R.string.mobileCore_devHash).equalsIgnoreCase("0")) {

                MobileCore.showInterstitial(activity, MobileCore.AD_UNIT_SHOW_TRIGGER.CUSTOM, new CallbackResponse() {
                    @Override
                    public void onConfirmation(TYPE type) {
                        if (listener != null) {
                            listener.onActionCompleted(name);
                        }

                    }
                });
                if (listener != null) {
                    listener.onActionShown(name);
                }
                res = true;
            }
            return res;
        }

        /**
         * Counts the trigger and tries to show only when the count is a multiple of frequency;
         * with frequency 3, triggers 3, 6 and 9 try to show and all others return false.
         * adsPriority 2 tries AdMob first, and any other value tries Facebook first.
         */
        public boolean onTrigger() {
            boolean tryToShow = false;
            // Checked first so that the modulo below never divides by zero.
            if (frequency == 0) {
                return tryToShow;
            }
            triggerCount++;
            if (triggerCount % frequency == 0) { //USLOV ZA PRIKAZIVANJE
                if (activity.getString(R.string.adsPriority).equalsIgnoreCase("2")) {
                    tryToShow = tryAdMobFirst();
                } else {
                    tryToShow = tryFacebookFirst();
                }

            }

            return tryToShow;
        }

    }
}
