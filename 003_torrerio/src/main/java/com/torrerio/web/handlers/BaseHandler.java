package com.torrerio.web.handlers;

import com.torrerio.services.commontypes.ImageFormat;
import com.torrerio.services.utility.XMLTool;

import java.util.ArrayList;

import javax.servlet.http.HttpServlet;

/**
 * 所有处理器的基类：服务主机的地址与 RMI 端口（Web 应用的上下文参数 hostAddress、port），以及
 * 从请求的 params 文本中取值。
 */
public class BaseHandler extends HttpServlet {
    private static final long serialVersionUID = 1L;

    /**
     * Static, so every handler servlet shares the values the last init read.
     */
    protected static String hostAddress = "127.0.0.1";

    protected static int port = 8600;

    /**
     * Absent or empty context parameters keep the defaults. A port that is not a number makes init
     * throw NumberFormatException.
     */
    public void init() {
        String host = getServletContext().getInitParameter("hostAddress");
        if (host != null && host.length() > 0) {
            hostAddress = host;
        }
        String rmiPort = getServletContext().getInitParameter("port");
        if (rmiPort != null && rmiPort.length() > 0) {
            port = Integer.parseInt(rmiPort);
        }
    }

    /**
     * The text of the first element of that name in the params XML, child elements included.
     */
    protected String getValue(String params, String name) {
        return XMLTool.getNodeText(params, name);
    }

    protected String getValueFromParams(String params, String name) {
        return XMLTool.getNodeText(params, name);
    }

    /**
     * The texts of every element of that name in the params XML, in order, e.g. each command of a
     * batch.
     */
    protected String[] getValuesFromParams(String params, String name) {
        ArrayList<String> values = new ArrayList<String>();
        String open = "<" + name + ">";
        String close = "</" + name + ">";
        // Null params give an empty array.
        int start = params == null ? -1 : params.indexOf(open);
        while (start >= 0) {
            // An element with no close tag ends the scan, and the elements before it are kept.
            int end = params.indexOf(close, start + open.length());
            if (end < 0) {
                break;
            }
            values.add(params.substring(start + open.length(), end));
            // The next search starts after this close tag, so the texts returned never overlap.
            start = params.indexOf(open, end + close.length());
        }
        return values.toArray(new String[values.size()]);
    }

    /**
     * png, jpg (jpeg), bmp, tiff or eps, in any case; PNG for anything else.
     */
    protected ImageFormat getImageFormat(String format) {
        // Null or any unlisted text keeps PNG.
        ImageFormat imageFormat = ImageFormat.PNG;
        if ("jpg".equalsIgnoreCase(format) || "jpeg".equalsIgnoreCase(format)) {
            imageFormat = ImageFormat.JPG;
        } else if ("bmp".equalsIgnoreCase(format)) {
            imageFormat = ImageFormat.BMP;
        } else if ("tiff".equalsIgnoreCase(format)) {
            imageFormat = ImageFormat.TIFF;
        } else if ("eps".equalsIgnoreCase(format)) {
            imageFormat = ImageFormat.EPS;
        }
        return imageFormat;
    }
}
