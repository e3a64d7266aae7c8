/*
 * Chooses a request processor by HTTP method name, ignoring case: POST, DELETE, or GET for
 * anything else.
 */
package com.torrerio.server.host.webapp.handlers.httpproxy;

import javax.servlet.ServletRequest;

import org.apache.http.client.methods.HttpRequestBase;

public class MethodProcessorBuilder extends MethodProcessor {
    private MethodProcessor processor;

    @Override
    public HttpRequestBase doRequest(ServletRequest request) {
        // Delegates to the processor chosen by the last build call, so build must be called first.
        return processor.doRequest(request);
    }

    /**
     * Each call creates a new processor, stores it for doRequest, and returns it.
     */
    public MethodProcessor build(String method) {
        if ("POST".equalsIgnoreCase(method)) {
            processor = new PostProcessor();
        } else if ("DELETE".equalsIgnoreCase(method)) {
            processor = new DeleteProcessor();
        } else {
            processor = new GetProcessor();
        }
        return processor;
    }


}
