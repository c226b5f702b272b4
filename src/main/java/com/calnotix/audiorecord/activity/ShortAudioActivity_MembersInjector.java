/*
 * Dagger members injector for ShortAudioActivity that copies a NetWorkModle from its provider into
 * the activity's package-visible netWorkModle field whenever injectMembers runs.
 */
package com.calnotix.audiorecord.activity;

import com.calnotix.audiorecord.network.NetWorkModle;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShortAudioActivity_MembersInjector implements MembersInjector<ShortAudioActivity> {
  private final Provider<NetWorkModle> netWorkModleProvider;

  public ShortAudioActivity_MembersInjector(Provider<NetWorkModle> netWorkModleProvider) {
    this.netWorkModleProvider = netWorkModleProvider;
  }

  public static MembersInjector<ShortAudioActivity> create(
      Provider<NetWorkModle> netWorkModleProvider) {
    return new ShortAudioActivity_MembersInjector(netWorkModleProvider);
  }

  @Override
  public void injectMembers(ShortAudioActivity instance) {
    injectNetWorkModle(instance, netWorkModleProvider.get());
  }

  public static void injectNetWorkModle(ShortAudioActivity instance,
      NetWorkModle netWorkModle) {
    // Plain field assignment, so the field must not be private for this class to compile.
    instance.netWorkModle = netWorkModle;
  }
}
