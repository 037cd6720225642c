/*
 * Builds static app-wide state once in onCreate: screen size and diagonal, fonts loaded from
 * assets when a string resource turns them on, shared preferences, and the ringtone items from the
 * ringtones asset folder. refreshCounter decides how many ringtones are unlocked. It reads a
 * counter file on external storage named after the package, or else the "Brojac" preference, and
 * rewrites the file when it corrects the value. loadRingtones then marks the first unlockedCount
 * assets UNLOCKED and the rest LOCKED. onCreate must set prefs and lockedRingtoneCount before
 * loadRingtones, since refreshCounter reads both.
 */
package com.dalridex;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.newAmazingringtones.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;

import junit.framework.Assert;

public class UIApplication extends Application {

    public static ArrayList<LockableItem> ringtoneItems;
    /**
     * Parallel to ringtoneItems: 1 for an unlocked entry, -1 for a locked one.
     */
    public static Integer[] unlockStates;
    public static String[] filePaths;
    public static String[] fileNames;
    public final String placeholder = "EMPTY";
    static int unlockedCount = 0;
    public static int screenWidth;
    public static int screenHeight;
    public static float screenDensity;
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;

    /**
     * Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
     */
    public static int dpToPx(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    static double screenDiagonal;

    /**
     * Converts each side to inches by dividing by densityDpi, then applies Pythagoras: 720x1280 at
     * 320 dpi gives sqrt(2.25*2.25 + 4*4), about 4.59.
     */
    double screenDiagonalInches(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int densityDpi = metrics.densityDpi;

        double x = Math.pow(width / (double) densityDpi, 2);
        double y = Math.pow(height / (double) densityDpi, 2);
        return Math.sqrt(x + y);
    }

    public static Typeface titleFont;
    public static Typeface restFont;
    public static Typeface altTitleFont;
    public static Typeface altRestFont;

    String customTitleFontPath;
    String customRestFontPath;

    /**
     * The title fonts start as Typeface.DEFAULT, and restFont and altRestFont stay unset unless
     * loaded. Custom fonts are used only when the useCustomFonts string equals YES in any case.
     * Each font is probed by opening and closing its asset, so a missing file throws IOException
     * before createFromAsset.
     */
    void loadFonts() {
        titleFont = altTitleFont = Typeface.DEFAULT;

        if (getString(R.string.useCustomFonts).equalsIgnoreCase("YES")) {
            customTitleFontPath = "fonts/" + getString(R.string.title_custom_font);
            customRestFontPath = "fonts/" + getString(R.string.rest_custom_font);
            AssetManager am = getResources().getAssets();
            try {
                am.open(customTitleFontPath).close();
                titleFont = Typeface.createFromAsset(getAssets(), customTitleFontPath);

                customTitleFontPath = "fonts/" + getString(R.string.alt_title_custom_font);
                am.open(customTitleFontPath).close();
                altTitleFont = Typeface.createFromAsset(getAssets(), customTitleFontPath);
            } catch (IOException e) {
                e.printStackTrace();
                // When the primary font is missing, this catch still tries the alternate, so each
                // alternate loads whether or not its primary exists; the path field is reused to
                // hold the alternate path. The rest fonts below follow the same pattern.
                customTitleFontPath = "fonts/" + getString(R.string.alt_title_custom_font);
                try {
                    am.open(customTitleFontPath).close();
                    altTitleFont = Typeface.createFromAsset(getAssets(), customTitleFontPath);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }

            try {
                am.open(customRestFontPath).close();
                restFont = Typeface.createFromAsset(getAssets(), customRestFontPath);

                customRestFontPath = "fonts/" + getString(R.string.alt_rest_custom_font);
                am.open(customRestFontPath).close();
                altRestFont = Typeface.createFromAsset(getAssets(), customRestFontPath);
            } catch (IOException e) {
                e.printStackTrace();
                customRestFontPath = "fonts/" + getString(R.string.alt_rest_custom_font);
                try {
                    am.open(customRestFontPath).close();
                    altRestFont = Typeface.createFromAsset(getAssets(), customRestFontPath);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
    }

    // Determines the number of unlocked ringtones from the counter file, falling back to the preferences
    void refreshCounter(int totalFiles) {
        // With 30 files and 5 locked, a file value of 35 or more is replaced by the preference
        // (default 25), and any value below 25 is raised to 25 and written back. Values from 25 to
        // 34 are kept. An unreadable or non-numeric file lands in the catch, which takes 5 when
        // there are no files and the preference otherwise, then rewrites the file. Without mounted
        // storage only the preference is used.
        if (UIApplication.isStorageMounted()) {
            try {
                String readString = readCounterFile();
                unlockedCount = Integer.parseInt(readString);

                if (unlockedCount >= totalFiles + lockedRingtoneCount) {
                    unlockedCount = prefs.getInt("Brojac", totalFiles - lockedRingtoneCount);
                }

                if (unlockedCount < totalFiles - lockedRingtoneCount) {
                    unlockedCount = totalFiles - lockedRingtoneCount;
                    try {
                        writeCounterFile(String.valueOf(unlockedCount));
                    } catch (Exception e) {
                        Log.v("Demo_Tones", "\nVerovatno nema mesta da upise");
                    }
                }
            } catch (Exception e) {
                if (totalFiles <= 0)
                    unlockedCount = lockedRingtoneCount;
                else {
                    unlockedCount = prefs.getInt("Brojac", totalFiles - lockedRingtoneCount);
                }
                try {
                    writeCounterFile(String.valueOf(unlockedCount));
                } catch (Exception e2) {
                    Log.v("Demo_Tones", "\nVerovatno nema mesta da upise");
                }
            }
        } else {
            unlockedCount = prefs.getInt("Brojac", totalFiles - lockedRingtoneCount);
        }
    }

    public void loadRingtones(Context context, String assetDirectory, String extension) {
        if (ringtoneItems != null) {
            ringtoneItems = null;
        }
        ringtoneItems = new ArrayList<LockableItem>();
        Assert.assertNotNull(context);
        String[] fileList;
        try {
            // The number of names listed overrides the default ringtoneCount and is passed to
            // refreshCounter, so unlockedCount is set before the loop compares against it.
            fileList = context.getAssets().list(assetDirectory);
            ringtoneCount = fileList.length;
            refreshCounter(ringtoneCount);

            unlockStates = new Integer[ringtoneCount];
            fileNames = new String[fileList.length];
            filePaths = new String[fileList.length];

            int i = 0;
            while (i < fileList.length) {
                String name = fileList[i];
                filePaths[i] = assetDirectory + "/" + name;
                fileNames[i] = name;

                // Sizes are whole kilobytes by integer division, so 250000 bytes gives 244. An
                // IOException from list or from any openFd ends the whole loop, leaving only the
                // items added before it.
                AssetFileDescriptor fd = getAssets().openFd(filePaths[i]);
                if (i < UIApplication.unlockedCount) {
                    unlockStates[i] = 1;
                    ringtoneItems.add(new LockableItem(fileNames[i], String.valueOf(fd.getLength() / bytesPerKb), filePaths[i], LockableItem.LockState.UNLOCKED));
                } else {
                    unlockStates[i] = -1;
                    ringtoneItems.add(new LockableItem(fileNames[i], String.valueOf(fd.getLength() / bytesPerKb), filePaths[i], LockableItem.LockState.LOCKED));
                }
                fd.close();
                i++;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks if external storage is available for read and write
     * */
    public static boolean isStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Writes the text plus a newline to the counter file under the external storage root, creating
     * the folder first and replacing any earlier content; I/O failures are only logged.
     */
    public void writeCounterFile(String text) {
        File root = Environment.getExternalStorageDirectory();
        Log.v("Demo_Tones", "\nExternal file system root: " + root);
        File folder = new File(root.getAbsolutePath() + File.separator + downloadDir);
        folder.mkdirs();
        //Create a new file that points to the directory
        File file = new File(folder, counterFileName);
        //This point and below is responsible for the write operation
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);

            PrintWriter pw = new PrintWriter(outputStream);
            pw.println(text);
            pw.flush();
            pw.close();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.i("Demo_Tones", "******* File not found. Did you" +
                    " add a WRITE_EXTERNAL_STORAGE permission to the   manifest?");
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.v("Demo_Tones", "\n\nFile written to " + file);
    }

    //Reads the counter file from external storage and returns all of its lines joined together.
    public String readCounterFile() {
        // Lines are joined with no separator, so a file holding 25 and a newline reads as "25".
        // When the file is missing, in stays null and creating the InputStreamReader throws
        // NullPointerException, which refreshCounter's catch turns into its fallback.
        Log.v("Demo_Tones", "\nData read from" + downloadDir + File.separator + counterFileName);
        File root = Environment.getExternalStorageDirectory();
        File folder = new File(root.getAbsolutePath() + File.separator + downloadDir);
        //Create a new file that points to the directory
        File file = new File(folder, counterFileName);
        InputStream in = null;
        try {
            in = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        BufferedReader reader = null;
        InputStreamReader tmp = new InputStreamReader(in);
        reader = new BufferedReader(tmp, 8192);
        String nextLine = "";
        StringBuilder body = new StringBuilder();
        try {
            while ((nextLine = reader.readLine()) != null) {
                Log.v("Demo_Tones", "\n    " + nextLine);
                body.append(nextLine);
            }
            tmp.close();
            in.close();
            reader.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        Log.v("Demo_Tones", "\n\nThat is all");
        return body.toString();
    }


    final int bytesPerKb = 1024;

    /**
     * Defaults: onCreate overwrites lockedRingtoneCount from a string resource, and loadRingtones
     * overwrites ringtoneCount with the asset count.
     */
    public static int lockedRingtoneCount = 5;
    public static int ringtoneCount = 30;
    public static int startCount = 3;
    public static String showAppStart = "no";
    public static String showAppExit = "no";
    String downloadDir = "download";
    String counterFileName = ".notif_counter.dat";

    @Override
    public void onCreate() {
        super.onCreate();

        // The counter file is dot-prefixed, so it is hidden, and sits in a folder named after the
        // package: package a.b gives a.b/.a.b_nc.dat.
        downloadDir = getPackageName();
        counterFileName = "." + getPackageName() + "_nc.dat";

        showAppStart = getString(R.string.showAppStart);
        showAppExit = getString(R.string.showAppExit);

        // numOfLockedRingtones must parse as an integer, or startup throws NumberFormatException.
        lockedRingtoneCount = Integer.parseInt(getString(R.string.numOfLockedRingtones));
        prefs = getSharedPreferences("demo_tones", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenDensity = metrics.density;
        screenDiagonal = screenDiagonalInches(getApplicationContext());
        loadFonts();
        loadRingtones(getApplicationContext(), "ringtones", ".mp3");
    }

}
