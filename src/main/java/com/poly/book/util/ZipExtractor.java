/*
 * Extracts a zip stream into a directory, optionally dropping each entry's first path segment so
 * that an archive wrapped in one folder unpacks straight into the output. Directories are created
 * as they are found. File entries are copied in 1 KB chunks, and a file whose resolved path falls
 * outside the output is skipped.
 */
package com.poly.book.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {

    /**
     * Streams entries into output, overwriting existing files, and closes the input stream when
     * done or failed.
     */
    public static void unzip(InputStream inputStream, File output, boolean keepRootFolder) throws IOException {
        try (ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                String zipEntryName = entry.getName();
                if (!keepRootFolder) {
                    // Everything up to the first slash is cut, so book/pages/a.svg becomes
                    // pages/a.svg. A name without a slash stays whole because indexOf returns -1.
                    zipEntryName = zipEntryName.substring(zipEntryName.indexOf("/") + 1, zipEntryName.length());
                }

                if (entry.isDirectory()) {
                    // Handle the directory
                    if (!TextUtils.isEmpty(zipEntryName)) {
                        // Directory names end in a slash, which is trimmed here, so img/ becomes
                        // img. The root folder itself turns empty after stripping and is skipped.
                        zipEntryName = zipEntryName.substring(0, zipEntryName.length() - 1);
                        File folder = new File(output, zipEntryName);
                        folder.mkdirs();
                    }
                } else {
                    // Handle the file
                    File unzipFile = new File(output, zipEntryName);
                    // skip entries that would be written outside the output directory
                    if (!unzipFile.getCanonicalPath().startsWith(output.getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    if (!unzipFile.exists()) {
                        unzipFile.getParentFile().mkdirs();
                        // The results of mkdirs and createNewFile are not checked. Opening the
                        // stream below throws an IOException if the file still cannot be written.
                        unzipFile.createNewFile();
                    }

                    try (FileOutputStream fileOutputStream = new FileOutputStream(unzipFile)) {
                        int readLength;
                        byte[] readBuffer = new byte[1024];
                        // read returns -1 at the end of the current entry, so this loop copies
                        // exactly one entry.
                        while ((readLength = zipInputStream.read(readBuffer)) != -1) {
                            fileOutputStream.write(readBuffer, 0, readLength);
                            fileOutputStream.flush();
                        }
                    }
                }
            }
        }
    }
}
