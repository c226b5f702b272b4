/*
 * Screen where the user draws a signature on a TouchFixedPathLineView and either clears it or
 * confirms it. Confirming saves the drawing as sign.png in the app's external files directory and
 * returns that path to the caller with RESULT_OK. The name shown behind the pad depends on age:
 * the student's name at 18 or over, otherwise the parent's name, with age computed from the stored
 * birthday.
 */
package com.calnotix.audiorecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnotix.audiorecord.R;
import com.calnotix.audiorecord.StaticConfig;
import com.calnotix.audiorecord.base.BaseActivity;
import com.calnotix.audiorecord.view.TouchFixedPathLineView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SignatureActivity extends BaseActivity implements View.OnClickListener {

    private TouchFixedPathLineView tpvSign;
    private Button btnClear, btnConfirm;
    private String path;
    private TextView tvTitle;
    private TextView tvNamebg;

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_signature);
    }

    @Override
    protected void initView() {
        tpvSign = findViewById(R.id.tpv_sign);
        btnClear = findViewById(R.id.btn_clear);
        btnConfirm = findViewById(R.id.btn_confirm);
        tvTitle = findViewById(R.id.tv_title);
        tvNamebg = findViewById(R.id.id_tv_namebg);

        btnClear.setText(StaticConfig.langMap.get("a212"));
        btnConfirm.setText(StaticConfig.langMap.get("a172"));
        tvTitle.setText(StaticConfig.langMap.get("a389"));
        tvTitle.setText(StaticConfig.langMap.get("a389"));

        // getYears returns 0 for an unparseable birthday, which falls into the under-18 branch and
        // shows the parent name.
        int age = getYears();
        if(age >= 18){
            tvNamebg.setText(StaticConfig.nameedittext);
        }else{
            tvNamebg.setText(StaticConfig.parent_name);
        }

        btnClear.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    /**
     * get students age
     */
    private int getYears() {
            // The birthday must be in "yyyy-MM-dd" form; a ParseException makes the age 0.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date lastDate = null; //生日
            try {
                lastDate = sdf.parse(StaticConfig.birthdayedittext);
            } catch (ParseException e) {
                return 0;
            }
            Date now = new Date();

            Calendar cal = Calendar.getInstance();
            cal.setTime(lastDate);
            Calendar dateCancle = Calendar.getInstance();
            dateCancle.setTime(now);

            // Starts from the raw year difference and subtracts one if this year's birthday has
            // not yet come, comparing the month first and then the day of month.
            int years = dateCancle.get(Calendar.YEAR) - cal.get(Calendar.YEAR);
            // The +1 on both sides cancels out; only the sign of the month difference matters.
            int monthDay = (dateCancle.get(Calendar.MONTH) + 1) - (cal.get(Calendar.MONTH) + 1);

            if (monthDay < 0) {
                years = years - 1;
            } else {
                if (monthDay == 0) {
                    // Example: born on the 20th of a month and today is the 19th of the same month
                    // 18 years later, so years is 18, monthDay is 0, dayOfMonth is -1, and the
                    // result is 17.
                    int dayOfMonth = dateCancle.get(Calendar.DAY_OF_MONTH) - cal.get(Calendar.DAY_OF_MONTH);
                    if (dayOfMonth < 0) {
                        years = years - 1;
                    }
                }
            }
            return years;
    }

    @Override
    protected void initData() {
        // The path is fixed, so each confirmed signature overwrites the previous sign.png.
        path = getExternalFilesDir("TTAIREC").toString() + File.separator + "sign.png";
    }

    @Override
    protected void onInitVariable() {

    }

    @Override
    protected void onRequestData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clear:
                tpvSign.clear();
                break;
            case R.id.btn_confirm:
                generateSignature();
                break;
        }
    }


    /**
     * Nothing happens until the pad has been touched; after saving, the path goes back in the
     * "signPath" extra and the screen closes.
     */
    private void generateSignature() {
        if (tpvSign.getTouched()) {
            tpvSign.save(path, false, 10);
            Intent intent = new Intent();
            intent.putExtra("signPath", path);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
