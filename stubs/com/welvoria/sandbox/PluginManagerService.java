package com.welvoria.sandbox;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the sandbox engine's service, which hosts cloned apps and is not rebuilt here. It
 * only tells the stand-in package manager whether it is running.
 */
public class PluginManagerService extends Service {

    public static boolean running;

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
