/*
 * Handles each request on the IntentService worker thread. It reads the versionUrl extra and
 * downloads the file with a synchronous OkHttp call to update.apk in the external cache folder, or
 * in the internal one when external storage is missing. It then opens the system installer for the
 * file. Any failure, including a non-success HTTP status, is logged and reported with a toast
 * posted to the main thread, and no installer is started.
 */
package com.soldaria.estudy.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.soldaria.estudy.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载新版本安装包（extra "versionUrl"）到缓存目录，下载完打开安装界面
 */
public class DownloadService extends IntentService {
    private static final String TAG = "DownloadService";

    public DownloadService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("versionUrl");
        // getExternalCacheDir returns null when shared storage is not available.
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        File apk = new File(dir, "update.apk");
        // try-with-resources closes the response and the file stream on both the success and the
        // failure path.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
             OutputStream out = new FileOutputStream(apk)) {
            // A non-success status is turned into an exception so that it takes the same failure
            // path.
            if (!response.isSuccessful()) throw new IllegalStateException("HTTP " + response.code());
            InputStream in = response.body().byteStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (Exception e) {
            Log.e(TAG, "下载失败 " + url, e);
            // A toast needs a Looper thread, and the worker thread has none.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showShortToast(DownloadService.this, "新版本下载失败！");
                }
            });
            return;
        }
        // From Android 7 on, file URIs cannot be passed to other apps, so the file is shared
        // through the app's FileProvider authority.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk) : Uri.fromFile(apk);
        Intent install = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is required to start an activity from a service, and the read grant lets the
        // installer open the content URI.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(install);
    }
}
