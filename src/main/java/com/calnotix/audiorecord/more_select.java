/*
 * An Android screen for the signed-in speaker that holds the follow-up actions: finish, leave a
 * project, sign out, settings, help, device check, and an about dialog with policy links. Each
 * button tap goes through onfinishClick, which disables the button with a Handler message,
 * schedules it to be re-enabled, and starts the matching action. Leaving a project is a chain.
 * getProjectNamelist fetches projects on a worker thread into the shared projectnamelist map,
 * tuichuProject filters them and shows a picker, and alertDialog asks for confirmation.
 * UnbindSpeakerCode then calls the server and, on success, deleteProjectInfo removes the local
 * task files. Most visible text is looked up in StaticConfig.langMap by key.
 */
package com.calnotix.audiorecord;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.calnotix.audiorecord.activity.AdditionalInformationActivity;
import com.calnotix.audiorecord.common.fileDir;
import com.calnotix.audiorecord.utils.ProjectTryUseUtil;
import com.calnotix.audiorecord.utils.SpannableUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class more_select extends AppCompatActivity {
    /**
     * Delay in milliseconds before a tapped button is re-enabled. onfinishClick passes it as the
     * delaymill argument of mpostbtnchange.
     */
    private static final int btnEnabledelymill = 150;
    private Button moreselctbtn;
    private Button tuichubtn;
    private Button zhuxiaobtn;
    private Button shezhibtn;
    private Button bangzhubtn;
    private Button ruanjianjiancebtn;
    private Button guanyubtn;
    /**
     * Maps project number to project name. getProjectNamelist clears it on the main thread and
     * then fills it from its worker thread, keeping only projects whose status is "0".
     * tuichuProject reads it on that same worker thread.
     */
    Map<String, String> projectnamelist = new HashMap<String, String>();
    private TextView userinfotext;
    private TextView moreselcttitle;
    /**
     * Static, so it holds the most recent about dialog across calls. guanyuListDialog dismisses it
     * if it is still showing, and that dialog's own buttons close it through this field.
     */
    private static AlertDialog guanyuListDialog;
    /**
     * Shared by every call to deleteProjectInfo to remove folders and single files.
     */
    private static DeleteFiles fileDeleter=new DeleteFiles();
    private LinearLayout llInformation;
    private TextView mTVIcp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupView inflates the layout, binds the views and sets all their text, so the views
        // exist before onResume runs inintUIBtntext again.
        setupView();
    }

    @Override
    public void onBackPressed() {
        // Returns result code 66, the same code the finish button returns, so the caller sees both
        // ways of leaving alike.
        errorlog.writelog("more_select_btn---完成");
        setResult(66);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Re-reads StaticConfig on every return to this screen, so language and offline changes
        // made on other screens show up here.
        inintUIBtntext();
        super.onResume();
    }

    private void setupView(){
        setContentView(R.layout.activity_more_select);
        tuichubtn = (Button) findViewById(R.id.tuichubtn);
        zhuxiaobtn = (Button) findViewById(R.id.zhuxiaobtn);
        shezhibtn = (Button) findViewById(R.id.shezhibtn);
        bangzhubtn = (Button) findViewById(R.id.bangzhubtn);
        ruanjianjiancebtn = (Button) findViewById(R.id.ruanjianjiancebtn);
        guanyubtn = (Button) findViewById(R.id.guanyubtn);
        userinfotext = (TextView) findViewById(R.id.userinfotext);
        moreselcttitle = (TextView) findViewById(R.id.moreselcttitle);
        moreselctbtn = (Button) findViewById(R.id.finish_more_select_btn);
        llInformation = findViewById(R.id.ll_information);
        mTVIcp = findViewById(R.id.id_tv_icp);
        // The ICP line takes its text from key a416. It is visible and clickable only when the
        // language is "ZH", and a tap opens policyBook with the URL stored under key a417.
        mTVIcp.setText(StaticConfig.langMap.get("a416"));
        if (StaticConfig.lauguage.equals("ZH")) {
            mTVIcp.setVisibility(View.VISIBLE);
            mTVIcp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(more_select.this, policyBook.class);
                    intent.putExtra("url", StaticConfig.langMap.get("a417"));
                    startActivity(intent);
                }
            });
        } else {
            mTVIcp.setVisibility(View.GONE);
        }

        TextView moreselectverson = (TextView) findViewById(R.id.versionsettingnum);
        // The version label is personSystemVersion, then areaVerson, then "_", then
        // packageVERSION, joined with no separator between the first two.
        String  versionsettingnum = StaticConfig.personSystemVersion+StaticConfig.areaVerson +"_"+StaticConfig.packageVERSION;
        moreselectverson.setText(versionsettingnum);
        inintUIBtntext();
    }

    private void inintUIBtntext(){
        // In offline mode the exit-project button is hidden. This class only ever hides it and
        // never shows it again.
        if (StaticConfig.isOfflineStatus) {
            tuichubtn.setVisibility(View.GONE);
        }

        if (StaticConfig.isOfflineStatus) {

            // When offline, the title becomes the a051 text followed by the a233 text in
            // parentheses. Otherwise it is the a051 text alone.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(StaticConfig.langMap.get("a051"))
                    .append("(")
                    .append(StaticConfig.langMap.get("a233"))
                    .append(")");
            moreselcttitle.setText(stringBuilder.toString());
        } else {
            moreselcttitle.setText(StaticConfig.langMap.get("a051"));
        }
        moreselctbtn.setText(StaticConfig.langMap.get("a011"));
        tuichubtn.setText(StaticConfig.langMap.get("a296"));
        zhuxiaobtn.setText(StaticConfig.langMap.get("a297"));
        shezhibtn.setText(StaticConfig.langMap.get("a298"));
        bangzhubtn.setText(StaticConfig.langMap.get("a299"));
        ruanjianjiancebtn.setText(StaticConfig.langMap.get("a300"));
        guanyubtn.setText(StaticConfig.langMap.get("a301"));
        // Builds the user line as "Uid:" plus the speaker uid. For example, uid 123 with no phone
        // gives "Uid:123". When teledittext is not empty, a second line is added with the a038
        // label and the phone number.
        StringBuffer sb = new StringBuffer();
        sb.append("Uid:");
        sb.append(StaticConfig.speakeruid);
        if (!TextUtils.isEmpty(StaticConfig.teledittext)) {
            sb.append("\n" + StaticConfig.langMap.get("a038") + StaticConfig.teledittext);
        }
        userinfotext.setText(sb.toString());
    }

    /**
     * Message protocol: what 1 and what 2 both carry a list of [Button, Boolean] and go through
     * setbutton, so they behave the same. What 3 carries a String shown as a long toast. The
     * handler is built when the activity is created, so it runs its messages on the main thread.
     */
    private Handler RefushUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Button button;
            ArrayList<Object> getbutton = new ArrayList<Object>();
            // For what 3 the obj is a String, so the cast to a list is skipped. A toast message
            // never reaches the list branch.
            if (msg.what != 3 && msg.obj != null) {
                getbutton = (ArrayList<Object>) msg.obj;
            }
            switch (msg.what) {
                case 1:
                    button = (Button) getbutton.get(0);
                    boolean isenable = (boolean) getbutton.get(1);
                    setbutton(button, isenable);
                    break;
                case 2:
                    button = (Button) getbutton.get(0);
                    boolean isenabled = (boolean) getbutton.get(1);
                    setbutton(button, isenabled);
                    break;
                case 3:
                    String postText = (String) msg.obj;
                    Toast t = Toast.makeText(more_select.this, postText, Toast.LENGTH_LONG);
                    t.show();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Lets worker threads show a toast: callers pass what 3 and the text, and the Toast is made on
     * the handler's thread.
     */
    private void postTextchange(String postText, int Msgwhat) {
        Message msg = Message.obtain();
        msg.what = Msgwhat;
        msg.obj = postText;
        RefushUiHandler.sendMessage(msg);
    }

    /**
     * Packs the button at index 0 and the flag at index 1, which is the layout handleMessage
     * reads. A delay of 0 still applies on the next turn of the message loop, not immediately.
     */
    private void mpostbtnchange(Button BuildingButton, boolean isEnable, int Msgwhat, int delaymill) {
        ArrayList<Object> list = new ArrayList<Object>();
        list.add(0, BuildingButton);
        list.add(1, isEnable);
        Message msg = Message.obtain();
        msg.what = Msgwhat;
        msg.obj = list;
        RefushUiHandler.sendMessageDelayed(msg, delaymill);
    }

    /**
     * A disabled button is drawn at 40% opacity, and an enabled one at full opacity.
     */
    private void setbutton(Button button, boolean isenable) {
        button.setEnabled(isenable);
        if (isenable) {
            button.setAlpha(1.0f);
        } else {
            button.setAlpha(0.4f);
        }
    }

    /**
     * Opens AdditionalInformationActivity with the boolean extra "information" set to true.
     */
    public void onInformationClick(View view) {
        Intent intent = new Intent();
        intent.setClass(this, AdditionalInformationActivity.class);
        intent.putExtra("information", true);
        startActivity(intent);
    }

    //各按钮的点击处理
    public void onfinishClick(View view) {
        // Each branch disables the tapped button at once and queues its re-enable 150 ms later.
        // This blocks repeated taps within that window while the action starts.
        switch (view.getId()) {
            case R.id.finish_more_select_btn:
                // The finish branch disables both buttons and never re-enables them, because the
                // screen closes right away with result 66.
                mpostbtnchange(moreselctbtn, false, 1, 0);
                mpostbtnchange(tuichubtn, false, 1, 0);
                Log.d("more_select_btn", "---完成");
                errorlog.writelog("more_select_btn---完成");
                setResult(66);
                finish();
                break;
            case R.id.tuichubtn:
                // The exit button comes back after 150 ms. The finish button stays disabled until
                // tuichuProject re-enables it, once the project fetch has led there.
                mpostbtnchange(moreselctbtn, false, 1, 0);
                mpostbtnchange(tuichubtn, false, 1, 0);
                Log.d("tuichubtn", "---退出项目");
                errorlog.writelog("tuichubtn---退出项目");
                mpostbtnchange(tuichubtn, true, 2, btnEnabledelymill);
                getProjectNamelist();
                break;
            case R.id.zhuxiaobtn:
                mpostbtnchange(zhuxiaobtn, false, 1, 0);
                Log.d("zhuxiaobtn", "---注销登录");
                errorlog.writelog("zhuxiaobtn---注销登录");
                // Sign out clears the three StaticConfig flags and closes the screen without
                // calling setResult. The caller therefore gets the default result, not 66.
                StaticConfig.isIntoSignTag = false;
                StaticConfig.isSignin = false;
                StaticConfig.isIntoMainFg = false;
                mpostbtnchange(zhuxiaobtn, true, 2, btnEnabledelymill);
                finish();
                break;
            case R.id.shezhibtn:
                mpostbtnchange(shezhibtn, false, 1, 0);
                Log.d("shezhibtn", "---设置");
                errorlog.writelog("shezhibtn---设置");
                mpostbtnchange(shezhibtn, true, 2, btnEnabledelymill);
                linkSetting();
                break;
            case R.id.bangzhubtn:
                mpostbtnchange(bangzhubtn, false, 1, 0);
                Log.d("bangzhubtn", "---帮助");
                errorlog.writelog("bangzhubtn---帮助");
                mpostbtnchange(bangzhubtn, true, 2, btnEnabledelymill);
                startTeachHelp();
                break;
            case R.id.ruanjianjiancebtn:
                mpostbtnchange(ruanjianjiancebtn, false, 1, 0);
                Log.d("ruanjianjiancebtn", "---软件检测");
                // Writes the Android release and the brand plus model to the log before opening
                // debugpage, so the device details sit beside the check.
                Log.d("systemRelease", android.os.Build.VERSION.RELEASE);
                Log.d("systemModel", Build.BRAND+Build.MODEL);
                errorlog.writelog("ruanjianjiancebtn---软件检测");
                errorlog.writelog("systemRelease---" + android.os.Build.VERSION.RELEASE);
                errorlog.writelog("systemModel---" + Build.BRAND+Build.MODEL);
                mpostbtnchange(ruanjianjiancebtn, true, 2, btnEnabledelymill);
                checkguzhang();
                break;
            case R.id.guanyubtn:
                mpostbtnchange(guanyubtn, false, 1, 0);
                Log.d("guanyubtn", "---关于");
                errorlog.writelog("guanyubtn---关于");
                mpostbtnchange(guanyubtn, true, 2, btnEnabledelymill);
                guanyudialog();
                break;
            default:
                break;
        }
    }

    private void linkSetting() {
        Intent intent = new Intent(more_select.this, setting.class);
        startActivity(intent);
    }

    private void checkguzhang() {
        Intent intent = new Intent(more_select.this, debugpage.class);
        startActivity(intent);
    }

    /**
     * args holds project numbers and strname holds display names in the same order. projectlist
     * maps project number to a local task file path. The dialog must be shown before getWindow,
     * because setContentView replaces its whole layout. On a 1080x1920 screen it is sized
     * 830x1280, with a 128-pixel title.
     */
    private void showProSelectDialog(final String[] args, final String[] strname, final Map<String, String> projectlist) {
        Log.d("showProSelectDialog", "---showProSelectDialog");
        final AlertDialog dialog = new AlertDialog.Builder(more_select.this)
                .create();
        dialog.show();
        //关键在下面的两行,使用window.setContentView,替换整个对话框窗口的布局
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.usertabledialog);
            DisplayMetrics dm = this.getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            window.setLayout((int) (width / 1.3), (int) (height / 1.5));//(宽度，高度)
            TextView titleText = (TextView) window.findViewById(R.id.selectusertitle);
            titleText.setHeight(height/15);
            ListView selectUserListview= (ListView) window.findViewById(R.id.selectuserlist);
            titleText.setText(StaticConfig.langMap.get("a039"));
            // The list shows strname, but a tap uses args at the same position. Both arrays must
            // keep one order for the tapped name to match the project number sent on.
            selectUserListview.setAdapter(new ArrayAdapter<String>(this, R.layout.usertablilistview,R.id.usertableText, strname));
            selectUserListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> myselectlistView, View myView,
                                        int myItemPosition, long myItemId){
                    errorlog.writelog("showProSelectDialog   args[position]" + args[myItemPosition] + "projectlist:" + String.valueOf(projectlist));
                    alertDialog(more_select.this, StaticConfig.langMap.get("a176"), args, myItemPosition, projectlist);
                    dialog.dismiss();
                }
            });
        } else {
            Log.d("showProSelectDialog", "---window==null");
            errorlog.writelog("showProSelectDialog---window==null");
        }

    }

    //注销项目
    private void alertDialog(final Context context, final String s, final String[] args, final int position, final Map<String, String> projectlist) {
        // Needs a live context, because a null context means no dialog is built and nothing
        // happens. The dialog is sized width/1.2 by height/2, so a 1080x1920 screen gives 900x960.
        if (context != null) {
            final AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.show();
            //点击外部不能取消
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setContentView(R.layout.attentiondialog);
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                window.setLayout((int) (width / 1.2), height / 2);
                TextView attentionText = (TextView) window.findViewById(R.id.attentionText);
                attentionText.setText(s);
                Button sureBtn = (Button) window.findViewById(R.id.attentionBtn);
                sureBtn.setText(StaticConfig.langMap.get("a172"));
                sureBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Confirm only starts the unbind thread and closes the dialog at once. Its
                        // outcome arrives later as a toast through RefushUiHandler.
                        UnbindSpeakerCode(args[position], projectlist);
                        dialog.dismiss();
                    }
                });
                Button dissureBtn = (Button) window.findViewById(R.id.dissattentionBtn);
                dissureBtn.setText(StaticConfig.langMap.get("a078"));
                dissureBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }

    }
    //退出项目
    private void tuichuProject() {
        // This runs on the getProjectNamelist worker thread. inl is the speaker's finish list
        // keyed by project number, and projects found in it are left out of the picker.
        // allDeskProjectlist maps project numbers to local task file paths, so deleteProjectInfo
        // can find them later.
        Map<String, String> inl = ProjectTryUseUtil.getfinishlist(StaticConfig.speakeruid);
        final Map<String, String> allDeskProjectlist = getprojectlist();
        Log.d("tuichuProject", "projectlist" + inl);
        errorlog.writelog("tuichuProject--projectlist---" + inl);
        errorlog.writelog("tuichuProject--projectnamelist---" + projectnamelist);
        boolean isprojetans = false;
        if (projectnamelist != null && projectnamelist.size() != 0) {
            isprojetans = true;
        } else {
            isprojetans = false;
        }

        if (isprojetans) {
            int c = 0;
            // The array is sized to the whole map, so when projects are skipped its trailing slots
            // stay null. Only the first c entries are filled, and the picker reads no further than
            // strname's length.
            final String[] strArray = new String[projectnamelist.size()];
            final Map<String, String> tmpstrnameArray = new HashMap<String, String>();
            //更新未完成的任务列表
            Iterator iter = projectnamelist.keySet().iterator();
            while (iter.hasNext()) {
                String keyline = (String) iter.next();
                // The empty branch skips projects already in the finish list.
                if (inl.containsKey(keyline)) {
                } else {
                    strArray[c] = keyline;
                    Log.d("tuichuProject", "---keyline---" + keyline);
                    tmpstrnameArray.put(keyline, projectnamelist.get(keyline));
                    Log.d("tuichuProject", "---projectnamelist.get(keyline)---" + projectnamelist.get(keyline));
                    errorlog.writelog("tuichuProject---tmpstrnameArray.get(keyline)---" + projectnamelist.get(keyline));
                    c++;
                }
            }

            errorlog.writelog("tuichuProject--tmpstrnameArray---" + tmpstrnameArray);
            int nameArraynum = tmpstrnameArray.size();
            final String[] strname = new String[nameArraynum];
            int h = 0;
            // A second pass in the same key order fills names, so strname[i] names strArray[i].
            // For example, keys P1, P2, P3 with P2 finished give strArray [P1, P3, null] and
            // strname [name1, name3].
            Iterator iter2 = projectnamelist.keySet().iterator();
            while (iter2.hasNext()) {
                String keyline = (String) iter2.next();
                if (tmpstrnameArray.containsKey(keyline)) {
                    strname[h] = tmpstrnameArray.get(keyline);
                    h++;
                }
            }
            Log.d("tuichuProject", "---projectnamelist---" + projectnamelist);
            Log.d("tuichuProject", "---allDeskProjectlist---" + allDeskProjectlist);
            errorlog.writelog("tuichuProject---projectnamelist---" + projectnamelist);
            errorlog.writelog("tuichuProject---allDeskProjectlist---" + allDeskProjectlist);

            // When every fetched project is in the finish list, no picker or toast appears, and
            // the loading dialog is simply hidden below.
            if (nameArraynum > 0) {
                Log.d("tuichuProject", "---strnameArray---" + strname[0]);
                errorlog.writelog("tuichuProject---strnameArray---" + strname[0]);
                // Dialogs must be built on the main thread, so the picker is posted there. A
                // failure while building it is only logged.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AlertDialogUtils.hideLoadDialog();
                            showProSelectDialog(strArray, strname, allDeskProjectlist);
                        } catch (Exception e) {
                            Log.e("showProSelectDialog", e.toString());
                        }
                    }
                });

            }
            // Hides the loading dialog in both outcomes, which covers the case where no picker was
            // posted.
            AlertDialogUtils.hideLoadDialog();
        } else {
            // An empty server list gives the a177 toast, posted to the main thread along with
            // hiding the loading dialog.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    AlertDialogUtils.hideLoadDialog();
                    Toast.makeText(more_select.this, StaticConfig.langMap.get("a177"), Toast.LENGTH_SHORT).show();
                }
            });
        }
        // Re-enables the finish button that onfinishClick disabled when the exit flow began.
        mpostbtnchange(moreselctbtn, true, 2, btnEnabledelymill);


    }

    //删除项目
    private void deleteProjectInfo(String projectlistname) {
        // The task file lists one entry per line, with the first tab-separated field naming a
        // folder. For example, a line "abc\tx" removes folder abc under SCRIPTS_DIR, SESSIONS_DIR
        // and ZIP_DIR. The setting and redo files use the second underscore-separated part of the
        // task file's name.
        File ffile = new File(projectlistname);
        if (ffile.exists()) {
            try {
                FileReader ss = new FileReader(ffile);
                BufferedReader br = new BufferedReader(ss);
                String lineString = null;
                String filedir;
                String indexdir;
                String boolkdir;
                // Every line targets the same setting and redo files. The exists checks make the
                // passes after the first do nothing for them.
                while ((lineString = br.readLine()) != null) {
                    String[] line = lineString.trim().split("\t");
                    filedir = fileDir.SCRIPTS_DIR+"/"+line[0];
                    indexdir = fileDir.SESSIONS_DIR+"/"+line[0];
                    //压缩包目录
                    boolkdir = fileDir.ZIP_DIR+"/"+line[0];
                    String[] projectInfo = ffile.getName().split("_");
                    File pagesetting = new File(
                            fileDir.SETTING_DIR+ StaticConfig.speakeruid+"_"
                                    + projectInfo[1] + "_setting.json");
                    File pageredo = new File(
                            fileDir.CONFIGDIR+ StaticConfig.speakeruid+"_"
                                    + projectInfo[1] + "_redo.txt");
                    fileDeleter.DeleteFolder(filedir);
                    fileDeleter.DeleteFolder(indexdir);
                    fileDeleter.DeleteFolder(boolkdir);
                    if (pagesetting.exists()) {
                        fileDeleter.deleteFile(pagesetting.toString());
                    }
                    if (pageredo.exists()) {
                        fileDeleter.deleteFile(pageredo.toString());
                    }
                }
                // The task file itself is removed last, after every listed folder. The success
                // toast goes through the handler, because this runs on the unbind worker thread.
                fileDeleter.DeleteFolder(projectlistname);
                postTextchange(StaticConfig.langMap.get("a093"), 3);
            } catch (Exception e) {

            }
        }
    }

    //获取项目列表
    private Map<String, String> getprojectlist() {
        // Scans USERTASK_DIR for files whose names match isMyProjectNum. Each is keyed by the
        // trimmed second part of its name split on "_", and entries already in the finish list are
        // skipped. A missing or empty folder gives an empty map.
        Map<String, String> map = ProjectTryUseUtil.getfinishlist(StaticConfig.speakeruid);
        Map<String, String> projlist = new HashMap<String, String>();
        File[] usertask;
        File usertaskdir = new File(fileDir.USERTASK_DIR+"/");
        if (usertaskdir.exists()) {
            usertask = usertaskdir.listFiles();
            if (usertask != null && usertask.length > 0) {
                for (File usertaskfile : usertask) {
                    Log.d("usertaskfile--", usertaskfile.getName());
                    errorlog.writelog("usertaskfile--" + usertaskfile.getName());
                    boolean iscandowhat = isMyProjectNum(usertaskfile.getName());
                    if (iscandowhat) {
                        String[] endname = usertaskfile.getName().split("_");
                        if (map.containsKey(endname[1].trim())) {
                        } else {
                            projlist.put(endname[1].trim(), usertaskfile.toString());
                        }
                    }
                }
            }
        }
        return projlist;
    }

    private boolean isdo() {


        return false;
    }

    private boolean isMyProjectNum(String filename) {
        // Builds the pattern uid, then "_", then any text matched lazily, then a literal ".txt" at
        // the end. With uid 123, "123_P9.txt" matches, but "1234_P9.txt" and "123_P9.json" do not.
        String regex = "^" + StaticConfig.speakeruid + "_" + ".*?\\" + ".txt$";
        Pattern p = Pattern.compile(regex);
        Matcher mat = p.matcher(filename);
        return mat.matches();
    }

    //解绑项目
    private void UnbindSpeakerCode(final String projectNo, final Map<String, String> projectlist) {
        // Runs on its own thread. If getUploadUrl fails for the project, the a097 toast is shown
        // and no request is sent. Otherwise it sends a POST to verurl plus the unbind path, with
        // ProjectNO and Uid in both the query string and a JSON body.
        Thread personinfo = new Thread() {
            public void run() {
                if (!ProjectTryUseUtil.getUploadUrl(projectNo)) {
                    //获取上传地址和和返回地址失败
                    postTextchange(StaticConfig.langMap.get("a097"), 3);
                    return;
                }

                String path = StaticConfig.verurl + "api/AsrFile/UnbindSpeakerCode?ProjectNO=" + projectNo + "&Uid=" + StaticConfig.speakeruid;
                System.out.println("UnbindSpeakerCode: " + path);
                //取得默认的HttpClient
                BasicHttpParams httpParams = new BasicHttpParams();
                // The connect and read timeouts are each 300000 ms, which is five minutes.
                HttpConnectionParams.setConnectionTimeout(httpParams, 300000);
                HttpConnectionParams.setSoTimeout(httpParams, 300000);
                HttpClient httpClient = new DefaultHttpClient(httpParams);
                //创建HTTP POST请求
                HttpPost request = new HttpPost(path);
                HttpEntity httpEntity = null;
                String strResult;
                try {
                    JSONObject JSONObjectparam = new JSONObject();
                    JSONObjectparam.put("Uid", StaticConfig.speakeruid);
                    JSONObjectparam.put("ProjectNO", projectNo);
                    Log.d("UnbindSpeakerCode: ", "JSONObjectparam---" + JSONObjectparam);
                    StringEntity stringEntity = new StringEntity(JSONObjectparam.toString(), "utf-8");
                    stringEntity.setContentEncoding("UTF-8");
                    stringEntity.setContentType("application/json");
                    request.setEntity(stringEntity);
                    //发送POST请求
                    HttpResponse httpResponse = httpClient.execute(request);
                    //取得HttpEntity
                    httpEntity = httpResponse.getEntity();
                    strResult = null;
                    if (httpEntity != null) {
                        //提取返回的字符串
                        strResult = EntityUtils.toString(httpEntity, "UTF-8");
                        httpEntity.consumeContent();
                    }
                    Log.d("UnbindSpeakerCode: ", "--" + strResult);
                    // Success needs code "0" and result true. Then the local files are deleted
                    // when projectlist has a path for this project; otherwise only the success
                    // toast a093 is shown.
                    if (!(strResult.equals(""))) {
                        JSONObject persinfo = new JSONObject(strResult);
                        String errorCode = persinfo.getString("code");
                        Log.d("请求成功isupok", errorCode);
                        Boolean resultString = persinfo.getBoolean("result");
                        Log.d("请求成功resultString", resultString + "");
                        errorlog.writelog("请求成功isupok" + errorCode);
                        if (errorCode.equals("0") && resultString) {
                            Log.d("UnbindSpeakerCode:", "解绑成功");
                            if (projectlist.size() > 0 && projectlist.get(projectNo) != null) {
                                deleteProjectInfo(projectlist.get(projectNo));
                            } else {
                                postTextchange(StaticConfig.langMap.get("a093"), 3);
                            }
                        } else {
                            // On failure the toast text is the langMap entry for the code, falling
                            // back to the raw code. For code "401" the server's own message is
                            // used instead.
                            String resultmessage = StaticConfig.langMap.get(errorCode);
                            if (resultmessage == null) {
                                resultmessage = errorCode;
                            }
                            if (errorCode.equals("401")) {
                                resultmessage = persinfo.getString("message");
                            }
                            postTextchange(resultmessage, 3);
                            Log.d("请求成功resultmessage", resultmessage);

                            Log.d("获取失败", "");
                        }

                    } else {
                        // An empty response body is only logged, and the user sees no toast.
                        Log.d("UnbindSpeakerCode", "--获取失败");
                    }
                } catch (Exception e) {
                    System.out.println("UnbindSpeakerCodefail---" + e);
                    errorlog.writelog("UnbindSpeakerCodefail---" + e);
                    // Any exception during the request or JSON parsing shows the a094 toast.
                    postTextchange(StaticConfig.langMap.get("a094"), 3);
                    Log.d("获取失败", "");

                } finally {
                    // Shuts the connection manager in finally, so each call's client is released
                    // whether or not the request threw.
                    httpClient.getConnectionManager().shutdown();
                }
            }
        };
        personinfo.start();
    }

    //打开帮助页面
    private void startTeachHelp() {
        Intent intent = new Intent(more_select.this, help.class);
        startActivity(intent);
    }

    //显示软件介绍的方法
    private void guanyudialog() {
        guanyuListDialog();
    }

    private void guanyuListDialog() {
        Log.d("uploadAlertDialog", "into");
        // Closes a previous about dialog that is still showing before a new one is built.
        if (guanyuListDialog != null && guanyuListDialog.isShowing()) {
            guanyuListDialog.dismiss();
        }
        if (guanyuListDialog == null || guanyuListDialog != null && !guanyuListDialog.isShowing()) {
            guanyuListDialog = new AlertDialog.Builder(more_select.this).create();
            guanyuListDialog.show();
            //点击外部不能取消
            guanyuListDialog.setCancelable(false);
            final Window window = guanyuListDialog.getWindow();
            if (window != null) {
                window.setContentView(R.layout.guanyu_list);
                DisplayMetrics dm = this.getResources().getDisplayMetrics();
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                // Sized width/1.2 by height/3, so a 1080x1920 screen gives 900x640.
                window.setLayout((int) (width / 1.2), height / 3);
                TextView userAgrementText = (TextView) window.findViewById(R.id.userAgrementText);
                // The agreement string is a format pattern whose placeholder is filled with the
                // agreement URL, then parsed as HTML so the link becomes a URLSpan.
                CharSequence charSequence = Html.fromHtml(String.format(getString(R.string.userAgreement), getString(R.string.userAgreementUrl)));
                userAgrementText.setText(charSequence);
                userAgrementText.setMovementMethod(LinkMovementMethod.getInstance());
                // Copies the text, drops every span, and puts a ClickableSpan over each former
                // URLSpan range. The link then opens policyBook inside the app instead of a
                // browser. Spans are read back from the TextView, whose text was just set.
                if (charSequence instanceof Spannable) {
                    int end = charSequence.length();
                    Spannable spannable = (Spannable) userAgrementText.getText();
                    URLSpan[] urlSpans = spannable.getSpans(0, end, URLSpan.class);
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(charSequence);
                    spannableStringBuilder.clearSpans();
                    for (final URLSpan urlspan : urlSpans) {
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                // Only a span whose URL equals the agreement URL opens a page. Any
                                // other link in the string does nothing when tapped.
                                if (urlspan.getURL().equals(getString(R.string.userAgreementUrl))) {
                                    Intent intent = new Intent(more_select.this, policyBook.class);
                                    intent.putExtra("url", urlspan.getURL());
                                    startActivity(intent);
                                }
                            }

                        };
                        spannableStringBuilder.setSpan(clickableSpan, spannable.getSpanStart(urlspan), spannable.getSpanEnd(urlspan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    userAgrementText.setText(spannableStringBuilder);
                }
                // Set again after the text is replaced, because ClickableSpan gets taps only
                // through LinkMovementMethod.
                userAgrementText.setMovementMethod(LinkMovementMethod.getInstance());

                TextView protectionPolicyText = (TextView) window.findViewById(R.id.protectionPolicyText);
                CharSequence charSequence2 = Html.fromHtml(String.format(getString(R.string.personalInformationProtectionPolicy), getString(R.string.personalInformationProtectionPolicyUrl)));
                protectionPolicyText.setText(charSequence2);
                protectionPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
                // Same replacement as for the agreement text: each policy URLSpan becomes a
                // ClickableSpan that opens policyBook when its URL equals the policy URL.
                if (charSequence2 instanceof Spannable) {
                    int end = charSequence2.length();
                    Spannable spannable = (Spannable) protectionPolicyText.getText();
                    final URLSpan[] urlSpans = spannable.getSpans(0, end, URLSpan.class);
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(charSequence2);
                    spannableStringBuilder.clearSpans();
                    for (final URLSpan span : urlSpans) {
                        ClickableSpan clickableSpan2 = new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                if (span.getURL().equals(getString(R.string.personalInformationProtectionPolicyUrl))) {
                                    Intent intent = new Intent(more_select.this, policyBook.class);
                                    intent.putExtra("url", span.getURL());
                                    startActivity(intent);
                                }
                            }

                        };
                        spannableStringBuilder.setSpan(clickableSpan2, spannable.getSpanStart(span), spannable.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    protectionPolicyText.setText(spannableStringBuilder);
                }

                TextView appVersonText = (TextView) window.findViewById(R.id.personal_information_collection_list);
                // Appends a clickable label made by SpannableUtils.ClickSpan from the
                // third_party_sharing_list string, which opens third_party_sharing_list_url in
                // policyBook.
                appVersonText.append(SpannableUtils.ClickSpan(getResources().getString(R.string.third_party_sharing_list), new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                Intent intent = new Intent(more_select.this, policyBook.class);
                                intent.putExtra("url", getResources().getString(R.string.third_party_sharing_list_url));
                                startActivity(intent);
                            }
                        }
                ));

                appVersonText.setMovementMethod(LinkMovementMethod.getInstance());

                TextView appVersonText2 = (TextView) window.findViewById(R.id.third_party_sharing_list);

                // Appends the personal_information_collection_list label, which opens its URL in
                // policyBook.
                appVersonText2.append(SpannableUtils.ClickSpan(getResources().getString(R.string.personal_information_collection_list), new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                Intent intent = new Intent(more_select.this, policyBook.class);
                                intent.putExtra("url", getResources().getString(R.string.personal_information_collection_list_url));
                                startActivity(intent);
                            }
                        }
                ));

                appVersonText2.setMovementMethod(LinkMovementMethod.getInstance());

                Button appVersonBtn = (Button) window.findViewById(R.id.appVersionBtn);
                Button appVersonCanBtn = (Button) window.findViewById(R.id.authListCancelkBtn);

                appVersonBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Shows the a040 text, then a041 with packageVERSION on a second line, in
                        // an attention dialog, and closes the about dialog.
                        AlertDialogUtils.attentionAlertDialog(more_select.this, StaticConfig.langMap.get("a040") + "\n" + StaticConfig.langMap.get("a041") + StaticConfig.packageVERSION, false);
                        guanyuListDialog.dismiss();
                    }
                });
                appVersonCanBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        guanyuListDialog.dismiss();
                    }
                });
            } else {
                Log.d("Window", "Window:null");
            }
        }

    }

    //获取当前用户的项目列表
    private void getProjectNamelist() {
        //复位一下
        projectnamelist.clear();
        // Shows the a077 loading dialog before the worker starts. Every path below either hides it
        // or hands off to tuichuProject, which hides it.
        AlertDialogUtils.showLoadDialog(more_select.this, StaticConfig.langMap.get("a077"));
        Thread getProjects = new Thread() {
            public void run() {
                get_network getnet = new get_network();
                // The response must be JSON with errCode "A200" and a data array whose items have
                // project_name, project_no and project_status. Only status "0" is kept.
                String userProjectsJson = getnet.getUserProject(StaticConfig.speakeruid);
                JSONObject persinfo;
                try {
                    persinfo = new JSONObject(userProjectsJson);
                    String errorCode = persinfo.getString("errCode");
                    Log.d("请求成功isupok", errorCode);
                    errorlog.writelog("请求成功isupok" + errorCode);
                    if (errorCode.equals("A200")) {
                        JSONArray projectlistjson = persinfo.getJSONArray("data");
                        for (int i = 0; i < projectlistjson.length(); i++) {

                            String projectname = projectlistjson.getJSONObject(i).get("project_name").toString().trim();
                            String projectNum = projectlistjson.getJSONObject(i).get("project_no").toString().trim();
                            String projectstatus = projectlistjson.getJSONObject(i).get("project_status").toString().trim();
                            if (projectstatus.equals("0")) {
                                projectnamelist.put(projectNum, projectname);
                                Log.d("project_name---", projectname);
                                Log.d("project_no---", projectNum);
                                errorlog.writelog("project_name---" + projectname);
                                errorlog.writelog("project_no---" + projectNum);
                            }

                        }
                        // tuichuProject runs on this same worker thread, so projectnamelist is
                        // complete by the time it reads the map.
                        tuichuProject();

                    } else {

                        AlertDialogUtils.hideLoadDialog();
                        Log.d("getProjectInfo", "---" + errorCode);
                        errorlog.writelog("getProjectInfo---" + errorCode);
                        // A non-A200 code hides the loading dialog and shows the a004 toast. A
                        // parse error or missing field lands in the catch below with the same
                        // toast.
                        postTextchange(StaticConfig.langMap.get("a004"), 3);

                    }
                } catch (Exception e) {
                    AlertDialogUtils.hideLoadDialog();
                    Log.d("getProject获取失败---", "" + e);
                    errorlog.writelog("getProject获取失败---" + e);
                    postTextchange(StaticConfig.langMap.get("a004"), 3);

                }
            }
        };
        getProjects.start();
    }
}
