/*
 * Glide DataFetcher for PageRef models. loadData renders the SVG file at pageRef.path at the
 * target width and height, passing pageRef.pageIndexes. It then encodes the bitmap as PNG and
 * hands Glide a stream over those bytes.
 */
package com.poly.book.view.glide;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.poly.book.view.demo.SvgBitmapUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Renders a PageRef's SVG at the requested size, its placed pieces filled, as a PNG stream.
 */
public class PageFetcher implements DataFetcher<InputStream> {
    private final PageRef pageRef;
    private final int width;
    private final int height;

    public PageFetcher(PageRef pageRef, int width, int height) {
        this.pageRef = pageRef;
        this.width = width;
        this.height = height;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        // Rendering runs synchronously on whatever thread Glide calls loadData from.
        Bitmap bitmap = SvgBitmapUtil.renderSvgToBitmap(new File(pageRef.path), width, height, false,
                pageRef.pageIndexes, false);
        // A null bitmap is reported to Glide as a failed load rather than as empty data.
        if (bitmap == null) {
            callback.onLoadFailed(new IOException("cannot render " + pageRef.path));
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value. For a moment the image is held in memory
        // both as a bitmap and as encoded bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        callback.onDataReady(new ByteArrayInputStream(out.toByteArray()));
    }

    /**
     * There is nothing to release, because the stream reads from an in-memory array.
     */
    @Override
    public void cleanup() {
    }

    @Override
    public void cancel() {
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        // LOCAL tells Glide the data was produced on the device, not fetched remotely.
        return DataSource.LOCAL;
    }
}
