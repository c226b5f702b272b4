package com.calnotix.audiorecord;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnotix.audiorecord.activity.RegisterActivity;
import com.calnotix.audiorecord.base.BaseActivity;
import com.calnotix.audiorecord.bean.EventBusBean.EventBusRegisterBean;
import com.calnotix.audiorecord.common.fileDir;
import com.calnotix.audiorecord.component.ComponentManager;
import com.calnotix.audiorecord.network.NetWorkModle;
import com.calnotix.audiorecord.utils.Constants;
import com.calnotix.audiorecord.utils.PreferencesUtil;
import com.calnotix.audiorecord.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

import javax.inject.Inject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Sign-in screen opened by MainActivity while signed out. The account is checked first: a known
 * account asks for its password, an unknown one goes to registration. A registration that
 * completes (EventBusRegisterBean) signs in with the new account.
 */
public class signin extends BaseActivity implements View.OnClickListener {

    @Inject
    NetWorkModle netWorkModle;

    private EditText edAccount, edPassword;
    private LinearLayout llPassword;
    private Button btnSignin;
    private TextView tvOtherAccount;
    /**
     * Uid given by the account check; sent with the password.
     */
    private String uid = "";

    @Override
    protected void onInitVariable() {

    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_signin);
        ComponentManager.getAppComponent(this).inject(this);
        // Unregistered in onDestroy. EventBus throws if the same subscriber registers twice, so
        // keep this in one-time setup.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        edAccount = findViewById(R.id.ed_account);
        edPassword = findViewById(R.id.ed_password);
        llPassword = findViewById(R.id.ll_password);
        btnSignin = findViewById(R.id.btn_signin);
        tvOtherAccount = findViewById(R.id.tv_other_account);
        btnSignin.setOnClickListener(this);
        tvOtherAccount.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onRequestData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_signin:
                // The visible password row marks the second step: hidden means the account is not
                // checked yet, shown means uid is set.
                if (llPassword.getVisibility() == View.VISIBLE) {
                    String password = edPassword.getText().toString();
                    // Only the blank check uses the trimmed text; the password is sent untrimmed,
                    // so its spaces count.
                    if (TextUtils.isEmpty(password.trim())) {
                        ToastUtils.showToast(this, getString(R.string.signin_empty_password));
                        return;
                    }
                    // The account field is disabled while the password row shows, so this name is
                    // the one uid was checked for.
                    signIn(edAccount.getText().toString().trim(), password, uid);
                } else {
                    checkUser();
                }
                break;
            case R.id.tv_other_account:
                // Back to the account step. The old uid stays until the next check replaces it.
                showPassword(false);
                break;
        }
    }

    private void showPassword(boolean show) {
        llPassword.setVisibility(show ? View.VISIBLE : View.GONE);
        edAccount.setEnabled(!show);
        // Cleared on both steps, so a password typed for one account never carries over to
        // another.
        edPassword.setText("");
        btnSignin.setText(getString(show ? R.string.signin_button : R.string.signin_next));
    }

    /**
     * 账号检查：已注册的账号输入密码，未注册的去注册
     */
    private void checkUser() {
        final String username = edAccount.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            ToastUtils.showToast(this, getString(R.string.signin_empty_account));
            return;
        }
        showLoadingDialog(this);
        addDispose(Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // Runs on the io scheduler; the reply is handled on the main thread, where views
                // may be touched.
                return get_network.signincheckuser(username);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String body) throws Exception {
                // Closed before parsing, so the dialog is gone even if the body fails to parse.
                closeLoadingDialog();
                // A body that is not JSON throws here, and RxJava passes the error to the error
                // consumer below.
                JSONObject json = new JSONObject(body);
                JSONObject data = json.optJSONObject("data");
                // No data object means the check failed: the server's msg is shown and the screen
                // stays on the account step.
                if (data == null) {
                    ToastUtils.showToast(signin.this, json.optString("msg"));
                    return;
                }
                // An absent or false exists counts as a new account and opens registration with
                // the typed name.
                if (data.optBoolean("exists")) {
                    uid = data.optString("uid");
                    showPassword(true);
                } else {
                    Intent intent = new Intent(signin.this, RegisterActivity.class);
                    intent.putExtra("username", username);
                    startActivity(intent);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                netWorkFail(throwable);
            }
        }));
    }

    /**
     * signUid comes from the account check or from the registration event; it is sent with the
     * password.
     */
    private void signIn(final String username, final String password, final String signUid) {
        showLoadingDialog(this);
        addDispose(Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return get_network.signinpage(username, password, signUid);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String body) throws Exception {
                closeLoadingDialog();
                JSONObject json = new JSONObject(body);
                // Success needs both the success code and a data object. Otherwise the server's
                // msg is shown, or a generic text when msg is empty.
                if (json.optInt("code") != Constants.NETWORK_SUCCESS || json.optJSONObject("data") == null) {
                    String msg = json.optString("msg");
                    ToastUtils.showToast(signin.this, TextUtils.isEmpty(msg) ? getString(R.string.signin_failed) : msg);
                    return;
                }
                // Globals and files are written before isSignin is set and the screen closes, so
                // later screens see a complete login.
                saveUser(username, password, json.getJSONObject("data"));
                StaticConfig.isSignin = true;
                finish();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                netWorkFail(throwable);
            }
        }));
    }

    /**
     * Keeps what the other screens read: the login globals, the user id and token, and the
     * signuser line (account, sign-in time, uid, name) that setting reads.
     */
    private void saveUser(String username, String password, JSONObject data) {
        JSONObject user = data.optJSONObject("user_info");
        // A missing user_info becomes an empty object, so each field below falls back to "" or 0
        // instead of throwing.
        if (user == null) {
            user = new JSONObject();
        }
        StaticConfig.usernametemp = username;
        StaticConfig.passwordtemp = password;
        StaticConfig.speakeruid = user.optString("id");
        StaticConfig.account_id = user.optString("account_id");
        StaticConfig.signtoken = data.optString("token");
        StaticConfig.laravel_session = data.optString("dots_token");
        StaticConfig.nameedittext = user.optString("name");
        StaticConfig.genderedittext = user.optString("gender");
        StaticConfig.birthdayedittext = user.optString("birthday");
        // Ids are kept as text, and an absent id becomes "0"; e.g. country_id 86 gives "86".
        StaticConfig.countryedittext = String.valueOf(user.optInt("country_id"));
        StaticConfig.regionedittext = String.valueOf(user.optInt("state_id"));
        StaticConfig.cityedittext = String.valueOf(user.optInt("city_id"));
        StaticConfig.emailedittext = user.optString("email");
        StaticConfig.teledittext = user.optString("mobile");
        StaticConfig.guardian = user.optInt("guardian");
        StaticConfig.parent_name = user.optString("parent_name");
        // Uid and token also go to preferences; the StaticConfig statics are lost when the process
        // ends.
        PreferencesUtil.setUserId(this, StaticConfig.speakeruid);
        PreferencesUtil.setToken(this, StaticConfig.signtoken);
        writeSignUser(username, StaticConfig.speakeruid, StaticConfig.nameedittext);
    }

    private void writeSignUser(String username, String speakeruid, String name) {
        // One file per areaVerson. Each line holds account, time, uid and name, separated by tabs.
        File file = new File(fileDir.CONFIGDIR + "signuser_" + StaticConfig.areaVerson + ".txt");
        ArrayList<String> lines = new ArrayList<>();
        try {
            if (file.exists()) {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;
                while ((line = br.readLine()) != null) {
                    String[] fields = line.split("\t");
                    // Keeps only lines with at least three fields and another uid, so each uid
                    // appears once and the newest line comes last.
                    if (fields.length > 2 && !fields[2].equals(speakeruid)) {
                        lines.add(line);
                    }
                }
                br.close();
            }
            // Sign-in time as 14 digits, year through second, in the device's time zone.
            String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            lines.add(username + "\t" + time + "\t" + speakeruid + "\t" + name);
            // false overwrites the file: the whole kept list is written back, not appended.
            FileWriter writer = new FileWriter(file, false);
            for (String line : lines) {
                writer.write(line + "\n");
            }
            writer.close();
        } catch (Exception e) {
            errorlog.writelog("signuser write---" + e);
        }
    }

    /**
     * 注册完成后用新账号登录
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegisterEvent(EventBusRegisterBean bean) {
        // Signs in straight away with the event's values, without going through the account check.
        edAccount.setText(bean.getUserName());
        signIn(bean.getUserName(), bean.getPassWord(), bean.getUid());
    }

    /** Leaving without signing in closes the main screen too (its FinishBroadCastReceiver). */
    @Override
    public void onBackPressed() {
        // Limited to this package, so only this app's receiver closes the main screen.
        sendBroadcast(new Intent("com.calnotix.finishmain").setPackage(getPackageName()));
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onInitView; without it EventBus keeps holding this finished
        // screen as a subscriber.
        EventBus.getDefault().unregister(this);
    }
}
