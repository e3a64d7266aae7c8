/*
 * Jersey servlet for cluster-service listings; it returns ClusterServicesApplication's fully
 * qualified name as the parent servlet's JAX-RS application.
 */
package com.torrerio.services.cluster.rest;

import com.torrerio.services.rest.JaxrsServletForJersey;

public class ClusterServicesJaxrsServlet extends JaxrsServletForJersey
{
    private static final long serialVersionUID = 53507675691920888L;

    protected String getJaxrsApplicationName()
    {
        return "com.torrerio.services.cluster.rest.ClusterServicesApplication";
    }
}
