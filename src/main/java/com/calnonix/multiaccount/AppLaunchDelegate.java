/*
 * An invisible launch target for clone shortcuts: it reads a package name from either of two
 * extras, asks ParallelEngine to start that clone, and closes itself.
 */
package com.calnonix.multiaccount;

import android.app.Activity;
import android.os.Bundle;

public class AppLaunchDelegate extends Activity {

    @Override
    public void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
             if (getIntent().hasExtra("appclone_package_name")) {
               String pkg = this.getIntent().getStringExtra("appclone_package_name");
               ParallelEngine.startApp(this, pkg);
            }
             // This check is separate from the first one, so an intent that carries both extras
             // calls startApp twice.
             if (getIntent().hasExtra("key_appclone_package_name")) {
                String pkg = this.getIntent().getStringExtra("key_appclone_package_name");
                 ParallelEngine.startApp(this, pkg);
             }
        // The activity always finishes, even when neither extra is present, so it never stays on
        // screen.
        finish();
    }

}
