/*
 * Root JAX-RS resource. The root path is served by the inherited HTML page and error methods,
 * start goes to a new StartingResource, and any other path renders the same HTML page; each of
 * these shares this component.
 */
package com.torrerio.server.host.webapp.startup;

import javax.ws.rs.Path;

/**
 * 根路径资源。
 * start 请求交由 {@link com.torrerio.server.host.webapp.startup.StartingResource} 处理。
 *
 * html 资源请求在 {@link com.torrerio.server.host.webapp.startup.GetHtmlResource}。
 *
 */
@Path("/")
public class RootStartingResource extends GetHtmlResource {
    public RootStartingResource(StartingComponent startingComponent) {
        super(startingComponent);
    }

    @Path("start")
    public StartingResource getStatic() {
        return new StartingResource(getComponent());
    }

    @Path("{path:.+}")
    public GetHtmlResource getHtml() {
        return new GetHtmlResource(getComponent());
    }
}
