/*
 * Exercises the launcher's sign-up flow against the Robolectric-run database and auth, starting
 * each test from Dispositivo.prepara's clean state. The helper circuiti counts the children under
 * elencoCircuiti, so a test can check that exactly eight circuits exist after a sign-up or after a
 * second launch. The tests cover a new nickname with a country, a nickname of spaces only, and a
 * player who is already signed in when MainActivity is created again.
 */
package com.obnevel.paperrace2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.hbb20.CountryCodePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicLong;

/** Start and sign-up on the launcher screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp")
public class MainActivityTest {

    @Before
    public void pulisci() {
        Dispositivo.prepara();
    }

    /**
     * Returns -1 if the single read never delivered data, 0 for an empty node, and otherwise the
     * number of children.
     */
    private static long circuiti() {
        // A mutable holder is needed because the anonymous listener can only capture effectively
        // final locals.
        AtomicLong n = new AtomicLong(-1);
        FirebaseDatabase.getInstance().getReference("elencoCircuiti").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot s) { n.set(0); s.getChildren().forEach(c -> n.incrementAndGet()); }
            @Override public void onCancelled(com.google.firebase.database.DatabaseError e) { }
        });
        // Idling the main looper lets the single-value listener fire before the count is read
        // back.
        shadowOf(getMainLooper()).idle();
        return n.get();
    }

    @Test
    public void nuovoGiocatoreSiRegistraEPassaAllaHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.editTextNickname)).setText("Ada");
        ((CountryCodePicker) main.findViewById(R.id.ccp)).setCountryForNameCode("IT");
        main.findViewById(R.id.bottoneAvanti).performClick();
        // The click starts sign-in and database writes whose callbacks run on the main looper;
        // without this idle, no intent or user would exist yet.
        shadowOf(getMainLooper()).idle();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HomePage.class.getName(), next.getComponent().getClassName());
        assertEquals("Ada", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals("IT", prefs.getString("countryCode", null));
        // Each of the three track colours, selectedColorRGB1 to 3, must have been saved; 0 is the
        // fallback for a missing key, so a missing key fails the check.
        for (int i = 1; i <= 3; i++) {
            assertNotEquals(0, prefs.getInt("selectedColorRGB" + i, 0));
        }
        assertEquals(8, circuiti());
    }

    @Test
    public void nicknameVuotoRifiutato() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.editTextNickname)).setText("   ");
        main.findViewById(R.id.bottoneAvanti).performClick();
        shadowOf(getMainLooper()).idle();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void giocatoreGiaRegistratoVaDirettoAllaHomeSenzaRiscrivereICircuiti() {
        // A first launch and then an anonymous sign-in stand for a player who registered earlier,
        // so the second launch finds a current user.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        FirebaseAuth.getInstance().signInAnonymously();
        shadowOf(getMainLooper()).idle();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();

        assertEquals(HomePage.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The count must still be eight after both launches.
        assertEquals(8, circuiti());
    }
}
