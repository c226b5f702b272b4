/*
 * Screen where the user types a verification code to confirm one of two account actions, chosen by
 * the "vctype" extra: "SKCANCELINFO" runs canCelEmail and "SKDELETEDATA" runs deleteData. initView
 * reads the extras first, fills every text from langMap and builds one confirmation dialog for the
 * chosen type. A button click checks that a code was typed, then shows that dialog. onConfirmClick
 * then sends the matching request through the injected netWorkModle. On success the screen opens
 * FinishActivity with the same vctype and finishes itself.
 */
package com.calnotix.audiorecord.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calnotix.audiorecord.R;
import com.calnotix.audiorecord.base.BaseActivity;
import com.calnotix.audiorecord.bean.ResponseBean;
import com.calnotix.audiorecord.component.ComponentManager;
import com.calnotix.audiorecord.interfacepackage.DialogClickListener;
import com.calnotix.audiorecord.network.NetWorkModle;
import com.calnotix.audiorecord.utils.Constants;
import com.calnotix.audiorecord.utils.PreferencesUtil;
import com.calnotix.audiorecord.utils.SpannableUtils;
import com.calnotix.audiorecord.utils.ToastUtils;
import com.calnotix.audiorecord.view.CanCleSureDialog;

import io.reactivex.functions.Consumer;

import javax.inject.Inject;

import static com.calnotix.audiorecord.StaticConfig.langMap;
import static com.calnotix.audiorecord.StaticConfig.lauguage;
import static com.calnotix.audiorecord.StaticConfig.speakeruid;
import static com.calnotix.audiorecord.StaticConfig.usernametemp;

public class VerificationCodeActivity extends BaseActivity implements View.OnClickListener, DialogClickListener {

    private TextView tvTitle;
    private TextView tvLogoutTips;
    private TextView tvEmailTips;
    private Button btnLogout;
    private EditText edVerificationcode;
    private TextView tvTips;
    private String cancelEmail;
    private String reason;
    private CanCleSureDialog cancleSureDialog;
    private String VCType;

    @Inject
    NetWorkModle netWorkModle;

    @Override
    protected void onInitVariable() {

    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_verification_code_layout);
        // Fills netWorkModle; this must run before any request method is reached, or the calls in
        // canCelEmail and deleteData find no instance.
        ComponentManager.getAppComponent(this).inject(this);
    }

    @Override
    protected void onRequestData() {

    }

    @Override
    protected void initView() {
        // Runs before the lookups below because the branches that follow read VCType and
        // cancelEmail from the extras.
        initIntent(getIntent());
        tvTitle = findViewById(R.id.tv_title);
        tvLogoutTips = findViewById(R.id.tv_logout_tips);
        tvEmailTips = findViewById(R.id.tv_email_tips);
        btnLogout = findViewById(R.id.btn_logout);
        edVerificationcode = findViewById(R.id.ed_verificationcode);
        tvTips = findViewById(R.id.tv_tips);

        // A VCType matching neither value leaves the title and button with their layout text.
        if (VCType.equals("SKCANCELINFO")) {
            tvTitle.setText(langMap.get("a320"));
            btnLogout.setText(langMap.get("a326"));
        } else if (VCType.equals("SKDELETEDATA")) {
            tvTitle.setText(langMap.get("a404"));
            btnLogout.setText(langMap.get("a408"));
        }

        tvLogoutTips.setText(langMap.get("a340"));
        tvEmailTips.setText(langMap.get("a220"));
        edVerificationcode.setHint(langMap.get("a339"));
        // The tip line is text a342 with the email from the "cancelEmail" extra appended.
        tvTips.setText(langMap.get("a342") + cancelEmail);
        btnLogout.setOnClickListener(this);

        SpannableString span = null;
        // Only the cancel type gets a red range inside text a346, and the fixed start and end pair
        // differs between "ZH" and every other language; the delete type gets an empty span.
        if (lauguage.equals("ZH")) {
            if (VCType.equals("SKCANCELINFO")) {
                span = SpannableUtils.ColorSpan(langMap.get("a346"), Color.RED, 27, 50);
            } else if (VCType.equals("SKDELETEDATA")) {
                span = SpannableUtils.ColorSpan("", Color.RED, 0, 0);
            }
        } else {
            if (VCType.equals("SKCANCELINFO")) {
                span = SpannableUtils.ColorSpan(langMap.get("a346"), Color.RED, 122, 237);
            } else if (VCType.equals("SKDELETEDATA")) {
                span = SpannableUtils.ColorSpan("", Color.RED, 0, 0);
            }
        }

        // One dialog is built here and reused on every click; this activity is its listener, so
        // its buttons land in onConfirmClick and onCanCleClick.
        cancleSureDialog = new CanCleSureDialog(this, this);
        if (VCType.equals("SKCANCELINFO")) {
            cancleSureDialog.setTitleText(langMap.get("a345"));
            cancleSureDialog.setContentSpan(span);
            cancleSureDialog.setConfirmText(langMap.get("a347"));
        } else if (VCType.equals("SKDELETEDATA")) {
            cancleSureDialog.setTitleText(langMap.get("a412"));
            cancleSureDialog.setContentSpan(span);
            cancleSureDialog.setConfirmText(langMap.get("a414"));
        }
        cancleSureDialog.setCanCleText(langMap.get("a348"));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the fields are refreshed here; texts already set in initView stay as they were,
        // while the next confirm dispatches on the new VCType.
        initIntent(intent);
    }

    private void initIntent(Intent intent) {
        // A null intent keeps the values read earlier.
        if (intent == null) {
            return;
        }
        VCType = intent.getStringExtra("vctype");
        cancelEmail = intent.getStringExtra("cancelEmail");
        reason = intent.getStringExtra("reason");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_logout:
                // The code is trimmed, so input of only spaces counts as empty and shows hint text
                // a339 as a toast instead of opening the dialog.
                if (TextUtils.isEmpty(edVerificationcode.getText().toString().trim())) {
                    ToastUtils.showToast(this, langMap.get("a339"));
                    return;
                }
                showDialog();
                break;


        }
    }

    /**
     * 显示弹窗
     */
    private void showDialog() {
        String title = langMap.get("a330");
        String content = langMap.get("a331");

        // Showing the dialog sends nothing; the request starts only when the user confirms.
        cancleSureDialog.show();
    }

    /**
     * 注销邮箱（去验证)
     */
    private void canCelEmail() {
        showLoadingDialog(this);

        // The subscription is handed to addDispose, and both callbacks read the typed code and
        // VCType again at call time.
        addDispose(netWorkModle.CancelEmail(cancelEmail, speakeruid, usernametemp, reason,
                PreferencesUtil.getToken(this), edVerificationcode.getText().toString().trim()).subscribe(new Consumer<ResponseBean<String>>() {
            @Override
            public void accept(ResponseBean<String> responseEmail) throws Exception {
                closeLoadingDialog();
                // Success opens FinishActivity; code 2 shows fixed text a344, and any other code
                // shows the response data string as the message.
                if (responseEmail.getCode() == Constants.NETWORK_SUCCESS) {
                    Intent intent = new Intent();
                    intent.setClass(VerificationCodeActivity.this, FinishActivity.class);
                    intent.putExtra("vctype", VCType);
                    startActivity(intent);
                    finish();
                } else if (responseEmail.getCode() == 2) {
                    ToastUtils.showToast(VerificationCodeActivity.this, langMap.get("a344"));
                } else {
                    ToastUtils.showToast(VerificationCodeActivity.this, responseEmail.getData());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Request errors go to netWorkFail rather than the code checks above.
                netWorkFail(throwable);
            }
        }));
    }

    /**
     * 注销个人信息
     */
    private void deleteData() {
        showLoadingDialog(this);
        addDispose(netWorkModle.delUserData(edVerificationcode.getText().toString().trim(), usernametemp, cancelEmail,
                speakeruid, reason, "oceanspeech").subscribe(new Consumer<ResponseBean>() {
            @Override
            public void accept(ResponseBean responseData) throws Exception {
                closeLoadingDialog();
                // Two outcomes count as success: code 0, or a message equal to the string resource
                // checked below; both open FinishActivity the same way.
                if (responseData.getCode() == 0) {
                    Intent intent = new Intent();
                    intent.setClass(VerificationCodeActivity.this, FinishActivity.class);
                    intent.putExtra("vctype", VCType);
                    startActivity(intent);
                    finish();
                } else if (responseData.getMessage().equals(getString(R.string.删除个人信息申请提交成功))) {
                    Intent intent = new Intent();
                    intent.setClass(VerificationCodeActivity.this, FinishActivity.class);
                    intent.putExtra("vctype", VCType);
                    startActivity(intent);
                    finish();
                } else {
                    // Any other response shows its message as a toast and keeps the user on this
                    // screen.
                    ToastUtils.showToast(VerificationCodeActivity.this, responseData.getMessage());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                netWorkFail(throwable);
            }
        }));
    }

    @Override
    public void onConfirmClick(View view) {
        if (VCType.equals("SKCANCELINFO")) {
            canCelEmail();
        } else if (VCType.equals("SKDELETEDATA")) {
            deleteData();
        }
        // The request runs asynchronously, so the dialog closes right away while the loading
        // dialog shown by the request stays up.
        cancleSureDialog.dismiss();
    }

    @Override
    public void onCanCleClick(View view) {
        // Cancelling only closes the dialog; the typed code stays in the field for another try.
        cancleSureDialog.dismiss();
    }

}
