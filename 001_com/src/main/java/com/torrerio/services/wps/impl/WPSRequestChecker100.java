/*
 * Validates WPS 1.0.0 request parameters before dispatch. On rejection it returns false and fills
 * exceptionMap with code, locator and message entries for the caller to report. The generic
 * service and request checks in Utils.validateParameter run first. After that, Execute must carry
 * either an ENTITY body or an IDENTIFIER, and request names outside the accepted set are refused.
 */
package com.torrerio.services.wps.impl;

import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.utils.Utils;
import com.torrerio.services.wps.WPSRequestChecker;

import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 1.0.0版本服务请求验证实现
 */
public class WPSRequestChecker100 implements WPSRequestChecker {
    private static final String EXECUTE_OPERATION = "Execute";

    /**
     * Supplies the localized text for the illegal-request message.
     */
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.wps.WPSResource");

    @Override
    public boolean checkRequest(Map<String, String> parameters, Map<String, String> exceptionMap) {
        String strRequest = parameters.get("REQUEST");
        // 检查服务类型，请求是都为空或者不支持的请求等
        if (!Utils.validateParameter("WPS", strRequest, parameters.get("SERVICE"), exceptionMap)) {
            return false;
        }
        // A blank REQUEST that passed validateParameter is accepted here. The three listed names
        // are matched case-sensitively, while Execute and getschema below match ignoring case; for
        // example "getcapabilities" misses the list, is neither Execute nor getschema, and is
        // rejected.
        if (!StringUtils.isBlank(strRequest)
                && (!ArrayUtils.contains(new String[]{"GetCapabilities", "DescribeProcess", "getxml",}, strRequest))) {
            if (EXECUTE_OPERATION.equalsIgnoreCase(strRequest)) {
                String entity = parameters.get("ENTITY");
                // When an ENTITY is present, the IDENTIFIER check is skipped entirely.
                if (entity != null && !entity.isEmpty()) {
                    // 如果是XML方式请求，肯定为POST，则IDENTIFIER在body体里
                    return true;
                }
                String identifier = parameters.get("IDENTIFIER");
                if (identifier != null && !identifier.isEmpty()) {
                    return true;
                } else {
                    // Both an empty and an absent IDENTIFIER produce this same report.
                    exceptionMap.put("code", "InvalidParameterValue");
                    exceptionMap.put("locator", EXECUTE_OPERATION);
                    exceptionMap.put("message", "identifier is null");
                    return false;
                }
            } else if (!"getschema".equalsIgnoreCase(strRequest)) {
                exceptionMap.put("code", "InvalidRequest");
                exceptionMap.put("locator", "WPSRequest");
                exceptionMap.put("message", resourceManager.getMessage("WPSServlet.getRequest.requestParameter.illegal"));
                return false;
            }
        }
        return true;
    }

    @Override
    public String getVersion() {
        return "1.0.0";
    }
}
