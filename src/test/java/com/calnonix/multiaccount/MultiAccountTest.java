package com.calnonix.multiaccount;

import static com.calnonix.multiaccount.Device.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.welvoria.securespaceaccount.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiAccountTest {

    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        putApp("com.example.mail", "Mail");
        putApp("com.example.maps", "Maps");
    }

    MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** The main screen with Mail cloned, its row tapped: the actions dialog is up. */
    MainActivity mailActions() {
        assertEquals(1, ParallelEngine.installApp(app, "com.example.mail", 0));
        MainActivity main = main();
        tapRow((RecyclerView) main.findViewById(R.id.recycler_view), 0);
        return main;
    }

    /** A file in Mail's clone cache, where the sandbox keeps it. */
    File cachedPage() throws Exception {
        File cached = new File(app.getDir("sandbox", 0), "com.example.mail/cache/page.html");
        assertTrue(cached.createNewFile());
        return cached;
    }

    Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    AddAppActivity addApp(MainActivity main) {
        main.findViewById(R.id.add_app).performClick();
        Intent next = nextStarted(main);
        assertEquals(AddAppActivity.class.getName(), next.getComponent().getClassName());
        AddAppActivity add = Robolectric.buildActivity(AddAppActivity.class, next).setup().get();
        idle();
        return add;
    }

    @Test
    public void addAppListsUnclonedAppsAndOffersAShortcut() {
        ParallelEngine.installApp(app, "com.example.maps", 0);
        AddAppActivity add = addApp(main());
        RecyclerView list = (RecyclerView) add.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Mail", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText());

        tapRow(list, 0);
        assertEquals("App installed", ShadowToast.getTextOfLatestToast());
        assertTrue(ParallelEngine.isPluginPackage("com.example.mail"));
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Private Mail", lastBroadcast().getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertTrue(add.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(add).getComponent().getClassName());

        // Cancel returns to the main screen without a shortcut
        ParallelEngine.uninstallApp(app, "com.example.maps", 0);
        add = addApp(main());
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        tapRow((RecyclerView) add.findViewById(R.id.recycler_view), 0);
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());
        assertTrue(add.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(add).getComponent().getClassName());
    }

    @Test
    public void installResultsAndTheirMessages() {
        assertEquals("The app could not be installed", ParallelEngine.toInstallMessage(app, ParallelEngine.installApp(app, "com.example.absent", 0)));
        assertEquals(1, ParallelEngine.installApp(app, "com.example.mail", 0));
        assertEquals("The app is already added", ParallelEngine.toInstallMessage(app, ParallelEngine.installApp(app, "com.example.mail", 0)));
        assertEquals("Unknown error", ParallelEngine.toInstallMessage(app, -110));
        assertEquals("Unexpected error", ParallelEngine.toUninstallMessage(app, -1));
    }

    @Test
    public void openRunsTheClone() {
        MainActivity main = mailActions();
        pickItem(0);
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Main"), nextStarted(main).getComponent());

        ParallelEngine.startApp(main, "com.example.maps");
        assertNull(nextStarted(main));
        assertEquals("Unable to start this app: it is not added", ShadowToast.getTextOfLatestToast());

        // A clone of an app with no launcher activity
        PackageInfo sync = new PackageInfo();
        sync.packageName = "com.example.sync";
        shadowOf(app.getPackageManager()).installPackage(sync);
        assertEquals(1, ParallelEngine.installApp(app, "com.example.sync", 0));
        ShadowToast.reset();
        ParallelEngine.startApp(main, "com.example.sync");
        assertNull(nextStarted(main));
        assertEquals("Unable to start this app: it is not added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addShortcutBroadcastsTheBadgedIcon() {
        mailActions();
        pickItem(1);
        Intent shortcut = lastBroadcast();
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("Private Mail", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Bitmap icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        assertEquals((int) app.getResources().getDimension(R.dimen.icon_size_app), icon.getWidth());
        Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(AppLaunchDelegate.class.getName(), launch.getComponent().getClassName());
        assertEquals("com.example.mail", launch.getStringExtra("appclone_package_name"));
        assertEquals("Shortcut added", ShadowToast.getTextOfLatestToast());

        ParallelEngine.createShortCut(app, "com.example.maps", "Maps", new AdaptiveIconDrawable(new ColorDrawable(Color.BLUE), new ColorDrawable(Color.WHITE)));
        assertEquals("Private Maps", lastBroadcast().getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertNotNull(lastBroadcast().getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
    }

    @Test
    public void clearDataEmptiesTheClonesCache() throws Exception {
        mailActions();
        File cached = cachedPage();
        pickItem(2);
        assertFalse(cached.exists());
        assertEquals("App data cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reinstallReplacesTheClone() throws Exception {
        mailActions();
        File cached = cachedPage();
        pickItem(3);
        assertEquals("App installed", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
        assertTrue(ParallelEngine.isPluginPackage("com.example.mail"));
    }

    @Test
    public void uninstallRemovesCloneAndShortcut() {
        MainActivity main = mailActions();
        pickItem(4);
        assertFalse(ParallelEngine.isPluginPackage("com.example.mail"));
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", lastBroadcast().getAction());
        assertEquals("Private Mail", lastBroadcast().getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals("App uninstalled", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_apps).getVisibility());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recycler_view)).getChildCount());
    }

    @Test
    public void shortcutLaunchStartsTheCloneAndFinishes() {
        ParallelEngine.installApp(app, "com.example.mail", 0);
        for (String extra : new String[]{"appclone_package_name", "key_appclone_package_name"}) {
            Intent shortcut = new Intent(app, AppLaunchDelegate.class).putExtra(extra, "com.example.mail");
            AppLaunchDelegate delegate = Robolectric.buildActivity(AppLaunchDelegate.class, shortcut).create().get();
            assertEquals("com.example.mail", nextStarted(delegate).getComponent().getPackageName());
            assertTrue(delegate.isFinishing());
        }
        AppLaunchDelegate bare = Robolectric.buildActivity(AppLaunchDelegate.class).create().get();
        assertNull(nextStarted(bare));
        assertTrue(bare.isFinishing());
    }

    @Test
    public void keepAliveStartsTheSandboxAndStaysSticky() {
        MainActivity main = main();
        Intent keepAlive = shadowOf(main).getNextStartedService();
        assertEquals(KeepAliveService.class.getName(), keepAlive.getComponent().getClassName());
        KeepAliveService service = Robolectric.buildService(KeepAliveService.class, keepAlive).create().get();
        assertEquals(Service.START_STICKY, service.onStartCommand(keepAlive, 0, 1));
        Intent sandbox = shadowOf(service).getNextStartedService();
        assertEquals("com.welvoria.sandbox.PluginManagerService", sandbox.getComponent().getClassName());
    }

    @Test
    public void notificationAccessIsAskedForOnlyWhenMissing() {
        MainActivity main = main();
        assertEquals("Notification access", ((TextView) latestDialog().findViewById(R.id.alertTitle)).getText());
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", nextStarted(main).getAction());

        ShadowDialog.reset();
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.example.Listener");
        NotificationManager.enableNotification(main);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void privacyPolicyShowsTheBundledPage() throws Exception {
        MainActivity main = main();
        shadowOf(main).clickMenuItem(R.id.privacy_policy);
        Intent next = nextStarted(main);
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, next).setup().get();
        String url = shadowOf((WebView) policy.findViewById(R.id.wvPrivacy)).getLastLoadedUrl();
        assertEquals("file:///android_asset/PrivacyPolicy-MultiAccountReny.htm", url);
        assertTrue(app.getAssets().open(url.substring("file:///android_asset/".length())).read() > 0);
    }

    @Test
    public void engineAnswersThroughTheSandbox() {
        ParallelEngine.installApp(app, "com.example.mail", 0);
        assertEquals(1, ParallelEngine.getInstalledPackages(0).size());
        assertEquals("com.example.mail", ParallelEngine.getInstalledApplications(0).get(0).packageName);
        assertEquals(1, ParallelEngine.getInstalledApps(app).size());
        Intent intent = new Intent("x");
        assertSame(intent, ParallelEngine.procInt(intent));

        assertFalse(ParallelEngine.isConnected());
        Robolectric.buildService(com.welvoria.sandbox.PluginManagerService.class).create();
        assertTrue(ParallelEngine.isConnected());
        ServiceConnection conn = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {}
            public void onServiceDisconnected(ComponentName name) {}
        };
        ParallelEngine.addServiceConn(conn);
        ParallelEngine.removeServiceConn(conn);
    }

    @Test
    public void googlePackagesFollowTheInstalledPreference() throws Exception {
        // What a restart of the app reads
        File saved = new File(app.getDataDir(), "shared_prefs/" + app.getPackageName() + "_preferences.xml");
        // So that the Store joins a set that is already stored
        ParallelEngine.installApp(app, "com.google.android.gms", 0);
        putApp("com.android.vending", "Store");
        int listed = ParallelEngine.getInstalledRealApps(app).size();
        assertTrue(ParallelEngine.isDisabled(app, "com.android.vending"));
        assertFalse(ParallelEngine.isDisabled(app, "com.example.mail"));
        assertEquals(1, ParallelEngine.installApp(app, "com.android.vending", 0));
        assertFalse(ParallelEngine.isDisabled(app, "com.android.vending"));
        assertEquals(listed + 1, ParallelEngine.getInstalledRealApps(app).size());
        waitFor(() -> saved.exists() && read(saved).contains("com.android.vending"));
        ParallelEngine.uninstallApp(app, "com.android.vending", 0);
        assertTrue(ParallelEngine.isDisabled(app, "com.android.vending"));
        waitFor(() -> !read(saved).contains("com.android.vending"));
    }
}
