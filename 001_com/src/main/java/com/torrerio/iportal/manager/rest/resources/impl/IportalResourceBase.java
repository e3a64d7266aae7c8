/*
 * Base class for these manager REST resources. Its constructor stores the settings manager
 * singleton for subclasses. getCustomVariableMap builds the variables that subclasses and
 * templates read: the root URL, the context name, the whole portal setting, and three values taken
 * from it.
 */
package com.torrerio.iportal.manager.rest.resources.impl;

import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.ListTool;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.services.rest.resources.ResourceBaseAdapter;

import java.util.HashMap;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class IportalResourceBase extends ResourceBaseAdapter{

    protected IportalSettingManager settingManager;

    public IportalResourceBase(Context context, Request request, Response response) {
        super(context, request, response);
        settingManager = IportalSettingManager.getInstance();
    }

    @Override
    public Map getCustomVariableMap() {
        Map result = new HashMap();
        String rootPath = getRestContext().getRestConfig().getRootPath();
        String entireRemainingUrl = getRemainingURL();
        String rootUrl = entireRemainingUrl.substring(0, entireRemainingUrl.indexOf(rootPath) + rootPath.length());
        result.put("rootUrl", rootUrl);
        // context name
        if (System.getProperty("iserver.contextpath") != null) {
            String contextPath = System.getProperty("iserver.contextpath");
            if (!"".equals(contextPath)) {
                // Drops the first character, which is taken to be the leading slash, so "/portal"
                // becomes "portal"; an empty path is stored as "". When the property is unset, no
                // "contextName" key is added at all.
                contextPath = contextPath.substring(1);
            }
            result.put("contextName", contextPath);
        }
        // Uses the same singleton accessor that the constructor stored in settingManager.
        IportalSetting iportalSetting = IportalSettingManager.getInstance().getIportalSetting();
        result.put("iportalSetting",iportalSetting);
        // These nested setting objects are dereferenced with no null check, so each one must be
        // present in the loaded setting.
        result.put("allowCustomDirectory", ListTool.buildMap(iportalSetting.customDirectorySetting.allowCustomDirectory));
        result.put("defaultInternetMap",ListTool.buildMap(iportalSetting.defaultInternetBuildinMapSetting.defaultInternetMap));
        result.put("batchCheckInterval", iportalSetting.serviceCheckSetting.batchCheckInterval);
        return result;
    }
}
