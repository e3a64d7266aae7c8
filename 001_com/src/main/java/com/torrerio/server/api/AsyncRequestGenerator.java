/*
 * Builds an Apache HttpClient request from an incoming servlet request, and implementations must
 * be serializable.
 */
package com.torrerio.server.api;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * 异步生成请求对象
 */
public interface AsyncRequestGenerator extends Serializable {

    HttpUriRequest generate(HttpServletRequest req);
}
