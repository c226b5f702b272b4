/*
 * Supplies Retrofit by calling ServiceModule.provideRetrofit. get(), provideInstance and
 * proxyProvideRetrofit all end in that call, so caching rests with the module.
 */
package com.calnotix.audiorecord.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.Retrofit;

public final class ServiceModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final ServiceModule module;

  public ServiceModule_ProvideRetrofitFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public Retrofit get() {
    return provideInstance(module);
  }

  public static Retrofit provideInstance(ServiceModule module) {
    return proxyProvideRetrofit(module);
  }

  public static ServiceModule_ProvideRetrofitFactory create(ServiceModule module) {
    return new ServiceModule_ProvideRetrofitFactory(module);
  }

  public static Retrofit proxyProvideRetrofit(ServiceModule instance) {
    // A null from the module fails here with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.provideRetrofit(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
