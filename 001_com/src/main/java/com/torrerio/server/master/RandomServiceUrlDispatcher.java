/*
 * Implements ServiceUrlDispatcher without keeping any state: every add and remove overload does
 * nothing.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.HttpService;
import com.torrerio.server.api.ServiceUrlDispatcher;

import javax.servlet.http.HttpServletRequest;

public class RandomServiceUrlDispatcher implements ServiceUrlDispatcher {
    public void add(String path, Integer port) {

    }

    public void remove(String[] paths) {

    }

    public void remove(String path) {
        
    }

    /**
     * Both dispatch overloads return null whatever the request, extra query string or flag.
     */
    public String dispatch(HttpServletRequest request) {
        return null;
    }

    public String dispatch(HttpServletRequest request, String extraQueryString, boolean removeRequestQueryString) {
        return null;
    }

    public void remove(String path, HttpService service) {

    }
}
