/*
 * Checks a map of request parameters against three sets of regex rules, held as parallel lists
 * that the constructor fills from maps. Validation runs in a fixed order: defined rules first,
 * then required names, then optional names. It stops at the first failure, which is recorded in a
 * ValidateResult together with the failing parameter name. Optional parameters that are absent, or
 * invalid with replacement enabled, have their defaults written back into the caller's map, so
 * that map must be mutable.
 */
package com.torrerio.services.wms.request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 参数验证器
 */
public class ParameterValidator {

    public static final char REGULAR_START = '^';
    public static final char REGULAR_END = '$';
    /**
     * The name lists and pattern lists are paired by index, as are the four optional lists; entry
     * i of each belongs to the same parameter, so they must only be appended to together.
     */
    private List<String> requiredNames = new ArrayList<String>();
    private List<Pattern> requiredPatterns = new ArrayList<Pattern>();
    private List<String> optionalNames = new ArrayList<String>();
    private List<String> defaultValues = new ArrayList<String>();
    private List<Pattern> optionalPatterns = new ArrayList<Pattern>();
    private List<Boolean> replaceInvalidFlags = new ArrayList<Boolean>();
    private List<String> definedNames = new ArrayList<String>();
    private List<Pattern> definedPatterns = new ArrayList<Pattern>();

    public ParameterValidator() {
    }

    /**
     * Any map may be null, in which case that rule set stays empty. Rules are stored in each map's
     * iteration order, and this order decides which failure is reported when several parameters
     * are bad.
     */
    public ParameterValidator(Map<String, Pattern> required, Map<String, OptionalParameter> optional,
            Map<String, Pattern> define) {
        if (required != null) {
            addPatterns(requiredNames, requiredPatterns, required);
        }
        if (define != null) {
            addPatterns(definedNames, definedPatterns, define);
        }
        if (optional != null) {
            addOptionalParameters(optional);
        }
    }

    /**
     * Each OptionalParameter is split across four lists at one index, so its name, pattern,
     * default and replace flag stay aligned.
     */
    private void addOptionalParameters(Map<String, OptionalParameter> optional) {
        for (Map.Entry<String, OptionalParameter> o : optional.entrySet()) {
            String name = o.getKey();
            OptionalParameter optionalParameter = o.getValue();
            optionalNames.add(name);
            optionalPatterns.add(optionalParameter.pattern);
            defaultValues.add(optionalParameter.defaultValue);
            replaceInvalidFlags.add(optionalParameter.replaceInvalidValue);
        }
    }

    private void addPatterns(List<String> nameList, List<Pattern> patternList,
            Map<String, Pattern> pattern) {
        for (Map.Entry<String, Pattern> o : pattern.entrySet()) {
            nameList.add(o.getKey());
            patternList.add(o.getValue());
        }
    }

    /**
     * Returns SUCCESS only if every stage passes. Each loop also tests resultState, so once one
     * stage fails, the later stages do no work.
     */
    public final ValidateResult validate(Map<String, String> parameters) {
        ValidateResult result = new ValidateResult();
        result.resultState = ValidateState.SUCCESS;
        // A defined rule fails whether the value is absent or does not match, and the result is
        // NOT_APPLICABLE rather than an argument error.
        for (int i = 0; i < definedNames.size() && result.resultState == ValidateState.SUCCESS; i++) {
            String parameValue = parameters.get(definedNames.get(i));
            if (null == parameValue || !matches2(definedPatterns.get(i), parameValue)) {
                setResult(result, ValidateState.NOT_APPLICABLE, definedNames.get(i));
                break;
            }
        }

        ValidateState absence = ValidateState.ARGUMENT_ABSENCE;
        ValidateState illegal = ValidateState.ILLEGAL_ARGUMENT_VALUE;

        Set<String> paramNameSet = parameters.keySet();
        for (int i = 0; i < requiredNames.size()
                && result.resultState == ValidateState.SUCCESS; i++) {
            boolean needValidate = true;
            if (!paramNameSet.contains(requiredNames.get(i))) {
                // When SLD_BODY is supplied, a missing LAYERS or STYLES is accepted and its
                // pattern check is skipped; any other absent required name gives ARGUMENT_ABSENCE.
                if ((requiredNames.get(i).equals("LAYERS") || requiredNames.get(i).equals("STYLES"))
                        && paramNameSet.contains("SLD_BODY")) {
                    needValidate = false;
                } else {
                    setResult(result, absence, requiredNames.get(i));
                    break;
                }
            }
            if (needValidate) {
                String parameValue = parameters.get(requiredNames.get(i));
                if (null == parameValue || !matches2(requiredPatterns.get(i), parameValue)) {
                    setResult(result, illegal, requiredNames.get(i));
                    break;
                }
            }

        }
        // Absent optional names receive their default in the parameters map, and the pattern is
        // not checked against that default.
        for (int i = 0; i < optionalNames.size() && result.resultState == ValidateState.SUCCESS; i++) {
            if (!paramNameSet.contains(optionalNames.get(i))) {
                parameters.put(optionalNames.get(i), defaultValues.get(i));
                continue;
            }
            String parameValue = parameters.get(optionalNames.get(i));
            if (null == parameValue || !matches2(optionalPatterns.get(i), parameValue)) {
                // With the replace flag set, an invalid value is silently overwritten by the
                // default instead of failing validation.
                if (!replaceInvalidFlags.get(i)) {
                    setResult(result, illegal, optionalNames.get(i));
                    break;
                } else {
                    parameters.put(optionalNames.get(i), defaultValues.get(i));
                }
            }
        }
        return result;
    }

    private void setResult(ValidateResult result, ValidateState resultState, String parameterName) {
        result.resultState = resultState;
        result.parameterName = parameterName;
    }

    /**
     * matches() requires the whole string to match, so patterns need no anchors to reject partial
     * matches.
     */
    private boolean matches2(Pattern pattern, String content) {
        Matcher matcher = pattern.matcher(content);
        return matcher.matches();
    }
}
