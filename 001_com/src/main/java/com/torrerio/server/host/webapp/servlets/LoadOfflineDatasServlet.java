/*
 * Serves a file under the application directory as a download, named by the path request
 * parameter. The path is URL-decoded, mapped through Tool.getApplicationPath, and must resolve
 * canonically inside that directory and exist; otherwise a 404 text reply is sent. A name whose
 * last suffix is not in the allowed list gets 406. A bytes=start-end Range header produces a 206
 * reply with Content-Range and the matching slice, which is copied with IOUtils.copyLarge.
 */
package com.torrerio.server.host.webapp.servlets;

import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

public class LoadOfflineDatasServlet extends HttpServlet {

    private static final long serialVersionUID = -4638751354995503397L;
    /**
     * Compared case-sensitively against the text after the last dot, so setup.ZIP is refused.
     */
    private static final String[] allowpostfixes = {"zip","rar","exe","js","jsp","css","cf","sym","lsl","bru"};

    @Override
    public void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // 统一编码utf-8;
        String path = "";
        path = req.getParameter("path");
        if (path == null || "".equals(path)) {
            resp.setContentType("text/html;charset=GBK");
            resp.getWriter().print("指定文件不存在！ ");
            resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        path = URLDecoder.decode(path, "utf-8");
        // 查询的真实路径
        path = Tool.getApplicationPath(path);
        File file = new File(path);
        String filePath = file.getAbsolutePath();
        // Both sides are canonical, so .. segments and symbolic links are resolved before the
        // containment check.
        File baseDir = new File(Tool.getApplicationPath("")).getCanonicalFile();
        if (!isWithin(baseDir, file.getCanonicalFile()) || !file.exists()) {
            resp.setContentType("text/html;charset=GBK");
            resp.getWriter().print("指定文件不存在！ ");
            resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // 文件名的后缀是否合法
        String fileName = file.getName();
        // A name with no dot skips the suffix check.
        if (fileName.contains(".")) {
            String postfix = fileName.substring(fileName.lastIndexOf('.') + 1);
            Set<String> suffixes = new HashSet<String>();
            suffixes.addAll(Arrays.asList(allowpostfixes));
            if (!suffixes.contains(postfix)) {
                resp.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
                return;
            }
        }
        ServletOutputStream outputStream = null;
        FileInputStream in = null;
        try {
            outputStream = resp.getOutputStream();
            // 下载文件的名称.
            resp.setHeader("Content-disposition", "attachment;filename=" + URLEncoder.encode(fileName, "utf-8"));
            String range = req.getHeader("Range");
            long start = 0L;
            long end = -1L;
            // Only the first dash splits the spec, and a missing start stays 0, so bytes=-500
            // serves bytes 0 through 500.
            if (range != null && range.contains("bytes=") && range.contains("-")) {
                //range的数据格式为：bytes=start-end;
                // 指定开始拷贝的位置
                String startStr = range.substring(range.indexOf("bytes=") + 6, range.indexOf('-'));
                if (startStr != null && !"".equals(startStr)) {
                    start = Long.parseLong(startStr);
                }
            
                // 指定结束拷贝的位置.--表示到文件的最后．
                String endStr = range.substring(range.indexOf('-') + 1, range.length());
                if (endStr != null && !"".equals(endStr)) {
                    end = Long.parseLong(endStr);
                }
                resp.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
                if (end != -1) {
                    // Given end=199 and start=100, Content-Length is 100; the status is 206.
                    resp.setHeader("Content-Range", "bytes " + start + "-" + end + "/" + file.length());
                    resp.setHeader("Content-Length", String.valueOf(end - start + 1));
                } else {
                    resp.setHeader("Content-Range", "bytes " + start + "-" + (file.length() - 1) + "/" + file.length());
                    resp.setHeader("Content-Length", String.valueOf(file.length() - start));
                }
                
               
            } else {
                resp.setHeader("Content-Length", String.valueOf(file.length()));
            }
            // Despite its name, this is the number of bytes to copy; copyLarge skips start bytes
            // first. It defaults to the rest of the file.
            long offset = file.length() - start;
            // An end before start finishes the reply with headers set but no body.
            if (end != -1 && end < start) {
                return;
            }
            if (end != -1 && end >= start) {
                offset = end - start + 1;
            }
            in = new FileInputStream(filePath);
            IOUtils.copyLarge(in, outputStream, start, offset);
        } catch (IOException e) {

            throw e;
        } finally {
            if (in != null) {
                in.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    /**
     * Walks up from file through its parents and returns true when one equals baseDir, including
     * when file is baseDir itself.
     */
    private static boolean isWithin(File baseDir, File file) {
        for (File current = file; current != null; current = current.getParentFile()) {
            if (current.equals(baseDir)) {
                return true;
            }
        }
        return false;
    }

}
