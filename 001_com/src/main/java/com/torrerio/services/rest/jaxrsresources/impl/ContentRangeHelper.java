/*
 * Parses the HTTP Range header of a request once, in the constructor, into a read plan and a
 * response plan for a resource of totalSize bytes. requireStart and requireLength tell the caller
 * where to start reading and how many bytes to read, with a length of -1 meaning up to the end.
 * outputStart, outputEnd and responseCode give the inclusive byte span and the status for the
 * response headers. No header gives 200 with the whole content, and a parsed header gives 206. A
 * header it cannot serve throws an HttpException with status 416.
 */
package com.torrerio.services.rest.jaxrsresources.impl;

import com.google.common.base.CharMatcher;
import com.torrerio.services.rest.HttpException;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

class ContentRangeHelper {
    private static final String BYTES_PREFIX = "bytes=";
    private static final String DASH = "-";
    private static final String BYTES_SUFFIX_PREFIX = BYTES_PREFIX + DASH;

    public ContentRangeHelper(HttpServletRequest request, long totalSize) {
        this.totalSize = totalSize;
        String rangeStr = request.getHeader(RANGE_HEADER);
        if (StringUtils.isEmpty(rangeStr)) {
            //没有range头部, 输出全部
            statusCode = HttpServletResponse.SC_OK;
            resetToFull();
        } else{
            statusCode = HttpServletResponse.SC_PARTIAL_CONTENT;
            // Lowercasing and removing spaces let variants match the fixed prefixes: "Bytes = 0-"
            // becomes "bytes=0-".
            String trimmedRange = StringUtils.trim(rangeStr).toLowerCase(Locale.ENGLISH); //统一为小写
            rangeStr = StringUtils.remove(trimmedRange, ' ');  //去掉空格便于处理
            // throwNotSatisfiable always throws, so the branches below only see strings that start
            // with "bytes=".
            if (!rangeStr.startsWith(BYTES_PREFIX)) {
                //不支持的range
                throwNotSatisfiable(trimmedRange);
            }
            // The status stays 206 here even though the whole content is sent.
            if (rangeStr.endsWith(BYTES_ZERO_START)) {
                //bytes=0-表示要求从0到末尾的所有内容
                resetToFull();
            } else if (rangeStr.startsWith(BYTES_SUFFIX_PREFIX)) {
                //规则: 最后500个bytes的范围, 可以写成'bytes=-500'.
                String lenStr = rangeStr.substring(BYTES_SUFFIX_PREFIX.length());
                long length = Math.min(Long.parseLong(lenStr), totalSize);
                outputEndPos = totalSize - 1;
                // Suffix form: with totalSize 1000 and "bytes=-500", output runs 500..999; a
                // length above totalSize is limited to the whole file.
                outputStartPos = totalSize - length;
                rangeStart = outputStartPos;
                rangeLength = -1;
            } else if (rangeStr.endsWith(DASH)) {
                //bytes={start}-
                //表示输出从start以来的所有内容
                String startStr = rangeStr.substring(0, rangeStr.length() - 1);
                // Keeping only digits turns "bytes=200-" into "200", which becomes both the read
                // start and the output start.
                startStr = CharMatcher.digit().retainFrom(startStr);
                long start = Long.parseLong(startStr);
                rangeStart = start;
                rangeLength = -1;

                outputStartPos = start;
                outputEndPos = totalSize - 1;
            } else {
                //bytes=start-end
                String[] arr = StringUtils.split(rangeStr, DASH.charAt(0));
                // Multiple ranges split into more parts; for example "bytes=0-1,5-9" gives three,
                // and is answered with 416.
                if (arr == null || arr.length != 2) {
                    throwNotSatisfiable(trimmedRange);
                }
                String startStr = CharMatcher.digit().retainFrom(arr[0]);

                long startPos = Long.parseLong(startStr);
                String endStr = CharMatcher.digit().retainFrom(arr[1]);
                long endPos = Math.min(Long.parseLong(endStr), totalSize - 1);
                // A start at or past the end of the resource is rejected; an end past it was
                // already clamped above.
                if (startPos >= totalSize) {
                    throwNotSatisfiable(trimmedRange);
                }

                rangeStart = startPos;
                // Both ends are inclusive: "bytes=10-19" gives length 10; the end is clamped to
                // totalSize - 1.
                rangeLength = endPos - startPos + 1;

                outputStartPos = startPos;
                outputEndPos = outputStartPos + rangeLength - 1;
            }
        }
    }

    private static final String BYTES_ZERO_START = "bytes=0-";
    private static final String RANGE_HEADER = "Range";


    /**
     * 重置为输出全部内容
     */
    private void resetToFull() {
        // A rangeLength of -1 tells the caller to read without a byte limit.
        this.rangeStart = 0;
        this.rangeLength = -1;
        this.outputStartPos = 0;
        this.outputEndPos = totalSize - 1;
    }

    /**
     * 如果是不支持的range, 则抛出Http错误: SC_REQUESTED_RANGE_NOT_SATISFIABLE
     * @param rangeStr 请求的range
     */
    private void throwNotSatisfiable(String rangeStr) {
        throw new HttpException(HttpServletResponse.SC_REQUESTED_RANGE_NOT_SATISFIABLE, rangeStr);
    }

    public long requireStart() {
        return rangeStart;
    }

    public long requireLength() {
        return rangeLength;
    }

    public int responseCode() {
        return statusCode;
    }

    public long outputStart() {
        return outputStartPos;
    }

    public long outputEnd() {
        return outputEndPos;
    }

    /**
     * Read plan: where to begin reading, and how many bytes to read, or -1 for everything that
     * remains.
     */
    private long rangeStart;
    private long rangeLength;
    private long outputStartPos;
    private long outputEndPos;
    private long totalSize;
    private int statusCode;
}
