// Stand-in for com.lljjcoder.bean.DistrictBean of citypicker, which no registry serves.
package com.lljjcoder.bean;

public class DistrictBean {
    private final String id;
    private final String name;

    public DistrictBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
