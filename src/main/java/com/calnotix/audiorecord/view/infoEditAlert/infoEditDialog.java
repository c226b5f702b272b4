/*
 * A dialog anchored at the bottom of the screen that collects a gender, a birthday and a name, and
 * hands them to an owner-supplied infoDialogClickListener. The birthday is picked through a
 * DateSelector, and its age is computed by getYears. Ages from 18 up to but not including 60 are
 * refused. An age under 14 reveals an agreement button, which must be selected before OK is
 * accepted. setOnDialogClickListener must be called before the user taps OK or cancel, because
 * onClick calls the listener directly.
 */
package com.calnotix.audiorecord.view.infoEditAlert;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calnotix.audiorecord.R;
import com.calnotix.audiorecord.base.BaseDialog;
import com.calnotix.audiorecord.utils.DateSelector;
import com.calnotix.audiorecord.utils.TimeUtil;
import com.calnotix.audiorecord.utils.ToastUtils;
import com.calnotix.audiorecord.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class infoEditDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Null until setOnDialogClickListener is called.
     */
    private infoDialogClickListener listener;
    private Button mBtnOk;
    private Button mBtnCancel;
    private EditText birthdayEdit;
    private TextView mTvTittle;
    private LinearLayout mGenderlayout;
    private ConstraintLayout mBirthdaylayout;
    private Context context;
    private Button maleBtn;
    private Button fmaleBtn;
    private EditText nameEdit;
    private Button mAuthOk;
    private TextView tvProtocol;
    private CheckBox cbProtocol;
    /**
     * Starts as "0" and becomes the male or female resource string on a tap, so "0" reaches the
     * listener if neither button was pressed.
     */
    private String gender;
    /**
     * Refreshed from birthdayEdit each time OK is tapped.
     */
    private String birthday;

    private static final String TAG = "infoEditDialog";

    public infoEditDialog(Context context, String title) {
        super(context, R.style.FullScreenDialogThemeBgGray);
        this.context = context;
        setContentView(R.layout.info_edit_dialog_layout);
        tvProtocol = findViewById(R.id.tv_protocol);

        // Formats the link text into the agreement template as HTML, then passes the view and that
        // same link text, as a one-item list, to Utils.setAuthCharSequence.
        Utils.setAuthCharSequence(Html.fromHtml(
                String.format(context.getString(R.string.我已阅读并同意), context.getString(R.string.儿童个人信息保护规则链接))),
                tvProtocol, new ArrayList<>(Arrays.asList(context.getString(R.string.儿童个人信息保护规则链接))), context
        );

        mTvTittle = findViewById(R.id.id_tv_tittle);
        mTvTittle.setText(title);

        // Touches outside the dialog do not cancel it.
        setCanceledOnTouchOutside(false);
        mBtnOk = findViewById(R.id.id_btn_ok);
        mAuthOk = findViewById(R.id.btn_agree_protocol);
        // The selected state of mAuthOk serves as the agreement flag, and onClick checks it for
        // under-14 birthdays.
        mAuthOk.setSelected(false);
        mBtnCancel = findViewById(R.id.id_btn_cancel);
        maleBtn = findViewById(R.id.id_btn_male);
        fmaleBtn = findViewById(R.id.id_btn_fmale);
        birthdayEdit = findViewById(R.id.id_et_birthday);
        nameEdit = findViewById(R.id.id_et_name);
        mGenderlayout = findViewById(R.id.id_ll_genderlayout);
        mBirthdaylayout = findViewById(R.id.id_cl_birthdaylayout);
        this.gender = "0";
        this.birthday = "";
        mGenderlayout.setVisibility(View.VISIBLE);
        mBirthdaylayout.setVisibility(View.VISIBLE);

        mBtnOk.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        birthdayEdit.setOnClickListener(this);
        mAuthOk.setOnClickListener(this);
        maleBtn.setOnClickListener(this);
        fmaleBtn.setOnClickListener(this);

        // The agreement button and its text stay hidden until the picker returns an under-14
        // birthday.
        mAuthOk.setVisibility(View.GONE);
        tvProtocol.setVisibility(View.GONE);

        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Edits the window attributes so the dialog spans the full width, wraps its height and
        // sits at the bottom.
        if (attributes != null) {
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.gravity = Gravity.BOTTOM;
        }
        // Makes the window background transparent, so only the inflated layout is drawn.
        window.setBackgroundDrawableResource(android.R.color.transparent);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_btn_ok:
                // Reads the field rather than a cached value, because the picker writes the chosen
                // date only into birthdayEdit.
                birthday = birthdayEdit.getText().toString().trim();
                String name = nameEdit.getText().toString().trim();

                if (birthday.equals("")) {
                    ToastUtils.showToast(context, context.getString(R.string.请选择生日));
                    return;
                }

                //如果用户提交的信息生日为小于14岁人的，须阅读并确认儿童个人信息保护规则
                if (isless14(birthday) && !mAuthOk.isSelected()) {
                    ToastUtils.showToast(context, context.getString(R.string.请您阅读并同意儿童个人信息保护规则));
                    return;
                }
                // The name may be empty, since only the birthday is validated.
                listener.onConfirmClick(this.gender, birthday, name);
                break;
            case R.id.id_btn_cancel:
                listener.onCanCleClick();
                break;
            case R.id.id_btn_male: //点击了男按钮
                maleBtn.setSelected(true);
                fmaleBtn.setSelected(false);
                // Stores the localized label, not a code like the initial "0".
                this.gender = context.getString(R.string.男);
                break;
            case R.id.id_btn_fmale: //点击了女按钮
                fmaleBtn.setSelected(true);
                maleBtn.setSelected(false);
                this.gender = context.getString(R.string.女);
                break;
            case R.id.id_et_birthday:
                // Offers dates from DateSelector.startDate up to today, so getYears never sees a
                // future date from the picker.
                DateSelector dateSelector = new DateSelector(this.context, new DateSelector.ResultHandler() {
                    @Override
                    public void handle(String time) {
                        // A refused age leaves the field and the agreement visibility exactly as
                        // they were.
                        if (isOver18OrMore60(time)){
                            ToastUtils.showToast(context, context.getString(R.string.只能绑定小于等于18或大于60岁的人));
                            return;
                        }

                        birthdayEdit.setText(time);

                        // Visibility follows the latest accepted date, but the selected state of
                        // mAuthOk is kept across picks.
                        if (isless14(time)) {
                            mAuthOk.setVisibility(View.VISIBLE);
                            tvProtocol.setVisibility(View.VISIBLE);
                        } else {
                            mAuthOk.setVisibility(View.GONE);
                            tvProtocol.setVisibility(View.GONE);
                        }
                    }
                }, DateSelector.startDate, TimeUtil.getTodayDate2());
                dateSelector.setScrollUnit(DateSelector.SCROLLTYPE.YEAR, DateSelector.SCROLLTYPE.MONTH, DateSelector.SCROLLTYPE.DAY);
                // Must match the "yyyy-MM-dd" format parsed in getYears, or every date would
                // parse-fail and count as age 0.
                dateSelector.setPattern("yyyy-MM-dd");
                dateSelector.show();
                break;
            case R.id.btn_agree_protocol:
                // Each tap flips the agreement flag.
                mAuthOk.setSelected(!mAuthOk.isSelected());
                break;
            default:
                break;
        }
    }

    /**
     * 用户输入的生日是否小于14岁
     */
    private boolean isless14(String time) {
        int years = getYears(time);
        // Example: age 13 gives true, and age 14 gives false.
        boolean a = years < 14;

        Log.d(TAG, "isless14: " + years);
        return a;
    }
    /**
     * 年龄是否在18岁（含）到60岁（不含）之间
     */
    private boolean isOver18OrMore60(String time) {
        int years = getYears(time);
        // Example: ages 18 and 59 give true, while 17 and 60 give false and are accepted by the
        // picker.
        boolean a = years >= 18 && years < 60;

        Log.d(TAG, "isOver18OrMore60: " + years);
        return a;
    }


    //获取年龄
    private int getYears(String time){
        // Counts whole years: the year difference, minus one if this year's birthday has not yet
        // come.
        int res = 0;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d1 = sdf.parse(time);
            Date d2 = new Date();
            Calendar c1 = Calendar.getInstance();
            c1.setTime(d1);
            Calendar c2 = Calendar.getInstance();
            c2.setTime(d2);
            int year1 = c1.get(Calendar.YEAR);
            int year2 = c2.get(Calendar.YEAR);
            res = year2 - year1;
            // Adding one to both months does not change the comparison.
            int month1 = c1.get(Calendar.MONTH) + 1;
            int month2 = c2.get(Calendar.MONTH) + 1;
            // Example: a year difference of 14 with a birth month of 8 and a current month of 6
            // gives 13.
            if (month2 < month1) {
                res--;
            } else if (month2 == month1) {
                int day1 = c1.get(Calendar.DAY_OF_MONTH);
                int day2 = c2.get(Calendar.DAY_OF_MONTH);
                // Same month: born on day 15 and now day 14 gives one year less, while day 15
                // itself counts as a full birthday.
                if (day2 < day1) {
                    res--;
                }
            }
        } catch (ParseException e) {
            // An unparseable string yields 0, which isless14 treats as under 14 and
            // isOver18OrMore60 treats as outside the refused range.
            return 0;
        }
        return res;
    }

    /**
     * Replaces any earlier listener, and it is used for both the OK and cancel taps.
     */
    public void setOnDialogClickListener(infoDialogClickListener listener) {
        this.listener = listener;
    }
}
