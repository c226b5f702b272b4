/*
 * Fills ProjectFragment's netWorkModle field. The provider is captured once at creation and asked
 * for a value on every injectMembers call; injectNetWorkModle can also set the field directly from
 * a value the caller supplies.
 */
package com.calnotix.audiorecord;

import com.calnotix.audiorecord.network.NetWorkModle;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProjectFragment_MembersInjector implements MembersInjector<ProjectFragment> {
  private final Provider<NetWorkModle> netWorkModleProvider;

  public ProjectFragment_MembersInjector(Provider<NetWorkModle> netWorkModleProvider) {
    this.netWorkModleProvider = netWorkModleProvider;
  }

  public static MembersInjector<ProjectFragment> create(
      Provider<NetWorkModle> netWorkModleProvider) {
    return new ProjectFragment_MembersInjector(netWorkModleProvider);
  }

  @Override
  public void injectMembers(ProjectFragment instance) {
    injectNetWorkModle(instance, netWorkModleProvider.get());
  }

  public static void injectNetWorkModle(ProjectFragment instance, NetWorkModle netWorkModle) {
    instance.netWorkModle = netWorkModle;
  }
}
