/*
 * Downloads one file in the background into the StringVlue.sdurl folder, naming it after the last
 * segment of the URL path. On success it asks the LiveStreamingActivity to show its unzip dialog
 * for that file name. On any exception, doInBackground deletes the partial file and returns false,
 * and onPostExecute then does nothing.
 */
package com.soldaria.estudy.file;

import android.os.AsyncTask;
import android.util.Log;

import com.soldaria.estudy.activity.LiveStreamingActivity;
import com.soldaria.estudy.util.StringVlue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载课件zip：存到课件文件夹StringVlue.sdurl（在存储目录out之下），下载完交给页面解压
 */
public class DownLoaderTask extends AsyncTask<Void, Integer, Boolean> {
    private static final String TAG = "DownLoaderTask";
    private String url;
    private String out;
    private File file;
    private LiveStreamingActivity activity;

    public DownLoaderTask(String url, String out, LiveStreamingActivity activity) {
        this.url = url;
        this.out = out;
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            URL mUrl = new URL(url);
            // The local name is the last segment of the URL path; the out argument is used only in
            // the log line.
            file = new File(StringVlue.sdurl, new File(mUrl.getFile()).getName());
            Log.d(TAG, "下载 " + mUrl + " 到 " + file + "（存储目录 " + out + "）");
            // Creates the target folder before the stream is opened for writing.
            file.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
            InputStream in = connection.getInputStream();
            OutputStream output = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
            output.close();
            in.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // file is still null when the URL failed to parse, so in that case there is nothing to
            // delete.
            if (file != null) {
                file.delete();
            }
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the main thread after the download; for a false result, no dialog is shown.
        if (result) {
            activity.showUnzipDialog(file.getName());
        }
    }
}
