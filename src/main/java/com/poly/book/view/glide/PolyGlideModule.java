/*
 * Glide finds this module through the GlideModule annotation. The appended loader makes a PageRef
 * model load as an InputStream from PageLoaderFactory's loaders, and Glide then decodes that
 * stream like any image.
 */
package com.poly.book.view.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

/**
 * Lets Glide load PageRef models through PageLoaderFactory.
 */
@GlideModule
public class PolyGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // append puts this loader after any already registered for PageRef, rather than replacing
        // them.
        registry.append(PageRef.class, InputStream.class, new PageLoaderFactory());
    }
}
