package com.calnotix.audiorecord;

import com.calnotix.audiorecord.network.NetWorkModle;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger member injector: sets toRecordnext.netWorkModle from the provider. It assigns the field
 * directly, so that field must not be private.
 */
public final class toRecordnext_MembersInjector implements MembersInjector<toRecordnext> {
  private final Provider<NetWorkModle> netWorkModleProvider;

  public toRecordnext_MembersInjector(Provider<NetWorkModle> netWorkModleProvider) {
    this.netWorkModleProvider = netWorkModleProvider;
  }

  public static MembersInjector<toRecordnext> create(Provider<NetWorkModle> netWorkModleProvider) {
    return new toRecordnext_MembersInjector(netWorkModleProvider);
  }

  @Override
  public void injectMembers(toRecordnext instance) {
    // get() is called on every injection, so the provider's scope decides whether instances are
    // shared.
    injectNetWorkModle(instance, netWorkModleProvider.get());
  }

  /**
   * Static so a caller holding a NetWorkModle can set it without a provider.
   */
  public static void injectNetWorkModle(toRecordnext instance, NetWorkModle netWorkModle) {
    instance.netWorkModle = netWorkModle;
  }
}
