/*
 * Validates WMS map request parameters against a capabilities object. On first use it builds a
 * ParameterValidator from three rule maps. Subclasses supply the defined rules and may override
 * the required and optional ones. validate runs that rule check, turns any failure into an
 * OGCParameterException, then checks that the STYLES and LAYERS counts agree and that BBOX parses
 * into a valid rectangle. Each exception carries the request's EXCEPTIONS value.
 */
package com.torrerio.services.wms.request;

import com.torrerio.services.OGCParameterException;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.WMSLayer;
import com.torrerio.services.components.spi.ogc.WMSCapabilities;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

/**
 * 对 WMS 服务的参数进行验证的实现类。
 */
public abstract class WMSParameterValidator {

    /**
     * Message key looked up in the resource bundle for every BBOX failure raised by validateBBOX.
     */
    protected static final String MSG_KEY_INVALIDBBOX = "WMSParameterValidator.validateBBOX.bbox.illegal";
    protected static final String EXCEPTION_CODE_INVALIDBBOX = "InvalidBBOX";
    protected WMSCapabilities capabilities;
    protected ResourceManager resource = new ResourceManager("com.torrerio.services.OGC");
    protected ParameterValidator validator = null;
    /**
     * initialized and lock guard the lazy, one-time construction of validator, which can be shared
     * across threads calling validate.
     */
    private boolean initialized = false;
    private ReentrantLock lock = new ReentrantLock();
    private String defaultBgColor = "0xFFFFFF";

    public WMSParameterValidator(WMSCapabilities capabilities) {
        this.capabilities = capabilities;
    }

    /**
     * The given colour becomes the default BGCOLOR value; the other constructor keeps 0xFFFFFF.
     */
    public WMSParameterValidator(WMSCapabilities capabilities, String defaultBgColor) {
        this.capabilities = capabilities;
        this.defaultBgColor = defaultBgColor;
    }

    /**
     * The flag is checked and set while the lock is held, so the init*Pattern methods run at most
     * once per instance even under concurrent first calls.
     */
    private void initValidator() {
        lock.lock();
        try {
            if (!initialized) {
                initialized = true;
                validator = new ParameterValidator(initRequiredPattern(), initOptionalPattern(),
                        initDefinePattern());
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * The stages run in order: rule-based validation, then the style count, then BBOX parsing. The
     * later stages rely on the first to have checked the BBOX format and filled in defaults.
     */
    public void validate(Map<String, String> parameters) throws OGCParameterException {
        initValidator();
        ValidateResult validateResult = validator.validate(parameters);
        String exceptionsFormat = parameters.get("EXCEPTIONS");
        if (validateResult.resultState != ValidateState.SUCCESS) {
            // createOGCException returns null for parameter names it does not know, such as a
            // defined-rule failure, so a generic invalid-parameter exception is thrown instead.
            OGCParameterException ogcEx = createOGCException(validateResult, exceptionsFormat);
            if (ogcEx == null) {
                ogcEx = new OGCParameterException("Invalid parameter: " + validateResult.parameterName,
                        "InvalidParameterValue", exceptionsFormat);
            }
            throw ogcEx;
        }
        String styles = parameters.get("STYLES");
        String layers = parameters.get("LAYERS");
        validateStyles(styles, layers, exceptionsFormat);

        String bboxString = parameters.get("BBOX");
        validateBBOX(bboxString, exceptionsFormat);

    }

    /**
     * 创建自定义的特殊参数验证规则
     *
     * @return 需要验证的参数键值正则表达式的Map实例对象
     */
    protected abstract Map<String, Pattern> initDefinePattern();

    /**
     * 创建可选参数定义
     *
     * @return 可选参数定义的Map实例对象，详细说明见 {@link OptionalParameter}
     */
    protected Map<String, OptionalParameter> initOptionalPattern() {

        // TRANSPARENT and BGCOLOR fall back to their defaults when invalid. TIME and ELEVATION
        // would raise an error instead, but their patterns accept any value without line breaks.
        Map<String, OptionalParameter> result = new HashMap<String, OptionalParameter>();
        result.put("TRANSPARENT", new OptionalParameter("false", createBooleanPattern(), true));
        result.put("BGCOLOR", new OptionalParameter(defaultBgColor, createColorPattern(), true));
        result.put("TIME", new OptionalParameter("", createTimePattern(), false));
        result.put("ELEVATION", new OptionalParameter("", createElevationPattern(), false));
        return result;
    }

    /**
     * 创建必需参数定义
     *
     * @return 必需参数定义的Map实例对象
     */
    protected Map<String, Pattern> initRequiredPattern() {
        // WIDTH and HEIGHT share the positive-integer rule. FORMAT accepts only the capability's
        // map formats, compared case-insensitively.
        Map<String, Pattern> result = new HashMap<String, Pattern>();
        result.put("LAYERS", createLayerPattern(capabilities.layers));
        result.put("STYLES", createStylesPattern());
        result.put("BBOX", createBBOXPattern());
        result.put("WIDTH", createPositiveIntegerPattern());
        result.put("HEIGHT", createPositiveIntegerPattern());
        // Format names are joined into one case-insensitive alternation; regex metacharacters in a
        // name, such as '+', are quoted and match literally.
        result.put("FORMAT", createStringArrayPattern(capabilities.mapFormats, Pattern.CASE_INSENSITIVE));
        return result;
    }

    protected final Pattern createElevationPattern() {
        return Pattern.compile(".*");
    }

    protected final Pattern createTimePattern() {
        return Pattern.compile(".*");
    }

    /**
     * 根据字符串数组，创建一个表示它们之间的“或”关系的正则表达式
     *
     * @param strings 字符串数组
     * @param cancelFlags flag
     * @return 正则表达式
     */
    protected final Pattern createStringArrayPattern(String[] strings, int cancelFlags) {
        // The strings array must hold at least one element, because strings[0] is read
        // unconditionally. For {"true","false"} the result is ^\Qtrue\E$|^\Qfalse\E$, so only an
        // exact listed value matches, compared under the given flags.
        StringBuffer patternString = new StringBuffer();

        patternString.append(ParameterValidator.REGULAR_START).append(Pattern.quote(strings[0]))
                .append(ParameterValidator.REGULAR_END);
        for (int i = 1; i < strings.length; i++) {
            patternString.append('|').append(ParameterValidator.REGULAR_START)
                    .append(Pattern.quote(strings[i])).append(ParameterValidator.REGULAR_END);
        }

        return Pattern.compile(patternString.toString(), cancelFlags);
    }

    protected final Pattern createColorPattern() {
        // Requires a 0x prefix followed by six characters from the class, without regard to case;
        // for example, 0xff00aa matches.
        return Pattern.compile("^0x([\\d|A-G]){6}$", Pattern.CASE_INSENSITIVE);
    }

    protected final Pattern createBooleanPattern() {
        return createStringArrayPattern(new String[] {
                "true", "false"
        }, Pattern.CASE_INSENSITIVE);
    }

    protected final Pattern createPositiveIntegerPattern() {
        // The first digit must be 1 to 9, so 640 matches while 0 and 007 do not.
        return Pattern.compile("^+?[123456789]\\d*$");
    }

    /**
     * Accepts four comma-separated numbers, each with an optional sign, fraction and exponent; for
     * example, -180,-90,180,90 or 1e3,.5,2.,3 both match.
     */
    protected final Pattern createBBOXPattern() {
        // 有符整数或浮点数匹配正则表达式字串
        String positiveFlaotPattern = "[+|-]?((\\d+(\\.\\d*)?)|(\\.\\d+))(e[+|-]?\\d+)?";
        String bboxPattern = "^" + positiveFlaotPattern + "(," + positiveFlaotPattern + "){3}$";
        return Pattern.compile(bboxPattern, Pattern.CASE_INSENSITIVE);
    }

    protected final Pattern createStylesPattern() {
        return Pattern.compile(".*");
    }

    /**
     * Accepts any non-empty run of non-whitespace characters. The layers argument does not affect
     * the pattern.
     */
    protected final Pattern createLayerPattern(List<WMSLayer> layers) {
        StringBuffer patternString = new StringBuffer();
        patternString.append("\\S+");

        return Pattern.compile(patternString.toString());

    }

    /**
     * Maps a failed parameter, named without regard to case, to an OGC exception code.
     * ILLEGAL_ARGUMENT_VALUE selects the Invalid/NotDefined code, and any other failure state
     * selects the Missing code. Unlisted names produce no code, so null is returned and the caller
     * falls back to a generic exception.
     */
    protected OGCParameterException createOGCException(ValidateResult validateResult, String mime) {
        String msg = null;
        String code = null;
        String parameterName = validateResult.parameterName;
        ValidateState illegalVaue = ValidateState.ILLEGAL_ARGUMENT_VALUE;
        ValidateState resultState = validateResult.resultState;

        if (parameterName.equalsIgnoreCase("FORMAT")) {
            code = illegalVaue.equals(resultState) ? "InvalidFormat" : "MissingFormat";
            msg = resource.getMessage("WMSParameterValidator.createOGCException.format.illegal");
        } else if (parameterName.equalsIgnoreCase("LAYERS")) {
            code = illegalVaue.equals(resultState) ? "LayerNotDefined" : "MissingLayers";
            msg = resource.getMessage("WMSParameterValidator.createOGCException.layers.illegal");
        } else if (parameterName.equalsIgnoreCase("STYLES")) {
            code = illegalVaue.equals(resultState) ? "StyleNotDefined" : "MissingStyles";
            msg = resource.getMessage("WMSParameterValidator.createOGCException.styles.illegal");
        } else if (parameterName.equalsIgnoreCase("QUERY_LAYERS")) {
            code = illegalVaue.equals(resultState) ? "LayerNotDefined" : "MissingQuery_Layers";
            msg = resource.getMessage("WMSParameterValidator.createOGCException.query_layers.illegal");
        } else if (parameterName.equalsIgnoreCase("SRS")) {
            code = illegalVaue.equals(resultState) ? "InvalidSRS" : "MissingSRS";
            msg = resource.getMessage("WMSParameterValidator.createOGCException.srs.illegal");
        } else if (parameterName.equalsIgnoreCase("WIDTH")) {
            code = illegalVaue.equals(resultState) ? "InvalidWidth" : "MissingWidth";
            msg = resource.getMessage("WMSParameterValidator.createOGCException.width.illegal");
        } else if (parameterName.equalsIgnoreCase("HEIGHT")) {
            code = illegalVaue.equals(resultState) ? "InvalidHeight" : "MissingHeight";
            msg = resource.getMessage("WMSParameterValidator.createOGCException.height.illegal");
        } else if (parameterName.equalsIgnoreCase("BBOX")) {
            code = illegalVaue.equals(resultState) ? EXCEPTION_CODE_INVALIDBBOX : "MissingBBOX";
            msg = resource.getMessage("WMSParameterValidator.createOGCException.bbox.illegal");
        }
        OGCParameterException re = (code == null) ? null : new OGCParameterException(msg, code, mime);

        return re;
    }

    /**
     * Splitting on commas must give exactly four parts, read as left, bottom, right and top. A
     * null value, a wrong count, an unparsable number, or a rectangle that Rectangle2D.isValid
     * rejects all raise InvalidBBOX.
     */
    protected void validateBBOX(String bboxString, String exceptionsFormat) throws OGCParameterException {
        if (bboxString == null) {
            throw new OGCParameterException(resource.getMessage(MSG_KEY_INVALIDBBOX),
                    EXCEPTION_CODE_INVALIDBBOX, exceptionsFormat);
        }

        String[] coords = bboxString.split(",");
        if (coords.length != 4) {
            String msgFormat = resource.getMessage(MSG_KEY_INVALIDBBOX);
            throw new OGCParameterException(msgFormat, EXCEPTION_CODE_INVALIDBBOX, exceptionsFormat);
        }

        double left = 0, bottom = 0, right = 0, top = 0;
        try {
            left = Double.parseDouble(coords[0]);
            bottom = Double.parseDouble(coords[1]);
            right = Double.parseDouble(coords[2]);
            top = Double.parseDouble(coords[3]);
        } catch (NumberFormatException e) {
            String msgFormat = resource.getMessage(MSG_KEY_INVALIDBBOX);

            throw new OGCParameterException(msgFormat, e, EXCEPTION_CODE_INVALIDBBOX, exceptionsFormat);
        }
        Rectangle2D bbox = new Rectangle2D(left, bottom, right, top);
        if (!bbox.isValid()) {
            throw new OGCParameterException(resource.getMessage(MSG_KEY_INVALIDBBOX),
                    EXCEPTION_CODE_INVALIDBBOX, exceptionsFormat);
        }
    }

    /**
     * A value without a slash gets the image/ prefix, so png becomes IMAGE/PNG. If that matches a
     * capability format, the first six characters are dropped, giving PNG; otherwise the result is
     * null.
     */
    protected String validateFormat(String formatStr) {
        if (formatStr == null) {
            return null;
        }
        String validFormat = null;
        String postfix = null;
        int chkIndex = formatStr.indexOf('/');
        if (chkIndex == -1) {
            postfix = formatStr;
            validFormat = "image/" + postfix;
        } else {
            validFormat = formatStr;
        }
        validFormat = validFormat.toUpperCase(Locale.ENGLISH);
        boolean vRe = false;
        if (validFormat.length() > 0) {
            for (int i = 0; i < this.capabilities.mapFormats.length; i++) {
                if (validFormat.equalsIgnoreCase(this.capabilities.mapFormats[i])) {
                    vRe = true;
                    break;
                }
            }
        }
        return vRe ? validFormat.substring(6).toUpperCase(Locale.ENGLISH) : null;
    }

    /**
     * A sentinel character, one above the separator's first character, is wrapped around the input
     * so that split keeps leading and trailing empty tokens; the sentinel tokens are then removed.
     * For example, "a," with "," becomes "-,a,,-", split to [-, a, , -], and returns [a, ""]. The
     * separator is used both as literal text and as a regex.
     */
    protected String[] splitString(String strToSplit, String splitReg) {
        char tempTag = (char) (splitReg.charAt(0) + 1);
        String tempRe = tempTag + splitReg + strToSplit + splitReg + tempTag;
        String tempArrays[] = tempRe.split(splitReg);
        String re[] = new String[tempArrays.length - 2];
        System.arraycopy(tempArrays, 1, re, 0, re.length);
        return re;
    }

    /**
     * Counts items as commas plus one in each value, so STYLES "s1,s2" with LAYERS "a,b" passes,
     * while "s1" with "a,b" fails. A null or empty STYLES skips the check.
     */
    protected void validateStyles(String styles, String layers, String exceptionsFormat)
            throws OGCParameterException {
        if (styles == null || "".equals(styles)) {
            return;
        }
        int curIndex = -1;
        int stylesCount = 0;
        do {
            stylesCount++;
            curIndex = styles.indexOf(',', curIndex + 1);
        } while (curIndex != -1);
        int layersCount = 0;
        curIndex = -1;
        do {
            layersCount++;
            curIndex = layers.indexOf(',', curIndex + 1);
        } while (curIndex != -1);
        if (layersCount != stylesCount) {
            throw new OGCParameterException(
                    resource.getMessage("WMSParameterValidator.validateStyles.styles.illegal"),
                    "StyleNotDefined", exceptionsFormat);
        }
    }

}
