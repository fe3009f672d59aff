package com.nostra13.universalimageloader.core.assist;

/** The served universal-image-loader's ImageSize under the name the album imports. */
public class c extends ImageSize {

    public c(int width, int height) {
        super(width, height);
    }
}
