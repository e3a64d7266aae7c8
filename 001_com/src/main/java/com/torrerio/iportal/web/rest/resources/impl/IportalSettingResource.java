/*
 * Lets only ADMIN users read or replace the portal configuration. Both handlers return 401 to
 * anyone else, then go through the IportalSettingManager singleton.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.security.User;
import com.torrerio.services.util.ResourceManager;

import javax.ws.rs.GET;
import javax.ws.rs.PUT;

import org.restlet.data.Status;

/**
 * IPortal配置信息，仅包含两个方法，只有管理员可以操作
 *
 */
public class IportalSettingResource extends IportalJaxrsResourceBase {
    /**
     * Static message lookup for error texts; this class uses ResourceManager rather than the typed
     * variant.
     */
    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    /**
     * Holds the settings singleton, fetched once when the instance is created.
     */
    private IportalSettingManager settingManager = IportalSettingManager.getInstance();


    /**
     * method: PUT
     * summary: 根据IportalSetting参数，更新IportalSetting配置信息。
     *
     * @param iportalSetting IportalSetting对象
     * @return MethodResult方法调用结果
     */
    @PUT
    public MethodResult updateIportalSetting(IportalSetting iportalSetting) {
        MethodResult methodResult = new MethodResult();
        User user = getCurrentUser();
        if (user == null || !user.isRole("ADMIN")) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_ADMIN_LOGIN_FIRST));
        }
        // A null body gives 400; unlike the catalog resource, the message names no parameter.
        if (iportalSetting == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL));
        }
        // The whole setting object is handed to the manager, and its boolean outcome becomes the
        // result.
        methodResult.setSucceed(settingManager.updateIportalSetting(iportalSetting));
        return methodResult;
    }

    /**
     * method: GET
     * summary: 获取IportalSetting配置对象。
     *
     * @return IportalSetting配置对象。
     */
    @GET
    public IportalSetting getIportalSetting() {
        User user = getCurrentUser();
        if (user == null || !user.isRole("ADMIN")) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_ADMIN_LOGIN_FIRST));
        }
        // Returns the manager's current setting object as it stands.
        return settingManager.getIportalSetting();
    }

}
