// Stand-in for com.amap.api.maps.model.CustomMapStyleOptions of the AMap 3D map SDK (com.amap.api:3dmap).
package com.amap.api.maps.model;

/** Paths of a custom style's files; the map keeps them but reads no file. */
public class CustomMapStyleOptions {
    boolean enable;
    String styleDataPath;
    String styleExtraPath;

    public CustomMapStyleOptions setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public CustomMapStyleOptions setStyleDataPath(String path) {
        this.styleDataPath = path;
        return this;
    }

    public CustomMapStyleOptions setStyleExtraPath(String path) {
        this.styleExtraPath = path;
        return this;
    }
}
