/*
 * Answers a request with a small map that tells the client whether to show a symbol form, and of
 * which kind. The constructor fetches the symbol component through Map3DRestUtil, and
 * isResourceExist reports the resource as missing when that component is null. getResourceContent
 * reads the URL flags returnSymbolForm_ByID and returnSymbolForm_ByPath to fill the map.
 * getCustomVariableMap adds isStatic set to false to the inherited variables.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.GeneralSymbol;
import com.torrerio.services.rest.util.Map3DRestUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class SymbolsResource extends SimpleResource {

    /**
     * Messages for the logger are localized for the JVM default locale.
     */
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());

    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);

    private static LocLogger logger = loggerFactory
            .getLocLogger(SymbolsResource.class);

    /**
     * Message bundle holding the warning text logged when no symbol component is available.
     */
    private ResourceManager resourceManager = new ResourceManager(
            "resource/RealspaceResources");

    private GeneralSymbol symbolComponent;

    private Map3DRestUtil map3DRestUtil = new Map3DRestUtil(this);

    /**
     * Result keys and the URL flags they answer. A flag counts only when its trimmed value equals
     * "true" exactly, so " true " counts and "TRUE" does not.
     */
    private static final String returnFormKey = "returnForm";

    private static final String formTypeKey = "formType";

    private static final String trueValue = "true";

    private static final String returnSymbolFormByIdKey = "returnSymbolForm_ByID";

    private static final String returnSymbolFormByPathKey = "returnSymbolForm_ByPath";

    /**
     * 
     * @param context
     *            上下文
     * @param request
     *            请求
     * @param response
     *            响应
     */
    public SymbolsResource(Context context, Request request, Response response) {
        super(context, request, response);
        symbolComponent = map3DRestUtil.getSymbolComponent();
    }

    @Override
    public Object getResourceContent() {
        Object result = null;
        Map resultMap = new HashMap();
        // The by-id flag is checked first, so when both flags are true the form type is
        // returnSymbolForm_ByID. With neither flag set, an empty map is returned.
        if (isReturnSymbolFormById()) {
            resultMap.put(returnFormKey, true);
            resultMap.put(formTypeKey, returnSymbolFormByIdKey);
            result = resultMap;
        } else if (isReturnSymbolFormByPath()) {
            resultMap.put(returnFormKey, true);
            resultMap.put(formTypeKey, returnSymbolFormByPathKey);
            result = resultMap;
        } else {
            result = resultMap;
        }
        return result;
    }

    @Override
    public boolean isResourceExist() {
        // A null component marks the resource as missing and logs a localized warning.
        if (null == symbolComponent) {
            logger.warn(resourceManager.getMessage("SymbolImpl.null"));
            return false;
        }
        return true;
    }

    private boolean isReturnSymbolFormById() {
        boolean result = false;
        Map urlParamMapping = this.getURLParameter();
        // A null or empty parameter map means no flag was given.
        if (null == urlParamMapping || 0 == urlParamMapping.size()) {
            return false;
        }
        // The value is cast to String before trimming, so the flag must arrive as text.
        if (null != urlParamMapping.get(returnSymbolFormByIdKey)
                && ((String) urlParamMapping.get(returnSymbolFormByIdKey))
                        .trim().equals(trueValue)) {
            result = true;
        }
        return result;
    }

    private boolean isReturnSymbolFormByPath() {
        boolean result = false;
        Map urlParamMapping = this.getURLParameter();
        if (null == urlParamMapping || 0 == urlParamMapping.size()) {
            return false;
        }
        if (null != urlParamMapping.get(returnSymbolFormByPathKey)
                && ((String) urlParamMapping.get(returnSymbolFormByPathKey))
                        .trim().equals(trueValue)) {
            result = true;
        }
        return result;
    }

    @Override
    public Map getCustomVariableMap() {
        // Copies the parent's variables, if any, into a new map, then sets isStatic to false,
        // overriding any inherited value of that key.
        Map customVarMap = new HashMap();
        if (super.getCustomVariableMap() != null) {
            customVarMap.putAll(super.getCustomVariableMap());
        }
        customVarMap.put("isStatic", false);
        return customVarMap;
    }
}
