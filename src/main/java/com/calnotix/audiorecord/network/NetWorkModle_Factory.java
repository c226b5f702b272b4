/*
 * Supplies NetWorkModle to the dependency graph by taking an ApiService from the held Provider and
 * calling the injected constructor. get() keeps no cache, so each call creates a new NetWorkModle.
 */
package com.calnotix.audiorecord.network;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NetWorkModle_Factory implements Factory<NetWorkModle> {
  private final Provider<ApiService> apiServiceProvider;

  public NetWorkModle_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public NetWorkModle get() {
    return provideInstance(apiServiceProvider);
  }

  public static NetWorkModle provideInstance(Provider<ApiService> apiServiceProvider) {
    return new NetWorkModle(apiServiceProvider.get());
  }

  public static NetWorkModle_Factory create(Provider<ApiService> apiServiceProvider) {
    return new NetWorkModle_Factory(apiServiceProvider);
  }

  /**
   * Bypasses the Provider and builds directly from a given ApiService.
   */
  public static NetWorkModle newNetWorkModle(ApiService apiService) {
    return new NetWorkModle(apiService);
  }
}
