/*
 * Serves a GET that returns a template-rendered page of service entries owned by the logged-in
 * user. Search parameters come from the request, are narrowed to the current user's name, and are
 * passed to the service component, which fetches the page; placeholders in the results are then
 * replaced. Finally, each entry loses either its link page or its proxied URL, depending on
 * whether the portal's service proxy setting is enabled.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ServiceSearchParameter;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.ServiceProxiedUrlUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.Template;
import com.torrerio.services.security.User;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.core.Context;

/**
 * 获取当前用户的服务列表，根据userName确定
 * <p>
 * method: GET
 */
public class ServicesContentResource extends IportalJaxrsResourceBase {
    /**
     * Looked up from beanFactory when the object is built, so the package-private constructor
     * below runs this lookup too before replacing the value.
     */
    ServiceInfoComponent serviceInfoComponent = (ServiceInfoComponent) beanFactory
            .getBean("serviceInfoComponent");

    public ServicesContentResource() {
    }

    ServicesContentResource(ServiceInfoComponent serviceInfoComponent) {
        this.serviceInfoComponent = serviceInfoComponent;
    }

    @GET
    @Template(name = "iportalMyServices.ftl")
    public Page<ServiceInfo> getMyServices(@Context HttpServletRequest httpRequest) {
        Page<ServiceInfo> serviceInfoPage = null;
        User currentUser = getCurrentUser();
        if (currentUser != null) {
            // Any user names taken from the request are overwritten below, so the search only ever
            // covers the current user's own name.
            ServiceSearchParameter searchParameter = UrlTool.buildServiceSearchParameter(httpRequest);
            searchParameter.currentUser = currentUser;
            searchParameter.userNames = new String[] { currentUser.name };
            serviceInfoPage = serviceInfoComponent.getServiceInfosByUser(searchParameter);
            serviceInfoPage = new PlaceholderUtils().replaceServiceInfoPlaceholder(serviceInfoPage,
                    httpRequest);
        }
        // Without a current user nothing is fetched, and the caller gets an empty Page instead of
        // null.
        Page<ServiceInfo> pServiceInfo = ((serviceInfoPage != null) ? serviceInfoPage
                : new Page<ServiceInfo>());
        //过滤.proxiedUrl,.linkPage
        if (pServiceInfo.content != null) {
            // The service proxy counts as on only when its setting exists and is enabled; a null
            // setting takes the else branch.
            if (settingManager.getIportalSetting().serviceProxy != null
                    && settingManager.getIportalSetting().serviceProxy.enable) {
                for (Iterator iterator = pServiceInfo.content.iterator(); iterator
                        .hasNext(); ) {
                    ServiceInfo sf = (ServiceInfo) iterator.next();
					// Called once per entry, each time before that entry is rewritten with the
					// request's server name.
					ServiceProxiedUrlUtils.getInstance().ensureProxiedUrlUpdated();
					ServiceProxiedUrlUtils.updataServiceInfoWithRequestHost(
							httpRequest.getServerName(), sf);
                    // Admins and the entry's owner keep linkPage; everyone else, including an
                    // anonymous caller, has it cleared.
                    if (currentUser != null) {
                        if (currentUser.isRole("ADMIN")
                                || sf.userName.equals(currentUser.name)) {
                            continue;
                        }
                    }
                    sf.linkPage = null;
                }
            } else {
                // With the proxy off, every entry's proxiedUrl is cleared whoever the caller is.
                for (Iterator iterator = pServiceInfo.content.iterator(); iterator
                        .hasNext(); ) {
                    ServiceInfo sf = (ServiceInfo) iterator.next();
                    sf.proxiedUrl = null;
                }
            }
        }
        return pServiceInfo;
    }
}
