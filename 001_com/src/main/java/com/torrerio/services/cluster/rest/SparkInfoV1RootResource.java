/*
 * Answers GET v1/sparkMasterAddress. It takes the host name from the request URL and asks the
 * first registered SparkServerManager for the master address for that host.
 */
package com.torrerio.services.cluster.rest;

import com.torrerio.services.cluster.api.SparkServerManager;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

public class SparkInfoV1RootResource extends JaxrsResourceBase {


    @GET
    @Path("sparkMasterAddress")
    public Object getSparkMasterAddress(@Context HttpServletRequest req , @Context ServletConfig servletConfig){
        URL reqURL = null;

        Object response = null;

        try {
            reqURL = new URL(req.getRequestURL().toString());
        } catch (MalformedURLException e) {
            // A malformed URL is reported as an IllegalStateException with a fixed message.
            throw new IllegalStateException("MalformedURLException");
        }
        String host = reqURL.getHost();

        response = this.getSparkServerManager().getSparkMasterAddress(host);

        return response;
    }


    protected SparkServerManager getSparkServerManager(){
        List<SparkServerManager> templateEncoders = this.getInterfaceContext().getComponents(SparkServerManager.class);
        // Uses the first component when several are registered, and returns null when none is.
        return templateEncoders!=null && !templateEncoders.isEmpty() ? templateEncoders.get(0) : null;
    }

}
