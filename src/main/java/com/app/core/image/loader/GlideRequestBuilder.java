/*
 * Adapts Glide to the ImageRequest chain. A constructor picks a Glide RequestManager from the
 * given host, load creates the Glide request, and the other calls adjust options or attach a
 * listener before into starts the load. placeholder and override only change the shared
 * RequestOptions object. Those options reach the Glide request only when disallowHardwareConfig
 * applies them, so that call must follow them and come before into. Every method returns this so
 * that calls chain.
 */
package com.app.core.image.loader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.app.core.image.loader.ImageLoader.ImageCallback;
import com.app.core.image.loader.ImageLoader.ImageRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

final class GlideRequestBuilder implements ImageRequest {
    /**
     * Set only by the Object constructor, so load needs an instance built from a host.
     */
    private RequestManager req;
    private RequestOptions requestOptions = new RequestOptions();
    private RequestBuilder requestBuilder;

    GlideRequestBuilder() {
    }

    @Override
    public ImageRequest load(Object obj) {
        requestBuilder = req.load(obj);
        return this;
    }

    @Override
    @SuppressLint("CheckResult")
    public ImageRequest placeholder(int resId) {
        requestOptions.placeholder(resId);
        return this;
    }

    @Override
    @SuppressLint("CheckResult")
    public ImageRequest override(int width) {
        // Applies a square size, so override(200) requests 200x200. Zero or negative values are
        // ignored, except Integer.MIN_VALUE, which Glide reads as the original size.
        if (width > 0 || width == Integer.MIN_VALUE) {
            requestOptions.override(width, width);
        }
        return this;
    }

    @Override
    @SuppressLint("CheckResult")
    public ImageRequest disallowHardwareConfig() {
        // The hardware bitmap flag is only set on Android O and later, the versions that have
        // hardware bitmaps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requestOptions.set(Downsampler.ALLOW_HARDWARE_CONFIG, false);
        }
        requestBuilder.apply(requestOptions);
        return this;
    }

    @Override
    public ImageRequest into(ImageView imageView) {
        requestBuilder.into(imageView);
        return this;
    }

    @SuppressLint("CheckResult")
    @Override
    public <T> ImageRequest listener(final ImageCallback<T> callback) {
        // The callback's boolean is passed back to Glide, where true means the callback handled
        // the event and Glide leaves the target alone.
        requestBuilder.listener(new RequestListener<Object>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Object> target, boolean isFirstResource) {
                return callback.onLoadFailed();
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target<Object> target, DataSource dataSource, boolean isFirstResource) {
                // The resource is cast to Drawable, so a request that decodes to another type
                // fails here with ClassCastException.
                Drawable drawable = (Drawable) resource;
                return ((ImageCallback) callback).onResourceReady(drawable);
            }
        });

        return this;
    }

    GlideRequestBuilder(Object object) {
        // FragmentActivity is tested before Activity, and Activity before Context, because each
        // later type is a supertype of the earlier one and would catch it with a less specific
        // Glide.with overload.
        if (object instanceof FragmentActivity) {
            req = Glide.with((FragmentActivity) object);
        } else if (object instanceof Activity) {
            req = Glide.with((Activity) object);
        } else if (object instanceof Context) {
            req = Glide.with((Context) object);
        } else if (object instanceof Fragment) {
            req = Glide.with((Fragment) object);
        } else if (object instanceof android.support.v4.app.Fragment) {
            req = Glide.with((android.support.v4.app.Fragment) object);
        } else if (object instanceof View) {
            req = Glide.with((View) object);
        } else {
            // A null host throws NullPointerException from getClass rather than this message.
            throw new RuntimeException("unsupport " + object.getClass().getName());
        }
    }
}
