package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/**
 * Display options under the name the album imports; hands on to the served
 * universal-image-loader's DisplayImageOptions, with the target size the image is loaded at.
 */
public class c_2 {

    final DisplayImageOptions options;
    final com.nostra13.universalimageloader.core.assist.c targetSize;

    c_2(a builder) {
        options = builder.builder.build();
        targetSize = builder.targetSize;
    }

    public static class a {
        final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        com.nostra13.universalimageloader.core.assist.c targetSize;

        public a a(boolean cacheInMemory) {
            builder.cacheInMemory(cacheInMemory);
            return this;
        }

        public a b(boolean cacheOnDisk) {
            builder.cacheOnDisk(cacheOnDisk);
            return this;
        }

        public a a(int imageOnLoading) {
            builder.showImageOnLoading(imageOnLoading);
            return this;
        }

        public a b(int imageForEmptyUri) {
            builder.showImageForEmptyUri(imageForEmptyUri);
            return this;
        }

        public a c(int imageOnFail) {
            builder.showImageOnFail(imageOnFail);
            return this;
        }

        public a a(Bitmap.Config config) {
            builder.bitmapConfig(config);
            return this;
        }

        public a a(com.nostra13.universalimageloader.core.assist.c size) {
            targetSize = size;
            return this;
        }

        public a a(BitmapDisplayer displayer) {
            builder.displayer(displayer);
            return this;
        }

        public c_2 a() {
            return new c_2(this);
        }
    }
}
