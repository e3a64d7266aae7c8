/*
 * Reads and rewrites the casRealm.attributeRuleMapping entry of a Shiro INI section, whose value
 * has the form name={key=[rule,rule],key=[rule]}. The part before ={ is the CAS attribute name,
 * and the braces hold a map from attribute values to rule lists. The instance methods get or set
 * either the name or the map in the section. The static methods convert between that map and its
 * brace text. setAttributeRuleMap reuses the name already stored in the section.
 */
package com.torrerio.services.security;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.ini4j.Profile;

/**
 * 操作 CAS 配置中映射字段的工具类
 * 
 * 
 */
class CasConfigUtils {

    static final String ATTRIBUTE_RULE_MAPPING_KEY = "casRealm.attributeRuleMapping";

    private static final String ATTRIBUTE_SEPARATOR = ":"; // 属性分隔符

    Map<String, List<String>> getAttributeRuleMap(Profile.Section shiroSection) {
        Map<String, List<String>> attributeRuleMap = new HashMap<String, List<String>>();
        String attributeRuleMapping = shiroSection.get(ATTRIBUTE_RULE_MAPPING_KEY);
        if (StringUtils.isNotBlank(attributeRuleMapping)) {
            // Only the first name={...} group is read: for "a={x=[1]},b={y=[2]}" the split gives
            // "a={x=[1]" and the rest is ignored, so the closing brace that the split removed is
            // put back first.
            String[] lineMapping = StringUtils.splitByWholeSeparator(attributeRuleMapping, "},");
            if (!lineMapping[0].endsWith("}")) {
                lineMapping[0] = lineMapping[0] + "}";
            }
            // For "memberOf={admin=[r1,r2],user=[r3]}" this yields memberOf and
            // "admin=[r1,r2],user=[r3]}". Removing the braces leaves the text
            // parseAttributeRuleMap expects, which gives admin mapped to [r1, r2] and user mapped
            // to [r3].
            lineMapping = StringUtils.splitByWholeSeparator(lineMapping[0], "={");
            if (lineMapping.length > 1) {
                attributeRuleMap = parseAttributeRuleMap(StringUtils.remove(lineMapping[1], '}'));
            }
        }
        return attributeRuleMap;
    }

    String getAttributeName(Profile.Section shiroSection) {
        String attributeRuleMapping = shiroSection.get(ATTRIBUTE_RULE_MAPPING_KEY);
        if (StringUtils.isNotBlank(attributeRuleMapping)) {
            String[] lineMapping = StringUtils.splitByWholeSeparator(attributeRuleMapping, "},");
            lineMapping = StringUtils.splitByWholeSeparator(lineMapping[0], "={");
            return lineMapping[0];
        }
        return null;
    }

    void setAttributeName(Profile.Section shiroSection, String attributeName) {
        String attributeRuleMapping = shiroSection.get(ATTRIBUTE_RULE_MAPPING_KEY);
        if (StringUtils.isNotBlank(attributeRuleMapping)) {
            // Replaces only the text before ={ and keeps the mapping; a blank entry is left
            // untouched.
            int index = attributeRuleMapping.indexOf("={");
            shiroSection.put(ATTRIBUTE_RULE_MAPPING_KEY, attributeName + attributeRuleMapping.substring(index));
        }
    }

    void setAttributeRuleMap(Profile.Section shiroSection, Map<String, List<String>> attributeRuleMap) {
        StringBuilder sbReplace = new StringBuilder();
        // The stored name, then = and the brace text, rebuild the same name={...} form that
        // getAttributeRuleMap reads back.
        sbReplace.append(getAttributeName(shiroSection));
        sbReplace.append("=");
        sbReplace.append(toRepresentation(attributeRuleMap));
        shiroSection.put(ATTRIBUTE_RULE_MAPPING_KEY, sbReplace.toString());
    }

    /**
     * 将 CAS 属性与角色的映射规则转成字符串
     * 
     * @param attributeRuleMap
     * @return
     */
    public static String toRepresentation(Map<String, List<String>> attributeRuleMap) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        // A null or empty map gives "{}", and an empty rule list gives key=[]. Entry order follows
        // the map's iteration, so a HashMap may reorder keys.
        if (attributeRuleMap != null && attributeRuleMap.size() > 0) {
            for (Map.Entry<String, List<String>> entry : attributeRuleMap.entrySet()) {
                sb.append(entry.getKey());
                sb.append("=[");
                List<String> rules = entry.getValue();
                if (rules.size() == 1) {
                    sb.append(rules.get(0));
                } else if (rules.size() > 1) {
                    for (String rule : rules) {
                        sb.append(rule);
                        sb.append(",");
                    }
                    // Removes the comma after the last rule; the same is done after the last entry
                    // below, giving for example {admin=[r1,r2],user=[r3]}.
                    sb.deleteCharAt(sb.length() - 1);
                }
                sb.append("],");
            }
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * 解析字符串为属性与规则的键值对,不包含属性名
     * 
     * @param attributeRuleMapping
     * @return
     */
    public static Map<String, List<String>> parseAttributeRuleMap(String attributeRuleMapping) {
        Map<String, List<String>> attributeRuleMap = new HashMap<String, List<String>>();
        if (StringUtils.isBlank(attributeRuleMapping)) {
            return attributeRuleMap;
        }
        // Splitting on ], leaves the final entry with its closing bracket, which is removed next;
        // each entry must then contain =[ to be split into a key and its rules.
        String[] arrayLine = StringUtils.splitByWholeSeparator(attributeRuleMapping, "],");
        int lastIndex = arrayLine.length - 1;
        arrayLine[lastIndex] = StringUtils.remove(arrayLine[lastIndex], ']');

        for (String line : arrayLine) {
            // 将每一行的属性名，角色，以及角色间这三个部分分离出来
            String[] str = StringUtils.splitByWholeSeparator((line.trim()), "=[");
            // StringUtils.split drops empty tokens, so "r1,,r2" yields [r1, r2]; Arrays.asList
            // gives a fixed-size list.
            String[] attRules = StringUtils.split(str[1], ',');
            attributeRuleMap.put(str[0].trim(), Arrays.asList(attRules));
        }
        return attributeRuleMap;
    }

    /**
     * 解析字符串为属性与规则的键值对
     * 
     * @param attributeName 属性名不能为空
     * @param attributeRuleMapping
     * @return
     */
    public static Map<String, List<String>> parseAttributeRuleMap(String attributeName, String attributeRuleMapping) {
        // A blank name is rejected because it would produce keys that start with the separator
        // alone.
        if (StringUtils.isBlank(attributeName)) {
            throw new IllegalArgumentException("CasConfigUtils.parseAttributeRuleMap.attName.isBlank");
        }

        Map<String, List<String>> attributeRuleMap = new HashMap<String, List<String>>();
        Map<String, List<String>> attributeRuleMapWithoutName = parseAttributeRuleMap(attributeRuleMapping);
        Iterator<Map.Entry<String, List<String>>> ruleMappIterator = attributeRuleMapWithoutName.entrySet().iterator();
        // Keys become name:key, so with the name memberOf the key admin turns into memberOf:admin.
        String newPrefix = attributeName + ATTRIBUTE_SEPARATOR;
        while (ruleMappIterator.hasNext()) {
            Map.Entry<String, List<String>> entry = ruleMappIterator.next();
            attributeRuleMap.put(newPrefix + entry.getKey(), entry.getValue());
        }

        return attributeRuleMap;
    }

}
