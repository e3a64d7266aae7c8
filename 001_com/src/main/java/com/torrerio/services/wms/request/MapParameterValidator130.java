/*
 * Checks version 1.3.0 map-query parameters on top of WMSParameterValidator. It adds a required
 * CRS drawn from capabilities.crss and an optional EXCEPTIONS defaulting to "XML".
 * createOGCException lets the parent map a failure first, then handles CRS failures itself.
 */
package com.torrerio.services.wms.request;

import com.torrerio.services.OGCParameterException;
import com.torrerio.services.components.spi.ogc.WMSCapabilities;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * WMS 1.3.0地图查询参数检查类
 */
public class MapParameterValidator130 extends WMSParameterValidator implements Validator {

    /**
     * 地图查询参数验证构造器
     * 
     * @param capabilities wms能力信息<code>WMSCapabilities</code>
     */
    public MapParameterValidator130(WMSCapabilities capabilities) {
        super(capabilities);
    }

    /**
     * 地图查询参数验证构造器
     * 
     * @param capabilities wms能力信息<code>WMSCapabilities</code>
     */
    public MapParameterValidator130(WMSCapabilities capabilities, String defaultBgColor) {
        super(capabilities, defaultBgColor);
    }

    @Override
    protected Map<String, Pattern> initRequiredPattern() {
        Map<String, Pattern> requiredPatterns = super.initRequiredPattern();
        // Built through createCRSPattern so a subclass can change the accepted set.
        requiredPatterns.put("CRS", createCRSPattern());
        return requiredPatterns;
    }

    @Override
    protected Map<String, OptionalParameter> initOptionalPattern() {
        Map<String, OptionalParameter> optionalPatterns = super.initOptionalPattern();
        // Accepted EXCEPTIONS values come from capabilities.exceptionTypes; the true flag sets
        // replaceInvalidValue on the entry.
        OptionalParameter exceptionParameter =
                new OptionalParameter("XML", createStringArrayPattern(
                        capabilities.exceptionTypes, 2), true);
        optionalPatterns.put("EXCEPTIONS", exceptionParameter);
        return optionalPatterns;
    }

    /**
     * Matches against the CRS list advertised in the capabilities.
     */
    protected Pattern createCRSPattern() {
        return createStringArrayPattern(capabilities.crss, 2);
    }

    @Override
    protected OGCParameterException createOGCException(ValidateResult checkResult, String exceptionFormat) {
        OGCParameterException e = super.createOGCException(checkResult, exceptionFormat);
        if (null != e) {
            return e;
        }
        String code = null;
        String message = null;
        String paramName = checkResult.parameterName;
        // ILLEGAL_ARGUMENT_VALUE means a present but wrong CRS (InvalidCRS); any other state means
        // MissingCRS.
        ValidateState expected = ValidateState.ILLEGAL_ARGUMENT_VALUE;
        ValidateState actual = checkResult.resultState;
        if (paramName.equalsIgnoreCase("CRS")) {
            code = expected.equals(actual) ? "InvalidCRS" : "MissingCRS";
            message = resource.getMessage("MapParameterValidator130.createOGCException.crs.illegal");
        }
        // Returns null for parameters other than CRS that the parent did not map.
        e = code == null ? null : new OGCParameterException(message, code, exceptionFormat);
        return e;
    }

    @Override
    protected Map<String, Pattern> initDefinePattern() {
        return  null;
    }
}
