/*
 * Builds a pinyin spelling of a string one char at a time with pinyin4j. Each char with a reading
 * becomes its first toneless lower-case reading; any other char, such as a Latin letter or a
 * digit, is copied unchanged.
 */
package me.onehome.app.common.select_country.widget;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns Chinese characters into toneless lower-case pinyin (first reading); other characters
 * pass through unchanged.
 */
public class PinYin {
    public static String getPinYin(String input) {
        // A new format object is built on every call.
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder sb = new StringBuilder();
        // Works on single UTF-16 chars; input must not be null.
        for (char c : input.toCharArray()) {
            String[] pinyins = null;
            try {
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            // A null or empty array means the char has no reading, so the char itself is kept. A
            // char with several readings always uses the first; for example, 北京 gives beijing.
            if (pinyins != null && pinyins.length > 0) {
                sb.append(pinyins[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
