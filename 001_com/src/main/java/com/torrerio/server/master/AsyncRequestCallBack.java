/*
 * Bridges a suspended servlet request and an asynchronous Apache HttpClient call. The constructor
 * registers the instance as the request's AsyncListener and sets a 30 second timeout. When the
 * upstream call succeeds, its status, headers and body are copied to the servlet response. When it
 * fails, a 500 status and the exception message are written. When it is cancelled, nothing is
 * written. Every outcome ends in completeAsync, which first hands the response to an optional
 * HttpResponseCacher request attribute and then completes the async context. Container timeout and
 * error events set flags that stop all later writes.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.HttpResponseCacher;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.AsyncContext;
import javax.servlet.AsyncEvent;
import javax.servlet.AsyncListener;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.concurrent.FutureCallback;

public class AsyncRequestCallBack implements AsyncListener, FutureCallback<HttpResponse> {
	private AsyncContext asyncContext;
	/**
	 * Both flags are set by container threads and read by HttpClient callback threads, which is
	 * why they are volatile.
	 */
	private volatile boolean errored;
	private volatile boolean timedOut;
	/**
	 * AsyncContext timeouts are in milliseconds, so 30000 is 30 seconds.
	 */
	public static final int ASYNCREQUEST_TIMEOUT = 30000;

	public AsyncRequestCallBack(AsyncContext asyncContext, HttpServletRequest request, HttpServletResponse response) {
		this.asyncContext = asyncContext;
		this.asyncContext.setTimeout(ASYNCREQUEST_TIMEOUT);
		// Passing the request and response makes the AsyncEvents delivered to onError and
		// onTimeout carry them.
		this.asyncContext.addListener(this, request, response);
	}

	public void setTimeout(long time) {
		asyncContext.setTimeout(time);
	}

	@Override
	public void cancelled() {
		completeAsync();
	}

	@Override
	public final void completed(HttpResponse result) {
		// The finally block completes the request even when copying fails, including the
		// InternalError thrown for a non-HTTP response.
		try {
			writeResponse(result);
		} finally {
			completeAsync();
		}
	}

	@Override
	public final void failed(Exception ex) {
		try {
			writeError(ex);
		} finally {
			completeAsync();
		}
	}

	private void writeResponse(HttpResponse response) {
		ServletResponse sr = getServletResponse();
		if (sr == null) {
			return;
		}
		sr.setLocale(response.getLocale());

		if (sr instanceof HttpServletResponse) {
			HttpServletResponse hsr = (HttpServletResponse) sr;
			hsr.setStatus(response.getStatusLine().getStatusCode());
			// addHeader rather than setHeader, so a header that appears several times upstream
			// keeps every value.
			for (Header header : response.getAllHeaders()) {
				hsr.addHeader(header.getName(), header.getValue());
			}
		} else {
			throw new InternalError();
		}

		ServletOutputStream os = null;
		InputStream is = null;
		try {
			os = ((HttpServletResponse) sr).getOutputStream();
			is = getEntityStream(response);
			// A response with no entity sends status and headers only, but both streams still
			// reach the close calls.
			if (is != null) {
				IOUtils.copy(is, os);
				os.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Nested finally: the input stream is closed even if closing the output stream throws.
			try {
				IOUtils.closeQuietly(os);
			} finally {
				IOUtils.closeQuietly(is);
			}

		}
	}

	private InputStream getEntityStream(HttpResponse response) throws IllegalStateException, IOException {
		if (response == null || response.getEntity() == null) {
			return null;
		}
		return response.getEntity().getContent();
	}

	private void writeError(Exception ex) {
		try {
			ServletResponse sr = getServletResponse();
			if (sr == null) {
				return;
			}
			if (sr instanceof HttpServletResponse) {
				HttpServletResponse hsr = (HttpServletResponse) sr;
				hsr.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
			// The message is written whether or not the status could be set.
			asyncContext.getResponse().getWriter().print(ex.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onComplete(AsyncEvent event) throws IOException {

	}

	@Override
	public void onStartAsync(AsyncEvent event) throws IOException {

	}

	@Override
	public void onError(AsyncEvent event) throws IOException {
		this.errored = true;
	}

	@Override
	public void onTimeout(AsyncEvent event) throws IOException {
		this.timedOut = true;
	}

	/**
	 * After a timeout or error the container owns the response, so null is returned and callers
	 * skip writing.
	 */
	private ServletResponse getServletResponse() {
		if (this.timedOut) {
			return null;
		}
		if (this.errored) {
			return null;
		}
		return asyncContext.getResponse();
	}

	/**
	 * cacheResponse swallows its own exceptions, so complete is always attempted. Any exception
	 * from complete is dropped too, so the finally blocks that call this never throw.
	 */
	private void completeAsync() {
		try {
			cacheResponse();
			asyncContext.complete();
		} catch (Exception t) {
		}
	}

	private void cacheResponse() {
		try {
			HttpResponseCacher cacher = (HttpResponseCacher) (asyncContext.getRequest()
					.getAttribute("HTTPRESPONSECACHER"));
			if (cacher != null) {
				// If the request timed out or errored, the cacher receives null.
				cacher.cache((HttpServletResponse) getServletResponse());
			}
		} catch (Exception e) {
		}

	}

}
