/*
 * Binds LockableItem rows to a ListView in three layouts chosen by lock state. Link rows show a
 * title and a remote icon and open their market link. Locked rows are dimmed and only show a
 * toast. Unlocked rows play their asset through the shared static MainActivity.mediaPlayer.
 * playingPosition marks the row that is playing, and onItemClicked starts or stops playback, then
 * calls notifyDataSetChanged. The rebinding in getView then swaps play and stop icons and hands
 * the playing row's progress bar to ProgressUpdater, which polls the player on the adapter's
 * Handler.
 */
package com.dalridex;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.newAmazingringtones.R;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.ArrayList;

public class RingtoneAdapter extends BaseAdapter {

    Context context;
    ArrayList<LockableItem> items;
    ListView listView;
    /**
     * Index of the row now playing, or -1 when nothing plays; ProgressUpdater stops rescheduling
     * itself once this is -1.
     */
    int playingPosition = -1;
    Handler handler = new Handler();
    ProgressUpdater progressUpdater = new ProgressUpdater();

    LayoutInflater inflater;

    /**
     * Initializes the global ImageLoader singleton with a 1 MiB LRU memory cache and builds the
     * options used for link icons. The launcher icon stands in while loading, for an empty URI and
     * on failure, and loaded images are cached in memory and on disk.
     */
    public RingtoneAdapter(Context context, ArrayList<LockableItem> items, ListView listView) {
        this.context = context;
        this.items = items;
        this.listView = listView;

        ImageLoaderConfiguration cfg = new ImageLoaderConfiguration.Builder(context)
                .memoryCache(new LruMemoryCache(1048576))
                .build();

        ImageLoader.getInstance().init(cfg);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Sets the attached bar to a percentage and reposts itself every 100 ms. It stops once
     * playingPosition is -1, its bar is detached or the player is gone. Example: 4500 ms into a
     * 9000 ms tone gives 4500*100/9000 = 50.
     */
    private class ProgressUpdater implements Runnable {
        public ProgressBar progressBar = null;

        @Override
        public void run() {
            if (playingPosition != -1 && progressBar != null && MainActivity.mediaPlayer != null) {
                int currentProg = MainActivity.mediaPlayer.getCurrentPosition();
                progressBar.setProgress((currentProg * 100) / MainActivity.mediaPlayer.getDuration());
                handler.postDelayed(this, 100);
            }
        }
    }

    /**
     * Polls the player once a second and moves progressBar with it, for as long as it plays.
     */
    static class ProgressLoop implements Runnable {
        ProgressBar progressBar;
        public void run() {
            while (MainActivity.mediaPlayer.isPlaying()) {
                if (MainActivity.mediaPlayer.isPlaying()) {
                    try {
                        // Unlike ProgressUpdater, this bar is scaled in milliseconds: its max is
                        // the duration and its progress is the raw playback position.
                        int duration = MainActivity.mediaPlayer.getDuration();
                        progressBar.setMax(duration);
                        progressBar.setIndeterminate(false);
                        int sec = 0;
                        while (MainActivity.mediaPlayer != null && sec < duration) {
                            try {
                                Thread.sleep(1000);
                                sec = MainActivity.mediaPlayer.getCurrentPosition();
                                progressBar.setProgress(sec);
                            } catch (InterruptedException ie) {
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception n) {
                    }
                }
            }
        }
    }

    DisplayImageOptions options;

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int index) {
        return null;
    }

    @Override
    public long getItemId(int index) {
        return 0;
    }

    /**
     * Android requires getItemViewType to return values from 0 to getViewTypeCount()-1, so the
     * three LockState codes must fall in 0..2. Separate types also keep each recycled view within
     * rows of its own layout.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int pos) {
        LockableItem item = items.get(pos);
        return item.lockState.getCode();
    }

    class RingtoneViewHolder {
        TextView titleView;
        TextView sizeView;
        ImageView thumbView;
        ImageView playButton;
        ImageView settingsButton;
        ProgressBar progressBar;
        LockableItem.LockState itemType;
    }

    class LinkViewHolder {
        TextView titleView;
        ImageView iconView;
    }

    /**
     * Accepts a null view, as playRingtone passes one on a load failure. Clearing playingPosition
     * and the updater's bar ends the progress polling on its next tick, and the player is stopped
     * only if it is playing.
     */
    private void resetPlayState(ImageView view) {
        if (view != null)
            view.setImageResource(R.drawable.btn_play_selector);
        playingPosition = -1;
        progressUpdater.progressBar = null;
        if (MainActivity.mediaPlayer != null && MainActivity.mediaPlayer.isPlaying())
            MainActivity.mediaPlayer.stop();
    }

    /**
     * Reuses the shared player by resetting it to idle, or creates it on first use. The asset is
     * handed over as the package's file descriptor with start offset and length, because assets
     * sit inside the APK. prepare is synchronous, so the player can start on return. On
     * IOException the play state is cleared.
     */
    public void playRingtone(int index) {
        if (MainActivity.mediaPlayer != null) {
            MainActivity.mediaPlayer.reset();
        } else {
            MainActivity.mediaPlayer = new MediaPlayer();
            MainActivity.mediaPlayer.reset();
        }
        try {
            AssetFileDescriptor afd;
            afd = context.getAssets().openFd(items.get(index).pathOrMarketLink);
            MainActivity.mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            MainActivity.mediaPlayer.prepare();
            MainActivity.mediaPlayer.setLooping(false);
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
            resetPlayState(null);
        }
    }

    /**
     * For an unlocked row, tapping the playing row stops it, and any other row becomes the playing
     * one. Its button turns to stop, its asset loads and starts, and a completion listener zeroes
     * the bar and resets the state at the end. The final notifyDataSetChanged rebinds all rows so
     * the previous row regains its play icon. Other rows only show a toast, and only when LOCKED.
     * Only getView's ringtone branch calls this method.
     */
    void onItemClicked(int itemType, int position, RingtoneViewHolder holder) {
        if (itemType == LockableItem.LockState.UNLOCKED.getCode()) {
            if (position == playingPosition) {
                resetPlayState(holder.playButton);
            } else {
                holder.playButton.setImageResource(R.drawable.btn_stop_selector);
                playingPosition = position;
                playRingtone(position);
                MainActivity.mediaPlayer.start();
                MainActivity.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (progressUpdater != null && progressUpdater.progressBar != null) {
                            progressUpdater.progressBar.setProgress(0);
                        }
                        resetPlayState(holder.playButton);
                        notifyDataSetChanged();
                    }
                });
            }
            notifyDataSetChanged();
        } else {
            if (items.get(position).lockState == LockableItem.LockState.LOCKED) {
                Toast.makeText(context, context.getString(R.string.ringtone_locked), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final RingtoneViewHolder viewItem;
        LinkViewHolder lvGroup;
        int itemType = getItemViewType(position);

        // Link rows reuse the item fields: sizeOrIconLink is the icon URL given to ImageLoader,
        // and pathOrMarketLink is the URI opened on click.
        if (itemType == LockableItem.LockState.LINK.getCode()) {
            if (view == null) {
                view = inflater.inflate(R.layout.link_list_item, null);
                lvGroup = new LinkViewHolder();
                lvGroup.titleView = (TextView) view.findViewById(R.id.txtAppTitle);
                lvGroup.iconView = (ImageView) view.findViewById(R.id.imgAppIcon);
                view.setTag(lvGroup);
            } else {
                lvGroup = (LinkViewHolder) view.getTag();
            }
            lvGroup.titleView.setText(items.get(position).title);
            lvGroup.titleView.setTypeface(UIApplication.titleFont, Typeface.ITALIC);

            ImageLoader.getInstance().displayImage(items.get(position).sizeOrIconLink, lvGroup.iconView, options);

            view.findViewById(R.id.rlLinkItemRoot).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent gp = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK is required when starting an activity from a context that is not an
                    // Activity. If no app handles the URI, a toast and a log entry take the place
                    // of the crash.
                    gp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    gp.setData(Uri.parse(items.get(position).pathOrMarketLink));
                    try {
                        context.startActivity(gp);
                    } catch (ActivityNotFoundException anf) {
                        Toast.makeText(context, context.getString(R.string.gp_error), Toast.LENGTH_SHORT).show();
                        Log.e("Demo_Tones", context.getString(R.string.gp_error));
                    }
                }
            });
        } else {
            if (itemType == LockableItem.LockState.LOCKED.getCode() || itemType == LockableItem.LockState.UNLOCKED.getCode()) {
                // A new view is inflated and its children are looked up once into a holder kept in
                // the tag; a recycled view brings that holder back.
                if (view == null) {
                    view = inflater.inflate(R.layout.ringtone_list_item, null);
                    viewItem = new RingtoneViewHolder();
                    viewItem.titleView = (TextView) view.findViewById(R.id.txtRingtoneTitle);
                    viewItem.sizeView = (TextView) view.findViewById(R.id.txtRingtoneSize);
                    viewItem.thumbView = (ImageView) view.findViewById(R.id.imgRingtone);
                    viewItem.playButton = (ImageView) view.findViewById(R.id.btnPlay);
                    viewItem.settingsButton = (ImageView) view.findViewById(R.id.btnSettings);
                    viewItem.progressBar = (ProgressBar) view.findViewById(R.id.ringtoneProgress);
                    if (itemType == LockableItem.LockState.UNLOCKED.getCode()) {
                        viewItem.itemType = LockableItem.LockState.UNLOCKED;
                    }
                    view.setTag(viewItem);
                } else {
                    viewItem = (RingtoneViewHolder) view.getTag();
                }

                // On API level 11 and below the progress bar is hidden.
                if (Build.VERSION.SDK_INT <= 11 && viewItem != null && viewItem.progressBar != null) {
                    viewItem.progressBar.setVisibility(View.GONE);
                }

                viewItem.thumbView.setImageResource(R.drawable.ic_launcher);
                // Drops the last four characters, the extension, so "bell.mp3" shows as "bell";
                // titles must be at least four characters long.
                viewItem.titleView.setText(items.get(position).title.substring(0, items.get(position).title.length() - 4));
                viewItem.titleView.setTypeface(UIApplication.titleFont, Typeface.ITALIC);
                // For ringtone rows sizeOrIconLink holds the size in KB as text, shown for example
                // as "244KB - " followed by the txt_size string.
                viewItem.sizeView.setText(items.get(position).sizeOrIconLink + "KB - " + context.getString(R.string.txt_size));
                viewItem.sizeView.setTypeface(UIApplication.restFont);

                if (itemType == LockableItem.LockState.UNLOCKED.getCode()) {
                    viewItem.settingsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The static MainActivity.initialized flag is set before launching, so
                            // further taps do nothing while it stays true. The full title, with
                            // extension, is passed to SettingsActivity.
                            if (!MainActivity.initialized) {
                                MainActivity.initialized = true;
                                Intent intent = new Intent(context, SettingsActivity.class);
                                intent.putExtra("ringtoneNameWithExtension", items.get(position).title);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }
                    });
                    // The playing row gives its bar to the updater and schedules a poll in 100 ms.
                    // Other rows reset to play with zero progress, and they detach the updater if
                    // it still holds this bar; otherwise a recycled view would show another row's
                    // progress.
                    if (position == playingPosition) {
                        progressUpdater.progressBar = viewItem.progressBar;
                        handler.postDelayed(progressUpdater, 100);
                        viewItem.playButton.setImageResource(R.drawable.btn_stop_selector);
                    } else {
                        viewItem.playButton.setImageResource(R.drawable.btn_play_selector);
                        viewItem.progressBar.setProgress(0);
                        if (progressUpdater.progressBar == viewItem.progressBar) {
                            progressUpdater.progressBar = null;
                        }
                    }
                } else {
                    // A zero-length alpha animation from 0.5 to 0.5 with fillAfter keeps the whole
                    // row at half opacity to mark it locked.
                    AlphaAnimation anim = new AlphaAnimation(0.5f, 0.5f);
                    anim.setDuration(0);
                    anim.setFillAfter(true);
                    view.findViewById(R.id.rlRingtoneItemRoot).startAnimation(anim);
                    viewItem.playButton.setImageResource(R.drawable.play);
                    viewItem.settingsButton.setImageResource(R.drawable.settings);
                }

                // Listeners are set again on every bind, so a recycled view acts on its current
                // position; the row and the play button both lead to onItemClicked.
                view.findViewById(R.id.rlRingtoneItemRoot).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClicked(itemType, position, viewItem);
                    }
                });

                viewItem.playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClicked(itemType, position, viewItem);
                    }
                });
            }
        }
        return view;
    }
}
