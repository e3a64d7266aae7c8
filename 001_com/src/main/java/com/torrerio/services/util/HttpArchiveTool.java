/*
 * Records an incoming servlet request as an entry in an HTTP Archive (HAR) log file. writeHarFile
 * converts the request's method, URL, cookies, headers, query parameters and, for POST and PUT,
 * its body into a HarRequest. It pairs that request with an empty placeholder response and zero
 * timings, then appends the entry to the log read from the file, or to a new log when the file
 * does not exist. The whole read-modify-write runs under one static lock, so concurrent calls
 * through this class append one at a time instead of overwriting each other's entries.
 */
package com.torrerio.services.util;

import edu.umass.cs.benchlab.har.HarCache;
import edu.umass.cs.benchlab.har.HarContent;
import edu.umass.cs.benchlab.har.HarCookie;
import edu.umass.cs.benchlab.har.HarCookies;
import edu.umass.cs.benchlab.har.HarCreator;
import edu.umass.cs.benchlab.har.HarEntries;
import edu.umass.cs.benchlab.har.HarEntry;
import edu.umass.cs.benchlab.har.HarEntryTimings;
import edu.umass.cs.benchlab.har.HarHeader;
import edu.umass.cs.benchlab.har.HarHeaders;
import edu.umass.cs.benchlab.har.HarLog;
import edu.umass.cs.benchlab.har.HarPostData;
import edu.umass.cs.benchlab.har.HarPostDataParams;
import edu.umass.cs.benchlab.har.HarQueryParam;
import edu.umass.cs.benchlab.har.HarQueryString;
import edu.umass.cs.benchlab.har.HarRequest;
import edu.umass.cs.benchlab.har.HarResponse;
import edu.umass.cs.benchlab.har.tools.HarFileReader;
import edu.umass.cs.benchlab.har.tools.HarFileWriter;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;

public class HttpArchiveTool {

    /**
     * One lock is shared by every call whatever the target file; it does not coordinate with other
     * processes writing the same file.
     */
    static private ReentrantLock lock = new ReentrantLock();


    public static void writeHarFile(HttpServletRequest request, File harFile) throws IOException {
        lock.lock();
        try {
            HarFileWriter writer = new HarFileWriter();
            HarCreator harCreator = new HarCreator("SuperMap", null, null);
            String version = "1.2";

            HarRequest harRequest = buildHarRequest(request);
            HarResponse harResponse = new HarResponse(0, null, null, new HarCookies(), new HarHeaders(), new HarContent(0L, null), null);
            HarEntryTimings harEntryTimings = new HarEntryTimings(0, 0, 0);
            HarEntry entry = new HarEntry(new Date(), 0, harRequest, harResponse, new HarCache(), harEntryTimings);
            HarLog harLog;
            // An existing file is read back whole and the new entry appended, so each call
            // rewrites the entire log and its cost grows with the number of entries already
            // stored.
            if (!harFile.exists()) {
                if (harFile.createNewFile()) {
                    harLog = new HarLog(version, harCreator, null, null);
                    HarEntries harEntries = new HarEntries();
                    harEntries.addEntry(entry);
                    harLog.setEntries(harEntries);
                } else {
                    throw new IOException("create file " + harFile.getAbsolutePath() + "fail");
                }
            } else {
                HarFileReader reader = new HarFileReader();
                harLog = reader.readHarFile(harFile);
                HarEntries entries = harLog.getEntries();
                entries.addEntry(entry);
                harLog.setEntries(entries);
            }
            writer.writeHarFile(harLog, harFile);
        } finally {
            lock.unlock();
        }

    }

    /**
     * The protocol is always recorded as HTTP/1.1, whatever the client actually used. The query
     * string is appended to the request URL so the recorded URL includes the parameters the client
     * sent.
     */
    private static HarRequest buildHarRequest(HttpServletRequest request) {
        HarRequest harRequest = null;
        // method
        String method = request.getMethod();

        //url
        String u = request.getRequestURL().toString();
        String queryString = request.getQueryString();
        if (queryString != null && !queryString.equals("")) {
            u = u + "?" + queryString;
        }

        // http
        String http = "HTTP/1.1";

        // cookie
        HarCookies harCookies = buildCookies(request.getCookies());

        // headers
        HarHeaders headers = buildHeaders(request);

        // query string
        HarQueryString harQueryString = buildQueryString(request);

        // Only POST and PUT bodies are captured. If reading the body fails, buildPostData returns
        // null, and the request is still recorded through the constructor that takes no post data.
        HarPostData harPostData = null;
        if (method.equalsIgnoreCase("POST") || method.equalsIgnoreCase("PUT")) {
            harPostData = buildPostData(request);
        }

        if (harPostData != null) {
            harRequest = new HarRequest(method, u, http, harCookies, headers, harQueryString, harPostData, -1, -1, null);
        } else {
            harRequest = new HarRequest(method, u, http, harCookies, headers, harQueryString, -1, -1);
        }

        return harRequest;
    }

    /**
     * getContentLength returns -1 when the length is unknown, and that still leads to a read. A
     * null character encoding makes IOUtils fall back to the platform default charset. The params
     * collection is left empty, so form fields appear only in the raw text.
     */
    private static HarPostData buildPostData(HttpServletRequest request) {
        HarPostData harPostData = null;
        String mimeType = request.getContentType();
        String text = "";
        try {
            // Reading the body consumes the request input stream, so later readers of this request
            // find it drained. If the declared content length is 0, the body is recorded as empty.
            if (request.getContentLength() != 0) {
                text = IOUtils.toString(request.getInputStream(), request.getCharacterEncoding());
            }
            HarPostDataParams params = new HarPostDataParams();
            harPostData = new HarPostData(mimeType, params, text, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return harPostData;
    }

    /**
     * Pairs are split on & and then on =, and values are not URL-decoded. Any piece that does not
     * split into exactly two parts is dropped: for a=1&b&c=x=y only a=1 is kept. A piece such as
     * b= also vanishes, because split discards the trailing empty string.
     */
    private static HarQueryString buildQueryString(HttpServletRequest request) {
        HarQueryString harQueryString = new HarQueryString();
        String queryString = request.getQueryString();
        if (queryString == null || queryString.equals("")) {
            return harQueryString;
        } else {
            String[] queryParams = queryString.split("&");

            for (String queryParam : queryParams) {
                String[] params = queryParam.split("=");
                if (2 == params.length) {
                    HarQueryParam tmpQP = new HarQueryParam(params[0], params[1]);
                    harQueryString.addQueryParam(tmpQP);
                }
            }
            return harQueryString;
        }
    }

    /**
     * getHeader returns only the first value of a repeated header, so each header name is recorded
     * once with that first value.
     */
    private static HarHeaders buildHeaders(HttpServletRequest request) {
        HarHeaders headers = new HarHeaders();
        Enumeration<String> headerNames = request.getHeaderNames();
        while (headerNames.hasMoreElements()) {
            String elementName = headerNames.nextElement();
            String elementValue = request.getHeader(elementName);
            headers.addHeader(new HarHeader(elementName, elementValue));
        }

        return headers;
    }

    /**
     * A null array, which the servlet API returns when the request carries no cookies, and an
     * empty array both give an empty collection.
     */
    private static HarCookies buildCookies(Cookie[] cookies) {
        HarCookies harCookies = new HarCookies();
        if (cookies != null && cookies.length != 0) {
            for (Cookie sevletCookie : cookies) {
                HarCookie cookie = buildCookie(sevletCookie);
                harCookies.addCookie(cookie);
            }
        }
        return harCookies;
    }

    /**
     * Only the name and value are kept; the cookie's other attributes are dropped.
     */
    private static HarCookie buildCookie(Cookie cookie) {
        String name = cookie.getName();
        String value = cookie.getValue();
        return new HarCookie(name, value);
    }


}
