package com.calnotix.audiorecord.module;

import android.content.Context;

import dagger.Module;

/**
 * The application module the component is built with; it provides nothing of its own.
 */
@Module
public class AppModule {
    private Context mContext;

    public AppModule(Context context) {
        this.mContext = context;
    }
}
