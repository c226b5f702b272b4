/*
 * Runs a step-by-step self-check of the recorder app on an Android screen, shows the result of
 * each step as a coloured icon and a growing text log, and packs the app's folders into zip files
 * that are uploaded or shared. The checks run on background threads. All widget changes go through
 * RefushUiHandler on the main looper, using small Message codes built by the mpost* helpers.
 * startcheck runs the checks in a fixed order, and later steps run only when earlier ones pass.
 * checkup and shareFile both rebuild DEBUG_DIR with creatdebugzips and zip it into sharezipfile
 * before they upload or share it. Static fields (filesMap, finalArgs, chooseProject,
 * shareDebugfile, tempDir) carry state between the share dialog, the project picker and
 * onActivityResult.
 */
package com.calnotix.audiorecord;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.calnotix.audiorecord.common.fileDir;
import com.calnotix.audiorecord.utils.ProjectTryUseUtil;
import com.calnotix.audiorecord.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

/**
 * Activity for the check screen; its buttons call ondebugClick by id, and every check result
 * reaches the views only through RefushUiHandler messages.
 */
public class debugpage extends AppCompatActivity {
    private ScrollView scrollViewDebug;
    private ProgressBar guzhangprogress;
    private ImageView cunchuimg, luyinimg, wenjianimg, luinwenjianimg, pingimg, upimg, mobileinfoimg,cameraimg;
    private TextView cunchutxt, luyintxt, wenjiantxt, luinwenjiantxt, pingtxt, uptxt, cameratxt, mobileinfotxt;
    /**
     * Static, so these refer to the buttons of the most recently built share dialog, not to views
     * owned by one activity instance.
     */
    private static Button shareBtn, shareAllBtn, backBtn;
    private Button startdebugbtn, redebugbtn, fenxiangdebugbtn;
    private EditText debuginfo;
    private String datadebugtime;
    /**
     * tempDir is the mirror folder that checkDirFile is currently filling; shareDebugfile is the
     * file that onActivityResult puts first in a multi-file share.
     */
    private static File tempDir, shareDebugfile;
    private String sharefile, sharezipfile;
    private String firstServer = StaticConfig.verurl;
    private String debuginfomessage;
    /**
     * Static dialog handles; each show method dismisses a visible one before building a new one,
     * so at most one of each kind is shown at a time.
     */
    private static AlertDialog projectdialog, updialog;
    private static String chooseProject;
    /**
     * One shared DeleteFiles instance, used by the static checkDirFile as well as by the instance
     * methods.
     */
    private static  DeleteFiles deleteFiles = new DeleteFiles();
    /**
     * Maps each wav file name under SESSIONS_DIR to its length in bytes; filled by checkDirFile
     * and written into debuglog.txt. Entries with the same name overwrite each other, and nothing
     * in this class clears the map.
     */
    private static Map<String, Long> filesMap = new HashMap<>();
    private int oldintprecent;
    private long backMarkTime;
    /**
     * Project keys without extension (for example "P01_003" from "P01_003.txt"), collected by
     * shareFile and matched in onActivityResult against the project the user picked.
     */
    private static ArrayList finalArgs = new ArrayList();
    /**
     * Binds every widget, sets the default log and zip paths, then applies the localized labels;
     * onCreate calls it once before any button can be pressed.
     */
    private void setupView() {
        setContentView(R.layout.activity_debugpage);
        guzhangprogress = findViewById(R.id.guzahngprogressBar);
        scrollViewDebug = findViewById(R.id.scrollViewDebug);
        cunchuimg = findViewById(R.id.cunchuimg);
        luyinimg = findViewById(R.id.luyinimg);
        wenjianimg = findViewById(R.id.wenjianimg);
        luinwenjianimg = findViewById(R.id.luinwenjianimg);
        pingimg = findViewById(R.id.pingimg);
        upimg = findViewById(R.id.upimg);
        cameraimg = findViewById(R.id.cameraimg);
        mobileinfoimg = findViewById(R.id.mobileinfoimg);

        cunchutxt = findViewById(R.id.cunchutxt);
        luyintxt = findViewById(R.id.luyintxt);
        wenjiantxt = findViewById(R.id.wenjiantxt);
        luinwenjiantxt = findViewById(R.id.luinwenjiantxt);
        pingtxt = findViewById(R.id.pingtxt);
        uptxt = findViewById(R.id.uptxt);

        startdebugbtn = findViewById(R.id.startdebugbtn);
        redebugbtn = findViewById(R.id.redebugbtn);
        fenxiangdebugbtn = findViewById(R.id.fenxiangdebugbtn);
        debuginfo = findViewById(R.id.debuginfo);

        cameratxt = findViewById(R.id.cameratxt);
        mobileinfotxt = findViewById(R.id.mobileinfotxt);


        // Plain-text log that is written into DEBUG_DIR, so it ends up inside the final zip.
        sharefile = fileDir.DEBUG_DIR + "/debuglog.txt";
        // Timestamp with hour of day in 12-hour form ("hh"), for example "20240101093015" at
        // 9:30:15; it only makes the zip name unique enough per run.
        datadebugtime = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());
        // The zip is named after DEBUG_DIR with a suffix, so it sits beside that folder rather
        // than inside it, and zipping DEBUG_DIR cannot pull in the zip being written.
        sharezipfile = fileDir.DEBUG_DIR + "_" + datadebugtime + ".zip";

        inintUIBtntext();
    }

    /**
     * Loads the language table that matches StaticConfig.lauguage into StaticConfig.langMap and
     * sets every label from its keys; it must run before any check posts text, because all log
     * lines are looked up in the same map.
     */
    private void inintUIBtntext() {
        // Only "ZH" and "JA" are matched; any other value, including an unknown code, falls back
        // to the English table.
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
        startdebugbtn.setText(StaticConfig.langMap.get("a153"));
        redebugbtn.setText(StaticConfig.langMap.get("a154"));
        fenxiangdebugbtn.setText(StaticConfig.langMap.get("a115"));
        cunchutxt.setText(StaticConfig.langMap.get("a116"));
        luyintxt.setText(StaticConfig.langMap.get("a117"));
        wenjiantxt.setText(StaticConfig.langMap.get("a120"));
        luinwenjiantxt.setText(StaticConfig.langMap.get("a121"));
        pingtxt.setText(StaticConfig.langMap.get("a122"));
        uptxt.setText(StaticConfig.langMap.get("a123"));
        cameratxt.setText(StaticConfig.langMap.get("a118"));
        mobileinfotxt.setText(StaticConfig.langMap.get("a119"));
    }

    /**
     * Dispatches the three main buttons. Buttons are disabled through the handler with no delay,
     * so they are greyed out before the background check starts posting results.
     */
    public void ondebugClick(View v) {
        switch (v.getId()) {
            case R.id.startdebugbtn:
                // Set before the check starts; the checks below set it again on some paths, and
                // onBackPressed reads it.
                isNeedBackEvent = true;
                mpostbtnchange(startdebugbtn,false,5,0);
                mpostbtnchange(redebugbtn,false,5,0);
                mpostbtnchange(fenxiangdebugbtn,false,5,0);
                // The checks run shell ping, file I/O and network calls, so they run off the main
                // thread; the results come back only through handler messages.
                new Thread(){
                    public void  run(){
                        startcheck();
                    }
                }.start();
                break;
            // The start button is already hidden after the first run, so it is not disabled here.
            case R.id.redebugbtn:
//                重新检测,页面初始化
                mpostbtnchange(redebugbtn,false,5,0);
                mpostbtnchange(fenxiangdebugbtn,false,5,0);
                new Thread(){
                    public void  run(){
                        startcheck();
                    }
                }.start();
                break;
            // The buttons stay disabled while the share dialog is open; its back button and
            // shareFile enable them again.
            case R.id.fenxiangdebugbtn:
//                分享检测信息
                mpostbtnchange(redebugbtn,false,5,0);
                mpostbtnchange(fenxiangdebugbtn,false,5,0);
                shareOperateDialog();
                break;
        }
    }

    /**
     * Shows a fixed-size dialog with three choices: share the debug zip alone, share it together
     * with the wav files of one chosen project, or go back. Both share choices run shareFile on a
     * worker thread and close the dialog at once.
     */
    private void shareOperateDialog() {
        Log.d("uploadAlertDialog",
                "into");
        // A dialog that is still visible is closed first, so the check below always creates a
        // fresh dialog.
        if (updialog != null && updialog.isShowing()) {
            updialog.dismiss();
        }
        if (updialog == null || (updialog != null && !updialog.isShowing())) {
            updialog = new AlertDialog.Builder(debugpage.this).create();
            updialog.show();
            updialog.setCancelable(false);

            final Window window = updialog.getWindow();
            if (window != null) {
                Log.d("Window", "Window:true");
                window.setContentView(R.layout.sharelist);
                //设置对话框的大小
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // Dialog size comes from the screen, for example 1080x2340 pixels gives 900x1170.
                double width = dm.widthPixels / 1.2;
                double height = dm.heightPixels / 2;
                window.setLayout((int) width, (int) height);

                TextView text = window.findViewById(R.id.shareText);
                //设置对话框的标题栏
                text.setText(StaticConfig.langMap.get("a197"));

                shareBtn = (Button) window.findViewById(R.id.shareBtn);
                shareBtn.setText(StaticConfig.langMap.get("a195"));
                shareAllBtn = (Button) window.findViewById(R.id.shareAllBtn);
                shareAllBtn.setText(StaticConfig.langMap.get("a196"));
                backBtn = (Button) window.findViewById(R.id.backBtn);
                backBtn.setText(StaticConfig.langMap.get("a161"));

                // Sharing only the debug files: shareFile rebuilds the zips and sends them to the
                // system chooser.
                shareBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("Window", "Window:shareBtn");
                        new Thread(){
                            public void run(){
                                shareFile(sharefile,false);
                            }
                        }.start();

                        // The dialog closes while the worker is still running; shareFile enables
                        // the buttons itself when it finishes.
                        updialog.dismiss();


                    }
                });
                shareAllBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("Window", "Window:shareAllButton");
                        new Thread(){
                            public void run(){
                                shareFile(sharefile,true);
                            }
                        }.start();

                        updialog.dismiss();

                    }
                });
                // The only dialog choice that does not go through shareFile, so it enables the two
                // buttons itself with the usual 150 ms delay.
                backBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("Window", "Window:backBtn");
                        updialog.dismiss();
                        mpostbtnchange(redebugbtn,true,5,150);
                        mpostbtnchange(fenxiangdebugbtn,true,5,150);
                    }
                });
            } else {
                Log.d("Window", "Window:null");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Drops pending handler messages, including delayed button updates, so none of them touch
     * views after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RefushUiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Queues a button enable or disable. The list holds the button at index 0 and the flag at
     * index 1, which is the layout that handler case 5 reads. With time 150 the update arrives
     * about 150 ms after the messages already queued.
     */
    private void mpostbtnchange(Button btn, boolean btnable, int whatnum, int time) {
        ArrayList argsList = new ArrayList();
        argsList.add(0, btn);  //更新控件
        argsList.add(1, btnable);  //控件状态
        Message msg = Message.obtain();
        msg.what = whatnum;
        msg.obj = argsList;
        // The delay is relative to now; messages posted earlier with no delay are handled first.
        RefushUiHandler.sendMessageDelayed(msg,time);
    }
    /**
     * Runs on the main thread from handler case 5; a disabled button is also faded to 40% opacity
     * so the state can be seen.
     */
    private void setbutton(Button btn,boolean btnable){
        btn.setEnabled(btnable);
        if (btnable) {
            btn.setAlpha(1.0f);
        } else {
            btn.setAlpha(0.4f);
        }
    }
    /**
     * Queues an icon colour change for handler case 1, green for true and red for false. A passed
     * step also scrolls the log to the bottom.
     */
    private void mpostimgchange(ImageView img, boolean boo, int whatnum) {
        ArrayList argsList = new ArrayList();
        argsList.add(0, img);
        argsList.add(1, boo);
        // View.post can be called from a worker thread; the scroll runs later on the main thread,
        // after layout.
        if(boo)scrollViewDebug.post(() -> scrollViewDebug.fullScroll(ScrollView.FOCUS_DOWN));
        Message msg = Message.obtain();
        msg.what = whatnum;
        msg.obj = argsList;
        RefushUiHandler.sendMessage(msg);
    }

    /**
     * Queues a progress bar value for handler case 3; the checks pass growing step values (1, 2,
     * 5, 6, 7, 8) as they move on.
     */
    private void mpostprogress(ProgressBar progressBar, int num, int whatnum) {
        ArrayList argsList = new ArrayList();
        argsList.add(0, progressBar);
        argsList.add(1, num);
        Message msg = Message.obtain();
        msg.what = whatnum;
        msg.obj = argsList;
        RefushUiHandler.sendMessage(msg);
    }
    /**
     * Boxed Boolean, because handler case 1 passes the value straight out of an untyped list.
     */
    private void setIMG(ImageView view,Boolean booa){
        if(booa){
            view.setImageResource(R.drawable.debuggreen);
        }else{
            view.setImageResource(R.drawable.debugred);
        }
    }
    /**
     * Queues one log line for handler case 4; msg.obj holds the bare String, which is why the
     * handler does not read it as a list.
     */
    private void mposttext(String str) {
        Message msg = Message.obtain();
        msg.what = 4;
        msg.obj = str;
        RefushUiHandler.sendMessage(msg);
    }

    /**
     * Appends to the whole log string and sets the text again, so the box always shows every line
     * since the last startcheck reset.
     */
    private void setTextViewtext(String str) {
        debuginfomessage = debuginfomessage + str + "\n";
        debuginfo.setText(debuginfomessage);

    }

    /**
     * Scans fileDir.DIR for a file whose name contains "debugcheck" and ends in ".zip", and
     * returns the path of the last match in listing order. It returns an empty string when the
     * folder is missing or empty or nothing matches, so callers can test for "" before deleting.
     */
    private String getdeletezipfilename(){
        File dirs = new File(fileDir.DIR);
        String deletezip = "";
        if (dirs.exists()) {
            File[] usertaskfiles = dirs.listFiles();
            if (usertaskfiles != null && usertaskfiles.length > 0) {
                for (File usertaskfile : usertaskfiles) {
                    Log.d("usertaskfile--",usertaskfile.getName());
                    // Only one path is kept; if several files match, the earlier matches are
                    // overwritten and not returned.
                    if(Pattern.compile("^.*?debugcheck.*?\\.zip$").matcher(usertaskfile.getName()).matches())
                        deletezip = usertaskfile.toString();
                }
            }
        }
        return deletezip;
    }
    /**
     * Runs the full check chain on a worker thread. It resets the log and icons, posts the device
     * summary, then checks storage, then the microphone, then config folders, task files and
     * network together, and finally the upload. Each failure path enables the redo and share
     * buttons, because nothing after that point will do it.
     */
    private void startcheck() {
        debuginfomessage = "";
        // Removes the old text log and the last debugcheck zip, so files from an earlier run are
        // not mixed into this one.
        deleteFiles.DeleteFolder(sharefile);
        String deletezip = getdeletezipfilename();
        if (!deletezip.equals("")) deleteFiles.DeleteFolder(deletezip);
        // A new timestamp per run gives each upload its own zip name.
        datadebugtime = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());
        sharezipfile = fileDir.DEBUG_DIR + "_" + datadebugtime + ".zip";

        // Icons go back to yellow (not checked) and the start button is swapped for redo/share on
        // the main thread before any result message is queued.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                debuginfo.setText(debuginfomessage);
                cunchuimg.setImageResource(R.drawable.debugyellow);
                luyinimg.setImageResource(R.drawable.debugyellow);
                cameraimg.setImageResource(R.drawable.debugyellow);
                mobileinfoimg.setImageResource(R.drawable.debugyellow);
                wenjianimg.setImageResource(R.drawable.debugyellow);
                luinwenjianimg.setImageResource(R.drawable.debugyellow);
                pingimg.setImageResource(R.drawable.debugyellow);
                upimg.setImageResource(R.drawable.debugyellow);
                startdebugbtn.setVisibility(View.GONE);
                redebugbtn.setVisibility(View.VISIBLE);
                fenxiangdebugbtn.setVisibility(View.VISIBLE);
            }
        });
        // From here on every line goes through mposttext, so the lines appear in the order they
        // are posted.
        mposttext(StaticConfig.langMap.get("a184"));

        mposttext("UID："+StaticConfig.speakeruid);
        mposttext(StaticConfig.langMap.get("a178")+"："+StaticConfig.nameedittext);
        mposttext(StaticConfig.langMap.get("a179")+"："+StaticConfig.usernametemp);
        // The field is masked with a fixed string; no stored value is written to the log or the
        // zip.
        mposttext(StaticConfig.langMap.get("a180")+"："+"******");
        mposttext(StaticConfig.langMap.get("a181")+"："+StaticConfig.personSystemVersion+StaticConfig.areaVerson+"_"+StaticConfig.packageVERSION);
        mposttext(StaticConfig.langMap.get("a182")+"："+StaticConfig.systemModel);
        mposttext(StaticConfig.langMap.get("a183")+"："+StaticConfig.systemVersion);

        // Storage comes first because every later step writes into DEBUG_DIR.
        if(checkcunchu()){
            mpostimgchange(cunchuimg,true,1);

            // Microphone permission also turns the camera icon green; there is no separate camera
            // check in this chain.
            if(checkluyin()){
                mpostimgchange(luyinimg,true,1);
                mpostimgchange(cameraimg,true,1);
                if(checkpeizhi()){
                    mpostimgchange(wenjianimg,true,1);
                }else{
                    mpostimgchange(wenjianimg,false,1);
                    mposttext(StaticConfig.langMap.get("a145"));
                }
                // The config folder check and the task file check only report; a failure in either
                // still lets the ping and upload run.
                if(checkwenjian()){
                    mpostimgchange(luinwenjianimg,true,1);
                }else{
                    mpostimgchange(luinwenjianimg,false,1);
                }
                // The upload runs only when at least one ping answers; checkpings also chooses the
                // server that checkupload will use.
                if(checkping()){
                    mpostimgchange(pingimg,true,1);
                    checkup();
                }else{
                    mpostimgchange(pingimg,false,1);
                    // On a network failure the chain stops here, so the buttons are enabled
                    // directly.
                    mpostbtnchange(redebugbtn,true,5,150);
                    mpostbtnchange(fenxiangdebugbtn,true,5,150);
                }
            }else{
                // Without the microphone permission the later checks are skipped, and a dialog
                // offers to open the system settings.
                mpostimgchange(luyinimg,false,1);
                mposttext(StaticConfig.langMap.get("a142"));
                jempquanxianalert(StaticConfig.langMap.get("a150"));
                mpostbtnchange(redebugbtn,true,5,150);
                mpostbtnchange(fenxiangdebugbtn,true,5,150);
            }
        }else{
            // If DEBUG_DIR cannot be made, nothing else is checked, because all later output goes
            // there.
            mpostimgchange(cunchuimg,false,1);
            mposttext(StaticConfig.langMap.get("a141"));
            jempquanxianalert(StaticConfig.langMap.get("a149"));
            mpostbtnchange(redebugbtn,true,5,150);
            mpostbtnchange(fenxiangdebugbtn,true,5,150);

        }

    }

    /**
     * Checks that storage can be written by deleting DEBUG_DIR and creating it again, and passes
     * only if the folder exists afterwards. This also empties DEBUG_DIR at the start of each
     * check.
     */
    private boolean checkcunchu() {
        mpostprogress(guzhangprogress, 1, 3);
        mposttext(StaticConfig.langMap.get("a116"));
        File dirs = new File(fileDir.DEBUG_DIR);
        try{
            // Any exception while deleting or creating counts as a failed check; a false result
            // from mkdirs is caught by the exists test below.
            deleteFiles.DeleteFolder(dirs.toString());
            dirs.mkdirs();
        }catch (Exception e){
            return false;
        }
        if (dirs.exists()) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * Passes exactly when Utils.isVoicePermission reports true; only the log line and the progress
     * step are added around it.
     */
    private boolean checkluyin() {
        mpostprogress(guzhangprogress, 2, 3);
        mposttext(StaticConfig.langMap.get("a117"));
        if(!Utils.isVoicePermission(this)){
           return false;
        }else{
            return true;
        }

    }
    /**
     * Checks each of eight app folders in turn and logs every missing one by its label, so one run
     * lists all missing folders instead of stopping at the first.
     */
    private boolean checkpeizhi() {
        mpostprogress(guzhangprogress, 5, 3);
        mposttext(StaticConfig.langMap.get("a120"));
        boolean boolfile = true;

        File LOGDIR = new File(fileDir.LOG_DIR);
        File ZIPDIR = new File(fileDir.ZIP_DIR);
        File SESSIONDIR = new File(fileDir.SESSIONS_DIR);
        File SCRIPTDIR = new File(fileDir.SCRIPTS_DIR);
        File USERTASKDIR = new File(fileDir.USERTASK_DIR);
        File SETTINGDIR = new File(fileDir.SETTING_DIR);
        File CONFIGDIR = new File(fileDir.CONFIGDIR);
        File SESSIONREPLAYDIR = new File(fileDir.REPLAYDIR);
        // Order of these checks only sets the order of the log lines; any missing folder makes the
        // result false.
        if(!SESSIONDIR.exists()){
            mposttext(StaticConfig.langMap.get("a124")+":SessionDir");
            boolfile = false;
        }
        if(!SESSIONREPLAYDIR.exists()){
            mposttext(StaticConfig.langMap.get("a124")+":SessionReplayDir");
            boolfile = false;
        }
        if(!SCRIPTDIR.exists()){
            mposttext(StaticConfig.langMap.get("a124")+":ScriptDir");
            boolfile = false;
        }

        if(!ZIPDIR.exists()){
            mposttext(StaticConfig.langMap.get("a124")+":ZipDir");
            boolfile = false;
        }

        if(!LOGDIR.exists()){
            mposttext(StaticConfig.langMap.get("a124")+":LogDir");
            boolfile = false;
        }
        if (!USERTASKDIR.exists()) {
            mposttext(StaticConfig.langMap.get("a124")+":usertaskDir");
            boolfile = false;
        }
        if (!SETTINGDIR.exists()) {
            mposttext(StaticConfig.langMap.get("a124")+":usersettingDir");
            boolfile = false;
        }
        if (!CONFIGDIR.exists()) {
            mposttext(StaticConfig.langMap.get("a124")+":userconfigDir");
            boolfile = false;
        }
        // True only if all eight folders exist.
        return boolfile;

    }

    /**
     * Wraps checkuidandprojects with a log line and a progress step; it returns the same result.
     */
    private boolean checkwenjian() {
        mpostprogress(guzhangprogress, 6, 3);
        mposttext(StaticConfig.langMap.get("a121"));
        if(checkuidandprojects()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Logs the network type reported by GetNetWorkState, then pings the regional servers. Type 0
     * fails at once without pinging; codes 1, 2 and 3 are shown as wap, 2G and 3G/4G/5G, and any
     * other code is shown as WIFI.
     */
    private boolean checkping() {
        mpostprogress(guzhangprogress, 7, 3);
        mposttext(StaticConfig.langMap.get("a122"));
        // 获得网络状态
        int i = GetNetWorkState.getNetWorkType(this);

        // With no network the result is false before any ping process starts, so the shell ping
        // never runs offline.
        if (i == 0) {
            isNeedBackEvent =true;
            mposttext(StaticConfig.langMap.get("a125")+StaticConfig.langMap.get("a147"));
            return false;
        } else if (i == 1) {
            mposttext(StaticConfig.langMap.get("a125")+"wap");
        } else if (i == 2){
            mposttext(StaticConfig.langMap.get("a125")+"2G");
        } else  if ( i == 3) {
            mposttext(StaticConfig.langMap.get("a125")+"3G/4G/5G");
        }else{
            mposttext(StaticConfig.langMap.get("a125")+"WIFI");
        }
        // A known network type is not enough; at least one server must answer a ping.
        if(checkpings()){
            return true;
        }else{
            return false;
        }
    }
    /**
     * Upload test. It writes a large throw-away file from the app's drawables, builds the folder
     * zips and the text log in DEBUG_DIR, zips DEBUG_DIR into sharezipfile, then uploads that zip
     * on a new thread. A failure before the upload starts marks the upload icon red and enables
     * the buttons.
     */
    private void checkup(){
        mpostprogress(guzhangprogress, 8, 3);
        mposttext(StaticConfig.langMap.get("a123"));
        // Sets the global server URL from the area table; checkupload itself posts to firstServer,
        // which checkpings has just set.
        StaticConfig.verurl = StaticConfig.SeveviceMap.get(StaticConfig.areaVerson);

        List<Integer> resList = new ArrayList<>();
        Resources res = getResources();
        // Reflection lists every drawable field name, and getIdentifier turns each name back into
        // a resource id.
        Field[] fields = R.drawable.class.getDeclaredFields();
        for(int j=0;j<fields.length;j++){
            fields[j].setAccessible(true);
            String valuename = fields[j].getName();
            Log.d("checkup", "checkup: "+valuename);
            resList.add(res.getIdentifier(valuename, "drawable", getPackageName()));
        }
        try {
            // Opens with append false, so each run replaces the old test file instead of growing
            // it.
            FileWriter writeuploaddata = new FileWriter(fileDir.DEBUG_DIR+"/testuploaddata",false);
            for (int j : resList) {
                int id = j;
                // Each drawable is read four times as text lines and written out, which makes the
                // test file about four times the total drawable size (line breaks are dropped) and
                // gives the upload a measurable payload.
                for (int i=0;i<4;i++){
                    InputStream inputStream = getResources().openRawResource(id);
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    while (true) {
                        String line = bufferedReader.readLine();
                        if (line == null) {
                            break;
                        }
                        writeuploaddata.write(line);
                    }
                }
            }
            writeuploaddata.close();
        } catch (Exception ee) {
            Log.d("checkup", "checkup"+ee);
        }
        // Must run before the zip of DEBUG_DIR below, because it puts the folder zips and copies
        // into DEBUG_DIR.
        creatdebugzips();
        try {
            // debuglog.txt receives the current log text, then the wav size map and the free
            // memory value are appended in a second writer.
            File mSShareRemoveTagFile = new File(sharefile);
            FileWriter writeremovetag = new FileWriter(mSShareRemoveTagFile,false);
            writeremovetag.write(debuginfo.getText().toString());
            writeremovetag.close();
            try{
                // A failure here only skips the extra lines; the log file written above is kept
                // and still zipped.
                FileWriter writeremovetag1 = new FileWriter(mSShareRemoveTagFile, true);
                writeremovetag1.write(filesMap.toString() + "\n");
                writeremovetag1.write("memory"+ Utils.getAvailMemory()+ "\n");
                writeremovetag1.close();
            }catch (IOException e){
            }


            // Throws if the zip cannot be written, which goes to the catch below and marks the
            // upload failed.
            createZip(fileDir.DEBUG_DIR, sharezipfile);
            final File debugfile = new File(sharezipfile);
            // The upload runs on its own thread, so checkup returns while the upload is still in
            // progress; the listener callbacks report the result.
            new Thread(){
                public void run(){
                    checkupload(debugfile.toString());
                }
            }.start();


        } catch (Exception e) {
            mpostimgchange(upimg,false,1);
            mpostbtnchange(redebugbtn,true,5,150);
            mpostbtnchange(fenxiangdebugbtn,true,5,150);
            Log.d("checkup", "checkup"+e);
        }

    }

    /**
     * Uploads one zip with its MD5, the URL-encoded log text and the user id, and follows its
     * progress. Every end state (empty path, HTTP error, server refusal, parse error, transport
     * failure) marks the upload icon and enables the two buttons. lastClickTime starts the timer
     * that both the 4-minute cut-off and the reported upload time use.
     */
    private void checkupload(String uploadzipfilepath){
        // Both the timeout check in onProgress and the "upload Time" line measure from this value.
        lastClickTime = System.currentTimeMillis();
        // An empty path is reported and stops here; no request is sent.
        if(uploadzipfilepath.equals("")){
            Log.d("UPLOAD", "uploadclick: uploadzipfilepath==null");
            mposttext("debugzipfilepath null");
            mpostimgchange(upimg,false,1);
            mpostbtnchange(redebugbtn,true,5,150);
            mpostbtnchange(fenxiangdebugbtn,true, 5, 150);
            return ;
        }

        File file = new File(uploadzipfilepath);
        MD5tools md5toolclick = new MD5tools();
        Log.d("UPLOAD", "uploadclick: " + uploadzipfilepath);
        // The digest string is left-padded with zeros to 32 characters; for example a 30-character
        // result gets two leading "0"s.
        String MD5str = md5toolclick.runMD5tool(uploadzipfilepath);
        int i = MD5str.length();
        for (int n = 0; n < 32 - i; n++) {
            MD5str = "0" + MD5str;
        }
        HashMap<String, String> params = new HashMap<String, String>();  //文件参数
        String debugcontend;
        // If encoding throws, the raw log is used with every run of whitespace turned into one
        // comma, so the text has no line breaks.
        try {
            debugcontend = URLEncoder.encode(debuginfomessage, "utf-8").trim();
        } catch (Exception e) {
            // This fallback text is not URL-encoded but is still put into the query string below.
            debugcontend = debuginfomessage.replaceAll("[\\s\\n]+", ",").trim();
        }
        params.put("Content", debugcontend);
        params.put("ZipName", file.getName());
        params.put("Md5", MD5str);
        params.put("Uid", StaticConfig.speakeruid);

        Log.d("UPLOAD", "MD5str: " + MD5str);
        // The same four values go both into the query string and into the params map handed to
        // FileUploader.
        String url = firstServer + "api/Asrdebug/Upload" +
                "?Content=" + debugcontend +
                "&ZipName=" + file.getName() +
                "&Md5=" + MD5str +
                "&Uid=" + StaticConfig.speakeruid;


        // Reset per upload so the first 10% step is always logged.
        oldintprecent = 0;
        // 调用FileUploader类上传
        FileUploader.upload(url, file, params, new FileUploader.FileUploadListener() {

            @Override
            public void onProgress(long size, double speed) {
                // After MIN_CLICK_DELAY_TIME (240000 ms) without a reset, FileUploader.dissupconn
                // is called and the timer starts again.
                long nowtime = System.currentTimeMillis();
                if (nowtime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
                    FileUploader.dissupconn();
                    lastClickTime = nowtime;
                }
                // Logs progress only at whole multiples of 10% and only when the value changes.
                // For example speed 0.5 gives intpre 180 and 180*100/360 = 50, so "50%" is posted;
                // speed 0.53 gives 190 and 52, which is skipped.
                int intpre = (int) (speed * 360);
                if (oldintprecent != intpre * 100 / 360 && intpre * 100 / 360 % 10 == 0) {
                    oldintprecent = intpre * 100 / 360;
                    mposttext(intpre * 100 / 360 + "%");
                    scrollViewDebug.post(() -> scrollViewDebug.fullScroll(ScrollView.FOCUS_DOWN));
                }
            }

            @Override
            public void onFinish(int res, String result, Map<String, List<String>> hds, String logid) {
                Log.i("onFinish---", "res---" + result); // 打印上传返回的结果
                isNeedBackEvent = true;
                // Only HTTP 200 reads the body; any other status is logged with its code as a
                // failure.
                if (res == 200) {
                    try {
                    File uploadfile = new File(fileDir.DEBUG_DIR+"/testuploaddata");
                    if(uploadfile.exists()){
                        mposttext("upload file size："+uploadfile.length()/1024/1024+"M");
                    }
                    mposttext("upload Time："+(System.currentTimeMillis()-lastClickTime)/1000+"s");
                    lastClickTime = System.currentTimeMillis();
                        // The body must be JSON with a string "code"; "0" plus a true "result" is
                        // the only success, and a missing key throws into the catch below.
                        JSONObject object = new JSONObject(result);
                        String isupready = object.getString("code");
                        Log.i("onFinish---", "isupok---" + isupready);
                        // For a non-zero code the message is taken from "msg", while a false
                        // result uses "message"; the two failure forms read different keys.
                        if (isupready.equals("0")) {
                            if (object.getBoolean("result")) {
                                mpostimgchange(upimg,true,1);
                                mpostbtnchange(redebugbtn,true,5,150);
                                mpostbtnchange(fenxiangdebugbtn,true,5,150);

                            } else {
                                Log.e("UPLOAD", "uploadclick: onFinish==" + object.getString("message"));
                                mposttext(object.getString("message"));
                                mpostimgchange(upimg,false,1);
                                mpostbtnchange(redebugbtn,true,5,150);
                                mpostbtnchange(fenxiangdebugbtn,true,5,150);
                            }
                        } else {
                            Log.e("onFinish---", "fail---" + isupready);
                            mposttext(StaticConfig.langMap.get("a092") + object.getString("msg"));
                            mpostimgchange(upimg,false,1);
                            mpostbtnchange(redebugbtn,true,5,150);
                            mpostbtnchange(fenxiangdebugbtn,true,5,150);
                        }
                    } catch (Exception e1) {
                        Log.e("onFinish---", "fail---" + e1);
                        mposttext(StaticConfig.langMap.get("a080") + e1.toString());
                        mpostimgchange(upimg,false,1);
                        mpostbtnchange(redebugbtn,true,5,150);
                        mpostbtnchange(fenxiangdebugbtn,true,5,150);

                    }
                } else {
                    // Timer is reset on every end state, so a late onProgress call does not start
                    // a disconnect.
                    lastClickTime = System.currentTimeMillis();
                    Log.e("onFinish---", "fail---" + res);
                    mposttext(StaticConfig.langMap.get("a037") + "\ncode:" + res);
                    mpostimgchange(upimg,false,1);
                    mpostbtnchange(redebugbtn,true,5,150);
                    mpostbtnchange(fenxiangdebugbtn,true,5,150);

                }
            }

            @Override
            public void onFail(int res, String error, String logid) {
                // Transport failure: the code and the error text are both added to the log.
                isNeedBackEvent = true;
                lastClickTime = System.currentTimeMillis();
                Log.e("onFail---", "fail:" + res);
                mposttext(StaticConfig.langMap.get("a037") + "\ncode:" + res + "\nerror:" + error);
                mpostimgchange(upimg,false,1);
                mpostbtnchange(redebugbtn,true,5,150);
                mpostbtnchange(fenxiangdebugbtn,true,5,150);
            }
        });
    }
    /**
     * Handler on the main looper, so messages queued from worker threads update widgets safely.
     * Codes: 1 icon colour, 2 toast, 3 progress, 4 log line, 5 button state. For codes 1, 3 and 5,
     * msg.obj is a two-item list with the view at 0 and the value at 1.
     */
    private Handler RefushUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            ArrayList boolarray = new ArrayList();
            // Codes 2 and 4 carry a bare String, so only the other codes are cast to a list; a
            // null object leaves the empty list.
            if (msg.what != 2 && msg.what != 4) {
                if(null != msg.obj){
                    boolarray = (ArrayList) msg.obj;
                }

            }
            // Codes that are not listed fall through and do nothing.
            switch (msg.what) {
                case 1: //图标颜色改变
                    setIMG((ImageView) boolarray.get(0),(Boolean) boolarray.get(1));
                    break;
                case 2:
                    Toast.makeText(debugpage.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 3: //进度条改变
                    ((ProgressBar) boolarray.get(0)).setProgress((Integer) boolarray.get(1));
                    break;
                case 4: //附加文字
                    setTextViewtext((String) msg.obj);
                    break;
                // A bad payload for a button update is written to errorlog instead of being
                // thrown, so the handler keeps running.
                case 5:
                    try {
                        setbutton ((Button) boolarray.get(0),(Boolean)boolarray.get(1));
                    } catch (Exception e) {
                        errorlog.writelog("debuggerRefushUiHandler"+e.toString());
                    }
                    break;
            }
        }
    };
    // 上传超过4分钟则断开连接
    private int MIN_CLICK_DELAY_TIME = 1000*60*4;
    /**
     * Start time of the current upload, in milliseconds; compared against the 240000 ms limit and
     * used for the reported upload time.
     */
    private long lastClickTime = 0;
    /**
     * Read only by onBackPressed; it starts true and the shown code only ever sets it to true
     * again.
     */
    private boolean isNeedBackEvent = true;
    /**
     * Shows a dialog that cannot be dismissed by tapping outside, titled with the given text. Its
     * one button opens the app's permission settings and falls back to the app info screen if that
     * call throws.
     */
    private void jempquanxianalert(String Value){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Inside an inner class this reference is never null, so the dialog is always
                // built.
                if (debugpage.this != null) {
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(debugpage.this);
                    alertDialog.setTitle(Value); // 标题
                    alertDialog.setMessage(StaticConfig.SelectAuthorizationMessageStr);
                    alertDialog.setCancelable(false);
                    // The dialog has no negative button; the positive button is the only way to
                    // close it.
                    alertDialog.setPositiveButton(StaticConfig.PositiveButtonStr, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                JumpPermissionManagement.GoToSetting(debugpage.this);
                            }catch (Exception e){
                                JumpPermissionManagement.ApplicationInfo(debugpage.this);
                            }
                        }
                    });
                    alertDialog.create().show(); // 界面显示
                }
            }
        });
    }

    /**
     * Pings four regional hosts once each, logs each time in milliseconds, and stores the fastest
     * region's URL in firstServer. An unanswered host counts as 99999 ms. Returns false only when
     * all four fail, which leaves firstServer unchanged.
     */
    private boolean checkpings(){
        String cnip = StaticConfig.cnpingip;
        String frapingip = StaticConfig.frapingip;
        String hkpingip = StaticConfig.hkpingip;
        String mumpingip = StaticConfig.mumpingip;
        String cn = getping(cnip,"cn");
        // "fail" is replaced by 99999 so it can take part in the numeric comparison below.
        if(cn.equals("fail"))cn = "99999";
        mposttext("cn"+"---"+cn+"ms");
        String fra = getping(frapingip,"fra");
        if(fra.equals("fail"))fra= "99999";
        mposttext("fra"+"---"+fra+"ms");
        String hk = getping(hkpingip,"hk");
        if(hk.equals("fail"))hk= "99999";
        mposttext("hk"+"---"+hk+"ms");
        String mum = getping(mumpingip,"mum");
        if(mum.equals("fail"))mum= "99999";
        mposttext("mum"+"---"+mum+"ms");
        // If any host answered, at least one value is lower than 99999, so a server will be
        // chosen.
        if(cn.equals("99999")&&fra.equals("99999")&&hk.equals("99999")&&mum.equals("99999")){
            return false;
        }
        ArrayList<HashMap> arrayList = new ArrayList<>();
        HashMap cnhashMap = new HashMap();
        cnhashMap.put("cn", cn);
        arrayList.add(cnhashMap);
        HashMap frahashMap = new HashMap();
        frahashMap.put("fra", fra);
        arrayList.add(frahashMap);
        HashMap hkhashMap = new HashMap();
        hkhashMap.put("hk", hk);
        arrayList.add(hkhashMap);
        HashMap mumhashMap = new HashMap();
        mumhashMap.put("mum", mum);
        arrayList.add(mumhashMap);
        // The first entry (cn) is the starting minimum; getping returns only the time digits,
        // which is why Float.parseFloat can read it.
        float numer = Float.parseFloat(arrayList.get(0).get(arrayList.get(0).keySet().toArray()[0].toString()).toString());
        String key = arrayList.get(0).keySet().toString();
        // A strict greater-than keeps the earlier region on a tie. For example cn 99999, fra 180,
        // hk 40, mum 40 selects hk.
        for (int k = 1; k < arrayList.size(); k++) {
            float k_element = Float.parseFloat(arrayList.get(k).get(arrayList.get(k).keySet().toArray()[0].toString()).toString());
            if (numer > k_element) {
                numer = k_element;
                key = arrayList.get(k).keySet().toString();
            }
        }
        // The key is the key set printed as a string, so it looks like "[cn]" with brackets; the
        // comparisons include them.
        if (key.equals("[cn]")) {
            firstServer = StaticConfig.cnverurl;
        } else if (key.equals("[fra]")) {
            firstServer = StaticConfig.fraverurl;
        } else if (key.equals("[hk]")) {
            firstServer = StaticConfig.hkverurl;
        } else if (key.equals("[mum]")) {
            firstServer = StaticConfig.mumverurl;
        } else if (key.equals("[mum2]")) {
            firstServer = StaticConfig.mum2verurl;
        }
        mposttext(StaticConfig.langMap.get("a126") + key);

        return true;



    }

    /**
     * Runs one "ping -c 1 -w 1" and reads at most two lines of its output. The second line holds
     * the reply time. For example "64 bytes from host: icmp_seq=1 ttl=52 time=23.4 ms" becomes
     * "23.4". Returns "fail" when output ends early or has no time.
     */
    private String getping(String ip,String ipname){
        String ipstr = "";
        Process process = null;
        try {
            // -c 1 sends one packet and -w 1 waits at most one second, so each host costs at most
            // about a second.
            process = Runtime.getRuntime().exec("ping -c 1 -w 1" + " " + ip);
        } catch (IOException e) {
            Log.d("getping", "IOException: "+e);
        }
        InputStreamReader r = new InputStreamReader(process.getInputStream());
        LineNumberReader returnData = new LineNumberReader(r);
        String ipline = "";
        for (int i = 0; i < 2; i++) {
            try {
                ipline = returnData.readLine();
                if (ipline == null) {
                    ipstr = "fail";
                    break;
                }

            } catch (Exception e) {
            }
            // A read exception leaves ipline at its last value, and that value is parsed.
            if (i == 1) {
                Log.d("getping", ": \t" + ipname + "\t" + ipline);
                // Keeps only the text after "time="; a line without it, such as a timeout message,
                // gives "" and later "fail".
                ipstr = ipline.contains("time=") ? ipline.replaceAll("^.*?time=", "") : "";
                ipstr = ipstr.replaceAll("ms", "").trim();
            }
        }
        // An empty result, or one equal to the region name, is turned into "fail".
        if (ipstr.equals(ipname) || ipstr.equals("")) {
            ipstr = "fail";
        }
        return ipstr;
    }

    /**
     * Checks the task files of the current user in USERTASK_DIR. Each file name must match
     * uid_*.txt, and its third name part (after the second "_") gives the project state. For files
     * not yet uploaded, every line's status is checked by getsignfiletag. If the folder does not
     * exist the result is true with no log lines; an empty folder or no file of this user gives
     * false.
     */
    private boolean checkuidandprojects(){
        boolean haveproject = false;
        boolean allentend = true;

        // Both null and an empty listing count as failure, each with its own log suffix.
        File dir = new File(fileDir.USERTASK_DIR+"/");
        if (dir.exists()) {
            File[] usertaskfiles = dir.listFiles();
            if (usertaskfiles == null) {
                mposttext(StaticConfig.langMap.get("a131")+"-a131-3");
                return false;
            } else if (usertaskfiles.length > 0) {
                for (File usertaskfile : usertaskfiles) {
                    Log.d("usertaskfile--",usertaskfile.getName());
                    // Only files of the current speaker uid are looked at; files of other users do
                    // not affect the result.
                    if(isMyProjectNum(usertaskfile.getName())){
                        haveproject = true;
                        // For "uid_P01_end.txt" the parts are uid, P01 and end.txt; part 1 is
                        // logged as the project and part 2 sets the branch.
                        String[] splits = usertaskfile.getName().split("_");
                        mposttext(StaticConfig.langMap.get("a127")+splits[1]);
                        // An uploaded project is only logged; its lines are not checked.
                        if(splits[2].equals("uploaded.txt")){
                            mposttext("—"+splits[1]+StaticConfig.langMap.get("a128"));
                        }else if(splits[2].equals("end.txt")){
                            mposttext("—"+splits[1]+StaticConfig.langMap.get("a129"));
                            // Every line is checked, even after one fails, so every problem is
                            // logged; a single failure makes the result false.
                            ArrayList<String> donestatus = getcheckfilelist(usertaskfile);
                            for(String str:donestatus){
                                if(!getsignfiletag(str))allentend = false;
                            }
                        }else{
                            mposttext("—"+splits[1]+StaticConfig.langMap.get("a130"));
                            ArrayList<String> donestatus = getcheckfilelist(usertaskfile);
                            for(String str:donestatus){
                                if(!getsignfiletag(str))allentend = false;
                            }
                        }
                    }
                }
            }else{
                mposttext(StaticConfig.langMap.get("a131")+"-a131-2");
                return false;
            }
            // Files were there but none matched this user.
            if(!haveproject){
                mposttext(StaticConfig.langMap.get("a131")+"-a131-1");
                return false;
            }
            // allentend is false if any checked line failed.
            if(!allentend)return false;
        }
        // Also reached when USERTASK_DIR is missing, which counts as a pass.
        return true;
    }
    /**
     * Reads the file as trimmed lines in order; a missing file gives an empty list, and a read
     * error keeps the lines read so far.
     */
    private ArrayList<String> getcheckfilelist(File filename){
        ArrayList<String> list = new ArrayList<>();
        if (filename.exists()) {
            try {
                FileReader fr = new FileReader(filename);
                BufferedReader br = new BufferedReader(fr);
                while (true) {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    list.add(line.trim());
                }

            } catch (Exception e) {
                Log.d("getcheckfilelist","---"+filename.getName());
            }
        }
        return list;
    }

    /**
     * Reads one tab-separated task line: column 0 is the project file name and column 2 its
     * status. uploaded and compress pass without checks; recording, start and end pass only if
     * their files pass checkrecordingfile; any other status is logged and fails.
     */
    private boolean getsignfiletag(String str){
        // The line needs at least three tab-separated columns for index 2 to exist.
        String[] pronumtag = str.trim().split("\t");

        if (pronumtag[2].equals("uploaded")) {
            mposttext("——"+pronumtag[0]+StaticConfig.langMap.get("a128"));
            return true;
        } else if (pronumtag[2].equals("recording")) {
            mposttext("——"+pronumtag[0]+StaticConfig.langMap.get("a132"));
            if(!checkrecordingfile(pronumtag[0],"recording")){
                return false;
            }else{
                return true;
            }
        } else if (pronumtag[2].equals("start")) {
            mposttext("——"+pronumtag[0]+StaticConfig.langMap.get("a133"));
            if(!checkrecordingfile(pronumtag[0],"start")){
                return false;
            }else{
                return true;
            }
        } else if (pronumtag[2].equals("compress")) {
            mposttext("——"+pronumtag[0]+StaticConfig.langMap.get("a134"));
            return true;
        } else if (pronumtag[2].equals("end")) {
            mposttext("——"+pronumtag[0]+StaticConfig.langMap.get("a135"));
            if(!checkrecordingfile(pronumtag[0],"end")){
                return false;
            }else{
                return true;
            }
        } else {
            // An unknown status is logged with its own label and falls through to false.
            mposttext("——"+pronumtag[0]+StaticConfig.langMap.get("a136"));
        }
        return false;
    }

    /**
     * Checks the files a task line needs. The script must exist and be non-empty for every status.
     * For "recording" and "end" the session folder must also hold non-empty xml, seg and wav
     * files. Every missing file is logged, so one call can report several.
     */
    private boolean checkrecordingfile(String pronum,String typetag){
        boolean scriptstatus  = true;
        // For pronum "P01.txt" the paths are SCRIPTS_DIR/P01.txt,
        // SESSIONS_DIR/P01.txt/P01.txt.xml, SESSIONS_DIR/P01.txt/P01.seg and
        // SESSIONS_DIR/P01.txt/P01.wav.
        File scriptfile = new File(fileDir.SCRIPTS_DIR+"/"+pronum);
        File xmlfile = new File(fileDir.SESSIONS_DIR+"/"+pronum+"/"+pronum+".xml");
        File segfile = new File(fileDir.SESSIONS_DIR+"/"+pronum+"/"+pronum.replace(".txt",".seg"));
        File wavfile = new File(fileDir.SESSIONS_DIR+"/"+pronum+"/"+pronum.replace(".txt",".wav"));

        if(!scriptfile.exists()||scriptfile.length()<=0){
            mposttext("———"+pronum+StaticConfig.langMap.get("a137"));
            scriptstatus = false;
        }
        // A task still at "start" is only checked for its script; no recording is expected yet.
        if(typetag.equals("recording")||typetag.equals("end")){
            if(!xmlfile.exists()||xmlfile.length()<=0){
                mposttext("———"+pronum+StaticConfig.langMap.get("a138"));
                scriptstatus = false;
            }
            if(!segfile.exists()||segfile.length()<=0){
                mposttext("———"+pronum+StaticConfig.langMap.get("a139"));
                scriptstatus = false;
            }
            if(!wavfile.exists()||wavfile.length()<=0){
                mposttext("———"+pronum+StaticConfig.langMap.get("a140"));
                scriptstatus = false;
            }
        }
        return scriptstatus;
    }
    /**
     * Copy data from a source file to a destination file.
     */
    private static void copyFileUsingFileStreams(File source, File dest)
            throws IOException {
        // Copies in 1 KB blocks; dest is created or overwritten by FileOutputStream.
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new FileInputStream(source);
            output = new FileOutputStream(dest);
            byte[] buf = new byte[1024];
            int bytesRead;
            // The loop stops when read returns -1 at end of file.
            while ((bytesRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }
        } finally {
            input.close();
            output.close();
        }
    }

    // 获取指定目录内所有文件路径
    private static List getSubFiles(File baseDir) {
        // Walks baseDir depth-first and returns only regular files; folders, including empty ones,
        // give no entries.
        List ret = new ArrayList();
        File[] tmp = baseDir.listFiles();
        for (int i = 0; i < tmp.length; i++) {
            if (tmp[i].isFile())
                ret.add(tmp[i]);
            // Recursion has no depth limit; each subfolder's files are added after the files seen
            // before it in the listing.
            if (tmp[i].isDirectory()) {
                ret.addAll(getSubFiles(tmp[i]));
            }
        }
        return ret;
    }

    // 获取文件相对路径
    private static String getAbsFileName(String baseDir, File realFileName) {
        // Builds the zip entry name by walking up parents and prepending each name until it
        // reaches baseDir. For base "/d/debug" and file "/d/debug/sub/a.txt" the result is
        // "sub/a.txt". The comparison uses File.equals, so baseDir must be written the same way as
        // the file's parent path.
        File real = realFileName;
        File base = new File(baseDir);
        String ret = real.getName();
        // Loop ends either at the base folder or at the file system root.
        while (true) {
            real = real.getParentFile();
            if (real == null)
                break;
            if (real.equals(base))
                break;
            else {
                ret = real.getName() + "/" + ret;
            }
        }
        System.out.println("TTTTT" + ret);
        return ret;
    }
    /**
     * Zips every regular file under srcFilePath into zipFilename, with paths relative to the
     * source folder. Returns false without creating a zip when the source is missing. An empty
     * source folder gives a zip with no entries. I/O errors are thrown to the caller.
     */
    private static boolean createZip(String srcFilePath, String zipFilename)
            throws Exception {
        Log.e("createZip","createZip: into");
        File inFile = new File(srcFilePath);
        // A missing source is not an exception; callers that only catch exceptions treat it as
        // success.
        if(!inFile.exists()) {
            Log.e("createZip","createZip: 文件不存在");
            return false;
        }
        // The file list is taken before the zip is opened, so a zip written inside the source
        // folder would not list itself.
        List baseDirs = getSubFiles(new File(srcFilePath));
        ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(
                zipFilename));
        byte[] buf = new byte[1024];
        for (int i = 0; i < baseDirs.size(); i++) {
            File file = (File) baseDirs.get(i);
            System.out.println("Adding: " + file.getPath()+"\n"+file.getName());
            errorlog.writelog("Adding: " + file.toString());
            // Entry names are relative paths, so the archive keeps the folder layout but not the
            // absolute location.
            ZipEntry ze = new ZipEntry(getAbsFileName(srcFilePath, file));
            ze.setSize(file.length());
            ze.setTime(file.lastModified());
            zout.putNextEntry(ze);
            InputStream in = new BufferedInputStream(new FileInputStream(file));
            int read;
            // Copies in 1 KB reads until -1.
            while ((read = in.read(buf, 0, 1024)) != -1) {
                zout.write(buf, 0, read);
            }
            in.close();
            System.out.println("done...");
        }
        zout.close();
        return true;
    }


    /**
     * Worker-thread share. It rebuilds DEBUG_DIR from scratch, writes the folder zips and the text
     * log, zips everything into sharezipfile, then either opens the system share sheet for that
     * one zip or, for share-all, collects the user's project keys and asks on the main thread
     * which project to add. Both paths end by enabling the redo and share buttons.
     */
    private void  shareFile(String sharefile, boolean isshareall) {
        // Removes the whole DEBUG_DIR, not only the log, so zips from a check run are rebuilt
        // here.
        deleteFiles.DeleteFolder(fileDir.DEBUG_DIR);
        String deletezip = getdeletezipfilename();
        if (!deletezip.equals("")) deleteFiles.DeleteFolder(deletezip);
        File dirs = new File(fileDir.DEBUG_DIR);

        try{
            dirs.mkdirs();
        }catch (Exception e){
        }

        // Must come after the folder is created and before debuglog.txt is written; both write
        // into DEBUG_DIR.
        creatdebugzips();

        // If zipping fails below, this path is kept, so the plain text log is shared instead of
        // the zip.
        File mSShareRemoveTagFile = new File(sharefile);
        try {
            FileWriter writeremovetag = new FileWriter(mSShareRemoveTagFile,false);
            writeremovetag.write(debuginfo.getText().toString());
            writeremovetag.close();
        } catch (IOException e) {
        }
        // Each write has its own catch; a failure in one does not stop the zip step.
        try{
            FileWriter writeremovetag1 = new FileWriter(mSShareRemoveTagFile, true);
            writeremovetag1.write(filesMap.toString() + "\n");
            writeremovetag1.write("memory"+Utils.getAvailMemory()+ "\n");
            writeremovetag1.close();
        }catch (IOException e){
        }
        // On success the shared file becomes the zip, which already contains debuglog.txt.
        try {

            createZip(fileDir.DEBUG_DIR, sharezipfile);
            mSShareRemoveTagFile = new File(sharezipfile);
        } catch (Exception e) {
        }
        // Saved statically so onActivityResult can attach the same file after the picker activity
        // returns.
        shareDebugfile = mSShareRemoveTagFile;
        try {
            // With share-all, nothing is sent here; the picker dialog and onActivityResult send
            // the files.
            if (isshareall) {

                ArrayList projectlist = new ArrayList();
                projectlist = getprojectlist();
                if (projectlist.size() > 0) {
                    final ArrayList tempargs = new ArrayList();
                    finalArgs.clear();
                    tempargs.clear();
                    for (int i = 0; i < projectlist.size(); i++) {
                        // For "P01_003.txt" the part up to the first "_" is "P01", used for the
                        // picker, and the part up to the first "." is "P01_003", used later to
                        // match session folders.
                        String argsone = projectlist.get(i).toString().substring(0, projectlist.get(i).toString().indexOf("_"));
                        String argstwo = projectlist.get(i).toString().substring(0, projectlist.get(i).toString().indexOf("."));
                        tempargs.add(argsone);
                        finalArgs.add(argstwo);
                    }
                    // The HashSet removes duplicate project prefixes but does not keep their
                    // order, so the picker list order can differ from file order.
                    Set arsent = new HashSet();
                    arsent.addAll(tempargs);
                    tempargs.clear();
                    tempargs.addAll(arsent);

                    // Dialogs must be built on the main thread; this method runs on a worker.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showShareSelectDialog(debugpage.this, tempargs);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(debugpage.this, StaticConfig.langMap.get("a198"), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else {
                // Single-file share. The file is exposed through the app's FileProvider authority,
                // package name plus ".fileprovider", and a chooser titled with the share label is
                // opened.
                Uri uri = FileProvider.getUriForFile(debugpage.this, getPackageName() + ".fileprovider", mSShareRemoveTagFile);
                Intent share_intent = new Intent();
                share_intent.setAction(Intent.ACTION_SEND); //设置分享行为
                share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share_intent.putExtra(Intent.EXTRA_STREAM, uri);  //添加分享内容，这里是一个Uri
                share_intent.setType("*/*"); //设置分享内容的类型
                share_intent.addCategory(Intent.CATEGORY_DEFAULT);
                //创建分享的Dialog
                share_intent = Intent.createChooser(share_intent, StaticConfig.langMap.get("a115"));
                startActivity(share_intent);
            }
        } catch (Exception e) {
        }

        // Enabled after the share intent is sent or after the picker is shown; the user's choice
        // in the picker does not wait for this.
        mpostbtnchange(redebugbtn,true,5,150);
        mpostbtnchange(fenxiangdebugbtn,true,5,150);
    }

    /**
     * Lists the project prefixes in a cancelable dialog. A tap stores the choice in chooseProject
     * and starts teachhelpActivity with request code 34 when SESSIONS_DIR exists; otherwise it
     * shows a toast and writes an errorlog line. The files are sent later in onActivityResult.
     */
    public void showShareSelectDialog(Context context,final ArrayList tempargs) {

        if (projectdialog != null && projectdialog.isShowing()) {
            projectdialog.dismiss();
        }
        // A dialog still showing has just been dismissed, so this always builds a new one.
        if (projectdialog == null || (projectdialog != null && !projectdialog.isShowing())) {
            projectdialog = new AlertDialog.Builder(debugpage.this).create();
            projectdialog.show();
            projectdialog.setCancelable(true);
            Window window = projectdialog.getWindow();
            if (window != null) {
                window.setContentView(R.layout.usertabledialog);

                //设置对话框的大小
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                double width = dm.widthPixels / 1.3;
                double height = dm.heightPixels / 2;
                window.setLayout((int) width, (int) height);
                TextView text = window.findViewById(R.id.selectusertitle);
                text.setHeight(dm.heightPixels / 15);
                ListView listview = window.findViewById(R.id.selectuserlist);

                //设置对话框的标题栏
                text.setText(StaticConfig.langMap.get("a115"));
                // Each row uses the usertablilistview layout and shows toString of the item in its
                // usertableText view.
                ArrayAdapter userarear = new ArrayAdapter(context, R.layout.usertablilistview, R.id.usertableText, tempargs);
                listview.setAdapter(userarear);
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        projectdialog.dismiss();
                        // Static, so the choice is still there when onActivityResult runs.
                        chooseProject = tempargs.get(position).toString();
                        File sessionfile = new File(fileDir.SESSIONS_DIR);
                        if (sessionfile.exists()) {

                            Intent intent = new Intent(debugpage.this, teachhelpActivity.class);
                            intent.putExtra("pageName", "shareAllFile");
                            // Only result code 24 from this activity leads to a share in
                            // onActivityResult.
                            startActivityForResult(intent, 34);
                        } else {
                            Toast.makeText(debugpage.this, StaticConfig.langMap.get("a145"), Toast.LENGTH_LONG).show();
                            errorlog.writelog("debugpage shareuploadFile" + StaticConfig.langMap.get("a145"));

                        }

                    }
                });

            }
        }
    }


    /**
     * Returns column 0 of every line of every task file of the current user, in folder listing
     * order and with duplicates. A file that fails to read keeps the lines already added and goes
     * on to the next.
     */
    private ArrayList getprojectlist(){
        ArrayList list = new ArrayList();
        File dir = new File(fileDir.USERTASK_DIR+"/");
        if (dir.exists()) {
            File[] usertaskfiles = dir.listFiles();
            if (usertaskfiles != null && usertaskfiles.length > 0) {
                for (File usertaskfile : usertaskfiles) {
                    Log.d("usertaskfile--",usertaskfile.getName());
                    if(isMyProjectNum(usertaskfile.getName())){
                        try {
                            FileReader fr = new FileReader(usertaskfile);
                            BufferedReader br = new BufferedReader(fr);
                            while (true) {
                                String line = br.readLine();
                                if (line == null) {
                                    break;
                                }
                                // Lines are split on tabs; a line with no tab gives the whole
                                // trimmed line.
                                String[] argsnum = line.trim().split("\t");
                                list.add(argsnum[0].trim());
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Matches names of the form uid_anything.txt for the current speaker uid. The uid is put into
     * the regex as it is, so regex characters in it would act as pattern syntax.
     */
    private boolean isMyProjectNum(String filename){
        return Pattern.compile("^"+StaticConfig.speakeruid+"_.*?\\.txt$").matcher(filename).matches();
    }

    /**
     * Fills DEBUG_DIR with one zip per app folder (scripts, user tasks, settings, config,
     * sessions, logs) and a copy of initconfig.xml. Every step has its own try, so one failure is
     * logged and the others still run.
     */
    private void creatdebugzips(){
        try {

            createZip(new File(fileDir.SCRIPTS_DIR).toString(), fileDir.DEBUG_DIR + "/SCRIPTS_DIR.zip");
        } catch (Exception e) {
            errorlog.writelog("creatdebugzips---"+fileDir.DEBUG_DIR+"/SCRIPTS_DIR.zip---压缩失败");
        }
        try {
            createZip(new File(fileDir.USERTASK_DIR).toString(), fileDir.DEBUG_DIR + "/USERTASK_DIR.zip");
        } catch (Exception e) {
            errorlog.writelog("creatdebugzips---"+fileDir.DEBUG_DIR+"/USERTASK_DIR.zip---压缩失败");
        }
        try {
            createZip(new File(fileDir.SETTING_DIR).toString(), fileDir.DEBUG_DIR + "/SETTING_DIR.zip");
        } catch (Exception e) {
            errorlog.writelog("creatdebugzips---"+fileDir.DEBUG_DIR+"/SETTING_DIR.zip---压缩失败");
        }
        try {
            createZip(new File(fileDir.CONFIGDIR).toString(), fileDir.DEBUG_DIR + "/CONFIGDIR.zip");
        } catch (Exception e) {
            errorlog.writelog("creatdebugzips---"+fileDir.DEBUG_DIR+"/CONFIGDIR.zip---压缩失败");
        }
        try {
            // fileDir.DIR is joined to the file name with no separator, so the source path is
            // taken exactly as DIR + "initconfig.xml".
            copyFileUsingFileStreams(new File(fileDir.DIR+"initconfig.xml"), new File(fileDir.DEBUG_DIR+"/initconfig.xml"));
        } catch (Exception e) {
            errorlog.writelog("creatdebugzips---"+fileDir.DIR+"---压缩失败");
        }
        // Builds a fresh TEMPSESSION_DIR holding copies of the session files without the wav
        // files; the wav sizes go to filesMap instead.
        try{
            File Tempsessiondebug = new File(fileDir.TEMPSESSION_DIR);
                        deleteFiles.DeleteFolder(Tempsessiondebug.toString());
                        Tempsessiondebug.mkdirs();
                        // Copies non-wav session files into the temp mirror and records wav sizes;
                        // it must finish before the temp folder is zipped below.
                        checkDirFile(fileDir.SESSIONS_DIR);

        }catch(Exception e){
            errorlog.writelog("creatdebugzips---"+fileDir.DIR+"/TEMPSESSION_DIR.zip---压缩失败");

        }
        // Each mirrored session folder is zipped into the temp folder, then the whole temp folder
        // (the loose files and the new zips) is zipped into SESSION_DIR.zip, and the temp folder
        // is removed.
        try {
            File Tempsession = new File(fileDir.TEMPSESSION_DIR);
            if( Tempsession.exists()){
                File[] sessionfiles = Tempsession.listFiles();
                // The listing is taken once before the loop, so the zips created inside the loop
                // are not zipped again here.
                for(int i=0;i<sessionfiles.length;i++){
                    createZip(sessionfiles[i].toString(), fileDir.TEMPSESSION_DIR +"/" + sessionfiles[i].getName()+".zip");
                }

            }
            // Runs even when the temp folder is missing; createZip then returns false and no
            // SESSION_DIR.zip is made.
            createZip(Tempsession.toString(), fileDir.DEBUG_DIR + "/SESSION_DIR.zip");
            // Removing the temp copy afterwards means it is not left on the device after each run.
            deleteFiles.DeleteFolder(Tempsession.toString());
        } catch (Exception e) {
            errorlog.writelog("creatdebugzips---"+fileDir.DEBUG_DIR+"/SESSION_DIR.zip---压缩失败");
        }
        try {
            createZip(new File(fileDir.LOG_DIR).toString(), fileDir.DEBUG_DIR + "/LOG_DIR.zip");
        } catch (Exception e) {
            errorlog.writelog("creatdebugzips---"+fileDir.DEBUG_DIR+"/LOG_DIR.zip---压缩失败");
        }

    }



    /**
     * Walks a session folder tree. For each subfolder it recreates TEMPSESSION_DIR + folder name
     * as a fresh empty folder and recurses. Wav files are not copied; their lengths go into
     * filesMap by name. Other files are copied into the mirror folder held in the static tempDir.
     */
    public static void checkDirFile(String dir) {
        File file = new File(dir);
        if(file.exists()){
            File[] Filename = file.listFiles();
            for(int i =0;i<Filename.length;i++){
                if(Filename[i].isDirectory()){
                    Log.d("as大声点",Filename[i].getName());
                    // The folder name is appended straight to TEMPSESSION_DIR, and the static
                    // tempDir changes on every subfolder, so it holds the folder most recently
                    // entered.
                    tempDir = new File(fileDir.TEMPSESSION_DIR+ Filename[i].getName());
                    if(tempDir.exists()) deleteFiles.DeleteFolder(tempDir.toString());
                    try{
                        tempDir.mkdirs();
                    }catch (Exception e){

                    }
                    // Recursion comes after tempDir is set, so files inside the subfolder are
                    // copied into its own mirror.
                    checkDirFile(String.valueOf(Filename[i]));
                    continue;
                }else{
                    String Filenametr = Filename[i].getName();
                    // Text after the last "."; a name with no "." gives the whole name, which
                    // matches "wav" only for a file named exactly wav.
                    String prefixex = Filenametr.substring(Filenametr.lastIndexOf(".") + 1);
                    long length = Filename[i].length();
                    // Wav lengths are kept by bare file name, so equal names in different sessions
                    // share one entry and the last one visited wins.
                    if (prefixex.equals("wav")) {
                        filesMap.put(Filenametr, length);
                    }else{
                        Log.e("debugCheck", "文件名 ： " +Filenametr);
                        try{
                            Log.e("debugCheck", "文sss件名 ： " +Filenametr);
                            // The source is rebuilt as dir + "/" + name, the same file as
                            // Filename[i].
                            copyFileUsingFileStreams(new File(dir+"/"+Filenametr),new File(tempDir+"/"+Filenametr));
                        }catch (Exception e){
                            Log.e("debugCheck", "文件sdffff名 ： " +e.toString());
                        }
                    }

                }
            }

        }

    }
    /**
     * Adds the path of every file ending in "wav", at any depth under dir, to array in listing
     * order.
     */
    private void getAllWavFilePath(File dir,ArrayList array) {
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                getAllWavFilePath(files[i],array);
            } else {
                String Filenametr = files[i].getName();
                String prefixex = Filenametr.substring(Filenametr.lastIndexOf(".") + 1);
                if (prefixex.equals("wav")) {
                    array.add(dir + "/" + Filenametr);
                }
            }
        }

    }
    /**
     * Collects wav files for one project. Wav files directly in dir are always added. Subfolders
     * whose name contains obj are searched at every depth. Other subfolders are not entered; they
     * are only tested as names.
     */
    private void getWavFileByPronum(File dir,ArrayList wavfilearray,String obj){
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            // A substring match, so obj "P01_00" also matches folders "P01_001" and "P01_002".
            if (files[i].isDirectory()&&files[i].getName().contains(obj)) {
                getAllWavFilePath(files[i],wavfilearray);
            } else {
                // Also reached for subfolders that do not match, which are added only if their own
                // name ends in "wav".
                String Filenametr = files[i].getName();
                String prefixex = Filenametr.substring(Filenametr.lastIndexOf(".") + 1);
                if (prefixex.equals("wav")) {
                    wavfilearray.add(dir + "/" + Filenametr);
                }
            }
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 24 sends anything; any other result ends the share-all flow silently.
        if (resultCode == 24) {
            ArrayList projectfiles = new ArrayList();
            ArrayList uris = new ArrayList();
            // The debug zip (or the text log if zipping failed) always comes first in the share
            // list.
            projectfiles.add(shareDebugfile.toString());
            File sessionfile = new File(fileDir.SESSIONS_DIR);
            try{
                // Every stored key containing the chosen prefix adds its session wav files; loose
                // wav files at the top of SESSIONS_DIR are added again on each match.
                for(int i = 0; i<finalArgs.size(); i++){
                    if(finalArgs.get(i).toString().contains(chooseProject)){
                        getWavFileByPronum(sessionfile,projectfiles, finalArgs.get(i).toString());
                    }
                }
            }catch(Exception e){

            }

            Log.d("分享全部上传文件",projectfiles.toString());
            errorlog.writelog("分享全部上传文件"+projectfiles.toString());
            for(int i = 0; i< projectfiles.size(); i++){
                // Each path gets a FileProvider URI, and read permission is granted to the app's
                // own package before all URIs are sent in one ACTION_SEND_MULTIPLE.
                Uri uri = FileProvider.getUriForFile(debugpage.this,getPackageName() +".fileprovider",new File(projectfiles.get(i).toString()));

                grantUriPermission(getPackageName(),uri,Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uris.add(uri);
            }
            Intent share_intent = new Intent();

            share_intent.setAction(Intent.ACTION_SEND_MULTIPLE); //设置分享行为
            // The read-grant flag on the intent is what lets the receiving app open the content
            // URIs.
            share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share_intent.putParcelableArrayListExtra (Intent.EXTRA_STREAM, uris);  //添加分享内容，这里是一个Uri
            share_intent.setType("*/*"); //设置分享内容的类型
            share_intent.addCategory(Intent.CATEGORY_DEFAULT);
            //创建分享的Dialog
                share_intent = Intent.createChooser(share_intent, StaticConfig.langMap.get("a115"));
                startActivity(share_intent);
        }

    }

    @Override
    public void onBackPressed() {
        // Back goes through only when isNeedBackEvent is true; otherwise the press is ignored.
        if (isNeedBackEvent) super.onBackPressed();
    }

}
