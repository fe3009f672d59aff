/*
 * Launches the app the way the launcher does and renders what the first screen shows as text.
 * launch() resolves the package's launch intent to an activity class and builds it with
 * Robolectric. screen() prints the activity name, the toolbar title, one line per row on screen
 * and the no-apps message when it is visible. The test launches once with nothing cloned, then
 * puts two apps on the device, clones one through ParallelEngine and launches again.
 */
package com.calnonix.multiaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.welvoria.securespaceaccount.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app's start, as the launcher does it: App, then the activity that answers the launcher
 * intent. Run alone (see the README) it prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @SuppressWarnings("unchecked")
    static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent's component names the class that answers it, so Class.forName turns
        // that name into the class to build; the cast is unchecked because forName yields
        // Class<?>.
        Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // when screen() reads them.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(start, launcher).setup();
        Device.idle();
        return controller.get();
    }

    static String screen(Activity activity) {
        StringBuilder shown = new StringBuilder(activity.getClass().getSimpleName() + ": \""
                + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle() + "\"");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Only the row views the RecyclerView currently holds are printed, not the adapter's full
        // count.
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.append("\n  row: ").append(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText());
        }
        TextView noApps = (TextView) activity.findViewById(R.id.no_apps);
        // The message is added only while visible, so a screen with clones ends at its last row.
        if (noApps.getVisibility() == View.VISIBLE) shown.append("\n  ").append(noApps.getText());
        return shown.toString();
    }

    @Before
    public void runTasksInPlace() {
        // AsyncTask work runs on the thread that starts it, so a task has finished by the time
        // execute returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void launcherOpensMainActivityWithTheClones() throws Exception {
        Activity empty = launch();
        System.out.println(screen(empty));
        assertTrue(empty instanceof MainActivity);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_apps).getVisibility());

        Device.putApp("com.example.mail", "Mail");
        Device.putApp("com.example.maps", "Maps");
        // Only Mail is cloned; Maps is on the device but must not show up as a row.
        assertEquals(1, ParallelEngine.installApp(empty, "com.example.mail", 0));
        Activity main = launch();
        System.out.println(screen(main));
        // The whole screen text is compared: one row for the single clone and no trailing no-apps
        // line.
        assertEquals("MainActivity: \"Secure Space Account\"\n  row: Mail", screen(main));
    }
}
