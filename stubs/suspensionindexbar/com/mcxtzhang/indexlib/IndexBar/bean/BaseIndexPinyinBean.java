/*
 * Has no BaseIndexBean parent, suspension methods or isNeedToPinyin, unlike the library's class,
 * so both index fields are kept here.
 */
package com.mcxtzhang.indexlib.IndexBar.bean;

/**
 * Stand-in for SuspensionIndexBar's BaseIndexPinyinBean: an item indexed by the pinyin of its
 * target text (baseIndexPinyin) and the index letter it falls under (baseIndexTag, "A"-"Z" or "#"),
 * both filled in by IndexBarDataHelperImpl.
 */
public abstract class BaseIndexPinyinBean {
    private String baseIndexPinyin;
    private String baseIndexTag;

    /** The text to index by. */
    public abstract String getTarget();

    public String getBaseIndexPinyin() {
        return baseIndexPinyin;
    }

    public void setBaseIndexPinyin(String baseIndexPinyin) {
        this.baseIndexPinyin = baseIndexPinyin;
    }

    public String getBaseIndexTag() {
        return baseIndexTag;
    }

    public void setBaseIndexTag(String baseIndexTag) {
        this.baseIndexTag = baseIndexTag;
    }
}
