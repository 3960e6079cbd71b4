// Stand-in for com.amap.api.services.weather.LocalWeatherLive of the AMap search SDK (com.amap.api:search).
package com.amap.api.services.weather;

/** The weather now in one city: weather text (e.g. "晴") and temperature in °C as text (e.g. "25"). */
public class LocalWeatherLive {
    private String city;
    private String adCode;
    private String weather;
    private String temperature;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }
}
