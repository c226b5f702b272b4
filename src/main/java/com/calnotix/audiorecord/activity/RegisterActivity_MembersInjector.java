/*
 * Dagger members injector that sets RegisterActivity's package-visible netWorkModle field from a
 * provider; injectMembers pulls a fresh value from the provider on each call, and the static
 * helper lets the field be set directly.
 */
package com.calnotix.audiorecord.activity;

import com.calnotix.audiorecord.network.NetWorkModle;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RegisterActivity_MembersInjector implements MembersInjector<RegisterActivity> {
  private final Provider<NetWorkModle> netWorkModleProvider;

  public RegisterActivity_MembersInjector(Provider<NetWorkModle> netWorkModleProvider) {
    this.netWorkModleProvider = netWorkModleProvider;
  }

  public static MembersInjector<RegisterActivity> create(
      Provider<NetWorkModle> netWorkModleProvider) {
    return new RegisterActivity_MembersInjector(netWorkModleProvider);
  }

  @Override
  public void injectMembers(RegisterActivity instance) {
    // provider.get() runs on each injection, so the scope of the binding decides whether
    // activities share one instance.
    injectNetWorkModle(instance, netWorkModleProvider.get());
  }

  public static void injectNetWorkModle(RegisterActivity instance, NetWorkModle netWorkModle) {
    instance.netWorkModle = netWorkModle;
  }
}
