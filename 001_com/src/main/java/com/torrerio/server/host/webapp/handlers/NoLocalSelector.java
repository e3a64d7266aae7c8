/*
 * Wraps another cluster selector and falls back to matching by name when the wrapped selector
 * finds nothing. The fallback keeps each source service whose name ends with an underscore plus
 * the request's service name, with '/' replaced by '^'.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.host.webapp.ClusterServicesSelector;
import com.torrerio.services.components.commontypes.ServiceInfo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 *
 * Description:没有选择到本地服务器，则自己选择一个服务
 */
class NoLocalSelector implements ClusterServicesSelector {
    private ClusterServicesSelector innerSelector;

    NoLocalSelector(ClusterServicesSelector inner) {
        this.innerSelector = inner;
    }

    @Override
    public List<ServiceInfo> selectServices(HttpServletRequest request, List<ServiceInfo> sourceServices) {
        List<ServiceInfo> selectedServices = innerSelector.selectServices(request, sourceServices);
        // Both null and an empty list count as no selection.
        if (selectedServices == null || selectedServices.isEmpty()) {
            // 选择不到时按服务名后缀匹配
            selectedServices = selectServicesByName(request, sourceServices);
        }
        return selectedServices;
    }

    private List<ServiceInfo> selectServicesByName(HttpServletRequest request, List<ServiceInfo> services) {
        String resourceName = RequestAttributeUtil.getServiceName(request);
        if (resourceName == null) {
            // No service name on the request gives an empty list, not null.
            return Collections.emptyList();
        }
        List<ServiceInfo> selectedList = new LinkedList<ServiceInfo>();
        // For example, "map/world" becomes the suffix "_map^world".
        String suffix = '_' + resourceName.replace('/', '^');
        for (ServiceInfo item : services) {
            if (item.name.endsWith(suffix)) {
                selectedList.add(item);
            }
        }
        return selectedList;
    }

}
