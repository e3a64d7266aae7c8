/*
 * Checks version 1.1.1 map-query parameters on top of WMSParameterValidator. It adds a required
 * SRS drawn from capabilities.srss and an optional EXCEPTIONS defaulting to
 * "application/vnd.ogc.se_xml". createOGCException lets the parent map a failure first, then
 * handles SRS failures itself.
 */
package com.torrerio.services.wms.request;

import com.torrerio.services.OGCParameterException;
import com.torrerio.services.components.spi.ogc.WMSCapabilities;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * WMS 1.1.1地图查询参数检查类
 *
 */
public class MapParameterValidator111 extends WMSParameterValidator implements Validator {

    /**
     * 地图查询参数验证构造器
     * 
     * @param capabilities wms能力信息<code>WMSCapabilities</code>
     */
    public MapParameterValidator111(WMSCapabilities capabilities) {
        super(capabilities);
    }

    public MapParameterValidator111(WMSCapabilities capabilities, String defaultBgColor) {
        super(capabilities, defaultBgColor);
    }

    @Override
    protected Map<String, Pattern> initRequiredPattern() {
        Map<String, Pattern> requiredPatterns = super.initRequiredPattern();
        // Built through createSRSPattern so a subclass can change the accepted set.
        requiredPatterns.put("SRS", createSRSPattern());
        return requiredPatterns;
    }

    @Override
    protected Map<String, OptionalParameter> initOptionalPattern() {
        Map<String, OptionalParameter> optionalPatterns = super.initOptionalPattern();
        // Accepted EXCEPTIONS values come from capabilities.exceptionTypes; the true flag sets
        // replaceInvalidValue on the entry.
        OptionalParameter exceptionParameter =
                new OptionalParameter("application/vnd.ogc.se_xml", createStringArrayPattern(
                        capabilities.exceptionTypes, 2), true);
        optionalPatterns.put("EXCEPTIONS", exceptionParameter);
        return optionalPatterns;
    }

    /**
     * Matches against the SRS list advertised in the capabilities.
     */
    protected Pattern createSRSPattern() {
        return createStringArrayPattern(capabilities.srss, 2);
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
        // ILLEGAL_ARGUMENT_VALUE means a present but wrong SRS (InvalidSRS); any other state means
        // MissingSRS.
        ValidateState expected = ValidateState.ILLEGAL_ARGUMENT_VALUE;
        ValidateState actual = checkResult.resultState;
        if (paramName.equalsIgnoreCase("SRS")) {
            code = expected.equals(actual) ? "InvalidSRS" : "MissingSRS";
            message = resource.getMessage("MapParameterValidator111.createOGCException.srs.illegal");
        }
        // Returns null for parameters other than SRS that the parent did not map.
        e = code == null ? null : new OGCParameterException(message, code, exceptionFormat);
        return e;
    }

    @Override
    protected Map<String, Pattern> initDefinePattern() {
        return null;
    }
}
