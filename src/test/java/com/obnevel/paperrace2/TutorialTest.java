/*
 * Plays the tutorial race under Robolectric, starting from the home page. Setup prepares the
 * player, clicks the tutorial button and starts the captured intent as a SingleRace. The tests
 * then dismiss popups and make moves through the Pilota helpers, checking statoTutorial after each
 * action. Each test ends by checking that the back button leads to HomePage.
 */
package com.obnevel.paperrace2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp")
public class TutorialTest {

    SingleRace tutorial;

    @Before
    public void avviaDallaHomePage() {
        Pilota.preparaGiocatore();
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        home.bottoneTutorial.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        tutorial = Pilota.avvia(intent);
    }

    /**
     * Dismisses the current popup and checks the step it leads to; some popups keep the step
     * unchanged, which is why avanti(8), avanti(11) and avanti(12) each appear twice.
     */
    void avanti(int statoAtteso) {
        Pilota.avantiPopup(tutorial.relativeLayout);
        assertEquals(statoAtteso, tutorial.statoTutorial);
    }

    @Test
    public void dalPrimoAlQuattordicesimoPasso() {
        assertEquals(1, tutorial.statoTutorial);
        avanti(1);
        tutorial.seekBarDimQuadratini.setProgress(4);
        avanti(2);
        Pilota.trascina(tutorial, 5, 9, 5, 8);
        avanti(3);
        Pilota.premiCruscotto(tutorial, tutorial.gestioneCanvasCruscotto.centroBottoneConfermaSpostamento);
        assertEquals(4, tutorial.statoTutorial);
        avanti(5);
        avanti(6);
        avanti(7);
        avanti(8);
        avanti(8);
        Pilota.mossa(tutorial, 5, 8, 5, 6);
        avanti(9);
        Pilota.trascina(tutorial, 5, 6, 13, 12);
        assertEquals(10, tutorial.statoTutorial);
        avanti(11);
        avanti(11);
        Pilota.premiCruscotto(tutorial, tutorial.gestioneCanvasCruscotto.centroBottoneBrake);
        avanti(12);
        avanti(12);

        // These moves open the lap, and the second loop carries on from SingleRaceTest.GIRO[5]. It
        // relies on that entry being the last square here, 10,2, since each move starts where the
        // previous one ended.
        int[][] giro = {{5, 6}, {5, 5}, {6, 3}, {8, 2}, {10, 2}};
        for (int i = 1; i < giro.length; i++) {
            Pilota.mossa(tutorial, giro[i - 1][0], giro[i - 1][1], giro[i][0], giro[i][1]);
        }
        for (int i = 6; i < SingleRaceTest.GIRO.length; i++) {
            int[] da = SingleRaceTest.GIRO[i - 1];
            Pilota.mossa(tutorial, da[0], da[1], SingleRaceTest.GIRO[i][0], SingleRaceTest.GIRO[i][1]);
        }
        assertEquals(13, tutorial.statoTutorial);
        assertTrue(Pilota.testoPopup(tutorial.relativeLayout).contains("26.9"));
        avanti(14);

        Pilota.popup(tutorial.relativeLayout).findViewById(R.id.bottoneIndietro).performClick();
        assertEquals(HomePage.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void indietroEsceDalTutorial() {
        Pilota.popup(tutorial.relativeLayout).findViewById(R.id.bottoneIndietro).performClick();
        assertEquals(HomePage.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
    }
}
