/*
 * Checks the five home buttons one at a time. After each click and an idle main looper, the
 * started intent must name the paired screen. The tutorial button's intent must also carry
 * numPlayers, statoTutorial and numCircuito, each set to 1.
 */
package com.obnevel.paperrace2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The home menu opens every screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp")
public class HomePageTest {

    @Before
    public void pulisci() {
        // Each test starts from an empty database with nobody signed in.
        Dispositivo.prepara();
    }

    @Test
    public void ogniBottoneApreLaSuaSchermata() {
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // The two arrays are paired by index, so adding a button means adding its screen at the
        // same position.
        int[] bottoni = {R.id.bottoneGara, R.id.bottoneTutorial, R.id.bottoneCustomize, R.id.bottoneRankings, R.id.bottoneOptions};
        Class<?>[] schermate = {SingleRaceSetup.class, SingleRace.class, Customize.class, Rankings.class, Options.class};
        for (int i = 0; i < bottoni.length; i++) {
            home.findViewById(bottoni[i]).performClick();
            shadowOf(getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // the intent from its own click.
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(schermate[i].getName(), next.getComponent().getClassName());
            if (schermate[i] == SingleRace.class) {
                assertEquals(1, next.getIntExtra("numPlayers", 0));
                assertEquals(1, next.getIntExtra("statoTutorial", 0));
                assertEquals(1, next.getIntExtra("numCircuito", 0));
            }
        }
    }
}
