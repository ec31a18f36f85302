/*
 * Gives feedback for a valid position, all inside the constructor. It reads the race sound and
 * race vibration preferences (both default true), plays the ding sound if sound is on, and
 * vibrates the given view if vibration is on.
 */
package com.obnevel.paperrace2;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.HapticFeedbackConstants;
import android.view.View;

public class PosizioneSuCoordinataValida {

    Context context;
    boolean vibrazioneGara, suoniGara;


    public PosizioneSuCoordinataValida(View v, Context context) {

        this.context = context;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        vibrazioneGara = sharedPreferences.getBoolean("vibrazioneGara", true);
        suoniGara = sharedPreferences.getBoolean("suoniGara", true);

        MediaPlayer player = new MediaPlayer();
        if (player.isPlaying()) {
            player.stop();
        }
        player.release();

        // The player from MediaPlayer.create is freed either when the ding finishes or at once
        // when sound is off.
        player = MediaPlayer.create(context, R.raw.ding);

        if (suoniGara) {
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        } else {
            player.release();
        }

        if (vibrazioneGara) {
            // FLAG_IGNORE_GLOBAL_SETTING makes the haptic feedback happen even when touch feedback
            // is turned off in the system settings, so only vibrazioneGara controls it.
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }


    }


}
