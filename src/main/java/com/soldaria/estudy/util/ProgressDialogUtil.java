/*
 * Wraps a ProgressDialog bound to the context given at construction. Each show or create call
 * replaces the held dialog without dismissing the previous one, and setMessage and dismiss act on
 * whichever dialog was created last.
 */
package com.soldaria.estudy.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 进度条UTIL
 */
public class ProgressDialogUtil {
    private Context context;
    private ProgressDialog progressDialog;

    public ProgressDialogUtil(Context context) {
        super();
        this.context = context;
    }


    /**
     * [展示装载数据进度条]
     */
    public void showLoadDataProgress() {
        // Shows a spinner dialog the user can cancel, with a built-in message.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("\ufffd\ufffd\ufffd\u06bc\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd...");
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }
    /**
     * [展示装载数据进度条]
     */
    public void showLoadDataProgress(String msg) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    /**
     * Builds a horizontal bar from 0 to 100 that cannot be cancelled, but does not show it; the
     * caller shows it and updates progress through the returned dialog.
     */
    public ProgressDialog createProgressDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("\ufffd\ufffd\ufffd\u00bd\ufffd\ufffd\ufffd");
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    /**
     * Needs a prior show or create call, because progressDialog is null before one and after
     * dismiss.
     */
    public void setMessage(String message) {
        progressDialog.setMessage(message);
    }

    /**
     * A second call does nothing, because the field is nulled after the first.
     */
    public void dismiss() {
        if (progressDialog!=null) {
            progressDialog.dismiss();
            progressDialog=null;
        }
    }

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }
}
