/*
 * Declares the singleton-scoped injection component built from ServiceModule and AppModule, with
 * one inject overload per activity or fragment that has @Inject fields. ComponentManager holds the
 * single built instance, and each screen calls the overload for its own class before using any
 * injected field. In DaggerAppComponent every overload sets the target's NetWorkModle field.
 */
package com.calnotix.audiorecord.component;

import com.calnotix.audiorecord.MainPageFragment;
import com.calnotix.audiorecord.ProjectFragment;
import com.calnotix.audiorecord.UpdataFragment;
import com.calnotix.audiorecord.activity.AdditionalInformationActivity;
import com.calnotix.audiorecord.activity.CancelEmailActivity;
import com.calnotix.audiorecord.activity.RegisterActivity;
import com.calnotix.audiorecord.activity.ShortAudioActivity;
import com.calnotix.audiorecord.activity.SignatureDetailedActivity;
import com.calnotix.audiorecord.activity.VerificationCodeActivity;
import com.calnotix.audiorecord.fragment.ProjectItemFragment;
import com.calnotix.audiorecord.module.AppModule;
import com.calnotix.audiorecord.network.ServiceModule;
import com.calnotix.audiorecord.signin;
import com.calnotix.audiorecord.toRecordnext;

import dagger.Component;

import javax.inject.Singleton;

/**
 * 描述： 组件
 */
@Singleton //单例
@Component(modules = {ServiceModule.class, AppModule.class})
public interface AppComponent {

    // The overload is chosen by the argument's static type, and each one fills only the @Inject
    // fields of the class it names.
    void inject(signin loginActivity);

    void inject(SignatureDetailedActivity signatureDetailedActivity);

    void inject(CancelEmailActivity cancelEmailActivity);

    void inject(VerificationCodeActivity verificationCodeActivity);

    void inject(RegisterActivity registerActivity);

    void inject(AdditionalInformationActivity additionalInformationActivity);

    void inject(ShortAudioActivity shortAudioActivity);

    void inject(toRecordnext toRecordnext);

    void inject(UpdataFragment updataFragment);

    void inject(ProjectItemFragment projectItemFragment);

    void inject(ProjectFragment projectFragment);

    void inject(MainPageFragment mainPageFragment);
}
