package com.torrerio.iportal.web.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * DAO 查询辅助：关键字在模糊查询前两边加 %，查询后去掉
 */
public class DaoTool {

    /**
     * Any leading or trailing % is treated as added here, so buildKeyword and restoreKeyword must
     * stay paired.
     */
    private static final String WILDCARD = "%";

    private DaoTool() {
    }

    /**
     * 在每个不为空的关键字两边添加 %
     */
    public static void buildKeyword(String[] keywords) {
        if (keywords == null) {
            return;
        }
        for (int i = 0; i < keywords.length; i++) {
            if (StringUtils.isNotEmpty(keywords[i])) {
                // Null and empty keywords are left alone, so they never become "%%", which LIKE
                // would match against everything. The array is changed in place.
                keywords[i] = WILDCARD + keywords[i] + WILDCARD;
            }
        }
    }

    /**
     * 去除 buildKeyword 在关键字两边添加的 %
     */
    public static void restoreKeyword(String[] keywords) {
        if (keywords == null) {
            return;
        }
        for (int i = 0; i < keywords.length; i++) {
            // The length check keeps a lone "%" from reaching substring(1, 0), which would throw.
            if (StringUtils.startsWith(keywords[i], WILDCARD) && StringUtils.endsWith(keywords[i], WILDCARD)
                    && keywords[i].length() >= 2) {
                keywords[i] = keywords[i].substring(1, keywords[i].length() - 1);
            }
        }
    }
}
