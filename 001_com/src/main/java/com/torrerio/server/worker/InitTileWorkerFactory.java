/*
 * Connects the tile worker HTTP service to a container lifecycle. Both setters must run before
 * start(), because start() builds the service from the injected servlet's config.
 */
package com.torrerio.server.worker;

import com.torrerio.server.api.Lifecycle;

import javax.servlet.Servlet;

public class InitTileWorkerFactory implements Lifecycle {
    private TileWorkerHttpService httpService;
    private Servlet servlet;

    /**
     * 使用注入的 servlet 的配置初始化瓦片工作器 HTTP 服务。
     */
    @Override
    public void start() {
        this.httpService.init(this.servlet.getServletConfig());
    }

    @Override
    public void stop() {
        // Disposing the service also tears down its REST servlet and the tile worker it holds.
        httpService.dispose();
    }

    /**
     * 注入 servlet 对象，其配置用于初始化 HTTP 服务
     */
    public void setServlet(Servlet servlet) {
        this.servlet = servlet;

    }

    // 属性set方法，用于依赖注入TileWorkerHttpService
    public void setTileWorkerHttpService(TileWorkerHttpService httpService) {
        this.httpService = httpService;
    }
}
