/*
 * Tests the Options screen against the default SharedPreferences and the database. SWITCH and
 * CHIAVI pair each switch view with its preference key by index. apri builds the activity and
 * premi clicks a view, and both idle the main looper afterwards. The tests check that switches
 * load and save, that the reset confirmation clears purchases, colours, country and account, and
 * what a button press or race move triggers under each switch setting, using suonaEVibra.
 */
package com.obnevel.paperrace2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The five switches saved and obeyed, the comment, reset and forward. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp")
public class OptionsTest {

    /**
     * Same order as CHIAVI; the first test relies on index 1 being "suoni".
     */
    private static final int[] SWITCH = {R.id.checkBoxMusica, R.id.checkBoxSuoni, R.id.checkBoxSuoniGara,
            R.id.checkBoxVibrazioneGara, R.id.checkBoxVibrazione};
    private static final String[] CHIAVI = {"musica", "suoni", "suoniGara", "vibrazioneGara", "vibrazione"};

    private SharedPreferences prefs;
    private Options options;

    @Before
    public void pulisci() {
        Dispositivo.prepara();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private void apri() {
        options = Robolectric.buildActivity(Options.class).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    private void premi(int id) {
        options.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void switchDallePreferenzeSalvatiCommentoEAvanti() {
        // Only "suoni" is preset, to false; the other keys are absent, so their switches must show
        // the default true.
        prefs.edit().putBoolean("suoni", false).commit();
        // A comment stored under commento must be shown in testoCommento once the activity has
        // loaded.
        FirebaseDatabase.getInstance().getReference("commento").child("c1").setValue("Hello");
        apri();
        assertEquals("Hello", ((TextView) options.findViewById(R.id.testoCommento)).getText().toString());
        for (int i = 0; i < SWITCH.length; i++) {
            Switch s = options.findViewById(SWITCH[i]);
            // prima is the expected starting state: false only for index 1, true elsewhere. After
            // one click the stored value must be the opposite, and because the fallback passed to
            // getBoolean equals the old value, a missing write fails the check.
            boolean prima = i != 1;
            assertEquals(CHIAVI[i], prima, s.isChecked());
            premi(SWITCH[i]);
            assertEquals(CHIAVI[i], !prima, prefs.getBoolean(CHIAVI[i], prima));
        }
        premi(R.id.bottoneAvanti);
        assertEquals(HomePage.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetCancellaPreferenzeEAccount() {
        // The reset needs a signed-in account to remove.
        FirebaseAuth.getInstance().signInAnonymously();
        shadowOf(getMainLooper()).idle();
        // Purchases, country and a colour are preset, and the reset must overwrite each of them.
        prefs.edit().putBoolean("sprintBooster", true).putBoolean("highPerfSuspension", true)
                .putString("countryCode", "IT").putInt("selectedColorRGB1", 0xFF0000FF).commit();
        apri();
        premi(R.id.bottoneResetGame);
        ViewGroup schermo = options.findViewById(R.id.relativeLayout);
        // The confirmation popup is the last child added to the layout, and its forward button
        // confirms the reset.
        schermo.getChildAt(schermo.getChildCount() - 1).findViewById(R.id.bottoneAvanti).performClick();
        shadowOf(getMainLooper()).idle();

        // Both reads fall back to true, so the keys must be present and explicitly false; removed
        // keys would fail.
        assertFalse(prefs.getBoolean("sprintBooster", true) || prefs.getBoolean("highPerfSuspension", true));
        assertEquals("0", prefs.getString("countryCode", null));
        int[] colori = {R.color.col_pista_1, R.color.col_pista_2, R.color.col_pista_3};
        for (int i = 0; i < 3; i++) {
            // Each track colour must go back to its col_pista resource value, with key i + 1
            // paired with colour index i.
            assertEquals(options.getColor(colori[i]), prefs.getInt("selectedColorRGB" + (i + 1), 0));
        }
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(MainActivity.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
    }

    /** Counts the dings started, the haptic ticks asked of the view and the players left unreleased by one press. */
    private int[] suonaEVibra(boolean gara) {
        List<MediaPlayer> creati = new ArrayList<>();
        // Collects every MediaPlayer the press creates. setCreateListener replaces any earlier
        // listener, so each call counts only its own players.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> creati.add(mp));
        int[] tick = {0};
        // An anonymous View subclass counts haptic feedback requests instead of vibrating, and
        // reports each one as handled.
        View v = new View(options) {
            @Override
            public boolean performHapticFeedback(int costante, int flag) {
                tick[0]++;
                return true;
            }
        };
        // A race move uses PosizioneSuCoordinataValida and a button press uses BottonePremuto;
        // here both are driven only through their constructors.
        if (gara) {
            new PosizioneSuCoordinataValida(v, options);
        } else {
            new BottonePremuto(v, options);
        }
        // Playing state is sampled immediately, before any looper time passes.
        int suonati = 0;
        for (MediaPlayer mp : creati) {
            if (mp.isPlaying()) suonati++;
        }
        // One second is longer than the 500 ms media length set by prepara, so a player that is
        // released on completion reaches END; tenuti counts the players that did not.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        int tenuti = 0;
        for (MediaPlayer mp : creati) {
            if (shadowOf(mp).getState() != ShadowMediaPlayer.State.END) tenuti++;
        }
        // Returned in the order sounds started, haptic ticks, players still held.
        return new int[] {suonati, tick[0], tenuti};
    }

    @Test
    public void bottoniEMosseObbedisconoAiSwitch() {
        apri();
        // With button sounds and vibration off, a press produces nothing, while a race move still
        // gives one sound and one tick.
        premi(R.id.checkBoxSuoni);
        premi(R.id.checkBoxVibrazione);
        assertEquals("[0, 0, 0]", Arrays.toString(suonaEVibra(false)));
        assertEquals("[1, 1, 0]", Arrays.toString(suonaEVibra(true)));

        // Flipping all four switches swaps the outcome: button presses sound and vibrate, and race
        // moves stay silent.
        premi(R.id.checkBoxSuoni);
        premi(R.id.checkBoxVibrazione);
        premi(R.id.checkBoxSuoniGara);
        premi(R.id.checkBoxVibrazioneGara);
        assertEquals("[1, 1, 0]", Arrays.toString(suonaEVibra(false)));
        assertEquals("[0, 0, 0]", Arrays.toString(suonaEVibra(true)));
    }

    @Test
    public void musicaSpentaPrimaCheIlServizioSiColleghi() {
        // The clicks run without idling the looper, so they happen before any queued service
        // connection is delivered. Starting off, two clicks go on then off, and the stored value
        // must end up false.
        prefs.edit().putBoolean("musica", false).commit();
        apri();
        options.findViewById(R.id.checkBoxMusica).performClick();
        options.findViewById(R.id.checkBoxMusica).performClick();
        assertFalse(prefs.getBoolean("musica", true));
    }
}
