package com.torrerio.server.host.webapp;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A request dispatcher that dispatches to or includes a specific servlet for
 * processing a request for an HTTP resource.
 * 
 */
public class WebAppRequestDispatcher implements RequestDispatcher {

    private String servletPath;
    private Servlet servlet;

    /**
     * Constructs an instance of <code>WebAppRequestDispatcher</code> that will
     * dispatch to or include the given <code>servlet</code>.
     * 
     * @param servletPath
     *            the servlet path; a trailing '*' and a trailing '/' are
     *            removed and the rest is URL-encoded.
     * @param servlet
     *            the servlet to dispatch request to or include.
     */
    public WebAppRequestDispatcher(String servletPath, Servlet servlet) {
	if (servletPath.endsWith("*")) {
	    servletPath = servletPath.substring(0, servletPath.length() - 1);
	}
	if (servletPath.endsWith("/")) {
	    servletPath = servletPath.substring(0, servletPath.length() - 1);
	}
	this.servletPath = servletPath;
	this.servletPath = URLEncoder.encode(this.servletPath);
	// Slashes are restored after encoding so path segments stay separate.
	this.servletPath = this.servletPath.replace("%2F", "/");
	// URLEncoder writes spaces as '+', which in a path is a literal plus, so they are rewritten as
	// %20.
	this.servletPath = this.servletPath.replace("+", "%20");
	this.servlet = servlet;
    }

    /**
     * Returns the servlet path of the corresponding servlet.
     * 
     * <p>
     * The servlet path is linked with the url-pattern of the corresponding
     * servlet
     * 
     * @return the servlet path
     * 
     * @see RequestDispatcher
     */
    public String getServletPath() {
	return servletPath;
    }

    /**
     * Assumes an HTTP request; any other ServletRequest fails the cast with ClassCastException.
     */
    private HttpServletRequest wrapRequest(ServletRequest request) {
	RequestWrapper wrappedRequest = new RequestWrapper((HttpServletRequest) request);
	wrappedRequest.setServletPath(servletPath);
	return wrappedRequest;
    }

    @Override
    public void forward(ServletRequest request, ServletResponse response) throws ServletException, IOException {
	// Forward and include behave the same here: both call service on the target servlet with the
	// wrapped request.
	servlet.service(wrapRequest(request), response);

    }

    public void include(ServletRequest request, ServletResponse response) throws ServletException, IOException {
	servlet.service(wrapRequest(request), response);
    }

    /**
     * Reports the dispatcher's servlet path instead of the container's one, and derives path info
     * from it.
     */
    private static class RequestWrapper extends HttpServletRequestWrapper {
	private String servletPath;

	public RequestWrapper(HttpServletRequest request) {
	    super(request);
	}

	public void setServletPath(String servletPath) {
	    this.servletPath = servletPath;
	}

	@Override
	public String getServletPath() {
	    return servletPath;
	}

	@Override
	public String getPathInfo() {
	    // Starts from the wrapped request's own servlet path, falling back to its path info when
	    // that is empty.
	    String pathInfo = super.getServletPath();
	    if (pathInfo.length() == 0) {
		pathInfo = super.getPathInfo();
	    }
	    // For "rest" paths, path info is everything from the second segment, e.g.
	    // "/rest/maps/world" gives "/maps/world"; a single segment keeps the original value.
	    if (servletPath.contains("rest")) {
		String path = servletPath;
		if (path.startsWith("/")) {
		    // This strips the leading slash from a local copy only, so later calls to
		    // getServletPath still see it with the slash.
		    path = path.substring(1);
		}
		final int index = path.indexOf('/');
		if (index != -1) {
		    pathInfo = path.substring(index);
		}
	    } else {
		pathInfo = stripMatchedPrefix(pathInfo, servletPath);
	    }
	    return pathInfo;
	}

	/**
	 * Drops leading segments of pathInfo while they build a suffix of path, e.g. pathInfo "/a/b/c"
	 * with path "/x/a/b" gives "/c". A single segment is returned unchanged.
	 */
	private String stripMatchedPrefix(String pathInfo, String path) {
	    StringTokenizer tokenizer = new StringTokenizer(pathInfo, "/");
	    if (tokenizer.countTokens() == 1) { // single path segment
		return pathInfo;
	    }
	    StringBuffer buf = new StringBuffer();
	    while (tokenizer.hasMoreTokens()) {
		String token = tokenizer.nextToken();
		if (path.endsWith(buf.toString() + "/" + token)) {
		    buf.append("/").append(token);
		} else {
		    break;
		}
	    }
	    return pathInfo.substring(buf.length());
	}
    }

}
