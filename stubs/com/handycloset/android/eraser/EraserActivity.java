package com.handycloset.android.eraser;

/**
 * Stand-in for the native eraser library, which no registry serves: its two calls, flood fill and
 * marker-controlled watershed, done in plain Java on ARGB pixel arrays.
 */
public class EraserActivity {

    /**
     * Makes the seed's 4-connected region of non-transparent pixels fully transparent, where each
     * of R, G and B differs from the seed's by at most threshold.
     */
    public void nativeFloodFill(int[] pixels, int width, int height, int offset, int threshold) {
        int seed = pixels[offset];
        if (seed >>> 24 == 0) {
            return;
        }
        int[] stack = new int[width * height];
        int size = 0;
        stack[size++] = offset;
        pixels[offset] = 0;
        while (size > 0) {
            int index = stack[--size];
            for (int next : neighbours(index, width, height)) {
                if (next >= 0 && pixels[next] >>> 24 != 0 && difference(seed, pixels[next], 0xFFFFFF) <= threshold) {
                    pixels[next] = 0;
                    stack[size++] = next;
                }
            }
        }
    }

    /**
     * Grows the blue (keep) and red (remove) marks over the image, lowest colour step first, then
     * clears the removed region. False, with image unchanged, when either kind of mark is missing.
     */
    public boolean nativeWaterShed(int[] image, int[] markers, int width, int height) {
        int count = width * height;
        byte[] labels = new byte[count];
        boolean keep = false;
        boolean remove = false;
        for (int i = 0; i < count; i++) {
            if (markers[i] == 0xFF0000FF) {
                labels[i] = 1;
                keep = true;
            } else if (markers[i] == 0xFFFF0000) {
                labels[i] = 2;
                remove = true;
            }
        }
        if (!keep || !remove) {
            return false;
        }
        // One bucket per colour step (0-255); an entry is a pixel index times 2 plus its label - 1.
        int[][] buckets = new int[256][];
        int[] sizes = new int[256];
        for (int i = 0; i < count; i++) {
            if (labels[i] != 0) {
                pushNeighbours(image, labels, buckets, sizes, i, width, height);
            }
        }
        int level = 0;
        while (level < 256) {
            if (sizes[level] == 0) {
                level++;
                continue;
            }
            int entry = buckets[level][--sizes[level]];
            int index = entry >> 1;
            if (labels[index] == 0) {
                labels[index] = (byte) ((entry & 1) + 1);
                level = Math.min(level, pushNeighbours(image, labels, buckets, sizes, index, width, height));
            }
        }
        for (int i = 0; i < count; i++) {
            if (labels[i] == 2) {
                image[i] = 0;
            }
        }
        return true;
    }

    /**
     * Queues the unlabelled neighbours of a labelled pixel, with its label, by their colour step
     * from it; returns the lowest step queued (256 when none).
     */
    private static int pushNeighbours(int[] image, byte[] labels, int[][] buckets, int[] sizes, int index, int width, int height) {
        int lowest = 256;
        for (int next : neighbours(index, width, height)) {
            if (next < 0 || labels[next] != 0) {
                continue;
            }
            int step = difference(image[index], image[next], 0xFFFFFFFF);
            if (buckets[step] == null) {
                buckets[step] = new int[64];
            } else if (sizes[step] == buckets[step].length) {
                buckets[step] = java.util.Arrays.copyOf(buckets[step], sizes[step] * 2);
            }
            buckets[step][sizes[step]++] = next << 1 | (labels[index] - 1);
            lowest = Math.min(lowest, step);
        }
        return lowest;
    }

    /**
     * The indices of the pixel's left, right, upper and lower neighbours, -1 where it has none.
     */
    private static int[] neighbours(int index, int width, int height) {
        int x = index % width;
        int y = index / width;
        return new int[]{x > 0 ? index - 1 : -1, x < width - 1 ? index + 1 : -1,
                y > 0 ? index - width : -1, y < height - 1 ? index + width : -1};
    }

    /**
     * The largest difference of the two colours over the channels in mask.
     */
    private static int difference(int a, int b, int mask) {
        int max = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            if ((mask >>> shift & 0xFF) != 0) {
                max = Math.max(max, Math.abs((a >>> shift & 0xFF) - (b >>> shift & 0xFF)));
            }
        }
        return max;
    }
}
