/*
 * Fills ProjectItemFragment's netWorkModle field, either through an instance that holds a Provider
 * or through the static injectNetWorkModle, which DaggerAppComponent calls directly with a freshly
 * built NetWorkModle. The plain field assignment works because the field is package-private and
 * this class shares the fragment's package.
 */
package com.calnotix.audiorecord.fragment;

import com.calnotix.audiorecord.network.NetWorkModle;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ProjectItemFragment_MembersInjector implements MembersInjector<ProjectItemFragment> {
  private final Provider<NetWorkModle> netWorkModleProvider;

  public ProjectItemFragment_MembersInjector(Provider<NetWorkModle> netWorkModleProvider) {
    this.netWorkModleProvider = netWorkModleProvider;
  }

  public static MembersInjector<ProjectItemFragment> create(
      Provider<NetWorkModle> netWorkModleProvider) {
    return new ProjectItemFragment_MembersInjector(netWorkModleProvider);
  }

  @Override
  public void injectMembers(ProjectItemFragment instance) {
    // Each call takes a new value from the provider, so how often a NetWorkModle is shared depends
    // on that provider's scope.
    injectNetWorkModle(instance, netWorkModleProvider.get());
  }

  public static void injectNetWorkModle(ProjectItemFragment instance,
      NetWorkModle netWorkModle) {
    instance.netWorkModle = netWorkModle;
  }
}
