package com.torrerio.server.common;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells Chinese characters in pinyin (lower case, without tones), so that names in Chinese can
 * be used where only ASCII is taken, such as service paths. Other characters are kept.
 */
public class ChineseSpelling {

    /**
     * Shared by all callers. Its format is set only in the constructor.
     */
    private static final ChineseSpelling instance = new ChineseSpelling();

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public ChineseSpelling() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // Writes ü as v, so the pinyin stays ASCII.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static ChineseSpelling getInstance() {
        return instance;
    }

    /**
     * For example "地图/rest" gives "ditu/rest".
     */
    public String getSpelling(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            String[] spellings = null;
            try {
                // Null for a character without a pinyin reading; such characters are kept as they
                // are.
                spellings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // Such an error comes from the fixed format, not from the text, so it is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
            if (spellings != null && spellings.length > 0) {
                // A character with several readings takes the first one.
                builder.append(spellings[0]);
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
