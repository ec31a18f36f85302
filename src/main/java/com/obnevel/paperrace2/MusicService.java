package com.obnevel.paperrace2;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;

/**
 * Bound service that plays the background music in a loop. The screens start the player when
 * the binding arrives, and pause or resume it from their own lifecycle.
 */
public class MusicService extends Service {

    public MediaPlayer mPlayer;
    private final IBinder binder = new ServiceBinder();

    public class ServiceBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mPlayer = MediaPlayer.create(this, R.raw.music);
        // create() returns null when the file cannot be opened
        if (mPlayer != null) {
            mPlayer.setLooping(true);
            mPlayer.setVolume(0.5f, 0.5f);
        }
    }

    public void pauseMusic() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    // A screen coming back resumes the music only while the music switch is on
    public void resumeMusic() {
        if (mPlayer != null && !mPlayer.isPlaying()
                && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("musica", true)) {
            mPlayer.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }
}
