/*
 * A sticky started service. Each start command tries to start the sandbox's plugin manager service
 * by its class name, then builds a minimum-priority notification from string resources.
 */
package com.calnonix.multiaccount;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

public class KeepAliveService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service can only be started.
        return null;
    }

    private void keepAlive() {
        try {
            // Class.forName throws if that class is absent, and the empty catch swallows it, so
            // the notification is still built.
            startService(new Intent(this, Class.forName("com.welvoria.sandbox.PluginManagerService")));
        } catch (Exception exception) {
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder.setContentTitle(getString(R.color.abc_background_cache_hint_selector_material_dark))
                .setSmallIcon(com.welvoria.securespaceaccount.R.mipmap.ic_launcher)
                .setContentText(getString(com.welvoria.securespaceaccount.R.string.notif_text))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setTicker(getText(R.color.abc_background_cache_hint_selector_material_dark))
                .build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        keepAlive();
        // START_STICKY asks the system to recreate the service after killing it; the intent may
        // then be null, which this code never reads.
        return START_STICKY;
    }
}
