/*
 * Holds a singleton instance and a tag, while the static init method does nothing.
 */
package com.app.core.image;

public final class ImageLoaderInit {
    public static final ImageLoaderInit INSTANCE = new ImageLoaderInit();
    private static final String TAG = ImageLoaderInit.class.getName();

    private ImageLoaderInit() {
    }

    public static void init() {
    }

}
