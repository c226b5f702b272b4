/*
 * Declares the app's HTTP endpoints as a Retrofit interface that returns RxJava Observables. The
 * host for each call is chosen by BaseUrlManagerInterceptor rather than here. Methods tagged
 * "BASE:ASR" go to the region's recording host. Methods tagged "BASE:ONEBODYLINK" go to the
 * unified-account host with extra credential headers. Untagged methods go to the region's sign
 * host. Most replies are parsed into ResponseBean wrappers. The choice method returns the raw
 * Response<ResponseBody>, so the caller can read the status code and headers itself. Retrofit
 * omits a @Query parameter whose argument is null.
 */
package com.calnotix.audiorecord.network;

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

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Retrofit builds the implementation from these annotations. Paths that begin with "/" resolve
 * from the host root, and the interceptor then keeps that path while swapping the host. Adding a
 * method to a host group only requires the matching BASE header, or no header for the sign host.
 */
public interface ApiService {

    //上传录音
    @Multipart
    @Headers({"BASE:ASR"})
    @POST("/api/AsrFile/UploadDatas")
    Observable<ResponseBean> uploadDatas(
            @Query("ProjectNo") String ProjectNo,
            @Query("Uid") String Uid,
            @Query("ScriptName") String ScriptName,
            @Query("Session") String Session,
            @Query("SentenceId") String SentenceId,
            @Query("WaveName") String WaveName,
            @Query("MD5") String MD5,
            @Query("SegStart") long SegStart,
            @Query("SegEnd") long SegEnd,
            @Part List<MultipartBody.Part> parts
    );

    /**
     * This call has no BASE header, so the interceptor sends it to the sign host rather than the
     * ASR host. Its path has no leading "/", so Retrofit resolves it relative to the base URL's
     * path.
     */
    @GET("api/AsrFile/CheckSpeakerCodeStatus")
    Observable<ResponseBean<CheckSpeakerBean>> CheckSpeake(
            @Query("ProjectNo") String ProjectNo,
            @Query("SpeakerCode") String SpeakerCode,
            @Query("Uid") String Uid
            );

    /**
     * Routed to the ASR host. Uid and Session narrow the status lookup within the given project.
     */
    @GET("/api/AsrFile/GetStatus")
    @Headers({"BASE:ASR"})
    Observable<ResponseBean<GetStatusBean>> getStatus(
            @Query("ProjectNo") String ProjectNo,
            @Query("Uid") String Uid,
            @Query("Session") String Session
    );

    /**
     * Multipart upload to the ASR host. The zip name and its MD5 travel as query parameters, while
     * the file itself goes in the parts list.
     */
    @Multipart
    @Headers({"BASE:ASR"})
    @POST("/api/AsrFile/UploadLogs")
    Observable<ResponseBean> UploadLogs(
            @Query("ProjectNo") String ProjectNo,
            @Query("Uid") String Uid,
            @Query("ZipName") String ZipName,
            @Query("MD5") String MD5,
            @Part List<MultipartBody.Part> parts
    );

    //登录
    @POST("/api/auth/login")
    Observable<ResponseBean<LoginInfoBean>> login(@Body RequestBody info);
    //注册
    @POST("/api/auth/register")
    Observable<ResponseBean<RegisterBean>> register(@Body RequestBody info);
    //账号检查
    @POST("/api/auth/account/check")
    Observable<ResponseBean<CheckUserBean>> CheckUser(@Body RequestBody info, @Query("lang") String lang);
    //用户信息修改
    @POST("/api/user/info/update")
    Observable<ResponseBean> update(@Body RequestBody info);
    //发送验证码
    @POST("/api/user/sms")
    Observable<ResponseBean> sms(@Body RequestBody info);

    //验证录音Profile版本
    @Headers({"BASE:ASR"})
    @POST("/api/AsrFile/CheckProfile")
    Observable<ResponseBean> CheckProfile(@Body RequestBody info);

    //上传录音Profile版本
    @Headers({"BASE:ASR"})
    @POST("/api/AsrFile/UploadProfile")
    Observable<ResponseBean> UploadProfile(@Body RequestBody info);

    /**
     * Targets the same UploadDatas path as uploadDatas, but takes its metadata as a caller-built
     * RequestBody instead of query parameters.
     */
    @Headers({"BASE:ASR"})
    @Multipart
    @POST("/api/AsrFile/UploadDatas")
    Observable<ResponseBean> UploadPatches(@Body RequestBody info, @Part List<MultipartBody.Part> parts);

    /**
     * Sends a caller-built RequestBody to the ASR host; the body's contents are entirely up to the
     * caller.
     */
    @Headers({"BASE:ASR"})
    @POST("/api/AsrFile/ReRecord")
    Observable<ResponseBean> reRecord(@Body RequestBody info);

    /**
     * Sends a caller-built RequestBody to the ASR host to assign a speaker to a session.
     */
    @Headers({"BASE:ASR"})
    @POST("/api/AsrFile/SetSessionSpeaker")
    Observable<ResponseBean> setSessionSpeaker(@Body RequestBody info);

    //图片上传
    @Multipart
    @POST("/api/user/upload")
    Observable<ResponseBean<UpLoadBean>> upload(@Part List<MultipartBody.Part> parts);
    //绑定签名
    @POST("/api/user/sign/save")
    Observable<ResponseBean> signSave(@Body RequestBody info);
    //替换签名
    @POST("/api/user/sign/replace")
    Observable<ResponseBean> signReplace(@Body RequestBody info);
    //获取项目列表
    @POST("/api/user/project/list")
    Observable<ResponseBean<ResponseListBean<ProjectListBean>>> projectList(@Body RequestBody info);
    //获取我的信息列表
    @POST("/api/user/projectinfo")
    Observable<ResponseBean<ArrayList<ProjectInfoBean>>> projectInfo(@Body RequestBody info);
    //获取国家列表
    @POST("/api/user/countries")
    Observable<ResponseBean<ArrayList<AddressSuperBean>>> countries(@Body RequestBody info);
    //获取州列表
    @POST("/api/user/states")
    Observable<ResponseBean<ArrayList<AddressSuperBean>>> states(@Body RequestBody info);
    //获取市列表
    @POST("/api/user/cities")
    Observable<ResponseBean<ArrayList<AddressSuperBean>>> cities(@Body RequestBody info);
    //获取认领的台本
    @GET("/api/user/project/authbook")
    Observable<ResponseBean<AuthBookBean>> authBook(
            @Query("pid") String pid,@Query("uid") String uid,@Query("lang") String lang, @Query("token") String token
    );

    //获取认领的台本
    @GET("/api/authbook")
    Observable<ResponseBean<AuthBookBean>> authBookPro(
            @Query("proj_no") String pid,@Query("lang") String lang, @Query("token") String token
    );
    //绑定项目
    @POST("/api/user/project/bind")
    Observable<ResponseBean> bindProject(
            @Query("project_no") String project_no,@Query("uid") String uid,@Query("referrer")String referrer, @Query("lang") String lang, @Query("token") String token
    );
    //取消邮箱绑定
    @POST("/api/user/cancelEmail")
    Observable<ResponseBean<String>> CancelEmail(@Body RequestBody info);
    //邮箱绑定
    @POST("/api/user/email")
    Observable<ResponseBean> userEmail(@Body RequestBody info);
    //邮箱转账号
    @POST("/api/user/emailToUser")
    Observable<ResponseBean<String>> emailToUser(@Body RequestBody info);
    //第三方验证
    @POST("/api/auth/thirdLoginVerify")
    Observable<ResponseBean<ThirdLoginBean>> thirdLoginVerify(@Body RequestBody info);

    /**
     *统一账号相关接口
     */
    //设置登陆账号
    @GET("/api/dots-platform/home/setLoginTag")
    @Headers({"BASE:ONEBODYLINK"})
    Observable<ResponseBean> setLoginTag(@Query("accountId") String accountId,@Query("loginForm") String loginForm);
    //点击选择登陆账号
    @GET("/api/dots-platform/loginAccount/choice")
    @Headers({"BASE:ONEBODYLINK"})
    Observable<Response<ResponseBody>> choice(@Query("infoId") String infoId);
    //统一登陆注册
    @GET("/api/external-interface/notic/sendVerifyCode")
    @Headers({"BASE:ONEBODYLINK"})
    Observable<ResponseBean> sendVerifyCode(@Query("type") String type,@Query("account") String account);

    //绑定统一账号护照
    @POST("/api/dots-platform/user/bindingSon")
    @Headers({"BASE:ONEBODYLINK"})
    Observable<ResponseBean> bindingSon(@Body RequestBody info);

    //绑定父账号
    @POST("/api/dots-platform/user/bindingParent")
    @Headers({"BASE:ONEBODYLINK"})
    Observable<ResponseBean> bindingParent(
            @Body RequestBody info);

    //同意注销
    @POST("/api/dots-platform/user/delUserData")
    @Headers({"BASE:ONEBODYLINK"})
    Observable<ResponseBean> delUserData(
            @Body RequestBody info);
    //校验验证码
    @POST("/api/dots-platform/openapi/verifyCode/verify")
    @Headers({"BASE:ONEBODYLINK"})
    Observable<ResponseBean> checkEditBirthCode(@Body RequestBody info);
}
