package com.rt.printerlibrary.enumerate;

/** Stand-in for the Rongta printer SDK's on/off/leave-as-is switch of a text setting. */
public enum SettingEnum {
    Enable, Disable, NoSetting
}
