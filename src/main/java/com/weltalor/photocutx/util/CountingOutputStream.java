/*
 * File output stream that keeps a running byte count and passes the new total to the listener
 * after every write. The listener may be set at any time, and writes made before it is set are
 * still counted.
 */
package com.weltalor.photocutx.util;

import com.weltalor.photocutx.listener.ProgressListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;

/**
 * Writes to a file and tells the listener, after each write, how many bytes have been written.
 */
public class CountingOutputStream extends FilterOutputStream {
    public ProgressListener listener;
    int count;

    public CountingOutputStream(File file) throws FileNotFoundException {
        super(new FileOutputStream(file));
    }

    @Override
    public void write(int b) throws IOException {
        // The single byte goes straight to the wrapped stream and counts as 1.
        out.write(b);
        written(1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // Writing straight to out rather than through super counts an array write once.
        // FilterOutputStream's array write would pass each byte through write(int).
        out.write(b, off, len);
        written(len);
    }

    private void written(int length) {
        count += length;
        if (listener != null) {
            listener.onProgress(count);
        }
    }
}
