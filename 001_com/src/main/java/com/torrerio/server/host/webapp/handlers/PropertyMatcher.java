/*
 * Checks that JVM system properties meet the requirements declared by a PropertyRequirements
 * annotation. The match method takes names and patterns as parallel arrays and first validates
 * their shape. It then reads each named property and requires a full regular-expression match
 * against the pattern at the same index. Misconfigured requirements raise MatchPropertyException
 * with a localized message. A property that is unset or does not match raises
 * MatchPropertyFailedException, which carries the name, value and pattern.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.services.util.ResourceManager;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public final class PropertyMatcher {
    /**
     * Supplies the localized configuration-error messages; where a single pair is at fault, its
     * index is passed as the message argument.
     */
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.host.webapp.Handlers");

    public static void match(PropertyRequirements requirements) throws MatchPropertyException,
            MatchPropertyFailedException {
        if (requirements == null) {
            return;
        }
        String[] names = requirements.names();
        String[] patterns = requirements.patterns();
        // A null annotation, or one with both arrays empty, imposes no requirement; if only one
        // array is empty, that is a configuration error.
        if (ArrayUtils.isEmpty(names) && ArrayUtils.isEmpty(patterns)) {
            return;
        }
        if (ArrayUtils.isEmpty(names)) {
            throw new MatchPropertyException(resourceManager.getMessage("PropertyMatcher.match.emptyNames"));
        }
        if (ArrayUtils.isEmpty(patterns)) {
            throw new MatchPropertyException(resourceManager.getMessage("PropertyMatcher.match.emptyPatterns"));
        }
        if (names.length != patterns.length) {
            throw new MatchPropertyException(resourceManager.getMessage("PropertyMatcher.match.invalidCount"));
        }
        // Pairs are checked in order and the first problem ends the loop, so a later malformed
        // pair is not reported while an earlier one fails.
        for (int i = 0; i < names.length; i++) {
            if (StringUtils.isEmpty(names[i])) {
                throw new MatchPropertyException(resourceManager.getMessage(
                        "PropertyMatcher.match.emptyName", new Integer[] { i }));
            }
            if (StringUtils.isEmpty(patterns[i])) {
                throw new MatchPropertyException(resourceManager.getMessage(
                        "PropertyMatcher.match.emptyPattern", new Integer[] { i }));
            }
            String value = System.getProperty(names[i]);
            try {
                // Pattern.matches needs the whole value to match: pattern 1\.8.* accepts value
                // 1.8.0_292, but pattern 1\.8 rejects it.
                if (value == null || !Pattern.matches(patterns[i], value)) {
                    throw new MatchPropertyFailedException(names[i], value, patterns[i]);
                }
            } catch (PatternSyntaxException e) {
                throw new MatchPropertyException(resourceManager.getMessage(
                        "PropertyMatcher.match.invalidPattern", new Integer[] { i }), e);
            }
        }
    }

    public static class MatchPropertyException extends Exception {
        private static final long serialVersionUID = -3265313709452184454L;

        public MatchPropertyException(String message) {
            super(message);
        }

        public MatchPropertyException(String message, PatternSyntaxException e) {
            super(message, e);
        }
    }

    public static class MatchPropertyFailedException extends Exception {
        private static final long serialVersionUID = 6737633747391646221L;
        private String name;
        private String value;
        private String pattern;

        public MatchPropertyFailedException(String name, String value, String pattern) {
            this.name = name;
            this.value = value;
            this.pattern = pattern;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public String getPattern() {
            return pattern;
        }

    }

}
