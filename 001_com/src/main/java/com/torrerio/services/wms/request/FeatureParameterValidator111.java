/*
 * Checks version 1.1.1 feature-query parameters by extending the 1.1.1 map validator's pattern
 * tables. It adds the required QUERY_LAYERS, X and Y and the optional FEATURE_COUNT and
 * INFO_FORMAT. After the inherited pattern checks, validate confirms that the pixel point lies
 * inside the image. createOGCException first lets the parent handle a failure, then maps failures
 * of the added parameters to their own codes.
 */
package com.torrerio.services.wms.request;

import com.torrerio.services.OGCParameterException;
import com.torrerio.services.components.spi.ogc.WMSCapabilities;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * WMS 1.1.1要素查询参数检查类
 */
public class FeatureParameterValidator111 extends MapParameterValidator111 {

    /**
     * Shared by the range checks in validate and by illegal X or Y values in createOGCException.
     */
    private static final String INVALID_POINT_CODE = "InvalidPoint";

    /**
     * 要素查询参数验证构造器
     * 
     * @param capabilities wms能力信息<code>WMSCapabilities</code>
     */
    public FeatureParameterValidator111(WMSCapabilities capabilities) {
        super(capabilities);
    }

    @Override
    protected Map<String, Pattern> initDefinePattern() {
        return null;
    }

    @Override
    protected Map<String, OptionalParameter> initOptionalPattern() {
        // Builds on the parent's optional table, so entries such as EXCEPTIONS stay in force.
        Map<String, OptionalParameter> optionalPatterns = super.initOptionalPattern();

        // 可选参数 FEATURE_COUNT
        OptionalParameter featureCountParameter =
                new OptionalParameter("1", createPositiveIntegerPattern(), true);
        optionalPatterns.put("FEATURE_COUNT", featureCountParameter);

        // 可选参数 INFO_FORMAT
        OptionalParameter infoFormatParameter =
                new OptionalParameter("application/vnd.ogc.wms_xml", createStringArrayPattern(capabilities.featureInfoFormats, 0),
                        true);
        optionalPatterns.put("INFO_FORMAT", infoFormatParameter);
        return optionalPatterns;
    }

    @Override
    protected Map<String, Pattern> initRequiredPattern() {
        Map<String, Pattern> requiredPatterns = super.initRequiredPattern();
        // The queried layers must match the layers in the capabilities.
        requiredPatterns.put("QUERY_LAYERS", createLayerPattern(capabilities.layers));
        requiredPatterns.put("X", createPositiveIntegerPattern());
        requiredPatterns.put("Y", createPositiveIntegerPattern());
        return requiredPatterns;
    }

    @Override
    public void validate(Map<String, String> params) throws OGCParameterException {
        // STYLES and FORMAT are filled before the inherited checks, so a feature query that omits
        // these map parameters still passes them.
        if (params.get("STYLES") == null) {
            params.put("STYLES", "");
        }
        if (params.get("FORMAT") == null) {
            params.put("FORMAT", "image/png");
        }

        // X and Y are required positive-integer patterns, so they are checked here before the
        // parseInt calls below read them.
        super.validate(params);

        int pointX = Integer.parseInt(params.get("X"));
        int pointY = Integer.parseInt(params.get("Y"));
        int width = Integer.parseInt(params.get("WIDTH"));
        int height = Integer.parseInt(params.get("HEIGHT"));

        // The valid range is 0 to width minus one, e.g. WIDTH=256 accepts X from 0 to 255 and
        // rejects 256.
        if (pointX < 0 || pointX >= width) {
            throw new OGCParameterException(resource.getMessage("FeatureParameterValidator111.validate.X.illegal",
                    String.valueOf(pointX)), INVALID_POINT_CODE, params.get("EXCEPTIONS"));
        }

        // Same rule for Y against HEIGHT.
        if (pointY < 0 || pointY >= height) {
            throw new OGCParameterException(resource.getMessage("FeatureParameterValidator111.validate.Y.illegal",
                    String.valueOf(pointY)), INVALID_POINT_CODE, params.get("EXCEPTIONS"));
        }

    }

    @Override
    protected OGCParameterException createOGCException(ValidateResult checkResult, String exceptions) {
        // The parent's mapping takes priority, so only failures it does not recognise reach the
        // branches below.
        OGCParameterException exception = super.createOGCException(checkResult, exceptions);
        if (exception != null) {
            return exception;
        }
        String code = null;
        String message = null;
        String parameterName = checkResult.parameterName;
        // ILLEGAL_ARGUMENT_VALUE means a value was present but wrong; any other state yields the
        // Missing code.
        ValidateState expectedState = ValidateState.ILLEGAL_ARGUMENT_VALUE;
        ValidateState resultState = checkResult.resultState;

        if (parameterName.equalsIgnoreCase("INFO_FORMAT")) {
            code = expectedState.equals(resultState) ? "InvalidFormat" : "MissingInfo_Format";
            message = resource.getMessage("FeatureParameterValidator111.createOGCException.info_format.illegal");
        } else if (parameterName.equalsIgnoreCase("QUERY_LAYERS")) {
            code = expectedState.equals(resultState) ? "LayerNotDefined" : "MissingQuery_Layers";
            message = resource.getMessage("FeatureParameterValidator111.createOGCException.query_layers.illegal");
        } else if (parameterName.equalsIgnoreCase("X")) {
            code = expectedState.equals(resultState) ? INVALID_POINT_CODE : "MissingX";
            message = resource.getMessage("FeatureParameterValidator111.createOGCException.x.illegal");
        } else if (parameterName.equalsIgnoreCase("Y")) {
            code = expectedState.equals(resultState) ? INVALID_POINT_CODE : "MissingY";
            message = resource.getMessage("FeatureParameterValidator111.createOGCException.y.illegal");
        }
        // Returns null when no branch matched, so an unrecognised parameter produces no exception
        // here.
        exception = code == null ? null : new OGCParameterException(message, code, exceptions);
        return exception;
    }
}
