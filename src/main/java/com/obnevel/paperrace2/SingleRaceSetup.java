/*
 * Shows the single-race setup screen, where the player picks one to three players by tapping car
 * images and then picks a circuit from a list read from the Firebase Realtime Database. The
 * signed-in user's saved scores are fetched first, and the ordered circuit list is loaded only
 * once they arrive. Tapping a circuit row then sends SingleRace that circuit's previous score and
 * score key, its par, the player count and the personal record stored on the device. Car images
 * are decoded, scaled and recoloured again on each selection. Background music comes from
 * MusicService, which is bound only when the "musica" preference is on, paused on Home presses or
 * when the screen is off, and stopped when the activity is destroyed.
 */
package com.obnevel.paperrace2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.hbb20.CountryCodePicker;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SingleRaceSetup extends AppCompatActivity {
    ImageView bottoneIndietro, imageCar1, imageCar2, imageCar3, imageQm;
    Context context;
    /**
     * numPlayers starts at 1 and is changed only by the car taps; its value at the moment a
     * circuit is tapped is what SingleRace receives.
     */
    int selectedColorRGB1, selectedColorRGB2, selectedColorRGB3, numPlayers;
    View viewBloccaSchermo;
    RelativeLayout relativeLayout;
    LinearLayout layout_elenco_circuiti;
    DecimalFormat formatter;
    FirebaseUser user;
    FirebaseDatabase database;
    TextView testoLoadingCircuits;
    DatabaseReference databasePunteggio, databaseElencoCircuiti;
    /**
     * Filled by the score query and read by vaiACircuito; it stays empty if the user has no stored
     * scores.
     */
    ArrayList<Punteggio> elencoPunteggi;
    /**
     * Circuit images are matched by position, not by circuit number: the nth circuit returned in
     * circuitNumber order gets the nth image.
     */
    ArrayList<Integer> elencoImmaginiCircuiti;
    /**
     * Reset to 0 on every circuit tap, so a score from an earlier tap never carries over to a
     * circuit the user has no score on.
     */
    float punteggioPrecedenteSuQuestoCircuito;

    private MusicService mServ;
    private HomeWatcher mHomeWatcher;
    /**
     * Set as soon as binding is requested, not when the service connects, so doUnbindService can
     * undo a bind even before onServiceConnected runs.
     */
    private boolean mIsBound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //UI
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_single_race_setup);
        context = this;
        bottoneIndietro = findViewById(R.id.bottoneIndietro);
        testoLoadingCircuits = findViewById(R.id.testoLoadingCircuits);
        layout_elenco_circuiti = findViewById(R.id.layout_elenco_circuiti);
        viewBloccaSchermo = findViewById(R.id.viewBloccaSchermo);
        relativeLayout = findViewById(R.id.relativeLayout);
        imageCar1 = findViewById(R.id.imageCar1);
        imageCar2 = findViewById(R.id.imageCar2);
        imageCar3 = findViewById(R.id.imageCar3);
        imageQm = findViewById(R.id.imageQm);

        // Keeps at most one decimal and groups thousands with the locale's separator, e.g. a par
        // of 12345.67 prints as "12,345.7".
        formatter = new DecimalFormat("#,###,###,###.#");
        user = FirebaseAuth.getInstance().getCurrentUser();
        database = FirebaseDatabase.getInstance();
        // Matches the initial preparaLeAuto(2, 1, 1) call below, which shows only the first car
        // enlarged.
        numPlayers = 1;

        //BOTTONI
        bottoneIndietro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only starts a new activity; this screen stays on the back stack.
                new BottonePremuto(bottoneIndietro, context);
                Intent intent = new Intent(SingleRaceSetup.this,HomePage.class);
                startActivity(intent);
            }
        });
        imageQm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BottonePremuto(imageQm, context);
                String messaggio = context.getResources().getString(R.string.qm_race_setup);
                new PopupChiediConferma(context, relativeLayout, messaggio, viewBloccaSchermo);
            }
        });

        //adapter numero giocatori
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.number_players, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        //pulsante home premuto
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                if (mServ != null) {mServ.pauseMusic();}
            }
            @Override
            public void onHomeLongPressed() {
                if (mServ != null) {mServ.pauseMusic();}
            }
        });
        mHomeWatcher.startWatch();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean musica = sharedPrefs.getBoolean("musica", true);
        if(musica){
            // Music starts only after the connection arrives, in onServiceConnected, so mServ
            // stays null until then and every music call here checks for null.
            doBindService();
        }
        else{
            // On first creation mIsBound is still false, so this call does nothing; it only
            // matters if the service was bound before.
            doUnbindService();
        }

        // Until a colour has been saved, each car takes its track colour, the one that reset stores.
        selectedColorRGB1 = sharedPrefs.getInt("selectedColorRGB1", ContextCompat.getColor(context, R.color.col_pista_1));
        selectedColorRGB2 = sharedPrefs.getInt("selectedColorRGB2", ContextCompat.getColor(context, R.color.col_pista_2));
        selectedColorRGB3 = sharedPrefs.getInt("selectedColorRGB3", ContextCompat.getColor(context, R.color.col_pista_3));
        // The scale arguments set the size of each car: 2 doubles it and 1 keeps the base size, so
        // the number of enlarged cars shows the current player count.
        preparaLeAuto(2, 1, 1);

        // Starts the chain of two database reads; the circuit list appears only after the score
        // read succeeds.
        cercaPunteggioPrecedenteSuQuestoCircuito();

        imageCar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BottonePremuto(imageCar1, context);
                numPlayers = 1;
                // Example: (2,1,1) draws car 1 at 300x150 and cars 2 and 3 at 150x75.
                preparaLeAuto(2,1,1);
            }
        });

        imageCar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BottonePremuto(imageCar2, context);
                numPlayers = 2;
                preparaLeAuto(2,2,1);
            }
        });

        imageCar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BottonePremuto(imageCar3, context);
                numPlayers = 3;
                preparaLeAuto(2,2,2);
            }
        });

    }

    /**
     * Each car decodes its own copy of the drawable because getResizedBitmap recycles the bitmap
     * it is given, so one decoded image cannot be shared. Width and height are 150 and 75 times
     * the scale, which keeps a 2:1 shape.
     */
    public void preparaLeAuto(int scalaAuto1, int scalaAuto2, int scalaAuto3){
        Bitmap immagineOriginale1 = BitmapFactory.decodeResource(getResources(), R.drawable.car);
        Bitmap immagineOriginale2 = BitmapFactory.decodeResource(getResources(), R.drawable.car);
        Bitmap immagineOriginale3 = BitmapFactory.decodeResource(getResources(), R.drawable.car);
        Bitmap immagineRidimensionata1 = getResizedBitmap(immagineOriginale1, 150*scalaAuto1, 75*scalaAuto1);
        Bitmap immagineRidimensionata2 = getResizedBitmap(immagineOriginale2, 150*scalaAuto2, 75*scalaAuto2);
        Bitmap immagineRidimensionata3 = getResizedBitmap(immagineOriginale3, 150*scalaAuto3, 75*scalaAuto3);
        imageCar1.setImageBitmap(replaceBitmapColor(immagineRidimensionata1, selectedColorRGB1));
        imageCar2.setImageBitmap(replaceBitmapColor(immagineRidimensionata2, selectedColorRGB2));
        imageCar3.setImageBitmap(replaceBitmapColor(immagineRidimensionata3, selectedColorRGB3));
    }

    public void cercaPunteggioPrecedenteSuQuestoCircuito(){
        //cerco il punteggio dell'utente registrato in questo stesso circuito
        elencoPunteggi = new ArrayList<>();
        databasePunteggio = database.getReference("elencoPunteggi");
        // Reads only the scores whose idUtente equals the current user's uid, so it needs a
        // signed-in user because getUid is called on the result of getCurrentUser directly.
        Query elencoPunteggiQuery = databasePunteggio.orderByChild("idUtente").equalTo(user.getUid());
        elencoPunteggiQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                    Punteggio p = dataSnapshot.getValue(Punteggio.class);
                    elencoPunteggi.add(p);
                }
                // Called from inside the callback so the circuit rows, and their taps that read
                // elencoPunteggi, exist only after the scores have been collected.
                raccolgoElencoCircuiti();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // On failure the loading text shows the error and no circuit list is requested.
                testoLoadingCircuits.setText(error.getMessage());
            }
        });
    }

    /**
     * Scales each axis on its own, so the result is exactly newWidth by newHeight even if that
     * changes the aspect ratio; e.g. a 600x300 source with target 300x150 gets factors 0.5 and
     * 0.5. The source is recycled, so callers must not use it afterwards.
     */
    public Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        bitmap.recycle();
        return resizedBitmap;
    }

    /**
     * Replaces every strongly red pixel in place and returns the same bitmap. A pixel counts as
     * red when red is above 140 and both blue and green are below 35: (200, 20, 10) is replaced,
     * while (200, 50, 10) is kept because green is 50. Alpha is not checked, and replaced pixels
     * take the alpha of replaceColor.
     */
    public Bitmap replaceBitmapColor(Bitmap bmp, int replaceColor) {

        int picw = bmp.getWidth();
        int pich = bmp.getHeight();
        int[] pix = new int[picw * pich];
        bmp.getPixels(pix, 0, picw, 0, 0, picw, pich);

        for (int y = 0; y < pich; y++)
            for (int x = 0; x < picw; x++) {
                // Row-major index matching the stride picw passed to getPixels and setPixels.
                int index = y * picw + x;
                int r = Color.red(pix[index]);
                int b = Color.blue(pix[index]);
                int g = Color.green(pix[index]);
                if (r > 140 && b < 35 && g < 35) {
                    pix[index] = replaceColor;
                }
            }

        bmp.setPixels(pix, 0, picw, 0, 0, picw, pich);
        return bmp;
    }

    public void raccolgoElencoCircuiti(){
        //carico gli immagini dei circuiti che andranno a correlarsi al numero del circuito
        elencoImmaginiCircuiti = new ArrayList<>();
        elencoImmaginiCircuiti.add(R.drawable.resized_circuito_1);
        elencoImmaginiCircuiti.add(R.drawable.resized_circuito_2);
        elencoImmaginiCircuiti.add(R.drawable.resized_circuito_3);
        elencoImmaginiCircuiti.add(R.drawable.resized_circuito_4);
        elencoImmaginiCircuiti.add(R.drawable.resized_circuito_5);
        elencoImmaginiCircuiti.add(R.drawable.resized_circuito_6);
        elencoImmaginiCircuiti.add(R.drawable.resized_circuito_7);
        elencoImmaginiCircuiti.add(R.drawable.resized_circuito_8);

        LayoutInflater inflater = (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Clears any rows already present so that building the list again does not duplicate them.
        layout_elenco_circuiti.removeAllViews();

        //aggiungo i layout con i circuiti e le loro caratteristiche nella layout_elenco_circuiti
        databaseElencoCircuiti = database.getReference("elencoCircuiti");
        Query queryDatabaseElencoCircuiti = databaseElencoCircuiti.orderByChild("circuitNumber");
        queryDatabaseElencoCircuiti.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // i counts rows in the order the query returns them and selects the image, so the
                // query must return no more circuits than the eight images listed above.
                int i = 0;
                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                    Circuit circuito = dataSnapshot.getValue(Circuit.class);

                    // attachToRoot is false so the row takes its layout params from the parent but
                    // is added only later, by addView.
                    View addView = inflater.inflate(R.layout.layout_circuito_in_elenco, layout_elenco_circuiti,false);

                    ImageView immagineCircuito = addView.findViewById(R.id.immagineCircuito);
                    immagineCircuito.setBackgroundResource(elencoImmaginiCircuiti.get(i));
                    i++;

                    CountryCodePicker ccp = addView.findViewById(R.id.ccp);
                    // A worldRecord of 0 or less means no record is set, so the country flag is
                    // hidden instead of being given an empty code.
                    if(circuito.worldRecord > 0){
                        ccp.setCountryForNameCode(circuito.codiceNazioneRecord);
                    } else {
                        ccp.setVisibility(View.GONE);
                    }

                    TextView testoPar = addView.findViewById(R.id.testoPar);

                    //campi che variano
                    TextView testoWorldRecord = addView.findViewById(R.id.testoWorldRecord);
                    TextView testoPersonalRecord = addView.findViewById(R.id.testoPersonalRecord);

                    GestioneRecordCircuiti grc = new GestioneRecordCircuiti(context);
                    // The personal record comes from local storage through GestioneRecordCircuiti,
                    // not from the database; 0 is treated as no record.
                    float recuperoRecord =  grc.recuperaRecord(circuito.circuitNumber);
                    if(recuperoRecord==0){
                        testoPersonalRecord.setText("Personal Record: N/A");
                    }
                    else{
                        testoPersonalRecord.setText("Personal Record: "+recuperoRecord);
                    }

                    testoPar.setText("Circuit "+circuito.circuitNumber+")  "+"PAR: "+formatter.format(circuito.par));
                    if(circuito.worldRecord > 0){
                        testoWorldRecord.setText("World Record: "+circuito.worldRecord);
                    } else {
                        testoWorldRecord.setText("World Record: "+"N/A");
                    }

                    layout_elenco_circuiti.addView(addView);
                    addView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // circuito is a new local in each loop pass, so each row's listener
                            // keeps its own circuit number and par.
                            vaiACircuito(circuito.circuitNumber, circuito.par);
                        }
                    });

                }
                // Hidden only on success; in the error path the text stays and shows the message.
                testoLoadingCircuits.setVisibility(View.GONE);
            }
            @Override public void onCancelled(@NonNull DatabaseError error) {
                testoLoadingCircuits.setText(error.getMessage());
            }
        });
    }

    public void vaiACircuito(int numCircuito, float par){
        // The press animation targets the whole list container, not the row that was tapped.
        new BottonePremuto(layout_elenco_circuiti, context);
        punteggioPrecedenteSuQuestoCircuito = 0;
        String keyPunteggioPrecedenteSuQuestoCircuito = "";
        // If the user has several scores for the same circuit, the last one in query order wins.
        // If there is none, the score stays 0 and the key stays an empty string.
        for(int i=0; i<elencoPunteggi.size(); i++){
            if(elencoPunteggi.get(i).idCircuito == numCircuito){
                punteggioPrecedenteSuQuestoCircuito = elencoPunteggi.get(i).punteggio;
                keyPunteggioPrecedenteSuQuestoCircuito = elencoPunteggi.get(i).keyPunteggio;
            }
        }

        Intent intent = new Intent(SingleRaceSetup.this, SingleRace.class);
        intent.putExtra("numCircuito", numCircuito);
        intent.putExtra("par", par);
        intent.putExtra("keyPunteggio", keyPunteggioPrecedenteSuQuestoCircuito);
        intent.putExtra("punteggioPrecedenteSuQuestoCircuito", punteggioPrecedenteSuQuestoCircuito);
        intent.putExtra("numPlayers", numPlayers);

        GestioneRecordCircuiti grc = new GestioneRecordCircuiti(context);
        // Read again at tap time, so a record saved after the list was drawn is still passed on.
        float recordPersonale = grc.recuperaRecord(numCircuito);

        intent.putExtra("recordPersonale", recordPersonale);
        startActivity(intent);
    }


    //METODI x far si che la musica NON si interrompa quando passo da un'activity all'altra
    @Override
    protected void onResume() {
        super.onResume();
        // mServ is null until the service connects, and it stays null when music is turned off.
        if (mServ != null) {
            mServ.resumeMusic();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The watch started in onCreate is stopped here, matching the startWatch call.
        mHomeWatcher.stopWatch();
        doUnbindService();
        Intent music = new Intent();
        music.setClass(this, MusicService.class);
        // Stops the music service as well as unbinding from it, so destroying this activity ends
        // the music.
        stopService(music);
    }
    @Override
    protected void onPause() {
        super.onPause();
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // If the PowerManager cannot be obtained the screen is taken to be on, so the music keeps
        // playing.
        boolean isScreenOn = pm != null ? pm.isScreenOn() : true;
        if (!isScreenOn) {
            if (mServ != null) {
                mServ.pauseMusic();
            }
        }
    }
    private ServiceConnection Scon = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mServ = ((MusicService.ServiceBinder) binder).getService();
            // The player inside the service is started directly on every connection, so each bind
            // from this screen starts playback.
            mServ.mPlayer.start();
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called only when the service connection is lost, not when unbindService is called,
            // so mServ can stay set after unbinding.
            mServ = null;
        }
    };
    void doBindService() {
        bindService(new Intent(this, MusicService.class), Scon, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }
    void doUnbindService() {
        if (mIsBound) {
            // The guard makes repeat calls harmless: unbindService runs only for a bind that was
            // requested and not yet undone.
            unbindService(Scon);
            mIsBound = false;
        }
    }

}
