/*
 * Relays a GET to the URL given in the "url" query parameter and returns the response body as a
 * string. getResourceContent calls sendRequest, which opens an HttpURLConnection. For HTTPS,
 * sendRequest installs a TLSv1.2 socket factory from buildBaseVariableMap and a hostname check.
 * The factory's trust manager hands server certificate checks to the JVM default trust manager
 * obtained through defaultTrustManager. sendRequest returns a map with the status code and, when
 * available, the response stream. Only a 200 status yields body text; other statuses give an empty
 * string, and I/O errors give null. The resource always reports that it exists and declines update
 * and add.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.io.IOUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Form;
import org.restlet.data.Method;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class ProxyResource extends ManagerResourceBase {
	/**
	 * Starts empty and is replaced in the constructor by the value of the "url" query parameter.
	 */
	private String targetUrl = "";

	/**
	 * Log messages are localized with the JVM default locale.
	 */
	private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	private LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
	private LocLogger logger = loggerFactory.getLocLogger(this.getClass());

	public ProxyResource(Context context, Request request, Response response) {
		super(context, request, response);

		List<String> method = new ArrayList<String>();
		request.getEntityAsText();
		method.add(Method.GET.getName());
		method.add(Method.POST.getName());
		// GET and POST are declared as supported, but the content path shown here only issues
		// GETs.
		setSupportedOperations(method);
		Form form = request.getResourceRef().getQueryAsForm();
		this.targetUrl = form.getValues("url");
	}

	@Override
	public boolean isResourceExist() {
		return true;
	}

	@Override
	public boolean isUpdate() {
		return false;
	}

	@Override
	public boolean isAddContent() {
		return false;
	}

	/**
	 * The returned map always holds "status" as an Integer. It holds "entity" only when the
	 * connection yields a stream, and that stream is left open for the caller to read.
	 */
	private Map<String, Object> sendRequest(final String url, String method, InputStream entityArray) throws IOException {
		HttpURLConnection connection = null;
		InputStream inputStream = null;
		OutputStream outputStream = null;
		Map<String, Object> map = new HashMap<String, Object>();
		URL endPoint = new URL(url);
		connection = (HttpURLConnection) endPoint.openConnection();
		if (connection instanceof HttpsURLConnection) {
			SSLSocketFactory sslSocketFactory = buildBaseVariableMap();
			// If the TLS factory could not be built, the HTTPS connection keeps its default socket
			// factory and hostname verifier.
			if(sslSocketFactory != null) {
				HttpsURLConnection httpsURLConnection = (HttpsURLConnection) connection;
				httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {
					public boolean verify(String hostName, SSLSession session) {
						// The name used in the URL must equal the peer host reported by the
						// session, compared case-insensitively.
						return hostName.equalsIgnoreCase(session.getPeerHost());
					}
				});
				httpsURLConnection.setSSLSocketFactory(sslSocketFactory);
				connection = httpsURLConnection;
			}
		}
		connection.setRequestMethod(method);
        // Output is enabled only for POST and PUT, so a request body passed with GET is never
        // written.
        if(method.equals("POST") || method.equals("PUT")){
            connection.setDoOutput(true);
        }
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // Connecting may take up to 40 seconds, and each read may wait up to 20 seconds.
        connection.setConnectTimeout(40000);
        connection.setReadTimeout(20000);

        connection.connect();
        if(entityArray != null) {
        	if(connection.getDoOutput()) {
                outputStream = connection.getOutputStream();
                // The body is copied in full, then both the connection stream and the supplied
                // stream are closed.
                IOUtils.copy(entityArray, outputStream);
                outputStream.flush();
                outputStream.close();
                entityArray.close();
            }
        }

        int status = connection.getResponseCode();
        map.put("status", status);
        // For statuses of 400 and above the error stream is read; it can be null, and in that case
        // "entity" is left out of the map.
        if(status >= 400){
            inputStream = connection.getErrorStream();
        }else{
            inputStream = connection.getInputStream();
        }
        if(null != inputStream){
        	map.put("entity",inputStream);
		}
		return map;
	}

	@Override
	public Object getRequestEntityObject() throws HttpException {
		return null;
	}

	@Override
	public RequestEntityParamInfo getRequestEntityParamInfo(Method methods) {
		return null;
	}

	@Override
	public Object getResourceContent() {
		Map<String, Object> map = null;
		try {
			map = sendRequest(targetUrl, "GET", null);
		} catch (IOException e) {
			logger.debug(e.getMessage(),e);
			return null;
		}
		int status = (int) map.get("status");
		InputStream inputStream = null;
		// Only an exact 200 reads the body; a 204, a redirect or a 404 leaves the stream null, so
		// the result is "".
		if(status == 200){
			inputStream = (InputStream) map.get("entity");
		}
		StringBuilder stringBuilder = new StringBuilder();
		try {
			if(null != inputStream){
				// The body is always decoded as UTF-8, whatever charset the target declares.
				stringBuilder.append(IOUtils.toString(inputStream, "UTF-8"));
			}
		} catch (IOException e1) {
			logger.debug(e1.getMessage(),e1);
			return null;
		}
		return stringBuilder.toString();
	}

	/**
	 * Builds a TLSv1.2 context from the SunJSSE provider with no key managers and the trust
	 * manager below. Any failure is logged as a warning, and null is returned.
	 */
	private SSLSocketFactory buildBaseVariableMap() {
		SSLSocketFactory sslSocketFactory = null;
		//set trusManager
		TrustManager[] trustManagers = {
				new X509TrustManager() {
					public X509Certificate[] getAcceptedIssuers() {
						return null;
					}

					public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
						// Each server check looks up the JVM default trust manager again and
						// validates the chain against the default trust store.
						defaultTrustManager().checkServerTrusted(certs, authType);
					}

					public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
						if(certs == null && authType == null) {
							logger.warn("ignore Certificate");
						}
					}
				}
		};
		SSLContext sslContext;
		try {
            sslContext = SSLContext.getInstance("TLSv1.2", "SunJSSE");
            sslContext.init(null, trustManagers, new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
		} catch (Exception e) {
			logger.warn(e.getMessage());
			return null;
		}
		return sslSocketFactory;
	}

	/**
	 * Initialising the factory with a null KeyStore makes it use the JVM default trust store, and
	 * the first X509TrustManager it offers is returned. Lookup failures are wrapped in
	 * CertificateException so they surface as a failed certificate check.
	 */
	private static X509TrustManager defaultTrustManager() throws CertificateException {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No default X509TrustManager available");
	}

}
