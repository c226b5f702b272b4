/*
 * Runs the app's main screen. When it starts as task root, it picks a UI language, prepares
 * directories and server address maps, builds the tab fragments and shows the first one, then
 * opens sign-in if the user is not signed in. myClick, onResume, onActivityResult and
 * recordComplete all index into the shared static fragment list, so setupView must run before any
 * of them. Much of the state lives in static StaticConfig fields that these methods both read and
 * set, such as the sign-in flags that decide when sign-in is launched. A registered broadcast
 * receiver lets other screens close this activity.
 */
package com.calnotix.audiorecord;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calnotix.audiorecord.base.BaseActivity;
import com.calnotix.audiorecord.common.CommonFunction;
import com.calnotix.audiorecord.common.fileDir;
import com.calnotix.audiorecord.utils.ProjectTryUseUtil;
import com.calnotix.audiorecord.utils.ToastUtils;
import com.calnotix.audiorecord.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Hosts the four bottom tabs and reacts to the finish broadcast. The fragment list is static, so
 * setupView empties it before adding this instance's four tabs.
 */
public class MainActivity extends BaseActivity implements Utils.recordDoneListener {

    /**
     * Being static, it outlives any one activity instance. Index 0 is the main page, 1 goon, 2
     * updata and 3 project, and every tab switch below relies on that order.
     */
    private static ArrayList<Fragment> fragments = new ArrayList<>();
    private RadioButton zhuyerb, fenxiangrb, updatarb, goonrb;
    /**
     * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
     * always show the toast.
     */
    private long backMarkTime = 0L;
    /**
     * Stays null when the activity finishes early as a non-root task, which is why unregister
     * checks it.
     */
    private FinishBroadCastReceiver receiver;
    @Override
    protected void onInitVariable() {
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        // A second copy launched into an existing task closes at once, skipping all setup and
        // receiver registration.
        if (!isTaskRoot()) {
            finish();
        } else {
            // The locale gives a first choice of ZH, JA or EN. selectlanuages inside setupView
            // replaces it whenever the saved language file exists.
            String language = getResources().getConfiguration().locale.getLanguage();
            if (language.equals("zh")) {
                StaticConfig.lauguage = "ZH";
            } else if (language.equals("ja")) {
                StaticConfig.lauguage = "JA";
            } else {
                StaticConfig.lauguage = "EN";
            }
            setupView();
            receiver=new FinishBroadCastReceiver();
            register();
        }

    }


    @Override
    protected void onRequestData() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    public void getAppVersion(Context context) {

        // Stays 0 if the package lookup fails, so packageVERSION is set after every call.
        String name = "0";
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);

            name = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            errorlog.writelog("mainget_version---" + e);
        }
        StaticConfig.packageVERSION = name;

    }

    private void setupView() {
        setContentView(R.layout.main);
        // A directory creation failure is only logged, and setup continues.
        try {
            initDirs();
        } catch (Exception e) {
            errorlog.writelog("initDir error" + e.toString());
        }
        errorlog.writelog("MainActivity");
        // The maps are filled here before the areaVerson lookups below read them.
        CommonFunction.SetPeopleurlMap();
        CommonFunction.SetServiceMap();
        CommonFunction.SetServicedatadownMap();
        Utils.getServerVersion("");
        try {
            String key;
            // Store builds use the A_PS_ prefix and others use A_P_, each followed by serverType
            // and an underscore.
            if (StaticConfig.isStoreVersion) {
                key = "A_PS_" + StaticConfig.serverType + "_";
            } else {
                key = "A_P_" + StaticConfig.serverType + "_";
            }

            StaticConfig.signurl = StaticConfig.PeopleurlMap.get(StaticConfig.areaVerson);
            // Takes the text between "people" and the first dot of the address. For a host
            // beginning people-ab. it yields -ab, stripped to ab, so personSystemVersion becomes
            // key + "ab_". A host beginning people. yields an empty string, which is mapped to cn.
            // A null signurl, or a first dot that comes before the end of "people", throws and is
            // caught below, leaving personSystemVersion and loginpageurl as they were.
            String temp = StaticConfig.signurl.substring(StaticConfig.signurl.indexOf("people") + 6, StaticConfig.signurl.indexOf("."));
            if (temp.equals("")) {
                temp = "cn";
            } else {
                temp = temp.replaceAll("-", "");
            }
            StaticConfig.personSystemVersion = key + temp + "_";

            StaticConfig.loginpageurl = StaticConfig.signurl + "/h5/#/pages/auth/auth?appid=18&type=";
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        StaticConfig.verurl = StaticConfig.SeveviceMap.get(StaticConfig.areaVerson);

        zhuyerb = (RadioButton) findViewById(R.id.main_page);
        goonrb = (RadioButton) findViewById(R.id.goon_page);
        updatarb = (RadioButton) findViewById(R.id.updata_page);
        fenxiangrb = (RadioButton) findViewById(R.id.fenxiang_page);
        fenxiangrb.setPadding(0, 0, 0, 0);
        // The saved language file is read before the text tables load, so a saved choice decides
        // which table inintUIBtntext picks.
        selectlanuages();
        inintUIBtntext();
        getAppVersion(this);

        fragments.clear();
        fragments.add(new MainPageFragment());
        fragments.add(new GoonFragment());
        fragments.add(new UpdataFragment());
        fragments.add(new ProjectFragment());

        // Only the first tab is added here; later switches replace it in main_layout.
        addFregment(R.id.main_layout, (BaseFragment) fragments.get(0));
        // isIntoSignTag true means sign-in has already been launched, which stops onResume from
        // launching it a second time.
        StaticConfig.isIntoSignTag = false;
        if (!StaticConfig.isSignin) {
            StaticConfig.isIntoSignTag = true;
            StaticConfig.isIntoMainFg = false;
            startActivity(new Intent(MainActivity.this, signin.class));
        }
    }

    /* 初始化UI文本*/
    private void inintUIBtntext() {
        // Any value other than ZH or JA, including an empty or unknown one read from the file,
        // falls back to the English table.
        if (StaticConfig.lauguage.equals("ZH")) {
            ProjectTryUseUtil.readlang("cn.txt", this);
            selectLanguage.selectLA("ZH");
        } else if (StaticConfig.lauguage.equals("JA")) {
            ProjectTryUseUtil.readlang("ja.txt", this);
            selectLanguage.selectLA("JA");
        } else {
            ProjectTryUseUtil.readlang("en.txt", this);
            selectLanguage.selectLA("EN");
        }
    }

    /* 初始化多语言*/
    private void selectlanuages() {
        String lauguageread = null;
        // Only an existing language.txt changes the language; without it the locale-based choice
        // stays.
        File language = new File(fileDir.CONFIGDIR + "language.txt");
        if (language.exists()) {
            FileReader fr = null;
            try {
                fr = new FileReader(fileDir.CONFIGDIR + "language.txt");
                BufferedReader br = new BufferedReader(fr);//创建BufferedReader对象，缓冲区读取
                String line = "";
                // Each line overwrites the previous one, so only the final line counts, trimmed. A
                // file with no lines selects ZH, while a file ending in an extra blank line sets
                // an empty value that inintUIBtntext treats as English.
                while ((line = br.readLine()) != null) {
                    lauguageread = line.trim();
                }
                if (lauguageread == null) {
                    StaticConfig.lauguage = "ZH";
                } else {
                    StaticConfig.lauguage = lauguageread;
                }
                Log.d("lauguage-----", StaticConfig.lauguage);
                errorlog.writelog("lauguage---" + StaticConfig.lauguage);
                selectLanguage.selectLA(StaticConfig.lauguage);
            } catch (IOException e) {
                System.out.println("IOException" + "-----" + e);
                errorlog.writelog("mainselectlanuages---" + e);
            }

        }

    }

    private void initDirs() {
        fileDir.tryCreateExtDir(this);
    }

    /**
     * Tab clicks do nothing until the user is signed in. fenxiang_page maps to index 3 and
     * updata_page to index 2, not to their order in this switch.
     */
    public void myClick(View v) {
        if (StaticConfig.isSignin) {
            switch (v.getId()) {
                case R.id.main_page:
                    replaceFregment(R.id.main_layout, (BaseFragment) fragments.get(0));
                    break;
                case R.id.goon_page:
                    replaceFregment(R.id.main_layout, (BaseFragment) fragments.get(1));
                    break;
                case R.id.fenxiang_page:
                    replaceFregment(R.id.main_layout, (BaseFragment) fragments.get(3));
                    break;
                case R.id.updata_page:
                    replaceFregment(R.id.main_layout, (BaseFragment) fragments.get(2));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        // The text tables reload on every resume, so a language change made on another screen
        // shows on return.
        inintUIBtntext();

        // The first resume after sign-in switches to the main page once, and isIntoMainFg then
        // blocks repeats. Any other case opens sign-in, but only while isIntoSignTag is still
        // false.
        if (StaticConfig.isSignin&&!StaticConfig.isIntoMainFg){
            StaticConfig.isIntoMainFg=true;
            ((RadioButton) findViewById(R.id.main_page)).setChecked(true);
            replaceFregment(R.id.main_layout, (BaseFragment) fragments.get(0));
        } else {
            if (!StaticConfig.isIntoSignTag){
                StaticConfig.isIntoSignTag = true;
                startActivity(new Intent(MainActivity.this, signin.class));
            }
        }

        super.onResume();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 23 shares the project's files through a chooser, leaving out files whose
        // suffix after the last dot is txt. For a list holding a.wav and b.txt, only a.wav's URI
        // is added. An empty list still opens the chooser, with no streams.
        if (resultCode == 23) {
            ArrayList<Uri> imageUris = new ArrayList<>();
            ArrayList<String> sharelists = AlertDialogUtils.getsharelistfile(StaticConfig.ProjectNUM);

            Log.d("压缩失败上传文件", sharelists.toString());
            errorlog.writelog("压缩失败上传文件" + sharelists.toString());
            for (int i = 0; i < sharelists.size(); i++) {

                String suffix = sharelists.get(i).substring(sharelists.get(i).lastIndexOf(".") + 1);

                Log.d("压缩失败上传文件后缀", suffix);
                errorlog.writelog("压缩失败上传文件后缀" + suffix);


                if (!suffix.equals("txt") && !suffix.equals("txt/log")) {
                    // Each file becomes a content URI under this app's .fileprovider authority.
                    // Receivers read it through that provider, using the read grant flag set on
                    // the intent.
                    Uri imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(sharelists.get(i)));
                    grantUriPermission(getPackageName(), imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    imageUris.add(imageUri);
                }

            }

            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            startActivity(Intent.createChooser(intent, StaticConfig.langMap.get("a115")));

        } else if (resultCode == Activity.RESULT_CANCELED && StaticConfig.currentPage.equals("SessionActivity") || resultCode == 55) {
            //返回上一个页面
            Log.d("onActivityResult", "返回事件---" + resultCode);
            // The condition groups as (canceled and currentPage is SessionActivity) or code 55, so
            // code 55 returns to the goon tab from any page.
            errorlog.writelog("onActivityResult 返回事件---" + resultCode);
            StaticConfig.currentPage = "goon";
            errorlog.writelog("StaticConfig.isSignin" + StaticConfig.isSignin);
            if (StaticConfig.isSignin) {
                try {
                    goonrb.setChecked(true);
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.replace(R.id.main_layout, fragments.get(1));
                    transaction.commit();
                } catch (Exception e) {
                    errorlog.writelog("Mainacticity Exception" + e);
                }

            }

        }
    }

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms of the toast closes the screen. For example, presses at
        // 10000 and 11500 ms exit, while presses at 10000 and 12500 ms show the toast again and
        // restart the window.
        long curtime = System.currentTimeMillis();
        if (curtime - backMarkTime > 2 * 1000L) {
            this.backMarkTime = curtime;
            ToastUtils.showToast(this, StaticConfig.langMap.get("a393"));
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void recordComplete(boolean istrue) {

        // runOnUiThread lets a caller on any thread trigger the tab change. Only a true result
        // while signed in checks the updata tab and shows fragment index 2.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (istrue) {
                    if (StaticConfig.isSignin) {
                        try {
                            updatarb.setChecked(true);
                            FragmentManager fm = getSupportFragmentManager();
                            FragmentTransaction transaction = fm.beginTransaction();
                            transaction.replace(R.id.main_layout, fragments.get(2));
                            transaction.commit();
                        } catch (Exception e) {
                            errorlog.writelog("Mainacticity recordComplete Exception" + e);
                        }

                    }

                }
            }
        });


    }

    /*获取设备ID*/
    private String getAndroidId() {
        try {
            // Returns "--" without READ_PHONE_STATE. Otherwise it returns the device ID, or
            // ANDROID_ID when that is empty, with a "-" suffix, and "-" if any call throws.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "--";
            }
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            String DEVICE_ID = tm.getDeviceId();

            if (TextUtils.isEmpty(DEVICE_ID)) {
                //获取androidId
                DEVICE_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }

            return DEVICE_ID + "-";

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "-";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregister runs after super.onDestroy and skips the receiver when it was never created.
        unregister();
    }

    /**
     * Any broadcast matching the filter closes this activity; its extras are not read.
     */
    class FinishBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();//关闭此页面
        }
    }

    private void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.calnotix.finishmain");
        // Android 13 (API 33) added the exported flag argument to registerReceiver; older versions
        // use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

    }

    private void unregister() {
        if (null != receiver) {
            unregisterReceiver(receiver);
        }
    }
}
