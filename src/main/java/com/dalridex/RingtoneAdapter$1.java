package com.dalridex;

import android.widget.ProgressBar;

class RingtoneAdapter$1 implements Runnable {
    ProgressBar progressBar;
    public void run() {
        while (MainActivity.mediaPlayer.isPlaying()) {
            if (MainActivity.mediaPlayer.isPlaying()) {
                try {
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
