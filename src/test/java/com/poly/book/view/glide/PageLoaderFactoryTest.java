/*
 * Checks that the disk-cache key PageLoaderFactory builds for one SVG file depends on the whole
 * list of page indexes, and that equal lists give equal keys.
 */
package com.poly.book.view.glide;

import com.bumptech.glide.load.Options;
import com.poly.book.AppHarness;

import org.junit.Test;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class PageLoaderFactoryTest extends AppHarness {

    /**
     * Writes the loader's source key into a SHA-256 digest and returns the digest bytes as text,
     * so two keys can be compared by content.
     */
    private static String diskCacheDigest(Integer... indexes) throws Exception {
        PageRef page = new PageRef("/data/svg/a.svg", new ArrayList<>(Arrays.asList(indexes)));
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        new PageLoaderFactory().build(null).buildLoadData(page, 100, 100, new Options()).sourceKey.updateDiskCacheKey(digest);
        return Arrays.toString(digest.digest());
    }

    @Test
    public void cacheKeyTellsProgressOfTheSameFileApart() throws Exception {
        // Joined without separators, [1, 23] and [12, 3] would both read "123".
        assertNotEquals(diskCacheDigest(1, 23), diskCacheDigest(12, 3));
        assertEquals(diskCacheDigest(1, 23), diskCacheDigest(1, 23));
    }
}
