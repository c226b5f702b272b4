/*
 * Drives phone-number account registration: the user picks a country, state and city from one
 * shared wheel popup, enters a password, an optional referrer and, for one country, an SMS code,
 * then submits. Address lists load top-down. Countries load in initData, and each confirmed choice
 * clears the levels below it before requesting the next list. After a successful register call,
 * the returned ids and the form values go into registerInformationBean. The activity then logs in
 * with the same credentials and hands the bean to AdditionalInformationActivity. Every request
 * goes through the injected netWorkModle and is tracked with addDispose.
 */
package com.calnotix.audiorecord.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.calnotix.audiorecord.R;
import com.calnotix.audiorecord.StaticConfig;
import com.calnotix.audiorecord.base.BaseActivity;
import com.calnotix.audiorecord.bean.AddressSuperBean;
import com.calnotix.audiorecord.bean.LoginInfoBean;
import com.calnotix.audiorecord.bean.RegisterBean;
import com.calnotix.audiorecord.bean.RegisterInformationBean;
import com.calnotix.audiorecord.bean.ResponseBean;
import com.calnotix.audiorecord.component.ComponentManager;
import com.calnotix.audiorecord.network.NetWorkModle;
import com.calnotix.audiorecord.utils.Constants;
import com.calnotix.audiorecord.utils.PreferencesUtil;
import com.calnotix.audiorecord.utils.ToastUtils;
import com.calnotix.audiorecord.view.CountDownTextView;
import com.calnotix.audiorecord.view.WheelView;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import javax.inject.Inject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {


    private TextView tvTitle;
    /**
     * tvCanCle and tvSure belong to the popup layout, not the activity layout, so they are bound
     * in makePopupWindow rather than initView.
     */
    private TextView tvCountry, tvState, tvCity, tvCanCle, tvSure;
    private AppCompatTextView tvPhoneNumber;
    private EditText edPassword, edConfirmPassword, edRecommender, edVerificationCode;
    private Button btnRegister;
    /**
     * Created empty in initData and filled only after a successful register response; signtomain
     * then passes it to the next screen as an intent extra.
     */
    private RegisterInformationBean registerInformationBean;
    private PopupWindow chooseCityPopupWindow;
    private WheelView wheelView;
    /**
     * Zero means nothing is chosen at that level; choosing a higher level resets the lower ids to
     * 0, and register rejects only countryId 0.
     */
    private int countryId, stateId, cityId;
    /**
     * Remembers which level's list is currently loaded into wheelView; showPopupWindow compares
     * against it, and the tv_sure branch uses it to decide which list the selected index refers
     * to.
     */
    private int type;
    private CountDownTextView tvSend;
    private LinearLayout llVerificationCode;
    private String username;

    /**
     * Each list stays null until its response arrives and is set back to null when a higher level
     * changes; showPopupWindow refuses a null list, which forces choices to be made top-down.
     */
    private ArrayList<AddressSuperBean> countryList;
    private ArrayList<AddressSuperBean> stateList;
    private ArrayList<AddressSuperBean> cityList;

    /**
     * Filled by the component injection in onInitView; every request in this activity goes through
     * it.
     */
    @Inject
    NetWorkModle netWorkModle;

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register);
        // Injection happens here so netWorkModle is set before initData calls getCountry.
        ComponentManager.getAppComponent(this).inject(this);
    }

    @Override
    protected void initView() {
        tvTitle = findViewById(R.id.tv_title);
        tvCountry = findViewById(R.id.tv_country);
        tvState = findViewById(R.id.tv_state);
        tvCity = findViewById(R.id.tv_city);
        btnRegister = findViewById(R.id.btn_register);
        tvPhoneNumber = findViewById(R.id.tv_phone_number);
        edPassword = findViewById(R.id.ed_password);
        edConfirmPassword = findViewById(R.id.ed_confirm_password);
        edRecommender = findViewById(R.id.ed_recommender);
        edVerificationCode = findViewById(R.id.ed_verification_code);
        tvSend = findViewById(R.id.tv_send);
        llVerificationCode = findViewById(R.id.ll_verification_code);

        // All visible text comes from StaticConfig.langMap; the "a367"/"a368"/"a369" hints are
        // reused as label prefixes when a choice is confirmed in onClick.
        tvTitle.setText(StaticConfig.langMap.get("a361"));
        tvCountry.setHint(StaticConfig.langMap.get("a367"));
        tvState.setHint(StaticConfig.langMap.get("a368"));
        tvCity.setHint(StaticConfig.langMap.get("a369"));
        btnRegister.setText(StaticConfig.langMap.get("a361"));
        tvPhoneNumber.setText(StaticConfig.langMap.get("a362"));
        edPassword.setHint(StaticConfig.langMap.get("a054"));
        edConfirmPassword.setHint(StaticConfig.langMap.get("a364"));
        edRecommender.setHint(StaticConfig.langMap.get("a363") + StaticConfig.langMap.get("a421"));
        tvSend.setText(StaticConfig.langMap.get("a365"));
        edVerificationCode.setHint(StaticConfig.langMap.get("a366"));

        tvSend.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        tvCountry.setOnClickListener(this);
        tvState.setOnClickListener(this);
        tvCity.setOnClickListener(this);
        // The popup is built once and reused for all three address levels.
        makePopupWindow();
    }

    @Override
    protected void initData() {
        // The username extra is the phone number; it is shown here and sent with the sms, register
        // and login requests.
        username = getIntent().getStringExtra("username");
        tvPhoneNumber.setText(username);
        // Countries are fetched in the background; the list is only needed once the user taps the
        // country field.
        getCountry();
        registerInformationBean = new RegisterInformationBean();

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
            case R.id.tv_send:
                sms();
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
            case R.id.tv_sure:
                // Confirming, for example, the second country gives index 1, sets countryId to
                // countryList.get(1).getId(), and shows the "a367" label followed by that
                // country's name.
                StringBuffer stringBuffer = new StringBuffer();
                int index = wheelView.getSeletedIndex();
                // Lower levels are reset before the new id is read, so stateList or cityList is
                // already null when getStates or getCities runs and a fresh request is made.
                setCityShow(type, index);
                switch (type) {
                    case Constants.COUNTRY:
                        countryId = countryList.get(index).getId();
                        stringBuffer.append(StaticConfig.langMap.get("a367"));
                        // Uses the Chinese name when the language is "ZH" and the plain name
                        // otherwise, the same rule toStringList applies, so the text matches the
                        // row shown in the wheel.
                        if ("ZH".equals(StaticConfig.lauguage)) {
                            stringBuffer.append(countryList.get(index).getCname());
                        } else {
                            stringBuffer.append(countryList.get(index).getName());
                        }
                        tvCountry.setText(stringBuffer.toString());
                        getStates();
                        break;
                    case Constants.STATE:
                        stateId = stateList.get(index).getId();
                        stringBuffer.append(StaticConfig.langMap.get("a368"));
                        if ("ZH".equals(StaticConfig.lauguage)) {
                            stringBuffer.append(stateList.get(index).getCname());
                        } else {
                            stringBuffer.append(stateList.get(index).getName());
                        }
                        tvState.setText(stringBuffer.toString());
                        getCities();
                        break;
                    case Constants.CITY:
                        cityId = cityList.get(index).getId();
                        stringBuffer.append(StaticConfig.langMap.get("a369"));
                        if ("ZH".equals(StaticConfig.lauguage)) {
                            stringBuffer.append(cityList.get(index).getCname());
                        } else {
                            stringBuffer.append(cityList.get(index).getName());
                        }
                        tvCity.setText(stringBuffer.toString());
                        break;
                }
                // falls through: confirming also closes the popup
            case R.id.tv_cancle:
                chooseCityPopupWindow.dismiss();
                break;
            case R.id.btn_register:
                register();
                break;
        }

    }

    /**
     * Clears every level below the confirmed one: its text, its list and its id. Confirming a
     * country also shows the verification-code row only for CHINA_COUNTRY_ID, and register then
     * makes the code mandatory.
     */
    private void setCityShow(int type, int index) {
        switch (type) {
            case Constants.COUNTRY:
                tvState.setText("");
                stateList = null;
                stateId = 0;
                tvState.setHint(StaticConfig.langMap.get("a368"));
                if (countryList.get(index).getId() == Constants.CHINA_COUNTRY_ID) {
                    llVerificationCode.setVisibility(View.VISIBLE);
                } else {
                    llVerificationCode.setVisibility(View.GONE);
                }
                // falls through: a new country also resets the city
            case Constants.STATE:
                tvCity.setText("");
                cityList = null;
                cityId = 0;
                tvCity.setHint(StaticConfig.langMap.get("a369"));
                break;
            // City is the lowest level, so there is nothing below it to clear.
            case Constants.CITY:

                break;
        }
    }

    /**
     * Runs only when no country list is held. A non-success code leaves countryList null, so the
     * country picker keeps showing the "choose the upper level first" toast.
     */
    private void getCountry() {
        if (countryList == null) {
            showLoadingDialog(this);
            addDispose(netWorkModle.countries().subscribe(new Consumer<ResponseBean<ArrayList<AddressSuperBean>>>() {
                @Override
                public void accept(ResponseBean<ArrayList<AddressSuperBean>> arrayListResponseBean) throws Exception {
                    closeLoadingDialog();
                    if (arrayListResponseBean.getCode() == Constants.NETWORK_SUCCESS) {
                        countryList = arrayListResponseBean.getData();
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    netWorkFail(throwable);
                }
            }));
        }


    }

    /**
     * Requests states for the current countryId. An empty result hides both the state and city
     * rows, leaving stateId and cityId at 0; a non-empty one shows only the state row, since the
     * city row is handled by getCities.
     */
    private void getStates() {
        if (stateList == null) {
            showLoadingDialog(this);
            addDispose(netWorkModle.states(countryId).subscribe(new Consumer<ResponseBean<ArrayList<AddressSuperBean>>>() {
                @Override
                public void accept(ResponseBean<ArrayList<AddressSuperBean>> arrayListResponseBean) throws Exception {
                    closeLoadingDialog();
                    if (arrayListResponseBean.getCode() == Constants.NETWORK_SUCCESS) {
                        stateList = arrayListResponseBean.getData();
                        if (stateList.size() == 0) {
                            tvState.setVisibility(View.GONE);
                            tvCity.setVisibility(View.GONE);
                        } else {
                            tvState.setVisibility(View.VISIBLE);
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
    }

    /**
     * Requests cities for the current stateId; the city row is hidden when the list is empty and
     * shown otherwise, and cityId stays 0 until a city is confirmed.
     */
    private void getCities() {
        if (cityList == null) {
            showLoadingDialog(this);
            addDispose(netWorkModle.cities(stateId).subscribe(new Consumer<ResponseBean<ArrayList<AddressSuperBean>>>() {
                @Override
                public void accept(ResponseBean<ArrayList<AddressSuperBean>> arrayListResponseBean) throws Exception {
                    closeLoadingDialog();
                    if (arrayListResponseBean.getCode() == Constants.NETWORK_SUCCESS) {
                        cityList = arrayListResponseBean.getData();
                        if (cityList.size() == 0) {
                            tvCity.setVisibility(View.GONE);
                        } else {
                            tvCity.setVisibility(View.VISIBLE);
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

    }

    /**
     * Inflates the shared picker once; the cancel and confirm buttons route back through onClick,
     * where tv_sure and tv_cancle are handled.
     */
    private void makePopupWindow() {
        View view = getLayoutInflater().inflate(R.layout.popup_choose_address, null);
        wheelView = view.findViewById(R.id.wheelView);
        wheelView.setOffset(3);
        tvCanCle = view.findViewById(R.id.tv_cancle);
        tvSure = view.findViewById(R.id.tv_sure);
        tvCanCle.setOnClickListener(this);
        tvSure.setOnClickListener(this);

        // The last argument makes the popup focusable, so it takes touch and key focus while it is
        // open.
        chooseCityPopupWindow = new PopupWindow(view,
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
        // Every dismissal path, whether cancel, confirm or one handled by the popup itself, ends
        // here and restores full window opacity.
        chooseCityPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setAttributes(false);
            }
        });
    }


    /**
     * A null list means the level above has not been chosen or its data has not arrived, so the
     * method only toasts a hard-coded message and returns.
     */
    private void showPopupWindow(ArrayList<AddressSuperBean> arrayList, int type) {
        if (arrayList == null) {
            ToastUtils.showToast(this, "请先选择上级");
            return;
        }
        // The wheel items are rebuilt only when the level changes, so reopening the same picker
        // keeps the list that is already loaded.
        if (this.type != type) {
            this.type = type;
            wheelView.setItems(toStringList(arrayList));
        }
        // tvCountry only supplies a window token here; with Gravity.BOTTOM and zero offsets, the
        // popup sits at the bottom of the screen whichever field was tapped.
        chooseCityPopupWindow.showAtLocation(tvCountry, Gravity.BOTTOM, 0, 0);
        setAttributes(true);


    }

    /**
     * Dims the whole activity window to alpha 0.5 while the popup is open (true) and restores it
     * to 1.0 (false).
     */
    private void setAttributes(boolean flag) {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        if (flag) {
            attributes.alpha = 0.5f;
        } else {
            attributes.alpha = 1.0f;
        }
        getWindow().setAttributes(attributes);
    }

    /**
     * Keeps list order, so wheel index i always maps back to arrayList.get(i) in onClick.
     */
    private ArrayList<String> toStringList(ArrayList<AddressSuperBean> arrayList) {
        ArrayList<String> stringList = new ArrayList<>();
        for (int i = 0; i < arrayList.size(); i++) {
            if ("ZH".equals(StaticConfig.lauguage)) {
                stringList.add(arrayList.get(i).getCname());
            } else {
                stringList.add(arrayList.get(i).getName());
            }
        }
        return stringList;
    }

    /**
     * Checks run in order: country chosen, password present, confirmation present, the two
     * matching, and then the code, only when its row is visible. The first failure shows its
     * localized toast and stops.
     */
    private void register() {
        if (countryId == 0) {
            ToastUtils.showToast(this, StaticConfig.langMap.get("a372"));
            return;
        }
        if (TextUtils.isEmpty(edPassword.getText().toString().trim())) {
            ToastUtils.showToast(this, StaticConfig.langMap.get("a224"));
            return;
        }
        if (TextUtils.isEmpty(edConfirmPassword.getText().toString().trim())) {
            ToastUtils.showToast(this, StaticConfig.langMap.get("a370"));
            return;
        }
        // Both values are compared after trimming, so "abc " and "abc" count as equal.
        if (!TextUtils.equals(edPassword.getText().toString().trim(), edConfirmPassword.getText().toString().trim())) {
            ToastUtils.showToast(this, StaticConfig.langMap.get("a225"));
            return;
        }
        if (llVerificationCode.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(edVerificationCode.getText().toString().trim())) {
                ToastUtils.showToast(this, StaticConfig.langMap.get("a226"));
                return;
            }

        }
        showLoadingDialog(this);
        // The trimmed code text is always sent; when the row is hidden it carries whatever the
        // field holds, usually empty. stateId and cityId may be 0.
        addDispose(netWorkModle.register(username, edPassword.getText().toString().trim(), edVerificationCode.getText().toString().trim(),
                countryId, stateId, cityId, edRecommender.getText().toString().trim()).subscribe(new Consumer<ResponseBean<RegisterBean>>() {
            @Override
            public void accept(ResponseBean<RegisterBean> arrayListResponseBean) throws Exception {
                closeLoadingDialog();
                if (arrayListResponseBean.getCode() == Constants.NETWORK_SUCCESS) {
                    // The returned token is stored before the bean is filled, and signtomain
                    // relies on the bean's uid and password.
                    PreferencesUtil.setToken(RegisterActivity.this, arrayListResponseBean.getData().getToken());
                    registerInformationBean.setUid(arrayListResponseBean.getData().getUser_info().getId());
                    registerInformationBean.setId(arrayListResponseBean.getData().getAccount().getId());
                    registerInformationBean.setReferrer(edRecommender.getText().toString().trim());
                    registerInformationBean.setAccountid(arrayListResponseBean.getData().getUser_info().getAccount_id());
                    registerInformationBean.setPhoneNumber(username);
                    registerInformationBean.setPassWord(edPassword.getText().toString());
                    registerInformationBean.setCountryId(countryId);
                    // The names stored are the displayed texts, so each one includes the localized
                    // label prefix added in onClick.
                    registerInformationBean.setCountryName(tvCountry.getText().toString());
                    registerInformationBean.setStateId(stateId);
                    registerInformationBean.setStateName(tvState.getText().toString());
                    registerInformationBean.setCityId(cityId);
                    registerInformationBean.setCityName(tvCity.getText().toString());
                    registerInformationBean.setShowCountry(false);
                    registerInformationBean.setRegister(true);
                    // The type string is derived from the country id, the same test that shows or
                    // hides the verification-code row.
                    if (registerInformationBean.getCountryId() == Constants.CHINA_COUNTRY_ID) {
                        registerInformationBean.setType("CHINA");
                    } else {
                        registerInformationBean.setType("NOT_CHINA");
                    }
                    // The chosen country id is also published globally as a string for other
                    // screens.
                    StaticConfig.countryedittext = String.valueOf(registerInformationBean.getCountryId());
                    signtomain();

                } else {
                    ToastUtils.showToast(RegisterActivity.this, arrayListResponseBean.getMsg());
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
     * Logs in straight after registration with the stored username, password and uid; on success
     * it saves the session token from the response globally and moves on to
     * AdditionalInformationActivity.
     */
    private void signtomain() {
        showLoadingDialog(this);
        addDispose(netWorkModle.login(username, registerInformationBean.getPassWord(), registerInformationBean.getUid()).subscribe(new Consumer<ResponseBean<LoginInfoBean>>() {
            @Override
            public void accept(ResponseBean<LoginInfoBean> loginInfoBeanResponseBean) throws Exception {
                closeLoadingDialog();
                if (loginInfoBeanResponseBean.getCode() == Constants.NETWORK_SUCCESS) {
                    StaticConfig.laravel_session = loginInfoBeanResponseBean.getData().getDots_token();
                    Intent intent = new Intent(RegisterActivity.this, AdditionalInformationActivity.class);
                    intent.putExtra("registerInformationBean", registerInformationBean);
                    // The "information" flag is false on this path, alongside the filled
                    // registration bean.
                    intent.putExtra("information", false);
                    startActivity(intent);
                    // The activity finishes so that back navigation from the next screen does not
                    // return to the registration form.
                    finish();
                } else {
                    ToastUtils.showToast(RegisterActivity.this, loginInfoBeanResponseBean.getMsg());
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
     * Asks the server to send a code to username; tvSend's countdown starts only on a success
     * code, and otherwise the server message is toasted.
     */
    private void sms() {
        showLoadingDialog(this);
        addDispose(netWorkModle.sms(username).subscribe(new Consumer<ResponseBean>() {
            @Override
            public void accept(ResponseBean responseBean) throws Exception {
                if (responseBean.getCode() == Constants.NETWORK_SUCCESS) {
                    closeLoadingDialog();
                    tvSend.start();
                } else {
                    closeLoadingDialog();
                    ToastUtils.showToast(RegisterActivity.this, responseBean.getMsg());
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                netWorkFail(throwable);
            }
        }));
    }

}
