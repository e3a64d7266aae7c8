/*
 * Forwards a Restlet request over HttpURLConnection and turns the reply into a Restlet Response. A
 * static initializer builds one shared SSLSocketFactory. Its trust manager checks certificate
 * chains against the JVM default trust store. handle installs that factory, with a hostname
 * verifier that defers to the default one, on each HTTPS connection. If the static setup failed,
 * the connection keeps its default factory. handle sends the entity text as a UTF-8 JSON body,
 * copies the status code, reads the success or error stream into a JSON entity, and turns any
 * IOException into status 400.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.io.IOUtils;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 通过 HttpURLConnection 发送请求的客户端
 *
 */
class Client
{
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.components.tileserverresource");
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(resourceManager);
    private static LocLogger logger = locLoggerFactory.getLocLogger(Client.class);
    /**
     * Shared by all instances; null when the SSL context could not be built, and then HTTPS
     * connections keep their default socket factory.
     */
    private static SSLSocketFactory sslSocketFactory;

    static {
        try {
            TrustManager[] trustAllCerts = new TrustManager[] {new TrustAllX509TrustManager() };
            // 创建 SSLContext 对象，并使用我们指定的信任管理器初始化
            SSLContext sc = SSLContext.getInstance("SSL", "SunJSSE");
            // A null key manager array means no client certificate is offered; the trust array
            // holds only the delegating manager below.
            sc.init(null, trustAllCerts, new java.security.SecureRandom());
            sslSocketFactory = sc.getSocketFactory();
        } catch (Exception e) {
            // Any failure, such as the SunJSSE provider being absent, is only logged at debug
            // level, so handle quietly falls back to the JVM default HTTPS setup.
            sslSocketFactory = null;
            logger.debug(e.getMessage(), e);
        }
    }

    /**
     * 发送请求并返回响应，出现 IO 异常时返回状态码 400
     */
    public Response handle(Request request)
    {
        URL serverUrl = request.getResourceRef().toUrl();
        Response response = new Response(request);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection)serverUrl.openConnection();
            // Plain HTTP connections, and every connection when the factory is null, skip this
            // block entirely.
            if (connection instanceof HttpsURLConnection && sslSocketFactory != null) {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection)connection;
                httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String s, SSLSession sslSession)
                    {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                    }
                });
                httpsURLConnection.setSSLSocketFactory(sslSocketFactory);
                connection = httpsURLConnection;
            }

            // Both limits are 60000 ms, that is 60 s to connect and 60 s between reads; a timeout
            // is an IOException and so ends as status 400.
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            // The Restlet method name, such as GET or POST, is passed as is; an unsupported name
            // raises ProtocolException, an IOException, which also ends as 400.
            connection.setRequestMethod(request.getMethod().getName());
            // every body the tile master and workers send is JSON
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            Representation requestBody = request.getEntity();
            // Output is enabled only when an entity exists; getOutputStream opens the connection,
            // so every request property must be set before this point.
            if (requestBody != null) {
                connection.setDoOutput(true);
                OutputStream stream = connection.getOutputStream();
                try {
                    String content = requestBody.getText();
                    logger.debug(content);
                    stream.write(content.getBytes("utf-8"));
                } finally {
                    // The body stream is closed before getResponseCode so the request is complete
                    // when the response is read.
                    IOUtils.closeQuietly(stream);
                }
            }
            // With no body, this call is what actually sends the request.
            int responseCode = connection.getResponseCode();
            response.setStatus(new Status(responseCode));
            InputStream errorStream = null;
            // For codes 400 and above the body is on the error stream, and getInputStream would
            // throw, so the stream is chosen by code; getErrorStream can return null when there is
            // no body.
            if (responseCode >= 400) {
                errorStream = connection.getErrorStream();
            } else {
                errorStream = connection.getInputStream();
            }

            try {
                // Without a stream, the entity is the literal text NoResponse, still labelled
                // application/json.
                String jsonResponseBody = (errorStream == null) ? "NoResponse" : IOUtils.toString(errorStream, "utf-8");
                logger.debug(jsonResponseBody);
                response.setEntity(jsonResponseBody, new MediaType("application/json"));
            } finally {
                IOUtils.closeQuietly(errorStream);
            }
        }
        catch (IOException e) {
            logger.debug(serverUrl.toString(), e);
            // Any IO failure, including a refused connection, replaces a status already copied
            // from the server with 400.
            response.setStatus(new Status(400));
        } finally {
            if (connection != null) {
                // Runs on success and failure alike, once the streams above are closed.
                connection.disconnect();
            }
        }

        return response;
    }
    /**
     * 使用默认信任库校验服务端证书的客户端认证管理器
     *
     */
    private static class TrustAllX509TrustManager implements X509TrustManager
    {
        /**
         * Client chains go through the same default server-side check as server chains.
         */
        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s)
                throws CertificateException
        {
            checkCertificate(x509Certificates, s);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s)
                throws CertificateException
        {
            checkCertificate(x509Certificates, s);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers()
        {
            return null;
        }

        /**
         * Builds a fresh default TrustManagerFactory on every call, initialised with a null
         * KeyStore so it loads the JVM default trust store. It passes the chain to the first
         * X509TrustManager the factory yields, and a rejection from that manager propagates
         * unchanged.
         */
        private void checkCertificate(X509Certificate[] x509Certificates, String authType) throws CertificateException
        {
            TrustManagerFactory tmf;
            try {
                tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
            } catch (GeneralSecurityException e) {
                // Setup failures are wrapped so callers only ever see CertificateException.
                throw new CertificateException(e);
            }
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    ((X509TrustManager) tm).checkServerTrusted(x509Certificates, authType);
                    return;
                }
            }
            throw new CertificateException("No default X509TrustManager available");
        }
    }
}
