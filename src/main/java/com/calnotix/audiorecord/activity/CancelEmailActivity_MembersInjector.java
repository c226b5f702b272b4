/*
 * Dagger members injector for CancelEmailActivity. Each injectMembers call takes one NetWorkModle
 * from the provider and assigns it to the activity's @Inject field netWorkModle, and create is the
 * static factory for the injector.
 */
package com.calnotix.audiorecord.activity;

import com.calnotix.audiorecord.network.NetWorkModle;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CancelEmailActivity_MembersInjector implements MembersInjector<CancelEmailActivity> {
  private final Provider<NetWorkModle> netWorkModleProvider;

  public CancelEmailActivity_MembersInjector(Provider<NetWorkModle> netWorkModleProvider) {
    this.netWorkModleProvider = netWorkModleProvider;
  }

  public static MembersInjector<CancelEmailActivity> create(
      Provider<NetWorkModle> netWorkModleProvider) {
    return new CancelEmailActivity_MembersInjector(netWorkModleProvider);
  }

  @Override
  public void injectMembers(CancelEmailActivity instance) {
    injectNetWorkModle(instance, netWorkModleProvider.get());
  }

  public static void injectNetWorkModle(CancelEmailActivity instance, NetWorkModle netWorkModle) {
    // Direct assignment works only because the field has no private modifier and this class shares
    // its package.
    instance.netWorkModle = netWorkModle;
  }
}
