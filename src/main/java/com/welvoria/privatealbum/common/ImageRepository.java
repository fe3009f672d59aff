package com.welvoria.privatealbum.common;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The device's images, grouped by the name of the folder that holds them.
 */
public class ImageRepository {

    private static final ImageRepository INSTANCE = new ImageRepository();
    private static final String[] IMAGE_ENDINGS = {".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp"};

    private final AtomicBoolean scanPending = new AtomicBoolean(true);
    private volatile Map<String, List<ImageItem>> folderMap = new LinkedHashMap<>();
    private long nextImageId;

    public static ImageRepository getInstance() {
        return INSTANCE;
    }

    /** True until a scan has run. */
    public AtomicBoolean getScanPending() {
        return scanPending;
    }

    public Map<String, List<ImageItem>> getFolderMap() {
        return folderMap;
    }

    /** Finds the image files under external storage. */
    public void scanImages() {
        Map<String, List<ImageItem>> found = new LinkedHashMap<>();
        scan(Environment.getExternalStorageDirectory(), found);
        folderMap = found;
        scanPending.set(false);
    }

    private void scan(File dir, Map<String, List<ImageItem>> found) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file, found);
            } else if (isImage(file.getName())) {
                String folder = dir.getName();
                if (!found.containsKey(folder)) found.put(folder, new ArrayList<ImageItem>());
                found.get(folder).add(new ImageItem(nextImageId++, file));
            }
        }
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String ending : IMAGE_ENDINGS) {
            if (lower.endsWith(ending)) return true;
        }
        return false;
    }
}
