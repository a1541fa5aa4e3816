package com.rt.printerlibrary.setting;

import com.rt.printerlibrary.enumerate.ESCFontTypeEnum;
import com.rt.printerlibrary.enumerate.SettingEnum;

/**
 * Stand-in for the Rongta printer SDK's style of one text command. Align is 0 left, 1 centre,
 * 2 right; a switch left at NoSetting keeps what the printer had. Both getX() and isX() exist
 * because callers use both property names from Kotlin.
 */
public class TextSetting {
    private int align = 0;
    private SettingEnum bold = SettingEnum.NoSetting;
    private SettingEnum doubleWidth = SettingEnum.NoSetting;
    private SettingEnum doubleHeight = SettingEnum.NoSetting;
    private ESCFontTypeEnum escFontType;

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public SettingEnum getBold() {
        return bold;
    }

    public SettingEnum isBold() {
        return bold;
    }

    public void setBold(SettingEnum bold) {
        this.bold = bold;
    }

    public SettingEnum getDoubleWidth() {
        return doubleWidth;
    }

    public SettingEnum isDoubleWidth() {
        return doubleWidth;
    }

    public void setDoubleWidth(SettingEnum doubleWidth) {
        this.doubleWidth = doubleWidth;
    }

    public SettingEnum getDoubleHeight() {
        return doubleHeight;
    }

    public SettingEnum isDoubleHeight() {
        return doubleHeight;
    }

    public void setDoubleHeight(SettingEnum doubleHeight) {
        this.doubleHeight = doubleHeight;
    }

    public ESCFontTypeEnum getEscFontType() {
        return escFontType;
    }

    public void setEscFontType(ESCFontTypeEnum escFontType) {
        this.escFontType = escFontType;
    }
}
