package com.calnotix.audiorecord.network;

import com.calnotix.audiorecord.interceptor.BaseUrlManagerInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit that ApiService runs on. The host of each call is chosen by
 * BaseUrlManagerInterceptor from its BASE header, so the base URL here is only a placeholder.
 */
public class NetWorkUtils {

    /**
     * Each call builds a new client and Retrofit, each with its own connection pool.
     */
    public static Retrofit getNetUtil() {
        // Without this interceptor every call would go to the localhost placeholder. Timeouts are
        // 30 s to connect and 60 s per read or write.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new BaseUrlManagerInterceptor())
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl("http://localhost/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
