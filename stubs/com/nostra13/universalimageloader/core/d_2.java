package com.nostra13.universalimageloader.core;

import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * The image loader under the name the album imports; hands on to the served universal-image-loader's
 * ImageLoader, which throws IllegalStateException when it is not initialised.
 */
public class d_2 {

    private static final d_2 INSTANCE = new d_2();

    public static d_2 a() {
        return INSTANCE;
    }

    /** Shows the image at uri in imageAware; the served loader keys its cache by URI, not by imageId. */
    public void a(String uri, ImageAware imageAware, c_2 options, ImageLoadingListener listener,
                  ImageLoadingProgressListener progressListener, long imageId) {
        ImageLoader.getInstance().displayImage(uri, imageAware, options.options, options.targetSize, listener, progressListener);
    }
}
