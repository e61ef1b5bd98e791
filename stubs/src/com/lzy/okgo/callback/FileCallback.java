// Stand-in for OkGo's com.lzy.okgo.callback.FileCallback, which no registry here serves: saves the
// response body as the file destFileName in the folder destFileDir (the URL's last segment when no
// name is given).
package com.lzy.okgo.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.ResponseBody;

public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        String name = destFileName;
        if (name == null || name.isEmpty()) {
            List<String> segments = response.request().url().pathSegments();
            name = segments.isEmpty() ? "download" : segments.get(segments.size() - 1);
        }
        File dir = new File(destFileDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, name);
        File part = new File(dir, name + ".part");
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("empty body");
        }
        // Unlike OkGo's FileCallback, which reports download progress through its callback while
        // it writes, this stub copies the whole body with no progress calls.
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        }
        if (file.exists() && !file.delete() || !part.renameTo(file)) {
            part.delete();
            throw new IOException("cannot write " + file);
        }
        return file;
    }
}
