// Stand-in for com.amap.api.services.weather.WeatherSearchQuery of the AMap search SDK (com.amap.api:search).
package com.amap.api.services.weather;

public class WeatherSearchQuery {
    public static final int WEATHER_TYPE_LIVE = 1;
    public static final int WEATHER_TYPE_FORECAST = 2;

    private final String city;
    private final int type;

    /** city: a city name ("北京" or "北京市") or its adcode. */
    public WeatherSearchQuery(String city, int type) {
        this.city = city;
        this.type = type;
    }

    public String getCity() {
        return city;
    }

    public int getType() {
        return type;
    }
}
