package com.welvoria.sandbox.pm;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.calnonix.multiaccount.ParallelEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the sandbox engine's package manager, which runs cloned apps inside this app and is
 * not rebuilt here. It keeps a folder per clone in the app's private storage, as the clone's record
 * and data, and answers for the clones from the device's PackageManager. Only the members that
 * ParallelEngine reaches by reflection are here.
 */
public class d {

    private static final d INSTANCE = new d();
    private static final int INSTALL_REPLACE_EXISTING = 2;
    private static final int NO_SUCH_PACKAGE = -3;

    private final List<ServiceConnection> connections = new ArrayList<>();

    public static d f() {
        return INSTANCE;
    }

    private static Context context() {
        return ParallelEngine.context;
    }

    private static File cloneDir(String pkg) {
        return new File(context().getDir("sandbox", Context.MODE_PRIVATE), pkg);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        file.delete();
    }

    /** Installs a clone of a package the device has: 1, -1 when already cloned, else an error code. */
    public int h(String pkg, int flags) {
        try {
            context().getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return NO_SUCH_PACKAGE;
        }
        File dir = cloneDir(pkg);
        if (dir.exists()) {
            if ((flags & INSTALL_REPLACE_EXISTING) == 0) return -1;
            delete(dir);
        }
        return new File(dir, "cache").mkdirs() ? 1 : NO_SUCH_PACKAGE;
    }

    /** Uninstalls the clone and its data. */
    public void i(String pkg, int userId) {
        delete(cloneDir(pkg));
    }

    /** Empties the clone's cache. */
    public void a(String pkg, Integer userId) {
        File cache = new File(cloneDir(pkg), "cache");
        delete(cache);
        cache.mkdirs();
    }

    public boolean b(String pkg) {
        return cloneDir(pkg).isDirectory();
    }

    public List<ResolveInfo> c(Intent intent, String resolvedType, int flags) {
        List<ResolveInfo> result = new ArrayList<>();
        for (ResolveInfo info : context().getPackageManager().queryIntentActivities(intent, flags)) {
            if (b(info.activityInfo.packageName)) result.add(info);
        }
        return result;
    }

    public List<ApplicationInfo> c(int flags) {
        List<ApplicationInfo> result = new ArrayList<>();
        for (ApplicationInfo info : context().getPackageManager().getInstalledApplications(flags)) {
            if (b(info.packageName)) result.add(info);
        }
        return result;
    }

    public List<PackageInfo> b(int flags) {
        List<PackageInfo> result = new ArrayList<>();
        for (PackageInfo info : context().getPackageManager().getInstalledPackages(flags)) {
            if (b(info.packageName)) result.add(info);
        }
        return result;
    }

    public Intent d(String pkg) {
        return b(pkg) ? context().getPackageManager().getLaunchIntentForPackage(pkg) : null;
    }

    /** Tells whether the sandbox's service is running. */
    public boolean d() {
        return com.welvoria.sandbox.PluginManagerService.running;
    }

    public void a(ServiceConnection connection) {
        connections.add(connection);
    }

    public void b(ServiceConnection connection) {
        connections.remove(connection);
    }
}
