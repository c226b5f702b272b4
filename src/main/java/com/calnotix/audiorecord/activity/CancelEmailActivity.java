/*
 * Collects an email and a reason for the account flow named by the vctype extra and checks the
 * email locally. It then asks the server to send to that address, and on success opens
 * VerificationCodeActivity with vctype, email and reason. initView and onNewIntent both read
 * vctype through initIntent, and initView uses it to pick one of two text sets from
 * StaticConfig.langMap. NetWorkModle is injected in onInitView.
 */
package com.calnotix.audiorecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calnotix.audiorecord.R;
import com.calnotix.audiorecord.StaticConfig;
import com.calnotix.audiorecord.base.BaseActivity;
import com.calnotix.audiorecord.bean.ResponseBean;
import com.calnotix.audiorecord.component.ComponentManager;
import com.calnotix.audiorecord.network.NetWorkModle;
import com.calnotix.audiorecord.utils.Constants;
import com.calnotix.audiorecord.utils.PreferencesUtil;
import com.calnotix.audiorecord.utils.ToastUtils;
import com.calnotix.audiorecord.utils.Tools;

import io.reactivex.functions.Consumer;

import javax.inject.Inject;

public class CancelEmailActivity extends BaseActivity {

    private TextView tvTitle, tvEmailTips, tvReasonTips;
    private TextView tvLogoutTips;
    private EditText edEmail, edReason;
    /**
     * Holds SKCANCELINFO or SKDELETEDATA as sent by AccountSettingsActivity, and is forwarded
     * unchanged to VerificationCodeActivity.
     */
    private String VCType;
    private Button btnLogout;
    @Inject
    NetWorkModle netWorkModle;

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_log_out);
        // Fills the @Inject field netWorkModle; emailToUser depends on this having run.
        ComponentManager.getAppComponent(this).inject(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initView() {
        initIntent(getIntent());
        tvTitle = findViewById(R.id.tv_title);
        edEmail = findViewById(R.id.ed_email);
        edReason = findViewById(R.id.ed_reason);
        tvLogoutTips = findViewById(R.id.tv_logout_tips);
        tvEmailTips = findViewById(R.id.tv_email_tips);
        tvReasonTips = findViewById(R.id.tv_reason_tips);
        btnLogout = findViewById(R.id.btn_logout);
        // Both branches share the email prompt keys and differ in the title, tip, reason and
        // button keys. A non-null vctype other than these two leaves the layout's own texts.
        if (VCType.equals("SKCANCELINFO")) {
            tvTitle.setText(StaticConfig.langMap.get("a320"));
            tvLogoutTips.setText(StaticConfig.langMap.get("a321"));
            tvEmailTips.setText(StaticConfig.langMap.get("a322") + "\uff1a");
            edEmail.setHint(StaticConfig.langMap.get("a323"));
            tvReasonTips.setText(StaticConfig.langMap.get("a324") + "\uff1a");
            edReason.setHint(StaticConfig.langMap.get("a325"));
            btnLogout.setText(StaticConfig.langMap.get("a326"));
        } else if (VCType.equals("SKDELETEDATA")) {
            tvTitle.setText(StaticConfig.langMap.get("a404"));
            tvLogoutTips.setText(StaticConfig.langMap.get("a405"));
            tvEmailTips.setText(StaticConfig.langMap.get("a322") + "\uff1a");
            edEmail.setHint(StaticConfig.langMap.get("a323"));
            tvReasonTips.setText(StaticConfig.langMap.get("a406") + "\uff1a");
            edReason.setHint(StaticConfig.langMap.get("a407"));
            btnLogout.setText(StaticConfig.langMap.get("a408"));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updates only VCType, which emailToUser forwards; this method does not touch the labels.
        initIntent(intent);
    }

    /**
     * A null intent leaves VCType as it was.
     */
    private void initIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        VCType = intent.getStringExtra("vctype");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onRequestData() {

    }

    @Override
    protected void onInitVariable() {

    }

    /**
     * Runs two checks on the trimmed email before any request is made. An empty value shows the
     * a323 text, which is also the field's hint, and a failed Tools.isEmail check shows a329. The
     * reason is not checked and may be empty.
     */
    public void CancelEmail(View view) {
        if (TextUtils.isEmpty(edEmail.getText().toString().trim())) {
            ToastUtils.showToast(CancelEmailActivity.this, StaticConfig.langMap.get("a323"));
            return;
        }
        if (!Tools.isEmail(edEmail.getText().toString().trim())) {
            ToastUtils.showToast(CancelEmailActivity.this, StaticConfig.langMap.get("a329"));
            return;
        }
        emailToUser();
    }

    private void emailToUser() {
        // The dialog is closed in the success consumer, before the response code is examined.
        showLoadingDialog(this);
        // The request carries the trimmed email, StaticConfig.speakeruid and the saved token; the
        // resulting subscription is handed to addDispose.
        addDispose(netWorkModle.emailToUser(edEmail.getText().toString().trim(), StaticConfig.speakeruid, PreferencesUtil.getToken(this))
                .subscribe(new Consumer<ResponseBean<String>>() {
                    @Override
                    public void accept(ResponseBean<String> responseBean) throws Exception {
                        closeLoadingDialog();
                        // There are three outcomes: NETWORK_SUCCESS moves on, code 2 shows the
                        // fixed a343 text, and any other code shows the server's data string as
                        // the message.
                        if (responseBean.getCode() == Constants.NETWORK_SUCCESS) {
                            Intent intent = new Intent();
                            intent.setClass(CancelEmailActivity.this, VerificationCodeActivity.class);
                            intent.putExtra("vctype", VCType);
                            // Email and reason are read from the fields when the response arrives,
                            // so any edits made while waiting are what get forwarded.
                            intent.putExtra("cancelEmail", edEmail.getText().toString().trim());
                            intent.putExtra("reason", edReason.getText().toString().trim());
                            startActivity(intent);
                        } else if (responseBean.getCode() == 2) {
                            ToastUtils.showToast(CancelEmailActivity.this, StaticConfig.langMap.get("a343"));
                        } else {
                            ToastUtils.showToast(CancelEmailActivity.this, responseBean.getData());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Transport errors go to netWorkFail instead of the code checks above.
                        netWorkFail(throwable);
                    }
                }));
    }
}
