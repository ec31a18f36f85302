/*
 * Race rule tests on circuit 1, driven through Pilota. GIRO is a lap whose consecutive points are
 * fed to mossa. percorso injects earlier points and a speed so a move can start from any state.
 * prova drags without confirming and reports whether the arrival was accepted, and the dashboard
 * flags show which rule failed. The tests cover a full lap and the records it writes, move rules,
 * power-ups, line-crossing direction, the segment intersection routine, turn order and the
 * emergency brake.
 */
package com.obnevel.paperrace2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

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

    /**
     * The country code is preset to IT before each test; a new world record stores it as
     * codiceNazioneRecord.
     */
    SharedPreferences preferenze;

    @Before
    public void prepara() {
        Pilota.preparaGiocatore();
        preferenze = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        preferenze.edit().putString("countryCode", "IT").apply();
    }

    static void giro(SingleRace gara) {
        for (int i = 1; i < GIRO.length; i++) {
            Pilota.mossa(gara, GIRO[i - 1][0], GIRO[i - 1][1], GIRO[i][0], GIRO[i][1]);
            // Each confirmed move adds exactly one point, so after move i the path holds i + 1
            // points counting the start.
            assertEquals("move " + i, i + 1, gara.percorsiInGara.get(0).puntiDelPercorso.size());
        }
    }

    /** Gives a player a path (x, y pairs) and a speed, as earlier moves would. */
    static void percorso(SingleRace gara, int giocatore, int velocita, int... punti) {
        // Points are appended after any already present; tests then start prova from the last
        // pair.
        PercorsoInGara percorso = gara.percorsiInGara.get(giocatore);
        percorso.speed = velocita;
        for (int i = 0; i < punti.length; i += 2) {
            percorso.puntiDelPercorso.add(new Coordinata(punti[i], punti[i + 1]));
        }
    }

    // moves without confirming, and tells whether the arrival is valid
    static boolean prova(SingleRace gara, int daX, int daY, int aX, int aY) {
        Pilota.trascina(gara, daX, daY, aX, aY);
        // Read right after the drag, before any confirmation.
        return gara.drawCircuit.hoTerminatoSuUnPuntoValido;
    }

    @Test
    public void unGiroDaSoloDaIlRecordEIlPuntoBonus() {
        SingleRace gara = Pilota.avvia(1, 1);
        giro(gara);
        assertEquals(1, gara.percorsiInGara.get(0).giriCompletati);
        // The lap time must open the world-record popup text.
        assertTrue(Pilota.testoPopup(gara.relativeLayout).startsWith("Incredible!!! New World Record! 24.9"));

        Circuit circuito = Pilota.leggi(FirebaseDatabase.getInstance().getReference("elencoCircuiti").orderByChild("circuitNumber").equalTo(1))
                .getChildren().iterator().next().getValue(Circuit.class);
        assertEquals(24.9f, circuito.worldRecord, 0.001);
        assertEquals("Anna", circuito.nomeUtenteRecord);
        assertEquals("IT", circuito.codiceNazioneRecord);
        DataSnapshot punteggi = Pilota.leggi(FirebaseDatabase.getInstance().getReference("elencoPunteggi"));
        Punteggio punteggio = punteggi.getChildren().iterator().next().getValue(Punteggio.class);
        // The stored score -5.1 equals the 24.9 lap time minus the par of 30 that avvia passes.
        assertEquals(-5.1f, punteggio.punteggio, 0.001);
        assertEquals(1, punteggio.idCircuito);
        assertEquals(24.9f, new GestioneRecordCircuiti(gara).recuperaRecord(1), 0.001);
        // Setting a new world record must give one bonus point.
        assertEquals(1, preferenze.getInt("bonusPoint", 0));

        // the interstitial, then back to the race setup
        Pilota.avantiPopup(gara.relativeLayout);
        assertEquals(SingleRaceSetup.class.getName(), shadowOf(gara).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recordPersonaleAggiornaIlPunteggioPrecedente() {
        // An existing score k1 for circuit 1; the fields SingleRaceSetup would pass through the
        // intent are then set directly on the activity.
        FirebaseDatabase.getInstance().getReference("elencoPunteggi/k1").setValue(new Punteggio("k1", 1, -2, "u", "Anna", "IT"));
        SingleRace gara = Pilota.avvia(1, 1);
        // A world record of 20 beats the 24.9 lap, so only the personal record of 26 is improved.
        gara.circuit.worldRecord = 20;
        gara.recordPersonale = 26;
        gara.punteggioPrecedenteSuQuestoCircuito = -2;
        gara.keyPunteggio = "k1";
        giro(gara);
        assertEquals("New Personal Record! 24.9 Your previous Personal Record was 26.0", Pilota.testoPopup(gara.relativeLayout));
        Punteggio punteggio = Pilota.leggi(FirebaseDatabase.getInstance().getReference("elencoPunteggi/k1")).getValue(Punteggio.class);
        assertEquals(-5.1f, punteggio.punteggio, 0.001);
        // There must still be one child: k1 is updated in place rather than a new score being
        // pushed.
        assertEquals(1, Pilota.leggi(FirebaseDatabase.getInstance().getReference("elencoPunteggi")).getChildrenCount());
        assertEquals(24.9f, new GestioneRecordCircuiti(gara).recuperaRecord(1), 0.001);
    }

    @Test
    public void regoleDelleMosse() {
        SingleRace gara = Pilota.avvia(1, 2);
        GestioneCanvasCruscotto cruscotto = gara.gestioneCanvasCruscotto;

        gara.seekBarDimQuadratini.setProgress(10);
        // Slider progress 10 gives a square size of dpToPx(10 + minDim).
        assertEquals(new DpToPx().dpToPx(10 + gara.minDim), gara.drawCircuit.pixelQuadratoGriglia);
        gara.seekBarDimQuadratini.setProgress(3);
        // a press away from the car pans the grid; the rules below then work on the moved grid
        Pilota.tocca(gara.drawCircuit, MotionEvent.ACTION_DOWN, 400, 300);
        Pilota.tocca(gara.drawCircuit, MotionEvent.ACTION_MOVE, 430, 320);
        Pilota.tocca(gara.drawCircuit, MotionEvent.ACTION_UP, 430, 320);
        // The pan offset matches the drag of 30 pixels across and 20 down.
        assertEquals(30, gara.drawCircuit.coordinataCanvas.xP);
        assertEquals(20, gara.drawCircuit.coordinataCanvas.yP);

        // first move: upwards (direzione 1) at speed 1 only
        assertFalse(prova(gara, 5, 9, 5, 10));
        assertTrue(cruscotto.speedOk && cruscotto.circuitoOk && cruscotto.angoloOk);
        // Two squares up means speed 2, which the first move does not allow.
        assertFalse(prova(gara, 5, 9, 5, 7));
        assertFalse(cruscotto.speedOk);
        assertTrue(prova(gara, 5, 9, 5, 8));

        // Player 1 comes up at speed 1 to (10, 9), and player 2's car sits at (9, 8).
        percorso(gara, 0, 1, 10, 10, 10, 9);
        percorso(gara, 1, 1, 8, 9, 9, 8);
        assertFalse(prova(gara, 10, 9, 12, 8));     // into the wall
        assertFalse(cruscotto.circuitoOk);
        assertTrue(cruscotto.speedOk && cruscotto.angoloOk);
        assertFalse(prova(gara, 10, 9, 10, 6));     // speed 1 to 3
        assertFalse(cruscotto.speedOk);
        assertFalse(prova(gara, 10, 9, 10, 10));    // a full turn back
        assertFalse(cruscotto.angoloOk);
        assertTrue(cruscotto.speedOk);
        assertFalse(prova(gara, 10, 9, 9, 8));      // on the other player's car
        assertFalse(cruscotto.circuitoOk);
        // The diagonal to (9, 7) ends beside the other car, not on it, and is allowed.
        assertTrue(prova(gara, 10, 9, 9, 7));

        // straight along a grid row into the wall
        gara.percorsiInGara.get(0).puntiDelPercorso.clear();
        // Speed 2 from (8, 7) to (10, 7); the next step to (12, 7) runs along row 7 into the
        // infield wall, which starts at x 11.
        percorso(gara, 0, 2, 8, 7, 10, 7);
        assertFalse(prova(gara, 10, 7, 12, 7));
        assertFalse(cruscotto.circuitoOk);
    }

    @Test
    public void potenziamentiCambianoLeRegoleEsiConsumano() {
        // The player owns all five power-ups.
        preferenze.edit().putBoolean("sprintBooster", true).putBoolean("highPerfBrake", true).putBoolean("windTunnelAerod", true)
                .putBoolean("electEmergBrake", true).putBoolean("highPerfSuspension", true).apply();
        SingleRace gara = Pilota.avvia(1, 1);
        GestioneCanvasCruscotto cruscotto = gara.gestioneCanvasCruscotto;

        percorso(gara, 0, 1, 10, 10, 10, 9);
        assertTrue(prova(gara, 10, 9, 12, 8));      // suspension: the wall is ignored
        assertTrue(cruscotto.incidBlu);
        gara.percorsiInGara.get(0).puntiDelPercorso.clear();
        percorso(gara, 0, 3, 5, 16, 5, 13);
        assertTrue(prova(gara, 5, 13, 2, 14));      // aerodynamics: a 108 degree turn at speed 3
        assertTrue(cruscotto.angoloBlu);
        // Dropping from speed 3 to 1 needs the brakes, and the brake flag turns blue.
        assertTrue(prova(gara, 5, 13, 5, 12));      // brakes: from 3 to 1
        assertTrue(cruscotto.frenoBlu);
        gara.percorsiInGara.get(0).puntiDelPercorso.clear();
        percorso(gara, 0, 6, 2, 2, 8, 2);
        assertTrue(prova(gara, 8, 2, 15, 2));       // booster: speed 7
        assertTrue(cruscotto.velocitaBlu);
        // Confirming the boosted move consumes sprintBooster; the brake was used only in
        // unconfirmed tries and is still owned.
        Pilota.premiCruscotto(gara, cruscotto.centroBottoneConfermaSpostamento);
        assertFalse(preferenze.getBoolean("sprintBooster", true));
        assertTrue(preferenze.getBoolean("highPerfBrake", false));

        // the electronic emergency brake keeps the move, once
        Pilota.premiCruscotto(gara, cruscotto.centroBottoneBrake);
        assertTrue(Pilota.testoPopup(gara.relativeLayout).contains("don't lose the move"));
        Pilota.avantiPopup(gara.relativeLayout);
        // The path keeps its three points: the two from percorso plus the confirmed booster move.
        // Speed drops to 0 and the power-up is used up.
        assertEquals(3, gara.percorsiInGara.get(0).puntiDelPercorso.size());
        assertEquals(0, gara.percorsiInGara.get(0).speed);
        assertFalse(preferenze.getBoolean("electEmergBrake", true));
    }

    @Test
    public void traguardoContaIGiriNelVerso() {
        SingleRace gara = Pilota.avvia(1, 1);
        // The car sits at (5, 10) moving up at speed 2; the finish line runs through y 9, where
        // the start point (5, 9) lies.
        percorso(gara, 0, 2, 5, 12, 5, 10);
        prova(gara, 5, 10, 5, 8);
        // Each try recomputes giriCompletatiProvvisori, so the values below replace this one
        // instead of adding to it.
        assertEquals(1, gara.giriCompletatiProvvisori);
        prova(gara, 5, 10, 5, 9);                   // ending on the line is no crossing
        assertEquals(0, gara.giriCompletatiProvvisori);
        gara.percorsiInGara.get(0).puntiDelPercorso.clear();
        percorso(gara, 0, 2, 5, 6, 5, 8);
        prova(gara, 5, 8, 5, 10);                   // backwards
        assertEquals(-1, gara.giriCompletatiProvvisori);
    }

    @Test
    public void segmentiCheSiToccano() {
        // Two diagonals crossing in the middle intersect.
        assertTrue(GFG.doIntersect(new GFG.Point(0, 0), new GFG.Point(10, 10), new GFG.Point(0, 10), new GFG.Point(10, 0)));
        // Segments that share only an endpoint count as touching.
        assertTrue(GFG.doIntersect(new GFG.Point(0, 0), new GFG.Point(10, 0), new GFG.Point(10, 0), new GFG.Point(10, 5)));
        // Collinear segments that overlap intersect.
        assertTrue(GFG.doIntersect(new GFG.Point(0, 0), new GFG.Point(10, 0), new GFG.Point(5, 0), new GFG.Point(15, 0)));
        // Collinear segments with a gap from 10 to 11 do not intersect.
        assertFalse(GFG.doIntersect(new GFG.Point(0, 0), new GFG.Point(10, 0), new GFG.Point(11, 0), new GFG.Point(15, 0)));
        // Parallel segments one unit apart do not intersect.
        assertFalse(GFG.doIntersect(new GFG.Point(0, 0), new GFG.Point(10, 0), new GFG.Point(0, 1), new GFG.Point(10, 1)));
    }

    @Test
    public void piuGiocatoriATurnoEVincitore() {
        SingleRace gara = Pilota.avvia(1, 2);
        // Both players start two squares below the line, moving up at speed 2.
        percorso(gara, 0, 2, 2, 12, 2, 10);
        percorso(gara, 1, 2, 4, 12, 4, 10);
        Pilota.mossa(gara, 2, 10, 2, 8);            // player 1 crosses the line
        assertEquals(1, gara.currentPlayer);
        // Player 2 does not cross. The turn returns to player 1, and the winner is announced only
        // once the round is complete.
        Pilota.mossa(gara, 4, 10, 4, 9);
        assertEquals(0, gara.currentPlayer);
        assertEquals("Winner: PLAYER 1!    Time: 2.9", Pilota.testoPopup(gara.relativeLayout));
    }

    @Test
    public void frenoDiEmergenzaEUscita() {
        SingleRace gara = Pilota.avvia(1, 1);
        // The first move, up one square from the start point (5, 9).
        Pilota.mossa(gara, 5, 9, 5, 8);
        Pilota.premiCruscotto(gara, gara.gestioneCanvasCruscotto.centroBottoneBrake);
        assertTrue(Pilota.testoPopup(gara.relativeLayout).contains("You lose 1 move"));
        Pilota.avantiPopup(gara.relativeLayout);
        ArrayList<Coordinata> punti = gara.percorsiInGara.get(0).puntiDelPercorso;
        assertEquals(3, punti.size());
        // Losing a move repeats the last point, and speed goes back to 0 both on the path and on
        // the dashboard.
        assertEquals(punti.get(1), punti.get(2));
        assertEquals(0, gara.percorsiInGara.get(0).speed);
        assertEquals(0, gara.gestioneCanvasCruscotto.speed);
        // From a standstill, a one-square move is valid again.
        assertTrue(prova(gara, 5, 8, 5, 7));

        // a race popup with only the back button just closes
        new PopupChiediConferma(gara, gara.relativeLayout, "Exit?", gara, gara.viewBloccaSchermo, 24);
        View popup = Pilota.popup(gara.relativeLayout);
        popup.findViewById(R.id.bottoneIndietro).performClick();
        assertEquals(View.GONE, popup.getVisibility());

        // The exit button's popup, once confirmed, leads back to SingleRaceSetup.
        Pilota.premiCruscotto(gara, gara.gestioneCanvasCruscotto.centroBottoneUscita);
        Pilota.avantiPopup(gara.relativeLayout);
        assertEquals(SingleRaceSetup.class.getName(), shadowOf(gara).getNextStartedActivity().getComponent().getClassName());
    }
}
