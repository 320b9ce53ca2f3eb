/*
 * Busy dialog used by the tasks. It has no title, can't be closed by back or outside taps, and
 * exposes its progress bar so a task can drive it.
 */
package com.weltalor.photocutx.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

import com.weltalor.photocutx.R;

/**
 * Busy dialog with a spinner, and a horizontal bar that stays hidden until a task shows progress
 * in it.
 */
public class LoadingDialog extends Dialog {
    public ProgressBar progressBar;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        setCancelable(false);
        // Looked up after setContentView, since the bar comes from that layout.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }
}
