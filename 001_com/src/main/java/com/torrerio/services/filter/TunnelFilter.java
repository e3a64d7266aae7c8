/*
 * Serves encrypted tunnel calls: a request whose URL contains tunnel/v1/tunnels/ carries an
 * encoded tunnel id in the path and an AES-encrypted JSON payload naming a target url, method and
 * body. doFilter extracts the id, and tunneling looks up the key and IV, decrypts the payload and
 * replays it down the same filter chain through a request wrapper that reports the inner url,
 * method and body. ResponseWrapper captures the inner output and status. Those are wrapped in a
 * JSON envelope, encrypted with the same key and IV and sent with HTTP 200. All other requests
 * pass through untouched.
 */
package com.torrerio.services.filter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.TunnelEncryptAndDecryptUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Base64;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ReadListener;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.WriteListener;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;

/**
 * Keeps no per-request fields; everything a call needs lives in locals of tunneling and in the
 * wrappers it creates.
 */
public class TunnelFilter implements Filter {
    /**
     * Charset for the Base64 input bytes, the replayed body stream, the captured output and the
     * response lengths.
     */
    private static final String CHARSET_NAME = "utf-8";

    @Override
    public void init(FilterConfig filterConfig) {

    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        String url = ((HttpServletRequest) request).getRequestURL().toString();
        // The segment may appear anywhere in the full URL, scheme and host included; the id is
        // everything after its first occurrence.
        if (url.matches(".*tunnel/v1/tunnels/.*")) {
            String id = url.substring(url.indexOf("tunnel/v1/tunnels/") + "tunnel/v1/tunnels/".length(), url.length());
            // Removes every .json occurrence, not only a trailing one; an .rjson suffix survives
            // because its dot precedes the r, and the next lines strip it.
            id = id.replace(".json", "");
            if (StringUtils.endsWith(id, ".rjson")) {
                id = id.replace(".rjson", "");
            }
            tunneling((HttpServletRequest) request, (HttpServletResponse) response, id, chain);
        } else {
            chain.doFilter(request, response);
        }
    }

    @Override
    public void destroy() {

    }

    /**
     * 抛处错误信息
     *
     * @param request
     * @param response
     * @param httpException
     * @throws IOException
     */
    public void throwHttpException(HttpServletRequest request, HttpServletResponse response, HttpException httpException)
            throws IOException {
        // Sends the exception's message as the body with the exception's status code and the
        // request's content type; the length is counted in UTF-8 bytes, the charset set on the
        // following line.
        String data = httpException.getErrorMsg();
        response.setStatus(httpException.getErrorStatus().getCode());
        response.setContentType(request.getContentType());
        response.setContentLength(data.getBytes(CHARSET_NAME).length);
        response.setCharacterEncoding(CHARSET_NAME);
        response.getWriter().write(data);
    }

    public void tunneling(HttpServletRequest request, HttpServletResponse response, String id, FilterChain chain) throws ServletException, IOException {
        String aesKeyAndIV = "";
        try {
            // The path segment is Base64. An invalid one makes the decoder throw
            // IllegalArgumentException, answered below as a 400 saying the tunnel does not exist,
            // while a failed key lookup reports the HttpException's own message.
            id = new String(java.util.Base64.getDecoder().decode(id.getBytes(CHARSET_NAME)));
            aesKeyAndIV = TunnelEncryptAndDecryptUtil.getAESKeyAndIV(id);
        } catch (HttpException httpException) {
            response.sendError(Status.CLIENT_ERROR_BAD_REQUEST.getCode(), httpException.getErrorMsg());
            return;
        } catch (IllegalArgumentException e) {
            response.sendError(Status.CLIENT_ERROR_BAD_REQUEST.getCode(), "Tunnel is not exist");
            return;
        }

        // 从request的Request Payload,获取密文
        StringBuffer sb = new StringBuffer();
        // Reads the whole raw request body, which is the ciphertext, in 1024-byte chunks; a read
        // failure ends the call with 400.
        try {
            InputStream is = request.getInputStream();
            int len;
            byte[] buf = new byte[1024];
            while ((len = is.read(buf)) != -1) {
                sb.append(new String(buf, 0, len));
            }
        } catch (IOException e2) {
            response.sendError(Status.CLIENT_ERROR_BAD_REQUEST.getCode(), "Read cipher text failed");
            return;
        }
        String content = sb.toString();
        // The looked-up string packs the AES key in its first 16 characters and the IV in the
        // rest.
        String encodeKey = aesKeyAndIV.substring(0, 16);
        String encodeIV = aesKeyAndIV.substring(16);
        String s = "";
        try {
            // A decryption failure answers 400 with the util's message, and nothing reaches the
            // chain.
            s = TunnelEncryptAndDecryptUtil.AESDecrypt(content, encodeKey, encodeIV);
        } catch (HttpException httpException) {
            response.sendError(Status.CLIENT_ERROR_BAD_REQUEST.getCode(), httpException.getErrorMsg());
            return;
        }
        // The plaintext is JSON whose url, method and body members are read with JSONPath.
        JSONObject object = JSON.parseObject(s);
        String url = (String) JSONPath.eval(object, "$.url");
        String[] urls = StringUtils.split(url, "?");
        String query = null;
        if (urls.length > 1) {
            query = urls[1];
        }
        // Effectively-final copies, so the anonymous wrapper below can capture them.
        final String query2 = query;
        String method = (String) JSONPath.eval(object, "$.method");
        final String url2 = url;
        final String method2 = method;
        // The body is re-serialized to JSON text, so the inner handler reads it as an ordinary
        // request body whatever JSON type it had in the payload.
        final String body = JSON.toJSONString(JSONPath.eval(object, "$.body"));
        ResponseWrapper responseWrapper = new ResponseWrapper(response);
        // Presents the decrypted call to the rest of the chain: URL, query, method, paths and body
        // come from the payload, while cookies and headers still come from the outer tunnel
        // request.
        HttpServletRequestWrapper requestWrapper = new HttpServletRequestWrapper(request) {
            @Override
            public String getRequestURI() {
                return requestUrl.getPath();
            }

            // Parsed when the wrapper is built; a malformed url raises MalformedURLException, an
            // IOException, out of tunneling.
            private URL requestUrl = new URL(url2);

            @Override
            public String getQueryString() {
                return query2;
            }

            @Override
            public StringBuffer getRequestURL() {
                return new StringBuffer(url2);
            }

            @Override
            public ServletInputStream getInputStream() throws IOException {
                // A fresh stream on each call, so every getInputStream starts at the beginning of
                // the body.
                final ByteArrayInputStream stream = new ByteArrayInputStream(body.getBytes(CHARSET_NAME));
                return new ServletInputStream() {

                    @Override
                    public boolean isFinished() {
                        return false;
                    }

                    @Override
                    public boolean isReady() {
                        return false;
                    }

                    @Override
                    public void setReadListener(ReadListener readListener) {

                    }

                    @Override
                    public int read() {
                        // Returns -1 once the body bytes are used up, which ends the reader's
                        // loop.
                        return stream.read();
                    }
                };
            }

            @Override
            public Cookie[] getCookies() {
                return request.getCookies();
            }

            @Override
            public String getHeader(String name) {
                return request.getHeader(name);
            }

            @Override
            public String getMethod() {
                // Upper-cased, so a payload value such as post is reported as POST.
                return method2.toUpperCase();
            }

            @Override
            public String getServletPath() {
                // Strips the context path so mapping sees the servlet-relative path: with context
                // /app, /app/api/x becomes /api/x; a path outside the context is returned whole.
                return requestUrl.getPath().startsWith(request.getContextPath()) ? requestUrl.getPath().replaceFirst(request.getContextPath(), "") : requestUrl.getPath();
            }

            @Override
            public int getContentLength() {
                return body.getBytes().length;
            }

        };
        // Runs the replayed call through the remaining filters and the target; its output is
        // captured instead of sent.
        chain.doFilter(requestWrapper, responseWrapper);
        String rsp = responseWrapper.getContent();
        // Zero means the inner code never called setStatus or sendError on the wrapper, so the
        // underlying response's status is used instead.
        if (responseWrapper.status == 0) {
            responseWrapper.status = ((HttpServletResponse) responseWrapper.getResponse()).getStatus();
        }
        ((HttpServletResponse) responseWrapper.getResponse()).setStatus(HttpServletResponse.SC_OK);
        // Envelope example: {"data": captured body text, "status": 404} is serialized, then
        // encrypted with the key and IV that decrypted the request.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("data", rsp);
        jsonObject.put("status", responseWrapper.status);
        String encryContent = TunnelEncryptAndDecryptUtil.AESEncrypt(jsonObject.toJSONString(), encodeKey, encodeIV);

        // Reuses the request's content type and declares the ciphertext length in UTF-8 bytes.
        response.setContentType(request.getContentType());
        response.setContentLength(encryContent.getBytes(CHARSET_NAME).length);
        response.setCharacterEncoding(CHARSET_NAME);
        response.getWriter().write(encryContent);
    }

    /**
     * Buffers everything the inner handler writes and records status codes instead of passing them
     * on, so nothing reaches the client until tunneling sends the encrypted envelope.
     */
    static class ResponseWrapper extends HttpServletResponseWrapper {
        private ByteArrayOutputStream byteBuffer;
        private ServletOutputStream servletOutput;
        private PrintWriter printWriter;
        /**
         * Last status code set or sent by the inner handler; 0 means none.
         */
        public int status = 0;

        public ResponseWrapper(HttpServletResponse httpResponse) {
            super(httpResponse);
            byteBuffer = new ByteArrayOutputStream();
            servletOutput = new WrapperOutputSteam(byteBuffer);
            // The stream and the writer feed the same buffer, so output through either one ends up
            // in getContent.
            printWriter = new PrintWriter(byteBuffer);
        }

        @Override
        public PrintWriter getWriter() {
            return printWriter;
        }

        @Override
        public ServletOutputStream getOutputStream() {
            return servletOutput;
        }

        @Override
        public void flushBuffer() throws IOException {
            if (null != servletOutput) {
                servletOutput.flush();
            }
            if (null != printWriter) {
                printWriter.flush();
            }
        }

        @Override
        public void sendError(int sc) {
            // Only records the code; no error page is produced and the message is discarded, so
            // the error reaches the client only as the envelope's status.
            this.status = sc;
        }

        @Override
        public void sendError(int sc, String msg) {
            this.status = sc;
        }

        @Override
        public void setStatus(int sc) {
            this.status = sc;
        }

        public String getContent() throws IOException {
            //保证处理数据都写到了 byteBuffer 里面
            flushBuffer();
            return byteBuffer.toString(CHARSET_NAME);
        }

        /**
         * Adapter that forwards each written byte to the shared buffer.
         */
        static class WrapperOutputSteam extends ServletOutputStream {
            private OutputStream target;

            public WrapperOutputSteam(ByteArrayOutputStream bos) {
                target = bos;
            }

            @Override
            public boolean isReady() {
                return false;
            }

            @Override
            public void setWriteListener(WriteListener writeListener) {

            }

            @Override
            public void write(int b) throws IOException {
                target.write(b);
            }
        }
    }


}
