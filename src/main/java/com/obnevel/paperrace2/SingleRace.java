/*
 * Runs a turn-based race on a grid circuit for up to three players, since tempiArrivo and the
 * colour list hold three entries. onCreate reads the intent extras and preferences and builds one
 * empty PercorsoInGara per player. It then queries the realtime database for the circuit; the
 * callback creates the dashboard view and the circuit view. Each confirmed move
 * (confermaSpostamento) or emergency brake appends to the current player's path, hands the turn to
 * the next player and redraws. After a full round in which someone has a finish time,
 * garaTerminata shows the result and, in solo races, saves records. Background music comes from a
 * bound service that follows the activity lifecycle.
 */
package com.obnevel.paperrace2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SingleRace extends AppCompatActivity {
    LinearLayout layoutPerCanvas;
    /**
     * Point just chosen for the current move. This activity never assigns it itself, so it must be
     * set before confermaSpostamento appends it or the finish bonus reads its yP.
     */
    Coordinata puntoAttuale;
    /**
     * Fresh point created in onCreate. It becomes the first entry of a player's path when that
     * path is still empty on the first confirm or brake.
     */
    Coordinata puntoPartenzaSegmento;

    /**
     * One path per player, indexed by currentPlayer. The same list is handed to DrawCircuit for
     * drawing, and its size is the race time.
     */
    ArrayList<PercorsoInGara> percorsiInGara;

    /**
     * Bounds of the grid cell size. The seek bar runs from 0 to maxDim - minDim, and minDim is
     * added back to its progress.
     */
    int maxDim;
    int minDim;

    int numeroPlayers;
    /**
     * Index of the player whose turn it is. It wraps from numeroPlayers - 1 back to 0 after every
     * confirmed move or brake.
     */
    int currentPlayer;
    ArrayList<Integer> elencoColorePercorsi = new ArrayList<Integer>();

    Context context;
    SingleRace singleRace;

    /**
     * One-shot upgrades, loaded only for a solo non-tutorial race. Once used, each is cleared both
     * here and in the preferences.
     */
    Boolean sprintBooster;
    Boolean highPerfBrake;
    Boolean windTunnelAerod;
    Boolean electEmergBrake;
    Boolean highPerfSuspension;

    GestioneCanvasCruscotto gestioneCanvasCruscotto;

    DrawCircuit drawCircuit;

    int numCircuito;
    /**
     * Reference time for the circuit. The stored online score is the race time minus par.
     */
    float par;
    float punteggioPrecedenteSuQuestoCircuito;
    /**
     * Finish time per player. The value 1000 means not finished yet, and every comparison relies
     * on that sentinel.
     */
    float[] tempiArrivo;
    float recordPersonale;

    FirebaseDatabase database;
    DatabaseReference databaseElencoCircuiti;
    DatabaseReference databasePunteggio;
    FirebaseUser user;
    String nomeUtente;
    Circuit circuit;
    /**
     * Tenths of a point taken off the path size. It is recomputed only when circuit.direzione is
     * 1, otherwise it keeps its last value (0 at start).
     */
    int bonus;
    int bonusPoint;
    public String testoRecordPersonale;
    public String testoWorldRecord;

    /**
     * Key of this user's existing score node. It is used only when
     * punteggioPrecedenteSuQuestoCircuito is not 0.
     */
    public String keyPunteggio;
    String countryCode;

    SeekBar seekBarDimQuadratini;
    View viewBloccaSchermo;
    RelativeLayout relativeLayout;
    LinearLayout layoutPerCruscotto;

    SharedPreferences sharedPreferences;

    /**
     * 0 means no tutorial; specific values (1, 3, 8, 11, 12) trigger tutorial steps in the methods
     * below.
     */
    int statoTutorial;
    GestioneTutorial gestioneTutorial;

    AdView mAdView;
    GestioneBanner gestioneBanner;

    /**
     * Lap count copied into the player's path on each confirmed move. That player finishes when it
     * equals giriDaCompletare.
     */
    int giriCompletatiProvvisori=0;
    int giriDaCompletare=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen with no action bar, so the layout gets the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_single_race);

        // Assumes a signed-in user, because the display name is read straight away and later
        // stored with world records.
        user = FirebaseAuth.getInstance().getCurrentUser();
        nomeUtente = user.getDisplayName();

        // Aliases of this activity for the listeners and helper objects built below.
        context = this;
        singleRace = this;

        percorsiInGara = new ArrayList<PercorsoInGara>();
        puntoPartenzaSegmento = new Coordinata();

        layoutPerCanvas = findViewById(R.id.layoutPerCanvas);
        mAdView = findViewById(R.id.adView);
        seekBarDimQuadratini = findViewById(R.id.seekBarDimQuadratini);
        viewBloccaSchermo = findViewById(R.id.viewBloccaSchermo);
        relativeLayout = findViewById(R.id.relativeLayout);
        layoutPerCruscotto = findViewById(R.id.layoutPerCruscotto);

        gestioneBanner = new GestioneBanner(mAdView, context, singleRace);

        Bundle mBundle = getIntent().getExtras();
        // The extras must be present. numPlayers sets how many paths are created and where the
        // turn wraps.
        numeroPlayers = mBundle.getInt("numPlayers");

        statoTutorial = mBundle.getInt("statoTutorial",0);
        currentPlayer = 0;

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        bonusPoint = sharedPreferences.getInt("bonusPoint",0);
        countryCode = sharedPreferences.getString("countryCode","0");

        // Every slot starts at the 1000 sentinel, so unused slots in a one- or two-player race
        // never look like a finish.
        tempiArrivo = new float[3];
        tempiArrivo[0] = 1000;
        tempiArrivo[1] = 1000;
        tempiArrivo[2] = 1000;

        // One path colour per player slot. A saved choice wins over the resource default.
        elencoColorePercorsi.add(sharedPreferences.getInt("selectedColorRGB1", ContextCompat.getColor(context, R.color.col_pista_1)));
        elencoColorePercorsi.add(sharedPreferences.getInt("selectedColorRGB2", ContextCompat.getColor(context, R.color.col_pista_2)));
        elencoColorePercorsi.add(sharedPreferences.getInt("selectedColorRGB3", ContextCompat.getColor(context, R.color.col_pista_3)));

        // Each player starts with an empty point list and zeroed numeric fields.
        for (int i = 0; i < numeroPlayers; i++) {
            ArrayList<Coordinata> coordinateInattiveGara = new ArrayList<Coordinata>();
            PercorsoInGara percorsoInGara = new PercorsoInGara(coordinateInattiveGara, 0, 0);
            percorsiInGara.add(percorsoInGara);
        }

        // Upgrades apply only to a solo race outside the tutorial. In every other case all five
        // are forced off.
        if (numeroPlayers == 1 && statoTutorial == 0) {
            sprintBooster = sharedPreferences.getBoolean("sprintBooster", false);
            highPerfBrake = sharedPreferences.getBoolean("highPerfBrake", false);
            windTunnelAerod = sharedPreferences.getBoolean("windTunnelAerod", false);
            electEmergBrake = sharedPreferences.getBoolean("electEmergBrake", false);
            highPerfSuspension = sharedPreferences.getBoolean("highPerfSuspension", false);
        } else {
            sprintBooster = false;
            highPerfBrake = false;
            windTunnelAerod = false;
            electEmergBrake = false;
            highPerfSuspension = false;
        }

        numCircuito = mBundle.getInt("numCircuito");
        par = mBundle.getFloat("par");
        punteggioPrecedenteSuQuestoCircuito = mBundle.getFloat("punteggioPrecedenteSuQuestoCircuito");
        keyPunteggio = mBundle.getString("keyPunteggio");
        // A missing or zero personal record is shown as N/A.
        recordPersonale = mBundle.getFloat("recordPersonale", 0);
        if (recordPersonale>0){
            testoRecordPersonale = String.valueOf(recordPersonale);
        } else {
            testoRecordPersonale = "N/A";
        }

        // The fetch is asynchronous. circuit, gestioneCanvasCruscotto and drawCircuit stay null
        // until its callback runs, so moves cannot be handled before then.
        raccogliDatiCircuito();

        if (statoTutorial == 1) {
            gestioneTutorial = new GestioneTutorial(context, relativeLayout, singleRace, viewBloccaSchermo);
        }

        minDim = context.getResources().getInteger(R.integer.min_dim_quadratini);
        maxDim = context.getResources().getInteger(R.integer.max_dim_quadratini);

        // The progress is set before disegnaCircuito attaches its listener, so this initial value
        // of 3 does not resize the grid or trigger the tutorial step.
        seekBarDimQuadratini.setMax(maxDim - minDim);
        seekBarDimQuadratini.setProgress(3);

        mHomeWatcher = new HomeWatcher(this);
        // Leaving the app with the home key pauses the music only if the service is already
        // connected.
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                if (mServ != null) {
                    mServ.pauseMusic();
                }
            }
            @Override
            public void onHomeLongPressed() {
                if (mServ != null) {
                    mServ.pauseMusic();
                }
            }
        });
        mHomeWatcher.startWatch();

        Boolean isMusicOn = sharedPreferences.getBoolean("musica", true);
        // With music off, doUnbindService does nothing here, because mIsBound is still false.
        if (isMusicOn == true) {
            doBindService();
        } else {
            doUnbindService();
        }
    }

    /**
     * The last popup argument is a code. This file passes 0 for exit, 2 for the brake and 1 for
     * end-of-race messages.
     */
    public void clicBottoneUscita() {
        new BottonePremuto(relativeLayout, context);
        new PopupChiediConferma(context, relativeLayout, "Exit? Progress will not be saved.", singleRace, viewBloccaSchermo, 0);
    }

    public void clicBottoneBrake() {
        new BottonePremuto(relativeLayout, context);
        // Both texts lead to the same popup code 2; only the message differs with the electronic
        // brake.
        if (electEmergBrake == false) {
            new PopupChiediConferma(context, relativeLayout, "Use emergency brake? You lose 1 move and restart from speed 0.", singleRace, viewBloccaSchermo, 2);
        } else {
            new PopupChiediConferma(context, relativeLayout, "Use emergency brake? You will restart from speed 0 but don't lose the move, as you have Electronic Emergency Brake active.", singleRace, viewBloccaSchermo, 2);
        }
    }

    /**
     * Shows the result once a round ends with at least one finisher. Solo races also save records
     * and a bonus point; multiplayer races pick the lowest time.
     */
    public void garaTerminata() {
        float punteggioSerie;
        int punteggioSerieInt;

        if (numeroPlayers == 1) {
            Toast.makeText(context, "+1 Bonus Point!", Toast.LENGTH_SHORT).show();
            // The bonus rewards progress past the start row. For example, start yP 10 and finish
            // yP 6 give bonus 4, which takes 0.4 off the time.
            if (circuit.direzione == 1) {
                bonus = -(puntoAttuale.yP - circuit.possibiliPuntiPartenza.get(0).yP);
            }
            // The time is the path size, start point included. For example, 23 points with bonus 4
            // give 23 - 0.4 = 22.6.
            punteggioSerieInt = percorsiInGara.get(currentPlayer).puntiDelPercorso.size();
            DecimalFormat myFormatter = new DecimalFormat("####0.0");
            String output = myFormatter.format(punteggioSerieInt - bonus / 10.0);
            // DecimalFormat uses the default locale, which may write a decimal comma. The comma is
            // swapped for a dot so parseFloat accepts it.
            punteggioSerie = Float.parseFloat(output.replace(",", "."));
            if (statoTutorial == 12) {
                gestioneTutorial.tredici(punteggioSerie);
            } else {
                // A worldRecord of 0 means no record exists yet. A new world record also updates
                // the local record and the online score.
                if (punteggioSerie < circuit.worldRecord || circuit.worldRecord == 0) {
                    databaseElencoCircuiti.child(circuit.keyCircuito).child("worldRecord").setValue(punteggioSerie);
                    databaseElencoCircuiti.child(circuit.keyCircuito).child("nomeUtenteRecord").setValue(nomeUtente);
                    databaseElencoCircuiti.child(circuit.keyCircuito).child("codiceNazioneRecord").setValue(countryCode);
                    if (circuit.worldRecord == 0) {
                        new PopupChiediConferma(context, relativeLayout, "Incredible!!! New World Record! " + punteggioSerie, singleRace, viewBloccaSchermo, 1);
                    } else {
                        new PopupChiediConferma(context, relativeLayout, "Incredible!!! New World Record! " + punteggioSerie + " The previous World Record was " + myFormatter.format(circuit.worldRecord).replace(",", ".") ,singleRace, viewBloccaSchermo, 1);
                    }
                    new GestioneRecordCircuiti(context).aggiornaRecord(circuit.circuitNumber, punteggioSerie);
                    scrivoNuovoPunteggioSuFirebase(punteggioSerie);
                } else if (punteggioSerie < recordPersonale || recordPersonale == 0)  {
                    new GestioneRecordCircuiti(context).aggiornaRecord(circuit.circuitNumber, punteggioSerie);
                    if (recordPersonale==0) {
                        new PopupChiediConferma(context, relativeLayout, "New Personal Record! " + punteggioSerie, singleRace, viewBloccaSchermo, 1);
                    } else {
                        new PopupChiediConferma(context, relativeLayout, "New Personal Record! " + punteggioSerie + " Your previous Personal Record was " + myFormatter.format(recordPersonale).replace(",", "."), singleRace, viewBloccaSchermo, 1);
                    }
                    scrivoNuovoPunteggioSuFirebase(punteggioSerie);
                } else {
                    new PopupChiediConferma(context, relativeLayout, "Race completed. Your time: " + punteggioSerie, singleRace, viewBloccaSchermo, 1);
                }
            }
            // The bonus point is added on every solo finish, tutorial included. It is persisted
            // asynchronously with apply.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("bonusPoint", ++bonusPoint);
            editor.apply();
        } else {
            // Strict comparisons decide ties. For example, times 12, 12 and 1000 fail the first
            // test, and 12 < 1000 then names Player 2.
            if (tempiArrivo[0]<tempiArrivo[1] && tempiArrivo[0]<tempiArrivo[2]) {
                new PopupChiediConferma(context, relativeLayout, "Winner: PLAYER 1!    Time: " + tempiArrivo[0], singleRace, viewBloccaSchermo, 1);
            } else {
                if (tempiArrivo[1]<tempiArrivo[2]) {
                    new PopupChiediConferma(context, relativeLayout, "Winner: PLAYER 2!    Time: " + tempiArrivo[1], singleRace, viewBloccaSchermo, 1);
                } else {
                    new PopupChiediConferma(context, relativeLayout, "Winner: PLAYER 3!    Time: " + tempiArrivo[2], singleRace, viewBloccaSchermo, 1);
                }
            }
        }
    }

    /**
     * The stored value is the time minus par. For example, par 25 and time 22.6 give -2.4.
     */
    public void scrivoNuovoPunteggioSuFirebase(float punteggioRicevuto) {
        database = FirebaseDatabase.getInstance();
        databasePunteggio = database.getReference("elencoPunteggi");

        // nessun punteggio precedente su questo circuito: creo un nuovo nodo, altrimenti aggiorno quello esistente
        if (punteggioPrecedenteSuQuestoCircuito == 0) {
            // A push key creates a new node holding the whole Punteggio.
            String idSingoloPunteggio = databasePunteggio.push().getKey();
            float punteggioNuovo = 0 - (par - punteggioRicevuto);
            Punteggio punteggio = new Punteggio(idSingoloPunteggio, numCircuito, punteggioNuovo, user.getUid(), user.getDisplayName(), countryCode);
            databasePunteggio.child(idSingoloPunteggio).setValue(punteggio);
        } else {
            float punteggioNuovo = 0 - (par - punteggioRicevuto);
            // Only the punteggio child of the existing node is overwritten.
            databasePunteggio.child(keyPunteggio).child("punteggio").setValue(punteggioNuovo);
        }
    }

    /**
     * Every path ends in confermaUscita. It runs right away when no ad is ready, or from the
     * callback once the ad is dismissed or fails to show.
     */
    public void mostraAd() {
        if (gestioneBanner.isLoaded) {
            gestioneBanner.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    confermaUscita();
                    // The reference is dropped so the same interstitial is not shown again.
                    gestioneBanner.mInterstitialAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    confermaUscita();
                    gestioneBanner.mInterstitialAd = null;
                }

                @Override
                public void onAdImpression() {
                }

                @Override
                public void onAdShowedFullScreenContent() {
                }
            });

            if (gestioneBanner.mInterstitialAd != null) {
                gestioneBanner.mInterstitialAd.show(this);
            } else {
                confermaUscita();
            }
        } else {
            confermaUscita();
        }
    }

    /**
     * Passes the turn with speed 0. Without the electronic brake, the repeated last point adds one
     * entry to the path, which costs one unit of time.
     */
    public void emergencyBrake() {
        if (statoTutorial == 11) {
            gestioneTutorial.dodici();
        }
        gestioneCanvasCruscotto.mostroBottoneConfermaSpostamento = false;

        // Seeds an empty path with the start point, so the last point below always exists.
        if (percorsiInGara.get(currentPlayer).puntiDelPercorso.size() == 0) {
            percorsiInGara.get(currentPlayer).puntiDelPercorso.add(puntoPartenzaSegmento);
        }
        if (electEmergBrake == false) {
            int parziale = percorsiInGara.get(currentPlayer).puntiDelPercorso.size();
            Coordinata coordinata = percorsiInGara.get(currentPlayer).puntiDelPercorso.get(parziale - 1);
            percorsiInGara.get(currentPlayer).puntiDelPercorso.add(coordinata);
        }
        percorsiInGara.get(currentPlayer).speed = 0;
        // The electronic brake is consumed: its dashboard highlight, field and saved preference
        // are all cleared.
        if (electEmergBrake) {
            gestioneCanvasCruscotto.emerBlu = false;
            electEmergBrake = false;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("electEmergBrake", false);
            editor.apply();
        }

        drawCircuit.hoIniziatoADisegnare = false;

        // Unlike confermaSpostamento, this does not record a finish time or check whether the race
        // has ended.
        currentPlayer++;
        if (currentPlayer == numeroPlayers) {
            currentPlayer = 0;
        }
        // The dashboard shows the next player's stored speed, and its temporary speed is reset to
        // -1 for the new turn.
        gestioneCanvasCruscotto.speed = percorsiInGara.get(currentPlayer).speed;
        gestioneCanvasCruscotto.speedTemporanea = -1;
        gestioneCanvasCruscotto.invalidate();

        disegnaCircuito();
    }

    public void confermaUscita() {
        Intent mIntent;
        // Tutorial races return to the home page and regular races to the setup screen. finish
        // removes this activity from the back stack.
        if (statoTutorial == 0) {
            mIntent = new Intent(this, SingleRaceSetup.class);
        } else {
            mIntent = new Intent(this, HomePage.class);
        }
        startActivity(mIntent);
        finish();
    }

    /**
     * Commits the current move. It appends puntoAttuale, stores the speed and lap count from the
     * drawing, records a finish time when the laps are done, and hands the turn on.
     */
    public void confermaSpostamento() {
        new BottonePremuto(relativeLayout, context);
        gestioneCanvasCruscotto.mostroBottoneConfermaSpostamento = false;

        if (percorsiInGara.get(currentPlayer).puntiDelPercorso.size() == 0) {
            percorsiInGara.get(currentPlayer).puntiDelPercorso.add(puntoPartenzaSegmento);
        }
        percorsiInGara.get(currentPlayer).puntiDelPercorso.add(puntoAttuale);

        percorsiInGara.get(currentPlayer).speed = drawCircuit.speed;
        percorsiInGara.get(currentPlayer).giriCompletati = giriCompletatiProvvisori;

        if (statoTutorial == 3) {
            gestioneTutorial.quattro();
        }

        if (statoTutorial == 8) {
            // This tutorial step advances only when the confirmed speed is exactly 2.
            if (percorsiInGara.get(currentPlayer).speed == 2) {
                gestioneTutorial.nove();
            }
        }

        drawCircuit.hoIniziatoADisegnare = false;

        // The finish time uses the same formula as garaTerminata, so a solo race computes it twice
        // with the same numbers.
        if (percorsiInGara.get(currentPlayer).giriCompletati == giriDaCompletare) {
            float tempoArrivo = 0;
            if (circuit.direzione == 1) {
                bonus = -(puntoAttuale.yP - circuit.possibiliPuntiPartenza.get(0).yP);
            }
            int parziale = percorsiInGara.get(currentPlayer).puntiDelPercorso.size();
            DecimalFormat myFormatter = new DecimalFormat("####0.0");
            String output = myFormatter.format(parziale - bonus / 10.0);
            tempoArrivo = Float.parseFloat(output.replace(",", "."));
            tempiArrivo[currentPlayer] = tempoArrivo;
        }

        // The end is checked only after the last player of a round, so every player gets the same
        // number of moves. For example, if player 1 finishes first, players 2 and 3 still move
        // before garaTerminata runs.
        if (currentPlayer == numeroPlayers - 1) {
            if (tempiArrivo[0] < 1000 || tempiArrivo[1] < 1000 || tempiArrivo[2] < 1000) {
                garaTerminata();
            }
        }

        currentPlayer++;
        if (currentPlayer == numeroPlayers) {
            currentPlayer = 0;
        }

        // A dashboard flag set during this move means that upgrade was used. It is cleared in the
        // dashboard, in the field and in the preferences.
        if (gestioneCanvasCruscotto.angoloBlu) {
            gestioneCanvasCruscotto.angoloBlu = false;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("windTunnelAerod", false);
            windTunnelAerod = false;
            editor.apply();
        }
        if (gestioneCanvasCruscotto.velocitaBlu) {
            gestioneCanvasCruscotto.velocitaBlu = false;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("sprintBooster", false);
            sprintBooster = false;
            editor.apply();
        }
        if (gestioneCanvasCruscotto.frenoBlu) {
            gestioneCanvasCruscotto.frenoBlu = false;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("highPerfBrake", false);
            highPerfBrake = false;
            editor.apply();
        }
        if (gestioneCanvasCruscotto.incidBlu) {
            gestioneCanvasCruscotto.incidBlu = false;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("highPerfSuspension", false);
            highPerfSuspension = false;
            editor.apply();
        }

        // Loads the next player's speed into the dashboard for drawing.
        gestioneCanvasCruscotto.speed = percorsiInGara.get(currentPlayer).speed;
        gestioneCanvasCruscotto.speedTemporanea = -1;
        gestioneCanvasCruscotto.invalidate();

        disegnaCircuito();
    }

    void raccogliDatiCircuito() {
        database = FirebaseDatabase.getInstance();
        databaseElencoCircuiti = database.getReference("elencoCircuiti");
        // Single-value query matching circuitNumber to numCircuito. Each match replaces circuit
        // and adds a new dashboard view; disegnaCircuito runs once after the loop, even when
        // nothing matched.
        databaseElencoCircuiti.orderByChild("circuitNumber").equalTo(numCircuito).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot datiValue : snapshot.getChildren()) {
                    circuit = datiValue.getValue(Circuit.class);
                    if (circuit.worldRecord > 0){
                        testoWorldRecord = String.valueOf(circuit.worldRecord);
                    } else {
                        testoWorldRecord = "N/A";
                    }
                    gestioneCruscotto();
                    gestioneCanvasCruscotto.mostroBottoneConfermaSpostamento = false;
                }
                disegnaCircuito();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // On a failed read only a message is shown, and neither view is created.
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The first call creates and attaches the circuit view; later calls hand it the path list and
     * invalidate it. The seek bar listener is replaced on each call.
     */
    void disegnaCircuito() {
        if (drawCircuit == null) {
            drawCircuit = new DrawCircuit(this, this, layoutPerCanvas, circuit, percorsiInGara);
            layoutPerCanvas.addView(drawCircuit);
        } else {
            drawCircuit.percorsiInGara = percorsiInGara;
            drawCircuit.invalidate();
        }

        seekBarDimQuadratini.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBarDimQuadratini, int progress, boolean fromUser) {
                // Progress is offset by minDim. For example, progress 3 gives cell size minDim +
                // 3.
                drawCircuit.calcolaDimesioniGriglia(progress + minDim);
                if (statoTutorial == 1) {
                    gestioneTutorial.due();
                    // Moving to state 2 ensures only the first size change runs this tutorial
                    // step.
                    statoTutorial = 2;
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBarDimQuadratini) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBarDimQuadratini) {
            }
        });
    }

    public void gestioneCruscotto() {
        gestioneCanvasCruscotto = new GestioneCanvasCruscotto(this, this, layoutPerCruscotto);
        layoutPerCruscotto.addView(gestioneCanvasCruscotto);
        // Marks the electronic brake upgrade as available on the new dashboard.
        if (electEmergBrake) {
            gestioneCanvasCruscotto.emerBlu = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Music resumes only if the service connection has already arrived.
        if (mServ != null) {
            mServ.resumeMusic();
        }
    }
    @Override
    protected void onDestroy() {
        //Serve per l'audio
        super.onDestroy();
        // Stops the home watcher, unbinds, then stops the service, so the music does not outlive
        // this screen.
        mHomeWatcher.stopWatch();
        doUnbindService();
        Intent music = new Intent();
        music.setClass(this, MusicService.class);
        stopService(music);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Music is paused only when the screen is off. A pause with the screen still on leaves it
        // playing.
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = false;
        if (pm != null) {
            isScreenOn = pm.isScreenOn();
        }
        if (!isScreenOn) {
            if (mServ != null) {
                mServ.pauseMusic();
            }
        }
    }

    // servizio musicale collegato; mIsBound indica se il servizio è associato
    private MusicService mServ;
    private HomeWatcher mHomeWatcher;
    private boolean mIsBound = false;

    // in onServiceConnected recupero il servizio e faccio partire il suo mPlayer
    // in onServiceDisconnected riporto mServ a null
    private ServiceConnection Scon = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mServ = ((MusicService.ServiceBinder) binder).getService();
            mServ.mPlayer.start();
        }
        public void onServiceDisconnected(ComponentName name) {
            mServ = null;
        }
    };

    // associa il servizio musicale tramite Scon
    void doBindService() {
        // mIsBound is set at once, before onServiceConnected, so an unbind can follow even if the
        // connection never arrived.
        bindService(new Intent(this, MusicService.class), Scon, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    // se il servizio è associato lo scollego
    void doUnbindService() {
        // Unbinding a connection that was never bound throws IllegalArgumentException, so the flag
        // guards it.
        if (mIsBound) {
            unbindService(Scon);
            mIsBound = false;
        }
    }
}
