/*
 * Gives balancers a filter to apply before they pick a service. getMatchedServices keeps the
 * services whose type matches and whose suffixes fit the requested suffix, and returns a new list.
 */
package com.torrerio.services.cluster;

import com.torrerio.services.components.commontypes.ServiceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AbstractBalancer implements Balancer {

    protected List<ServiceInfo> getMatchedServices(List<ServiceInfo> list, String serviceType, String serviceFix) {
        List<ServiceInfo> resultList = new ArrayList<ServiceInfo>();
        for (ServiceInfo serviceInfo : list) {
            // A service with additions is kept only if they contain the requested suffix, or if no
            // suffix was requested. A service without additions is kept only when the request has
            // no suffix.
            if (typeMatches(serviceType, serviceInfo.type)) {
                // 服务带后缀时需包含请求的后缀；服务不带后缀时，请求也不能带后缀
                if (((serviceInfo.additions != null) && containsAddition(Arrays.asList(serviceInfo.additions), serviceFix)) ||
                        ((serviceInfo.additions == null) && (serviceFix == null))) {
                    resultList.add(serviceInfo);
                }
            }
        }
        return resultList;
    }

    /**
     * A null suffix fits any non-null additions list. For example, additions ["a","b"] fit "a" or
     * null but not "c".
     */
    private boolean containsAddition(List<String> additions, String fix) {
        return (fix == null) || ((additions != null) && additions.contains(fix));
    }

    /**
     * Types are compared case-insensitively. A null requested type matches only a service whose
     * type is null.
     */
    private boolean typeMatches(String serviceType, String sType) {
        if (serviceType != null) {
            return serviceType.equalsIgnoreCase(sType);
        }
        return (sType == null);
    }

}
