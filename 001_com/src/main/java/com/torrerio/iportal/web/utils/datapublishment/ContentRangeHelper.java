/*
 * Parses the HTTP Range header of a request against a known content length. From it the code works
 * out a start offset, a length to read, the inclusive first and last bytes to report, and the
 * status code. All the work happens in the constructor, and the getters only expose the computed
 * values. A missing header gives 200 and the whole content; any Range header gives 206, unless the
 * value is rejected with an HttpException carrying 416.
 */
package com.torrerio.iportal.web.utils.datapublishment;

import com.google.common.base.CharMatcher;
import com.torrerio.services.rest.HttpException;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class ContentRangeHelper {
    private static final String RANGE_HEADER = "Range";
    private static final String BYTES_PREFIX = "bytes=";
    private static final String BYTES_FROM_START = "bytes=0-";
    private static final String BYTES_SUFFIX = "bytes=-";

    private static final String RANGE_SEPARATOR = "-";

    private long requiredStart;

    private long requiredLength;

    private long outputStart;

    private long outputEnd;

    private int responseCode;

    private long totalLength;


    public ContentRangeHelper(HttpServletRequest request, long length) {
        this.totalLength = length;
        String range = request.getHeader(RANGE_HEADER);

        if (StringUtils.isEmpty(range)) {
            this.responseCode = 200;
            resetRange();
        } else {
            this.responseCode = 206;
            // The value is trimmed, lowercased and stripped of spaces, so "Bytes = 10-20" is
            // handled as "bytes=10-20".
            String rangeValue = StringUtils.trim(range).toLowerCase(Locale.ENGLISH);
            String bytes = StringUtils.remove(rangeValue, ' ');

            if (!bytes.startsWith(BYTES_PREFIX)) {
                throwNotSatisfiable(rangeValue);
            }

            // A range from byte 0 to the end is treated like the full content, while the code
            // stays 206.
            if (bytes.endsWith(BYTES_FROM_START)) {
                resetRange();
            } else if (bytes.startsWith(BYTES_SUFFIX)) {
                // Suffix form: with totalLength 1000, "bytes=-300" gives output 700 to 999. A
                // larger suffix is clamped, so "bytes=-5000" covers 0 to 999, and a missing number
                // makes parseLong throw NumberFormatException.
                long suffixBytes = Math.min(Long.parseLong(bytes.substring(BYTES_SUFFIX.length())), totalLength);
                this.outputEnd = totalLength - 1;
                this.outputStart = totalLength - suffixBytes;
                requiredStart = outputStart;
                requiredLength = -1;
            } else if (bytes.endsWith(RANGE_SEPARATOR)) {
                // Open-ended form: "bytes=200-" keeps the digits 200 as the start, so output runs
                // from 200 to 999 for length 1000. Here requiredLength -1 goes with an end at the
                // last byte, as it does in resetRange.
                requiredStart = Long.parseLong(CharMatcher.digit().retainFrom(bytes));
                requiredLength = -1;
                outputStart = requiredStart;
                outputEnd = totalLength - 1;
            } else {
                String[] ranges = StringUtils.split(bytes, '-');
                // throwNotSatisfiable always throws, so the indexing below runs only when there
                // are exactly two parts.
                if (null == ranges || ranges.length != 2) {
                    throwNotSatisfiable(rangeValue);
                }
                requiredStart = Long.parseLong(CharMatcher.digit().retainFrom(ranges[0]));
                if (requiredStart >= totalLength) {
                    throwNotSatisfiable(rangeValue);
                }
                // With length 1000, "bytes=100-1999" clamps the end to 999, which gives length 900
                // and output 100 to 999.
                long end = Math.min(Long.parseLong(CharMatcher.digit().retainFrom(ranges[1])), totalLength - 1);
                requiredLength = end - requiredStart + 1;
                outputStart = requiredStart;
                outputEnd = outputStart + requiredLength - 1;
            }

        }
    }

    private void resetRange() {
        requiredStart = 0L;
        requiredLength = -1L;
        outputStart = 0L;
        outputEnd = totalLength - 1;
    }

    private void throwNotSatisfiable(String rangeValue) {
        throw new HttpException(416, rangeValue);
    }

    public long requireStart() {
        return requiredStart;
    }

    public long requireLength() {
        return requiredLength;
    }

    public int responseCode() {
        return responseCode;
    }

    public long outputStart() {
        return outputStart;
    }

    public long outputEnd() {
        return outputEnd;
    }
}
