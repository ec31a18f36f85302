/*
 * Drives HomePage and Options through their lifecycles and reads the bound MusicService's player
 * directly. This works because prepara returns the same instance that binding hands to the
 * activities. One test covers the home-key broadcast and pausing with the screen on or off.
 * Another covers the music switch surviving navigation and a new HomePage. The last writes a
 * personal record and reads it back from the setup list and the race intent.
 */
package com.obnevel.paperrace2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.PowerManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The music plays, pauses on Home and follows the switch; the personal records per circuit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp")
public class MusicTest {

    /**
     * The service every activity in the test binds to; its mPlayer is the player whose state the
     * assertions check.
     */
    private MusicService servizio;

    @Before
    public void pulisci() {
        servizio = Dispositivo.prepara();
    }

    @Test
    public void laMusicaSiFermaColTastoHomeEASchermoSpento() {
        ActivityController<HomePage> home = Robolectric.buildActivity(HomePage.class).setup();
        shadowOf(getMainLooper()).idle();
        // Once set up and idled, HomePage has bound to the service and the music is playing.
        assertTrue(servizio.mPlayer.isPlaying());

        // The broadcast with reason "homekey" simulates a Home press, which must pause the player
        // once the looper delivers it.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(getMainLooper()).idle();
        assertFalse(servizio.mPlayer.isPlaying());

        home.pause().resume(); // back in the game; leaving with the screen on keeps the music
        // With the power state still interactive, pausing leaves the music playing.
        home.pause();
        assertTrue(servizio.mPlayer.isPlaying());
        home.resume();
        // Marking the screen as off through the PowerManager shadow makes the next pause stop the
        // music.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager.class)).setIsInteractive(false);
        home.pause();
        assertFalse(servizio.mPlayer.isPlaying());
    }

    @Test
    public void laMusicaSegueLoSwitch() {
        ActivityController<HomePage> home = Robolectric.buildActivity(HomePage.class).setup();
        shadowOf(getMainLooper()).idle();
        // Pause and stop mimic Options covering HomePage; the controller is kept so the same
        // instance can come back later.
        home.pause().stop();
        ActivityController<Options> options = Robolectric.buildActivity(Options.class).setup();
        shadowOf(getMainLooper()).idle();
        // While the switch is on, opening Options does not stop the music.
        assertTrue(servizio.mPlayer.isPlaying());
        options.get().findViewById(R.id.checkBoxMusica).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(servizio.mPlayer.isPlaying());

        options.pause().stop().destroy(); // back to the home page below
        // Returning to the covered HomePage must not restart music the switch turned off, and a
        // newly created HomePage must not restart it either.
        home.restart().start().resume();
        shadowOf(getMainLooper()).idle();
        assertFalse(servizio.mPlayer.isPlaying());
        Robolectric.buildActivity(HomePage.class).setup();
        shadowOf(getMainLooper()).idle();
        assertFalse(servizio.mPlayer.isPlaying());
    }

    @Test
    public void recordPersonalePerCircuito() {
        FirebaseAuth.getInstance().signInAnonymously();
        // Only the constructor's side effect is used: it writes the circuit list that
        // SingleRaceSetup reads.
        new ScrivoCircuiti(RuntimeEnvironment.getApplication());
        // what the race does at a new personal record on circuit 2
        new GestioneRecordCircuiti(RuntimeEnvironment.getApplication()).aggiornaRecord(2, 20.5f);

        SingleRaceSetup setup = Robolectric.buildActivity(SingleRaceSetup.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // Rows follow circuit order, so index 1 is circuit 2 with the 20.5 record and index 2 is
        // circuit 3 with none.
        LinearLayout elenco = setup.findViewById(R.id.layout_elenco_circuiti);
        assertEquals("Personal Record: 20.5", ((TextView) elenco.getChildAt(1).findViewById(R.id.testoPersonalRecord)).getText().toString());
        assertEquals("Personal Record: N/A", ((TextView) elenco.getChildAt(2).findViewById(R.id.testoPersonalRecord)).getText().toString());

        // Clicking circuit 2's row must hand both its number and the stored 20.5 record to the
        // race.
        elenco.getChildAt(1).performClick();
        Intent gara = shadowOf(setup).getNextStartedActivity();
        assertEquals(2, gara.getIntExtra("numCircuito", 0));
        assertEquals(20.5f, gara.getFloatExtra("recordPersonale", 0), 0);
    }
}
