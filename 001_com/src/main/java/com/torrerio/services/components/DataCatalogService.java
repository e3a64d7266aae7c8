package com.torrerio.services.components;

import com.torrerio.server.api.ServiceMetaInfoContainer;
import com.torrerio.services.components.spi.Disposable;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 数据目录服务：处理数据目录的 REST 请求
 */
public interface DataCatalogService extends ServiceMetaInfoContainer, Disposable {

    /**
     * 处理请求
     *
     * @return 请求由数据目录服务处理时为 true
     */
    boolean service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;
}
