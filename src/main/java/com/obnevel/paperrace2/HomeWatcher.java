package com.obnevel.paperrace2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Listens for the system dialogs being closed and tells a Home press from a recent-apps press,
 * so a screen can pause the music when the user leaves the app.
 */
public class HomeWatcher {

    Context context;
    OnHomePressedListener listener;

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    private final BroadcastReceiver ricevitore = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String motivo = intent.getStringExtra("reason");
            if (listener == null || motivo == null) {
                return;
            }
            if (motivo.equals("homekey")) {
                listener.onHomePressed();
            } else if (motivo.equals("recentapps")) {
                listener.onHomeLongPressed();
            }
        }
    };

    public HomeWatcher(Context context) {
        this.context = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        context.registerReceiver(ricevitore, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void stopWatch() {
        context.unregisterReceiver(ricevitore);
    }
}
