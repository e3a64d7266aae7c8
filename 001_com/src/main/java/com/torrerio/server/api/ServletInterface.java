/*
 * Abstract GenericServlet that also takes on the HttpService, InterfaceContextAware and Disposable
 * contracts, declaring no members of its own besides the serialization id.
 */
package com.torrerio.server.api;

import com.torrerio.services.InterfaceContextAware;
import com.torrerio.services.components.spi.Disposable;

import javax.servlet.GenericServlet;

/**
 * 多服务的serlvet的抽象实现.
 */
public abstract class ServletInterface extends GenericServlet implements HttpService, InterfaceContextAware, Disposable {

    private static final long serialVersionUID = -4024852210756967918L;

}
