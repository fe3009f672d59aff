package com.calnonix.multiaccount;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.welvoria.securespaceaccount.R;

import org.apache.commons.lang3.reflect.MethodUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Engine handling cloning of apps without having to root.
 */
public class ParallelEngine {

    /**
     * App.onCreate sets this once. The debug-mode branches below dereference it, so it must be set
     * before any of them run.
     */
    public static Context context;
    static boolean debug = false;
    /**
     * Packages listed here bypass the sandbox. Installing or uninstalling them only adds or
     * removes them in the "installed_packages" preference set. isDisabled hides them until they
     * are added.
     */
    public static String googlePackages[] = new String[]{"com.google.android.gms", "com.google.android.backuptransport", "com.google.android.play.games", "com.android.vending", "com.google.android.gsf", "com.google.android.gsf.login"};

    /**
     * Stores the application context.
     */
    public static void setContext(Context context){
        ParallelEngine.context = context;
    }

    /**
     * Adding a package that is already in the set leaves the set unchanged. apply() writes to disk
     * asynchronously.
     */
    public static void addPackageToEnabledApps(Context c, String pk){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        Set<String> packages_enabled = new HashSet<String>(pref.getStringSet("installed_packages", new HashSet<String>()));
        packages_enabled.add(pk);
        pref.edit().putStringSet("installed_packages", packages_enabled).apply();
    }

    /**
     * Removing a package that is not in the set leaves the set unchanged.
     */
    public static void disablePackage(Context c, String pk){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        Set<String> packages_enabled = new HashSet<String>(pref.getStringSet("installed_packages", new HashSet<String>()));
        packages_enabled.remove(pk);
        pref.edit().putStringSet("installed_packages", packages_enabled).apply();
    }


    /**
     * Returns 1 on success. Other codes come from the sandbox call and are turned into text by
     * toInstallMessage. On any exception it returns -110, or 1 when debug is set.
     */
    public static int installApp(Context c, String pkg, int userId) {
        try {
            if(Arrays.asList(googlePackages).contains(pkg)){
                addPackageToEnabledApps(c, pkg);
                // Blocks the calling thread for 600 ms after the preference change, so callers
                // should not run this on the main thread.
                Thread.sleep(600);
                return 1;
            } else {
                // The sandbox class is looked up by reflection on every call. The class and method
                // names must match the sandbox exactly.
                Class<?> pmClass = Class.forName("com.welvoria.sandbox.pm.d");
                Object pm = MethodUtils.invokeStaticMethod(pmClass, "f");
                // The cast unboxes the returned Integer. A null return throws, which lands in the
                // catch block.
                return (int) MethodUtils.invokeMethod(pm, "h", new Object[]{pkg, userId});
            }
        } catch (Exception ex) {
            Log.e("MarvelAccounts", "err", ex);
                int val = -110;
                if (debug) val = 1;
            return val;
        }
    }

    /**
     * Errors are only logged. Callers get no result code, and packages listed in googlePackages
     * also block for 600 ms.
     */
    public static void uninstallApp(Context c, String pkg, int userId) {
        try {
            if(Arrays.asList(googlePackages).contains(pkg)){
                disablePackage(c, pkg);
                Thread.sleep(600);
            } else {
                Class<?> pmClass = Class.forName("com.welvoria.sandbox.pm.d");
                Object pm = MethodUtils.invokeStaticMethod(pmClass, "f");
                MethodUtils.invokeMethod(pm, "i", new Object[]{pkg, userId});
            }
        } catch (Exception ex) {
            Log.e("MarvelAccounts", "err", ex);
        }
    }

    /**
     * Here -1 maps to "app exists", while toUninstallMessage maps -1 to an unexpected error.
     */
    public static String toInstallMessage(Context c, int code) {
        switch (code) {
            case -1:
                return c.getString(R.string.app_exists);
            case -110:
                return c.getString(R.string.unknown_error);
            case 1:
                return c.getString(R.string.install_success);
            default:
                return c.getString(R.string.install_failure);
        }
    }

    public static String toUninstallMessage(Context c, int code) {
        switch (code) {
            case -1:
                return c.getString(R.string.unexpected_error);
            case 1:
                return c.getString(R.string.uninstall_success);
            default:
                return c.getString(R.string.uninstall_failure);
        }
    }

    /**
     * Creates a shortcut to the parallel app on the launcher.
     *
     * @param pkg  the package name
     * @param appname the display name of the application
     * @param icon the icon of the application
     */
    public static void createShortCut(Context c, String pkg, String appname, Drawable icon) {
        // The shortcut launches AppLaunchDelegate in this app, which reads "appclone_package_name"
        // and starts the clone.
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.putExtra("appclone_package_name", pkg);
        launchIntent.setClassName(c.getPackageName(), AppLaunchDelegate.class.getName());

        Intent shortcutIntent = new Intent();
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
        // The label gets a "Private " prefix. removeShortcut must build the same label and inner
        // intent for the launcher to match the shortcut.
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Private "+appname);
        // false asks the launcher not to add a second copy if the shortcut already exists.
        shortcutIntent.putExtra("duplicate", false);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, generatorShortcutIcon(c, icon));

        // Uses the launcher's install-shortcut broadcast. A launcher that ignores it adds nothing,
        // but the toast below is shown regardless.
        shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        c.getApplicationContext().sendBroadcast(shortcutIntent);
        Toast.makeText(c, c.getString(R.string.shortcut_added), Toast.LENGTH_LONG).show();
    }

    /**
     * Remove the shortcut for the parallel app on the launcher.
     *
     * @param pkg  the package name
     * @param appname the display name of the application
     */
    public static void removeShortcut(Context c, String pkg, String appname) {
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.putExtra("appclone_package_name", pkg);
        launchIntent.setClassName(c.getPackageName(), AppLaunchDelegate.class.getName());
        // The label and inner intent must equal those built in createShortCut, otherwise the
        // launcher finds nothing to remove.
        Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Private "+appname);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
        intent.putExtra("duplicate", true);
        c.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Clear cache of the cloned application.
     */
    public static void clearCache(String pkg, Object userId) {
        // userId is passed through as an Object to the reflective call. Failures are only logged.
        try {
            Class<?> pmClass = Class.forName("com.welvoria.sandbox.pm.d");

            Object pm = MethodUtils.invokeStaticMethod(pmClass, "f");
            MethodUtils.invokeMethod(pm, "a", new Object[]{pkg ,userId});
        } catch (Exception ex) {
            Log.e("MarvelAccounts", "err", ex);
        }
    }

    /**
     * Get the installed parallel packages
     *
     * @return the installed packages
     */
    public static List<PackageInfo> getInstalledPackages(int flags) {
        // When debug is set, this returns the host device's packages. Otherwise it returns null if
        // the reflective call fails.
        List<PackageInfo> res = null;
        if (debug)
            return context.getPackageManager().getInstalledPackages(flags);
        try {
            Class<?> pmClass = Class.forName("com.welvoria.sandbox.pm.d");

            Object pm = MethodUtils.invokeStaticMethod(pmClass, "f");
            res = (List<PackageInfo>) MethodUtils.invokeMethod(pm, "b", flags);

        } catch (Exception ex) {
            Log.e("MarvelAccounts", "err", ex);

        }
        return res;
    }

    /**
     * Return installed real apps
     */
    public static List<ResolveInfo> getInstalledRealApps(Context c) {
        // Returns the host device's launcher activities, minus packages listed in googlePackages that
        // are not yet enabled. Returns null only if the query itself returns null.
        final Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> installedApps = c.getPackageManager().queryIntentActivities(i, 0);
        List<ResolveInfo> result = null;
        if (installedApps != null) {
            result = new ArrayList<>();
            for (ResolveInfo res : installedApps) {

                if (!isDisabled(c, res.activityInfo.packageName))
                    result.add(res);
            }
        }
        return result;
    }

    public static List<ResolveInfo> getInstalledApps(Context c) {
        // Applies the same filtering as getInstalledRealApps, but queries the sandbox. Returns
        // null when the sandbox call fails.
        final Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> installedApps = queryIntentActivities(i, "", 0);
        List<ResolveInfo> result = null;
        if (installedApps != null) {
            result = new ArrayList<>();
            for (ResolveInfo res : installedApps) {

                if (!isDisabled(c, res.activityInfo.packageName))
                    result.add(res);
            }
        }
        return result;
    }

    public static List<ResolveInfo> queryIntentActivities(Intent intent, String resolvedType, int flags) {
        List<ResolveInfo> res = null;
        // When debug is set, this returns at most the first ten launcher activities of the host device.
        if(debug) {
            List<ResolveInfo> all = context.getPackageManager().queryIntentActivities(intent, flags);
            return all.subList(0, Math.min(10, all.size()));
        }

        try {

            Class<?> pmClass = Class.forName("com.welvoria.sandbox.pm.d");

            Object pm = MethodUtils.invokeStaticMethod(pmClass, "f");
            res = (List<ResolveInfo>) MethodUtils.invokeMethod(pm, "c", new Object[]{intent, resolvedType, flags});
        } catch (Exception ex) {
            Log.e("MarvelAccounts", "err", ex);
        }
        return res;
    }

    /**
     * Gets the installed clone applications of this app.
     */
    public static List<ApplicationInfo> getInstalledApplications(int flags) {
        List<ApplicationInfo> res = null;

        // When debug is set, this returns at most the first ten applications of the host device.
        if(debug) {
            List<ApplicationInfo> all = context.getPackageManager().getInstalledApplications(flags);
            return all.subList(0, Math.min(10, all.size()));
        }
        try {

            Class<?> pmClass = Class.forName("com.welvoria.sandbox.pm.d");

            Object pm = MethodUtils.invokeStaticMethod(pmClass, "f");
            res = (List<ApplicationInfo>) MethodUtils.invokeMethod(pm, "c", flags);
        } catch (Exception ex) {
            Log.e("MarvelAccounts", "err", ex);
        }
        return res;
    }

    /**
     * Tells if the package is a marvel engine package.
     */
    public static boolean isPluginPackage(String pkg) {
        // When debug is set, every package counts as a sandbox package. A failed reflective call
        // returns false.
        if (debug)
            return true;
        boolean result = false;
        try {

            Class<?> pmClass = Class.forName("com.welvoria.sandbox.pm.d");

            Object pm = MethodUtils.invokeStaticMethod(pmClass, "f");
            result = (boolean) MethodUtils.invokeMethod(pm, "b", pkg);
        } catch (Exception ex) {
            Log.e("MarvelAccounts", "err", ex);
        }
        return result;

    }

    /**
     * Gets the intent to launch the cloned application.
     */
    public static Intent getLaunchIntent(String pkg) {
        Intent launchIntent = null;
        // The result may be null, both from the host package manager and when the reflective call
        // fails.
        if(debug)
            return context.getPackageManager().getLaunchIntentForPackage(pkg);
        try {

            Class<?> pmClass = Class.forName("com.welvoria.sandbox.pm.d");

            Object pm = MethodUtils.invokeStaticMethod(pmClass, "f");
            launchIntent = (Intent) MethodUtils.invokeMethod(pm, "d", pkg);
        } catch (Exception ex) {
            Log.e("MarvelAccounts", "err", ex);
        }
        return launchIntent;
    }

    /**
     * Starts the cloned application if it is installed. Otherwise, a message is displayed indicating to the user that this application is not installed.
     */
    public static void startApp(Context c, String pkg) {
        // A clone without a launch intent cannot be started either.
        Intent intent = isPluginPackage(pkg) ? getLaunchIntent(pkg) : null;
        if (intent != null) {
            // c may not be an activity context. Starting an activity from such a context requires
            // a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(intent);
        } else {
            Toast.makeText(c, c.getString(R.string.unable_to_start), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adds a service connection to the engine's package manager.
     */
    public static void addServiceConn(ServiceConnection sv){
        try {

            Class<?> pmClass = Class.forName("com.welvoria.sandbox.pm.d");

            Object pm = MethodUtils.invokeStaticMethod(pmClass, "f");
            MethodUtils.invokeMethod(pm, "a", sv);
        } catch (Exception ex) {
            Log.e("MarvelAccounts", "err", ex);
        }

    }

    /**
     * Passes the intent through the engine helper and returns the processed intent.
     */
    public static Intent procInt(Intent service) {
        Intent result = null;
        try {

            // This uses a different helper class from the other methods. Returns null when the
            // call fails.
            Class<?> helperClass = Class.forName("com.welvoria.helper.d");

            result = (Intent) MethodUtils.invokeStaticMethod(helperClass, "i", new Object[]{service});
        } catch (Exception ex) {
            Log.e("MarvelAccounts", "err", ex);
        }
        return result;
    }

    /**
     * Remove a service connection
     */
    public static void removeServiceConn(ServiceConnection sv) {
        try {

            Class<?> pmClass = Class.forName("com.welvoria.sandbox.pm.d");

            Object pm = MethodUtils.invokeStaticMethod(pmClass, "f");
            MethodUtils.invokeMethod(pm, "b", sv);
        } catch (Exception ex) {
            Log.e("MarvelAccounts", "err", ex);
        }
    }

    /**
     * Tells if the pm can connect to the remote service.
     */
    public static boolean isConnected() {
        // Returns false when the reflective call fails.
        boolean result = false;
        try {

            Class<?> pmClass = Class.forName("com.welvoria.sandbox.pm.d");

            Object pm = MethodUtils.invokeStaticMethod(pmClass, "f");
            result = (boolean) MethodUtils.invokeMethod(pm, "d");
        } catch (Exception ex) {
            Log.e("MarvelAccounts", "err", ex);
        }
        return result;
    }

    /**
     * Generating icon for the cloned application
     */
    private static Bitmap generatorShortcutIcon(Context c, Drawable icon) {
        // The bitmap is square, with both sides taken from icon_size_app. The float size is
        // truncated, so 48.7 px becomes 48.
        final float iconWidth = c.getResources().getDimension(R.dimen.icon_size_app);
        final float iconHeight = c.getResources().getDimension(R.dimen.icon_size_app);

        Bitmap obtainedBitmap = Bitmap.createBitmap((int) iconWidth, (int) iconHeight, Bitmap.Config.ARGB_8888);
        Canvas canvasOfIcon = new Canvas(obtainedBitmap);
        Paint paintOfIcon = new Paint();
        paintOfIcon.setDither(true);
        paintOfIcon.setFilterBitmap(true);
        Rect src, dst;

        // A BitmapDrawable, and each bitmap layer of a LayerDrawable, is stretched to the full
        // bitmap; other layers are skipped. Any other drawable draws itself at that size.
        if (icon instanceof LayerDrawable) {

            LayerDrawable layerDrawable = ((LayerDrawable) icon);
            for (int i = 0; i < layerDrawable.getNumberOfLayers(); i++) {
                Drawable layer = layerDrawable.getDrawable(i);
                if (layer instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) layer).getBitmap();
                    src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    dst = new Rect(0, 0, (int) iconWidth, (int) iconHeight);
                    canvasOfIcon.drawBitmap(bitmap, src, dst, paintOfIcon);
                }
            }
        } else if (icon instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
            src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            dst = new Rect(0, 0, (int) iconWidth, (int) iconHeight);
            canvasOfIcon.drawBitmap(bitmap, src, dst, paintOfIcon);
        } else {
            icon.setBounds(0, 0, (int) iconWidth, (int) iconHeight);
            icon.draw(canvasOfIcon);
        }

        // The second_tag badge is drawn last, across the whole bitmap, so it sits on top of the
        // app icon.
        BitmapDrawable imBmpDrw = (BitmapDrawable) c.getResources().getDrawable(R.drawable.second_tag);
        Bitmap imBmp = imBmpDrw.getBitmap();
        src = new Rect(0, 0, imBmp.getWidth(), imBmp.getHeight());
        dst = new Rect(0, 0, (int) iconWidth, (int) iconHeight);
        canvasOfIcon.drawBitmap(imBmp, src, dst, paintOfIcon);


        return obtainedBitmap;
    }

    /**
     * Only packages listed in googlePackages can be disabled. Any other package is reported as
     * enabled, whatever the preference set holds.
     */
    public static boolean isDisabled(Context c, String pk){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        Set<String> packages_enabled = pref.getStringSet("installed_packages", new HashSet<String>());
        if(!packages_enabled.contains(pk) && Arrays.asList(googlePackages).contains(pk))
            return true;
        return false;
    }
}
