/*
 * Rejects query attribute text that matches any forbidden expression the server has configured.
 * The configuration lives in two static fields set through the setters. filterSQL checks those
 * fields, refuses any text containing ';', splits the ';'-separated filter list and passes the
 * text to filterString. filterString turns each filter into a regex and signals a match by
 * returning an empty string, and filterSQL then throws IllegalArgumentException.
 */
package com.torrerio.services.util;

/**
 * 对查询中的属性输入进行过滤的工具类
 */
public class SQLStrFilterUtils {

    /**
     * Off by default, so filterSQL returns every input unchanged until it is enabled.
     */
    public static boolean queryFilterEnabled = false;
    /**
     * Filters are separated by ';'; whitespace inside a filter is stripped before matching.
     */
    public static String queryFilterString = "";


    public static void setQueryFilterEnabled(boolean queryFilterEnabled) {
        SQLStrFilterUtils.queryFilterEnabled = queryFilterEnabled;
    }

    public static void setQueryFilterString(String queryFilterString) {
        SQLStrFilterUtils.queryFilterString = queryFilterString;
    }

    public static String filterSQL(String SQLStr) {
        if (!queryFilterEnabled || SQLStr == null || SQLStr.equals(""))
            return SQLStr;
        String qfilterString[];
        // A semicolon is refused outright, before any filter is consulted.
        if (SQLStr.contains(";"))
            throw new IllegalArgumentException("AttributeFilter contains the illegal characters or expressions the server specified");
        if (queryFilterString == null)
            return SQLStr;
        qfilterString = queryFilterString.split(";");
        if (qfilterString.length <= 0)
            return SQLStr;
        String retStr = filterString(SQLStr, qfilterString);
        // The empty string is filterString's match signal, not a filtered value.
        if ("".equals(retStr))
            throw new IllegalArgumentException("AttributeFilter contains the illegal characters or expressions the server specified");
        return retStr;
    }

    public static String filterString(String strIn, String[] filterStrings) {
        // Matching is case-insensitive, and the original strIn, not the lowercased copy, is
        // returned when nothing matches.
        String SQLStrTmp = strIn.toLowerCase();
        if (filterStrings == null) return strIn;
        // Padding with spaces lets a word at the very start or end reach the whitespace boundary,
        // e.g. "or 1" becomes " or 1 ".
        SQLStrTmp = " " + SQLStrTmp + " ";
        String qFilter;
        StringBuffer sb;
        for (int i = 0; i < filterStrings.length; i++) {
            qFilter = filterStrings[i].replaceAll("\\s", "");
            qFilter = qFilter.toLowerCase();
            if ("".equals(qFilter))
                continue;
            char[] qFilterChs = qFilter.toCharArray();
            sb = new StringBuffer("[[\\*+-/<>%!=]|\\s{1,}]");
            String strTmp = "";
            // Filters of three or more characters that contain an operator are matched one
            // character at a time with optional whitespace between, so "1=1" matches "1 = 1". A
            // '.' stands for any run of non-space characters, and brackets and '*' are escaped.
            if (qFilter.replaceAll("[\\*+-/<>%!=]", "").length() < qFilter.length() && qFilter.length() >= 3) {
                for (int j = 0; j < qFilterChs.length; j++) {
                    if ('[' == qFilterChs[j] || ']' == qFilterChs[j] || '*' == qFilterChs[j])
                        strTmp = "\\" + qFilterChs[j];
                    else if ('.' == qFilterChs[j])
                        strTmp = "\\S{1,}";
                    else strTmp = qFilterChs[j] + "";

                    if (j != qFilterChs.length - 1)
                        sb.append(strTmp).append("\\s{0,}");
                    else sb.append(strTmp).append("[[\\*+-/<>%!=]|\\s{1,}]");
                }
            } else {
                // One- or two-character filters that contain a non-word character are used
                // directly as the regex, with '*' escaped.
                if (qFilter.replaceAll("[\\*+-/<>%!=|\\W]", "").length() < qFilter.length() && qFilter.length() <= 2) {
                    if ("*".equals(qFilter))
                        sb = new StringBuffer("\\*");
                    else sb = new StringBuffer(qFilter);
                } else if (qFilter.length() >= 2 && qFilter.replaceAll("[\\*+-/<>%!=]", "").length() < qFilter.length() && qFilter.replaceAll("\\W", "").length() < qFilter.length()) {
                    sb = new StringBuffer(qFilter);
                } else {
                    // Other filters, such as plain words, must sit between boundary characters:
                    // the filter "or" matches " a or b " through " or ".
                    sb.append(qFilter).append("[[\\*+-/<>%!=]|\\s{1,}]");
                }
            }
            // A match is detected by comparing lengths before and after removing every occurrence;
            // any shrink ends the scan with "".
            int lengthBefore = SQLStrTmp.length();
            int lengthAfter = SQLStrTmp.replaceAll(sb + "", "").length();
            if (lengthBefore > lengthAfter) {
                return "";
            }
        }
        return strIn;
    }
}
