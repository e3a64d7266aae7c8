/*
 * Forwards a cluster request synchronously over a new HttpURLConnection and writes the peer's
 * reply into the servlet response. The connection is built by ClusterRequestDispatcher from the
 * request URL with the redirect parameter removed. The incoming headers and three routing cookies
 * from clusterCookieInfo are added, and any request body is streamed out. Status, content type,
 * headers and body are then relayed back. A 5xx reply becomes an IOException, and the outer
 * finally closes the reply stream and disconnects once a connection exists.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.slf4j.cal10n.LocLogger;

public class SyncClusterRequestSender implements ClusterRequestSender {
  private static ResourceManager resourceManager = new ResourceManager(
      "com.torrerio.server.host.webapp.WebAppHost");
  private static LocLogger logger = LogUtil.getLocLogger(SyncClusterRequestSender.class,
      resourceManager);

  @Override
  public void sendRequest(ClusterRequestSenderParam param, Map<String, Object> clusterCookieInfo)
      throws IOException {
    // 使用HttpURLConnection同步转发请求，并将响应写入servletResponse
    HttpURLConnection conn = null;
    InputStream in = null;
    OutputStream o = null;

    try {
      conn =
          ClusterRequestDispatcher.createConnection(ClusterRequestDispatcher
              .removeRedirectParam(param.restletRequest.getResourceRef().toString()),
              param.restletRequest.getMethod().toString(), param.readTimeout, param.connectTimeout);

      // 转发请求头
      @SuppressWarnings("unchecked")
      Map<String, String> httpHeaders = (Map<String, String>) param.restletRequest.getAttributes()
          .get("http headers");
      // Headers come from the "http headers" request attribute; when it is absent, none are
      // forwarded.
      if (httpHeaders != null) {
        Set<Map.Entry<String, String>> headEntrys = httpHeaders.entrySet();
        for (Map.Entry<String, String> headEntry : headEntrys) {
          String headName = headEntry.getKey();
          String headValue = headEntry.getValue();
          logger.debug("HeadName:" + headName);
          logger.debug("HeadValue:" + headValue);
          conn.addRequestProperty(headName, headValue);
        }
      }

      // 添加主机、ServletContext名称以及ServletPath等Cookie信息
      conn.addRequestProperty("Cookie",
          "_clusterhost=" + ClusterRequestDispatcher.urlEncode(clusterCookieInfo.get("_clusterhost")));
      // Each cookie is added as its own Cookie request property, with its value passed through
      // urlEncode.
      conn.addRequestProperty("Cookie",
          "_clustercontext=" + ClusterRequestDispatcher.urlEncode(clusterCookieInfo.get("_clustercontext")));
      conn.addRequestProperty("Cookie",
              "_clusterservletpath=" + ClusterRequestDispatcher.urlEncode(clusterCookieInfo.get("_clusterservletpath")));

      conn.connect();

      // copy the contents
      InputStream s = null;
      if (param.restletRequest.getEntity() != null) {
        s = param.restletRequest.getEntity().getStream();
      }

      // The body is sent only when the connection has output enabled and the entity yields a
      // stream.
      if (param.restletRequest.getEntity() != null && s != null && conn.getDoOutput()) {
        // write the request entity
        o = conn.getOutputStream();
        IOUtils.copy(s, o);
        o.flush();
        o.close();
        s.close();
      }

      // handle the response code
      int responseCode = conn.getResponseCode();
      // Returning here comes before setStatus, so the servlet response keeps its default status
      // and gets no forwarded headers or body.
      if (responseCode == 204) {
        // no content, just disconnect
        conn.disconnect();
        return;
      }

      // 服务端错误按IO异常处理
      if (responseCode >= 500) {
        // Thrown before anything is written to the servlet response, leaving the caller free to
        // handle the failure.
        throw new IOException();
      }

      param.servletResponse.setStatus(responseCode);

      // handle the content headers
      String contentType = conn.getContentType();
      if (contentType != null) {
        param.servletResponse.setContentType(contentType);
      }

      // handle headers
      Map<String, List<String>> headers = conn.getHeaderFields();
      if (headers != null && headers.size() != 0) {
        Set<Map.Entry<String, List<String>>> headerEntrys = headers.entrySet();
        for (Map.Entry<String, List<String>> headerEntry : headerEntrys) {
          String key = headerEntry.getKey();
          List<String> value = headerEntry.getValue();
          // The entry with a null key, which HttpURLConnection uses for the status line, is
          // skipped. The first value replaces any existing header, and later values are appended.
          if (key != null && value != null && value.size() > 0) {
            param.servletResponse.setHeader(key, value.get(0));
            for (int i = 1; i < value.size(); i++) {
              param.servletResponse.addHeader(key, value.get(i));
            }
          }
        }
      }

      // copy the contents
      if (responseCode >= 400) {
        in = conn.getErrorStream();
      }
      else {
        in = conn.getInputStream();
      }

      // The error stream may be null when there is no error body; status and headers are then sent
      // without a body.
      if (in == null) {
        return;
      }

      OutputStream os = null;
      try {
        os = param.servletResponse.getOutputStream();
        IOUtils.copy(in, os);
        os.flush();
      }
      catch (IOException e) {
        // A failure while copying to the client is only logged, so the method still returns
        // normally.
        logger.debug(e.getMessage(), e);
      }
      finally {
        IOUtils.closeQuietly(os);
      }
    }
    finally {
      IOUtils.closeQuietly(in);
      // 关闭短连接
      if (conn != null) {
        conn.disconnect();
      }
    }
  }

}
