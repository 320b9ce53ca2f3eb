package com.weltalor.photocutx.listener;

import java.util.EventListener;

/**
 * Callbacks receive the index of the page that was selected or removed.
 */
public interface PageChangeListener extends EventListener {

    void onPageSelected(int position);

    void onPageRemoved(int position);
}
