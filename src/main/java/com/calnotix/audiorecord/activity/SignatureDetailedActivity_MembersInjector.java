/*
 * Sets the network model on a SignatureDetailedActivity from a provider; each injectMembers call
 * assigns whatever the provider returns at that moment.
 */
package com.calnotix.audiorecord.activity;

import com.calnotix.audiorecord.network.NetWorkModle;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SignatureDetailedActivity_MembersInjector implements MembersInjector<SignatureDetailedActivity> {
  private final Provider<NetWorkModle> netWorkModleProvider;

  public SignatureDetailedActivity_MembersInjector(Provider<NetWorkModle> netWorkModleProvider) {
    this.netWorkModleProvider = netWorkModleProvider;
  }

  public static MembersInjector<SignatureDetailedActivity> create(
      Provider<NetWorkModle> netWorkModleProvider) {
    return new SignatureDetailedActivity_MembersInjector(netWorkModleProvider);
  }

  @Override
  public void injectMembers(SignatureDetailedActivity instance) {
    injectNetWorkModle(instance, netWorkModleProvider.get());
  }

  /**
   * Assigns the field directly, so netWorkModle in the activity has to stay non-private for this
   * to compile.
   */
  public static void injectNetWorkModle(SignatureDetailedActivity instance,
      NetWorkModle netWorkModle) {
    instance.netWorkModle = netWorkModle;
  }
}
