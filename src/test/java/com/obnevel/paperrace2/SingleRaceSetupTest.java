/*
 * Builds a full setup scenario before opening SingleRaceSetup. It writes two scores for the
 * player, a world record of 18.5 on circuit 2 and a personal record of 20.5. The test then checks
 * the eight circuit rows in order, the record texts and the country picker, the car sizes, the
 * help popup, and the intent sent by clicking circuit 2. That intent carries its par, the player
 * count, the existing score's key and value, and the personal record.
 */
package com.obnevel.paperrace2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp")
public class SingleRaceSetupTest {

    static String testo(View riga, int id) {
        return ((TextView) riga.findViewById(id)).getText().toString();
    }

    static int larghezza(ImageView auto) {
        // Compares cars by the pixel width of the bitmap each one shows.
        return ((BitmapDrawable) auto.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void elencoCircuitiEPartenzaDellaGara() {
        Pilota.preparaGiocatore();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        DatabaseReference punteggi = FirebaseDatabase.getInstance().getReference("elencoPunteggi");
        punteggi.child("kA").setValue(new Punteggio("kA", 2, -3, uid, "Anna", "IT"));
        punteggi.child("kB").setValue(new Punteggio("kB", 3, -1, uid, "Anna", "IT"));
        // The circuit's database key is found by querying on circuitNumber, so the world record is
        // written on the right child.
        String keyCircuito2 = Pilota.leggi(FirebaseDatabase.getInstance().getReference("elencoCircuiti").orderByChild("circuitNumber").equalTo(2))
                .getChildren().iterator().next().getKey();
        FirebaseDatabase.getInstance().getReference("elencoCircuiti").child(keyCircuito2).child("worldRecord").setValue(18.5);
        new GestioneRecordCircuiti(RuntimeEnvironment.getApplication()).aggiornaRecord(2, 20.5f);

        SingleRaceSetup setup = Robolectric.buildActivity(SingleRaceSetup.class).setup().get();
        Pilota.attendi();
        // The loading text is hidden once the list has arrived.
        assertEquals(View.GONE, setup.testoLoadingCircuits.getVisibility());
        assertEquals(8, setup.layout_elenco_circuiti.getChildCount());
        for (int i = 0; i < 8; i++) {
            // Row text begins "Circuit N)"; substring(8) skips "Circuit " and the split at ")"
            // keeps N, so "Circuit 2)  PAR: 22" gives 2.
            assertEquals(i + 1, Integer.parseInt(testo(setup.layout_elenco_circuiti.getChildAt(i), R.id.testoPar).split("\\)")[0].substring(8)));
        }
        View riga2 = setup.layout_elenco_circuiti.getChildAt(1);
        assertEquals("Circuit 2)  PAR: 22", testo(riga2, R.id.testoPar));
        assertEquals("World Record: 18.5", testo(riga2, R.id.testoWorldRecord));
        assertEquals("Personal Record: 20.5", testo(riga2, R.id.testoPersonalRecord));
        // Circuit 2 has a world record, so its country picker is visible; circuit 1 has none, so
        // it shows N/A and hides its picker.
        assertEquals(View.VISIBLE, riga2.findViewById(R.id.ccp).getVisibility());
        assertEquals("World Record: N/A", testo(setup.layout_elenco_circuiti.getChildAt(0), R.id.testoWorldRecord));
        assertEquals(View.GONE, setup.layout_elenco_circuiti.getChildAt(0).findViewById(R.id.ccp).getVisibility());

        // cars: the chosen players' cars are drawn larger
        assertEquals(2 * larghezza(setup.imageCar2), larghezza(setup.imageCar1));
        // Clicking car 3 must draw it at the selected width, the same as car 1.
        setup.imageCar3.performClick();
        assertEquals(larghezza(setup.imageCar1), larghezza(setup.imageCar3));

        // help popup
        setup.imageQm.performClick();
        assertEquals(setup.getString(R.string.qm_race_setup), Pilota.testoPopup(setup.relativeLayout));
        View popup = Pilota.popup(setup.relativeLayout);
        popup.findViewById(R.id.bottoneIndietro).performClick();
        // The back button on the help popup hides it rather than removing it.
        assertEquals(View.GONE, popup.getVisibility());

        riga2.performClick();
        Intent gara = shadowOf(setup).getNextStartedActivity();
        assertEquals(SingleRace.class.getName(), gara.getComponent().getClassName());
        assertEquals(2, gara.getIntExtra("numCircuito", 0));
        assertEquals(22f, gara.getFloatExtra("par", 0), 0);
        // The player count is 3 because car 3 was clicked earlier.
        assertEquals(3, gara.getIntExtra("numPlayers", 0));
        // kA is the player's score on circuit 2, so its key and its -3 value travel with the
        // intent; kB belongs to circuit 3 and is not used.
        assertEquals("kA", gara.getStringExtra("keyPunteggio"));
        assertEquals(-3f, gara.getFloatExtra("punteggioPrecedenteSuQuestoCircuito", 0), 0);
        assertEquals(20.5f, gara.getFloatExtra("recordPersonale", 0), 0);

        setup.bottoneIndietro.performClick();
        assertEquals(HomePage.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
    }
}
