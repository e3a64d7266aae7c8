/*
 * Creates an HttpService that proxies requests, given a url.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.HttpService;

public interface ProxyHttpServiceFactory {

    HttpService create(String url);
}
