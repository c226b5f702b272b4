/*
 * Builds the AppComponent once, under a lock on the class, and returns that same instance on every
 * later call.
 */
package com.calnotix.audiorecord.component;

import android.content.Context;

import com.calnotix.audiorecord.module.AppModule;
import com.calnotix.audiorecord.network.ServiceModule;

/**
 * 描述： 组件管理类
 */
public class ComponentManager {

    private static AppComponent appComponent;

    //单例模式的组件
    public static AppComponent  getAppComponent(Context context){
        synchronized (ComponentManager.class){
            if (appComponent == null) {
                // Only the first caller's context reaches the two modules; contexts passed on
                // later calls are not used.
                appComponent = DaggerAppComponent.builder()
                        .serviceModule(new ServiceModule(context))
                        .appModule(new AppModule(context))
                        .build();
            }
        }
        return appComponent;
    }



}
