/*
 * Robolectric tests for Customize. Each test seeds bonus points and the first car colour into the
 * default preferences, builds the activity, clicks views and checks the shown balance, which
 * controls are enabled, the saved preferences and the next activity. The tests show that forward
 * saves the changes, back saves nothing, and recolouring a car costs one point.
 */
package com.obnevel.paperrace2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;


import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Upgrades and car colours bought with bonus points, saved by forward only. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp")
public class CustomizeTest {

    private SharedPreferences prefs;
    private Customize customize;

    @Before
    public void pulisci() {
        // Runs before each test, ahead of reading the preferences.
        Dispositivo.prepara();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private void apri(int bonus, int colore1) {
        // commit() is synchronous, so the activity reads these values when it is created.
        prefs.edit().putInt("bonusPoint", bonus).putInt("selectedColorRGB1", colore1).commit();
        customize = Robolectric.buildActivity(Customize.class).setup().get();
        // Idling the main looper runs work the activity posted during setup.
        shadowOf(getMainLooper()).idle();
    }

    private View v(int id) {
        return customize.findViewById(id);
    }

    private void premi(int id) {
        v(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private String saldo() {
        return ((TextView) v(R.id.testoPuntiBonus)).getText().toString();
    }

    private String prossima() {
        // Reads the activity Customize asked to start, without launching it.
        return shadowOf(customize).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void acquistiRimborsiEAvantiSalva() {
        // Costs traced from the balances: the emergency brake takes 10 to 2, so it costs 8; the
        // brake takes 2 to 0, so it costs 2. Unticking the emergency brake refunds 8, taking 0
        // back to 8.
        apri(10, 0xFF123456);
        assertEquals("Bonus points: 10", saldo());
        // Suspensions are already out of reach with 10 points.
        assertFalse(v(R.id.checkBoxSuspensions).isEnabled());
        premi(R.id.checkBoxEmergBrake);
        assertEquals("Bonus points: 2", saldo());
        assertFalse(v(R.id.checkBoxAerodinamica).isEnabled());
        assertTrue(v(R.id.checkBoxEmergBrake).isEnabled());
        premi(R.id.checkBoxBrake);
        assertEquals("Bonus points: 0", saldo());
        // At 0 points the booster and the car image are disabled, since even a repaint costs a
        // point.
        assertFalse(v(R.id.checkBoxBooster).isEnabled());
        assertFalse(v(R.id.imageCar1).isEnabled());
        premi(R.id.checkBoxEmergBrake);
        assertEquals("Bonus points: 8", saldo());
        assertTrue(v(R.id.checkBoxAerodinamica).isEnabled());
        assertTrue(v(R.id.imageCar1).isEnabled());

        premi(R.id.bottoneAvanti);
        assertEquals(HomePage.class.getName(), prossima());
        assertEquals(8, prefs.getInt("bonusPoint", -1));
        assertTrue(prefs.getBoolean("highPerfBrake", false));
        // Read with a default of true, a false result means the key was saved as false.
        assertFalse(prefs.getBoolean("electEmergBrake", true));
        assertFalse(prefs.getBoolean("sprintBooster", true));
        assertEquals(0xFF123456, prefs.getInt("selectedColorRGB1", 0));
    }

    @Test
    public void indietroNonSalvaNulla() {
        // With 30 points, suspensions and booster leave 8, so together they cost 22.
        apri(30, 0xFF123456);
        premi(R.id.checkBoxSuspensions);
        premi(R.id.checkBoxBooster);
        assertEquals("Bonus points: 8", saldo());
        premi(R.id.bottoneIndietro);
        assertEquals(HomePage.class.getName(), prossima());
        assertEquals(30, prefs.getInt("bonusPoint", -1));
        // Neither key exists, so back wrote nothing.
        assertFalse(prefs.contains("highPerfSuspension") || prefs.contains("sprintBooster"));
    }

    @Test
    public void ricolorareCostaUnPuntoEIlRossoPuroDiventaAltroRosso() {
        apri(5, 0xFF0000FF);
        premi(R.id.imageCar1);
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        // the top of the hue bar is hue 0: the blue car becomes pure red
        dialogo.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 0, 0));
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Confirming the new colour takes 5 points down to 4.
        assertEquals("Bonus points: 4", saldo());
        premi(R.id.bottoneAvanti);
        assertEquals(-786432, prefs.getInt("selectedColorRGB1", 0));
        assertEquals(4, prefs.getInt("bonusPoint", -1));
    }

    @Test
    public void aiutoApreEChiudeIlPopup() {
        // Zero points and colour 0 only need to let the activity open.
        apri(0, 0);
        premi(R.id.imageQm);
        TextView testo = customize.findViewById(R.id.testoConferma);
        assertEquals(customize.getString(R.string.qm_customize), testo.getText().toString());
        ViewGroup schermo = customize.findViewById(R.id.relativeLayout);
        // The popup is taken as the last child, as it is added on top of the screen.
        View popup = schermo.getChildAt(schermo.getChildCount() - 1);
        popup.findViewById(R.id.bottoneIndietro).performClick();
        shadowOf(getMainLooper()).idle();
        // Back hides the popup with GONE rather than removing it.
        assertEquals(View.GONE, popup.getVisibility());
    }

    @Test
    public void autoMaiDipintaHaIlColoreDellaPista() {
        // No colour key is written here, so the car is drawn with the activity's default colour.
        prefs.edit().putInt("bonusPoint", 0).commit();
        customize = Robolectric.buildActivity(Customize.class).setup().get();
        Bitmap auto = ((BitmapDrawable) ((ImageView) v(R.id.imageCar1)).getDrawable()).getBitmap();
        int[] pixel = new int[auto.getWidth() * auto.getHeight()];
        auto.getPixels(pixel, 0, auto.getWidth(), 0, 0, auto.getWidth(), auto.getHeight());
        // At least one pixel of the car bitmap must equal the first track colour.
        assertTrue(Arrays.stream(pixel).anyMatch(c -> c == customize.getColor(R.color.col_pista_1)));
    }
}
