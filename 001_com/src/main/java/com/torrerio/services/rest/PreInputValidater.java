package com.torrerio.services.rest;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数的预校验：按名称指定的校验器校验参数值，并校验参数值能否转换为指定的类型（Boolean、数值）。
 */
public class PreInputValidater {

    /** 单个参数值的校验器 */
    public interface InputElementValidater {
        boolean check(String input);
    }

    /** 参数未通过校验 */
    public static class PreInputValidateFailedException extends Exception {
        private static final long serialVersionUID = 1L;

        public PreInputValidateFailedException(String message) {
            super(message);
        }
    }

    /**
     * Keyed by parameter name; adding a validater under a name already taken replaces the old one.
     */
    private Map<String, InputElementValidater> validaters = new HashMap<String, InputElementValidater>();

    public PreInputValidater addValidaterByName(String name, InputElementValidater validater) {
        validaters.put(name, validater);
        return this;
    }

    /**
     * 校验各参数：有同名校验器的用校验器校验，在类型映射中的须能转换为该类型。
     *
     * @param elementTypes 参数名到类型的映射，可为 null
     * @param inputs 参数名到参数值的映射，可为 null
     */
    public void check(Map<String, ? extends Class> elementTypes, Map<String, String> inputs)
            throws PreInputValidateFailedException {
        if (inputs == null) {
            return;
        }
        for (Map.Entry<String, String> input : inputs.entrySet()) {
            String name = input.getKey();
            String value = input.getValue();
            // A null value passes, since there is nothing to check or convert.
            if (value == null) {
                continue;
            }
            InputElementValidater validater = validaters.get(name);
            // The validater sees the raw value.
            if (validater != null && !validater.check(value)) {
                // The message is name=value, e.g. "count=abc".
                throw new PreInputValidateFailedException(name + "=" + value);
            }
            Class type = elementTypes == null ? null : elementTypes.get(name);
            // The type check sees the value trimmed, so " 7 " passes as an int.
            if (type != null && !isValueOf(type, value.trim())) {
                throw new PreInputValidateFailedException(name + "=" + value);
            }
        }
    }

    private static boolean isValueOf(Class type, String value) {
        try {
            if (type == Boolean.class || type == boolean.class) {
                // Only true and false, in any case, pass; "1" and "yes" fail.
                return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
            } else if (type == Integer.class || type == int.class) {
                // Parsing checks the range too: "3000000000" fails for int, and "40000" fails for
                // short.
                Integer.parseInt(value);
            } else if (type == Long.class || type == long.class) {
                Long.parseLong(value);
            } else if (type == Double.class || type == double.class) {
                Double.parseDouble(value);
            } else if (type == Float.class || type == float.class) {
                Float.parseFloat(value);
            } else if (type == Short.class || type == short.class) {
                Short.parseShort(value);
            }
            // Types not listed here, String included, always pass.
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
