/*
 * Supplies ApiService by resolving Retrofit from its Provider and then calling
 * ServiceModule.getServiceApi. get(), provideInstance and proxyGetServiceApi all lead to that
 * call.
 */
package com.calnotix.audiorecord.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ServiceModule_GetServiceApiFactory implements Factory<ApiService> {
  private final ServiceModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ServiceModule_GetServiceApiFactory(ServiceModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ApiService get() {
    return provideInstance(module, retrofitProvider);
  }

  public static ApiService provideInstance(ServiceModule module,
      Provider<Retrofit> retrofitProvider) {
    // Retrofit is fetched on every get(), even though the module returns its cached ApiService
    // after the first call.
    return proxyGetServiceApi(module, retrofitProvider.get());
  }

  public static ServiceModule_GetServiceApiFactory create(ServiceModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ServiceModule_GetServiceApiFactory(module, retrofitProvider);
  }

  public static ApiService proxyGetServiceApi(ServiceModule instance, Retrofit retrofit) {
    // A null from the module becomes a NullPointerException with this message instead of being
    // handed to dependents.
    return Preconditions.checkNotNull(instance.getServiceApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
