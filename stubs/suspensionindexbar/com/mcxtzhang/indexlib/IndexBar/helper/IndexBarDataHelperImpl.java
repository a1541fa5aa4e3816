/*
 * Unlike the library's class, it pinyins every item, with no isNeedToPinyin check, through ICU's
 * transliterator rather than the library's own converter. It has no sorting methods. A null target
 * becomes an empty pinyin and so the tag "#".
 */
package com.mcxtzhang.indexlib.IndexBar.helper;

import android.icu.text.Transliterator;

import java.util.List;
import java.util.Locale;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

/**
 * Stand-in for SuspensionIndexBar's IndexBarDataHelperImpl: convert() writes each item's target
 * as upper-case pinyin (Chinese characters through ICU's Han-Latin transliteration, other
 * characters kept, spaces dropped), fillInexTag() writes its first letter, or "#" when that is not
 * A-Z.
 */
public class IndexBarDataHelperImpl {
    private static Transliterator transliterator;

    private static synchronized String pinyin(String text) {
        if (transliterator == null) transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        return transliterator.transliterate(text).replaceAll("\\s+", "").toUpperCase(Locale.ROOT);
    }

    public IndexBarDataHelperImpl convert(List<? extends BaseIndexPinyinBean> data) {
        if (data == null) return this;
        for (BaseIndexPinyinBean bean : data) {
            String target = bean.getTarget();
            bean.setBaseIndexPinyin(pinyin(target == null ? "" : target));
        }
        return this;
    }

    public IndexBarDataHelperImpl fillInexTag(List<? extends BaseIndexPinyinBean> data) {
        if (data == null) return this;
        for (BaseIndexPinyinBean bean : data) {
            String pinyin = bean.getBaseIndexPinyin();
            char first = pinyin == null || pinyin.isEmpty() ? '#' : pinyin.charAt(0);
            bean.setBaseIndexTag(first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#");
        }
        return this;
    }
}
