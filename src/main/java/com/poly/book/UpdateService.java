/*
 * A started service that fetches an update archive and then has AppHolder apply it. If the update
 * directory already holds a .zip file, it skips the network and applies at once. Otherwise it asks
 * the server through ServerApi.updateApp, decrypts the reply with StringCrypto, parses it as
 * UpdateInfo and downloads the named file into the update directory. Every path ends with
 * stopSelf. A failed download still calls applyPendingUpdate.
 */
package com.poly.book;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.poly.book.app.AppHolder;
import com.poly.book.app.StringCrypto;
import com.poly.book.bean.UpdateInfo;
import com.poly.book.util.ClickUtil;
import com.poly.book.util.Logger;
import com.poly.book.util.ServerApi;

import java.io.File;

public class UpdateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkAndDownloadUpdate();

        // Returns the default start mode from Service.
        return super.onStartCommand(intent, flags, startId);
    }

    private void checkAndDownloadUpdate() {
        File updateDir = new File(AppHolder.getInstance().getUpdateDir());
        if (updateDir.exists()) {
            File[] files = updateDir.listFiles();
            if (files != null && files.length > 0) {
                // already exists zip update
                for (int i = 0; i < files.length; i++) {
                    // The extension check ignores case, and one .zip file is enough to skip the
                    // server check.
                    if (files[i].getName().toLowerCase().endsWith(".zip")) {
                        Logger.log("UpdateService", "已经下载成功了,不需要检测了");
                        finishUpdate();
                        return;
                    }
                }
            }
        }

        ServerApi.updateApp(new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // A failure in decryption or JSON parsing is caught, and control falls through
                    // to stopSelf.
                    String json = StringCrypto.decrypt(response.body());
                    Logger.log("UpdateService", "update result: " + json);
                    Gson gson = new Gson();
                    UpdateInfo info = gson.fromJson(json, UpdateInfo.class);
                    // A download starts only for a successful reply with a non-empty UpdateFile
                    // URL. Returning here skips stopSelf so the service stays alive while
                    // downloading.
                    if (info != null && info.isSuccess) {
                        String downloadUrl = info.UpdateFile;
                        if (!TextUtils.isEmpty(downloadUrl)) {
                            downloadUpdate(downloadUrl);
                            return;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                stopSelf();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Logger.log("UpdateService", "onError: " + response.body());
                stopSelf();
            }
        });
    }

    private void downloadUpdate(String url) {
        // The file is saved under the update directory with its name taken from the URL. Once it
        // ends in .zip, the next start takes the early exit above.
        String filename = ClickUtil.getFileNameFromUrl(url);

        OkGo.<File>get(url)
                .execute(new FileCallback(AppHolder.getInstance().getUpdateDir(), filename) {
                    @Override
                    public void onSuccess(Response<File> response) {
                        Logger.log("UpdateService", "downloadUpdateZip: " + response.message());
                        finishUpdate();
                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        Logger.log("UpdateService", "download zip onError");
                        // On download failure, applyPendingUpdate is still called before the
                        // service stops.
                        onDownloadFailed();
                    }
                });
    }

    private void onDownloadFailed() {
        AppHolder.getInstance().applyPendingUpdate();
        stopSelf();
    }

    private void finishUpdate() {
        // applyPendingUpdate runs on a new thread, and that thread calls stopSelf once it returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppHolder.getInstance().applyPendingUpdate();
                stopSelf();
            }
        }).start();

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service works only through startService.
        return null;
    }
}
