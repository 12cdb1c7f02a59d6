/*
 * Glide module that sets ARGB_8888 decoding and a disk cache named "cache" in internal storage;
 * registerComponents adds nothing.
 */
package com.framework.lite.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideCache implements GlideModule {

    /**
     * 1024 * 1024 * 100 is 104,857,600 bytes, read when Glide applies options.
     */
    public static int DISK_CACHE_SIZE = 1024 * 1024 * 100;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
        builder.setDiskCache(
                new com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory(context, "cache", DISK_CACHE_SIZE));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
