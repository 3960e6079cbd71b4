// Stand-in for com.lljjcoder.bean.CityBean of citypicker, which no registry serves.
package com.lljjcoder.bean;

import java.util.ArrayList;
import java.util.List;

public class CityBean {
    private final String id;
    private final String name;
    private final List<DistrictBean> cityList = new ArrayList<>();

    public CityBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The city's districts. */
    public List<DistrictBean> getCityList() {
        return cityList;
    }

    @Override
    public String toString() {
        return name;
    }
}
