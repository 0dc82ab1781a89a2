/*
 * Entry point for image loading. builder returns an ImageRequestBuilder whose with(context) wraps
 * a GlideRequestBuilder, and each chained call forwards to it. load(context, imageView) instead
 * clears whatever Glide holds for a view. ImageCallback lets callers react to a loaded Drawable or
 * to a failure.
 */
package com.app.core.image.loader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public final class ImageLoader {
    public static void load(Context context, ImageView imageView) {
        if (imageView != null) {
            try {
                // Clears any Glide request on the view. A null view is skipped, and an exception
                // thrown by Glide is swallowed.
                Glide.with(context).clear(imageView);
            } catch (Exception e) {
            }
        }
    }

    static {
        new GlideRequestBuilder();
    }

    public static ImageRequestBuilder builder() {
        return new ImageRequestBuilder();
    }

    public interface ImageRequest {
        ImageRequest load(Object o);

        ImageRequest placeholder(int res);

        ImageRequest override(int override);

        ImageRequest disallowHardwareConfig();

        ImageRequest into(ImageView view);

        <T> ImageRequest listener(ImageCallback<T> callback);
    }

    public static final class ImageRequestBuilder implements ImageRequest {

        /**
         * Null until with is called, so with must come first in every chain or the forwarding
         * methods throw NullPointerException.
         */
        private ImageRequest request;

        public ImageRequestBuilder() {
        }

        @Override
        public ImageRequest load(Object obj) {
            request.load(obj);
            return this;
        }

        @Override
        public ImageRequest placeholder(int resId) {
            request.placeholder(resId);
            return this;
        }

        @Override
        public ImageRequest override(int width) {
            request.override(width);
            return this;
        }

        @Override
        public ImageRequest disallowHardwareConfig() {
            request.disallowHardwareConfig();
            return this;
        }

        @Override
        public <T> ImageRequest listener(ImageCallback<T> callback) {
            request.listener(callback);
            return this;
        }

        @Override
        public ImageRequest into(ImageView view) {
            request.into(view);
            return this;
        }

        public final ImageRequest with(Context context) {
            request = new GlideRequestBuilder(context);
            return this;
        }
    }

    public abstract static class ImageCallback<T> {
        public abstract boolean onResourceReady(T resource);

        /**
         * Returns false by default, which leaves failure handling to Glide.
         */
        public boolean onLoadFailed() {
            return false;
        }
    }
}
