/*
 * Builds an overall leaderboard from the score records stored under "elencoPunteggi" and shows one
 * row per user, while tying background music to this screen's lifecycle. onCreate wires the views
 * and Firebase references, then calls preparaClassifica, which reads all score records once and
 * sums them per user into classifica. Its callback then calls scriviClassifica, which sorts the
 * list and inflates the rows. Music comes from a bound MusicService: the ServiceConnection stores
 * it in mServ, and the lifecycle methods and the home-key watcher pause, resume or stop it only
 * while mServ is set.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.hbb20.CountryCodePicker;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Rankings extends AppCompatActivity
{
    /**
     * One entry per user, filled by preparaClassifica and then sorted and displayed by
     * scriviClassifica; each entry's punteggio field holds that user's summed total.
     */
    ArrayList<Punteggio> classifica;
    ImageView bottoneIndietro;
    LinearLayout layoutPerClassifica;
    /**
     * The pattern gives grouping separators and at most one decimal digit, using the default
     * locale's symbols, so 1234.56 is shown as 1,234.6 in a comma-grouping locale.
     */
    DecimalFormat formatter;
    FirebaseUser user;
    FirebaseDatabase database;
    Context context;
    /**
     * Null until the service connection reports in, and set back to null on disconnect; every
     * music call checks it first.
     */
    private MusicService mServ;
    private HomeWatcher mHomeWatcher;
    DatabaseReference databasePunteggio;

    public Rankings()
    {
        classifica = new ArrayList<>();
    }

    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_rankings);

        bottoneIndietro = findViewById(R.id.bottoneIndietro);
        layoutPerClassifica = findViewById(R.id.layoutPerClassifica);

        formatter = new DecimalFormat("#,###,###,###.#");
        context = this;

        FirebaseAuth myAuth = FirebaseAuth.getInstance();
        user = myAuth.getCurrentUser();

        database = FirebaseDatabase.getInstance();
        databasePunteggio = database.getReference("elencoPunteggi");

        // Empties the list on each creation, so preparaClassifica appends to an empty list.
        classifica.clear();

        bottoneIndietro.setOnClickListener(new View.OnClickListener()
        {//Qui si torna alla home page
            @Override
            public void onClick(View v)
            {
                // Opens HomePage as a new activity; this activity does not call finish() here.
                new BottonePremuto(bottoneIndietro, context);
                Intent cambia_activity = new Intent(Rankings.this, HomePage.class);
                startActivity(cambia_activity);
            }
        });

        preparaClassifica();

        //Alla pressione del tasto home la musica si mette in pausa
        mHomeWatcher = new HomeWatcher(this);
        // Both short and long home presses only pause the music; resuming is left to onResume when
        // the user comes back.
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener()
        {
            @Override
            public void onHomePressed()
            {
                if (mServ != null)
                {
                    mServ.pauseMusic();
                }
            }

            @Override
            public void onHomeLongPressed()
            {
                if (mServ != null)
                {
                    mServ.pauseMusic();
                }
            }
        });
        mHomeWatcher.startWatch();

        //Si gestisce la musica
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        //Si legge se l'utente vuole la musica
        Boolean musica = pref.getBoolean("musica", true);
        // Reads the "musica" preference, which defaults to true when it was never saved. When it
        // is off, doUnbindService does nothing at this point because mIsBound starts false.
        if (musica)
        {
            doBindService();
        }
        else
        {
            doUnbindService();
        }
    }


    //Questa funzione crea la classifica totale andando a sommare per ciascun utente i punteggi dei vari circuiti
    public void preparaClassifica()
    {
        // Ordering by idUtente puts all records of one user next to each other, which the grouping
        // loop below relies on. The listener fires once and is not kept for later changes.
        databasePunteggio.orderByChild("idUtente")
                .addListenerForSingleValueEvent(new ValueEventListener()
                {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot)
                    {
                        // posizione is the index in classifica of the entry for ultimoUtente. It
                        // starts at -1 and grows by one each time a new user begins, so it points
                        // at the last added entry; punteggio is that user's running total.
                        int posizione = -1;
                        String ultimoUtente = "";
                        float punteggio = 0;

                        for (DataSnapshot snapshot : dataSnapshot.getChildren())
                        {
                            Punteggio p = snapshot.getValue(Punteggio.class);
                            // A different id starts a new entry seeded with this record's score,
                            // key, name and country. For example, records (A,10), (A,5), (B,7)
                            // give A=15 at index 0 and B=7 at index 1.
                            if (!p.idUtente.equals(ultimoUtente))
                            {
                                punteggio = p.punteggio;
                                Punteggio punteggioCircuito = new Punteggio(p.keyPunteggio, 0, punteggio,
                                        p.idUtente, p.nomeUtente, p.siglaNazione);
                                classifica.add(punteggioCircuito);
                                posizione++;

                                ultimoUtente = p.idUtente;
                            }
                            else
                            {
                                // Same user as the previous record: add to the running total and
                                // overwrite the stored entry's score.
                                punteggio += p.punteggio;
                                classifica.get(posizione).punteggio = punteggio;
                            }
                        }
                        // Rows are drawn only after the whole snapshot has been summed; on failure
                        // nothing is drawn and onCancelled shows the database message.
                        scriviClassifica();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError)
                    {
                        Toast.makeText(context, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }


    public void scriviClassifica()
    {
        int posizione;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Si riordina la classifica
        Collections.sort(classifica, new Comparator<Punteggio>()
        {
            @Override
            public int compare(Punteggio p1, Punteggio p2)
            {
                // Sorts the stored totals in ascending order. Because rows show the negated value,
                // stored totals -50 and -20 sort with -50 first and display as 50 then 20.
                return Float.compare(p1.punteggio, p2.punteggio);
            }
        });

        //Se la classifica era già stata scritta la si cancella per poi riscriverla
        layoutPerClassifica.removeAllViews();

        //Si scrive la classifica
        for (posizione=0; posizione<classifica.size(); posizione++)
        {
            View child = inflater.inflate(R.layout.layout_posizione_in_classifica,
                    layoutPerClassifica, false);

            CountryCodePicker ccp = child.findViewById(R.id.ccp);
            TextView testoP = child.findViewById(R.id.testoPosizione);
            TextView testoN = child.findViewById(R.id.testoNome);
            TextView testoPunt = child.findViewById(R.id.testoPunteggio);
            // Rank numbers start at 1 for index 0.
            testoP.setText(String.valueOf(posizione+1) + ". ");
            testoN.setText(classifica.get(posizione).nomeUtente);
            // Shows 0 minus the stored total, so a stored -1234.5 appears as "1,234.5 " with a
            // trailing space.
            testoPunt.setText(formatter.format(0 - classifica.get(posizione).punteggio) + " ");
            ccp.setCountryForNameCode(classifica.get(posizione).siglaNazione);

            //Si evidenzia l'utente che ha fatto accesso all'app
            if (classifica.get(posizione).idUtente.equals(user.getUid()))
            {
               child.setBackgroundDrawable(ContextCompat.getDrawable
                       (context, R.drawable.eviden));
            }

            layoutPerClassifica.addView(child);
        }
    }


    //Quando l'activity riprende, viene riavviata di conseguenza anche la musica
    protected void onResume()
    {
        super.onResume();
        // Resumes only once the service is bound; before the connection callback arrives, mServ is
        // null and the call is skipped.
        if (mServ != null)
        {
            mServ.resumeMusic();
        }
    }

    //Per distruggere l'activity e togliere la musica da questa
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the home watcher, unbinds if bound, and then also stops the music service.
        mHomeWatcher.stopWatch();

        doUnbindService();
        Intent music = new Intent();
        music.setClass(this, MusicService.class);
        stopService(music);
    }

    //Quando l'activity si mette in pause, anche la musica si ferma
    protected void onPause()
    {
        super.onPause();

        // Music pauses here only when the screen is off, so a pause caused by opening another
        // activity leaves playback running. A null PowerManager counts as screen off.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn;

        if (pm != null)
        {
            isScreenOn = pm.isScreenOn();
        }
        else
        {
            isScreenOn = false;
        }

        if (!isScreenOn)
        {
            if (mServ != null)
            {
                mServ.pauseMusic();
            }
        }
    }

    //Qui si cerca di unire la musica con l'activity
    private ServiceConnection Scon = new ServiceConnection()
    {
        // On bind, keeps the service and starts its player directly, so music begins as soon as
        // the connection is made.
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            mServ = ((MusicService.ServiceBinder)binder).getService();
            mServ.mPlayer.start();
        }
        public void onServiceDisconnected(ComponentName name)
        {
            mServ = null;
        }
    };

    /**
     * Tracks whether bindService was called, so doUnbindService unbinds only after a bind and
     * never twice in a row.
     */
    private boolean mIsBound = false;


    void doBindService()
    {
        bindService(new Intent(this, MusicService.class), Scon, Context.BIND_AUTO_CREATE);
        // Set right after the request, whether or not the connection has been made yet.
        mIsBound = true;
    }

    void doUnbindService()
    {
        if (mIsBound)
        {
            unbindService(Scon);
            mIsBound = false;
        }
    }
}
