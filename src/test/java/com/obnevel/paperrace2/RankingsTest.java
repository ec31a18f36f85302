/*
 * Checks that Rankings sums scores per player across circuits and lists players from the largest
 * shown total down. Scores are pushed under elencoPunteggi as negative values, and each row shows
 * the total with its sign dropped. The signed-in player's row has the eviden background and the
 * other rows have none. The back button must then lead to HomePage.
 */
package com.obnevel.paperrace2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.hbb20.CountryCodePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Totals per player, best first, the signed-in player highlighted; back to HomePage. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp")
public class RankingsTest {

    @Before
    public void pulisci() {
        Dispositivo.prepara();
    }

    private static void punteggio(int circuito, float valore, String uid, String nome, String nazione) {
        // push creates a new child with a generated key, and that same key is stored inside the
        // Punteggio.
        DatabaseReference riga = FirebaseDatabase.getInstance().getReference("elencoPunteggi").push();
        riga.setValue(new Punteggio(riga.getKey(), circuito, valore, uid, nome, nazione));
    }

    private static String testo(View riga, int id) {
        return ((TextView) riga.findViewById(id)).getText().toString();
    }

    @Test
    public void classificaSommataOrdinataConIlGiocatoreEvidenziato() {
        FirebaseAuth.getInstance().signInAnonymously();
        shadowOf(getMainLooper()).idle();
        // The current uid marks Ada as the signed-in player, so her row is the one to highlight.
        String io = FirebaseAuth.getInstance().getCurrentUser().getUid();
        punteggio(1, -10.5f, io, "Ada", "IT");
        punteggio(1, -30, "u2", "Bea", "FR");
        punteggio(2, -5, io, "Ada", "IT");
        punteggio(1, -7, "u3", "Cleo", "DE");
        punteggio(3, -4, "u2", "Bea", "FR");

        Rankings rankings = Robolectric.buildActivity(Rankings.class).setup().get();
        shadowOf(getMainLooper()).idle();

        LinearLayout elenco = rankings.findViewById(R.id.layoutPerClassifica);
        assertEquals(3, elenco.getChildCount());
        // Bea's scores of -30 and -4 total -34, shown as 34; Ada's -10.5 and -5 total -15.5, shown
        // as 15.5; Cleo's -7 is shown as 7. Whole totals appear without a decimal part.
        String[][] attese = {{"Bea", "34", "FR"}, {"Ada", "15.5", "IT"}, {"Cleo", "7", "DE"}};
        for (int i = 0; i < 3; i++) {
            View riga = elenco.getChildAt(i);
            // The position text ends with ". " and the score text ends with a space.
            assertEquals((i + 1) + ". ", testo(riga, R.id.testoPosizione));
            assertEquals(attese[i][0], testo(riga, R.id.testoNome));
            assertEquals(attese[i][1] + " ", testo(riga, R.id.testoPunteggio));
            assertEquals(attese[i][2], ((CountryCodePicker) riga.findViewById(R.id.ccp)).getSelectedCountryNameCode());
            if (i == 1) {
                // Only Ada's row, at index 1, must have its background built from the eviden
                // drawable.
                assertEquals(R.drawable.eviden, shadowOf(riga.getBackground()).getCreatedFromResId());
            } else {
                assertNull(riga.getBackground());
            }
        }

        rankings.findViewById(R.id.bottoneIndietro).performClick();
        assertEquals(HomePage.class.getName(), shadowOf(rankings).getNextStartedActivity().getComponent().getClassName());
    }
}
