/*
 * Collects a user's profile (name, gender, birthday and age, country, state and city, ID number,
 * email, contact and verification code) and sends it to the server through NetWorkModle.update.
 * The boolean "information" extra picks one of two modes. Edit mode fills the form from
 * StaticConfig and preferences. Registration mode reads a RegisterInformationBean extra, shows the
 * ID-number consent dialog and hands a result back to the caller. One wheel popup serves all three
 * address levels: the `type` field decides which list it shows and which id its Sure button
 * writes. Address lists are fetched lazily and cleared below a level whose parent changes.
 * Submitting runs update() for validation, then a confirmation dialog, then updateMyInfo. For
 * China, update() runs only after a bundled image has been uploaded.
 */
package com.calnotix.audiorecord.activity;

import android.Manifest;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.calnotix.audiorecord.R;
import com.calnotix.audiorecord.StaticConfig;
import com.calnotix.audiorecord.base.BaseActivity;
import com.calnotix.audiorecord.bean.AddressSuperBean;
import com.calnotix.audiorecord.bean.EventBusBean.EventBusRegisterBean;
import com.calnotix.audiorecord.bean.RegisterInformationBean;
import com.calnotix.audiorecord.bean.ResponseBean;
import com.calnotix.audiorecord.bean.ThirdLoginBean;
import com.calnotix.audiorecord.bean.UpLoadBean;
import com.calnotix.audiorecord.common.fileDir;
import com.calnotix.audiorecord.component.ComponentManager;
import com.calnotix.audiorecord.interfacepackage.DialogClickListener;
import com.calnotix.audiorecord.network.NetWorkModle;
import com.calnotix.audiorecord.policyBook;
import com.calnotix.audiorecord.utils.Constants;
import com.calnotix.audiorecord.utils.DateSelector;
import com.calnotix.audiorecord.utils.DialogUtils;
import com.calnotix.audiorecord.utils.NotificationUtils;
import com.calnotix.audiorecord.utils.PopupWindowUtils;
import com.calnotix.audiorecord.utils.PreferencesUtil;
import com.calnotix.audiorecord.utils.TimeUtil;
import com.calnotix.audiorecord.utils.ToastUtils;
import com.calnotix.audiorecord.utils.Tools;
import com.calnotix.audiorecord.utils.Utils;
import com.calnotix.audiorecord.view.CountDownTextView;
import com.calnotix.audiorecord.view.ProtocolDialog;
import com.calnotix.audiorecord.view.WheelView;
import com.calnotix.audiorecord.view.infoEditAlert.infoDialogClickListener;
import com.calnotix.audiorecord.view.infoEditAlert.infoEditDialog;
import com.calnotix.audiorecord.view.linkfatherEditDialog;
import com.calnotix.audiorecord.view.loginInfoCheckDialog;

import io.reactivex.functions.Consumer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the click listener for the form views and also for the views inside both popups, with
 * onClick routing by view id. As the DialogClickListener it receives the ProtocolDialog's agree
 * and refuse buttons through onConfirmClick and onCanCleClick.
 */
public class AdditionalInformationActivity extends BaseActivity implements View.OnClickListener, DialogClickListener {

    /**
     * Filled by the inject call in onInitView. Every network request in this activity goes through
     * it, so it must be injected before initData or any click handler runs.
     */
    @Inject
    NetWorkModle netWorkModle;
    /**
     * The link text in each content string must appear verbatim inside the matching *_CONTENT
     * string. getDialogText finds it with indexOf, and a missing match would give -1 and an
     * invalid span range.
     */
    private static final String CN_PROTOCOL = "《儿童个人信息保护规则》";
    private static final String EN_PROTOCOL = "Rules for the Protection of Children's Personal Information";
    private static final String CN_PROTOCOL_CONTENT = "身份证件号属于敏感个人信息，点击”同意“表示您允许我们收集您的身份证件号用于验证您的身份。您有权拒绝提供，但这可能影响您参与部分项目的资格。如您拒绝的，您可以选择提供您的头像供我们验证您的身份。\n" +
            "        如您为未满14周岁的未成年人，请您在提交个人信息前务必取得您的监护人的同意。如您想了解更多，请阅读《儿童个人信息保护规则》。";
    private static final String EN_PROTOCOL_CONTENT = "Your ID number is sensitive personal information, and by clicking \"Agree\" you are giving us permission to collect your ID number for the purpose of verifying your identity. You have the right to refuse to provide it, this may affect your eligibility to participate in some programsand. If you do, you can choose to provide your avatar or your social media account for us to verify your identity.\n" +
            "If you are a minor under the age of 14, please be sure to obtain the consent of your guardian before you submit personal information. If you would like to learn more, please read  \"Rules for the Protection of Children's Personal Information\".";
    /**
     * Created only in registration mode, and dismissed by this activity's onConfirmClick and
     * onCanCleClick.
     */
    private ProtocolDialog dialog;
    private TextView tvTitle;
    private EditText edName;
    private TextView tvGender;
    private TextView tvBirthday;
    private TextView tvAge;
    private TextView tvCountry;
    private TextView tvState;
    private TextView tvCity;
    private TextView tvEmailPoint;
    private EditText edIdCard;
    private EditText edEmail;
    private LinearLayout llContact, llPhoto;
    private EditText edContact;
    private Button btnLinkFather, btnLinkSun;
    private CountDownTextView tvSend;
    private EditText edVerificationCode;
    private LinearLayout llVerificationCode;
    private Button btnSubmit;
    /**
     * A null list means "not loaded yet". getCountry, getStates and getCities return early when
     * their list is already set, and setCityShow nulls the lower levels so that they are fetched
     * again for a new parent.
     */
    private ArrayList<AddressSuperBean> countryList;
    private ArrayList<AddressSuperBean> stateList;
    private ArrayList<AddressSuperBean> cityList;
    /**
     * Null in edit mode. updateMyInfo uses that null to choose between updating StaticConfig and
     * returning a result to the caller.
     */
    private RegisterInformationBean registerInformationBean;
    private boolean isInformation;
    /**
     * A value of 0 means nothing is chosen. update() rejects 0 only while the matching country,
     * state or city view is visible.
     */
    private int countryId;
    private int stateId;
    private int cityId;
    /**
     * One wheel is shared by the country, state and city choices. Its selected index is read
     * against whichever list `type` currently names.
     */
    private WheelView wheelView;
    /**
     * The list kind the wheel currently shows. showPopupWindow reloads the wheel items only when
     * this changes, and tv_sure uses it to decide which id and label to write.
     */
    private int type;
    private PopupWindow popupwindow;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int PHOTO_ALBUM_BACK = 105;
    private static final int PHOTO_CAMERA_BACK = 106;
    private PopupWindow chooseCityPopupWindow;
    private TextView tvCanCle;
    private TextView tvSure;
    /**
     * Set after a successful upload. updateMyInfo sends its URL, or an empty string while it is
     * still null.
     */
    private UpLoadBean upLoadBean;
    private ImageView ivPhoto;
    private TextView tvPhoto;
    private infoEditDialog mInfoEditDialog;
    private linkfatherEditDialog mlinkfatherEditDialog;
    private AlertDialog genderDialog;
    /**
     * Filled each time the gender dialog opens. GenderClickListener indexes into it with the
     * tapped position.
     */
    private String[] genderItems = null;

    @Override
    protected void onInitVariable() {

    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_additional_information);
        // Injects the dependencies of this activity, including netWorkModle.
        ComponentManager.getAppComponent(this).inject(this);
    }

    @Override
    protected void initView() {

        tvTitle = findViewById(R.id.tv_title);
        edName = findViewById(R.id.ed_name);
        tvGender = findViewById(R.id.tv_gender);
        tvBirthday = findViewById(R.id.tv_birthday);
        tvAge = findViewById(R.id.tv_age);
        tvCountry = findViewById(R.id.tv_country);
        tvState = findViewById(R.id.tv_state);
        tvCity = findViewById(R.id.tv_city);
        tvEmailPoint = findViewById(R.id.tv_email_point);
        edIdCard = findViewById(R.id.ed_idCard);
        edEmail = findViewById(R.id.ed_email);
        llContact = findViewById(R.id.ll_contact);
        llPhoto = findViewById(R.id.ll_photo);
        edContact = findViewById(R.id.ed_contact);
        tvSend = findViewById(R.id.tv_send);
        edVerificationCode = findViewById(R.id.ed_verification_code);
        btnSubmit = findViewById(R.id.btn_submit);
        // All visible labels and hints are looked up by key in StaticConfig.langMap, so the text
        // follows whatever language table was loaded there.
        tvTitle.setText(StaticConfig.langMap.get("a376"));
        edName.setHint(StaticConfig.langMap.get("a178"));
        tvGender.setHint(StaticConfig.langMap.get("a373"));
        tvBirthday.setHint(StaticConfig.langMap.get("a374"));
        tvAge.setHint(StaticConfig.langMap.get("a375"));
        tvCountry.setHint(StaticConfig.langMap.get("a367"));
        tvState.setHint(StaticConfig.langMap.get("a368"));
        tvCity.setHint(StaticConfig.langMap.get("a369"));
        edIdCard.setHint(StaticConfig.langMap.get("a377"));
        edEmail.setHint(StaticConfig.langMap.get("a322"));
        edContact.setHint(StaticConfig.langMap.get("a385"));
        tvSend.setText(StaticConfig.langMap.get("a365"));
        edVerificationCode.setHint(StaticConfig.langMap.get("a366"));
        btnSubmit.setText(StaticConfig.langMap.get("a351"));

        btnLinkFather = findViewById(R.id.btn_linkfather);
        btnLinkSun = findViewById(R.id.btn_linksun);
        btnLinkFather.setText(StaticConfig.langMap.get("a401"));
        btnLinkSun.setText(StaticConfig.langMap.get("a402"));

        llVerificationCode = findViewById(R.id.ll_verification_code);
        ivPhoto = findViewById(R.id.iv_photo);
        tvPhoto = findViewById(R.id.tv_photo);
        tvPhoto.setText(StaticConfig.langMap.get("a378"));
        // Every listener is this activity, so all these clicks arrive at the single onClick
        // switch.
        tvCountry.setOnClickListener(this);
        tvState.setOnClickListener(this);
        tvCity.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        ivPhoto.setOnClickListener(this);
        tvBirthday.setOnClickListener(this);
        tvGender.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnLinkFather.setOnClickListener(this);
        btnLinkSun.setOnClickListener(this);


        // Both link buttons start hidden. setInformationUI may reveal one of them in edit mode,
        // depending on age and guardian status.
        btnLinkFather.setVisibility(View.GONE);
        btnLinkSun.setVisibility(View.GONE);

        // Builds the address popup once, up front, so its cancel and sure views are already wired
        // to onClick before any address field is tapped.
        makePopupWindow();
    }

    /**
     * Turns the protocol title inside the consent text into a tappable link. Tapping it opens
     * policyBook with the children's-information URL resource as the "url" extra.
     */
    private void getDialogText() {

        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(AdditionalInformationActivity.this, policyBook.class);
                intent.putExtra("url", getResources().getString(R.string.children_personal_information_url));
                startActivity(intent);
            }
        };
        String allText = "";
        // Only an exact "ZH" selects the Chinese text. Every other language value gets the English
        // text.
        if (StaticConfig.lauguage.equals(("ZH"))) {
            allText = CN_PROTOCOL_CONTENT;
        } else {
            allText = EN_PROTOCOL_CONTENT;
        }
        SpannableString span = new SpannableString(allText);
        //获取点击字符的开始位置
        int start = allText.indexOf(StaticConfig.lauguage.equals(("ZH")) ? CN_PROTOCOL : EN_PROTOCOL);
        //获取点击字符的结束点位置
        int end = StaticConfig.lauguage.equals(("ZH")) ? start + CN_PROTOCOL.length() : start + EN_PROTOCOL.length();
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link. The content
        // is fixed here, so only the title range is clickable.
        span.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        dialog.setContentSpan(span);


    }


    @Override
    protected void onRequestData() {

    }

    @Override
    protected void initData() {
        // Mode switch: true means editing an existing profile, false means completing a
        // registration.
        isInformation = getIntent().getBooleanExtra("information", false);
        if (isInformation) {
            String type;
            // StaticConfig.countryedittext must hold a numeric string here, or parseInt throws.
            // The result chooses the China or non-China layout.
            type = Integer.parseInt(StaticConfig.countryedittext) == Constants.CHINA_COUNTRY_ID ? "CHINA" : "NOT_CHINA";
            setTypeUI(type);
            setInformationUI();
        } else {
            dialog = new ProtocolDialog(this);
            dialog.setOnDialogClickListener(this);
            getDialogText();

            registerInformationBean = (RegisterInformationBean) getIntent().
                    getSerializableExtra("registerInformationBean");
            // Registration cannot continue without the bean. The user gets a toast, the activity
            // finishes, and the return keeps the code below from touching the missing bean.
            if (registerInformationBean == null) {
                ToastUtils.showToast(this, StaticConfig.langMap.get("a403"));
                finish();
                return;
            }
            // Prefills the country only when the bean carries a nonzero id. The state and city are
            // prefilled only when they have a non-empty name.
            if (registerInformationBean.getCountryId() != 0) {
                tvCountry.setText(registerInformationBean.getCountryName());
            }
            if (!TextUtils.isEmpty(registerInformationBean.getStateName())) {
                tvState.setVisibility(View.VISIBLE);
                tvState.setText(registerInformationBean.getStateName());
            }
            if (!TextUtils.isEmpty(registerInformationBean.getCityName())) {
                tvCity.setText(registerInformationBean.getCityName());
            }

            // The ids are copied so that update() validation treats the prefilled places as
            // already chosen.
            countryId = registerInformationBean.getCountryId();
            stateId = registerInformationBean.getStateId();
            cityId = registerInformationBean.getCityId();
            setTypeUI(registerInformationBean.getType());
            // Stored globally because later requests, such as bindingSon and setLoginTag, read
            // account_id and speakeruid from StaticConfig rather than from the bean.
            StaticConfig.account_id = registerInformationBean.getAccountid();
            StaticConfig.speakeruid = registerInformationBean.getUid();
            getCountry();

        }
        // Runs after either branch, so under this login type it hides the link buttons even after
        // setInformationUI has shown one.
        if (StaticConfig.dots_api.equals(StaticConfig.ThreeLoginType)){
            btnLinkFather.setVisibility(View.GONE);
            btnLinkSun.setVisibility(View.GONE);
        }
    }

    /**
     * Whole years between StaticConfig.birthdayedittext and today. One year is taken off when the
     * birthday has not come yet this year. For example, a year difference of 14 with a month
     * difference of 0 and a day difference of -1 gives 13. An unparsable string gives 0.
     */
    private int getYears() {
        String dateString = StaticConfig.birthdayedittext;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date birthdate = sdf.parse(dateString);

            Date today = new Date();
            Calendar bcal = Calendar.getInstance();
            bcal.setTime(birthdate);

            Calendar today_cal = Calendar.getInstance();
            today_cal.setTime(today);

            int age = today_cal.get(Calendar.YEAR) - bcal.get(Calendar.YEAR);
            // Both months are shifted to 1-based before subtracting, which leaves the same
            // difference as the raw 0-based values.
            int month = today_cal.get(Calendar.MONTH) + 1 - (bcal.get(Calendar.MONTH) + 1);
            int day = today_cal.get(Calendar.DATE) - bcal.get(Calendar.DATE);
            if (month < 0) {
                age = age - 1;
            } else if (month == 0) {
                if (day < 0) {
                    age = age - 1;
                }
            }
            return age;
        } catch (ParseException e) {
            return 0;
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the form views and also the views inflated into the address and photo popups,
        // which share this listener.
        switch (v.getId()) {
            case R.id.tv_birthday:
                // The selectable dates run from DateSelector.startDate to today, so a future
                // birthday cannot be picked.
                DateSelector dateSelector = new DateSelector(this, new DateSelector.ResultHandler() {
                    @Override
                    public void handle(String time) {
                        int age = TimeUtil.getAge(time);
                        // In edit mode the new birthday is applied only after a server-checked
                        // verification code. In registration mode it is accepted directly when the
                        // age falls within 1 to 100; for example, age 0 or 101 only shows a toast
                        // and leaves the fields unchanged.
                        if (isInformation) {
                            checkEditBirthAlert(time, age);
                        } else {
                            if (age < 1 || age > 100) {
                                ToastUtils.showToast(AdditionalInformationActivity.this, StaticConfig.langMap.get("a453"));
                            } else {
                                tvBirthday.setText(time);
                                tvAge.setText(String.valueOf(age));
                            }
                        }
                    }

                }, DateSelector.startDate, TimeUtil.getTodayDate2());
                dateSelector.setScrollUnit(DateSelector.SCROLLTYPE.YEAR, DateSelector.SCROLLTYPE.MONTH, DateSelector.SCROLLTYPE.DAY);

                dateSelector.setPattern("yyyy-MM-dd");
                dateSelector.show();
                break;
            case R.id.tv_cancle:
                // Dismissing the popup fires the listener set in makePopupWindow, which restores
                // the window's full opacity.
                chooseCityPopupWindow.dismiss();
                break;
            case R.id.tv_gender:
                //显示 性别 选择对话框
                if ("ZH".equals(StaticConfig.lauguage)){
                    genderItems = getResources().getStringArray(R.array.genderCN);
                }else{
                    genderItems = getResources().getStringArray(R.array.gender);
                }
                // The returned dialog is kept so that GenderClickListener can dismiss it after a
                // choice.
                genderDialog = DialogUtils.radioDialog(AdditionalInformationActivity.this, genderItems, new GenderClickListener());
                break;
            case R.id.tv_sure:
                // The index refers to the list that showPopupWindow last loaded, which is the list
                // for the current `type`.
                int seletedIndex = wheelView.getSeletedIndex();
                StringBuffer buffer = new StringBuffer();
                // Clears the state and city (or only the city) before the new choice is stored, so
                // no stale child ids or lists survive a parent change.
                setCityShow(type);
                switch (type) {
                    case Constants.COUNTRY:
                        countryId = countryList.get(seletedIndex).getId();
                        // The shown text is the localized level label followed by the chosen place
                        // name: the Chinese name under "ZH", otherwise the English name.
                        buffer.append(StaticConfig.langMap.get("a367"));
                        if ("ZH".equals(StaticConfig.lauguage)) {
                            buffer.append(countryList.get(seletedIndex).getCname());
                        } else {
                            buffer.append(countryList.get(seletedIndex).getName());
                        }

                        tvCountry.setText(buffer.toString());
                        if (isInformation) {
                            setChinaUI(countryId == Constants.CHINA_COUNTRY_ID);
                        }
                        // stateList was just nulled by setCityShow, so this fetches the states of
                        // the newly chosen country.
                        getStates();
                        break;
                    case Constants.STATE:
                        stateId = stateList.get(seletedIndex).getId();
                        buffer.append(StaticConfig.langMap.get("a368"));
                        if ("ZH".equals(StaticConfig.lauguage)) {
                            buffer.append(stateList.get(seletedIndex).getCname());
                        } else {
                            buffer.append(stateList.get(seletedIndex).getName());
                        }

                        tvState.setText(buffer.toString());
                        // cityList was just nulled by setCityShow, so this fetches the cities of
                        // the newly chosen state.
                        getCities();
                        break;
                    case Constants.CITY:
                        cityId = cityList.get(seletedIndex).getId();
                        buffer.append(StaticConfig.langMap.get("a369"));
                        if ("ZH".equals(StaticConfig.lauguage)) {
                            buffer.append(cityList.get(seletedIndex).getCname());
                        } else {
                            buffer.append(cityList.get(seletedIndex).getName());
                        }

                        tvCity.setText(buffer.toString());
                        break;
                }
                chooseCityPopupWindow.dismiss();
                break;
            case R.id.tv_photo_album:
                popupwindow.dismiss();
                // The album needs only read-storage permission. The false flag makes the
                // permission callback open the album rather than the camera.
                getPermissionItem(Arrays.asList(new PermissionItem(Manifest.permission.READ_EXTERNAL_STORAGE)), false);
                break;
            case R.id.tv_camera:
                popupwindow.dismiss();
                // The camera path asks for camera, read-storage and write-storage permissions. The
                // true flag makes the permission callback launch the camera.
                getPermissionItem(Arrays.asList(new PermissionItem(Manifest.permission.CAMERA),
                        new PermissionItem(Manifest.permission.READ_EXTERNAL_STORAGE), new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE)), true);
                break;
            case R.id.iv_photo:
                showPhotoPopupWindow(v);
                break;
            case R.id.tv_country:
                showPopupWindow(countryList, Constants.COUNTRY);
                break;
            case R.id.tv_state:
                showPopupWindow(stateList, Constants.STATE);
                break;
            case R.id.tv_city:
                showPopupWindow(cityList, Constants.CITY);
                break;
            case R.id.tv_send:
                userEmail();
                break;
            case R.id.btn_submit:
                // For China, submitting first uploads a bundled image. The upload's success
                // callback then calls update(), so validation happens after the upload. The return
                // skips the direct update() call.
                if (countryId == Constants.CHINA_COUNTRY_ID) {
                    getAssetsImage();
                    return;
                }
                update();
                break;
            case R.id.btn_linkfather:
                showLinkFatherAlert();
                break;
            case R.id.btn_linksun:
                showLinkSunAlert();
                break;
        }
    }

    /**
     * Asks for a verification code before a birthday change is accepted in edit mode. The time and
     * age are passed through to checkEditBirthVerCode.
     */
    private void checkEditBirthAlert(String time, int age) {
        android.app.AlertDialog errorJumpDialog = new android.app.AlertDialog.Builder(this).create();
        // The dialog is shown before its window is customized, so the custom layout replaces the
        // default dialog content.
        errorJumpDialog.show();
        errorJumpDialog.setCancelable(false);
        Window window = errorJumpDialog.getWindow();
        if (window == null) {
            return;
        }
        window.setContentView(R.layout.errorjumpdialog);
        // let the edit text inside the dialog receive focus and the soft keyboard
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Sizes the dialog relative to the screen. For example, a 1080 x 2400 display gives 771 x
        // 857 pixels after the int casts.
        window.setLayout((int) (displayMetrics.widthPixels / 1.4), (int) (displayMetrics.heightPixels / 2.8));
        ((TextView) window.findViewById(R.id.errormsgText)).setText(StaticConfig.langMap.get("a454"));
        EditText inputText = window.findViewById(R.id.errorpwd);
        inputText.setHint(StaticConfig.langMap.get("a455"));
        inputText.setHintTextColor(Color.GRAY);
        Button yesBtn = window.findViewById(R.id.erroryesBtn);
        yesBtn.setText(StaticConfig.langMap.get("a062"));
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code only shows a toast. Either way the dialog closes, so the user has
                // to pick the date again to retry.
                if (!inputText.getText().toString().trim().equals("")) {
                    checkEditBirthVerCode(inputText.getText().toString().trim(), time, age);
                } else {
                    ToastUtils.showToast(AdditionalInformationActivity.this, StaticConfig.langMap.get("a452"));
                }
                errorJumpDialog.dismiss();
            }
        });
        Button noBtn = window.findViewById(R.id.errornoBtn);
        noBtn.setText(StaticConfig.langMap.get("a078"));
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorJumpDialog.dismiss();
            }
        });
    }

    /**
     * The server returns a Boolean in data. True applies the pending birthday and age, false shows
     * a toast, and a nonzero code shows the server message. The fields change only on a confirmed
     * true.
     */
    private void checkEditBirthVerCode(String code, String time, int age) {
        showLoadingDialog(this);
        addDispose(netWorkModle.checkEditBirthCode(code).subscribe(new Consumer<ResponseBean>() {
            @Override
            public void accept(ResponseBean responseBean) throws Exception {
                closeLoadingDialog();
                if (responseBean.getCode() == 0) {
                    if ((Boolean) responseBean.getData()) {
                        tvBirthday.setText(time);
                        tvAge.setText(String.valueOf(age));
                    } else {
                        ToastUtils.showToast(AdditionalInformationActivity.this, StaticConfig.langMap.get("a451"));
                    }
                } else {
                    ToastUtils.showToast(AdditionalInformationActivity.this, responseBean.getMessage());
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
     * Same whole-year age calculation as getYears(), applied to the given string instead of the
     * stored birthday. An unparsable string gives 0.
     */
    private int getYears(String dateString) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date birthdate = sdf.parse(dateString);

            Date today = new Date();
            Calendar bcal = Calendar.getInstance();
            bcal.setTime(birthdate);

            Calendar today_cal = Calendar.getInstance();
            today_cal.setTime(today);

            int age = today_cal.get(Calendar.YEAR) - bcal.get(Calendar.YEAR);
            int month = today_cal.get(Calendar.MONTH) + 1 - (bcal.get(Calendar.MONTH) + 1);
            int day = today_cal.get(Calendar.DATE) - bcal.get(Calendar.DATE);
            if (month < 0) {
                age = age - 1;
            } else if (month == 0) {
                if (day < 0) {
                    age = age - 1;
                }
            }
            return age;
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Returns true for ages 0 to 13. A parse failure also counts as under 14, because getYears
     * returns 0.
     */
    private boolean isless14(String dateString) {
        return getYears(dateString) < 14;
    }

    /**
     * Dialog for linking a child account. Only the three-argument onConfirmClick acts; the other
     * confirm callback and the send-code callback do nothing in this dialog.
     */
    private void showLinkSunAlert() {
        mInfoEditDialog = new infoEditDialog(AdditionalInformationActivity.this, getString(R.string.请填写信息));
        mInfoEditDialog.setOnDialogClickListener(new infoDialogClickListener() {
            @Override
            public void onSendVercodeClick(String contact, String name) {

            }

            @Override
            public void onConfirmClick(String sex, String date, String sunName, String clickedAccount) {

            }

            @Override
            public void onCanCleClick() {
                mInfoEditDialog.dismiss();
            }

            @Override
            public void onConfirmClick(String sex, String date, String sunName) {
                // Utils.checkName returns an empty string for an acceptable name, and otherwise a
                // message that is shown as the toast.
                String s = Utils.checkName(sunName);
                if (!s.equals("")) {
                    ToastUtils.showToast(AdditionalInformationActivity.this, s);
                    return;
                }
                if (sunName.equals(StaticConfig.nameedittext)) {
                    ToastUtils.showToast(AdditionalInformationActivity.this, AdditionalInformationActivity.this.getString(R.string.不能和监护人重名));
                    return;
                }
                // A sex value of "0" means no gender was picked in the dialog.
                if (sex.equals("0")) {
                    ToastUtils.showToast(AdditionalInformationActivity.this, AdditionalInformationActivity.this.getString(R.string.请选择性别));
                    return;
                }

                showLoadingDialog(AdditionalInformationActivity.this);
                // Guardian data comes from StaticConfig. The child's gender is sent as "1" when
                // sex equals the R.string.男 resource and as "2" for anything else.
                addDispose(netWorkModle.bindingSon(
                        StaticConfig.account_id,
                        StaticConfig.speakeruid,
                        StaticConfig.nameedittext,
                        StaticConfig.usernametemp,
                        StaticConfig.emailedittext,
                        sunName,
                        sex.equals(AdditionalInformationActivity.this.getString(R.string.男)) ? "1" : "2",
                        date).subscribe(new Consumer<ResponseBean>() {
                    @Override
                    public void accept(ResponseBean responseBean) throws Exception {
                        closeLoadingDialog();
                        if (responseBean.getCode() == 0) {
                            ToastUtils.showToast(AdditionalInformationActivity.this, getString(R.string.添加成功));
                        } else {
                            ToastUtils.showToast(AdditionalInformationActivity.this, responseBean.getMessage());
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        netWorkFail(throwable);
                    }
                }));
            }
        });
        mInfoEditDialog.show();
    }

    /**
     * Dialog for linking a guardian. It sends a code to the contact through sendVerifyCode and
     * then binds the guardian with that code. Only the four-argument onConfirmClick and
     * onSendVercodeClick act.
     */
    private void showLinkFatherAlert() {
        mlinkfatherEditDialog = new linkfatherEditDialog(AdditionalInformationActivity.this, getString(R.string.请填写信息));
        mlinkfatherEditDialog.setOnDialogClickListener(new infoDialogClickListener() {
            @Override
            public void onConfirmClick(String sex, String date, String sunName) {

            }

            @Override
            public void onSendVercodeClick(String contact, String clickedAccount) {
                showLoadingDialog(AdditionalInformationActivity.this);
                addDispose(netWorkModle.sendVerifyCode(clickedAccount, contact).subscribe(new Consumer<ResponseBean>() {
                    @Override
                    public void accept(ResponseBean responseBean) throws Exception {
                        closeLoadingDialog();
                        if (responseBean.getCode() == 0) {
                            ToastUtils.showToast(AdditionalInformationActivity.this, getString(R.string.发送成功));
                        } else {
                            ToastUtils.showToast(AdditionalInformationActivity.this, responseBean.getMessage());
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
            public void onConfirmClick(String contact, String code, String parentName, String clickedAccount) {
                String s = Utils.checkName(parentName);
                if (!s.equals("")) {
                    ToastUtils.showToast(AdditionalInformationActivity.this, s);
                    return;
                }
                if (parentName.equals(StaticConfig.nameedittext)) {
                    ToastUtils.showToast(AdditionalInformationActivity.this, AdditionalInformationActivity.this.getString(R.string.不能和监护人重名));
                    return;
                }
                // Checks run in order (name, clash with the user's own name, contact, code), and
                // the first failure stops with a toast.
                if (contact.equals("")) {
                    ToastUtils.showToast(AdditionalInformationActivity.this, AdditionalInformationActivity.this.getString(R.string.请填写手机号或邮箱));
                    return;
                }
                if (code.equals("")) {
                    ToastUtils.showToast(AdditionalInformationActivity.this, AdditionalInformationActivity.this.getString(R.string.请填写验证码));
                    return;
                }

                showLoadingDialog(AdditionalInformationActivity.this);
                // clickedAccount picks the slot for the contact: "1" sends it in the first contact
                // argument, "2" in the second. Any other value sends both as empty strings.
                addDispose(netWorkModle.bindingParent(
                        StaticConfig.speakeruid,
                        clickedAccount,
                        code,
                        parentName,
                        clickedAccount.equals("1") ? contact : "",
                        clickedAccount.equals("2") ? contact : "")
                        .subscribe(new Consumer<ResponseBean>() {
                    @Override
                    public void accept(ResponseBean responseBean) throws Exception {
                        closeLoadingDialog();
                        if (responseBean.getCode() == 0) {
                            ToastUtils.showToast(AdditionalInformationActivity.this, getString(R.string.添加成功));
                            // Marks a guardian as linked, so setInformationUI no longer offers the
                            // link-father button while this value stays 1.
                            StaticConfig.guardian = 1;
                        } else {
                            ToastUtils.showToast(AdditionalInformationActivity.this, responseBean.getMessage());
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
            public void onCanCleClick() {
                mlinkfatherEditDialog.dismiss();
            }
        });
        mlinkfatherEditDialog.show();
    }

    /**
     * Builds the shared address popup once. Its cancel and sure views route to onClick, and any
     * dismissal restores the window's opacity.
     */
    private void makePopupWindow() {
        View inflate = getLayoutInflater().inflate(R.layout.popup_choose_address, null);
        wheelView = (WheelView) inflate.findViewById(R.id.wheelView);
        // Offset 3 is passed to WheelView.setOffset when the address wheel is built here.
        wheelView.setOffset(3);
        tvCanCle = (TextView) inflate.findViewById(R.id.tv_cancle);
        tvSure = (TextView) inflate.findViewById(R.id.tv_sure);
        tvCanCle.setOnClickListener(this);
        tvSure.setOnClickListener(this);
        chooseCityPopupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        chooseCityPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setAttributes(false);
            }
        });
    }

    /**
     * Dims the activity window to alpha 0.5 while the popup is open (true) and restores alpha 1 on
     * dismissal (false).
     */
    private void setAttributes(boolean b) {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        if (b) {
            attributes.alpha = 0.5f;
        } else {
            attributes.alpha = 1f;
        }
        getWindow().setAttributes(attributes);
    }

    private void showPopupWindow(ArrayList<AddressSuperBean> list, int type) {

        // A null list means this level has not been loaded yet, or was cleared by a parent change,
        // so only a toast is shown.
        if (list == null) {
            ToastUtils.showToast(AdditionalInformationActivity.this, "请先选择上级");
            return;
        }

        // The wheel is reloaded only when the level changes. Reopening the same level keeps its
        // items and position.
        if (this.type != type) {
            this.type = type;
            wheelView.setItems(toStringList(list));
        }
        chooseCityPopupWindow.showAtLocation(tvCountry, Gravity.BOTTOM, 0, 0);

        setAttributes(true);
    }

    /**
     * Keeps the order of the list, so a wheel index maps straight back to the same
     * AddressSuperBean in tv_sure. Chinese names are used under "ZH", English names otherwise.
     */
    private ArrayList<String> toStringList(ArrayList<AddressSuperBean> list) {

        ArrayList<String> string = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            if ("ZH".equals(StaticConfig.lauguage)) {
                string.add(list.get(i).getCname());
            } else {
                string.add(list.get(i).getName());
            }

        }
        return string;
    }

    /**
     * Fetches countries once. A non-success code returns early and leaves countryList null, so a
     * later call tries again.
     */
    private void getCountry() {
        if (countryList != null) {
            return;
        }
        showLoadingDialog(this);
        addDispose(netWorkModle.countries().subscribe(new Consumer<ResponseBean<ArrayList<AddressSuperBean>>>() {
            @Override
            public void accept(ResponseBean<ArrayList<AddressSuperBean>> responseBean) throws Exception {
                closeLoadingDialog();
                if (responseBean.getCode() != Constants.NETWORK_SUCCESS) {
                    return;
                }
                countryList = responseBean.getData();
                // In edit mode the stored country id is looked up to show its localized name, and
                // the match chains into getStates, which in turn chains into getCities.
                if (isInformation) {
                    int size = countryList.size();
                    for (int i = 0; i < size; i++) {
                        AddressSuperBean addressSuperBean = countryList.get(i);
                        if (addressSuperBean.getId() == Integer.parseInt(StaticConfig.countryedittext)) {
                            tvCountry.setVisibility(View.VISIBLE);
                            if (StaticConfig.lauguage.equals("ZH")) {
                                tvCountry.setText(addressSuperBean.getCname());
                            } else {
                                tvCountry.setText(addressSuperBean.getName());
                            }

                            getStates();
                            break;
                        }
                    }
                } else {
                    // For third-party registrations the China entry is removed from the choices.
                    // The loop breaks right after removing, so the shifted indices never skip an
                    // element.
                    if (registerInformationBean.getType().contains("THIRD_LOGIN")) {
                        for (int i = 0; i < countryList.size(); i++) {
                            if (countryList.get(i).getId() == Constants.CHINA_COUNTRY_ID) {
                                countryList.remove(i);
                                break;
                            }
                        }
                    }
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
     * Loads the states of countryId. An empty result hides both the state and the city views,
     * which also makes update() skip their checks.
     */
    private void getStates() {
        if (stateList != null) {
            return;
        }
        showLoadingDialog(this);
        addDispose(netWorkModle.states(countryId).subscribe(new Consumer<ResponseBean<ArrayList<AddressSuperBean>>>() {
            @Override
            public void accept(ResponseBean<ArrayList<AddressSuperBean>> responseBean) throws Exception {
                closeLoadingDialog();
                if (responseBean.getCode() != Constants.NETWORK_SUCCESS) {
                    return;
                }
                stateList = responseBean.getData();
                if (stateList.size() == 0) {
                    tvState.setVisibility(View.GONE);
                    tvCity.setVisibility(View.GONE);
                } else {
                    tvState.setVisibility(View.VISIBLE);
                    // Edit mode shows the stored region's name and continues to its cities.
                    // Without a match, the cities are not loaded here.
                    if (isInformation) {
                        int size = stateList.size();
                        for (int i = 0; i < size; i++) {
                            AddressSuperBean addressSuperBean = stateList.get(i);
                            if (addressSuperBean.getId() == Integer.parseInt(StaticConfig.regionedittext)) {
                                if (StaticConfig.lauguage.equals("ZH")) {
                                    tvState.setText(addressSuperBean.getCname());
                                } else {
                                    tvState.setText(addressSuperBean.getName());
                                }
                                getCities();
                                break;
                            }
                        }
                    }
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
     * Loads the cities of stateId. An empty result hides the city view, so update() no longer
     * requires a cityId.
     */
    private void getCities() {
        if (cityList != null) {
            return;
        }
        showLoadingDialog(this);
        addDispose(netWorkModle.cities(stateId).subscribe(new Consumer<ResponseBean<ArrayList<AddressSuperBean>>>() {
            @Override
            public void accept(ResponseBean<ArrayList<AddressSuperBean>> responseBean) throws Exception {
                closeLoadingDialog();
                if (responseBean.getCode() != Constants.NETWORK_SUCCESS) {
                    return;
                }
                cityList = responseBean.getData();
                if (cityList.size() == 0) {
                    tvCity.setVisibility(View.GONE);
                } else {
                    tvCity.setVisibility(View.VISIBLE);
                    // Edit mode shows the localized name of the stored city id in tvCity.
                    if (isInformation) {
                        int size = cityList.size();
                        for (int i = 0; i < size; i++) {
                            AddressSuperBean addressSuperBean = cityList.get(i);
                            if (addressSuperBean.getId() == Integer.parseInt(StaticConfig.cityedittext)) {
                                if (StaticConfig.lauguage.equals("ZH")) {
                                    tvCity.setText(addressSuperBean.getCname());
                                } else {
                                    tvCity.setText(addressSuperBean.getName());
                                }
                            }
                        }
                    }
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
     * A new country clears the state and then falls through to clear the city. A new state clears
     * only the city, and a city choice clears nothing.
     */
    private void setCityShow(int type) {
        switch (type) {
            case Constants.COUNTRY:

                tvState.setText("");
                stateList = null;
                stateId = 0;
                tvState.setHint(StaticConfig.langMap.get("a368"));
                setChinaUI(countryId == Constants.CHINA_COUNTRY_ID);
                // falls through: a new country also resets the city
            case Constants.STATE:
                tvCity.setText("");
                cityList = null;
                cityId = 0;
                tvCity.setHint(StaticConfig.langMap.get("a369"));
                break;
        }
    }

    /**
     * Requests an email code for the "register" purpose. The server message is always shown, and
     * the countdown on the send button starts only on success.
     */
    private void userEmail() {
        if (TextUtils.isEmpty(edEmail.getText().toString().trim())) {
            ToastUtils.showToast(this, StaticConfig.langMap.get("a323"));
            return;
        }
        showLoadingDialog(this);
        addDispose(netWorkModle.userEmail(edEmail.getText().toString().trim(), "register").subscribe(new Consumer<ResponseBean>() {
            @Override
            public void accept(ResponseBean responseBean) throws Exception {
                closeLoadingDialog();
                ToastUtils.showToast(AdditionalInformationActivity.this, responseBean.getMsg());
                if (responseBean.getCode() != Constants.NETWORK_SUCCESS) {
                    return;
                }
                tvSend.start();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                netWorkFail(throwable);
            }
        }));
    }

    //    打开相册
    private void openAlbum() {
        // Any image picker may answer. handImage turns the returned URI into a file path.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PHOTO_ALBUM_BACK);
    }

    //打开相机
    private void openCamera() {
        // No output URI is supplied, so the result carries only a thumbnail Bitmap in the "data"
        // extra, which handCameraImage saves.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, PHOTO_CAMERA_BACK);
    }

    /**
     * Posts an explanatory notification when the permission is missing, then asks for the listed
     * permissions. The flag picks whether the camera or the album opens once they are granted.
     */
    private void getPermissionItem(List<PermissionItem> permissionItems, boolean cameraPermission) {

        if (cameraPermission) {
            if (!Utils.isCameraPermission(this)) {
                NotificationUtils.showPermissionNotification(this,getResources().getString(R.string.permission_camera));
            }
        } else {
            if (!Utils.isReadPermission(this)) {
                NotificationUtils.showPermissionNotification(this,getResources().getString(R.string.permission_photo));
            }
        }
        HiPermission.create(this)
                .permissions(permissionItems)
                .checkMutiPermission(new PermissionCallback() {
                    @Override
                    public void onClose() {
                        // Closing the permission prompt finishes the whole activity after the
                        // toast.
                        ToastUtils.showToast(AdditionalInformationActivity.this, StaticConfig.langMap.get("a371"));
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        // The permission is checked again here, so nothing opens if the user
                        // denied it.
                        if (cameraPermission) {
                            if (Utils.isCameraPermission(AdditionalInformationActivity.this)) {
                                openCamera();
                            }
                        } else {
                            if (Utils.isReadPermission(AdditionalInformationActivity.this)) {
                                openAlbum();
                            }
                        }
                    }

                    @Override
                    public void onDeny(String permission, int position) {
                    }

                    @Override
                    public void onGuarantee(String permission, int position) {

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored. Only the two photo request codes are handled.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_ALBUM_BACK:
                    handImage(data);
                    break;
                case PHOTO_CAMERA_BACK:
                    handCameraImage(data);
                default:
                    break;
            }
        }
    }

    /**
     * Turns the picked URI into a file path. A media document id such as "image:42" becomes the
     * selection "_id=42", and a downloads document id is parsed as a long and appended to the
     * public downloads URI. Other content URIs are queried directly and file URIs give their path.
     * Anything else leaves the path null, and upload then shows a toast.
     */
    private void handImage(Intent data) {
        String imagePath = null;
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                imagePath = getImagePath(contentUri, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            imagePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            imagePath = uri.getPath();
        }
        upload(imagePath);
    }

    /**
     * Saves the camera thumbnail at JPEG quality 100 as photo.jpg in fileDir.DIR and uploads it.
     * An IOException is printed and no upload happens.
     */
    private void handCameraImage(Intent data) {
        try {
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            String savePath = fileDir.DIR + File.separator + "photo.jpg";
            File file = new File(savePath);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            upload(savePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the bundled asset head/upheadIcon.jpeg to a file in 1024-byte chunks and uploads it.
     * Deleting first clears any earlier copy, and the loop ends when read returns -1.
     */
    private void getAssetsImage() {
        try {
            AssetManager assetManager = getAssets();
            String path = "photo.jpg";
            String name = "head/upheadIcon.jpeg";
            String savePath = fileDir.DIR + path;
            File file = new File(savePath);
            file.delete();
            InputStream open = assetManager.open(name);
            FileOutputStream fos = new FileOutputStream(savePath);
            byte[] bytes = new byte[1024];
            int len = 0;
            while ((len = open.read(bytes)) != -1) {
                fos.write(bytes, 0, len);
            }
            fos.flush();
            fos.close();
            open.close();

            upload(savePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the DATA column of the first row. A null cursor, an empty result or a missing column
     * (index -1) gives null.
     */
    private String getImagePath(Uri uri, String selection) {
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    path = cursor.getString(index);
                }
            }
            cursor.close();
        }
        return path;
    }

    /**
     * An empty or null path only shows a toast. A successful upload stores upLoadBean and
     * continues into update(), and a non-success code stops quietly with the loading dialog
     * closed.
     */
    private void upload(String path) {
        if (TextUtils.isEmpty(path)) {
            ToastUtils.showToast(this, StaticConfig.langMap.get("a382"));
            return;
        }
        showLoadingDialog(this);
        File file = new File(path);
        addDispose(netWorkModle.upload(file).subscribe(new Consumer<ResponseBean<UpLoadBean>>() {
            @Override
            public void accept(ResponseBean<UpLoadBean> uploadBeanResponseBean) throws Exception {
                closeLoadingDialog();
                if (uploadBeanResponseBean.getCode() != Constants.NETWORK_SUCCESS) {
                    return;
                }
                upLoadBean = uploadBeanResponseBean.getData();
                update();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                netWorkFail(throwable);
            }
        }));
    }

    /**
     * Agreeing to the consent text only closes the dialog, so the ID-number field stays editable.
     */
    @Override
    public void onConfirmClick(View v) {
        dialog.dismiss();
    }

    @Override
    public void onCanCleClick(View v) {
        // Refusing disables the ID-number field and greys it out.
        edIdCard.setEnabled(false);
        edIdCard.setBackground(getResources().getDrawable(R.drawable.edittext_background_grey_full));
        dialog.dismiss();
    }

    /**
     * Validates in a fixed order (name, gender, birthday, then country, state and city), and each
     * failure stops with its own toast. The place checks apply only while their views are visible.
     * Email format is checked only while tvEmailPoint is visible, and the code only while its row
     * is visible. Passing every check opens the confirmation dialog rather than sending.
     */
    private void update() {
        String s = Utils.checkName(edName.getText().toString().trim());
        if (!s.equals("")) {
            ToastUtils.showToast(AdditionalInformationActivity.this, s);
            return;
        }
        if (TextUtils.isEmpty(tvGender.getText().toString().trim())) {
            ToastUtils.showToast(this, StaticConfig.langMap.get("a380"));
            return;
        }
        if (TextUtils.isEmpty(tvBirthday.getText().toString().trim())) {
            ToastUtils.showToast(this, StaticConfig.langMap.get("a381"));
            return;
        }
        if (tvCountry.getVisibility() == View.VISIBLE && countryId == 0) {
            ToastUtils.showToast(this, StaticConfig.langMap.get("a397"));
            return;
        }
        if (tvState.getVisibility() == View.VISIBLE && stateId == 0) {
            ToastUtils.showToast(this, StaticConfig.langMap.get("a395"));
            return;
        }
        if (tvCity.getVisibility() == View.VISIBLE && cityId == 0) {
            ToastUtils.showToast(this, StaticConfig.langMap.get("a396"));
            return;
        }
        if (tvEmailPoint.getVisibility() == View.VISIBLE && (TextUtils.isEmpty(edEmail.getText().toString().trim()) || !Tools.isEmail(edEmail.getText().toString().trim()))) {
            ToastUtils.showToast(this, StaticConfig.langMap.get("a329"));
            return;
        }
        if (llVerificationCode.getVisibility() == View.VISIBLE && TextUtils.isEmpty(edVerificationCode.getText().toString())) {
            ToastUtils.showToast(this, StaticConfig.langMap.get("a339"));
            return;
        }

        showLoginInfoCheckAlert();
    }

    /**
     * On Android N and later, computes whole years with the same birthday-not-reached correction
     * as getYears. Older versions subtract only the year numbers; for example, a year difference
     * of 14 gives 14 even before the birthday comes round.
     */
    private int getAge(String birthday) {
        Date date = new Date();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            android.icu.text.SimpleDateFormat sdf = new android.icu.text.SimpleDateFormat("yyyy-MM-dd");
            try {
                Date birthdate = sdf.parse(birthday);
                Calendar bcal = Calendar.getInstance();
                bcal.setTime(birthdate);

                Calendar today_cal = Calendar.getInstance();
                today_cal.setTime(date);

                int age = today_cal.get(Calendar.YEAR) - bcal.get(Calendar.YEAR);
                int month = today_cal.get(Calendar.MONTH) + 1 - (bcal.get(Calendar.MONTH) + 1);
                int day = today_cal.get(Calendar.DATE) - bcal.get(Calendar.DATE);
                if (month < 0) {
                    age = age - 1;
                } else if (month == 0) {
                    if (day < 0) {
                        age = age - 1;
                    }
                }
                return age;
            } catch (ParseException e) {
                return 0;
            }
        } else {
            return Integer.parseInt(new SimpleDateFormat("yyyy-MM-dd").format(date).split("-")[0]) - Integer.parseInt(birthday.split("-")[0]);
        }
    }

    /**
     * A non-cancelable summary of country, name, gender, birthday and age. Only the confirm button
     * goes on to send, and the cancel callback does nothing, which leaves the form as it was for
     * changes.
     */
    private void showLoginInfoCheckAlert() {
        loginInfoCheckDialog loginInfoCheckDialog = new loginInfoCheckDialog(this);
        loginInfoCheckDialog.setTitleStr(getString(R.string.注册信息核实));
        loginInfoCheckDialog.setWranMessageStr(getString(R.string.请认真核实注册信息为确保项目授权与结算工作顺利进行姓名与年龄信息必须真实有效不得虚报));
        loginInfoCheckDialog.setCancelable(false);
        loginInfoCheckDialog.setCanceledOnTouchOutside(false);
        loginInfoCheckDialog.setMessageStr(String.format(getString(R.string.国家姓名性别出生日期年龄), tvCountry.getText().toString().trim(), edName.getText().toString().trim(), tvGender.getText().toString().trim(), tvBirthday.getText().toString().trim(), getAge(tvBirthday.getText().toString().trim())));
        loginInfoCheckDialog.setOkBtnStr(getString(R.string.确认));
        loginInfoCheckDialog.setCancelBtnStr(getString(R.string.修改));
        loginInfoCheckDialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onConfirmClick(View v) {
                updateMyInfo();
            }

            @Override
            public void onCanCleClick(View v) {

            }
        });

        loginInfoCheckDialog.show();
    }

    /**
     * Both id arguments use the registration bean's uid, or the stored user id in edit mode.
     * Gender is sent as 1 when it matches R.string.男 and as 2 otherwise. The contact falls back to
     * the email when empty, and the referrer is empty in edit mode.
     */
    private void updateMyInfo() {
        showLoadingDialog(this);
        addDispose(netWorkModle.update(registerInformationBean == null ? PreferencesUtil.getUserId(this) : registerInformationBean.getUid(),
                registerInformationBean == null ? PreferencesUtil.getUserId(this) : registerInformationBean.getUid(),
                edName.getText().toString().trim(),
                tvGender.getText().toString().trim().equals(getString(R.string.男)) ? 1 : 2,
                tvBirthday.getText().toString().trim(),
                upLoadBean == null ? "" : upLoadBean.getUrl(),
                countryId,
                stateId,
                0,
                cityId,
                "",
                TextUtils.isEmpty(edContact.getText().toString().trim()) ? edEmail.getText().toString().trim() : edContact.getText().toString().trim(),
                edEmail.getText().toString().trim(),
                registerInformationBean == null ? "" : registerInformationBean.getReferrer(),
                edVerificationCode.getText().toString(),
                PreferencesUtil.getToken(this)
        ).subscribe(new Consumer<ResponseBean>() {
            @Override
            public void accept(ResponseBean responseBean) throws Exception {
                closeLoadingDialog();
                if (responseBean.getCode() == Constants.NETWORK_SUCCESS) {
                    ToastUtils.showToast(AdditionalInformationActivity.this, StaticConfig.langMap.get("a387"));
                    // Edit mode writes the new values back into StaticConfig and the ID-card
                    // preference, so other screens reading them see the update, and then closes.
                    if (registerInformationBean == null) {
                        StaticConfig.nameedittext = edName.getText().toString().trim();
                        StaticConfig.genderedittext = tvGender.getText().toString().trim().equals(getString(R.string.男)) ? "1" : "2";
                        StaticConfig.birthdayedittext = tvBirthday.getText().toString().trim();
                        PreferencesUtil.setIDCard(AdditionalInformationActivity.this, edIdCard.getText().toString().trim());
                        StaticConfig.emailedittext = edEmail.getText().toString().trim();
                        StaticConfig.countryedittext = String.valueOf(countryId);
                        StaticConfig.regionedittext = String.valueOf(stateId);
                        StaticConfig.cityedittext = String.valueOf(cityId);
                        finish();
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("uid", registerInformationBean.getUid());
                    // For third-party logins the ThirdLoginBean passed in as an extra is updated
                    // with the form values and returned in the result intent.
                    if (registerInformationBean.getType().contains("THIRD_LOGIN")) {
                        ThirdLoginBean thirdLoginBean = (ThirdLoginBean) getIntent().getSerializableExtra("ThirdLoginBean");
                        thirdLoginBean.setName(edName.getText().toString());
                        thirdLoginBean.setEmail(edEmail.getText().toString());
                        thirdLoginBean.setGender(tvGender.getText().toString());
                        thirdLoginBean.setBirthday(tvBirthday.getText().toString());
                        thirdLoginBean.setAge(tvAge.getText().toString());
                        thirdLoginBean.setCountryId(countryId);
                        thirdLoginBean.setCountryName(tvCountry.getText().toString());
                        thirdLoginBean.setStateId(stateId);
                        thirdLoginBean.setStateName(tvState.getText().toString());
                        thirdLoginBean.setCityId(cityId);
                        thirdLoginBean.setCityName(tvCity.getText().toString());
                        intent.putExtra("ThirdLoginBean", thirdLoginBean);
                    }
                    setResult(RESULT_OK, intent);
                    // Fresh registrations also post the uid, phone number and password on the
                    // default EventBus.
                    if (registerInformationBean.isRegister()) {
                        EventBusRegisterBean eventBusRegisterBean = new EventBusRegisterBean();
                        eventBusRegisterBean.setUid(registerInformationBean.getUid());
                        eventBusRegisterBean.setUserName(registerInformationBean.getPhoneNumber());
                        eventBusRegisterBean.setPassWord(registerInformationBean.getPassWord());
                        EventBus.getDefault().post(eventBusRegisterBean);
                    }

                    StaticConfig.speakeruid = registerInformationBean.getUid();

                    // These three areaVerson values go on to setLoginTag before closing. Every
                    // other value closes right away.
                    if (StaticConfig.areaVerson.equals("hk4") || StaticConfig.areaVerson.equals("fra4") ||StaticConfig.areaVerson.equals("mum4")) {
                        setLoginTag();
                    } else {
                        finish();
                    }
                } else {
                    ToastUtils.showToast(AdditionalInformationActivity.this, responseBean.getMsg());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                netWorkFail(throwable);
            }
        }));
    }


    private void setLoginTag() {
        if (StaticConfig.dots_api.equals(StaticConfig.ThreeLoginType)){
            finish();
        }else{
            showLoadingDialog(this);
            ToastUtils.showToast(AdditionalInformationActivity.this, StaticConfig.langMap.get("a418"));
            final String Devicecode = "DOAC_OBT@" + StaticConfig.speakeruid + "@" + "register";
            addDispose(netWorkModle.setLoginTag(StaticConfig.account_id, Devicecode)
                    .subscribe(new Consumer<ResponseBean>() {
                        @Override
                        public void accept(ResponseBean responseBean) {
                            closeLoadingDialog();
                            if (responseBean.getCode() != 0) {
                                ToastUtils.showToast(AdditionalInformationActivity.this,  responseBean.getMessage());
                                return;
                            }
                            finish();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            netWorkFail(throwable);
                        }
                    }));
        }
    }

    /**
     * Sets which rows are visible for a layout type. The third-login cases read
     * registerInformationBean, so they apply only in registration mode. A type string that matches
     * no case leaves the layout untouched.
     */
    private void setTypeUI(String type) {
        switch (type) {
            case "NOT_CHINA":
                tvCountry.setVisibility(View.GONE);
                llPhoto.setVisibility(View.GONE);
                llContact.setVisibility(View.VISIBLE);
                tvEmailPoint.setVisibility(View.VISIBLE);
                // This mode shows the email marker and the verification-code row, which makes
                // update() require a valid email and a code.
                llVerificationCode.setVisibility(View.VISIBLE);
                break;
            case "CHINA":
                tvCountry.setVisibility(View.GONE);
                llPhoto.setVisibility(View.GONE);
                llContact.setVisibility(View.GONE);
                tvEmailPoint.setVisibility(View.INVISIBLE);
                break;
            // The email from the third-party account is locked and greyed, and the contact field
            // is filled with the bean's id.
            case "THIRD_LOGIN_WITH_EMAIL":
                llPhoto.setVisibility(View.GONE);
                edEmail.setText(registerInformationBean.getEmail());
                edEmail.setEnabled(false);
                edEmail.setBackground(getResources().getDrawable(R.drawable.edittext_background_grey_full));
                edContact.setText(registerInformationBean.getId());
                break;
            case "THIRD_LOGIN_WITHOUT_EMAIL":
                llPhoto.setVisibility(View.GONE);
                edContact.setText(registerInformationBean.getId());
                break;
        }
    }

    private void setThirdPartyLoginUI() {
        llPhoto.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(registerInformationBean.getEmail())) {
            edEmail.setText(registerInformationBean.getEmail());
            edEmail.setEnabled(false);
            edEmail.setBackground(getResources().getDrawable(R.drawable.edittext_background_grey_full));
        }
    }

    /**
     * The photo row is hidden in both cases. Only the contact row depends on whether the country
     * is China.
     */
    private void setChinaUI(boolean b) {
        if (b) {
            llPhoto.setVisibility(View.GONE);
            llContact.setVisibility(View.GONE);
        } else {
            llContact.setVisibility(View.VISIBLE);
            llPhoto.setVisibility(View.GONE);
        }
    }

    private void showPhotoPopupWindow(View view) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_photo, null);
        TextView tvCamera = contentView.findViewById(R.id.tv_camera);
        TextView tvAlbum = contentView.findViewById(R.id.tv_photo_album);
        tvCamera.setOnClickListener(this);
        tvAlbum.setOnClickListener(this);
        // The popup's camera and album views route to onClick, which dismisses the stored
        // popupwindow before asking for permissions.
        popupwindow = PopupWindowUtils.showBottomPopupWindow(this, contentView, view);
    }

    /**
     * Fills the form from StaticConfig and preferences. The stored ids must be numeric strings for
     * the parseInt calls.
     */
    private void setInformationUI() {
        edName.setText(StaticConfig.nameedittext);
        // A stored gender of "1" shows the R.string.男 text, and any other value shows R.string.女.
        tvGender.setText(this.getString(StaticConfig.genderedittext.equals("1") ? R.string.男 : R.string.女));
        tvBirthday.setText(StaticConfig.birthdayedittext);
        tvAge.setText(String.valueOf(TimeUtil.getAge(StaticConfig.birthdayedittext)));
        if (!TextUtils.isEmpty(PreferencesUtil.getIDCard(this))) {
            edIdCard.setText(PreferencesUtil.getIDCard(this));
        }
        // The literal string "null" is treated like an empty email and not shown.
        if (!TextUtils.isEmpty(StaticConfig.emailedittext) && !StaticConfig.emailedittext.equals("null")) {
            edEmail.setText(StaticConfig.emailedittext);
        }
        String contactInfo = PreferencesUtil.getContactInfo(this);
        edContact.setText(contactInfo);

        // Hiding the code row and the email marker makes update() skip the code and email checks
        // in edit mode.
        llVerificationCode.setVisibility(View.GONE);
        tvEmailPoint.setVisibility(View.INVISIBLE);

        String picImg = PreferencesUtil.getPicImg(this);
        if (!TextUtils.isEmpty(picImg)) {
            Glide.with(this).load(picImg).into(ivPhoto);
        }

        countryId = Integer.parseInt(StaticConfig.countryedittext);
        stateId = Integer.parseInt(StaticConfig.regionedittext);
        cityId = Integer.parseInt(StaticConfig.cityedittext);
        tvCountry.setVisibility(View.VISIBLE);
        edIdCard.setVisibility(View.GONE);
        // Looks up the stored country, which chains into the state and city names.
        getCountry();

        // Adults (18 and over) may link a child account. Minors may link a guardian only while
        // StaticConfig.guardian is 0. For example, a 17-year-old with guardian 1 sees neither
        // button.
        if (getYears() >= 18) {
            btnLinkFather.setVisibility(View.GONE);
            btnLinkSun.setVisibility(View.VISIBLE);
        } else {
            if (StaticConfig.guardian == 0) {
                btnLinkFather.setVisibility(View.VISIBLE);
                btnLinkSun.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Writes the tapped gender label into tvGender and closes the dialog. updateMyInfo later
     * compares that localized label with R.string.男 to send 1 or 2.
     */
    class GenderClickListener implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialog, int which) {
            tvGender.setText(genderItems[which]);
            if (genderDialog.isShowing()) {
                genderDialog.dismiss();
            }
        }
    }
}
