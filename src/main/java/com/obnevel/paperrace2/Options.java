/*
 * Settings screen that loads five on/off preferences from the default SharedPreferences into
 * switches, then writes each toggle back under the same key. The music switch also binds or
 * unbinds MusicService through Scon, and mIsBound makes sure unbinding only happens after a bind.
 * The remote "commento" node is read once to fill testoCommento. The reset button opens a
 * PopupChiediConferma with code 3, and its confirm button calls reset(). Music is paused by
 * mHomeWatcher and when the screen goes off, resumed in onResume, and stopped in onDestroy.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class Options extends AppCompatActivity {

    /**
     * Each flag mirrors the preference key of the same name and holds the last value read or
     * written.
     */
    boolean musica, vibrazione, suoni, suoniGara, vibrazioneGara;
    Switch checkBoxMusica, checkBoxSuoni, checkBoxSuoniGara, checkBoxVibrazioneGara, checkBoxVibrazione;
    ImageView bottoneIndietro, bottoneAvanti;
    RelativeLayout relativeLayout;
    View viewBloccaSchermo;
    TextView bottoneResetGame, testoCommento;

    FirebaseDatabase database;
    DatabaseReference databaseCommento;
    /**
     * context and options both point at this activity, so the anonymous listeners below can pass
     * it where "this" would mean the listener.
     */
    Context context;
    Options options;


    SharedPreferences sharedPreferences;
    /**
     * Null until onServiceConnected runs, and set back to null on disconnect; every use below
     * checks for null first.
     */
    private MusicService mServ;
    private HomeWatcher mHomeWatcher;

    /**
     * Set true as soon as the bind is requested, before any connection exists.
     */
    private boolean mIsBound = false;


    private FirebaseAuth mAuth;
    FirebaseUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_options);

        mAuth = FirebaseAuth.getInstance();
        user = mAuth.getCurrentUser();
        context = this;
        options = this;

        //istanza del database remoto
        database = FirebaseDatabase.getInstance();
        databaseCommento = database.getReference("commento");

        bottoneIndietro = findViewById(R.id.bottoneIndietro);
        bottoneAvanti = findViewById(R.id.bottoneAvanti);
        relativeLayout = findViewById(R.id.relativeLayout);
        bottoneResetGame = findViewById(R.id.bottoneResetGame);
        checkBoxMusica = findViewById(R.id.checkBoxMusica);
        checkBoxSuoni = findViewById(R.id.checkBoxSuoni);
        testoCommento = findViewById(R.id.testoCommento);
        viewBloccaSchermo = findViewById(R.id.viewBloccaSchermo);
        checkBoxSuoniGara = findViewById(R.id.checkBoxSuoniGara);
        checkBoxVibrazioneGara = findViewById(R.id.checkBoxVibrazioneGara);
        checkBoxVibrazione = findViewById(R.id.checkBoxVibrazione);


        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Only the forward arrow is offered on this screen, and it leads to HomePage.
        bottoneIndietro.setVisibility(View.GONE);

        // in base a cio' che trova nelle shared preferences, abilita o meno audio, vibrazione e suoni nel gioco
        musica = sharedPreferences.getBoolean("musica", true);
        vibrazione = sharedPreferences.getBoolean("vibrazione", true);
        suoni = sharedPreferences.getBoolean("suoni", true);
        suoniGara = sharedPreferences.getBoolean("suoniGara", true);
        vibrazioneGara = sharedPreferences.getBoolean("vibrazioneGara", true);

        // These setChecked calls run before the listeners are attached further down, so restoring
        // the saved state plays no button feedback and rewrites no preference.
        if (musica) {
            checkBoxMusica.setChecked(true);
        } else {
            checkBoxMusica.setChecked(false);
        }

        if (vibrazione) {
            checkBoxVibrazione.setChecked(true);
        } else {
            checkBoxVibrazione.setChecked(false);
        }

        if (suoni) {
            checkBoxSuoni.setChecked(true);
        } else {
            checkBoxSuoni.setChecked(false);
        }

        if (suoniGara) {
            checkBoxSuoniGara.setChecked(true);
        } else {
            checkBoxSuoniGara.setChecked(false);
        }

        if (vibrazioneGara) {
            checkBoxVibrazioneGara.setChecked(true);
        } else {
            checkBoxVibrazioneGara.setChecked(false);
        }


        // Reads the node once and does not follow later changes.
        databaseCommento.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                String commento = "";
                // The loop overwrites commento on each child, so the last child's value is shown;
                // with no children an empty string is shown.
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    commento = ds.getValue(String.class);
                }
                testoCommento.setText(commento);

            }

            // On a cancelled read testoCommento is left unchanged.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


        bottoneResetGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new BottonePremuto(bottoneResetGame, context);
                // Code 3 makes the popup's confirm button call options.reset(); the popup also
                // uses options to show viewBloccaSchermo.
                new PopupChiediConferma(context, relativeLayout, "Sure to cancel everything?", viewBloccaSchermo, 3, options);

            }
        });


        bottoneAvanti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new BottonePremuto(bottoneAvanti, context);
                Intent i = new Intent(Options.this, HomePage.class);
                startActivity(i);
                // finish() removes this screen from the back stack, so Back from HomePage will not
                // return here.
                finish();

            }
        });


        // Both a Home press and a long press only pause the music, so onResume can restart it when
        // the user comes back.
        mHomeWatcher = new HomeWatcher(this);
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

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        musica = sharedPreferences.getBoolean("musica", true);

        // mIsBound is still false at this point, so the else branch unbinds nothing; it only
        // matters if this code runs after a bind.
        if (musica) {
            doBindService();
        } else {
            doUnbindService();
        }


        checkBoxMusica.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                new BottonePremuto(checkBoxMusica, context);


                if (checkBoxMusica.isChecked()) {
                    doBindService();
                    musica = true;
                } else {

                    // A normal unbindService does not trigger onServiceDisconnected, so mServ is
                    // still set and the music is paused through it explicitly.
                    doUnbindService();
                    if (mServ != null) {
                        mServ.pauseMusic();
                    }
                    musica = false;
                }

                // apply() saves asynchronously; the value is already in memory for any later reads
                // of this preference file.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("musica", musica);
                editor.apply();


            }
        });


        checkBoxVibrazione.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                new BottonePremuto(checkBoxVibrazione, context);

                if (checkBoxVibrazione.isChecked()) {
                    vibrazione = true;
                } else {
                    vibrazione = false;
                }

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("vibrazione", vibrazione);
                editor.apply();

            }
        });


        checkBoxVibrazioneGara.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                new BottonePremuto(checkBoxVibrazioneGara, context);

                if (checkBoxVibrazioneGara.isChecked()) {
                    vibrazioneGara = true;
                } else {
                    vibrazioneGara = false;
                }

                // PosizioneSuCoordinataValida reads this key each time it runs, so the change
                // takes effect on the next valid position.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("vibrazioneGara", vibrazioneGara);
                editor.apply();

            }
        });

        checkBoxSuoniGara.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                new BottonePremuto(checkBoxSuoniGara, context);

                if (checkBoxSuoniGara.isChecked()) {
                    suoniGara = true;
                } else {
                    suoniGara = false;
                }

                // Also read by PosizioneSuCoordinataValida to decide whether the ding plays.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("suoniGara", suoniGara);
                editor.apply();

            }
        });

        checkBoxSuoni.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                new BottonePremuto(checkBoxSuoni, context);

                if (checkBoxSuoni.isChecked()) {
                    suoni = true;
                } else {
                    suoni = false;
                }

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("suoni", suoni);
                editor.apply();

            }
        });

    }


    /**
     * The preferences are applied before the account is deleted, so they are reset even if
     * deletion fails. Only a successful deletion restarts at MainActivity; a failed one says so.
     */
    public void reset() {

        // A local editor on the same default preference file that onCreate uses.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Setting statoTutorial back to 0 together with clearing the five upgrade flags below
        // returns the game to its first-launch state.
        editor.putInt("statoTutorial", 0);
        editor.putBoolean("sprintBooster", false);
        editor.putBoolean("highPerfBrake", false);
        editor.putBoolean("windTunnelAerod", false);
        editor.putBoolean("electEmergBrake", false);
        editor.putBoolean("highPerfSuspension", false);
        // The track colours are restored from the colour resources rather than from fixed numbers,
        // so changing col_pista_1..3 also changes the reset values.
        editor.putInt("selectedColorRGB1", ContextCompat.getColor(context, R.color.col_pista_1));
        editor.putInt("selectedColorRGB2", ContextCompat.getColor(context, R.color.col_pista_2));
        editor.putInt("selectedColorRGB3", ContextCompat.getColor(context, R.color.col_pista_3));
        editor.putString("countryCode", "0");
        editor.apply();

        // Requires a signed-in user, since user is read only once in onCreate and is used here
        // without a null check.
        user.delete().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Toast.makeText(context, "All data cancelled", Toast.LENGTH_LONG).show();

                    // MainActivity starts in a new task entry, and finish() drops Options so Back
                    // cannot return to the deleted account.
                    Intent i = new Intent(Options.this, MainActivity.class);
                    startActivity(i);
                    finish();
                } else {
                    Toast.makeText(context, "Account not cancelled, please try again", Toast.LENGTH_LONG).show();
                }
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Before the service connects mServ is null, and playback then starts in
        // onServiceConnected instead.
        if (mServ != null) {
            mServ.resumeMusic();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The watcher is stopped first so no Home callback reaches a destroyed activity.
        mHomeWatcher.stopWatch();

        doUnbindService();
        // Stopping after the unbind ends the service entirely, so music does not continue after
        // this screen is gone.
        Intent music = new Intent();
        music.setClass(this, MusicService.class);
        stopService(music);

    }

    @Override
    protected void onPause() {
        super.onPause();


        // Music is paused here only when the screen is off; a pause with the screen on keeps it
        // playing, and Home presses are handled by mHomeWatcher.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = false;
        // If the power service is unavailable, isScreenOn stays false and the music is paused.
        if (powerManager != null) {
            isScreenOn = powerManager.isScreenOn();
        }

        if (!isScreenOn) {
            if (mServ != null) {
                mServ.pauseMusic();
            }
        }

    }

    /**
     * The same Scon instance must be passed to bindService and unbindService for the unbind to
     * match the bind.
     */
    private ServiceConnection Scon = new ServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast assumes MusicService returns a MusicService.ServiceBinder from its onBind.
            mServ = ((MusicService.ServiceBinder) binder).getService();
            // Playback starts on every new connection, including a rebind after the music switch
            // is turned back on.
            mServ.mPlayer.start();
        }

        public void onServiceDisconnected(ComponentName name) {
            mServ = null;
        }
    };


    void doBindService() {
        // BIND_AUTO_CREATE creates MusicService if it is not already running.
        bindService(new Intent(Options.this, MusicService.class), Scon, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    void doUnbindService() {
        // The guard is needed because unbindService throws IllegalArgumentException for a
        // connection that is not bound.
        if (mIsBound) {
            unbindService(Scon);
            mIsBound = false;
        }
    }


}
