package com.torrerio.services.cluster.api;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The Spark information service (/sparkinfo/rest) of a server whose cluster uses Spark.
 */
public interface SparkInfoService {

    /**
     * Serves the request when it is addressed to this service; false otherwise.
     */
    boolean service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;

    void dispose();
}
