/*
 * Resets shared state before each test and wires up the music service so activities can bind to
 * it. It clears the whole database root and signs out. It registers a 500 ms length for both raw
 * sounds so Robolectric's media player can prepare them. It then creates a MusicService and tells
 * the shadow application to answer a bind for that intent with the service's own binder. The same
 * service is returned so tests can inspect its player.
 */
package com.obnevel.paperrace2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A fresh start (empty database, nobody signed in) and the host's part that a device does by
 * itself: the media's length and the bound music service.
 */
public class Dispositivo {

    public static MusicService prepara() {
        FirebaseDatabase.getInstance().getReference().setValue(null);
        FirebaseAuth.getInstance().signOut();
        Application app = RuntimeEnvironment.getApplication();
        for (int raw : new int[] {R.raw.ding, R.raw.music}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw),
                    new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        Intent intent = new Intent(app, MusicService.class);
        MusicService servizio = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, MusicService.class), servizio.onBind(intent));
        return servizio;
    }
}
