/*
 * Deletes one private file off the main thread and ignores the outcome. The name comes from the
 * constructor, and execute parameters are not used.
 */
package com.weltalor.photocutx.task;

import android.os.AsyncTask;

import com.weltalor.photocutx.page.EdiActivity;

/**
 * Deletes one undo state file in the background.
 */
public final class DeleteFileTask extends AsyncTask<String, Void, Void> {
    final EdiActivity activity;
    final String fileName;

    public DeleteFileTask(EdiActivity activity, String fileName) {
        this.activity = activity;
        this.fileName = fileName;
    }

    @Override
    protected final Void doInBackground(String... parameters) {
        BitmapFiles.deleteFile(this.activity, this.fileName);
        return null;
    }
}
