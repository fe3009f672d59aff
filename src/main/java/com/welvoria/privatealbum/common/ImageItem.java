package com.welvoria.privatealbum.common;

import android.net.Uri;

import java.io.File;

/**
 * An image file found on the device.
 */
public class ImageItem {

    private final long imageId;
    private final File file;

    public ImageItem(long imageId, File file) {
        this.imageId = imageId;
        this.file = file;
    }

    /** A file:// URI, as the image loader reads it. */
    public String getUri() {
        return Uri.fromFile(file).toString();
    }

    public long getImageId() {
        return imageId;
    }
}
