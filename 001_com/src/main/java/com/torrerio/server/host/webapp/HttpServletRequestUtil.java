/*
 * Wraps servlet requests and responses so that a request's body and parameters can be read more
 * than once, and a response's status, headers and body are recorded while still reaching the
 * client. createReuseableRequest and createGetEnabledResponse wrap each object only once. The
 * response must be wrapped before anything is written, and cloneHttpResponse or
 * getEnabledResponseStatus read the recorded state afterwards. The stream and writer wrappers send
 * each byte or character both to the container and to an in-memory buffer.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.server.host.webapp.handlers.HttpResponse;
import com.torrerio.services.rest.util.HttpUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class HttpServletRequestUtil {

	private HttpServletRequestUtil() {
	}

	public static HttpServletRequest createReuseableRequest(
			HttpServletRequest request) {

		// A request that is already wrapped is returned as is, so repeated calls never stack
		// wrappers or lose the cached body.
		if (request instanceof ReusableRequest) {
			return request;
		}
		return new ReusableRequest(request);
	}

	public static HttpServletResponse createGetEnabledResponse(
			HttpServletResponse response) {
		if (response instanceof GetEnabledResponse) {
			return response;
		}

		return new GetEnabledResponse(response);
	}

	private static class GetEnabledResponse extends HttpServletResponseWrapper {

		/**
		 * -1 means no status was set; both readers report 200 in that case.
		 */
		private int status = -1;
		/**
		 * Holds one value per name: addHeader overwrites like setHeader, so only the last value of
		 * a repeated header is kept.
		 */
		private Properties headers = new Properties();

		private String contentType;
		private String characterEncoding;

		private ByteArrayOutputStream buffer;

		public GetEnabledResponse(HttpServletResponse response) {
			super(response);
		}

		@Override
		public void setStatus(int sc) {
			super.setStatus(sc);
			this.status = sc;
		}

		@Override
		public void setStatus(int status, String msg) {
			super.setStatus(status, msg);
			this.status = status;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void setContentType(String type) {
			super.setContentType(type);
			contentType = type;
		}

		@Override
		public PrintWriter getWriter() throws IOException {
			// Each call starts a new buffer, so only output through the latest writer is captured.
			// The encoding is the one set through this wrapper beforehand, otherwise the platform
			// default.
			this.buffer = new ByteArrayOutputStream(2048);
			Writer cacher = null;
			if (characterEncoding != null) {
				cacher = new OutputStreamWriter(buffer, characterEncoding);
			} else {
				cacher = new OutputStreamWriter(buffer);
			}

			return new PrintWriter(new WriterWrapper(super.getWriter(), cacher));
		}

		@SuppressWarnings("deprecation")
		@Override
		public void setCharacterEncoding(String charset) {
			super.setCharacterEncoding(charset);
			characterEncoding = charset;
		}

		@Override
		public void setHeader(String name, String value) {
			super.setHeader(name, value);
			headers.put(name, value);
		}

		@Override
		public void addHeader(String name, String value) {
			super.addHeader(name, value);
			headers.put(name, value);
		}

		@Override
		public ServletOutputStream getOutputStream() throws IOException {
			ServletOutputStream stream = super.getOutputStream();
			if (stream == null) {
				return null;
			}
			this.buffer = new ByteArrayOutputStream(2048);
			// This is also a fresh buffer per call; a null from the container is passed on.
			return new ServletOutputStreamWrapper(stream, this.buffer);
		}

	}

	private static class ReusableRequest extends HttpServletRequestWrapper {

		private IOException ioException;
		private byte[] body;
		private Map<String, String> parameters = null;
		private String contentType;
		private String method;
		private AtomicBoolean bodyRead = new AtomicBoolean(false);
		private AtomicBoolean parsed = new AtomicBoolean(false);

		public ReusableRequest(HttpServletRequest request) {
			super(request);
			// Both values are cached once from the wrapped request because parameter parsing
			// depends on them.
			this.contentType = getContentType();
			this.method = getMethod();
		}

		private boolean isFormEncoded() {
			if (StringUtils.isEmpty(contentType)) {
				return false;
			}
			// Only POST or PUT bodies with a form content type are parsed as parameters; other
			// requests take parameters from the query string alone.
			return (contentType.toLowerCase().contains(
					"application/x-www-form-urlencoded"))
					&& ("POST".equalsIgnoreCase(method) || "PUT"
							.equalsIgnoreCase(method));
		}

		private void parseParameters() {
			// After the first parse, the only change is that a null map is replaced by an empty
			// one.
			if (parsed.get()) {
				if (this.parameters == null) {
					this.parameters = new HashMap<String, String>();
				}
				return;
			}

			String queryString = super.getQueryString();
			String formBody = null;
			if (isFormEncoded()) {
				readBody();
				if (this.ioException == null) {
					// The body is decoded with the platform default charset; after a read failure
					// it is not parsed.
					formBody = new String(this.body);
				}
			}
			this.parameters = HttpUtil.getURLParameters(queryString);
			Map<String, String> m = HttpUtil
					.getURLParameters(formBody, false);
			// Form fields replace query parameters of the same name, e.g. ?a=1 with body a=2 gives
			// a=2.
			this.parameters.putAll(m);

			parsed.set(true);
		}

		@Override
		public String getParameter(String name) {
			parseParameters();
			return this.parameters.get(name);
		}

		@Override
		public Map<String, String[]> getParameterMap() {
			parseParameters();
			if (this.parameters == null || this.parameters.size() <= 0) {
				return new HashMap<String, String[]>();
			}

			// Sized at 1.5 times the entry count so the map does not grow while filling, e.g. 4
			// entries give capacity 6, which HashMap rounds to 8 with room for 6.
			Map<String, String[]> result = new HashMap<String, String[]>(
					this.parameters.size() * 3 / 2);

			for (Entry<String, String> entry : parameters.entrySet()) {
				String[] p = { entry.getValue() };
				result.put(entry.getKey(), p);
			}
			return result;
		}

		@Override
		public Enumeration<String> getParameterNames() {
			parseParameters();
			return Collections.enumeration(this.parameters.keySet());
		}

		@Override
		public String[] getParameterValues(String name) {
			parseParameters();

			// A missing or empty value gives an empty array; otherwise the result is a one-element
			// array.
			if (StringUtils.isEmpty(this.parameters.get(name))) {
				return new String[0];
			}
			String[] result = { this.parameters.get(name) };
			return result;
		}

		@Override
		public ServletInputStream getInputStream() throws IOException {
			// The body is read only once; each call then returns a new stream over a copy, and a
			// failed first read is rethrown on every call.
			readBody();
			if (this.ioException != null) {
				throw this.ioException;
			}
			return createInputStream(this.body);
		}

		private void readBody() {
			if (bodyRead.get()) {
				return;
			}
			ByteArrayOutputStream bos = null;
			try {

				ServletInputStream stream = super.getInputStream();
				if (stream != null) {
					bos = new ByteArrayOutputStream();
					// Reads the whole body into memory; on failure the exception is kept and the
					// body becomes empty.
					IOUtils.copy(stream, bos);
				}
			} catch (IOException e) {
				this.ioException = e;
			}
			this.body = this.ioException == null && bos != null ? bos
					.toByteArray() : new byte[0];
			
			// Marked as read even after a failure, so the underlying stream is never read twice.
			bodyRead.set(true);
		}

		private ServletInputStream createInputStream(byte[] buffer) {
			return new ServletInputStreamWrapper(buffer);
		}
	}

	private static class ServletInputStreamWrapper extends ServletInputStream {

		private InputStream delegate;

		public ServletInputStreamWrapper(byte[] buffer) {
			// Copied so that readers of one stream cannot change the cached body seen by later
			// ones.
			this.delegate = new ByteArrayInputStream(Arrays.copyOf(buffer,
					buffer.length));
		}

		@Override
		public int read() throws IOException {
			return this.delegate.read();
		}

		@Override
		public void close() throws IOException {
			this.delegate.close();
		}

		@Override
		public int available() throws IOException {
			return this.delegate.available();
		}

		@Override
		public boolean isFinished() {
			try {
				// The stream counts as finished once all bytes are consumed; an error also counts
				// as finished.
				return this.delegate.available() == 0;
			} catch (IOException e) {
				return true;
			}
		}

		@Override
		public boolean isReady() {
			return true;
		}

		@Override
		public void setReadListener(ReadListener readListener) {
			// The whole body is in memory, so it is available at once.
			try {
				readListener.onDataAvailable();
				readListener.onAllDataRead();
			} catch (IOException e) {
				readListener.onError(e);
			}
		}
	}

	private static class ServletOutputStreamWrapper extends
			ServletOutputStream {
		private ByteArrayOutputStream buffer;
		private ServletOutputStream delegate;

		public ServletOutputStreamWrapper(ServletOutputStream delegate,
				ByteArrayOutputStream buffer) {
			this.delegate = delegate;
			this.buffer = buffer;
		}

		@Override
		public void write(int b) {
			// The buffer gets the byte first; an IOException from the client stream is dropped, so
			// capture continues.
			this.buffer.write(b);
			try {
				this.delegate.write(b);
			} catch (IOException e) {
			}
		}

		@Override
		public void close() throws IOException {
			// Only the client stream is closed; the buffer stays readable for cloneHttpResponse.
			this.delegate.close();
		}

		@Override
		public boolean isReady() {
			return this.delegate.isReady();
		}

		@Override
		public void setWriteListener(WriteListener writeListener) {
			this.delegate.setWriteListener(writeListener);
		}
	}

	private static class WriterWrapper extends Writer {
		Writer first;
		Writer second;

		public WriterWrapper(Writer first, Writer second)
				throws FileNotFoundException {
			this.first = first;
			this.second = second;
		}

		@Override
		public void close() throws IOException {
			this.first.close();
			this.second.close();
		}

		@Override
		public void flush() throws IOException {
			this.first.flush();
			this.second.flush();
		}

		@Override
		public void write(char[] buffer, int offset, int length)
				throws IOException {
			// first is the container's writer and second the buffer writer; flushing second after
			// each write keeps the buffered bytes current for cloneHttpResponse.
			this.first.write(buffer, offset, length);
			this.second.write(buffer, offset, length);
			this.second.flush();
		}
	}
	
	public static HttpResponse cloneHttpResponse(HttpServletResponse response){
		if(!(response instanceof GetEnabledResponse)){
			// Returns null for responses not wrapped by createGetEnabledResponse.
			return null;
		}
		GetEnabledResponse resp = (GetEnabledResponse) response;
		HttpResponse httpResponse = new HttpResponse();
		httpResponse.characterEncoding = resp.characterEncoding;
		httpResponse.contentType = resp.contentType;
		
		if(resp.status == -1){
			httpResponse.code = 200;
		}else{
			httpResponse.code = resp.status;
		}
		// The header Properties object is shared, not copied; entity is null when neither a writer
		// nor a stream was requested.
		httpResponse.headers = resp.headers;
		httpResponse.entity = resp.buffer == null ? null : resp.buffer.toByteArray();
		return httpResponse;
	}
	
	public static int getEnabledResponseStatus(HttpServletResponse response){
		if(!(response instanceof GetEnabledResponse)){
			return 200;
		}
		GetEnabledResponse resp = (GetEnabledResponse) response;
		// An unset (-1) or zero status reads as 200, as does an unwrapped response.
		if(resp.status <= 0){
			return 200;
		}
		
		return resp.status;
		
	}
	
}
