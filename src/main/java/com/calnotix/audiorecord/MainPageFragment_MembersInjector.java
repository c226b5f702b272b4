/*
 * Sets MainPageFragment's netWorkModle field from a provider. The constructor and create only
 * capture the provider, and each injectMembers call asks it for a value, so whether fragments
 * share one instance depends on that provider.
 */
package com.calnotix.audiorecord;

import com.calnotix.audiorecord.network.NetWorkModle;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainPageFragment_MembersInjector implements MembersInjector<MainPageFragment> {
  private final Provider<NetWorkModle> netWorkModleProvider;

  public MainPageFragment_MembersInjector(Provider<NetWorkModle> netWorkModleProvider) {
    this.netWorkModleProvider = netWorkModleProvider;
  }

  public static MembersInjector<MainPageFragment> create(
      Provider<NetWorkModle> netWorkModleProvider) {
    return new MainPageFragment_MembersInjector(netWorkModleProvider);
  }

  @Override
  public void injectMembers(MainPageFragment instance) {
    injectNetWorkModle(instance, netWorkModleProvider.get());
  }

  public static void injectNetWorkModle(MainPageFragment instance, NetWorkModle netWorkModle) {
    instance.netWorkModle = netWorkModle;
  }
}
