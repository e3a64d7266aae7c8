/*
 * Offers a JAX-RS POST endpoint that streams exported tiling job data as a zip download. The
 * export id and item id come from the path, and an array of FileVerificationInfo comes from the
 * request body. All three values go to the JobDataExporter given in the constructor. The exporter
 * writes straight to the servlet output stream.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.JobDataExporter;
import com.torrerio.services.components.commontypes.FileVerificationInfo;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;

/**
 * 切图作业数据导出资源
 */
public class TileJobDatasResource {

    private JobDataExporter exporter;

    public TileJobDatasResource(JobDataExporter exporter){
        this.exporter = exporter;
    }

    @POST
    @Path("{exportId}/{itemId}/zip")
    public Response getZipDirectory(@PathParam("exportId") String exportId,
                                    @PathParam("itemId") String itemId, @Context HttpServletResponse response, FileVerificationInfo[] data) throws IOException {
        // The headers and status must be set before the output stream is fetched and written,
        // because once the body starts they can no longer be changed.
        response.setHeader("Content-disposition", "attachment;filename=" + "data.zip");
        response.setHeader("Content-Type", "application/octet-stream");
        response.setStatus(HttpServletResponse.SC_OK);
        ServletOutputStream os = response.getOutputStream();
        try {
            this.exporter.outputAsZip(exportId, itemId, os, data);
        } finally {
            // The stream is closed even if the export throws, so the client connection is not left
            // open.
            IOUtils.closeQuietly(os);
        }

        // The zip is already written to the raw servlet response; this empty OK result only ends
        // the JAX-RS call.
        return Response.ok().build();
    }
}
