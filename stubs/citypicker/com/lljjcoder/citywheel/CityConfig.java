// Stand-in for com.lljjcoder.citywheel.CityConfig (+ Builder, WheelType) of citypicker, which no registry
// serves. The picker uses the texts, the wheel type, the first pick and the row count; the other
// settings are kept as set.
package com.lljjcoder.citywheel;

public class CityConfig {
    /** Pick a province; a province and city; or a province, city and district. */
    public enum WheelType { PRO, PRO_CITY, PRO_CITY_DIS }

    private final Builder builder;

    /**
     * The config reads its values straight from its builder rather than copying them, so builder
     * calls made after build() still change what an already built config returns. Citypicker's
     * CityConfig copies the builder's values when it is built.
     */
    private CityConfig(Builder builder) {
        this.builder = builder;
    }

    public String getTitle() {
        return builder.title;
    }

    public String getConfirmText() {
        return builder.confirmText;
    }

    public String getConfirmTextColorStr() {
        return builder.confirmTextColor;
    }

    public String getCancelText() {
        return builder.cancelText;
    }

    public String getCancelTextColorStr() {
        return builder.cancelTextColor;
    }

    public WheelType getWheelType() {
        return builder.wheelType;
    }

    public int getVisibleItems() {
        return builder.visibleItems;
    }

    public String getDefaultProvinceName() {
        return builder.province;
    }

    public String getDefaultCityName() {
        return builder.city;
    }

    public String getDefaultDistrict() {
        return builder.district;
    }

    public static class Builder {
        private String title = "选择地区";
        private String confirmText = "确定";
        private String confirmTextColor;
        private String cancelText = "取消";
        private String cancelTextColor;
        private WheelType wheelType = WheelType.PRO_CITY_DIS;
        private int visibleItems = 5;
        /**
         * Left unset, the first pick is null in this stub, while citypicker's CityConfig starts on
         * a built-in default province, city and district.
         */
        private String province;
        private String city;
        private String district;
        // Looks of the wheels this stand-in does not draw.
        private int titleTextSize;
        private String titleTextColor;
        private String titleBackgroundColor;
        private int confirmTextSize;
        private int cancelTextSize;
        private boolean showBackground;
        private boolean provinceCyclic;
        private boolean cityCyclic;
        private boolean districtCyclic;
        private boolean drawShadows;
        private String lineColor;
        private int lineHeight;
        private boolean showGAT;   // the picker's own list holds no Hong Kong, Macao or Taiwan anyway

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder titleTextSize(int size) {
            this.titleTextSize = size;
            return this;
        }

        public Builder titleTextColor(String color) {
            this.titleTextColor = color;
            return this;
        }

        public Builder titleBackgroundColor(String color) {
            this.titleBackgroundColor = color;
            return this;
        }

        public Builder confirTextColor(String color) {
            this.confirmTextColor = color;
            return this;
        }

        public Builder confirmText(String text) {
            this.confirmText = text;
            return this;
        }

        public Builder confirmTextSize(int size) {
            this.confirmTextSize = size;
            return this;
        }

        public Builder cancelTextColor(String color) {
            this.cancelTextColor = color;
            return this;
        }

        public Builder cancelText(String text) {
            this.cancelText = text;
            return this;
        }

        public Builder cancelTextSize(int size) {
            this.cancelTextSize = size;
            return this;
        }

        public Builder setCityWheelType(WheelType type) {
            this.wheelType = type;
            return this;
        }

        public Builder showBackground(boolean show) {
            this.showBackground = show;
            return this;
        }

        public Builder visibleItemsCount(int count) {
            this.visibleItems = count;
            return this;
        }

        /** The province picked at first. */
        public Builder province(String province) {
            this.province = province;
            return this;
        }

        public Builder city(String city) {
            this.city = city;
            return this;
        }

        public Builder district(String district) {
            this.district = district;
            return this;
        }

        public Builder provinceCyclic(boolean cyclic) {
            this.provinceCyclic = cyclic;
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            this.cityCyclic = cyclic;
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            this.districtCyclic = cyclic;
            return this;
        }

        public Builder drawShadows(boolean draw) {
            this.drawShadows = draw;
            return this;
        }

        public Builder setLineColor(String color) {
            this.lineColor = color;
            return this;
        }

        public Builder setLineHeigh(int height) {
            this.lineHeight = height;
            return this;
        }

        public Builder setShowGAT(boolean show) {
            this.showGAT = show;
            return this;
        }

        public CityConfig build() {
            return new CityConfig(this);
        }
    }
}
