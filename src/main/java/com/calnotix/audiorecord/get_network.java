/*
 * Wraps the app's network calls: one date check against a web server's Date header, and a set of
 * requests to a sign-in server (built from StaticConfig.signurl) and to a per-project ASR service
 * (built from a passed base URL). Most methods follow one path: they pick "cn" or "en" from
 * StaticConfig.lauguage, build the URL, send a JSON or empty body through a fresh OkHttpClient,
 * and return the raw response text for the caller to parse. There is no instance state;
 * StaticConfig.lauguage must be non-null before any method that reads it. Results are echoed to
 * System.out and errorlog, and failures surface as false, null, an empty string or a thrown
 * exception, depending on the method.
 */
package com.calnotix.audiorecord;

import android.util.Log;

import com.calnotix.audiorecord.utils.TimeUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so the instance methods can be called on any new instance and the static ones
 * need none.
 */
public class get_network {

    /**
     * 从网络获取时间日期版本对比
     */
    public boolean getDatatimeVer(String webUrl, String laststamptimestr, String timedeltastr) {
        // Stays false unless a day gap is actually computed and exceeds the threshold, so a
        // non-200 status and the caught I/O or parse failures all read as "not over the interval".
        boolean overInterval = false;
        try {
            // 构造一个URL对象
            URL url = new URL(webUrl);
            // 开启一个 HttpURLConnection连接
            HttpURLConnection uc = (HttpURLConnection) url.openConnection();
            // 设置相关属性
            uc.setRequestMethod("GET");
            // Each timeout caps its phase at 5 seconds; hitting one raises an IOException
            // subclass, which is caught below and turns into false.
            uc.setConnectTimeout(5000);
            uc.setReadTimeout(5000);
            // 开始连接请求
            uc.connect();
            // 请求返回的状态
            if (HttpURLConnection.HTTP_OK == uc.getResponseCode()) {
                // 请求成功
                // 读到响应
                String s = uc.getHeaderField("Date");
                // The pattern matches the HTTP Date header format, and the UK locale keeps English
                // day and month names parseable whatever the device locale is.
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.UK);
                Date d = sdf.parse(s);
                // The instant goes to epoch milliseconds as a string only so stampToDate can
                // render it as yyyyMMdd in the device's default time zone.
                String dateStampstr = String.valueOf(d.getTime());
                String dataPart = stampToDate(dateStampstr);
                Log.d("请求成功", dataPart);
                errorlog.writelog("请求成功" + dataPart);
                // laststamptimestr must start with eight yyyyMMdd digits. Both calendars are built
                // at local midnight with zero-based months (hence the - 1), so the two dates are
                // compared as whole calendar days.
                Calendar lastCal = new GregorianCalendar(Integer.parseInt(laststamptimestr.substring(0, 4)), Integer.parseInt(laststamptimestr.substring(4, 6)) - 1, Integer.parseInt(laststamptimestr.substring(6, 8)));
                Calendar todayCal = new GregorianCalendar(Integer.parseInt(dataPart.substring(0, 4)), Integer.parseInt(dataPart.substring(4, 6)) - 1, Integer.parseInt(dataPart.substring(6, 8)));
                // 相差的天数
                long distancef = (todayCal.getTimeInMillis() - lastCal.getTimeInMillis()) / TimeUtil.ONE_DAY_MILLIONS;
                errorlog.writelog("请求成功" + String.valueOf(distancef));
                Log.d("请求成功", String.valueOf(distancef));
                // The comparison is strictly greater, so a gap equal to timedeltastr, parsed as an
                // int, still leaves the result false.
                if (distancef > Integer.parseInt(timedeltastr)) {    //当前时间与设置的上次记录时间超过设置的间隔时间就返回true
                    overInterval = true;
                }
            } else {
                errorlog.writelog("请求失败");
                Log.d("请求失败", "");
            }
        } catch (IOException e) {
            // A network failure gives the same false as a short gap, so callers cannot tell the
            // two apart from the return value.
            overInterval = false;
        } catch (ParseException e) {
            overInterval = false;
        }
        return overInterval;
    }


    /**
     * Formats an epoch-millisecond string as yyyyMMdd in the default locale and time zone, so one
     * instant can fall on different calendar days on devices set to different zones; non-numeric
     * input throws NumberFormatException.
     */
    private String stampToDate(String s) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        long lt = new Long(s);
        Date date = new Date(lt);
        return simpleDateFormat.format(date);
    }

    /**
     * POSTs {"username": ...} as UTF-8 JSON and returns the body text unparsed, or null when the
     * response has no body. Error statuses come back as ordinary text rather than exceptions,
     * while connection failures and the timeouts throw IOException to the caller.
     */
    public static String signincheckuser(String username) throws JSONException, IOException {
        // Only the exact string "ZH" selects Chinese; any other value, including lowercase "zh",
        // maps to English, and a null lauguage throws NullPointerException. The same mapping
        // repeats in the methods below.
        String lang = "";
        if (StaticConfig.lauguage.equals("ZH")) {
            lang = "cn";
        } else {
            lang = "en";
        }

        String urlPath = StaticConfig.signurl + "/api/auth/account/check?lang=" + lang;
        errorlog.writelog("signincheckuser url"+urlPath);

        // A new client per call means connections are not reused between requests; the five-minute
        // limits apply to connecting and to each read separately.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(300000, TimeUnit.MILLISECONDS)  // 设置连接超时
                .readTimeout(300000, TimeUnit.MILLISECONDS)     // 设置读取超时
                .build();
        JSONObject jsonBody= new JSONObject();
        jsonBody.put("username",username);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonBody.toString());
        Request request = new Request.Builder()
                .url(urlPath)
                .post(body)
                .build();
        // execute() blocks the calling thread until a response or a timeout, so on Android this
        // must run off the main thread.
        Response response = client.newCall(request).execute();
        String responseBody = null;
        if(response.body()!=null){
            // string() reads the whole body once and closes it, so the text is kept in
            // responseBody and reused for both the log lines and the return value.
            responseBody = response.body().string();
        }
        System.out.println("signincheckuser请求地址: " + request.url());
        System.out.println("signincheckuser响应状态: " + response.code());
        System.out.println("signincheckuser响应内容: " + responseBody);
        errorlog.writelog("signincheckuser请求地址: " + request.url());
        errorlog.writelog("signincheckuser响应状态: " + response.code());
        errorlog.writelog("signincheckuser响应内容: " + responseBody);
        return responseBody;
    }

    /**
     * The password travels in the JSON body, and the response may carry whatever the server
     * returns for a login, so only its length is logged below.
     */
    public static String signinpage(String username, String password, String uid) throws JSONException, IOException {
        String lang = "";
        if (StaticConfig.lauguage.equals("ZH")) {
            lang = "cn";
        } else {
            lang = "en";
        }
        String urlPath = StaticConfig.signurl + "/api/auth/login?lang=" + lang;

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(300000, TimeUnit.MILLISECONDS)  // 设置连接超时
                .readTimeout(300000, TimeUnit.MILLISECONDS)     // 设置读取超时
                .build();
        // JSONObject.put with a null value removes the key instead of writing null, so a null
        // password or uid is left out of the body entirely.
        JSONObject jsonBody= new JSONObject();
        jsonBody.put("username",username);
        jsonBody.put("password",password);
        jsonBody.put("uid",uid);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonBody.toString());
        Request request = new Request.Builder()
                .url(urlPath)
                .post(body)
                .build();
        Response response = client.newCall(request).execute();
        String responseBody = null;
        if(response.body()!=null){
            responseBody = response.body().string();
        }
        System.out.println("signlog请求地址: " + request.url());
        System.out.println("signlog响应状态: " + response.code());
        System.out.println("signlog响应长度: " + (responseBody == null ? 0 : responseBody.length()));
        errorlog.writelog("signlog请求地址: " + request.url());
        errorlog.writelog("signlog响应状态: " + response.code());
        errorlog.writelog("signlog响应长度: " + (responseBody == null ? 0 : responseBody.length()));
        return responseBody;
    }
    /**
     * Sends uid and project_no in the JSON body and the session token from StaticConfig.signtoken
     * in the query string, returning the raw reply (or null for an empty body) just as the sign-in
     * calls do.
     */
    public String verprojectpost(String uid,String projectNu) throws JSONException, IOException {
        String lang = "";
        if (StaticConfig.lauguage.equals("ZH")) {
            lang = "cn";
        } else {
            lang = "en";
        }
        // The token and language are joined into the URL as plain strings; OkHttp only
        // percent-encodes characters that are illegal in a query.
        String urlPath = StaticConfig.signurl+"/api/user/project/isauthedV2?appid=18&lang=" + lang+"&token="+StaticConfig.signtoken;

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(300000, TimeUnit.MILLISECONDS)  // 设置连接超时
                .readTimeout(300000, TimeUnit.MILLISECONDS)     // 设置读取超时
                .build();
        JSONObject jsonBody= new JSONObject();
        jsonBody.put("uid",uid);
        jsonBody.put("project_no",projectNu);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonBody.toString());
        Request request = new Request.Builder()
                .url(urlPath)
                .post(body)
                .build();
        Response response = client.newCall(request).execute();
        String responseBody = null;
        if(response.body()!=null){
            responseBody = response.body().string();
        }
        // 日志中不输出token
        HttpUrl logUrl = request.url().newBuilder().removeAllQueryParameters("token").build();
        System.out.println("verprojectpostlog请求地址: " + logUrl);
        System.out.println("verprojectpostlog响应状态: " + response.code());
        System.out.println("verprojectpostlog响应内容: " + responseBody);
        errorlog.writelog("verprojectpostlog请求地址: " + logUrl);
        errorlog.writelog("verprojectpostlog响应状态: " + response.code());
        errorlog.writelog("verprojectpostlog响应内容: " + responseBody);
        return responseBody;
    }
    /**
     * Unlike its neighbours, this catches IOException itself and returns null after logging, so
     * callers never see the exception; a null return can mean either a failure or a reply with no
     * body.
     */
    public String getUserProject(String uid) {
        String lang = "";
        if (StaticConfig.lauguage.equals("ZH")) {
            lang = "cn";
        } else {
            lang = "en";
        }
        String urlPath = StaticConfig.signurl+"/api/user/projectinfo?&lang=" + lang;
        System.out.println("getUserProject请求地址: " + urlPath);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(300000, TimeUnit.MILLISECONDS)  // 设置连接超时
                .readTimeout(300000, TimeUnit.MILLISECONDS)     // 设置读取超时
                .build();
        try {
            JSONObject jsonBody= new JSONObject();
            // put only throws here for an invalid key or value, and the error is just printed, so
            // the request still goes out with whatever body was built.
            try {
                jsonBody.put("uid", uid);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonBody.toString());
            Request request = new Request.Builder()
                    .url(urlPath)
                    .post(body)
                    .build();
            Response response = client.newCall(request).execute();
            String responseBody = null;
            if(response.body()!=null){
                responseBody = response.body().string();
            }
            System.out.println("getUserProject响应状态: " + response.code());
            System.out.println("getUserProject响应内容: " + responseBody);
            errorlog.writelog("getUserProject请求地址: " + request.url());
            errorlog.writelog("getUserProject响应状态: " + response.code());
            errorlog.writelog("getUserProject响应内容: " + responseBody);

            return responseBody;

        } catch (IOException e) {
            // 处理异常
            System.out.println("getUserProject发生IOException异常：" + e.getMessage());
            errorlog.writelog("getUserProject发生"
                    + "IOException异常：" + e.getMessage());
            return null;
        } finally {
            // Runs on a normal return, on the caught IOException and on any other exception alike,
            // releasing idle sockets held by this per-call client.
            client.connectionPool().evictAll();
        }
    }

    /**
     * type must be exactly "sms" or "email"; any other value leaves urlPath empty, and
     * Request.Builder.url then throws IllegalArgumentException before anything is sent.
     */
    public static String getVerfidateCode(String mobileOrEmail,String type) throws JSONException, IOException {
        String lang = "";
        if (StaticConfig.lauguage.equals("ZH")) {
            lang = "cn";
        } else {
            lang = "en";
        }
        String urlPath = "";
        if (type.equals("sms"))  {
            urlPath = StaticConfig.signurl+"/api/user/sms";
        } else if (type.equals("email")) {
            urlPath = StaticConfig.signurl+"/api/user/email";
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120000, TimeUnit.MILLISECONDS)  // 设置连接超时
                .readTimeout(120000, TimeUnit.MILLISECONDS)     // 设置读取超时
                .build();
        JSONObject jsonBody= new JSONObject();
        // The SMS body carries only the mobile number, while the email body also carries the fixed
        // type "forget_pwd" and the language code chosen above.
        if (type.equals("sms")) {
            jsonBody.put("mobile", mobileOrEmail);
        } else if (type.equals("email")) {
            jsonBody.put("email", mobileOrEmail);
            jsonBody.put("type", "forget_pwd");
            jsonBody.put("lang", lang);
        }
        MediaType JSON = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(JSON, jsonBody.toString());
        Request request = new Request.Builder()
                .url(urlPath)
                .post(body)
                .build();
        // 发送请求并处理响应
        try (Response response = client.newCall(request).execute()) {
            // try-with-resources closes the response on every path, and any non-2xx status becomes
            // an IOException carrying the code, so a returned body always comes from a successful
            // reply.
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected response code: " + response.code());
            }
            String responseBody = response.body().string();
            System.out.println("getVerfidateCode请求地址: " + request.url());
            System.out.println("getVerfidateCode响应状态: " + response.code());
            System.out.println("getVerfidateCode响应内容: " + responseBody);
            errorlog.writelog("getVerfidateCode请求地址: " + request.url());
            // The body text goes to the console only; errorlog receives just the URL and the
            // status.
            errorlog.writelog("getVerfidateCode响应状态: " + response.code());
            return responseBody;
        }
    }
    /**
     * Sends the username, new password, its confirmation and the verification code exactly as
     * given, leaving any match check to the server; a non-2xx status throws IOException with the
     * code, as in getVerfidateCode.
     */
    public static String changePassword (String username,String newPassword,String new_pwd_confirm,String code) throws JSONException, IOException {
        String urlPath = StaticConfig.signurl+"/api/user/pwd/forget";
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120000, TimeUnit.MILLISECONDS)  // 设置连接超时
                .readTimeout(120000, TimeUnit.MILLISECONDS)     // 设置读取超时
                .build();
        JSONObject jsonBody= new JSONObject();
        jsonBody.put("username", username);
        jsonBody.put("pwd_new", newPassword);
        jsonBody.put("pwd_new_confirm", new_pwd_confirm);
        jsonBody.put("code", code);

        MediaType JSON = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(JSON, jsonBody.toString());
        Request request = new Request.Builder()
                .url(urlPath)
                .post(body)
                .build();
        // 发送请求并处理响应
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected response code: " + response.code());
            }
            String responseBody = response.body().string();
            System.out.println("changePassword请求地址: " + request.url());
            System.out.println("changePassword响应状态: " + response.code());
            System.out.println("changePassword响应内容: " + responseBody);
            errorlog.writelog("changePassword请求地址: " + request.url());
            errorlog.writelog("changePassword响应状态: " + response.code());
            return responseBody;
        }
    }

    /**
     * Never throws: a non-2xx status, an I/O error, or any other exception such as a malformed URL
     * or a null postBody all return null, so a null result does not say which case happened.
     */
    public static String postUrl(String urlPath,JSONObject postBody){
        String result = null;
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(300000, TimeUnit.MILLISECONDS)  // 设置连接超时
                .readTimeout(300000, TimeUnit.MILLISECONDS)     // 设置读取超时
                .build();
        try {
            MediaType JSON = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(JSON, postBody.toString());
            Request request = new Request.Builder()
                    .url(urlPath)
                    .post(body)
                    .build();
            try (Response response = client.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    System.out.println("请求地址: " + request.url());
                    System.out.println("响应状态: " + response.code());
                    System.out.println("响应长度: " + responseBody.length());
                    System.out.println("响应内容: " + responseBody);
                    return responseBody;
                } else {
                    System.out.println("请求失败: " + response.code());
                    return result;
                }
            } catch (IOException e) {
                System.out.println("IOException: " + e);
                return result;
            }
        } catch (Exception e) {
            System.out.println("Exception: " + e);
            return result;
        }
    }

    /**
     * Sends project number, phone id, uid, device name and channel as query parameters with an
     * empty POST body; a non-2xx status returns null, while exceptions are printed and passed to
     * the caller.
     */
    public static String getChannelInfos(String netUrl,String projectNu,String uidstr,String Channels, String PhoneId, String deviceName) throws IOException {
        String lang = "";
        if (StaticConfig.lauguage.equals("ZH")) {
            lang = "cn";
        } else {
            lang = "en";
        }
        // netUrl is joined directly to the path, so it must end with "/"; the values are
        // concatenated without escaping.
        String urlPath = netUrl+"api/AsrFile/ChannelSet?ProjectNO=" + projectNu
                + "&PhoneId=" + PhoneId + "&Uid=" + uidstr
                + "&DeviceName=" + deviceName
                + "&Channel=" + Channels;
        errorlog.writelog("getChannelInfos url" + urlPath);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(300000, TimeUnit.MILLISECONDS)  // 设置连接超时
                .readTimeout(300000, TimeUnit.MILLISECONDS)     // 设置读取超时
                .build();
        try {
            Request request = new Request.Builder()
                    .url(urlPath)
                    .post(RequestBody.create(null, new byte[0])) // 空的 POST 请求体
                    .build();
            try (Response response = client.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    System.out.println("getChannelInfos: " + request.url());
                    System.out.println("getChannelInfos: " + response.code());
                    System.out.println("getChannelInfos: " + responseBody.length());
                    System.out.println("getChannelInfos: " + responseBody);
                    return responseBody;
                } else {
                    System.out.println("请求失败: " + response.code());
                    return null;
                }
            }
        } catch (IOException e) {
            System.out.println("IOException: " + e);
            // Both branches rethrow after printing; the Exception branch compiles under "throws
            // IOException" because Java's precise rethrow sees that the try block can throw no
            // other checked exception.
            throw e;
        } catch (Exception e) {
            System.out.println("Exception: " + e);
            throw e;
        }
    }

    /**
     * GETs a speaker code's status for a project and uid and returns the body text. Any failure,
     * including a netUrl that HttpUrl cannot parse or a missing body, is logged and returns the
     * empty string, never null.
     */
    public static String checkTimeOutUnbind(String netUrl,String projectNu,String userUid,String SpeakerCode) {
        //检查超时设置
        String time = "";
        try {
            // 创建 OkHttpClient 实例
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(600, TimeUnit.SECONDS).build();
            // 创建请求 headers
            Headers headers = new Headers.Builder()
                    .build();

            // 创建请求 url
            HttpUrl.Builder urlBuilder = Objects.requireNonNull(HttpUrl.parse(netUrl+"api/AsrFile/CheckSpeakerCodeStatus")).newBuilder();
            // addQueryParameter percent-encodes each value, unlike the URLs built by string
            // concatenation above.
            urlBuilder.addQueryParameter("ProjectNo", projectNu);
            urlBuilder.addQueryParameter("SpeakerCode", SpeakerCode);
            urlBuilder.addQueryParameter("Uid", userUid);
            String url = urlBuilder.build().toString();

            // 创建请求对象
            Request request = new Request.Builder()
                    .url(url)
                    .headers(headers)
                    .get()
                    .build();

            // 发送请求并获取响应
            Response response = client.newCall(request).execute();
            // The status code is not checked, so an error reply's text is returned just like a
            // success body; string() consumes and closes the body.
            time = Objects.requireNonNull(response.body()).string();
        } catch (Exception e) {
            Log.d("checkTimeOutUnbind", "error-"+e);
            e.printStackTrace();
        }


        return time;
    }

}
