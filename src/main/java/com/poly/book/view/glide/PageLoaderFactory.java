/*
 * Gives Glide a loader that turns a PageRef into an InputStream load. Each load pairs a FileKey,
 * built from the path with the page indexes appended, with a PageFetcher that receives the PageRef
 * and the target size. FileKey feeds the file's modification time and absolute path into Glide's
 * disk cache digest.
 */
package com.poly.book.view.glide;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;

public class PageLoaderFactory implements ModelLoaderFactory<PageRef, InputStream> {
    @NonNull
    @Override
    public ModelLoader<PageRef, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
        // Builds a new stateless loader each time, and teardown has nothing to release.
        return new PageLoaderFactory.PageModelLoader();
    }

    @Override
    public void teardown() {

    }

    static class PageModelLoader implements ModelLoader<PageRef, InputStream> {

        @Nullable
        @Override
        public LoadData<InputStream> buildLoadData(@NonNull PageRef pageRef, int width, int height, @NonNull Options options) {
            StringBuilder builder = new StringBuilder();
            // A PageRef with null or empty pageIndexes uses the bare path as its key.
            String path = null;
            ArrayList<Integer> indexes = pageRef.pageIndexes;
            // Each index follows a comma, so "a" with [1, 23] gives "a,1,23" and with [12, 3]
            // gives "a,12,3".
            if (indexes != null && indexes.size() > 0) {
                for (Integer index : indexes) {
                    builder.append(',').append(index);
                }
                path = pageRef.path + builder.toString();
            } else {
                path = pageRef.path;
            }
            return new LoadData<>(new FileKey(path), new PageFetcher(pageRef, width, height));
        }

        @Override
        public boolean handles(@NonNull PageRef pageRef) {
            // Accepts every PageRef.
            return true;
        }
    }

    static class FileKey implements Key {
        //path
        private final File file;
        private StringBuilder keyBuilder;

        public FileKey(String path) {
            file = new File(path);
            keyBuilder = new StringBuilder();
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // Rebuilds the key string on each call: the lastModified digits followed by the
            // absolute path, encoded in the platform default charset. A missing file contributes 0
            // as its lastModified.
            keyBuilder.setLength(0);
            keyBuilder.append(file.lastModified()).append(file.getAbsolutePath());
            byte[] data = keyBuilder.toString().getBytes();
            messageDigest.update(data, 0, data.length);
        }
    }
}
