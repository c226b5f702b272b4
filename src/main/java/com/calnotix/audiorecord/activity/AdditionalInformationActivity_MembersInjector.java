/*
 * Dagger members injector that fills AdditionalInformationActivity's netWorkModle field from a
 * Provider. create builds the injector, and injectMembers takes one value from the provider per
 * call. injectNetWorkModle writes the field directly, so the field must be visible from this
 * package.
 */
package com.calnotix.audiorecord.activity;

import com.calnotix.audiorecord.network.NetWorkModle;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AdditionalInformationActivity_MembersInjector implements MembersInjector<AdditionalInformationActivity> {
  private final Provider<NetWorkModle> netWorkModleProvider;

  public AdditionalInformationActivity_MembersInjector(Provider<NetWorkModle> netWorkModleProvider) {
    this.netWorkModleProvider = netWorkModleProvider;
  }

  public static MembersInjector<AdditionalInformationActivity> create(
      Provider<NetWorkModle> netWorkModleProvider) {
    return new AdditionalInformationActivity_MembersInjector(netWorkModleProvider);
  }

  @Override
  public void injectMembers(AdditionalInformationActivity instance) {
    // Calls get() again on each injection; whether the instances are shared depends on the
    // provider's scope.
    injectNetWorkModle(instance, netWorkModleProvider.get());
  }

  public static void injectNetWorkModle(AdditionalInformationActivity instance,
      NetWorkModle netWorkModle) {
    instance.netWorkModle = netWorkModle;
  }
}
