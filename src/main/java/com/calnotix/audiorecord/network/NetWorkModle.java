/*
 * Each public method wraps one ApiService call in an RxJava Observable that subscribes on the io
 * scheduler and delivers on the Android main thread. Most methods copy their arguments into a
 * HashMap under the key names the server reads, sometimes adding fixed values such as source or
 * lang, and pass RequestUtil.setRequest(map) to the matching ApiService method. The rest forward
 * arguments directly or build multipart parts from a File. The language code is read from
 * StaticConfig.lauguage at call time: exactly "ZH" gives "cn" and any other value gives "en".
 * CancelEmail and setSessionSpeaker also read other StaticConfig fields, so those must be set
 * before the call.
 */
package com.calnotix.audiorecord.network;

import android.text.TextUtils;

import com.calnotix.audiorecord.StaticConfig;
import com.calnotix.audiorecord.bean.AddressSuperBean;
import com.calnotix.audiorecord.bean.AuthBookBean;
import com.calnotix.audiorecord.bean.CheckSpeakerBean;
import com.calnotix.audiorecord.bean.CheckUserBean;
import com.calnotix.audiorecord.bean.GetStatusBean;
import com.calnotix.audiorecord.bean.LoginInfoBean;
import com.calnotix.audiorecord.bean.ProjectInfoBean;
import com.calnotix.audiorecord.bean.ProjectListBean;
import com.calnotix.audiorecord.bean.RegisterBean;
import com.calnotix.audiorecord.bean.ResponseBean;
import com.calnotix.audiorecord.bean.ResponseListBean;
import com.calnotix.audiorecord.bean.ThirdLoginBean;
import com.calnotix.audiorecord.bean.UpLoadBean;
import com.calnotix.audiorecord.utils.RequestUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

public class NetWorkModle {
    /**
     * Set once in the constructor and used by every method; nothing else is stored, so the class
     * keeps no state between calls.
     */
    private ApiService apiService;

    @Inject
    public NetWorkModle(ApiService apiService) {
        this.apiService = apiService;
    }

    public Observable<ResponseBean<CheckSpeakerBean>> CheckSpeake(String projectNo, String speakerCode, String uid) {
        // Arguments go straight to ApiService without a map. subscribeOn(io) runs the subscription
        // on a background thread and observeOn(mainThread) delivers results and errors on the
        // Android main thread, so observers may touch views; every method below uses the same
        // pair.
        return apiService.CheckSpeake(projectNo, speakerCode, uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBean<CheckUserBean>> CheckUser(String  username) {
        // Language is sent as a separate argument here, not as a map entry. The check is exact and
        // case-sensitive, so "ZH" gives "cn" while "zh" or "EN" give "en". A null
        // StaticConfig.lauguage makes equals throw NullPointerException.
        String lang = StaticConfig.lauguage.equals("ZH") ? "cn" : "en";
        HashMap<String, Object> map = new HashMap<>();
        map.put("username", username);
        return apiService.CheckUser(RequestUtil.setRequest(map),lang)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBean<String>> CancelEmail(String cancelEmail, String uid, String loginName, String cancelReason, String token, String verifyCode) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("cancelEmail", cancelEmail);
        map.put("uid", uid);
        map.put("loginName", loginName);
        map.put("cancelReason", cancelReason);
        map.put("token", token);
        map.put("verifyCode", verifyCode);
        // The fuwuqi entry is StaticConfig.signurl with "/admin/login" appended, so signurl must
        // be set first; a null signurl becomes the text "null/admin/login".
        map.put("fuwuqi", StaticConfig.signurl+"/admin/login");
        return apiService.CancelEmail(RequestUtil.setRequest(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
    /**
     * No language is added, and the three values are put unchanged, nulls included.
     */
    public Observable<ResponseBean<String>> emailToUser(String emailTo, String uid, String token) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("emailTo", emailTo);
        map.put("uid", uid);
        map.put("token", token);
        return apiService.emailToUser(RequestUtil.setRequest(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBean> signSave(String id, int only_check_sign, String uid, String signImg) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("uid", uid);
        // The int flag is sent as text, so 1 becomes "1". signType, source and threshold are the
        // same for every call.
        map.put("only_check_sign", String.valueOf(only_check_sign));
        map.put("signImg", signImg);
        map.put("signType", "sign_auth");
        map.put("source", "oceanspeech_android");
        map.put("threshold", "1");
        // Same language rule as CheckUser, but stored in the map: any value other than exactly
        // "ZH" yields "en".
        if (!StaticConfig.lauguage.equals("ZH")) {
            map.put("lang", "en");
        } else {
            map.put("lang", "cn");
        }
        return apiService.signSave(RequestUtil.setRequest(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBean<ArrayList<ProjectInfoBean>>> projectInfo(String uid) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", uid);

        return apiService.projectInfo(RequestUtil.setRequest(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    public Observable<ResponseBean> signReplace(String id, String uid, String picUrl) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", id);
        // Differs from signSave by isReplace "1", a fixed only_check_sign of "0", and picUrl in
        // place of signImg; the other fixed fields match.
        map.put("isReplace", "1");
        map.put("uid", uid);
        map.put("only_check_sign", "0");
        map.put("picUrl", picUrl);
        map.put("signType", "sign_auth");
        map.put("source", "oceanspeech_android");
        map.put("threshold", "1");
        if (!StaticConfig.lauguage.equals("ZH")) {
            map.put("lang", "en");
        } else {
            map.put("lang", "cn");
        }
        return apiService.signReplace(RequestUtil.setRequest(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBean<ArrayList<AddressSuperBean>>> countries() {
        HashMap<String, Object> map = new HashMap<>();
        // countries sends only the language, while states and cities add one numeric id each.
        if (!StaticConfig.lauguage.equals("ZH")) {
            map.put("lang", "en");
        } else {
            map.put("lang", "cn");
        }
        return apiService.countries(RequestUtil.setRequest(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBean<ArrayList<AddressSuperBean>>> states(int country_id) {
        HashMap<String, Object> map = new HashMap<>();
        // The id is converted to text, so 12 becomes "12"; cities does the same with state_id.
        map.put("country_id", String.valueOf(country_id));
        if (!StaticConfig.lauguage.equals("ZH")) {
            map.put("lang", "en");
        } else {
            map.put("lang", "cn");
        }
        return apiService.states(RequestUtil.setRequest(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBean<ArrayList<AddressSuperBean>>> cities(int state_id) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("state_id", String.valueOf(state_id));
        if (!StaticConfig.lauguage.equals("ZH")) {
            map.put("lang", "en");
        } else {
            map.put("lang", "cn");
        }
        return apiService.cities(RequestUtil.setRequest(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    public Observable<ResponseBean> sms(String mobile) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("source", "oceanspeech_android");
        if (!StaticConfig.lauguage.equals("ZH")) {
            map.put("lang", "en");
        } else {
            map.put("lang", "cn");
        }
        return apiService.sms(RequestUtil.setRequest(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBean<RegisterBean>> register(String username, String password, String sms_code, int country_id, int state_id, int native_id, String referrers) {

        HashMap<String, Object> map = new HashMap<>();
        map.put("username", username);
        map.put("password", password);
        map.put("sms_code", sms_code);
        map.put("country_id", String.valueOf(country_id));
        map.put("state_id", String.valueOf(state_id));
        map.put("native_id", String.valueOf(native_id));
        // TextUtils.isEmpty is true for both null and "", so an absent referrer leaves the key out
        // of the request instead of sending it blank.
        if (!TextUtils.isEmpty(referrers)) {
            map.put("referrers", referrers);
        }
        map.put("source", "oceanspeech_android");

        if (!StaticConfig.lauguage.equals("ZH")) {
            map.put("lang", "en");
        } else {
            map.put("lang", "cn");
        }
        return apiService.register(RequestUtil.setRequest(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * No language or source is added here, unlike register.
     */
    public Observable<ResponseBean<LoginInfoBean>> login(String username, String password, String uid) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("username", username);
        map.put("password", password);
        map.put("uid", uid);
        return apiService.login(RequestUtil.setRequest(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBean<UpLoadBean>> upload(File file) {
        // The form-data body has one part named "file" that carries the local file name. Only its
        // part list is passed on, so the FORM type set here does not reach ApiService.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        builder.addFormDataPart("file", file.getName(),
                RequestUtil.setRequest(file));
        return apiService.upload(builder.build().parts())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBean> update(String id, String uid, String name, int gender, String birthday, String pic, int country_id, int state_id, int native_id, int city_id, String idcard_no, String contact_info, String email, String referrers, String sms_code, String token) {
        //修改后台的 用户数据
        HashMap<String, Object> map = new HashMap<>();
        // email goes at the top level only when non-empty, but data.put("email") below always adds
        // it to the nested map, even as null or "".
        if (!TextUtils.isEmpty(email)) {
            map.put("email", email);
        }
        if (!StaticConfig.lauguage.equals("ZH")) {
            map.put("lang", "en");
        } else {
            map.put("lang", "cn");
        }
        map.put("sms_code", sms_code);
        map.put("uid", String.valueOf(uid));
        map.put("token", token);
        // Profile fields go into a nested map stored under "data", while lang, sms_code, uid and
        // token stay top-level, so the request has two levels of keys.
        HashMap<String, String> data = new HashMap<>();
        data.put("id", String.valueOf(id));
        data.put("name", name);
        data.put("gender", String.valueOf(gender));
        data.put("birthday", birthday);
        data.put("pic", pic);
        data.put("country_id", String.valueOf(country_id));
        data.put("state_id", String.valueOf(state_id));
        data.put("native_id", String.valueOf(native_id));
        data.put("city_id", String.valueOf(city_id));
        data.put("idcard_no", idcard_no);
        data.put("contact_info", contact_info);
        data.put("email", email);
        if (!TextUtils.isEmpty(referrers)) {
            data.put("referrers", referrers);
        }
        map.put("data", data);

        return apiService.update(RequestUtil.setRequest(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBean<ThirdLoginBean>> thirdLoginVerify(String thirdId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("thirdId", thirdId);
        // Sends a fixed source but no language.
        map.put("source", "oceanspeech_android");
        return apiService.thirdLoginVerify(RequestUtil.setRequest(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBean> userEmail(String email, String type) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("email", email);
        map.put("type", type);
        if (!StaticConfig.lauguage.equals("ZH")) {
            map.put("lang", "en");
        } else {
            map.put("lang", "cn");
        }
        return apiService.userEmail(RequestUtil.setRequest(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBean> checkEditBirthCode(String verifyCode) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("verifyCode", verifyCode);
        return apiService.checkEditBirthCode(RequestUtil.setRequest(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Metadata (names, MD5 and segment bounds) goes as separate arguments, while only the file
     * travels in the multipart parts built with waveName.
     */
    public Observable<ResponseBean> uploadDatas(String projectNo, String uid, String scriptName, String session, String sentenceId, String waveName, String md5, long segStart, long segEnd, File file) {
        // Only the part list reaches ApiService; the MultipartBody wrapper itself is not sent.
        // UploadLogs and UploadPatches pass their parts the same way.
        MultipartBody body = RequestUtil.setAudioRequest(file, waveName);
        return apiService.uploadDatas(projectNo, uid, scriptName, session, sentenceId, waveName, md5, segStart, segEnd, body.parts())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * zipName is used both as a plain argument and as the multipart name of the file.
     */
    public Observable<ResponseBean> UploadLogs(String projectNo, String uid, String zipName, String md5, File file) {
        MultipartBody body = RequestUtil.setAudioRequest(file, zipName);
        return apiService.UploadLogs(projectNo, uid, zipName, md5, body.parts())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBean<GetStatusBean>> getStatus(String projectNo, String uid, String session) {
        return apiService.getStatus(projectNo, uid, session)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBean> reRecord(String projectNo, String uid, String session) {
        HashMap<String, Object> map = new HashMap<>();
        // The key is "projectNO" with a capital O here and in setSessionSpeaker, while
        // CheckProfile and the two upload methods below use "ProjectNo". Keys are case-sensitive,
        // so unifying them would change what is sent.
        map.put("projectNO", projectNo);
        map.put("uid", uid);
        map.put("session", session);
        return apiService.reRecord(RequestUtil.setRequest(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBean> setSessionSpeaker(String projectNo, String uid, String session) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("projectNO", projectNo);
        map.put("uid", uid);
        map.put("session", session);
        // Speaker details are read from StaticConfig at call time and nested under "infos". age
        // takes the birthday text, phone the device model and os the system version.
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("name", StaticConfig.nameedittext);
        parameter.put("gender", StaticConfig.genderedittext);
        parameter.put("age", StaticConfig.birthdayedittext);
        parameter.put("area", StaticConfig.countryedittext);
        parameter.put("phone", StaticConfig.systemModel);
        parameter.put("os", StaticConfig.systemVersion);
        map.put("infos", parameter);
        return apiService.setSessionSpeaker(RequestUtil.setRequest(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * CheckProfile and UploadProfile build the same five-key map and differ only in the ApiService
     * method called.
     */
    public Observable<ResponseBean> CheckProfile(String ProjectNo, String Uid, String ZipName, String Md5, String ScriptName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("ProjectNo", ProjectNo);
        map.put("ZipName", ZipName);
        map.put("Md5", Md5);
        map.put("Uid", Uid);
        map.put("ScriptName", ScriptName);
        return apiService.CheckProfile(RequestUtil.setRequest(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBean> UploadProfile(String ProjectNo, String Uid, String ZipName, String Md5, String ScriptName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("ProjectNo", ProjectNo);
        map.put("ZipName", ZipName);
        map.put("Md5", Md5);
        map.put("Uid", Uid);
        map.put("ScriptName", ScriptName);
        return apiService.UploadProfile(RequestUtil.setRequest(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBean> UploadPatches(String ProjectNo, String Uid, String ZipName, String Md5, String ScriptName, int index, String Patches, File file) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("ProjectNo", ProjectNo);
        map.put("ZipName", ZipName);
        map.put("Md5", Md5);
        map.put("Uid", Uid);
        map.put("ScriptName", ScriptName);
        // index goes in as an Integer, not as text like the ids elsewhere; projectList does the
        // same with status and page.
        map.put("index", index);
        // Patches names the file part. The metadata map and the file parts travel together in one
        // call, unlike uploadDatas, where metadata are plain arguments.
        MultipartBody body = RequestUtil.setAudioRequest(file, Patches);
        return apiService.UploadPatches(RequestUtil.setRequest(map), body.parts())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBean<ResponseListBean<ProjectListBean>>> projectList(String uid, int status, int page, String token) {

        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("status", status);
        map.put("page", page);
        map.put("token", token);
        if (!StaticConfig.lauguage.equals("ZH")) {
            map.put("lang", "en");
        } else {
            map.put("lang", "cn");
        }
        return apiService.projectList(RequestUtil.setRequest(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBean<AuthBookBean>> authBook(String pid, String uid, String token) {
        // The empty initial value is always replaced by one branch. The code is passed as a plain
        // argument, as in authBookPro and bindProject.
        String language = "";
        if (!StaticConfig.lauguage.equals("ZH")) {
            language = "en";
        } else {
            language = "cn";
        }
        return apiService.authBook(pid, uid, language, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBean<AuthBookBean>> authBookPro(String pid, String token) {
        String language = "";
        if (!StaticConfig.lauguage.equals("ZH")) {
            language = "en";
        } else {
            language = "cn";
        }
        return apiService.authBookPro(pid, language, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBean> bindProject(String projectNo, String uid, String referrer, String token) {

        String language = "";
        if (!StaticConfig.lauguage.equals("ZH")) {
            language = "en";
        } else {
            language = "cn";
        }
        return apiService.bindProject(projectNo, uid, referrer, language, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBean> bindingSon(String parentAccountId, String parentUid, String parentName, String parentMobile, String parentEmail, String sonName, String sonGender, String sonBirthday) {

        HashMap<String, Object> map = new HashMap<>();
        map.put("parentAccountId", parentAccountId);
        map.put("parentUid", parentUid);
        map.put("parentName", parentName);
        map.put("parentMobile", parentMobile);
        map.put("parentEmail", parentEmail);
        map.put("sonName", sonName);
        map.put("sonGender", sonGender);
        map.put("sonBirthday", sonBirthday);

        return apiService.bindingSon(RequestUtil.setRequest(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    public Observable<ResponseBean> bindingParent(String sonUid, String verifyMethod, String verifyCode, String parentName, String parentMobile, String parentEmail) {

        HashMap<String, Object> map = new HashMap<>();
        map.put("sonUid", sonUid);
        // bindingMethod is fixed to "1" for every call.
        map.put("bindingMethod", "1");
        map.put("verifyMethod", verifyMethod);
        map.put("verifyCode", verifyCode);
        map.put("parentName", parentName);
        map.put("parentMobile", parentMobile);
        map.put("parentEmail", parentEmail);

        return apiService.bindingParent(RequestUtil.setRequest(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBean> sendVerifyCode(String type, String account) {
        return apiService.sendVerifyCode(type, account).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Returns the raw Retrofit Response with an untyped body, so the caller sees the HTTP status
     * and must read and close the ResponseBody itself, unlike the ResponseBean methods.
     */
    public Observable<Response<ResponseBody>> choice(String id) {
        return apiService.choice(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBean> setLoginTag(String accountId, String loginForm) {
        return apiService.setLoginTag(accountId, loginForm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBean> delUserData(String verifyCode,String name,String email, String uid, String cancelReason, String appName) {

        // No language is added; all six values are put as given.
        HashMap<String, Object> map = new HashMap<>();
        map.put("verifyCode", verifyCode);
        map.put("name", name);
        map.put("email", email);
        map.put("uid", uid);
        map.put("cancelReason", cancelReason);
        map.put("appName", appName);
        return apiService.delUserData(RequestUtil.setRequest(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
