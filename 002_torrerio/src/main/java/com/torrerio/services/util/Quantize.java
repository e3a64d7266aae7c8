package com.torrerio.services.util;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reduces an image to an indexed-colour image of at most a given number of colours (for PNG8 and
 * GIF output), by median cut over the colours in the image. Pixels are 0xAARRGGBB ints.
 */
public final class Quantize {

    /**
     * The most entries an 8-bit IndexColorModel can hold.
     */
    private static final int MAX_PALETTE_SIZE = 256;

    private Quantize() {
    }

    /**
     * The ARGB pixels of the image, row by row, written into the given array (which must hold
     * width * height values) and returned.
     */
    public static int[] getPixels(BufferedImage image, int[] pixels) {
        int width = image.getWidth();
        int height = image.getHeight();
        // getRGB converts to default ARGB whatever the image type; the stride is width, so rows
        // lie back to back in the array.
        return image.getRGB(0, 0, width, height, pixels, 0, width);
    }

    public static BufferedImage process(BufferedImage image, int maxColors, boolean dither, boolean transparent) {
        int[] pixels = getPixels(image, new int[image.getWidth() * image.getHeight()]);
        return process(image, pixels, maxColors, dither, transparent, false);
    }

    public static BufferedImage process(BufferedImage image, int[] pixels, int maxColors, boolean dither, boolean transparent) {
        return process(image, pixels, maxColors, dither, transparent, false);
    }

    /**
     * @param image the image whose size the result takes
     * @param pixels its ARGB pixels, row by row
     * @param maxColors the most colours the result holds (at most 256)
     * @param dither whether the rounding error of each pixel is spread to its neighbours
     *        (Floyd-Steinberg)
     * @param transparent whether the alpha of the pixels is kept; otherwise every pixel is opaque
     * @param singleTransparentIndex whether transparency is one palette entry (as GIF holds it):
     *        pixels with alpha below 128 take that entry, the others become opaque
     */
    public static BufferedImage process(BufferedImage image, int[] pixels, int maxColors, boolean dither, boolean transparent,
            boolean singleTransparentIndex) {
        int width = image.getWidth();
        int height = image.getHeight();
        // Clamped to 2..256: maxColors of 1 or below gives 2, and 1000 gives 256.
        int paletteSize = Math.max(2, Math.min(maxColors, MAX_PALETTE_SIZE));
        // Index 0 is reserved for transparent pixels only in this mode.
        boolean transparentEntry = transparent && singleTransparentIndex;

        // The colours to quantize and how often each occurs.
        Map<Integer, int[]> histogram = new HashMap<>();
        int[] source = new int[pixels.length];
        boolean anyTransparent = false;
        for (int i = 0; i < pixels.length; i++) {
            // Normalizing before counting lets pixels that end up alike share one histogram entry.
            int argb = normalize(pixels[i], transparent, singleTransparentIndex);
            source[i] = argb;
            // Transparent pixels stay out of the histogram, so they never take one of the colour
            // slots.
            if (transparentEntry && (argb >>> 24) == 0) {
                anyTransparent = true;
                continue;
            }
            int[] count = histogram.get(argb);
            if (count == null) {
                histogram.put(argb, new int[] {1});
            } else {
                count[0]++;
            }
        }

        // The transparent entry costs a slot only when some pixel uses it: 256 allowed gives 255
        // colours plus index 0.
        int colorSlots = transparentEntry && anyTransparent ? paletteSize - 1 : paletteSize;
        List<int[]> palette = medianCut(histogram, colorSlots);
        int offset = transparentEntry && anyTransparent ? 1 : 0;
        // There are at least two entries. With no colours and no transparent entry this gives two,
        // and entry 0 is made opaque below.
        int size = Math.max(2, palette.size() + offset);
        byte[] r = new byte[size];
        byte[] g = new byte[size];
        byte[] b = new byte[size];
        byte[] a = new byte[size];
        // Colours are shifted up by offset, so index 0 stays all zero as the transparent entry.
        for (int i = 0; i < palette.size(); i++) {
            int[] c = palette.get(i);
            a[i + offset] = (byte) c[0];
            r[i + offset] = (byte) c[1];
            g[i + offset] = (byte) c[2];
            b[i + offset] = (byte) c[3];
        }
        // This happens only when there are no pixels at all; entry 0 then becomes opaque black.
        if (palette.isEmpty() && offset == 0) {
            a[0] = (byte) 255;
        }
        IndexColorModel model = new IndexColorModel(8, size, r, g, b, a);
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, model);
        WritableRaster raster = result.getRaster();

        // Caches the chosen index by colour. With dithering, the key is the colour after the
        // carried error is added.
        Map<Integer, Integer> nearest = new HashMap<>();
        // Two rows of carried error, current and next, with three channels per pixel. A spare
        // pixel at each end keeps x - 1 and x + 1 in bounds, so pixel x starts at (x + 1) * 3.
        // Values are 16 times the error.
        int[][] error = dither ? new int[2][(width + 2) * 3] : null;
        for (int y = 0; y < height; y++) {
            // The next row becomes current, and the new next row starts at zero.
            if (dither) {
                int[] swap = error[0];
                error[0] = error[1];
                error[1] = swap;
                java.util.Arrays.fill(error[1], 0);
            }
            for (int x = 0; x < width; x++) {
                int argb = source[y * width + x];
                int alpha = argb >>> 24;
                // Transparent pixels take index 0 and neither receive nor pass on error.
                if (transparentEntry && alpha == 0 && offset == 1) {
                    raster.setSample(x, y, 0, 0);
                    continue;
                }
                if (dither) {
                    int e = (x + 1) * 3;
                    // Dividing by 16 applies the weights, truncating toward zero; alpha is never
                    // dithered. Example: a carried 48 on red adds 3.
                    argb = (alpha << 24) | (clamp(((argb >> 16) & 0xff) + error[0][e] / 16) << 16)
                            | (clamp(((argb >> 8) & 0xff) + error[0][e + 1] / 16) << 8) | clamp((argb & 0xff) + error[0][e + 2] / 16);
                }
                Integer index = nearest.get(argb);
                if (index == null) {
                    // The palette position plus offset gives the raster index.
                    index = nearestIndex(palette, argb) + offset;
                    nearest.put(argb, index);
                }
                raster.setSample(x, y, 0, index);
                // Subtracting offset turns the raster index back into a palette position.
                if (dither && !palette.isEmpty()) {
                    int[] chosen = palette.get(index - offset);
                    // Error is measured from the clamped, adjusted colour, so each channel stays
                    // within -255..255.
                    int[] diff = {((argb >> 16) & 0xff) - chosen[1], ((argb >> 8) & 0xff) - chosen[2], (argb & 0xff) - chosen[3]};
                    int e = (x + 1) * 3;
                    // Floyd-Steinberg weights: 7 to the right, 3 below-left, 5 below and 1
                    // below-right, summing to 16.
                    for (int c = 0; c < 3; c++) {
                        error[0][e + 3 + c] += diff[c] * 7;
                        error[1][e - 3 + c] += diff[c] * 3;
                        error[1][e + c] += diff[c] * 5;
                        error[1][e + 3 + c] += diff[c];
                    }
                }
            }
        }
        return result;
    }

    /**
     * Not transparent: every pixel becomes opaque. Single index: alpha below 128 becomes 0,
     * otherwise opaque, so 0x7FFF0000 gives 0 and 0x80FF0000 gives 0xFFFF0000. Otherwise only
     * fully transparent pixels collapse to 0, so their RGB adds no colours.
     */
    private static int normalize(int argb, boolean transparent, boolean singleTransparentIndex) {
        if (!transparent) {
            return argb | 0xff000000;
        }
        if (singleTransparentIndex) {
            return (argb >>> 24) < 128 ? 0 : argb | 0xff000000;
        }
        return (argb >>> 24) == 0 ? 0 : argb;
    }

    /**
     * Splits the colours into at most the given number of boxes, each time cutting the box with
     * the widest channel range at the median of that channel; each box gives the count-weighted
     * mean of its colours as {alpha, red, green, blue}.
     */
    private static List<int[]> medianCut(Map<Integer, int[]> histogram, int boxes) {
        // Each colour becomes {alpha, red, green, blue, count}, and each box is a list of these.
        List<List<int[]>> parts = new ArrayList<>();
        List<int[]> all = new ArrayList<>();
        for (Map.Entry<Integer, int[]> entry : histogram.entrySet()) {
            int c = entry.getKey();
            all.add(new int[] {c >>> 24, (c >> 16) & 0xff, (c >> 8) & 0xff, c & 0xff, entry.getValue()[0]});
        }
        // With no colours there are no boxes, so the palette comes back empty.
        if (!all.isEmpty()) {
            parts.add(all);
        }
        while (parts.size() < boxes) {
            int best = -1;
            int bestChannel = 0;
            int bestRange = 0;
            for (int i = 0; i < parts.size(); i++) {
                List<int[]> part = parts.get(i);
                // A single colour cannot be split.
                if (part.size() < 2) {
                    continue;
                }
                for (int channel = 0; channel < 4; channel++) {
                    int min = 255;
                    int max = 0;
                    for (int[] c : part) {
                        min = Math.min(min, c[channel]);
                        max = Math.max(max, c[channel]);
                    }
                    // The comparison is strict, so a range of 0 never wins, and ties keep the
                    // earlier box and channel.
                    if (max - min > bestRange) {
                        bestRange = max - min;
                        best = i;
                        bestChannel = channel;
                    }
                }
            }
            // No box holds two different colours, so the palette may have fewer entries than asked
            // for.
            if (best < 0) {
                break;
            }
            final int channel = bestChannel;
            List<int[]> part = parts.remove(best);
            part.sort((x, y) -> Integer.compare(x[channel], y[channel]));
            long total = 0;
            for (int[] c : part) {
                total += c[4];
            }
            long running = 0;
            // Cuts after the first colour at which the running count reaches half the total, but
            // never at the end, so both halves are non-empty. Counts 1, 1, 8 give halves {1, 1}
            // and {8}.
            int cut = 1;
            for (int i = 0; i < part.size() - 1; i++) {
                running += part.get(i)[4];
                cut = i + 1;
                if (running * 2 >= total) {
                    break;
                }
            }
            // These are copies, so neither half is a view of the removed list.
            parts.add(new ArrayList<>(part.subList(0, cut)));
            parts.add(new ArrayList<>(part.subList(cut, part.size())));
        }
        List<int[]> palette = new ArrayList<>();
        for (List<int[]> part : parts) {
            long[] sum = new long[4];
            long count = 0;
            for (int[] c : part) {
                for (int k = 0; k < 4; k++) {
                    sum[k] += (long) c[k] * c[4];
                }
                count += c[4];
            }
            // A count-weighted mean, truncated. count is never 0, since every box holds a colour
            // with a count of at least 1.
            palette.add(new int[] {(int) (sum[0] / count), (int) (sum[1] / count), (int) (sum[2] / count), (int) (sum[3] / count)});
        }
        return palette;
    }

    /**
     * Squared distance over all four channels. Ties keep the lower index, and an empty palette
     * gives 0.
     */
    private static int nearestIndex(List<int[]> palette, int argb) {
        int alpha = argb >>> 24;
        int red = (argb >> 16) & 0xff;
        int green = (argb >> 8) & 0xff;
        int blue = argb & 0xff;
        int best = 0;
        long bestDistance = Long.MAX_VALUE;
        for (int i = 0; i < palette.size(); i++) {
            int[] c = palette.get(i);
            long d = sq(c[0] - alpha) + sq(c[1] - red) + sq(c[2] - green) + sq(c[3] - blue);
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        return best;
    }

    private static long sq(int v) {
        return (long) v * v;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
