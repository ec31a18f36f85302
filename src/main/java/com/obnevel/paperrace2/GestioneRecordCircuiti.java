package com.obnevel.paperrace2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps the player's personal record of each circuit on the device, one float key per circuit.
 * The caller decides whether a time is better; aggiornaRecord just overwrites.
 */
public class GestioneRecordCircuiti {

    SharedPreferences sharedPreferences;

    public GestioneRecordCircuiti(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void aggiornaRecord(int circuitNumber, float time) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat("recordCircuito" + circuitNumber, time);
        editor.apply();
    }

    // 0 means no record yet
    public float recuperaRecord(int circuitNumber) {
        return sharedPreferences.getFloat("recordCircuito" + circuitNumber, 0);
    }
}
