/*
 * Sets VerificationCodeActivity.netWorkModle from a Provider. create wraps the provider; each
 * injectMembers call takes one instance from it and assigns it through injectNetWorkModle. This
 * direct write works because the field is package-visible.
 */
package com.calnotix.audiorecord.activity;

import com.calnotix.audiorecord.network.NetWorkModle;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VerificationCodeActivity_MembersInjector implements MembersInjector<VerificationCodeActivity> {
  private final Provider<NetWorkModle> netWorkModleProvider;

  public VerificationCodeActivity_MembersInjector(Provider<NetWorkModle> netWorkModleProvider) {
    this.netWorkModleProvider = netWorkModleProvider;
  }

  public static MembersInjector<VerificationCodeActivity> create(
      Provider<NetWorkModle> netWorkModleProvider) {
    return new VerificationCodeActivity_MembersInjector(netWorkModleProvider);
  }

  @Override
  public void injectMembers(VerificationCodeActivity instance) {
    // The provider is asked again on every injection, so scoping decides whether instances are
    // shared.
    injectNetWorkModle(instance, netWorkModleProvider.get());
  }

  public static void injectNetWorkModle(VerificationCodeActivity instance,
      NetWorkModle netWorkModle) {
    instance.netWorkModle = netWorkModle;
  }
}
