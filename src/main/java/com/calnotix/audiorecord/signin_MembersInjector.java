/*
 * Dagger members injector for signin: injectMembers takes one NetWorkModle from the provider given
 * to the constructor or to create and assigns it to the instance's netWorkModle field.
 */
package com.calnotix.audiorecord;

import com.calnotix.audiorecord.network.NetWorkModle;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class signin_MembersInjector implements MembersInjector<signin> {
  private final Provider<NetWorkModle> netWorkModleProvider;

  public signin_MembersInjector(Provider<NetWorkModle> netWorkModleProvider) {
    this.netWorkModleProvider = netWorkModleProvider;
  }

  public static MembersInjector<signin> create(Provider<NetWorkModle> netWorkModleProvider) {
    return new signin_MembersInjector(netWorkModleProvider);
  }

  @Override
  public void injectMembers(signin instance) {
    injectNetWorkModle(instance, netWorkModleProvider.get());
  }

  /**
   * Static, so the field can be set with a ready value and no provider.
   */
  public static void injectNetWorkModle(signin instance, NetWorkModle netWorkModle) {
    instance.netWorkModle = netWorkModle;
  }
}
