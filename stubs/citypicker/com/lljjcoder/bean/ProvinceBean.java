// Stand-in for com.lljjcoder.bean.ProvinceBean of citypicker, which no registry serves.
package com.lljjcoder.bean;

import java.util.ArrayList;
import java.util.List;

public class ProvinceBean {
    private final String id;
    private final String name;
    private final List<CityBean> cityList = new ArrayList<>();

    public ProvinceBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<CityBean> getCityList() {
        return cityList;
    }

    @Override
    public String toString() {
        return name;
    }
}
