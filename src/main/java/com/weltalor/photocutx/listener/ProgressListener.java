/*
 * Save progress callback; onProgress gets a running byte total that never shrinks between calls.
 */
package com.weltalor.photocutx.listener;

import java.util.EventListener;

/**
 * Receives save progress: CountingOutputStream reports the bytes written so far to onProgress.
 */
public interface ProgressListener extends EventListener {

    void onProgress(int position);

    void onPageRemoved(int position);
}
