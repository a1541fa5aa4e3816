package cn.qqtheme.framework.entity;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for AndroidPicker's Province: an Area with its cities. */
public class Province extends Area {
    private List<City> cities = new ArrayList<>();

    public Province() {
    }

    public Province(String areaName) {
        super(areaName);
    }

    public List<City> getCities() {
        return cities;
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
    }
}
