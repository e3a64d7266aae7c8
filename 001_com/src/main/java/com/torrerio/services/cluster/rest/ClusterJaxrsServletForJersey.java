/*
 * Returns ClusterJaxrsApplication's fully qualified name as the JAX-RS application for the parent
 * Jersey servlet to use.
 */
package com.torrerio.services.cluster.rest;

import com.torrerio.services.rest.JaxrsServletForJersey;

/**
 * 集群使用的专用Servlet，继承自默认的Servlet
 */
public class ClusterJaxrsServletForJersey extends JaxrsServletForJersey
{
    private static final long serialVersionUID = -925003669253756404L;

    protected String getJaxrsApplicationName()
    {
        return "com.torrerio.services.cluster.rest.ClusterJaxrsApplication";
    }
}
