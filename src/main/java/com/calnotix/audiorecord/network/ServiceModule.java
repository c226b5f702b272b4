/*
 * Dagger module that supplies one Retrofit and one ApiService created from it. Each is built on
 * first request and then reused by this module instance.
 */
package com.calnotix.audiorecord.network;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import retrofit2.Retrofit;

@Module
public class ServiceModule {
    private final Context mContext;
    private ApiService apiService;
    private Retrofit retrofit;

    public ServiceModule(Context context) {
        this.mContext = context;
    }

    @Singleton
    @Provides
    public Retrofit provideRetrofit() {
        // The lock is on the class object, so it is shared by every ServiceModule, while the
        // cached fields belong to each instance.
        synchronized (ServiceModule.class) {
            if (retrofit == null) {
                retrofit = NetWorkUtils.getNetUtil();
            }
        }
        return retrofit;
    }

    @Singleton
    @Provides
    public ApiService getServiceApi(Retrofit retrofit) {
        synchronized (ServiceModule.class) {
            if (apiService == null) {
                // Uses the injected Retrofit parameter, not the field. After the first call, later
                // parameters are ignored and the cached service is returned.
                apiService = retrofit.create(ApiService.class);
            }
        }
        return apiService;
    }
}
