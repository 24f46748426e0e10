/*
 * Callbacks through which a download reports its progress and outcome.
 */
package com.soldaria.estudy.teacher.download;

public interface DownloadListener {
    //监听下载的回调接口
    void onProgress(int progress);

    void onSuccess();

    void onFailed();

    void onPaused();

    void onCanceled();
}
