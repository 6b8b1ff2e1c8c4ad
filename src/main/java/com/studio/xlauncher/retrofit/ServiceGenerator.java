package com.studio.xlauncher.retrofit;

import android.text.TextUtils;

import com.studio.xlauncher.Constant;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the backend (RxJava 1 call adapter, Gson converter).
 * The base URL is Constant.SERVER_URL unless the system property "xlauncher.server.url" names
 * another server (runs and tests point it at a local stand-in).
 */
public class ServiceGenerator {

    private static final String tag = "ServiceGenerator";

    /**
     * System property that overrides the base URL, e.g. "http://127.0.0.1:8080/XStewardWeb/".
     */
    public static final String PROPERTY_SERVER_URL = "xlauncher.server.url";

    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    private ServiceGenerator() {
    }

    /**
     * The property is read on every call, so a change takes effect for the next service created.
     * Retrofit needs the base URL to end with "/".
     */
    public static String getBaseUrl() {
        String url = System.getProperty(PROPERTY_SERVER_URL);
        if (TextUtils.isEmpty(url)) {
            url = Constant.SERVER_URL;
        }
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        return url;
    }

    public static <S> S createService(Class<S> serviceClass) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        return retrofit.create(serviceClass);
    }
}
