/*
 * Plays one looping background track from an .ogg asset through a single shared MediaPlayer.
 * onStart and onStop are paired reference counts: only the first start reads the saved "music"
 * preference and plays it unless it is "music_off", and only the matching last stop halts
 * playback.
 */
package com.mellevia.fashionbaby;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.facebook.FacebookSdk;

import java.io.IOException;

public abstract class Music {

    /**
     * Counter shared by every caller; unpaired onStart and onStop calls leave music stuck on or
     * off.
     */
    private static int startCounter = 0;

    private static MediaPlayer mediaPlayer = new MediaPlayer();

    public static void onStart() {
        startCounter++;
        if (startCounter == 1) {

            SharedPreferences prefs = FacebookSdk.getApplicationContext().getSharedPreferences("myPref",
                    Context.MODE_PRIVATE);
            String song = prefs.getString("music", "music_off");
            if (!"music_off".equals(song))
                play(song);
        }

    }

    public static void play(String name) {

        // Resetting first lets the same player take a new data source after an earlier play or
        // stop.
        mediaPlayer.reset();
        mediaPlayer.setVolume(0.5f, 0.5f);

        try {
            AssetFileDescriptor afd = App.getContext().getAssets().openFd(name + ".ogg");
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // Looping must be set before start so the track repeats until stop is called.
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mediaPlayer.start();
    }

    public static void stop() {
        // Stops only while playing; the next play call resets the player before reuse.
        if (mediaPlayer.isPlaying())
            mediaPlayer.stop();
    }

    public static void onStop() {
        startCounter--;
        if (startCounter == 0) {

            stop();
        }

    }
}
