package com.torrerio.services.components.commontypes;

import com.torrerio.server.host.webapp.handlers.BeanInfo;

/**
 * A bean of clusterBean.xml: the name and the class that ClusterBeanFactory instantiates.
 */
public class ClusterBeanInfo extends BeanInfo {

    /**
     * Adds no fields; the fixed version id keeps serialized bean info readable.
     */
    private static final long serialVersionUID = -3526815392318047125L;
}
