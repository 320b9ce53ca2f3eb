/*
 * Passes progress callbacks from the counting stream to SaveBitmapTask.reportProgress, paired with
 * the fixed max given at construction. Page removal is reported the same way as progress.
 */
package com.weltalor.photocutx.task;

import com.weltalor.photocutx.listener.ProgressListener;

public final class ProgressForwarder implements ProgressListener {
    final SaveBitmapTask owner;
    final int max;

    public ProgressForwarder(SaveBitmapTask owner, int max) {
        this.owner = owner;
        this.max = max;
    }

    @Override
    public final void onProgress(final int position) {
        this.owner.reportProgress(position, this.max);
    }

    @Override
    public final void onPageRemoved(final int position) {
        this.owner.reportProgress(position, this.max);
    }
}
