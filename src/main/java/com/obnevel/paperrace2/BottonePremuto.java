package com.obnevel.paperrace2;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * All the work happens in the constructor: creating one instance per button press plays the ding
 * and vibrates.
 */
public class BottonePremuto {
    boolean musica, vibrazione, suoni;
    Context context;

    // costruttore = metodo speciale che viene eseguito solo una volta quando la classe viene creata/inizializzata
    // Context = classe specifica di android
    //     come se fosse finestra android
    //     gli deleghiamo di fare qualcosa -> passiamo la finestra che vogliamo gestire
    // View v -> finestra/view dove ti è stato premuto = finestra dell'oggetto che dobbbiamo gestire, importiamo view dove sui trovano quegli oggetti
    public BottonePremuto (View v, Context parametroContesto) {
        //costruttore
        context = parametroContesto; // context diventa il nostro parametro
        //leggiamo le varie impostazioni se abilitare o no la vibrazione/suoni/musica
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Missing keys default to true, so on first run sounds and vibration are on.
        musica = settings.getBoolean("musica", true);
        vibrazione = settings.getBoolean("vibrazione", true);
        suoni = settings.getBoolean("suoni", true);

        MediaPlayer mp = new MediaPlayer();

        if ( mp.isPlaying() ) {
            mp.stop();
        }
        mp.release();
        MediaPlayer mpStep = MediaPlayer.create(context, R.raw.ding);
        if ( suoni == true) {
            mpStep.setOnCompletionListener(MediaPlayer::release);
            mpStep.start();
        } else {
            mpStep.release();
        }
        if (vibrazione == true) {
            // The flag ignores the system-wide haptic setting, so only the "vibrazione" preference
            // decides.
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        } //view dove sono gli oggetti/bottoni, vibrazione su di essa
    }
}
