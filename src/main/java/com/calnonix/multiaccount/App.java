package com.calnonix.multiaccount;

import android.app.Application;

public class App extends Application{

    @Override
    public void onCreate() {

        super.onCreate();
        // This runs before any activity or service, so ParallelEngine's static context is set for
        // all later calls.
        ParallelEngine.setContext(this);
    }

}
