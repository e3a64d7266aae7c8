/*
 * Maps font names between their English form and the name the local Java runtime reports. A static
 * initializer reads every font from the local graphics environment once and fills two maps that
 * point in opposite directions. If that fails, a warning is logged and the maps stay empty, so
 * lookups return null. Both lookups strip or rebuild style words such as Bold before consulting
 * the maps.
 */
package com.torrerio.services.providers.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.services.util.LogUtil;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class MapBoxStyleFontConverter {
    private static final char SPACE = ' ';
    /**
     * English name to local name; this is a concurrent map and can be replaced through
     * setEnglishNameMapping, while the reverse map is only filled in the static initializer.
     */
    private static Map<String, String> englishNameMapping = Maps.newConcurrentMap();
    private static Map<String, String> localNameMapping = Maps.newHashMap();
    /**
     * Style words are matched case-insensitively against whole space-separated tokens, so
     * BoldItalic is recognised only when written as one token.
     */
    private static List<String> fontStyles = Lists.newArrayList("Regular", "Bold", "Italic", "BoldItalic");
    protected static LocLogger locLogger = LogUtil.getLocLogger(MapBoxStyleFontConverter.class);

    static {
        try {
            Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
            for (Font font : fonts) {
                String localName = font.getName();
                String enName = font.getFontName(Locale.ENGLISH);
                englishNameMapping.put(enName, localName);
                localNameMapping.put(localName, enName);
            }
        }catch(Exception e){
            locLogger.warn("get system fonts failed" + e.getMessage());
        }
    }

    /**
     * 根据字体的英文名获取字体的本地化名称
     */
    public static String findLocalNameByEnName(String enName) {
        // Only the last token is checked for a style: "Arial Bold" looks up "Arial", while "Arial"
        // alone is looked up as it is.
        String[] enNameWithStyle = StringUtils.split(enName, SPACE);
        String enNameStyleStr = enNameWithStyle[enNameWithStyle.length - 1];
        long count = fontStyles.stream().filter(p -> p.equalsIgnoreCase(enNameStyleStr)).count();
        if (count > 0) {
            enName = StringUtils.join(enNameWithStyle, SPACE, 0, enNameWithStyle.length - 1);
        }
        return englishNameMapping.get(enName);
    }

    /**
     * 根据字体的本地化名称获取字体的英文名称
     */
    public static String findEnNameByLocalName(String localName) {
        return findEnNameByLocalName(localName, true);
    }
    
    public static String findEnNameByLocalName(String localName,boolean enNameMustWithStyle) {
        String[] localNameWithStyle = StringUtils.split(localName, SPACE);
        List<String> styleArray = Lists.newArrayList();
        // Every token that equals a style word is collected in its canonical case and in the order
        // it appears.
        for (String name : localNameWithStyle) {
            for (String style : fontStyles) {
                if (style.equalsIgnoreCase(name)) {
                    styleArray.add(style);
                }
            }
        }
        if (styleArray.size() > 0) {
            // The family name is taken from the leading tokens, one fewer for each style word
            // found, and the styles are rejoined after it: "Arial bold" becomes "Arial Bold".
            String fontLocalName = StringUtils.join(localNameWithStyle, SPACE, 0, localNameWithStyle.length - styleArray.size());
            String fontStyleStr = StringUtils.join(styleArray.toArray(new String[styleArray.size()]), SPACE, 0, styleArray.size());
            localName = StringUtils.join(fontLocalName, SPACE, fontStyleStr);
        }
        // A name that is already an English value is kept; otherwise it is looked up as a local
        // name, which gives null when the font is unknown.
        localName = localNameMapping.containsValue(localName) ? localName : localNameMapping.get(localName);
        // With no style word and enNameMustWithStyle set, " Regular" is appended, so a name that
        // maps to "Arial" gives "Arial Regular"; passing false keeps the bare name.
        if(styleArray.size() == 0 && enNameMustWithStyle) {
            localName = StringUtils.join(localName, SPACE, "Regular");
        }
        return localName;
    }

    protected static Map<String, String> getEnglishNameMapping() {
        return englishNameMapping;
    }

    protected static void setEnglishNameMapping(Map<String, String> englishNameMapping) {
        MapBoxStyleFontConverter.englishNameMapping = englishNameMapping;
    }
}
