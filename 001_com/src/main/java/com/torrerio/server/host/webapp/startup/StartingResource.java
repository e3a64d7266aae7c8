/*
 * Serves the startup page's JAX-RS endpoints: static files loaded from the class path under
 * staticFiles/, log entries from a given offset, and the logo. The log entries and the logo are
 * both read from the StartingComponent passed to the constructor.
 */
package com.torrerio.server.host.webapp.startup;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.io.FilenameUtils;

/**
 * 启动页面的资源类，如静态资源定位、日志信息、logo等
 */
@Path("/")
public class StartingResource {
    private StartingComponent startingComponent;


    /**
     * 构造方法
     *
     * @param startingComponent 启动组件
     */
    public StartingResource(StartingComponent startingComponent) {
        this.startingComponent = startingComponent;
    }

    /**
     * get请求。静态资源定位
     *
     * @param path 资源路径
     * @return 资源文件内容，js文件带有text/javascript类型
     */
    @Path("static/{path:.+}")
    @GET
    public Response getStatic(@PathParam("path") String path) {
        String extension = FilenameUtils.getExtension(path);
        Map<String, MediaType> mapping = Maps.newHashMap();
        // Only .js gets an explicit media type; any other extension looks up null, so the response
        // gets no set type.
        mapping.put("js", new MediaType("text", "javascript"));

        // Normalizing with Unix separators resolves '.' and '..'. A null result means the path
        // climbs above its root, as in 'a/../../x'. A non-zero prefix means an absolute path such
        // as '/x'. Both get 404, so lookups stay under staticFiles/.
        String normalizedPath = FilenameUtils.normalize(path, true);
        if (normalizedPath == null || FilenameUtils.getPrefixLength(normalizedPath) != 0) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        return Response.ok(Thread.currentThread().getContextClassLoader().getResourceAsStream("staticFiles/" + normalizedPath))
                       .type(mapping.get(extension)).build();
    }

    @Path("log")
    @GET
    @Produces({MediaType.APPLICATION_JSON, "text/json"})
    public Response getLog(@QueryParam("offset") int offset) {
        return Response.ok(startingComponent.getLogInfos(offset), MediaType.APPLICATION_JSON_TYPE).build();
    }

    @Path("logo")
    @GET
    public Response getLogo() throws IOException {
        return Response.ok(startingComponent.getLogo()).build();
    }
}
