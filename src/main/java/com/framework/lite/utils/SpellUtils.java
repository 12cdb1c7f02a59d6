/*
 * Converts text by looking it up in PinyinDictionary and joining each entry's target when its type
 * is 2, or its source otherwise, then lowercasing the joined string.
 */
package com.framework.lite.utils;

import java.util.ArrayList;

/**
 * 将输入文本转换为拼音
 */
public class SpellUtils {

    /**
     * 最终对应的所有的拼音结果
     *
     * @param input 输入文本
     */
    public static String getSpell(String input) {
        ArrayList<PinyinDictionary.PinyinEntry> pinyinEntries = PinyinDictionary.getInstance().get(input);
        StringBuilder spell = new StringBuilder();
        if (pinyinEntries != null && pinyinEntries.size() > 0) {
            for (PinyinDictionary.PinyinEntry entry : pinyinEntries) {
                if (2 == entry.type) {
                    spell.append(entry.target);
                } else {
                    spell.append(entry.source);
                }
            }
        }
        // Lowercasing uses the default locale; a null or empty lookup result yields an empty
        // string.
        return spell.toString().toLowerCase();
    }


}
