/*
 * Sets the netWorkModle field of an UpdataFragment from a Dagger Provider. create wraps the
 * provider, and each injectMembers call takes one value from it and hands it to
 * injectNetWorkModle, which assigns the field directly.
 */
package com.calnotix.audiorecord;

import com.calnotix.audiorecord.network.NetWorkModle;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UpdataFragment_MembersInjector implements MembersInjector<UpdataFragment> {
  private final Provider<NetWorkModle> netWorkModleProvider;

  public UpdataFragment_MembersInjector(Provider<NetWorkModle> netWorkModleProvider) {
    this.netWorkModleProvider = netWorkModleProvider;
  }

  public static MembersInjector<UpdataFragment> create(
      Provider<NetWorkModle> netWorkModleProvider) {
    return new UpdataFragment_MembersInjector(netWorkModleProvider);
  }

  @Override
  public void injectMembers(UpdataFragment instance) {
    // get is called on every injection, so whether fragments share one NetWorkModle depends on the
    // provider.
    injectNetWorkModle(instance, netWorkModleProvider.get());
  }

  public static void injectNetWorkModle(UpdataFragment instance, NetWorkModle netWorkModle) {
    instance.netWorkModle = netWorkModle;
  }

}
