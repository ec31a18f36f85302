/*
 * Main menu. Each of the five buttons starts a fixed Intent; the tutorial runs SingleRace with one
 * player, tutorial state 1 and circuit 1. When the "musica" preference is on (default true), the
 * screen binds MusicService and starts the player once the binding arrives. It pauses the music on
 * Home, on recent apps and on pausing with the screen off, and resumes it in onResume. On destroy
 * it stops the watcher, unbinds and stops the service.
 */
package com.obnevel.paperrace2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Menu principale: gara singola, tutorial, personalizzazione, classifica e opzioni.
 */
public class HomePage extends AppCompatActivity {
    TextView bottoneGara, bottoneTutorial, bottoneCustomize, bottoneRankings, bottoneOptions;
    Context context;

    private MusicService mServ;
    private HomeWatcher mHomeWatcher;
    private boolean mIsBound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is set before the content view is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_home_page);
        context = this;

        bottoneGara = findViewById(R.id.bottoneGara);
        bottoneTutorial = findViewById(R.id.bottoneTutorial);
        bottoneCustomize = findViewById(R.id.bottoneCustomize);
        bottoneRankings = findViewById(R.id.bottoneRankings);
        bottoneOptions = findViewById(R.id.bottoneOptions);

        // Each Intent is built once here and reused on every click.
        apriConBottone(bottoneGara, new Intent(this, SingleRaceSetup.class));
        Intent tutorial = new Intent(this, SingleRace.class);
        tutorial.putExtra("numPlayers", 1);
        tutorial.putExtra("statoTutorial", 1);
        tutorial.putExtra("numCircuito", 1);
        apriConBottone(bottoneTutorial, tutorial);
        apriConBottone(bottoneCustomize, new Intent(this, Customize.class));
        apriConBottone(bottoneRankings, new Intent(this, Rankings.class));
        apriConBottone(bottoneOptions, new Intent(this, Options.class));

        // The watcher registered here is unregistered in onDestroy.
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

        // The default of true means the music plays until the user switches it off.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("musica", true)) {
            doBindService();
        }
    }

    /**
     * The press feedback runs before the next screen is started.
     */
    void apriConBottone(final TextView bottone, final Intent intent) {
        bottone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BottonePremuto(bottone, context);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mServ stays null until the binding arrives, so the onResume right after onCreate does
        // nothing. The connection callback starts the music instead.
        if (mServ != null) {
            mServ.resumeMusic();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHomeWatcher.stopWatch();
        doUnbindService();
        Intent music = new Intent();
        music.setClass(this, MusicService.class);
        // Stopping the service after unbinding ends the music with the menu.
        stopService(music);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Only a screen-off pause stops the music, so moving to another screen of the app keeps it
        // playing.
        if (pm != null && !pm.isScreenOn() && mServ != null) {
            mServ.pauseMusic();
        }
    }

    private ServiceConnection Scon = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast holds because MusicService.onBind returns its ServiceBinder.
            mServ = ((MusicService.ServiceBinder) binder).getService();
            mServ.mPlayer.start();
        }

        public void onServiceDisconnected(ComponentName name) {
            // Called only when the service connection is lost; unbinding does not call it.
            mServ = null;
        }
    };

    void doBindService() {
        bindService(new Intent(this, MusicService.class), Scon, Context.BIND_AUTO_CREATE);
        // The flag lets doUnbindService skip unbinding when the music was off and no bind was
        // made.
        mIsBound = true;
    }

    void doUnbindService() {
        if (mIsBound) {
            unbindService(Scon);
            mIsBound = false;
        }
    }
}
