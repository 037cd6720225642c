package com.dalridex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.URLConnection;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standins.ContactsProvider;
import standins.LatestAppsServer;
import standins.MediaProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app in Robolectric, its host here, through its manifest (UIApplication,
 * then MainActivity) with what a phone has, lets the list's background task finish, prints the
 * list's rows and saves a PNG of the screen to target/start-screen.png. The stand-in latest-apps
 * server serves stubs/apps.example. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * What a phone has, done before the app is created: external storage mounted, a media player
     * that knows the length of a sound, the media and contacts providers, and URL contents handed
     * back as streams (the JVM, unlike Android, turns an image into an ImageProducer).
     */
    public static void host() {
        // The JVM accepts a content handler factory only once and throws an Error on a second
        // call, so a repeat run here must not fail.
        try {
            URLConnection.setContentHandlerFactory(new ContentHandlerFactory() {
                @Override
                public ContentHandler createContentHandler(String mimeType) {
                    return new ContentHandler() {
                        @Override
                        public Object getContent(URLConnection connection) throws IOException {
                            // Every type, images included, comes back as the raw stream, so
                            // URL.getContent behaves as it does on Android.
                            return connection.getInputStream();
                        }
                    };
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier run in this JVM
        }
        // Mounted storage lets files be written; SettingsActivityTest unmounts it to reach the
        // storage error.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Every sound lasts 1500 ms with no preparation delay, so 600 ms in a sound is
                // still playing and 2 s in it has ended.
                return new ShadowMediaPlayer.MediaInfo(1500, 0);
            }
        });
        // These authorities make MediaStore and ContactsContract URIs resolve to these providers.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
    }

    /** Runs the main looper, as time passes, until done holds (background threads work meanwhile). */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        // A 20-second wall-clock limit, so a run that never gets there fails instead of hanging.
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("The app did not get there in time");
            }
            // Each pass moves the looper 100 ms forward, running delayed messages, then sleeps 10
            // ms of real time for background threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    @Test
    public void start() throws Exception {
        LatestAppsServer server = new LatestAppsServer(new File("stubs/apps.example"));
        server.useAsProxy();
        try {
            host();
            // setup takes the activity through create, start, resume and visible, as a launch
            // does.
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            runUntil(new BooleanSupplier() {
                @Override
                public boolean getAsBoolean() {
                    // The adapter is set only once the list's background task has delivered.
                    return activity.ringtoneList.getAdapter() != null;
                }
            });
            // More looper time and real time let work posted after the list, such as icon loads,
            // finish before the screen is drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("Rows of the list:");
            for (int i = 0; i < activity.ringtones.size(); i++) {
                LockableItem item = activity.ringtones.get(i);
                // LINK rows show their market link; other rows show sizeOrIconLink as kilobytes.
                String detail = item.lockState == LockableItem.LockState.LINK ? item.pathOrMarketLink : item.sizeOrIconLink + " KB";
                System.out.println(String.format("%2d  %-8s  %-20s  %s", i + 1, item.lockState, item.title, detail));
            }

            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; native graphics mode makes draw
            // produce real pixels.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            File png = new File("target/start-screen.png");
            FileOutputStream out = new FileOutputStream(png);
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Screen saved to " + png.getPath());
        } finally {
            // The server is stopped even when the run throws.
            server.stop();
        }
    }
}
