/*
 * Screen where a speaker reads a project's authorization document, signs it and submits the
 * signature. initData resolves the project from the speaker's project list and shows its
 * authorization HTML in the WebView. That HTML comes from a cached file, or is downloaded and
 * written to app storage first. SignatureActivity captures the signature, and its file path is
 * kept in static fields so it survives recreation of this screen. Submitting sends a check
 * request, and the reply opens a confirm dialog that either uploads the signature or reuses an
 * existing picture URL; success finishes with result 44.
 */
package com.calnotix.audiorecord.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calnotix.audiorecord.R;
import com.calnotix.audiorecord.StaticConfig;
import com.calnotix.audiorecord.base.BaseActivity;
import com.calnotix.audiorecord.bean.AuthBookBean;
import com.calnotix.audiorecord.bean.ProjectInfoBean;
import com.calnotix.audiorecord.bean.ResponseBean;
import com.calnotix.audiorecord.bean.SignReplaceBean;
import com.calnotix.audiorecord.component.ComponentManager;
import com.calnotix.audiorecord.interfacepackage.DialogClickListener;
import com.calnotix.audiorecord.network.NetWorkModle;
import com.calnotix.audiorecord.utils.Constants;
import com.calnotix.audiorecord.utils.PreferencesUtil;
import com.calnotix.audiorecord.utils.ToastUtils;
import com.calnotix.audiorecord.utils.Tools;
import com.calnotix.audiorecord.view.CanCleSureDialog;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.inject.Inject;

public class SignatureDetailedActivity extends BaseActivity implements View.OnClickListener, DialogClickListener {

    /**
     * Filled by the component's inject call in onInitView; every server request in this screen
     * goes through it.
     */
    @Inject
    NetWorkModle netWorkModle;
    private WebView wvProtocol;
    private CheckBox cbProtocol;
    private CheckBox cbMore18;
    private TextView tvLess18;
    private TextView tvSignhint;
    private Button btnChangename;
    private Button btnProtocol;
    private Button btnSubmit;
    private ImageView ivSign;
    private TextView tvTitle;
    /**
     * Path of the signature image returned by SignatureActivity. It is static, so it outlives this
     * instance and is cleared only when the screen starts without saved state.
     */
    private static String signPath;
    /**
     * Set once a signature result has arrived; signSave refuses to send anything while it is
     * false.
     */
    private static boolean isSign=false;
    /**
     * Matched in onActivityResult so that only the signing pad's result is handled.
     */
    private static final int REQUEST_CODE =100;
    /**
     * Project numbers from the launching Intent. A server project matches if its number equals
     * either one, and projectNum also names the cached document file.
     */
    private String projectNum;
    private String projectPlatNo;
    /**
     * Project matched in projectInfo. It stays null when none matched, which makes signSave refuse
     * and makes loadWebView fall back to the pid extra.
     */
    private ProjectInfoBean projectInfoBean;
    /**
     * Values for signSave's onlyCheck argument: SIGN_CHECK asks the server to validate first, and
     * SIGN_UPLOAD stores the signature and finishes.
     */
    private static final int SIGN_UPLOAD=0;
    private static final int SIGN_CHECK=1;
    /**
     * One dialog serves both the upload prompt and the replace prompt; its replace flag, set in
     * setReplaceDialog, decides what onConfirmClick does.
     */
    private CanCleSureDialog cancleSureDialog;
    /**
     * Existing picture URL taken from a code-300 reply; signReplace sends it instead of a new
     * image.
     */
    private String picUrl;

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_signature_detailed);
        ComponentManager.getAppComponent(this).inject(this);
        // A fresh start drops any signature left in the static fields by an earlier visit; after
        // recreation they are kept so onResume can show it again.
        if (savedInstanceState == null) {
            signPath = null;
            isSign = false;
        }

    }

    @Override
    protected void onInitVariable() {

    }

    @Override
    protected void onRequestData() {

    }

    @Override
    protected void initView() {
        wvProtocol=findViewById(R.id.wv_protocol);
        cbProtocol=findViewById(R.id.cb_protocol);
        cbMore18=findViewById(R.id.cb_more18);
        btnProtocol=findViewById(R.id.btn_protocol);
        btnSubmit=findViewById(R.id.btn_submit);
        btnChangename=findViewById(R.id.id_btn_changename);
        ivSign=findViewById(R.id.iv_sign);
        tvTitle=findViewById(R.id.tv_title);
        tvLess18 = findViewById(R.id.id_tv_less18);
        tvSignhint = findViewById(R.id.id_tv_signhint);


        // Button labels come from the language map by key.
        btnProtocol.setText(StaticConfig.langMap.get("a350"));
        btnSubmit.setText(StaticConfig.langMap.get("a351"));
        btnProtocol.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnChangename.setOnClickListener(this);
        ivSign.setOnClickListener(this);


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the age branch and hint text are rebuilt from the current
        // StaticConfig values, for example after returning from AdditionalInformationActivity.
        int years = getYears();
        cbMore18.setVisibility(View.VISIBLE);
        // 显示不同的版本内容
        cbMore18.setText(StaticConfig.langMap.get("a399"));
        // Adults sign their own full name and may edit it. Under 18, including a birthday that
        // fails to parse (getYears then returns 0), shows the minor notice and needs a guardian.
        if (years >= 18) {
            cbProtocol.setText(StaticConfig.langMap.get("a349"));
            tvLess18.setVisibility(View.GONE);
            tvSignhint.setText(String.format(getString(R.string.请签署姓名全称), StaticConfig.nameedittext));
            btnChangename.setVisibility(View.VISIBLE);
        } else {
            btnChangename.setVisibility(View.GONE);
            cbProtocol.setText(StaticConfig.langMap.get("a400"));

            tvLess18.setVisibility(View.VISIBLE);
            // Without guardian data the dialog makes the user add it or leave; otherwise the hint
            // asks for the guardian's name.
            if(StaticConfig.guardian == 0) {//默认值
                showAlertDialog();
            }else{
                tvSignhint.setText(String.format(getString(R.string.请签署监护人姓名), StaticConfig.parent_name));
            }
        }

        // Restores the preview when coming back or after recreation. The sign button is hidden
        // because tapping the image reopens the pad.
        if (signPath != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(signPath);
            ivSign.setImageBitmap(bitmap);
            ivSign.setVisibility(View.VISIBLE);
            btnProtocol.setVisibility(View.GONE);
        }
    }

    /**
     * Positive opens the information form with the information flag; negative leaves via
     * onBackPressed. onResume calls this, so it appears again on every return while guardian is
     * still 0.
     */
    private void showAlertDialog() {
        AlertDialog.Builder builder  = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.提示));
        builder.setMessage(getString(R.string.当前用户未满18周岁请完善监护人信息后再进行授权));
        builder.setPositiveButton(getString(R.string.去完善), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setClass(SignatureDetailedActivity.this, AdditionalInformationActivity.class);
                intent.putExtra("information", true);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.取消), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               onBackPressed();
               dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Counts full years from StaticConfig.birthdayedittext (yyyy-MM-dd) to today: the year
     * difference, minus one if this year's birthday has not come yet. Example: birth month 9 day
     * 15, today month 9 day 14 of a year 18 later, gives 18, same month, day 14 < 15, so 17.
     */
    private int getYears(){
        SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd" );
        try {
            Date birthDate = format.parse( StaticConfig.birthdayedittext );
            Date currentDate = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(birthDate);
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(currentDate);
            int age = cal1.get(Calendar.YEAR) - cal.get(Calendar.YEAR);
            int monthNow = cal1.get(Calendar.MONTH) + 1;
            int monthBirth = cal.get(Calendar.MONTH) + 1;
            if(monthNow < monthBirth){
                age--;
            }else if(monthNow == monthBirth){
                int dayNow = cal1.get(Calendar.DATE);
                int dayBirth = cal.get(Calendar.DATE);
                if(dayNow < dayBirth){
                    age--;
                }
            }
            return age;
        } catch ( ParseException e ) {
        }
        // Reached only when the birthday does not parse; 0 sends the caller down the under-18
        // branch.
        return 0;
    }


    @Override
    protected void initData() {
        // Read before projectInfo, whose match depends on these values.
        projectNum = getIntent().getStringExtra("projectNum");
        projectPlatNo = getIntent().getStringExtra("projectPlatNo");

        WebSettings settings = wvProtocol.getSettings();

        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setSupportZoom(true);
        settings.setJavaScriptEnabled(true);
        settings.setTextZoom(80);

        // Any link navigation inside the page also calls loadWebView. Returning false still lets
        // the WebView load the requested URL itself.
        wvProtocol.setWebViewClient(new WebViewClient(){
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            loadWebView();
            return false;
        }
        });
        projectInfo();
        // Clicks come back through DialogClickListener. The dialog cannot be cancelled by back or
        // by touching outside, so only its two buttons close it.
        cancleSureDialog = new CanCleSureDialog(this, this);
        cancleSureDialog.setTitleGone();
        cancleSureDialog.setConfirmText(StaticConfig.langMap.get("a172"));
        cancleSureDialog.setCanCleText(StaticConfig.langMap.get("a078"));
        cancleSureDialog.setCancelable(false);
        cancleSureDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the sign button and the preview image open the signing pad; its result arrives
            // in onActivityResult.
            case R.id.btn_protocol:
            case R.id.iv_sign:
                Intent intent = new Intent();
                intent.setClass(this, SignatureActivity.class);
                startActivityForResult(intent,REQUEST_CODE);
                break;
            case R.id.btn_submit:
                // Both boxes must be ticked, and the same message key is shown for either one.
                if (!cbProtocol.isChecked()) {
                    ToastUtils.showToast(this, StaticConfig.langMap.get("a358"));
                    return;
                }
                if (!cbMore18.isChecked()) {
                    ToastUtils.showToast(this, StaticConfig.langMap.get("a358"));
                    return;
                }

                // Submitting starts with a check only; the real upload happens once the user
                // confirms the dialog opened by the reply.
                signSave(SIGN_CHECK);
                break;
            case R.id.id_btn_changename:
                Intent intent1 = new Intent();
                intent1.setClass(this, AdditionalInformationActivity.class);
                intent1.putExtra("information", true);
                startActivity(intent1);

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancelled pad, leaves the previous signature in place.
        if (resultCode==RESULT_OK&&requestCode==REQUEST_CODE) {
            isSign = true;
            signPath = data.getStringExtra("signPath");
            Bitmap bitmap = BitmapFactory.decodeFile(signPath);
            ivSign.setImageBitmap(bitmap);
            ivSign.setVisibility(View.VISIBLE);
            btnProtocol.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a loading dialog that a still-pending request may have left open.
        closeLoadingDialog();
    }

    /**
     * Fetches every project of StaticConfig.speakeruid and takes the first whose number equals
     * projectNum or projectPlatNo; that match sets the title and loads the document. With no match
     * it falls back to authBook(), which uses the pid extra. On a transport error the user can
     * retry, which calls this again, or close the screen.
     */
    private void projectInfo(){
        showLoadingDialog(this);
        addDispose(netWorkModle.projectInfo(StaticConfig.speakeruid).subscribe(new Consumer<ResponseBean<ArrayList<ProjectInfoBean>>>() {
            @Override
            public void accept(ResponseBean<ArrayList<ProjectInfoBean>> responseBean) throws Exception {
                closeLoadingDialog();
                for (int i = 0; i < responseBean.getData().size(); i++) {
                    if (responseBean.getData().get(i).getProject_no().equals(projectNum) || responseBean.getData().get(i).getProject_no().equals(projectPlatNo)){
                        projectInfoBean = responseBean.getData().get(i);
                        tvTitle.setText(projectInfoBean.getProject_name());
                        tvTitle.setSingleLine(true);
                        // Marquee scrolling needs a single line and a selected view, hence the
                        // calls around it.
                        tvTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        tvTitle.setSelected(true);
                        tvTitle.setFocusable(true);
                        tvTitle.setFocusableInTouchMode(true);

                        loadWebView();

                        break;
                    }
                }
                if(projectInfoBean == null){
                    authBook();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                closeLoadingDialog();
                showNetWorkErrorDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        projectInfo();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }
        }));
    }

    /**
     * Both guards show a message and send nothing. Reply codes: success with SIGN_UPLOAD toasts
     * and finishes with result 44; success with SIGN_CHECK opens the dialog in upload mode; 300
     * opens it in replace mode with the server message; any other code is shown as a toast.
     */
    private void signSave(int onlyCheck){
        if(!isSign){
            ToastUtils.showToast(this, StaticConfig.langMap.get("a354"));
            return;
        }
        if(projectInfoBean == null){
            ToastUtils.showToast(this, StaticConfig.langMap.get("a353"));
            return;
        }
        showLoadingDialog(this);
        // The signature file is sent as a PNG data URI: this prefix followed by the Base64 of the
        // file at signPath.
        String imgageBase64 = "data:image/png;base64,";
        imgageBase64 += Tools.imageToBase64(signPath);

        addDispose(netWorkModle.signSave(projectInfoBean.getId(), onlyCheck, StaticConfig.speakeruid, imgageBase64).subscribe(new Consumer<ResponseBean>() {
            @Override
            public void accept(ResponseBean responseBean) throws Exception {
                closeLoadingDialog();
                if(responseBean.getCode() == Constants.NETWORK_SUCCESS){
                    if(onlyCheck == SIGN_UPLOAD) {
                        ToastUtils.showToast(SignatureDetailedActivity.this, StaticConfig.langMap.get("a391"));
                        setResult(44);
                        finish();
                    }else if(onlyCheck == SIGN_CHECK) {
                        setReplaceDialog(StaticConfig.langMap.get("a359"), false);
                    }
                }else if(responseBean.getCode() == 300){
                    // data has no declared type here, so it is turned into JSON and read back as a
                    // SignReplaceBean to get the picture URL.
                    Gson gson = new Gson();
                    SignReplaceBean signReplaceBean = gson.fromJson(gson.toJson(responseBean.getData()), SignReplaceBean.class);
                    picUrl = signReplaceBean.getPicUrl();
                    setReplaceDialog(responseBean.getMsg(), true);
                }else{
                    ToastUtils.showToast(SignatureDetailedActivity.this, responseBean.getMsg());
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
     * pid comes from the matched project, otherwise from the Intent. The cached file is shown if
     * it exists; otherwise authBook(pid) downloads it, writes it and shows it.
     */
    private void loadWebView() {
        String pid;
        if(projectInfoBean == null){
            pid = getIntent().getStringExtra("pid");
        }else {
            pid = projectInfoBean.getProject_id();
        }
        String authbookPath = authBookPath();
        if (authbookPath == null) {
            return;
        }
        File f1 = new File(authbookPath);
        if(f1.exists()) {
            wvProtocol.loadUrl("file://" + authbookPath);
        }else{
            authBook(pid);
        }
    }

    /**
     * The cache file is projectNum + "_authBook.html" inside userconfig under the app's external
     * files dir. The canonical-path check returns null when projectNum, for example one containing
     * "../", would place it outside that folder, and callers then skip loading and writing.
     */
    private String authBookPath() {
        File dir = new File(getExternalFilesDir("TTAIREC"), "userconfig");
        File file = new File(dir, projectNum + "_authBook.html");
        try {
            if (file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                return file.getPath();
            }
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Replace mode sends the stored picUrl; otherwise the real upload runs with SIGN_UPLOAD. The
     * dialog closes right away either way, and each request reports its own outcome.
     */
    @Override
    public void onConfirmClick(View v) {
        if (cancleSureDialog.isReplace()) {
            signReplace();
        }else{
            signSave(SIGN_UPLOAD);
        }
        cancleSureDialog.dismiss();
    }

    @Override
    public void onCanCleClick(View v) {
        cancleSureDialog.dismiss();
    }

    /**
     * Needs picUrl from an earlier code-300 reply. projectInfoBean is non-null here, because only
     * signSave opens this dialog and it checks that field first.
     */
    private void signReplace(){
        if(TextUtils.isEmpty(picUrl)){
            ToastUtils.showToast(this, StaticConfig.langMap.get("a390"));
            return;
        }
        showLoadingDialog(this);
        addDispose(netWorkModle.signReplace(projectInfoBean.getId(), StaticConfig.speakeruid, picUrl).subscribe(new Consumer<ResponseBean>() {
            @Override
            public void accept(ResponseBean responseBean) throws Exception {
                closeLoadingDialog();
                if(responseBean.getCode() == Constants.NETWORK_SUCCESS){
                    ToastUtils.showToast(SignatureDetailedActivity.this, StaticConfig.langMap.get("a391"));
                    setResult(44);
                    finish();
                }else{
                    ToastUtils.showToast(SignatureDetailedActivity.this, responseBean.getMsg());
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
     * Sets the text and mode before showing, so onConfirmClick reads the mode of the prompt the
     * user actually saw.
     */
    private void setReplaceDialog(String message, boolean isReplace){
        cancleSureDialog.setContent(message);
        cancleSureDialog.setReplace(isReplace);
        cancleSureDialog.show();
    }

    /**
     * Used when no project matched. It downloads the document for the pid extra and overwrites the
     * cache file with it. loadWebView then finds that file and displays it, and the title takes
     * the document's name. A non-success code does nothing here.
     */
    private void authBook(){
        String pid = getIntent().getStringExtra("pid");
        addDispose(netWorkModle.authBook(pid, PreferencesUtil.getUserId(this), PreferencesUtil.getToken(this)).subscribe(new Consumer<ResponseBean<AuthBookBean>>() {
            @Override
            public void accept(ResponseBean<AuthBookBean> authBookBeanResponseBean) throws Exception {
                if(authBookBeanResponseBean.getCode() == Constants.NETWORK_SUCCESS){
                    String authbookPath = authBookPath();
                    if (authbookPath == null) {
                        return;
                    }
                    FileWriter fw = new FileWriter(authbookPath);
                    fw.write(authBookBeanResponseBean.getData().getContent());
                    fw.flush();
                    fw.close();

                    loadWebView();
                    tvTitle.setText(authBookBeanResponseBean.getData().getName());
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
     * Called by loadWebView when no cached file exists; on success it writes the file and loads it
     * directly. A non-success code or a transport error both fall back to authBookPro with the
     * same pid.
     */
    private void authBook(String pid){
        showLoadingDialog(this);
        addDispose(netWorkModle.authBook(pid, PreferencesUtil.getUserId(this), PreferencesUtil.getToken(this)).subscribe(new Consumer<ResponseBean<AuthBookBean>>() {
            @Override
            public void accept(ResponseBean<AuthBookBean> authBookBeanResponseBean) throws Exception {
                closeLoadingDialog();
                if(authBookBeanResponseBean.getCode() == Constants.NETWORK_SUCCESS){
                    String authbookPath = authBookPath();
                    if (authbookPath == null) {
                        return;
                    }
                    FileWriter fw = new FileWriter(authbookPath);
                    fw.write(authBookBeanResponseBean.getData().getContent());
                    fw.flush();
                    fw.close();
                    wvProtocol.loadUrl("file://" + authbookPath);
                }else{
                    authBookPro(pid);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                authBookPro(pid);
            }
        }));
    }

    /**
     * Second source, sent with the token but no user id; success here is code 0 rather than
     * Constants.NETWORK_SUCCESS. Errors go to netWorkFail, which ends the chain.
     */
    private void authBookPro(String pid){
        showLoadingDialog(this);
        addDispose(netWorkModle.authBookPro(pid, PreferencesUtil.getToken(this)).subscribe(new Consumer<ResponseBean<AuthBookBean>>() {
            @Override
            public void accept(ResponseBean<AuthBookBean> authBookBeanResponseBean) throws Exception {
                closeLoadingDialog();
                if(authBookBeanResponseBean.getCode() == 0){
                    String authbookPath = authBookPath();
                    if (authbookPath == null) {
                        return;
                    }
                    FileWriter fw = new FileWriter(authbookPath);
                    fw.write(authBookBeanResponseBean.getData().getContent());
                    fw.flush();
                    fw.close();
                    wvProtocol.loadUrl("file://" + authbookPath);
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
