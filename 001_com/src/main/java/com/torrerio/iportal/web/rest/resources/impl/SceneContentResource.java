/*
 * Lists the current user's scenes as a page rendered by a template. Search options come from the
 * request, the owner filter is pinned to the logged-in user, and placeholders in the results are
 * filled in from the request before returning. With no logged-in user, or when nothing comes back,
 * an empty page is returned instead of null.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.SceneInfo;
import com.torrerio.iportal.web.commontypes.SceneSearchParameter;
import com.torrerio.iportal.web.components.SceneInfoComponent;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.Template;
import com.torrerio.services.security.User;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.core.Context;

public class SceneContentResource extends IportalJaxrsResourceBase {
    SceneInfoComponent sceneInfoComponent = (SceneInfoComponent) beanFactory
            .getBean("sceneInfoComponent");

    public SceneContentResource() {   }

    SceneContentResource(SceneInfoComponent sceneInfoComponent) {
        this.sceneInfoComponent = sceneInfoComponent;
    }

    @GET
    @Template(name = "iportalMyScenes.ftl")
    public Page<SceneInfo> getMyScenes(@Context HttpServletRequest httpRequest) {
        Page<SceneInfo> sceneInfoPage = null;
        User currentUser = getCurrentUser();
        if (currentUser != null) {
            SceneSearchParameter searchParameter = UrlTool.buildSceneSearchParameter(httpRequest);
            // Setting these after parsing replaces any user filter taken from the request, so the
            // search is limited to the caller's own name.
            searchParameter.currentUser = currentUser;
            searchParameter.userNames = new String[] { currentUser.name };
            sceneInfoPage = sceneInfoComponent.getSceneInfosByUser(searchParameter);
            sceneInfoPage = new PlaceholderUtils().replaceSceneInfoPlaceholder(sceneInfoPage,
                    httpRequest);
        }
        return sceneInfoPage != null ? sceneInfoPage : new Page<SceneInfo>();
    }
}
