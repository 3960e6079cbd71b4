// Stand-in for com.amap.api.services.weather.LocalWeatherForecastResult of the AMap search SDK
// (com.amap.api:search). The stand-in holds no forecasts, so no such result is ever made.
package com.amap.api.services.weather;

public class LocalWeatherForecastResult {
    private LocalWeatherForecastResult() {
    }
}
