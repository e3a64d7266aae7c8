/*
 * Appends one HAR-format entry per request to a log file. The entry records the method, the full
 * URL with its query, cookies, headers, parsed query parameters and, for POST and PUT, the body
 * text. The response, cache and timing parts are zero or empty placeholders. Each write reads the
 * whole file, adds the entry and writes the whole file back, under a static lock.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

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
import org.slf4j.cal10n.LocLogger;

/**
 * 用于存储请求accessLog日志的工具类
 * 存储文件为标准HAR文件
 */
public class HttpArchiveTool {
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");
    private static LocLogger logger = LogUtil.getLocLogger(HttpArchiveTool.class, resourceManager);
    /**
     * One lock for every file, so writes to different HAR files are also serialized, and only
     * within this JVM.
     */
    private static ReentrantLock lock = new ReentrantLock();    //避免对HAR文件的并发操作


    /**
     * 将请求信息作为新条目写入HAR文件：
     * 文件不存在时创建文件并构造新的HarLog，否则读取已有文件构造HarLog，
     * 然后将新的HarEntry添加到HarEntries中并写回文件。
     *
     * @param file 存储accessLog日志的HAR文件
     * @throws IOException 创建、读取或写入文件失败时抛出
     */
    public static void writeHarFile(HttpServletRequest request, File file) throws IOException {
        lock.lock();
        try {
            HarFileWriter fileWriter = new HarFileWriter();
            HarCreator harCreator = new HarCreator("SuperMap", null,null);
            //配置HAR log 头部信息 version creator comment和pages
            String version = "1.2";

            //配置Entry 中的 Request response cache timings
            HarRequest harRequest = buildHarRequest(request);
            // Placeholder response with status 0 and empty cookies, headers and content, because
            // only the request is logged.
            HarResponse harResponse = new HarResponse(0, null, null, new HarCookies(), new
                    HarHeaders(), new HarContent(0, null), null);
            HarCache harCache = new HarCache();
            HarEntryTimings HarEntryTimings = new HarEntryTimings(0, 0, 0);
            // The entry's start time is the moment of logging, not the moment the request arrived.
            Date date = new Date();
            HarEntry harEntry = new HarEntry(date, 0, harRequest, harResponse, harCache, HarEntryTimings);
            HarLog harLog;
            //创建HAR文件
            if (! file.exists()) {
                // A failure in mkdirs is only logged; createNewFile then fails, and that failure
                // becomes the IOException.
                if (!file.getParentFile().exists()) {
                    if (!file.getParentFile().mkdirs()) {
                        logger.debug("Failed to create directory " + file.getAbsolutePath());
                    }
                }
                // createNewFile also returns false if the file appeared after the exists check,
                // which then throws as well.
                if (!file.createNewFile()) {
                    throw new IOException("create file " + file.getAbsolutePath() + "fail");
                }
                harLog = new HarLog(version, harCreator,null, null);
                HarEntries harEntries = new HarEntries();
                harEntries.addEntry(harEntry);
                harLog.setEntries(harEntries);
            } else {
                HarFileReader fileReader = new HarFileReader();
                // The whole log is parsed and rewritten on every request, so the cost grows with
                // the number of entries already in the file.
                harLog = fileReader.readHarFile(file);
                HarEntries harEntries = harLog.getEntries();
                harEntries.addEntry(harEntry);
                harLog.setEntries(harEntries);
            }
            fileWriter.writeHarFile(harLog, file);
        } finally {
            // Released in finally, so an IOException does not leave the lock held.
            lock.unlock();
        }
    }

    /**
     * 封装request信息
     */
    private static HarRequest buildHarRequest(HttpServletRequest request) {
        HarRequest harRequest;
        // In HAR, -1 marks a size as unknown.
        long headersSize = -1;
        long bodySize = -1;
        HarPostData harPostData = null;
        String method = request.getMethod();
        String url = request.getRequestURL().toString();
        String queryString = request.getQueryString();
        // Example: a request URL of /a/b with the query x=1 is logged as /a/b?x=1; a null or empty
        // query adds nothing.
        if(queryString!=null&&! queryString.equals("")) {
            url = url+"?"+queryString;
        }
        // Always HTTP/1.1, whatever protocol the request used.
        String httpVersion = "HTTP/1.1";
        HarCookies harCookies = buildCookies(request.getCookies());
        HarHeaders harHeaders = buildHeaders(request);
        HarQueryString harQueryString = buildQueryString(request);
        if(method.equalsIgnoreCase("POST")||method.equalsIgnoreCase("PUT")) {
            harPostData = buildPostData(request);
        }
        // buildPostData returns null after an IOException, so the entry is then logged without
        // post data.
        if (harPostData != null) {
            harRequest = new HarRequest(method, url, httpVersion, harCookies,
                    harHeaders, harQueryString, harPostData, headersSize, bodySize, null);
        } else {
            harRequest = new HarRequest(method, url, httpVersion, harCookies,
                    harHeaders, harQueryString, headersSize, bodySize);
        }
        return harRequest;
    }

    /**
     * 封装POST和PUT请求方式获取的数据
     * @param request
     */
    private static HarPostData buildPostData(HttpServletRequest request) {
        HarPostData data = null;
        String mimeType = request.getContentType();
        String text = "";
        try {
            // If the declared content length is 0, the text stays empty. Reading here consumes the
            // input stream.
            if (request.getContentLength() != 0) {
                // A length of -1 (unknown) still reads the body; with a null encoding, IOUtils
                // falls back to the platform default charset.
                text = IOUtils.toString(request.getInputStream(), request.getCharacterEncoding());
            }
            HarPostDataParams params = new HarPostDataParams();
            data = new HarPostData(mimeType, params, text, null);
        } catch (IOException e) {
            logger.debug(e.getMessage(), e.getCause());
        }
        return data;
    }
    /**
     * 封装URL查询字符串
     * @param request
     * @return
     */
    private static HarQueryString buildQueryString(HttpServletRequest request) {
        HarQueryString queryString = new HarQueryString();
        String query =  request.getQueryString();
        if (query!=null&& !query.equals("")) {
            // Only pairs that split into exactly two parts are kept, and they are not URL-decoded:
            // in a=1&b&c=x=y only a=1 is kept, and a= is dropped because split removes the
            // trailing empty part.
            String[] querys = query.split("&");
            for (String s : querys) {
                String[] q = s.split("=");
                if(2 == q.length) {
                    HarQueryParam harQueryParam = new HarQueryParam(q[0],q[1]);
                    queryString.addQueryParam(harQueryParam);
                }
            }
            return queryString;
        } else {
            return queryString;
        }
    }

    /**
     * 遍历requestHeaders封装到HarHeaders
     * @param request
     */
    private static HarHeaders buildHeaders(HttpServletRequest request){
        HarHeaders harHeaders = new HarHeaders();
        Enumeration headerNames = request.getHeaderNames();
        while (headerNames.hasMoreElements()) {
            String headerName = (String) headerNames.nextElement();
            // getHeader returns only the first value, so a repeated header is logged with one
            // value.
            String headerValue = request.getHeader(headerName);
            HarHeader harHeader = new HarHeader(headerName, headerValue);
            harHeaders.addHeader(harHeader);
        }
        return harHeaders;
    }
    /**
     * 遍历Cookies
     * @param cookies
     */
    private static HarCookies buildCookies(Cookie[] cookies) {
        HarCookies harCookies = new HarCookies();
        // getCookies returns null when the request has no cookies, which gives an empty list.
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                HarCookie harCookie = buildCookie(cookie);
                harCookies.addCookie(harCookie);
            }
        }
        return harCookies;
    }
    private static HarCookie buildCookie(Cookie cookie) {
        String name = cookie.getName();
        String value = cookie.getValue();
        return new HarCookie(name, value);
    }
}
