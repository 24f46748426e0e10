/*
 * Sends form-encoded POST requests with OkHttp and hands each outcome to the owning activity's
 * viewHandler as a Message. Success carries the caller's what code with the body text, a
 * non-success HTTP status uses 2, and a network or read failure uses 3. The callbacks run on
 * OkHttp's threads, and the handler carries the result to its own thread. destory cancels pending
 * calls and drops the activity reference, after which send does nothing.
 */
package com.soldaria.estudy.http;

import android.content.Context;

import com.soldaria.estudy.base.RootBaseActivity;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 表单POST请求，结果发到页面的viewHandler：成功为what，服务器错误为2，请求失败为3
 */
public class OkhttpUtil {
    private RootBaseActivity activity;
    private OkHttpClient okHttpClient = new OkHttpClient();

    public OkhttpUtil(Context context) {
        // The context must be a RootBaseActivity, or this cast throws.
        this.activity = (RootBaseActivity) context;
    }

    public void asynPost(String url, Map<String, String> map, final int what) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Null map values are sent as empty strings.
            builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                send(3, "网络请求失败！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        send(what, response.body().string());
                    } catch (IOException e) {
                        send(3, "网络请求失败！");
                    }
                } else {
                    send(2, "服务器错误！");
                    response.close();
                }
            }
        });
    }

    private void send(int what, Object obj) {
        // Checks both references because destory may already have cleared the activity, and the
        // activity may not have set a handler.
        if (activity != null && activity.viewHandler != null) {
            activity.viewHandler.obtainMessage(what, obj).sendToTarget();
        }
    }

    public void destory() {
        okHttpClient.dispatcher().cancelAll();
        activity = null;
    }
}
