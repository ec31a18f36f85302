package com.obnevel.paperrace2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp")
public class SingleRaceTest {

    // a lap of circuit 1 (infield wall from x 11 to 19 and y 4 to 16), from start point (5, 9)
    static final int[][] GIRO = {{5, 9}, {5, 8}, {5, 6}, {6, 4}, {8, 3}, {10, 2}, {12, 2}, {15, 2}, {18, 2}, {21, 2},
            {23, 3}, {24, 5}, {24, 8}, {24, 11}, {24, 14}, {23, 16}, {21, 17}, {18, 18}, {15, 18}, {12, 18}, {9, 18},
            {7, 17}, {6, 15}, {6, 12}, {6, 8}};

    SharedPreferences preferenze;

    @Before
    public void prepara() {
        Pilota.preparaGiocatore();
        preferenze = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        preferenze.edit().putString("countryCode", "IT").apply();
    }

    @Test
    public void unGiroDaSoloDaIlRecordEIlPuntoBonus() {
        SingleRace gara = Pilota.avvia(1, 1);
        for (int i = 1; i < GIRO.length; i++) {
            Pilota.mossa(gara, GIRO[i - 1][0], GIRO[i - 1][1], GIRO[i][0], GIRO[i][1]);
            assertEquals("move " + i, i + 1, gara.percorsiInGara.get(0).puntiDelPercorso.size());
        }
        assertEquals(1, gara.percorsiInGara.get(0).giriCompletati);
        assertTrue(Pilota.testoPopup(gara.relativeLayout).startsWith("Incredible!!! New World Record! 24.9"));

        Circuit circuito = Pilota.leggi(FirebaseDatabase.getInstance().getReference("elencoCircuiti").orderByChild("circuitNumber").equalTo(1))
                .getChildren().iterator().next().getValue(Circuit.class);
        assertEquals(24.9f, circuito.worldRecord, 0.001);
        assertEquals("Anna", circuito.nomeUtenteRecord);
        assertEquals("IT", circuito.codiceNazioneRecord);
        DataSnapshot punteggi = Pilota.leggi(FirebaseDatabase.getInstance().getReference("elencoPunteggi"));
        Punteggio punteggio = punteggi.getChildren().iterator().next().getValue(Punteggio.class);
        assertEquals(-5.1f, punteggio.punteggio, 0.001);
        assertEquals(1, punteggio.idCircuito);
        assertEquals(24.9f, new GestioneRecordCircuiti(gara).recuperaRecord(1), 0.001);
        assertEquals(1, preferenze.getInt("bonusPoint", 0));

        // the interstitial, then back to the race setup
        Pilota.avantiPopup(gara.relativeLayout);
        assertEquals(SingleRaceSetup.class.getName(), shadowOf(gara).getNextStartedActivity().getComponent().getClassName());
    }
}
