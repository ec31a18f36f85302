/*
 * Helpers that drive a SingleRace the way touch input would, shared by the race tests.
 * preparaGiocatore builds the starting state, and avvia launches a race and draws its layout once
 * onto a bitmap. trascina and premiCruscotto turn grid points and dashboard centres into screen
 * touches, and mossa combines them into a confirmed move. The popup helpers read the last child of
 * a layout, and leggi performs a database read and returns the snapshot after idling the looper.
 */
package com.obnevel.paperrace2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Drives a race as a player does: touches on the circuit and on the dashboard. */
public class Pilota {

    static void attendi() {
        // Advances the main looper by 50 ms, so only tasks due within that window run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** A clean database with the circuits, and a signed-in player, as after MainActivity. */
    static void preparaGiocatore() {
        Dispositivo.prepara();
        FirebaseAuth.getInstance().signInAnonymously();
        // "Anna" is the display name that the race tests expect in stored scores and records.
        FirebaseAuth.getInstance().getCurrentUser().updateProfile(new UserProfileChangeRequest.Builder().setDisplayName("Anna").build());
        new ScrivoCircuiti(RuntimeEnvironment.getApplication());
        attendi();
    }

    static SingleRace avvia(Intent intent) {
        SingleRace gara = Robolectric.buildActivity(SingleRace.class, intent).setup().get();
        attendi();
        // The race layout is drawn before it is returned, so tests can touch it straight away.
        disegna(gara.relativeLayout);
        return gara;
    }

    static SingleRace avvia(int numCircuito, int numPlayers) {
        return avvia(new Intent(RuntimeEnvironment.getApplication(), SingleRace.class)
                .putExtra("numCircuito", numCircuito).putExtra("par", 30f).putExtra("numPlayers", numPlayers));
    }

    static void disegna(View vista) {
        // Bitmap.createBitmap rejects a zero width or height, so this only works on a view that
        // has already been laid out.
        vista.draw(new Canvas(Bitmap.createBitmap(vista.getWidth(), vista.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static void tocca(View vista, int azione, float x, float y) {
        long ora = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, and the meta state is 0.
        vista.dispatchTouchEvent(MotionEvent.obtain(ora, ora, azione, x, y, 0));
    }

    /** Drags from grid point (daX, daY) to (aX, aY) on the circuit and releases. */
    static void trascina(SingleRace gara, int daX, int daY, int aX, int aY) {
        DrawCircuit circuito = gara.drawCircuit;
        // Grid to pixel conversion is grid coordinate times square size plus the pan offset; for
        // example, with p = 30 and xP = 30, grid x 5 becomes 180.
        int p = circuito.pixelQuadratoGriglia;
        Coordinata zc = circuito.coordinataCanvas;
        // Down, move and up on the circuit view make one drag from the start point to the end
        // point.
        tocca(circuito, MotionEvent.ACTION_DOWN, daX * p + zc.xP, daY * p + zc.yP);
        tocca(circuito, MotionEvent.ACTION_MOVE, aX * p + zc.xP, aY * p + zc.yP);
        tocca(circuito, MotionEvent.ACTION_UP, aX * p + zc.xP, aY * p + zc.yP);
    }

    /** Presses a dashboard button, through the screen, as a finger does. */
    static void premiCruscotto(SingleRace gara, Coordinata centro) {
        disegna(gara.relativeLayout);
        // centro is in the dashboard's own coordinates; adding the dashboard layout's top converts
        // y into relativeLayout coordinates.
        float y = centro.yP + gara.layoutPerCruscotto.getTop();
        tocca(gara.relativeLayout, MotionEvent.ACTION_DOWN, centro.xP, y);
        tocca(gara.relativeLayout, MotionEvent.ACTION_UP, centro.xP, y);
        attendi();
    }

    static void mossa(SingleRace gara, int daX, int daY, int aX, int aY) {
        trascina(gara, daX, daY, aX, aY);
        premiCruscotto(gara, gara.gestioneCanvasCruscotto.centroBottoneConfermaSpostamento);
    }

    /** The newest popup shown on the screen. */
    static View popup(ViewGroup schermo) {
        // Relies on each popup being appended as the layout's last child.
        return schermo.getChildAt(schermo.getChildCount() - 1);
    }

    static String testoPopup(ViewGroup schermo) {
        return ((TextView) popup(schermo).findViewById(R.id.testoConferma)).getText().toString();
    }

    static void avantiPopup(ViewGroup schermo) {
        popup(schermo).findViewById(R.id.bottoneAvanti).performClick();
        attendi();
    }

    static DataSnapshot leggi(Query query) {
        // The single-element array holds the listener's result; it stays null if the read does not
        // arrive within attendi.
        DataSnapshot[] letto = new DataSnapshot[1];
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                letto[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        attendi();
        return letto[0];
    }
}
