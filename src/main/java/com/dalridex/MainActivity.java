/*
 * Drives the main ringtone list screen. onCreate shows the banner and start ad, then initialize()
 * rebuilds the shared MediaPlayer, copies the bundled "ringtones" assets to external storage,
 * schedules the unlock alarm on first launch and wires the title, list and volume bar. Rows come
 * straight from UIApplication.ringtoneItems, or, when the parseXML string is "yes" and a network
 * is up, from ConfigLoadTask, which parses remote config with LatestAppsParser and inserts app
 * link rows. The flags interstitialShown, interstitialPending and backPressed are shared by the
 * start timer, the task and the parser callback to decide which of them shows an ad.
 */
package com.dalridex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.newAmazingringtones.R;

import ads.AdManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends Activity
{
	ListView ringtoneList;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * Static, so it outlives this instance; initialize() releases any earlier player before making
	 * a new one, and onStop releases it only when the activity is finishing.
	 */
	public static MediaPlayer mediaPlayer;
	public static boolean initialized = false;
	/**
	 * Holds the stored "numOfAssetsCopied" plus one, so -1 means initialize() has not run yet and
	 * 0 means no copy was ever recorded.
	 */
	int copiedAssetCount = -1;
	int selectedIndex = -1;
	int pendingCount = 0;
	boolean storageAvailable = false;
	/**
	 * Static so AlarmReceiver can call notifyDataSetChanged after unlocking items; replaced each
	 * time the list is rebuilt.
	 */
	public static RingtoneAdapter ringtoneAdapter;
	/**
	 * The rows shown; addAll puts in the same LockableItem objects that
	 * UIApplication.ringtoneItems holds, so lock changes made there appear here.
	 */
	ArrayList<LockableItem> ringtones = new ArrayList<LockableItem>();
	ArrayList<String> titles = new ArrayList<String>();
	ArrayList<String> links = new ArrayList<String>();
	/**
	 * Filled by ConfigLoadTask with an exception message, or a type name when the message is null,
	 * and logged when parsing fails.
	 */
	String errorMessage = "";
	ProgressDialog progressDialog;
	SeekBar volumeSeekBar = null;
	AudioManager audioManager = null;
	boolean configParsed;
	boolean interstitialShown = false;
	boolean backPressed = false;
	boolean adsLoaded = false;
	boolean interstitialPending = false;
	/**
	 * Null until ConfigLoadTask's background step builds it; every ad check tests it for null
	 * first.
	 */
	LatestAppsParser remoteConfig;

    /**
     * Handed to LatestAppsParser; on completion it opens the interstitial screen unless the start
     * ad was already shown, and sets interstitialPending so the timer and task then skip the start
     * ad.
     */
    public LatestAppsParser.CompletionListener interstitialListener = new LatestAppsParser.CompletionListener()
    {
        @Override
        public void onComplete()
        {
            if (!interstitialShown)
            {
                interstitialPending = true;
                Intent intent = new Intent(MainActivity.this, IntertitialActivity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * A failure while closing is ignored, so cleanup never throws.
     */
    public static void closeStream(InputStream is) {
        if(is != null) {
            try {
                is.close();
            } catch(IOException ignored) {

            }
        }
    }

    /**
     * Copies the whole input and then closes both streams; copyAssets uses it once per asset file.
     */
    public static void copyStream(InputStream is, OutputStream os)
            throws IOException {
        pipeStream(is,os);
        closeStream(is);
        closeStream(os);
    }

    public static void closeStream(OutputStream os) {
        if(os != null) {
            try {
                os.close();
            } catch(IOException ignored) {

            }
        }
    }

    /**
     * Mirrors the asset tree under path into outPath recursively. An empty path means the asset
     * root, so entries are opened by name alone; otherwise the parent is prefixed, e.g.
     * "ringtones/a.mp3".
     */
    private void copyAssets(String path, String outPath) throws IOException {
        AssetManager assetManager = this.getAssets();
        String[] assets = assetManager.list(path);

        for(String asset : assets) {
            String outFilePath = outPath + File.separator + asset;
            String assetPath = asset;
            if(!path.equals("")) {
                assetPath = path + File.separator + asset;
            }
            try   {
                InputStream in = assetManager.open(assetPath);

                OutputStream out = new FileOutputStream(outFilePath);
                copyStream(in, out);
            }

            catch(IOException e) {
                // Not a file: treat it as a directory and copy its contents
                new File(outFilePath).mkdir();
                copyAssets(assetPath,outFilePath);
            }
        }
    }


    /**
     * True only when an active network exists and reports connected; a null active network counts
     * as offline.
     */
    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }

    /**
     * With isDir true, storage must be mounted read-write and DCIM must be writable, being created
     * if missing. With isDir false, a read-only mount also returns true, so the result then only
     * says the storage is reachable.
     */
    public static boolean isExternalStorageWritable(boolean isDir) {
        String state = Environment.getExternalStorageState();
        Log.v("Izzy_Ringtones", "storage state is " + state);
        boolean mWriteable = false;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if(isDir) {
                mWriteable = isDcimWritable();
                Log.v("Izzy_Ringtones", "storage writable is " + mWriteable);
            }
            else
                mWriteable = true;
        }
        else if (!isDir) {
            if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                mWriteable = true;
            }
        }
        return mWriteable;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes read so a short
     * final chunk is not padded.
     */
    public static void pipeStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        while (true) {
            int bytesRead = in.read(buffer);
            if (-1 == bytesRead) {
                break;
            }
            out.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Creates DCIM under external storage when absent; returns false if that creation fails or the
     * folder cannot be written.
     */
    private static boolean isDcimWritable() {
        String dirPath = Environment.getExternalStorageDirectory().toString() + "/DCIM";
        File f = new File(dirPath);
        boolean ret = true;
        if (!f.isDirectory()) {
            ret = f.mkdirs();
        }
        return ret && f.canWrite();
    }

    // Copy assets to the SD card if needed
    void initialize() {
        // Runs at the end of onCreate, after setContentView, because the findViewById calls below
        // need the layout.
        prefs = getSharedPreferences("izzy_ringtones", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        mediaPlayer = new MediaPlayer();

        // With no stored value this is -1 + 1 = 0, which triggers the copy. Success stores 3 and
        // failure stores 0, and either reads back as at least 1 later, so copying then depends
        // only on a versionCode below 1.
        copiedAssetCount = prefs.getInt("numOfAssetsCopied", -1) + 1;

        // isDir true also requires a writable DCIM folder, though the copy itself targets
        // getExternalFilesDir.
        if (isExternalStorageWritable(true)) {
            storageAvailable = true;

            if (copiedAssetCount == 0 || prefs.getInt("versionCode", 1) < 1)
            {
                try {
                    copyAssetsToStorage();

                    copiedAssetCount = 3;
                    prefs = getSharedPreferences("izzy_ringtones", MODE_PRIVATE);
                    prefsEditor = prefs.edit();
                    prefsEditor.putInt("numOfAssetsCopied", copiedAssetCount);
                    prefsEditor.commit();
                } catch (IOException e) {
                    e.printStackTrace();
                    copiedAssetCount = 0;
                    prefsEditor.putInt("numOfAssetsCopied", copiedAssetCount);
                    prefsEditor.commit();
                }
            }
        } else {
            storageAvailable = false;
            Toast.makeText(this, getString(R.string.sdcard_error), Toast.LENGTH_LONG).show();
        }

        boolean prviput = prefs.getBoolean("PrviPut", true);
        boolean newVersion = !prviput && prefs.getInt("versionCode", 1) < 1;

        // && binds tighter than ||, so the first launch always schedules the alarm, and a later
        // one only with versionCode below 1 and unlockedCount at most ringtoneCount - 1; writing
        // PrviPut false and versionCode 1 stops it from repeating.
        if (prviput || newVersion && UIApplication.unlockedCount <= UIApplication.ringtoneCount - 1) {
            AlarmScheduler scheduler = new AlarmScheduler(this);
            scheduler.scheduleAlarm();
            prefsEditor.putInt("versionCode", 1);
            prefsEditor.putBoolean("PrviPut", false);
            prefsEditor.commit();
            prefsEditor.apply();
        }

        TextView tviTitle = (TextView) findViewById(R.id.txtTitle);
        tviTitle.setText(getString(R.string.app_name).toUpperCase());
        tviTitle.setTypeface(UIApplication.titleFont);
        ringtoneList = (ListView) findViewById(R.id.rintoneList);
        // Needs ringtoneList assigned just above, since both list paths set its adapter.
        loadRingtones(getApplicationContext());
        try {
            volumeSeekBar = (SeekBar) findViewById(R.id.seekBar);
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The bar uses the music stream's own scale, so progress is a volume step directly;
            // flag 0 changes the volume without showing the system volume panel.
            volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

            volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void loadRingtones(Context context) {
        // Clearing first keeps a reload from appending a second copy of every row.
        if (ringtones != null && ringtones.size() > 0) {
            ringtones.clear();
        }

        // Without a connection, or with remote config off in resources, the bundled list is shown
        // at once; otherwise the task sets the adapter when it finishes.
        if (!isNetworkAvailable(context) || !(getString(R.string.parseXML).equalsIgnoreCase("yes"))) {
            ringtones.addAll(UIApplication.ringtoneItems);
            ringtoneAdapter = new RingtoneAdapter(getApplicationContext(), ringtones, ringtoneList);
            ringtoneList.setAdapter(ringtoneAdapter);
        } else {
            new ConfigLoadTask().execute();
        }
    }

    /**
     * Copies all ringtone assets to the app's external files directory.
     *
     * @throws IOException
     */
    public void copyAssetsToStorage() throws IOException {
        // A null directory copies nothing and throws nothing, so initialize still records
        // numOfAssetsCopied as 3.
        File dir = getExternalFilesDir(null);
        if (dir != null) {
            copyAssets("ringtones", dir.getPath());
        } else {
            Toast.makeText(this, getString(R.string.sdcard_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Set before any ad work so the pending start-ad checks in the timer and task skip the ad;
        // onResume clears it.
        backPressed = true;

        // With remote config on, the exit ad runs only when onExitAd is "YES"; with it off,
        // AdManager.onExit always handles back and the default back action is not called here.
        if (getString(R.string.parseXML).equalsIgnoreCase("yes")) {
            if (remoteConfig != null && remoteConfig.onExitAd != null && remoteConfig.onExitAd.equalsIgnoreCase("YES")) {
                AdManager.getInstance(this).onExit();
            } else {
                super.onBackPressed();
            }
        } else {
            AdManager.getInstance(this).onExit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        AdManager.getInstance(this).showBanner((RelativeLayout)findViewById(R.id.rlAdViewHolder));

        if (getString(R.string.parseXML).equalsIgnoreCase("yes")) {
            // Gives ConfigLoadTask one second to fill remoteConfig; whichever of this timer and
            // onPostExecute shows the start ad first sets interstitialShown, so the other skips
            // it.
            CountDownTimer timer = new CountDownTimer(1000, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    if (!interstitialShown && !interstitialPending && !backPressed && remoteConfig != null && remoteConfig.onStartAd != null && remoteConfig.onStartAd.equalsIgnoreCase("YES")) {
                        interstitialShown = true;
                        AdManager.getInstance(MainActivity.this).showAppStart();
                    }
                }
            }.start();
        } else {
            if (!interstitialPending && !backPressed) {
                AdManager.getInstance(this).showAppStart();
            }
        }

        initialize();
    }

    @Override
    public void onDestroy() {
        // The loading dialog goes with the screen, so the list task does not dismiss it later.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        backPressed = false;

        AdManager.getInstance(this).setUpActions();
    }

    @Override
    public void onStop() {
        super.onStop();

        AdManager.getInstance(this).onDestroy();

        // Signals the interstitial screen through a local broadcast named
        // "finish_interstitial_activity".
        Intent closeIntertitialAd = new Intent("finish_interstitial_activity");
        LocalBroadcastManager.getInstance(this).sendBroadcast(closeIntertitialAd);

        // A plain stop, such as switching apps, leaves the shared player intact; only finishing
        // releases it.
        if (isFinishing()) {
            if(mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }

                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Downloads remote config off the UI thread behind a non-cancelable dialog; the result is 1
     * when parsing returns without throwing and -1 otherwise, with the reason in errorMessage.
     */
    class ConfigLoadTask extends AsyncTask<Integer, Integer, Integer> {
        Integer result;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.progress_loading));
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            remoteConfig = new LatestAppsParser(getApplicationContext(), interstitialListener);

            try {
                // The parser's return value is stored in the field but does not change the task's
                // result; only an exception yields -1.
                result = remoteConfig.parseLatestApps(getApplicationContext());
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    errorMessage = e.getMessage();
                } else if (e instanceof NullPointerException) {
                    errorMessage = "NullPointerException";
                } else if (e instanceof IOException) {
                    errorMessage = "IOException";
                } else if (e instanceof MalformedURLException) {
                    errorMessage = "MalformedURLException";
                } else {
                    errorMessage = "Exception";
                }

                return -1;
            }

            return 1;
        }

        /**
         * Picks the entry whose key matches the device language ignoring case, e.g. "de" on a
         * German locale; with no match it returns the "en" entry, null if absent, and a null map
         * gives "Loading...".
         */
        String localize(HashMap<String, String> list) {
            if (list != null) {
                String currentLang = getResources().getConfiguration().locale.getLanguage();

                for (Map.Entry<String, String> entry : list.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();

                    if (currentLang.equalsIgnoreCase(key)) {
                        return value;
                    }
                }

                return list.get("en");
            } else {
                return "Loading...";
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Dismissed here and in onDestroy, whichever runs first.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (result == 1) {
                configParsed = true;

                if (remoteConfig != null && remoteConfig.appInfos != null && remoteConfig.appInfos.size() > 0) {
                    try {
                        if (!interstitialShown && !interstitialPending && !backPressed && remoteConfig != null && remoteConfig.onStartAd != null && remoteConfig.onStartAd.equalsIgnoreCase("YES")) {
                            interstitialShown = true;
                            AdManager.getInstance(MainActivity.this).showAppStart();
                        }

                        // Builds rows in three parts: the first size - lockedRingtoneCount bundled
                        // items, one LINK row per remote app, then the last lockedRingtoneCount
                        // items. With 12 items, 2 locked and 3 apps: rows 0-9 bundled, 10-12
                        // links, 13-14 bundled.
                        for (int i = 0; i < UIApplication.ringtoneItems.size() - UIApplication.lockedRingtoneCount; i++) {
                            ringtones.add(UIApplication.ringtoneItems.get(i));
                        }

                        for (int i = 0; i < remoteConfig.appInfos.size(); i++) {
                            // appInfos, iconLinks and marketLinks are read at the same index, so
                            // they must be equally long.
                            ringtones.add(new LockableItem(localize(remoteConfig.appInfos.get(i)), remoteConfig.iconLinks.get(i), remoteConfig.marketLinks.get(i), LockableItem.LockState.LINK));
                        }

                        for (int i = UIApplication.ringtoneItems.size() - UIApplication.lockedRingtoneCount; i < UIApplication.ringtoneItems.size(); i++) {
                            ringtones.add(UIApplication.ringtoneItems.get(i));
                        }

                        ringtoneAdapter = new RingtoneAdapter(getApplicationContext(), ringtones, ringtoneList);
                        ringtoneList.setAdapter(ringtoneAdapter);

                    } catch (Exception e) {
                        if (e.getMessage() != null) {
                            errorMessage = e.getMessage();
                        } else if (e instanceof NullPointerException) {
                            errorMessage = "NullPointerException";
                        } else if (e instanceof IOException) {
                            errorMessage = "IOException";
                        } else if (e instanceof MalformedURLException) {
                            errorMessage = "MalformedURLException";
                        } else {
                            errorMessage = "Exception";
                        }

                        // A failure while building the rows is only logged; no new adapter is set
                        // from this branch.
                        Log.e("Izzy_Ringtones", errorMessage);
                    }
                } else {
                    Log.e("Izzy_Ringtones", "Titles list null");
                }
            } else {
                // On a failed parse the full bundled list is shown, as in the offline path of
                // loadRingtones.
                configParsed = false;
                ringtones.addAll(UIApplication.ringtoneItems);
                ringtoneAdapter = new RingtoneAdapter(getApplicationContext(), ringtones, ringtoneList);
                ringtoneList.setAdapter(ringtoneAdapter);

                Log.e("Izzy_Ringtones", errorMessage);
            }
        }
    }
}
