/*
 * Shows the account settings screen with localized titles from StaticConfig.langMap and an
 * optional delete-data row. Its two click handlers both open CancelEmailActivity, naming the flow
 * to run in the vctype extra. CancelEmailActivity forwards that extra to VerificationCodeActivity,
 * and FinishActivity reads the same extra.
 */
package com.calnotix.audiorecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calnotix.audiorecord.R;
import com.calnotix.audiorecord.StaticConfig;
import com.calnotix.audiorecord.base.BaseActivity;

public class AccountSettingsActivity extends BaseActivity {

    private TextView tvTitle, tvLogoutTitle, tvDeleteDataTitle;
    private ConstraintLayout deleteDataView;

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_account_settings);
    }

    @Override
    protected void initView() {
        // These lookups need the layout set in onInitView to be applied already, or findViewById
        // returns null.
        tvTitle = findViewById(R.id.tv_title);
        tvLogoutTitle = findViewById(R.id.tv_logout_title);
        tvDeleteDataTitle = findViewById(R.id.tv_deletedata_title);
        tvTitle.setText(StaticConfig.langMap.get("a319"));
        tvLogoutTitle.setText(StaticConfig.langMap.get("a320"));
        tvDeleteDataTitle.setText(StaticConfig.langMap.get("a404"));

        deleteDataView = findViewById(R.id.ll_deletedata);
        // GONE rather than INVISIBLE, so the row also gives up its space when the flag is off.
        if (StaticConfig.isOpenDeleteData) {
            deleteDataView.setVisibility(View.VISIBLE);
        } else {
            deleteDataView.setVisibility(View.GONE);
        }
    }

    public void accountSettingsLogOut(View view) {
        Intent intent = new Intent();
        intent.setClass(AccountSettingsActivity.this, CancelEmailActivity.class);
        // SKCANCELINFO selects the first text set in CancelEmailActivity;
        // accountSettingsDeleteData below sends SKDELETEDATA instead.
        intent.putExtra("vctype", "SKCANCELINFO");
        startActivity(intent);
    }

    public void accountSettingsDeleteData(View view) {
        Intent intent = new Intent();
        intent.setClass(AccountSettingsActivity.this, CancelEmailActivity.class);
        intent.putExtra("vctype", "SKDELETEDATA");
        startActivity(intent);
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
