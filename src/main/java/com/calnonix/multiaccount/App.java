package com.calnonix.multiaccount;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class App extends Application{

    @Override
    public void onCreate() {

        super.onCreate();
        // This runs before any activity or service, so ParallelEngine's static context is set for
        // all later calls.
        ParallelEngine.setContext(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

}
