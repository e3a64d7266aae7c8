package com.torrerio.services.utility;

import com.torrerio.services.commontypes.ImageFormat;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 服务端通用工具：数值解析、异常信息、图片后缀、目录删除。
 */
public class Tool {

    /**
     * The one lock that all services share when the server runs them single-threaded.
     */
    public static final ReentrantLock lock = new ReentrantLock();

    /**
     * The message followed by the exception's class and message, for the log.
     */
    public static String getExceptionMsg(String message, Throwable e) {
        StringBuffer buffer = new StringBuffer();
        if (message != null) {
            buffer.append(message);
        }
        if (e != null) {
            // Either argument may be null; when both are null the result is an empty string.
            buffer.append(' ').append(e.toString());
        }
        return buffer.toString();
    }

    /**
     * The file extension for an image format, e.g. "png"; the default format is PNG.
     */
    public static String getImageFilePostfix(ImageFormat format) {
        if (ImageFormat.JPG.equals(format)) {
            return "jpg";
        } else if (ImageFormat.BMP.equals(format)) {
            return "bmp";
        } else if (ImageFormat.GIF.equals(format)) {
            return "gif";
        } else if (ImageFormat.TIFF.equals(format)) {
            return "tif";
        } else if (ImageFormat.EPS.equals(format)) {
            return "eps";
        }
        // Null, PNG and any format not listed above all get "png".
        return "png";
    }

    /**
     * Splits e.g. "12x34" at the separator into decimal integers.
     */
    public static int[] getSplittedIntValue(String text, char separator) {
        return getSplittedValue(text, separator, 10);
    }

    /**
     * Splits e.g. "100x100" at the separator into integers written in hexadecimal.
     */
    public static int[] getSplittedHexIntValue(String text, char separator) {
        return getSplittedValue(text, separator, 16);
    }

    private static int[] getSplittedValue(String text, char separator, int radix) {
        // The separator is quoted, so a regex character such as '.' or '|' splits literally. An
        // empty part between two separators makes parseInt throw NumberFormatException.
        String[] parts = text.split(java.util.regex.Pattern.quote(String.valueOf(separator)));
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Worked example in hex: "100x100" gives {256, 256}; in decimal, "12x34" gives {12,
            // 34}.
            values[i] = Integer.parseInt(parts[i].trim(), radix);
        }
        return values;
    }

    public static boolean parseBoolean(String text) {
        // Only "true" in any case or "1" count, after trimming; null and every other text give
        // false.
        return text != null && (text.trim().equalsIgnoreCase("true") || text.trim().equals("1"));
    }

    public static int parseInt(String text) {
        // Null text throws NullPointerException; blank text throws NumberFormatException.
        return Integer.parseInt(text.trim());
    }

    public static double parseDouble(String text) {
        return Double.parseDouble(text.trim());
    }

    public static String valueOf(int value) {
        return String.valueOf(value);
    }

    public static String valueOf(double value) {
        return String.valueOf(value);
    }

    public static String valueOf(boolean value) {
        return String.valueOf(value);
    }

    /**
     * Deletes a file or a folder with all it holds; true when nothing of it is left.
     */
    public static boolean deleteDir(File dir) {
        // Children go first because File.delete fails on a folder that still holds anything.
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    // Stops at the first child that cannot be removed and leaves the rest in
                    // place.
                    if (!deleteDir(children[i])) {
                        return false;
                    }
                }
            }
        }
        // A path that is already gone counts as deleted, so a missing file or a second call
        // returns true.
        return dir.delete() || !dir.exists();
    }
}
