/*
 * Implements AppComponent. The Builder takes a ServiceModule, build checks that it was given, and
 * the constructor wraps ServiceModule's Retrofit and ApiService factories in DoubleCheck
 * providers, so each of those objects is made once per component. Each inject overload forwards to
 * a private helper that calls the target class's MembersInjector static setter with a NetWorkModle
 * from getNetWorkModle. Because ComponentManager keeps one component, every screen shares the
 * Retrofit and ApiService, while each injection gets its own NetWorkModle wrapper. The AppModule
 * passed to the builder is only null-checked.
 */
package com.calnotix.audiorecord.component;

import com.calnotix.audiorecord.MainPageFragment;
import com.calnotix.audiorecord.MainPageFragment_MembersInjector;
import com.calnotix.audiorecord.ProjectFragment;
import com.calnotix.audiorecord.ProjectFragment_MembersInjector;
import com.calnotix.audiorecord.UpdataFragment;
import com.calnotix.audiorecord.UpdataFragment_MembersInjector;
import com.calnotix.audiorecord.activity.AdditionalInformationActivity;
import com.calnotix.audiorecord.activity.AdditionalInformationActivity_MembersInjector;
import com.calnotix.audiorecord.activity.CancelEmailActivity;
import com.calnotix.audiorecord.activity.CancelEmailActivity_MembersInjector;
import com.calnotix.audiorecord.activity.RegisterActivity;
import com.calnotix.audiorecord.activity.RegisterActivity_MembersInjector;
import com.calnotix.audiorecord.activity.ShortAudioActivity;
import com.calnotix.audiorecord.activity.ShortAudioActivity_MembersInjector;
import com.calnotix.audiorecord.activity.SignatureDetailedActivity;
import com.calnotix.audiorecord.activity.SignatureDetailedActivity_MembersInjector;
import com.calnotix.audiorecord.activity.VerificationCodeActivity;
import com.calnotix.audiorecord.activity.VerificationCodeActivity_MembersInjector;
import com.calnotix.audiorecord.fragment.ProjectItemFragment;
import com.calnotix.audiorecord.fragment.ProjectItemFragment_MembersInjector;
import com.calnotix.audiorecord.module.AppModule;
import com.calnotix.audiorecord.network.ApiService;
import com.calnotix.audiorecord.network.NetWorkModle;
import com.calnotix.audiorecord.network.ServiceModule;
import com.calnotix.audiorecord.network.ServiceModule_GetServiceApiFactory;
import com.calnotix.audiorecord.network.ServiceModule_ProvideRetrofitFactory;
import com.calnotix.audiorecord.signin;
import com.calnotix.audiorecord.signin_MembersInjector;
import com.calnotix.audiorecord.toRecordnext;
import com.calnotix.audiorecord.toRecordnext_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DaggerAppComponent implements AppComponent {
  // Memoized Retrofit provider: the first get calls ServiceModule's Retrofit factory, and every
  // later get returns that same object; DoubleCheck locks, so concurrent first calls still build
  // only one.
  private Provider<Retrofit> provideRetrofitProvider;

  // Memoized ApiService provider. Its factory reads provideRetrofitProvider, so building the
  // ApiService also builds the Retrofit if nothing has asked for it yet.
  private Provider<ApiService> getServiceApiProvider;

  private DaggerAppComponent(Builder builder) {
    initialize(builder);

  }

  public static Builder builder() {
    return new Builder();
  }

  // Not scoped: every call constructs a new NetWorkModle, though each one wraps the single
  // ApiService from getServiceApiProvider. Two screens injected one after the other therefore hold
  // different NetWorkModle objects over a shared service.
  private NetWorkModle getNetWorkModle() {
    return new NetWorkModle(getServiceApiProvider.get());
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Order matters: the ApiService factory receives provideRetrofitProvider as an argument, so
    // that field must be assigned first; with the two lines swapped the factory would get null.
    // Only providers are set up here, and nothing is built yet.
    this.provideRetrofitProvider = DoubleCheck.provider(ServiceModule_ProvideRetrofitFactory.create(builder.serviceModule));
    this.getServiceApiProvider = DoubleCheck.provider(ServiceModule_GetServiceApiFactory.create(builder.serviceModule, provideRetrofitProvider));
  }

  // Each public overload delegates to a private helper for the same class. The helper returns the
  // instance, but the overload drops it because the component's methods return void.
  @Override
  public void inject(signin loginActivity) {
    injectsignin(loginActivity);
  }

  @Override
  public void inject(SignatureDetailedActivity signatureDetailedActivity) {
    injectSignatureDetailedActivity(signatureDetailedActivity);
  }

  @Override
  public void inject(CancelEmailActivity cancelEmailActivity) {
    injectCancelEmailActivity(cancelEmailActivity);
  }

  @Override
  public void inject(VerificationCodeActivity verificationCodeActivity) {
    injectVerificationCodeActivity(verificationCodeActivity);
  }

  @Override
  public void inject(RegisterActivity registerActivity) {
    injectRegisterActivity(registerActivity);
  }

  @Override
  public void inject(AdditionalInformationActivity additionalInformationActivity) {
    injectAdditionalInformationActivity(additionalInformationActivity);
  }

  @Override
  public void inject(ShortAudioActivity shortAudioActivity) {
    injectShortAudioActivity(shortAudioActivity);
  }

  @Override
  public void inject(toRecordnext toRecordnext) {
    injecttoRecordnext(toRecordnext);
  }

  @Override
  public void inject(UpdataFragment updataFragment) {
    injectUpdataFragment(updataFragment);
  }

  @Override
  public void inject(ProjectItemFragment projectItemFragment) {
    injectProjectItemFragment(projectItemFragment);
  }

  @Override
  public void inject(ProjectFragment projectFragment) {
    injectProjectFragment(projectFragment);
  }

  @Override
  public void inject(MainPageFragment mainPageFragment) {
    injectMainPageFragment(mainPageFragment);
  }

  // Sets the single injectable field through the class's static MembersInjector method, so no
  // MembersInjector instance or Provider is created on this path. The eleven helpers below follow
  // the same pattern.
  private signin injectsignin(signin instance) {
    signin_MembersInjector.injectNetWorkModle(instance, getNetWorkModle());
    return instance;
  }

  private SignatureDetailedActivity injectSignatureDetailedActivity(
      SignatureDetailedActivity instance) {
    SignatureDetailedActivity_MembersInjector.injectNetWorkModle(instance, getNetWorkModle());
    return instance;
  }

  private CancelEmailActivity injectCancelEmailActivity(CancelEmailActivity instance) {
    CancelEmailActivity_MembersInjector.injectNetWorkModle(instance, getNetWorkModle());
    return instance;
  }

  private VerificationCodeActivity injectVerificationCodeActivity(
      VerificationCodeActivity instance) {
    VerificationCodeActivity_MembersInjector.injectNetWorkModle(instance, getNetWorkModle());
    return instance;
  }

  private RegisterActivity injectRegisterActivity(RegisterActivity instance) {
    RegisterActivity_MembersInjector.injectNetWorkModle(instance, getNetWorkModle());
    return instance;
  }

  private AdditionalInformationActivity injectAdditionalInformationActivity(
      AdditionalInformationActivity instance) {
    AdditionalInformationActivity_MembersInjector.injectNetWorkModle(instance, getNetWorkModle());
    return instance;
  }

  private ShortAudioActivity injectShortAudioActivity(ShortAudioActivity instance) {
    ShortAudioActivity_MembersInjector.injectNetWorkModle(instance, getNetWorkModle());
    return instance;
  }

  private toRecordnext injecttoRecordnext(toRecordnext instance) {
    toRecordnext_MembersInjector.injectNetWorkModle(instance, getNetWorkModle());
    return instance;
  }

  private UpdataFragment injectUpdataFragment(UpdataFragment instance) {
    UpdataFragment_MembersInjector.injectNetWorkModle(instance, getNetWorkModle());
    return instance;
  }

  private ProjectItemFragment injectProjectItemFragment(ProjectItemFragment instance) {
    ProjectItemFragment_MembersInjector.injectNetWorkModle(instance, getNetWorkModle());
    return instance;
  }

  private ProjectFragment injectProjectFragment(ProjectFragment instance) {
    ProjectFragment_MembersInjector.injectNetWorkModle(instance, getNetWorkModle());
    return instance;
  }

  private MainPageFragment injectMainPageFragment(MainPageFragment instance) {
    MainPageFragment_MembersInjector.injectNetWorkModle(instance, getNetWorkModle());
    return instance;
  }

  // Reachable only through builder(), since the constructor is private; it holds the ServiceModule
  // until build.
  public static final class Builder {
    private ServiceModule serviceModule;

    private Builder() {
    }

    public AppComponent build() {
      // Throws if serviceModule was never called, so a component cannot exist without the module
      // its providers read.
      Preconditions.checkBuilderRequirement(serviceModule, ServiceModule.class);
      return new DaggerAppComponent(this);
    }

    public Builder serviceModule(ServiceModule serviceModule) {
      // A null module is rejected here, at the setter, rather than later inside a factory.
      this.serviceModule = Preconditions.checkNotNull(serviceModule);
      return this;
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component. This method is a no-op.
     */
    @Deprecated
    public Builder appModule(AppModule appModule) {
      // Checks for null and then discards the module, so nothing AppModule provides is reachable
      // through this component.
      Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}
