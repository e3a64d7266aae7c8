/*
 * Builds and splits the string forms used to name services: comma-separated lists through split
 * and join, and group/name pairs through getInstanceName and getFirstPart. Distribution paths pass
 * each part through one shared ChineseSpelling instance, joining two parts with a slash.
 */
package com.torrerio.server.common;

import com.google.common.base.Preconditions;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 服务相关对象的命名。
 */
public final class BeanNameUtils {

    private static final char PATH_SEPARATOR = '/';

    private static final char LIST_SEPARATOR = ',';

    private static ChineseSpelling chineseSpelling = ChineseSpelling.getInstance();

    public static String[] split(String servicesName) {
        // Null or empty input gives an empty array, and StringUtils.split drops empty tokens, so
        // a,,b yields a and b.
        return StringUtils.isEmpty(servicesName) ? ArrayUtils.EMPTY_STRING_ARRAY : StringUtils.split(servicesName,
                LIST_SEPARATOR);
    }

    public static String getDistributionPath(String instanceGroup, String serviceName) {
        return chineseSpelling.getSpelling(instanceGroup) + PATH_SEPARATOR + chineseSpelling.getSpelling(serviceName);
    }

    public static String getFirstPart(String instance) {
        int indexFirst = StringUtils.indexOf(instance, PATH_SEPARATOR);
        // Allows at most one slash: g/n yields g, while g/n/x fails with IllegalArgumentException.
        Preconditions.checkArgument(StringUtils.indexOf(instance, PATH_SEPARATOR, indexFirst + 1) == -1);
        return StringUtils.substring(instance, 0, indexFirst);
    }

    public static String[] getDistributionPath(String[] instanceNames) {
        String[] paths = new String[instanceNames.length];
        for (int i = 0, pathsLength = paths.length; i < pathsLength; i++) {
            paths[i] = chineseSpelling.getSpelling(instanceNames[i]);
        }
        return paths;
    }

    public static String getDistributionPath(String modulePath) {
        return chineseSpelling.getSpelling(modulePath);
    }

    public static String getInstanceName(String group, String name) {
        return group + PATH_SEPARATOR + name;
    }

    /**
     * join reverses split, except that empty names vanish when the result is split again.
     */
    public static String join(Iterable<? extends String> modulePath) {
        return StringUtils.join(modulePath, LIST_SEPARATOR);
    }

    public static String join(String... names) {
        return StringUtils.join(names, LIST_SEPARATOR);
    }
}
