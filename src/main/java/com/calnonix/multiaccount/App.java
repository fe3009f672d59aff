/*
 * Runs once when the process starts, before any activity or service. It sets the static context
 * that ParallelEngine relies on and sets up the image loader with default settings. It also
 * schedules three regular cloud pulls and starts one app recommendation pull on a background
 * thread.
 */
package com.calnonix.multiaccount;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.welvoria.securespaceaccount.upgrade.cloud.PullCloudAppRecommendationTask;
import com.welvoria.securespaceaccount.upgrade.cloud.PullCloudFeatureConfigRegularTask;
import com.welvoria.securespaceaccount.upgrade.cloud.PullCloudUpgradePopupWindowRegularTask;
import com.welvoria.securespaceaccount.upgrade.cloud.PullCloudUpgradeSettingRegularTask;

public class App extends Application{

    @Override
    public void onCreate() {

        super.onCreate();
        // This runs before any activity or service, so ParallelEngine's static context is set for
        // all later calls.
        ParallelEngine.setContext(this);
        // The image loader singleton must be initialised before anything tries to load an image
        // with it.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        new PullCloudFeatureConfigRegularTask(this).schedule();
        new PullCloudUpgradeSettingRegularTask(this).schedule();
        new PullCloudUpgradePopupWindowRegularTask(this).schedule();
        // The recommendation pull runs on its own thread so that onCreate returns without waiting
        // for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new PullCloudAppRecommendationTask(App.this).pull();
            }
        }).start();
    }

}
