/*
 * Turns text into per-character entries using pinyin4j. One shared instance holds one output
 * format: uppercase pinyin without tones. get walks the input one char at a time, so each entry
 * stands for exactly one UTF-16 char.
 */
package com.framework.lite.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Splits text into entries: a Chinese character becomes a pinyin entry (type 2, its pinyin in
 * target), any other character a latin entry (type 1) holding itself in source.
 */
public class PinyinDictionary {

    public static class PinyinEntry {
        public int type;
        public String source;
        public String target;
    }

    private static final PinyinDictionary instance = new PinyinDictionary();

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinDictionary() {
        // A character read zhong1 comes back as ZHONG.
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static PinyinDictionary getInstance() {
        return instance;
    }

    public ArrayList<PinyinEntry> get(String input) {
        ArrayList<PinyinEntry> entries = new ArrayList<>();
        // Null input gives an empty list, and so does an empty string.
        if (input == null) {
            return entries;
        }
        for (char c : input.toCharArray()) {
            PinyinEntry entry = new PinyinEntry();
            entry.source = String.valueOf(c);
            entry.type = 1;
            try {
                // For a character with several readings, only the first one listed is kept. A null
                // or empty array leaves the entry as type 1 with target null.
                String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
                if (pinyin != null && pinyin.length > 0) {
                    entry.type = 2;
                    entry.target = pinyin[0];
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // the format above is a valid one
            }
            entries.add(entry);
        }
        return entries;
    }
}
