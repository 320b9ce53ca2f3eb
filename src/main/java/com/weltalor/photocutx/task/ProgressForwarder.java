package com.weltalor.photocutx.task;

import com.weltalor.photocutx.listener.PageChangeListener;

/**
 * Adapts listener callbacks into save progress, pairing each position with the fixed max.
 */
public final class ProgressForwarder implements PageChangeListener {
    final SaveBitmapTask owner;
    final int max;

    public ProgressForwarder(SaveBitmapTask owner, int max) {
        this.owner = owner;
        this.max = max;
    }

    @Override
    public final void onPageSelected(final int position) {
        this.owner.reportProgress(position, this.max);
    }

    @Override
    public final void onPageRemoved(final int position) {
        this.owner.reportProgress(position, this.max);
    }
}
