/*
 * Builds Retrofit instances that turn interface calls into HTTP requests against a given base URL
 * and parse JSON bodies with Gson. The overloads differ in the OkHttp client they install: none,
 * an interceptor that puts a bearer token from the cached user on every request, the same
 * interceptor with a caller-supplied Gson, or a network interceptor that stops requests when there
 * is no connection. Each call builds a new client and Retrofit, so nothing is shared between the
 * instances it returns.
 */
package cn.org.nordevia.fast.network;

import android.content.Context;

import app.cache.PreferenceCache;

import cn.org.nordevia.fast.model.User;

import com.google.gson.Gson;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;

public class RetrofitHelper {

    /**
     * Used together, a cached token "abc" produces the header "Authorization: Bearer abc".
     */
    public static final String HEADER_AUTH = "Authorization";
    public static final String PRE_OF_HEADER_AUTH_VALUE = "Bearer ";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_CONTENT_TYPE_VALUE = "application/x-www-form-urlencoded";




    /**
     * Uses Retrofit's default OkHttp client, so requests carry no token and get no connectivity
     * check.
     */
    public static final synchronized Retrofit createRetrofit(final String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static final synchronized Retrofit createRetrofit(final Context context, final String baseUrl, final boolean withToken) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // The cache is read inside intercept, on every request, so a user who logs
                        // in or out after this Retrofit was built is reflected on the next call.
                        PreferenceCache preferenceCache = PreferenceCache.getInstance(context);
                        if(null != preferenceCache) {
                            User user = preferenceCache.getUser();
                            if(null != user) {
                                // addHeader appends rather than replaces, so a request that
                                // already has an Authorization header goes out with both values.
                                Request request = chain.request().newBuilder()
                                        .addHeader(HEADER_AUTH, PRE_OF_HEADER_AUTH_VALUE + user.getAccessToken())
                                        .build();
                                return chain.proceed(request);
                            } else {
                                // With no cached user the request is sent unchanged, without an
                                // Authorization header.
                                return chain.proceed(chain.request());
                            }
                        } else {
                            // Same pass-through when no cache instance is available.
                            return chain.proceed(chain.request());
                        }
                    }
                })
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
    }

    /**
     * Same token interceptor as the overload above; the supplied Gson replaces the default one
     * when response bodies are converted, so callers control its field naming and type adapters.
     */
    public static final synchronized Retrofit createRetrofit(final Context context, final String baseUrl, Gson gson) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        PreferenceCache preferenceCache = PreferenceCache.getInstance(context);
                        if(null != preferenceCache) {
                            User user = preferenceCache.getUser();
                            if(null != user) {
                                Request request = chain.request().newBuilder()
                                        .addHeader(HEADER_AUTH, PRE_OF_HEADER_AUTH_VALUE + user.getAccessToken())
                                        .build();
                                return chain.proceed(request);
                            } else {
                                return chain.proceed(chain.request());
                            }
                        } else {
                            return chain.proceed(chain.request());
                        }
                    }
                })
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();
    }


    /**
     * Adds no token; this client only refuses to send requests while the device is offline.
     */
    public static final synchronized Retrofit createRetrofit(final Context context, final String baseUrl) {

        // Created once per Retrofit and queried again on each request.
        final NetworkMonitor networkMonitor = new LiveNetworkMonitor(context);
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        if(!networkMonitor.isConnected()) {
                            // Throwing here aborts the request, and the failure reaches the Call
                            // instead of a response.
                            throw new NoNetworkException();
                        } else {
                            return chain.proceed(chain.request());
                        }
                    }
                })
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
    }
}
