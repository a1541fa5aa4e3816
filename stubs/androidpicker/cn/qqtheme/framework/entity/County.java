package cn.qqtheme.framework.entity;

/** Stand-in for AndroidPicker's County: the third level of an address. */
public class County extends Area {
    public County() {
    }

    public County(String areaName) {
        super(areaName);
    }
}
