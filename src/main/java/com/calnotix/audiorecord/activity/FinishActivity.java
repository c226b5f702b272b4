/*
 * Shows the closing screen of the account flow named by the vctype extra, choosing the title and
 * tip text keys from StaticConfig.langMap by SKCANCELINFO or SKDELETEDATA. Pressing back calls
 * toMainSurface first and then does the inherited back handling.
 */
package com.calnotix.audiorecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.calnotix.audiorecord.R;
import com.calnotix.audiorecord.StaticConfig;
import com.calnotix.audiorecord.base.BaseActivity;

public class FinishActivity extends BaseActivity {

    /**
     * tvTitle is looked up but given no text here, so it keeps the text from the layout.
     */
    private TextView tvTitle, tvLogoutTitle;
    private TextView tvLogoutTip;
    private String VCType;

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_finish);
    }

    @Override
    protected void initView() {
        initIntent(getIntent());
        tvTitle = findViewById(R.id.tv_title);
        tvLogoutTitle = findViewById(R.id.tv_logout_title);
        tvLogoutTip = findViewById(R.id.tv_logout_tip);
        // A non-null vctype other than the two known values leaves both labels as they are in the
        // layout.
        if (VCType.equals("SKCANCELINFO")) {
            tvLogoutTitle.setText(StaticConfig.langMap.get("a327"));
            tvLogoutTip.setText(StaticConfig.langMap.get("a328"));
        } else if (VCType.equals("SKDELETEDATA")) {
            tvLogoutTitle.setText(StaticConfig.langMap.get("a409"));
            tvLogoutTip.setText(StaticConfig.langMap.get("a410"));
        }
    }

    @Override
    public void onBackPressed() {
        // toMainSurface runs first, while this activity is still alive; super then applies the
        // inherited back handling.
        toMainSurface();
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initIntent(intent);
    }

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
}
