/*
 * Stores raw pixel snapshots in the app's private files directory and converts bitmaps to and from
 * a flat byte layout, so the editor tasks can save undo states and load them back. bitmapToBytes
 * and bytesToBitmap are inverses: an 8-byte header with width and height, then 4 bytes per pixel.
 * writeBytes and readBytes move that array to and from a named private file. Every method reports
 * failure with false, null or a sentinel value instead of throwing. The class also reports free
 * storage and builds timestamped undo file names.
 */
package com.weltalor.photocutx.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.StatFs;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class BitmapFiles {
    /**
     * Writes the whole array to a private file and replaces any earlier content under that name.
     * Returns false on a null argument or any exception, and true once the data is written and
     * flushed.
     */
    public static boolean writeBytes(Context context, String fileName, byte[] data) {
        if (context == null || fileName == null || data == null)
            return false;

        try (FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            outputStream.write(data);
            outputStream.flush();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Reads a private file in full into a new array sized by available(). Returns null when an
     * argument is null or when the file can't be opened or read.
     */
    public static byte[] readBytes(Context context, String fileName) {
        if (context == null || fileName == null)
            return null;

        byte[] data;
        try {
            FileInputStream inputStream = context.openFileInput(fileName);
            data = new byte[inputStream.available()];
            inputStream.read(data);
            inputStream.close();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Layout: width and height as big-endian ints, then one big-endian ARGB int per pixel.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null)
            return null;

        // Output size example: a 3x2 bitmap has 6 pixels, so it needs (6 + 2) * 4 = 32 bytes, of
        // which the first 8 are the header.
        int numPixels = bitmap.getWidth() * bitmap.getHeight();
        int[] pix = new int[numPixels];
        byte[] data = new byte[(pix.length + 2) * 4];
        bitmap.getPixels(pix, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Each int is split most significant byte first, so width 300 (0x0000012C) is stored as 00
        // 00 01 2C.
        data[0] = (byte) (width >> 24 & 0xFF);
        data[1] = (byte) (width >> 16 & 0xFF);
        data[2] = (byte) (width >> 8 & 0xFF);
        data[3] = (byte) (width >> 0 & 0xFF);
        data[4] = (byte) (height >> 24 & 0xFF);
        data[5] = (byte) (height >> 16 & 0xFF);
        data[6] = (byte) (height >> 8 & 0xFF);
        data[7] = (byte) (height >> 0 & 0xFF);
        for (int i = 0; i < pix.length; i++) {
            int index = 8 + i * 4;
            data[index] = (byte) (pix[i] >> 24 & 0xFF);
            data[index + 1] = (byte) (pix[i] >> 16 & 0xFF);
            data[index + 2] = (byte) (pix[i] >> 8 & 0xFF);
            data[index + 3] = (byte) (pix[i] >> 0 & 0xFF);
        }
        return data;
    }

    /**
     * Returns null when data is null, shorter than the header, or not the length the header
     * dimensions require. Otherwise returns a new ARGB_8888 bitmap.
     */
    public static Bitmap bytesToBitmap(byte[] data) {
        if (data == null || data.length < 8)
            return null;

        // Each byte is shifted and then masked because Java bytes are signed, and a byte such as
        // 0x80 would otherwise sign-extend into the higher bits.
        int width = (int) (data[0] << 24 & 0xFF000000 |
                data[1] << 16 & 0x00FF0000 |
                data[2] << 8 & 0x0000FF00 |
                data[3] << 0 & 0x000000FF);
        int height = (int) (data[4] << 24 & 0xFF000000 |
                data[5] << 16 & 0x00FF0000 |
                data[6] << 8 & 0x0000FF00 |
                data[7] << 0 & 0x000000FF);
        int numPixels = width * height;
        // Rejects truncated or padded input: a 3x2 header needs exactly 32 bytes.
        if (data.length != (numPixels + 2) * 4) {
            return null;
        }
        int[] pix = new int[numPixels];
        for (int i = 0; i < pix.length; i++) {
            int index = 8 + i * 4;
            int blue = data[index + 3] << 0 & 0x000000FF;
            int alphaRed = data[index] << 24 & 0xFF000000 |
                    data[index + 1] << 16 & 0x00FF0000;
            int green = data[index + 2] << 8 & 0x0000FF00;
            pix[i] = alphaRed | green | blue;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pix, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return bitmap;
    }

    /**
     * Returns false for a null argument, a file that isn't removed, or an exception. Returns true
     * only when the platform reports the file deleted.
     */
    public static boolean deleteFile(Context context, String fileName) {
        boolean fileDeleted = false;
        try {
            if (context != null && fileName != null)
                fileDeleted = context.deleteFile(fileName);
        } catch (Exception e) {
            fileDeleted = false;
        }
        return fileDeleted;
    }

    /**
     * Gives free space in KB under the files directory: 1000 available blocks of 4096 bytes give
     * 4000. On any exception, including a null context, it returns Long.MAX_VALUE.
     */
    public static long getAvailableKiloBytes(Context context) {
        long size = Long.MAX_VALUE;
        try {
            String path = context.getFilesDir().getAbsolutePath();
            StatFs stat = new StatFs(path);
            // The cast to long before multiplying keeps block count times block size from
            // overflowing int on large volumes.
            size = (long) stat.getAvailableBlocks() * stat.getBlockSize() / 1024;
        } catch (Exception e) {
            return size;
        }
        return size;
    }

    /**
     * Names differ only by the millisecond clock, so two calls in the same millisecond return the
     * same name.
     */
    public static String newUndoFileName() {
        return "UndoRedo-" + System.currentTimeMillis() + ".bitmapbytes";
    }
}
