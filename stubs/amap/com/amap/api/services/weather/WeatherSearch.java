// Stand-in for com.amap.api.services.weather.WeatherSearch of the AMap search SDK (com.amap.api:search),
// whose answers come from an AMap server that can't be had here. It answers from the live weather that
// a run or test hands it through putLiveWeather.
package com.amap.api.services.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class WeatherSearch {
    static final int CODE_SUCCESS = 1000;                // AMap's rCode for a result
    static final int CODE_INVALID_PARAMS = 1200;         // the service knows no such city
    static final int CODE_CLIENT_INVALID_PARAMETER = 1901; // no query, or no city in it

    private static final Map<String, LocalWeatherLive> LIVE_WEATHER = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private WeatherSearchQuery query;
    private OnWeatherSearchListener listener;

    public WeatherSearch(Context context) {
    }

    /** Makes the weather known under its city name (with or without "市") and its adcode. */
    public static synchronized void putLiveWeather(LocalWeatherLive live) {
        if (live.getCity() != null) {
            LIVE_WEATHER.put(key(live.getCity()), live);
        }
        if (live.getAdCode() != null) {
            LIVE_WEATHER.put(key(live.getAdCode()), live);
        }
    }

    /** Forgets every city's weather. */
    public static synchronized void clearLiveWeather() {
        LIVE_WEATHER.clear();
    }

    private static String key(String city) {
        String key = city.trim();
        return key.endsWith("市") ? key.substring(0, key.length() - 1) : key;
    }

    private static synchronized LocalWeatherLive findLiveWeather(String city) {
        return LIVE_WEATHER.get(key(city));
    }

    public void setQuery(WeatherSearchQuery query) {
        this.query = query;
    }

    public void setOnWeatherSearchListener(OnWeatherSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Answers on the main looper: a live query for a known city with its weather and rCode 1000; an
     * unknown city with no result and 1200; a missing city (or query) with 1901. There are no
     * forecasts: a forecast query answers with no result and 1200.
     */
    public void searchWeatherAsyn() {
        final WeatherSearchQuery asked = query;
        final OnWeatherSearchListener answerTo = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (answerTo == null) {
                    return;
                }
                boolean hasCity = asked != null && asked.getCity() != null && !asked.getCity().trim().isEmpty();
                if (hasCity && asked.getType() == WeatherSearchQuery.WEATHER_TYPE_FORECAST) {
                    answerTo.onWeatherForecastSearched(null, CODE_INVALID_PARAMS);
                } else if (!hasCity) {
                    answerTo.onWeatherLiveSearched(null, CODE_CLIENT_INVALID_PARAMETER);
                } else {
                    LocalWeatherLive live = findLiveWeather(asked.getCity());
                    if (live == null) {
                        answerTo.onWeatherLiveSearched(null, CODE_INVALID_PARAMS);
                    } else {
                        answerTo.onWeatherLiveSearched(new LocalWeatherLiveResult(live), CODE_SUCCESS);
                    }
                }
            }
        });
    }

    public interface OnWeatherSearchListener {
        void onWeatherLiveSearched(LocalWeatherLiveResult result, int rCode);

        void onWeatherForecastSearched(LocalWeatherForecastResult result, int rCode);
    }
}
