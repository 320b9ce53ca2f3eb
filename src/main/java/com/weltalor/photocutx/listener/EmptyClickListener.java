/*
 * Dialog button listener whose click handler does nothing, for buttons that need no action of
 * their own.
 */
package com.weltalor.photocutx.listener;

import android.content.DialogInterface;

public final class EmptyClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Do nothing.
    }
}
