package com.nostra13.universalimageloader.core.c;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/** The served universal-image-loader's ImageViewAware under the name the album imports. */
public class b extends ImageViewAware {

    public b(ImageView imageView) {
        super(imageView);
    }
}
