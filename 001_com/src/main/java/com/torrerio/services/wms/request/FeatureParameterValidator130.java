package com.torrerio.services.wms.request;

import com.torrerio.services.OGCParameterException;
import com.torrerio.services.components.spi.ogc.WMSCapabilities;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * WMS 1.3.0要素查询参数检查类
 */
public class FeatureParameterValidator130 extends MapParameterValidator130 {

    private static final String INVALID_POINT_CODE = "InvalidPoint";

    /**
     * 要素查询参数验证构造器
     * 
     * @param capabilities wms能力信息<code>WMSCapabilities</code>
     */
    public FeatureParameterValidator130(WMSCapabilities capabilities) {
        super(capabilities);
    }

    @Override
    public void validate(Map<String, String> params) throws OGCParameterException {
        if (params.get("STYLES") == null) {
            params.put("STYLES", "");
        }
        if (params.get("FORMAT") == null) {
            params.put("FORMAT", "image/png");
        }
        // INFO_FORMAT is required below, but this "text/xml" default means an omitted value never
        // fails as missing, only as a value not in the capabilities.
        if (params.get("INFO_FORMAT") == null) {
            params.put("INFO_FORMAT", "text/xml");
        }
        if (params.get("I") == null && params.get("X") != null) {
            params.put("I", params.get("X"));
        }
        if (params.get("J") == null && params.get("Y") != null) {
            params.put("J", params.get("Y"));
        }
        
        super.validate(params);

        int pointI = Integer.parseInt(params.get("I"));
        int pointJ = Integer.parseInt(params.get("J"));
        int width = Integer.parseInt(params.get("WIDTH"));
        int height = Integer.parseInt(params.get("HEIGHT"));

        // The valid range is 0 to width minus one, e.g. WIDTH=100 accepts I=99 and rejects I=100.
        if (pointI < 0 || pointI >= width) {
            throw new OGCParameterException(resource.getMessage("FeatureParameterValidator130.validate.i.illegal",
                    String.valueOf(pointI)), INVALID_POINT_CODE, params.get("EXCEPTIONS"));
        }

        // Same rule for J against HEIGHT.
        if (pointJ < 0 || pointJ >= height) {
            throw new OGCParameterException(resource.getMessage("FeatureParameterValidator130.validate.j.illegal",
                    String.valueOf(pointJ)), INVALID_POINT_CODE, params.get("EXCEPTIONS"));
        }

    }

    @Override
    protected Map<String, Pattern> initDefinePattern() {
        return null;
    }

    @Override
    protected Map<String, OptionalParameter> initOptionalPattern() {
        // Builds on the parent's optional table; FEATURE_COUNT defaults to "1".
        Map<String, OptionalParameter> optionalPatterns = super.initOptionalPattern();
        // 可选参数 FEATURE_COUNT
        OptionalParameter featureCountParameter =
                new OptionalParameter("1", createPositiveIntegerPattern(), true);
        optionalPatterns.put("FEATURE_COUNT", featureCountParameter);
        return optionalPatterns;
    }

    @Override
    protected Map<String, Pattern> initRequiredPattern() {
        Map<String, Pattern> requiredPatterns = super.initRequiredPattern();
        requiredPatterns.put("QUERY_LAYERS", createLayerPattern(capabilities.layers));
        // Accepted INFO_FORMAT values come from capabilities.featureInfoFormats.
        requiredPatterns.put("INFO_FORMAT", createStringArrayPattern(capabilities.featureInfoFormats, 2));
        requiredPatterns.put("I", createPositiveIntegerPattern());
        requiredPatterns.put("J", createPositiveIntegerPattern());
        return requiredPatterns;
    }

    @Override
    protected OGCParameterException createOGCException(ValidateResult validateResult, String exceptions) {
        OGCParameterException exception = super.createOGCException(validateResult, exceptions);
        // Only failures the parent did not map are handled here.
        if (exception == null) {
            String code = null;
            String message = null;
            String parameterName = validateResult.parameterName;
            // ILLEGAL_ARGUMENT_VALUE means a present but wrong value; any other state yields the
            // Missing code.
            ValidateState expectedState = ValidateState.ILLEGAL_ARGUMENT_VALUE;
            ValidateState resultState = validateResult.resultState;

            if (parameterName.equalsIgnoreCase("INFO_FORMAT")) {
                code = expectedState.equals(resultState) ? "InvalidFormat" : "MissingInfo_Format";
                message = resource.getMessage("FeatureParameterValidator130.createOGCException.info_format.illegal");
            } else if (parameterName.equalsIgnoreCase("QUERY_LAYERS")) {
                code = expectedState.equals(resultState) ? "LayerNotDefined" : "MissingQuery_Layers";
                message = resource.getMessage("FeatureParameterValidator130.createOGCException.query_layers.illegal");
            } else if (parameterName.equalsIgnoreCase("I")) {
                code = expectedState.equals(resultState) ? INVALID_POINT_CODE : "MissingI";
                message = resource.getMessage("FeatureParameterValidator130.createOGCException.i.illegal");
            } else if (parameterName.equalsIgnoreCase("J")) {
                code = expectedState.equals(resultState) ? INVALID_POINT_CODE : "MissingJ";
                message = resource.getMessage("FeatureParameterValidator130.createOGCException.j.illegal");
            }
            // An exception is built even when no branch matched, in which case code and message
            // are both null.
            exception = new OGCParameterException(message, code, exceptions);
        }
        return exception;
    }

}
