/*
 * Static helpers for the recording app. They ping the regional servers, cache each user's project
 * list and per-project flags in config files, and read tab-separated task and config files. They
 * also build and upload a debug bundle, check and rewrite WAV headers, and run permission and UI
 * checks. The debug path runs createDebugZip (or createCrashDebugZip), then checkupload (or
 * checkCrashupload), then uploadFail and loadfailDialog. These steps pass state through static
 * fields: errorType, dialogContext, finalDebugfile, debuginfomessage, filesMap, lastClickTime and
 * isUploadSuccess. A bundle must therefore be built before any upload or retry reads those fields.
 * checkDirFile also relies on tempDir, which it sets itself while walking the session folders.
 */
package com.calnotix.audiorecord.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calnotix.audiorecord.AlertDialogUtils;
import com.calnotix.audiorecord.AudioRecorder;
import com.calnotix.audiorecord.DeleteFiles;
import com.calnotix.audiorecord.FileUploader;
import com.calnotix.audiorecord.JumpPermissionManagement;
import com.calnotix.audiorecord.MD5tools;
import com.calnotix.audiorecord.R;
import com.calnotix.audiorecord.Session;
import com.calnotix.audiorecord.StaticConfig;
import com.calnotix.audiorecord.Utility;
import com.calnotix.audiorecord.common.fileDir;
import com.calnotix.audiorecord.errorlog;
import com.calnotix.audiorecord.get_network;
import com.calnotix.audiorecord.policyBook;
import com.calnotix.audiorecord.toRecordnext;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {
    /**
     * Set by createDebugZip and createCrashDebugZip from their debugerror argument. The value
     * "crash" suppresses UI in the upload callbacks and makes uploadFail retry instead of showing
     * a dialog.
     */
    private static String errorType;
    /**
     * Used to remove the TEMPSESSION_DIR mirror trees before they are rebuilt and after they are
     * zipped.
     */
    private static DeleteFiles fileDeleter = new DeleteFiles();
    private static String sharefile = fileDir.DEBUG_DIR + "/debuglog.txt";
    /**
     * Context saved by the bundle builders. checkupload and uploadFail cast it to Activity to post
     * dialogs and toasts on the UI thread, so it must be an Activity whenever a non-crash upload
     * runs.
     */
    private static Context dialogContext;
    /**
     * Mirror folder under TEMPSESSION_DIR for the session folder checkDirFile is walking. It is
     * set when a subdirectory is entered, and non-wav files are copied into whichever folder it
     * holds at that moment.
     */
    private static File tempDir;
    /**
     * The last bundle built. The retry paths in uploadFail and loadfailDialog upload this same
     * file again.
     */
    private static File finalDebugfile;
    private static String datadebugtime;

    /**
     * Bundle path, built as DEBUG_DIR + "_" + timestamp + ".zip". It sits beside DEBUG_DIR rather
     * than inside it, so zipping DEBUG_DIR never picks up this file.
     */
    private static String sharezipfile;
    /**
     * Gate for loadfeedbackDialog. A submit sets it false, every onFinish sets it true, and onFail
     * sets it false again.
     */
    private static boolean isUploadSuccess = true;
    /**
     * Bundle timestamp pattern. Here hh is the 12-hour field and the pattern has no AM/PM marker.
     */
    private static SimpleDateFormat dfomat = new SimpleDateFormat("yyyyMMddhhmmss");
    /**
     * Maps wav file name to byte size, filled by checkDirFile and cleared before each scan. Keys
     * are bare file names, so two sessions holding the same name keep only the size seen last.
     */
    private static Map<String, Long> filesMap = new HashMap<>();
    /**
     * User and device summary built by the bundle builders. It is written into debuglog.txt and
     * sent URL-encoded as the Content parameter by checkupload.
     */
    private static String debuginfomessage = "";
    /**
     * 240*1000 = 240000 ms, which is four minutes. In checkupload's onProgress, once this long has
     * passed since lastClickTime, FileUploader.dissupconn is called and the clock restarts.
     */
    private static int MIN_CLICK_DELAY_TIME = 240*1000;
    /**
     * Set when an upload starts, when it finishes, and in the onProgress watchdog.
     * loadfeedbackDialog refuses a new report until 60000 ms have passed since this value.
     */
    private static long lastClickTime =0; //回弹时间

    /**
     * Outcome handed to the getProjectInfo listener.
     */
    private static boolean getProjectInfoStatus;
    /**
     * Last upload percentage that landed on a multiple of ten. Reset to 0 at the start of each
     * checkupload.
     */
    private static int oldintprecent;
    private static Handler mHandler;
    /**
     * Single feedback dialog instance. Any showing copy is dismissed before a new one is built.
     */
    private static AlertDialog feedbackDialog;
    private static AlertDialog loadfaildialog;

    //ping 调用
    public static String getping(String url,String area) {
        String address ;
        // indexOf returns -1 when there is no "//", giving 1. In that case substring drops only
        // the first character.
        int strdat = url.indexOf("//")+2;
        address = url.substring(strdat);
        Log.d("address",address);
        Process process = null ;
        try{
            process = Runtime.getRuntime().exec("ping -c 1 -w 1 "+address);
        }catch (IOException e){
            Log.d("getping","IOException: " + e);

        }
        InputStreamReader r = new InputStreamReader(process.getInputStream());
        LineNumberReader returnData = new LineNumberReader(r);

        String str="";
        String getresult="";
        // 只读取前两行，第二行包含耗时
        for(int n=0; n<2;n++) {
            try{
                str = returnData.readLine();
                // Output ending before the second line (no reply line) gives "fail" at once.
                if(str==null){
                    getresult="fail";
                    break;
                }
            }catch (Exception e){
            }
            if (n==1) {
                Log.d("getping", ": \t" + area + "\t" + str);
                // The non-greedy match strips everything through the first "time=", and the next
                // line removes "ms". For example, "64 bytes from x: icmp_seq=1 ttl=53 time=23.4
                // ms" becomes "23.4".
                getresult = str.replaceAll("^.*?time=","");
                getresult=getresult.replaceAll("ms","");
                getresult = getresult.trim();
            }
        }
        // An empty result, or one that equals the area label, is also reported as "fail".
        if(getresult.equals(area)||getresult.equals(""))
        {
            getresult="fail";
        }
        return getresult;
    }

    /**
     * Callback carrying a single completion flag.
     */
    public interface recordDoneListener{
        void recordComplete(boolean isDone);
    }

    /**
     * Receives getProjectInfo's success flag. getProjectInfo skips a null listener.
     */
    public interface getProjectInfoListenr{
        void onFinish(Boolean isSucess);
    }

    /**
     * Any message dispatched to this handler throws a RuntimeException on the handler's thread.
     */
    private static class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            throw new RuntimeException();
        }
    }

    //ping 网络
    public static void checkpings(){
        // Pings the five regional sign URLs one after another, blocking for up to about a second
        // each. Each "fail" becomes "99999" so every line of the single five-line ping-log entry
        // carries a number.
        String stringcn = Utils.getping(StaticConfig.signcnurl,"cn");
        stringcn = stringcn.equals("fail") ? "99999" : stringcn;
        String stringfra = Utils.getping(StaticConfig.signfraurl,"fra");
        stringfra = stringfra.equals("fail") ? "99999" : stringfra;
        String stringhk = Utils.getping(StaticConfig.signhkurl,"hk");
        stringhk = stringhk.equals("fail") ? "99999" : stringhk;
        String stringmum = Utils.getping(StaticConfig.signmumurl,"mum");
        stringmum = stringmum.equals("fail") ? "99999" : stringmum;
        String stringmum2 = Utils.getping(StaticConfig.signmum2url,"mum2");
        stringmum2 = stringmum2.equals("fail") ? "99999" : stringmum2;
        errorlog.writepinglog("Linked " + StaticConfig.signcnurl + " in " + stringcn + " ms\n"
                + "Linked " + StaticConfig.signfraurl + " in " + stringfra + " ms\n"
                + "Linked " + StaticConfig.signhkurl + " in " + stringhk + " ms\n"
                + "Linked " + StaticConfig.signmumurl + " in " + stringmum +"ms\n"
                + "Linked " + StaticConfig.signmum2url + " in " + stringmum2 +"ms\n");

    }

    //获取内存
    public static long getAvailMemory() {
        // Returns space on the data partition available to the app, in whole MB. Available blocks
        // times block size is divided by 1024 twice with integer truncation. For example, 500000
        // blocks × 4096 bytes = 2,048,000,000 bytes, which gives 1953.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        stat.getBlockCountLong();
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return availableBlocks * blockSize / 1024 / 1024; // 单位MB
    }

    //获取项目信息
    public static void getProjectInfo(getProjectInfoListenr getprojectintoBack){
        // Fetches the user's projects and caches them in two CONFIGDIR files, both keyed by
        // StaticConfig.speakeruid and StaticConfig.areaVerson, so those must be set first. The raw
        // "data" array goes to projectlist_<area>_<uid>.txt. getProjectInfoFormFile later reads
        // the flags file.
        String content =null;
        File projectInfofile =new File(fileDir.CONFIGDIR + "projectlist_" + StaticConfig.areaVerson + "_" + StaticConfig.speakeruid + ".txt");
        get_network getNetwapi = new get_network();
        content = getNetwapi.getUserProject(StaticConfig.speakeruid);
        String isupok;
        try {
            // A body that is not a JSON object throws here. The outer catch then reports false to
            // the listener.
            JSONObject jSONObject = new JSONObject(content);
            isupok = jSONObject.getString("errCode");
            Log.d("请求成功isupok", isupok);
            errorlog.writelog("请求成功isupok" + isupok);

            // Only errCode "A200" counts as success. Any other code is logged and reported as
            // false without touching the cache files.
            if (isupok.equals("A200")) {
                JSONArray projectArr = jSONObject.getJSONArray("data");
                try {
                    // append=false, so each successful fetch replaces the previous list.
                    FileWriter fileWritential = new FileWriter(projectInfofile, false);
                    fileWritential.write(projectArr.toString());
                    fileWritential.close();
                    // picture, lead-reading and order flags read by getProjectInfoFormFile
                    FileWriter flagsWriter = new FileWriter(fileDir.CONFIGDIR + StaticConfig.speakeruid + "_" + StaticConfig.areaVerson + "_projectInfo.txt", false);
                    // Writes one line per project: project_no, showPicture, showLeadReading and
                    // canChooseOrder, separated by tabs. Missing flags default to "0", so
                    // {"project_no":"P01","showPicture":"1"} becomes "P01\t1\t0\t0".
                    for (int i = 0; i < projectArr.length(); i++) {
                        JSONObject item = projectArr.getJSONObject(i);
                        flagsWriter.write(item.optString("project_no") + "\t" + item.optString("showPicture", "0") + "\t"
                                + item.optString("showLeadReading", "0") + "\t" + item.optString("canChooseOrder", "0") + "\n");
                    }
                    flagsWriter.close();
                    getProjectInfoStatus = true;

                } catch (IOException e) {
                    getProjectInfoStatus = false;
                    Log.d("getProjectInfo error", "---" + e);
                    errorlog.writelog("getProjectInfo error----" + e);
                } finally {
                    // The finally block reports the status whether or not writing the files
                    // failed.
                    if(getprojectintoBack!=null){
                        getprojectintoBack.onFinish(getProjectInfoStatus);
                    }
                }
            } else {
                getProjectInfoStatus = false;
                Log.d("getProjectInfo", "---" + isupok);
                errorlog.writelog("getProjectInfo----" + isupok);
                if(getprojectintoBack!=null){
                    getprojectintoBack.onFinish(getProjectInfoStatus);
                }
            }
        } catch (Exception e) {
            getProjectInfoStatus = false;
            Log.d("获取失败---", "" + e);
            errorlog.writelog("获取失败----" + e);
            if(getprojectintoBack!=null){
                getprojectintoBack.onFinish(getProjectInfoStatus);
            }
        }
    }

    //获取ip
    public static void getClientIp(){

        // Loads StaticConfig.clientIp from ip_<area>_<uid>.txt. Each line overwrites the value, so
        // the last line wins. A missing file or a read error leaves the previous value in place.
        File userClientIP = new File(fileDir.CONFIGDIR + "ip_" + StaticConfig.areaVerson + "_" + StaticConfig.speakeruid + ".txt");
        String readientIp ="";
        try {
            if (userClientIP.exists()) {
                FileReader readSign = new FileReader(userClientIP);
                BufferedReader readSignGetFile = new BufferedReader(readSign);
                while((readientIp=readSignGetFile.readLine())!=null){
                    StaticConfig.clientIp = readientIp;
                }
            }
        } catch (Exception e) {

        }
    }

    //判断断点录音
    public static boolean isTaskend(Context context){
        // Decides whether every session of the current project has finished. It reads
        // <uid>_<project>_start.txt in USERTASK_DIR, whose lines are tab-separated with the status
        // in the third field. A null context returns false before any file access.
        boolean taskend = false;
        String readSigning="";
        if(context ==null ){
            return false;
        }
        File readSignfile = new File(fileDir.USERTASK_DIR + "/" + StaticConfig.speakeruid + "_" + StaticConfig.ProjectNUM + "_start.txt");
        try {
            if (readSignfile.exists()) {
                FileReader readSign = new FileReader(readSignfile);
                BufferedReader readSignGetFile = new BufferedReader(readSign);
                Map<String, String> signmap = new HashMap();
                // Cleared before reading so sessions from an earlier call or project do not
                // linger. It ends up holding the names whose status is "start" or "recording".
                StaticConfig.currentTaskStatus.clear();
                // Starts true, so a start file with no lines counts as finished. Any line whose
                // status is not "end" or "uploaded" turns the result false.
                taskend = true;
                while ((readSigning = readSignGetFile.readLine()) != null) {
                    String[] data = readSigning.trim().split("\t");
                    // A line with fewer than three tab-separated fields throws here. That lands in
                    // the catch, which shows the "-a146-2" toast and returns false.
                    if (data[2].equals("start") || data[2].equals("recording")) {
                        StaticConfig.currentTaskStatus.add(data[0].trim());
                    }
                    signmap.put(data[0].trim(), data[1] + "\t" + data[2]);
                    // 检查所有session 是否录制结束
                    if (!data[2].equals("end") && !data[2].equals("uploaded")) {
                        taskend = false;
                    }
                }
            } else {
                // A missing start file is shown as the a146 text tagged "-a146-1", to tell it
                // apart from a parse failure.
                taskend=false;
                Toast.makeText(context,StaticConfig.langMap.get("a146") + "-a146-1", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            taskend=false;
            Toast.makeText(context,StaticConfig.langMap.get("a146") + "-a146-2", Toast.LENGTH_SHORT).show();
        }
        return taskend;
    }

    public static String getNextSession(Context context) {
        // Hands the same start file used by isTaskend to toRecordnext, which chooses the next
        // session for StaticConfig.ProjectNUM.
        Log.d("getNextSession", "ok");
        File readSignfile = new File(fileDir.USERTASK_DIR + "/" + StaticConfig.speakeruid + "_" + StaticConfig.ProjectNUM + "_start.txt");
        return new toRecordnext(context).readSignfile(StaticConfig.ProjectNUM,readSignfile);

    }

    //读取session配置中的fileIsShowCode值
    public static String getSessionIsShowCode(String  getSessionName){

        // Returns the value of the first "fileIsShowCode\t<value>" line with a non-empty value in
        // CONFIGDIR/<name>. It returns "" when the file is missing, the key is absent or reading
        // fails.
        Log.d("getSessionIsShowCode", "ok");
        File readSignfile = new File(fileDir.CONFIGDIR + "/" + getSessionName);
        String showCode ="";
        String readSigning = "";
        if(readSignfile.exists()){
            try {
                FileReader readSign = new FileReader(readSignfile);
                BufferedReader readSignGetFile = new BufferedReader(readSign);
                while((readSigning=readSignGetFile.readLine())!=null){
                    String[] data = readSigning.trim().split("\t");
                    // Lines with any other key are rejected before data[1] is read. Only a bare
                    // "fileIsShowCode" line without a tab throws, and that ends in the catch
                    // returning "".
                    if(data[0].equals("fileIsShowCode")&&!data[1].equals(""))
                    {
                        showCode = data[1];
                        break;
                    }
                }
                readSign.close();
                return showCode;
            }catch (Exception e){
                return showCode;
            }
        }
        return showCode;
    }

    //错误反馈dialog
    public static void loadfeedbackDialog(Context appcontext,String errinfo){
        // A new report is allowed only when the last upload did not end in onFail and at least
        // 60000 ms have passed since lastClickTime (or it is still 0). For example, with
        // lastClickTime at T, a call at T+45000 shows the a317 toast instead.
        if (isUploadSuccess && (lastClickTime == 0 || System.currentTimeMillis() - lastClickTime >= 60 * 1000)){
            if (feedbackDialog!= null&&feedbackDialog.isShowing()) {
                feedbackDialog.dismiss();
            }
            if (appcontext != null && (feedbackDialog == null ||(feedbackDialog != null && !feedbackDialog.isShowing()))) {
                // AlertDialog lets the soft keyboard appear only when its view can take text
                // input. The throwaway EditText provides that before the custom layout replaces
                // the content.
                feedbackDialog = new AlertDialog.Builder(appcontext).create();
                final EditText et = new EditText(appcontext);
                feedbackDialog.setView(et);
                feedbackDialog.show();
                feedbackDialog.setCancelable(false);
                Window window = feedbackDialog.getWindow();
                if (window != null) {
                    // The custom layout can only be set on the window after show() has created it,
                    // which is why it follows show().
                    window.setContentView(R.layout.feedbackdialog);
                    DisplayMetrics dm = appcontext.getResources().getDisplayMetrics();
                    int screenWidth = dm.widthPixels;
                    int screenHeigh = dm.heightPixels;
                    // The dialog takes 1/1.2 of the screen width and 1/1.5 of the height. On
                    // 1080×1920 that is 900×1280.
                    window.setLayout((int) (screenWidth / 1.2), (int) (screenHeigh / 1.5));
                    TextView errorInfo = (TextView) window.findViewById(R.id.errorMsg);
                    final EditText errorMsgInput = (EditText) window.findViewById(R.id.errorMsgInput);

                    Button cancleBtn = (Button) window.findViewById(R.id.cancelBtn);
                    Button submitBtn = (Button) window.findViewById(R.id.submitBtn);
                    errorInfo.setText(errinfo);
                    cancleBtn.setText(StaticConfig.langMap.get("a078"));
                    submitBtn.setText(StaticConfig.langMap.get("a245"));
                    cancleBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.feedbackDialog.dismiss();
                        }
                    });
                    submitBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The description must be at least 10 characters after trimming,
                            // otherwise the a318 toast is shown and the dialog stays open.
                            if(errorMsgInput.getText().toString().trim().length()<10) {
                                Toast.makeText(appcontext, StaticConfig.langMap.get("a318"), Toast.LENGTH_SHORT).show();
                            }else {
                                // Building and zipping the bundle does file I/O, so it runs on its
                                // own thread. isUploadSuccess goes false first, so another report
                                // is refused until an upload callback arrives. appcontext must be
                                // an Activity for createDebugZip.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        isUploadSuccess = false;
                                        Utils.feedbackDialog.dismiss();
                                        Utils.createDebugZip("feedback---"+errorMsgInput.getText().toString(), appcontext, "error");
                                    }
                                }.start();
                            }
                        }
                    });

                }
            }
        }else{
            Toast.makeText(appcontext, StaticConfig.langMap.get("a317"), Toast.LENGTH_SHORT).show();
        }

    }

    //获取音频文件信息，和内存信息
    public static void getWavAndMemory(){
        // Rescans SESSIONS_DIR and logs free space and the wav sizes. The scan also rebuilds the
        // TEMPSESSION_DIR mirror folders and copies non-wav files into them.
        filesMap.clear();
        checkDirFile(fileDir.SESSIONS_DIR);
        errorlog.writelog("Utils-------memory" + Utils.getAvailMemory() + "M\n");
        errorlog.writelog("Utils-------wav" + filesMap.toString() + "\n");
    }

    public static void createDebugZip(final String feedbacktails, final Context appcontext, String debugerror) {

        // Builds the debug bundle and starts its upload. Each stage has its own try, so one
        // failure is logged and the later stages still run. Stages: zip script, task, setting and
        // config dirs into DEBUG_DIR; copy initconfig.xml; mirror and zip the sessions; zip the
        // logs; write debuglog.txt; zip all of DEBUG_DIR; upload.
        debuginfomessage = "";
        errorType = debugerror;
        dialogContext = appcontext;
        filesMap.clear();
        errorlog.writelog("creatdebugzips---" +errorType);
        // The cast runs in every mode, so a context that is not an Activity throws before anything
        // is zipped. A null context fails only when the non-crash branch calls runOnUiThread.
        Activity activity = (Activity) appcontext;
        if(!debugerror.equals("crash")) {
            // This may be called off the UI thread (loadfeedbackDialog does), so the loading
            // dialog is posted to the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialogUtils.showLoadDialog(appcontext,StaticConfig.langMap.get("a242"));
                }
            });
        }

        File f = new File(fileDir.SCRIPTS_DIR);
        String zipPath = f.toString();
        String zipName = fileDir.DEBUG_DIR + "/SCRIPTS_DIR.zip";
        try {
            createZip(zipPath, zipName);
        } catch (Exception e) {
            errorlog.writelog("creatdebugzips---" + zipName + "---压缩失败" + e.toString());
        }
        f = new File(fileDir.USERTASK_DIR);
        zipPath = f.toString();
        zipName = fileDir.DEBUG_DIR + "/USERTASK_DIR.zip";
        try {
            createZip(zipPath, zipName);
        } catch (Exception e) {
            errorlog.writelog("creatdebugzips---" + zipName + "---压缩失败" + e.toString());
        }

        f = new File(fileDir.SETTING_DIR);
        zipPath = f.toString();
        zipName = fileDir.DEBUG_DIR + "/SETTING_DIR.zip";
        try {
            createZip(zipPath, zipName);
        } catch (Exception e) {
            errorlog.writelog("creatdebugzips---" + zipName + "---压缩失败" + e.toString());
        }
        f = new File(fileDir.CONFIGDIR);
        zipPath = f.toString();
        zipName = fileDir.DEBUG_DIR + "/CONFIGDIR.zip";
        try {
            createZip(zipPath, zipName);
        } catch (Exception e) {
            errorlog.writelog("creatdebugzips---" + zipName + "---压缩失败" + e.toString());
        }
        try {
            File initConfig = new File(fileDir.DIR + "initconfig.xml");
            File distance = new File(fileDir.DEBUG_DIR + "/initconfig.xml");
            copyFileUsingFileStreams(initConfig, distance);
        } catch (Exception e) {
            errorlog.writelog("creatdebugzips---" + fileDir.DIR + "---压缩失败" + e.toString());
        }
        try {
            File sessionFilezip = new File(fileDir.TEMPSESSION_DIR);
            // The stale mirror is deleted and recreated. checkDirFile then fills it with copies of
            // the non-wav session files and records wav sizes in filesMap.
            fileDeleter.DeleteFolder(sessionFilezip.toString());
            sessionFilezip.mkdirs();
            checkDirFile(fileDir.SESSIONS_DIR);

        } catch (Exception e) {
            errorlog.writelog("creatdebugzips---" + fileDir.DIR + "/TEMPSESSION_DIR.zip---压缩失败" + e.toString());
        }
        try {
            File sessionFile = new File(fileDir.TEMPSESSION_DIR);
            if (sessionFile.exists()) {
                // Each mirrored entry is zipped to <name>.zip beside itself. SESSION_DIR.zip then
                // holds both those zips and the loose copies, and the mirror is deleted
                // afterwards.
                File[] all_record_file = sessionFile.listFiles();

                for (int i = 0; i < all_record_file.length; i++) {
                    createZip(all_record_file[i].toString(), fileDir.TEMPSESSION_DIR + "/" + all_record_file[i].getName() + ".zip");
                }
            }
            createZip(sessionFile.toString(), fileDir.DEBUG_DIR + "/SESSION_DIR.zip");
            fileDeleter.DeleteFolder(sessionFile.toString());
        } catch (Exception e) {
            errorlog.writelog("creatdebugzips---" + fileDir.DEBUG_DIR + "/SESSION_DIR.zip---压缩失败" + e.toString());
        }
        try {
            f = new File(fileDir.LOG_DIR);
            zipPath = f.toString();
            zipName = fileDir.DEBUG_DIR + "/LOG_DIR.zip";
            createZip(zipPath, zipName);

        } catch (Exception e) {
            errorlog.writelog("creatdebugzips---" + fileDir.DEBUG_DIR + "/LOG_DIR.zip---压缩失败" + e.toString());
        }

        try {

            // An empty uid is written as "-3", the same fallback checkupload sends as Uid.
            debuginfomessage = debuginfomessage + "UID：" + (StaticConfig.speakeruid.equals("") ? "-3" : StaticConfig.speakeruid) + "\n";
            debuginfomessage = debuginfomessage + StaticConfig.langMap.get("a178") + "："
                    + StaticConfig.nameedittext + "\n";
            debuginfomessage = debuginfomessage + StaticConfig.langMap.get("a179") + "："
                    + StaticConfig.usernametemp + "\n";
            // The password line always carries a fixed mask, never the stored value.
            debuginfomessage = debuginfomessage + StaticConfig.langMap.get("a180") + "："
                    + "******" + "\n";
            debuginfomessage = debuginfomessage + StaticConfig.langMap.get("a181") + "："
                    + (StaticConfig.personSystemVersion + StaticConfig.areaVerson + "_" + StaticConfig.packageVERSION) + "\n";
            debuginfomessage = debuginfomessage + StaticConfig.langMap.get("a182") + "："
                    + StaticConfig.systemModel + "\n";
            debuginfomessage = debuginfomessage + StaticConfig.langMap.get("a183") + "："
                    + (StaticConfig.systemVersion) + "\n";

        } catch (Exception e) {
            errorlog.writelog("creatdebugzips---debuginfomessage fail");

        }

        try {
            File sharefile = new File(fileDir.DEBUG_DIR + "/debuglog.txt");
            // append=false clears the previous run's text. A second writer then appends the wav
            // size map, free MB and the feedback text.
            FileWriter debugfileWritential = new FileWriter(sharefile, false);
            debugfileWritential.write(debuginfomessage);
            debugfileWritential.close();
            try {
                FileWriter fileWritential1 = new FileWriter(sharefile, true);
                fileWritential1.write(filesMap.toString() + "\n");
                fileWritential1.write("memory" + Utils.getAvailMemory() + "M\n");
                fileWritential1.write(feedbacktails);
                fileWritential1.close();
            } catch (IOException e) {
                errorlog.writelog("creatdebugzips---filesMap ioException fail");
            }
            datadebugtime = dfomat.format(new Date());
            // The bundle is named after DEBUG_DIR with "_" and the timestamp appended, so it lands
            // outside the folder being zipped. The name is stored in finalDebugfile for retries.
            sharezipfile = fileDir.DEBUG_DIR + "_" + datadebugtime + ".zip";
            Utils.createZip(fileDir.DEBUG_DIR, sharezipfile);
            finalDebugfile = new File(sharezipfile);
            new Thread() {
                @Override
                public void run() {
                    // isClick=false because the loading dialog was already shown above.
                    // checkupload reads the static state set at the top of this method.
                    Utils.checkupload(finalDebugfile.toString(), false);
                }
            }.start();

        } catch (Exception e) {
            Log.d("checkup", "checkup" + e);
        }

    }

    public static void createCrashDebugZip(final String feedbacktails, final Context appcontext, String debugerror) {

        // Crash variant of createDebugZip. It builds the same bundle without showing any dialog,
        // writes an empty uid as "-2", and uploads through checkCrashupload.
        debuginfomessage = "";
        errorType = debugerror;
        dialogContext = appcontext;
        filesMap.clear();
        errorlog.writelog("creatdebugzips---" +errorType);

        File f = new File(fileDir.SCRIPTS_DIR);
        String zipPath = f.toString();
        String zipName = fileDir.DEBUG_DIR + "/SCRIPTS_DIR.zip";
        try {
            createZip(zipPath, zipName);
        } catch (Exception e) {
            errorlog.writelog("creatdebugzips---" + zipName + "---压缩失败" + e.toString());
        }
        f = new File(fileDir.USERTASK_DIR);
        zipPath = f.toString();
        zipName = fileDir.DEBUG_DIR + "/USERTASK_DIR.zip";
        try {
            createZip(zipPath, zipName);
        } catch (Exception e) {
            errorlog.writelog("creatdebugzips---" + zipName + "---压缩失败" + e.toString());
        }

        f = new File(fileDir.SETTING_DIR);
        zipPath = f.toString();
        zipName = fileDir.DEBUG_DIR + "/SETTING_DIR.zip";
        try {
            createZip(zipPath, zipName);
        } catch (Exception e) {
            errorlog.writelog("creatdebugzips---" + zipName + "---压缩失败" + e.toString());
        }
        f = new File(fileDir.CONFIGDIR);
        zipPath = f.toString();
        zipName = fileDir.DEBUG_DIR + "/CONFIGDIR.zip";
        try {
            createZip(zipPath, zipName);
        } catch (Exception e) {
            errorlog.writelog("creatdebugzips---" + zipName + "---压缩失败" + e.toString());
        }
        try {
            File initConfig = new File(fileDir.DIR + "initconfig.xml");
            File distance = new File(fileDir.DEBUG_DIR + "/initconfig.xml");
            copyFileUsingFileStreams(initConfig, distance);
        } catch (Exception e) {
            errorlog.writelog("creatdebugzips---" + fileDir.DIR + "---压缩失败" + e.toString());
        }
        try {
            File sessionFilezip = new File(fileDir.TEMPSESSION_DIR);
            fileDeleter.DeleteFolder(sessionFilezip.toString());
            sessionFilezip.mkdirs();
            checkDirFile(fileDir.SESSIONS_DIR);

        } catch (Exception e) {
            errorlog.writelog("creatdebugzips---" + fileDir.DIR + "/TEMPSESSION_DIR.zip---压缩失败" + e.toString());
        }
        try {
            File sessionFile = new File(fileDir.TEMPSESSION_DIR);
            if (sessionFile.exists()) {
                File[] all_record_file = sessionFile.listFiles();

                for (int i = 0; i < all_record_file.length; i++) {
                    createZip(all_record_file[i].toString(), fileDir.TEMPSESSION_DIR + "/" + all_record_file[i].getName() + ".zip");
                }
            }
            createZip(sessionFile.toString(), fileDir.DEBUG_DIR + "/SESSION_DIR.zip");
            fileDeleter.DeleteFolder(sessionFile.toString());
        } catch (Exception e) {
            errorlog.writelog("creatdebugzips---" + fileDir.DEBUG_DIR + "/SESSION_DIR.zip---压缩失败" + e.toString());
        }
        try {
            f = new File(fileDir.LOG_DIR);
            zipPath = f.toString();
            zipName = fileDir.DEBUG_DIR + "/LOG_DIR.zip";
            createZip(zipPath, zipName);

        } catch (Exception e) {
            errorlog.writelog("creatdebugzips---" + fileDir.DEBUG_DIR + "/LOG_DIR.zip---压缩失败" + e.toString());
        }

        try {

            debuginfomessage = debuginfomessage + "UID：" + (StaticConfig.speakeruid.equals("") ? "-2" : StaticConfig.speakeruid) + "\n";
            debuginfomessage = debuginfomessage + StaticConfig.langMap.get("a178") + "："
                    + StaticConfig.nameedittext + "\n";
            debuginfomessage = debuginfomessage + StaticConfig.langMap.get("a179") + "："
                    + StaticConfig.usernametemp + "\n";
            debuginfomessage = debuginfomessage + StaticConfig.langMap.get("a180") + "："
                    + "******" + "\n";
            debuginfomessage = debuginfomessage + StaticConfig.langMap.get("a181") + "："
                    + (StaticConfig.personSystemVersion + StaticConfig.areaVerson + "_" + StaticConfig.packageVERSION) + "\n";
            debuginfomessage = debuginfomessage + StaticConfig.langMap.get("a182") + "："
                    + StaticConfig.systemModel + "\n";
            debuginfomessage = debuginfomessage + StaticConfig.langMap.get("a183") + "："
                    + (StaticConfig.systemVersion) + "\n";

        } catch (Exception e) {
            errorlog.writelog("creatdebugzips---debuginfomessage fail");

        }

        try {
            File sharefile = new File(fileDir.DEBUG_DIR + "/debuglog.txt");
            FileWriter debugfileWritential = new FileWriter(sharefile, false);
            debugfileWritential.write(debuginfomessage);
            debugfileWritential.close();
            try {
                FileWriter fileWritential1 = new FileWriter(sharefile, true);
                fileWritential1.write(filesMap.toString() + "\n");
                fileWritential1.write("memory" + Utils.getAvailMemory() + "M\n");
                fileWritential1.write(feedbacktails);
                fileWritential1.close();
            } catch (IOException e) {
                errorlog.writelog("creatdebugzips---filesMap ioException fail");
            }
            datadebugtime = dfomat.format(new Date());
            sharezipfile = fileDir.DEBUG_DIR + "_" + datadebugtime + ".zip";
            Utils.createZip(fileDir.DEBUG_DIR, sharezipfile);
            finalDebugfile = new File(sharezipfile);
            Thread thread =new Thread() {
                @Override
                public void run() {
                    Utils.checkCrashupload(finalDebugfile.toString(), false);
                }
            };
            thread.start();
            try {
                // The caller is blocked until the upload thread's run returns. If interrupted, the
                // stack trace is printed and the method returns.
                thread.join();//主进程等待线程执行完毕
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            Log.d("checkup", "checkup" + e);
        }

    }

    private static void loadfailDialog(Context appcontext,String errinfo) {
        // Shows the "upload failed" box after a non-crash upload failure. It is cancelable, so
        // dismissing it skips the retry.
        if (loadfaildialog != null && loadfaildialog.isShowing()) {
            loadfaildialog.dismiss();
        }
        if (appcontext != null && (loadfaildialog == null ||(loadfaildialog != null && !loadfaildialog.isShowing()))) {
            loadfaildialog = new AlertDialog.Builder(appcontext).create();
            loadfaildialog.show();
            loadfaildialog.setCancelable(true);
            Window window = loadfaildialog.getWindow();
            if (window != null) {
                window.setContentView(R.layout.loadfaildialog);
                DisplayMetrics dm = appcontext.getResources().getDisplayMetrics();
                int screenWidth = dm.widthPixels;
                int screenHeigh = dm.heightPixels;
                // The box takes 1/1.4 of the width and 1/6 of the height. On 1080×1920 that is
                // 771×320.
                window.setLayout((int) (screenWidth / 1.4), screenHeigh / 6);
                TextView closelogin = (TextView) window.findViewById(R.id.loadfailText);
                closelogin.setText(errinfo);
                Button closeBtn = (Button) window.findViewById(R.id.loadfailBtn);
                closeBtn.setText(StaticConfig.langMap.get("a074"));
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry uses isClick=true, so checkupload shows the loading dialog
                        // again, and it re-uploads the same finalDebugfile on a background thread.
                        new Thread() {
                            @Override
                            public void run() {

                                Utils.checkupload(finalDebugfile.toString(), true);
                            }
                        }.start();
                        Utils.loadfaildialog.dismiss();
                    }
                });
            }
        }
    }

    public static void checkDirFile(String fcheckzip){

        // Walks fcheckzip recursively. Each subdirectory gets a fresh, emptied mirror folder at
        // TEMPSESSION_DIR with the folder name appended directly. Wav files are only measured into
        // filesMap; every other file is copied into the current tempDir.
        String sdir = fcheckzip;
        File fptr = new File(sdir);
        if (fptr.exists()) {
            File files[] = fptr.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    Log.d("as大声点", files[i].getName());
                    tempDir = new File(fileDir.TEMPSESSION_DIR + files[i].getName());
                    if (tempDir.exists()) {
                        fileDeleter.DeleteFolder(tempDir.toString());
                    }
                    try {
                        tempDir.mkdirs();
                    } catch (Exception e) {

                    }
                    checkDirFile(String.valueOf(files[i]));
                } else {
                    String fName = files[i].getName();
                    // The extension is taken after the last dot, and a name without a dot yields
                    // the whole name. The comparison is case-sensitive, so "a.WAV" is copied
                    // rather than measured.
                    String hzname = fName.substring(fName.lastIndexOf(".") + 1);
                    long fsize = files[i].length();
                    if (hzname.equals("wav")) {
                        filesMap.put(fName, fsize);
                    } else {
                        Log.e("debugCheck", "文件名 ： " + fName);
                        try {
                            Log.e("debugCheck", "文sss件名 ： " + fName);
                            copyFileUsingFileStreams(new File(sdir + "/" + fName), new File(tempDir + "/" + fName));
                        } catch (Exception e) {
                            Log.e("debugCheck", "文件sdffff名 ： " + e.toString());
                        }
                    }
                }

            }
        }
    }

    public static void checkupload(String uploadzippath,boolean isClick) {
        // Uploads a bundle and drives the UI from the result. The base URL comes from SeveviceMap
        // for the current area, or cnverurl when that entry is missing or empty, and is stored in
        // StaticConfig.verurl for other code to see.
        StaticConfig.verurl = StaticConfig.SeveviceMap.get(StaticConfig.areaVerson);
        StaticConfig.verurl = (StaticConfig.verurl != null && !StaticConfig.verurl.equals("")) ? StaticConfig.verurl : StaticConfig.cnverurl;
        Activity activity = (Activity) dialogContext;
        if(isClick) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                AlertDialogUtils.showLoadDialog(dialogContext,StaticConfig.langMap.get("a242"));
                }
            });
        }
        // Stamped before the empty-path check, so even an aborted call restarts the 60000 ms
        // feedback cooldown.
        lastClickTime = System.currentTimeMillis();
        if(uploadzippath.equals("")){
            Log.d("UPLOAD", "uploadclick: uploadzipfilepath==null");
            return;
        }
        final File uploadzipfile = new File(uploadzippath);
        MD5tools md5tools = new MD5tools();
        Log.d("UPLOAD", "uploadclick: " + uploadzippath);
        String MD5str = md5tools.runMD5tool(uploadzippath);
        int la = MD5str.length();
        // Left-pads the digest to 32 characters. A 30-character result "3fa…" becomes "003fa…".
        for (int i = 0; i < 32 - la; i++) {
            MD5str = "0" + MD5str;
        }
        final HashMap<String, String> params = new HashMap<>();
        String contentStr;
        try {
            // URLEncoder turns spaces into "+" and newlines into "%0A". If encoding throws,
            // whitespace runs are replaced with commas instead.
            contentStr = URLEncoder.encode(debuginfomessage, "utf-8").trim();
        } catch (Exception e) {
            contentStr = debuginfomessage.replaceAll("[\\s\\n]+", ",").trim();
        }
        String uploaduid = StaticConfig.speakeruid.equals("") ? "-3" : StaticConfig.speakeruid;
        params.put("Content", contentStr);
        params.put("ZipName", uploadzipfile.getName());
        params.put("Md5", MD5str);
        params.put("Uid", uploaduid);
        Log.d("UPLOAD", "MD5str: " + MD5str);
        // The parameters are sent both in the map and in the query string. Only Content is
        // encoded; the zip name and uid go in as they are.
        String urldata = StaticConfig.verurl + "api/Asrdebug/Upload?Content=" + contentStr + "&ZipName=" + uploadzipfile.getName() + "&Md5=" + MD5str + "&Uid=" + uploaduid;
        oldintprecent = 0;
        FileUploader.upload(urldata, uploadzipfile, params, new FileUploader.FileUploadListener() {
            // Watchdog and progress tracking. Once 240000 ms pass since lastClickTime, dissupconn
            // is called and the clock restarts, so it fires at most once per four minutes of
            // progress callbacks.
            @Override
            public void onProgress(long total, double progress) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
                    FileUploader.dissupconn();
                    lastClickTime = currentTime;
                }
                // Progress is scaled to 0–360 and then to a percentage with integer division. For
                // example, 0.5 gives 180 and then 50, which is kept because it is a multiple of
                // ten, while 0.537 gives 193 and then 53, which is not kept.
                int threeDex = (int) (360 * progress);
                if (oldintprecent != (threeDex * 100) / 360) {
                    int intprecent = (threeDex * 100) / 360;
                    if (intprecent % 10 == 0) {
                        oldintprecent = intprecent;
                    }
                }
            }

            // Success needs HTTP 200, JSON "code" equal to "0" and "result" true. Every other
            // outcome goes to uploadFail with a code string. isUploadSuccess becomes true on every
            // finish, failures included.
            @Override
            public void onFinish(int code, String body, Map<String, List<String>> headers, String exception) {
                Log.i("onFinish---", "res---" + body);
                lastClickTime = System.currentTimeMillis();
                isUploadSuccess = true;
                if (code == 200) {
                    try {
                        JSONObject jSONObjectisubody = new JSONObject(body);
                        String isupok = jSONObjectisubody.getString("code");
                        Log.i("onFinish---", "isupok---" + isupok);
                        if (isupok.equals("0")) {
                            if (jSONObjectisubody.getBoolean("result")) {
                                // In crash mode a success does nothing more and the bundle is
                                // kept. Otherwise the loading dialog is hidden, the local zip is
                                // deleted and the a188 toast is posted.
                                if(!errorType.equals("crash")) {

                                    AlertDialogUtils.hideLoadDialog();

                                    try {
                                        if (uploadzipfile.exists()) {
                                            uploadzipfile.delete();
                                        }

                                        Activity activity = (Activity) dialogContext;
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(dialogContext, StaticConfig.langMap.get("a188"), Toast.LENGTH_SHORT).show();
                                            }
                                        });

                                    } catch (Exception e) {
                                        errorlog.writelog(dialogContext + "uploadCheckZip success");
                                    }

                                }

                            } else {
                                Log.e("UPLOAD", "uploadclick: onFinish==" + jSONObjectisubody.getString("message"));
                                uploadFail(code + "----" + jSONObjectisubody.getString("message"));
                            }
                        } else {
                            Log.e("onFinish---", "fail---" + isupok);
                            uploadFail(code + "----" + isupok);

                        }

                    } catch (Exception e) {
                        Log.e("onFinish---", "fail---" + e);
                        uploadFail(code + "----" + e.toString());
                    }

                } else {
                    Log.e("onFinish---", "fail---" + code);
                    uploadFail(code + "");

                }
            }


            // uploadFail runs before isUploadSuccess is cleared, so in crash mode the retry it
            // starts still sees the value left by earlier callbacks.
            @Override
            public void onFail(int code, String message, String exception) {
                Log.e("onFail---", "fail:" + code);
                uploadFail(code + "----" + message);
                isUploadSuccess = false;

            }
        });
    }

    private static void uploadFail(String errorcode){
        // In crash mode the same bundle is uploaded again straight away, without UI, and each
        // further failure returns here. Otherwise the loading dialog is hidden and loadfailDialog
        // is posted. errorcode is only logged if posting throws.
        if(errorType.equals("crash")){
            checkupload(finalDebugfile.toString(), false);
        }else {
            AlertDialogUtils.hideLoadDialog();

            try {

                Activity activity = (Activity) dialogContext;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadfailDialog(dialogContext, StaticConfig.langMap.get("a243"));
                    }
                });

            } catch (Exception e) {
                errorlog.writelog(dialogContext + "uploadCheckZip fail----" + errorcode);
            }
        }
    }

    public static void checkCrashupload(String uploadzippath,boolean isClick) {
        // Crash upload. It resolves the URL like checkupload, but sends the fixed Content "debug",
        // falls back to Uid "-2" and shows no UI. onProgress is empty, so there is no dissupconn
        // watchdog, and failures are only logged, with no retry.
        StaticConfig.verurl = StaticConfig.SeveviceMap.get(StaticConfig.areaVerson);
        StaticConfig.verurl = (StaticConfig.verurl != null && !StaticConfig.verurl.equals("")) ? StaticConfig.verurl : StaticConfig.cnverurl;
        lastClickTime = System.currentTimeMillis();
        if(uploadzippath.equals("")){
            Log.d("UPLOAD", "uploadclick: uploadzipfilepath==null");
            return;
        }
        final File uploadzipfile = new File(uploadzippath);
        MD5tools md5tools = new MD5tools();
        Log.d("UPLOAD", "uploadclick: " + uploadzippath);
        String MD5str = md5tools.runMD5tool(uploadzippath);
        int la = MD5str.length();
        for (int i = 0; i < 32 - la; i++) {
            MD5str = "0" + MD5str;
        }
        final HashMap<String, String> params = new HashMap<>();
        try {
            URLEncoder.encode(debuginfomessage, "utf-8").trim();
        } catch (Exception e) {
            debuginfomessage.replaceAll("[\\s\\n]+", ",").trim();
        }
        String uploaduid = StaticConfig.speakeruid.equals("") ? "-2" : StaticConfig.speakeruid;

        params.put("Content", "debug");
        params.put("ZipName", uploadzipfile.getName());
        params.put("Md5", MD5str);
        params.put("Uid", uploaduid);
        Log.d("UPLOAD", "MD5str: " + MD5str);
        String urldata = StaticConfig.verurl + "api/Asrdebug/Upload?Content=" + "debug" + "&ZipName=" + uploadzipfile.getName() + "&Md5=" + MD5str + "&Uid=" + uploaduid;
        oldintprecent = 0;
        FileUploader.upload(urldata, uploadzipfile, params, new FileUploader.FileUploadListener() {
            @Override
            public void onProgress(long total, double progress) {

            }

            @Override
            public void onFinish(int code, String body, Map<String, List<String>> headers, String exception) {
                Log.i("onFinish---", "res---" + body);
                lastClickTime = System.currentTimeMillis();
                isUploadSuccess = true;
                if (code == 200) {
                    try {
                        JSONObject jSONObjectisubody = new JSONObject(body);
                        String isupok = jSONObjectisubody.getString("code");
                        Log.i("onFinish---", "isupok---" + isupok);
                        if (isupok.equals("0")) {
                            if (jSONObjectisubody.getBoolean("result")) {
                                // The zip is deleted only when errorType is not "crash". errorType
                                // comes from the debugerror value passed to createCrashDebugZip.
                                if(!errorType.equals("crash")) {

                                    try {
                                        if (uploadzipfile.exists()) {
                                            uploadzipfile.delete();
                                        }

                                    } catch (Exception e) {
                                        errorlog.writelog(dialogContext + "uploadCheckZip success");
                                    }

                                }

                            } else {
                                Log.e("UPLOAD", "uploadclick: onFinish==" + jSONObjectisubody.getString("message"));
                            }
                        } else {
                            Log.e("onFinish---", "fail---" + isupok);

                        }

                    } catch (Exception e) {
                        Log.e("onFinish---", "fail---" + e);
                    }

                } else {
                    Log.e("onFinish---", "fail---" + code);

                }
            }


            @Override
            public void onFail(int code, String message, String exception) {
                Log.e("onFail---", "fail:" + exception);
                Log.e("onFail---", "fail:" + message);
                isUploadSuccess = false;

            }
        });
    }

    /**
     * 文件拷贝
     */
    public static void copyFileUsingFileStreams(File source, File dest)
            throws IOException {
        // Copies source to dest in 1 KB chunks, overwriting dest, and stops once read returns 0 or
        // less. Exceptions from opening or copying reach the caller; both streams are closed in
        // the finally block.
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new FileInputStream(source);
            output = new FileOutputStream(dest);
            byte[] buf = new byte[1024];
            int bytesRead;
            while ((bytesRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }
        } finally {
            input.close();
            output.close();
        }
    }

    public static List getSubFiles(File baseDir) {
        // Lists every regular file under baseDir, depth-first in listFiles order. Directories
        // themselves are not added, so empty folders never appear in a zip built from this list.
        List ret = new ArrayList();
        File[] tmp = baseDir.listFiles();

        for (int i = 0; i < tmp.length; ++i) {
            if (tmp[i].isFile()) {
                ret.add(tmp[i]);
            }

            if (tmp[i].isDirectory()) {
                ret.addAll(getSubFiles(tmp[i]));
            }
        }

        return ret;
    }

    public static String getAbsFileName(String baseDir, File realFileName) {
        // Builds the path of realFileName relative to baseDir by prepending parent names until the
        // parent equals baseDir. With base "/d/logs", the file "/d/logs/a/b.txt" gives "a/b.txt".
        // File.equals compares path text, so baseDir must use the same absolute or relative form
        // as the file's parents.
        File real = realFileName;
        File base = new File(baseDir);
        String ret = real.getName();

        while ((real = real.getParentFile()) != null && !real.equals(base)) {
            ret = real.getName() + "/" + ret;
        }

        System.out.println("TTTTT" + ret);
        return ret;
    }


    public static boolean createZip(String inputPath, String zipName) throws Exception {
        // Zips every file under inputPath into zipName, overwriting it. Entry names are relative
        // paths, so "/d/logs" holding a.txt and sub/b.txt gives entries "a.txt" and "sub/b.txt". A
        // missing input is logged and returns false without creating a zip; I/O errors reach the
        // caller.
        Log.e("createZip", "createZip: into");
        boolean flag = false;
        File file = new File(inputPath);
        if (!file.exists()) {
            Log.e("createZip", "createZip: 文件不存在");
            errorlog.writelog("createZip: 文件不存在");
            return flag;
        }
        // The file list is taken before the output stream creates zipName. A zip written inside
        // inputPath is therefore not listed by the same call, though one left there by an earlier
        // run is.
        List fileList = getSubFiles(new File(inputPath));
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipName));
        ZipEntry ze = null;
        byte[] buf = new byte[1024];
        int readLen = 0;

        for (int i = 0; i < fileList.size(); ++i) {
            File realFile = (File) fileList.get(i);
            System.out.println("Adding: " + realFile.getPath() + "\n" + realFile.getName());
            errorlog.writelog("Adding: " + realFile.toString());
            ze = new ZipEntry(getAbsFileName(inputPath, realFile));
            ze.setSize(realFile.length());
            ze.setTime(realFile.lastModified());
            // Each entry is opened, filled in 1 KB reads and the source closed before the next
            // entry starts.
            zos.putNextEntry(ze);
            InputStream is = new BufferedInputStream(new FileInputStream(realFile));

            while ((readLen = is.read(buf, 0, 1024)) != -1) {
                zos.write(buf, 0, readLen);
            }

            is.close();
            System.out.println("done...");
        }

        zos.close();
        flag = true;
        return flag;
    }


    public static void getServerVersion(String serverversion){
        // Sets areaVerson from the last recorded server-version mapping, but only when the area is
        // not forced and is still empty. Lines of <serverType>_LastUserServerVersion.txt read
        // "version\tarea"; with the line "v2\tfra", serverversion "v2" gives "fra". No file, no
        // match or an error leaves "".
        if (!StaticConfig.isForceAreaVersion && StaticConfig.areaVerson.equals("")) {

            if(serverversion.equals("")){
                StaticConfig.areaVerson = "";
                return ;
            }
            try {
                StaticConfig.areaVerson = "";
                String readientgetArea = "";
                File userClientIPgetArea = new File(fileDir.CONFIGDIR + StaticConfig.serverType + "_LastUserServerVersion.txt");
                if (userClientIPgetArea.exists()) {
                    FileReader readSign = new FileReader(userClientIPgetArea);
                    BufferedReader readSignGetFile = new BufferedReader(readSign);
                    while ((readientgetArea = readSignGetFile.readLine()) != null) {
                        String[] data = readientgetArea.trim().split("\t");
                        if (data[0].equals(serverversion)) {
                            StaticConfig.areaVerson = data[1];
                            break;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    public static String getLineValueByKey(String strfilepath,String strfilekey){
        // Returns the second field of the first line in strfilepath whose first field equals
        // strfilekey. It returns the four-letter string "null", not a null reference, when the
        // file or key is missing or a read fails, for example a matching line with no tab.
        File userClientIPgetArea = new File(strfilepath);
        if(userClientIPgetArea.exists()){
            try {
                FileReader readSign = new FileReader(userClientIPgetArea);
                BufferedReader readSignGetFile = new BufferedReader(readSign);

                String readientgetArea = "";
                while ((readientgetArea = readSignGetFile.readLine()) != null) {
                    String[] data = readientgetArea.trim().split("\t");
                    if (data[0].equals(strfilekey)) {
                        return data[1];
                    }
                }
            }catch(Exception e){
                    Log.e("signIn getSignFile", e.toString());
            }

            }
        return "null";
    }

    public static AudioDeviceInfo findAudioDevice(int deviceFlag, int deviceType,Context context) {
        // From API level 28 up, this returns null without querying anything. Below that, it
        // returns the first device from getDevices(deviceFlag) whose type equals deviceType, or
        // null when none matches, the context is null or a lookup throws.
        if (Build.VERSION.SDK_INT >= 28) {
            return null;
        }

        try {
            if (context != null) {
                AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                if (mAudioManager == null) {
                    return null;
                }

                final AudioDeviceInfo[] adis = mAudioManager
                        .getDevices(deviceFlag);
                Log.i("Utils", "findAudioDevice: adis = " + adis);
                for (final AudioDeviceInfo adi : adis) {
                    Log.i("signin", "findAudioDevice: adi.getType() = " + adi.getType());
                    Log.i("signin", "deviceType: adi.getType() = " + deviceType);
                    if (adi.getType() == deviceType) {
                        return adi;
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static boolean isConnectWried(Context context){
        // Returns true if any output device is a wired headset, wired headphones, or a Bluetooth
        // A2DP or SCO device. context must be non-null.
        AudioManager audioManager = (AudioManager)  context.getSystemService(Context.AUDIO_SERVICE);
        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for (AudioDeviceInfo deviceInfo : devices) {
            final int type = deviceInfo.getType();
            //有线耳机或蓝牙设备
            if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type ==AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                    type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO)
                return true;
        }
        return false;
    }


    public static String[] getProjectInfoFormFile(String projectNum){
        // Reads the flags file written by getProjectInfo and replaces StaticConfig.projectInfo
        // with a map from project_no to the three flags. It returns those flags for projectNum, so
        // the line "P01\t1\t0\t1" gives {"1","0","1"}.
        String[] resultStr = new String[0];
        File userClientIPgetArea = new File(fileDir.CONFIGDIR + StaticConfig.speakeruid + "_" + StaticConfig.areaVerson + "_projectInfo.txt");
        if (userClientIPgetArea.exists()) {
            try {
                FileReader readSign = new FileReader(userClientIPgetArea);
                BufferedReader readSignGetFile = new BufferedReader(readSign);
                Map projectInfo = new HashMap();
                String readientgetArea = "";
                while ((readientgetArea = readSignGetFile.readLine()) != null) {
                    String[] data = readientgetArea.trim().split("\t");
                    projectInfo.put(data[0].trim(), data[1] + "\t" + data[2] + "\t" + data[3]);
                }
                readSign.close();
                StaticConfig.projectInfo = projectInfo;
                // An unknown projectNum makes get return null and the split throw. A line with
                // fewer than four fields throws too, and both cases leave the empty array.
                resultStr = StaticConfig.projectInfo.get(projectNum).split("\t");

            } catch (Exception e) {
            }
        }
        return resultStr;
    }

    //判断权限
    public static boolean checkPermission(Context context, String permission) {
        // Asks PackageManager whether this package holds the permission. It never prompts the
        // user.
        return context.getPackageManager().checkPermission(permission,context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isVoicePermission(Activity context) {
        // Any exception while checking, such as a null context, counts as not granted.
        try {
            boolean readPremission = checkPermission(context, Manifest.permission.RECORD_AUDIO);
            if (!readPremission) {
                return false;
            }
        }catch (Exception e){
            return false;
        }

        return true;
    }

    public static boolean isReadPermission(Activity context){
        // True only when READ_EXTERNAL_STORAGE is granted to the package.
        boolean readPremission = checkPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (!readPremission) {
            return false;
        }
        return true;
    }

    public static boolean isWritePermission(Activity context){
        // True only when WRITE_EXTERNAL_STORAGE is granted to the package.
        boolean readPremission = checkPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!readPremission) {
            return false;
        }
        return true;
    }

    public static int dp2px(float dp){
        // Uses the system-wide display density, not any activity's, and adds 0.5 to round halves
        // up. For example, 10 dp at density 2.75 gives 27.5 + 0.5, which truncates to 28.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp*density + 0.5f);
    }


    public static boolean isCameraPermission(Activity context){
        // All three of external write, external read and camera must be granted for true.
        boolean readwriteExternal = checkPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean readExternal = checkPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean readCameraPremission = checkPermission(context,
                Manifest.permission.CAMERA);
        if (!readwriteExternal || !readExternal || !readCameraPremission) {
            return false;
        }
        return true;
    }

    //没有录音权限时弹框引导到设置页
    public static boolean checkPermissionBack(final Context context){
        // When recording permission is missing, shows a non-cancelable dialog whose only button
        // opens the app's settings, and returns false.
        if (!isVoicePermission((Activity) context) && context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(StaticConfig.PleaseAuthorizeMessageStr);
            builder.setMessage(StaticConfig.SelectAuthorizationMessageStr);
            builder.setCancelable(false);
            builder.setPositiveButton(StaticConfig.PositiveButtonStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    JumpPermissionManagement.GoToSetting((Activity) context);
                }
            });
            builder.create().show();
            return false;
        }
        return true;
    }

    //检查音频头，有问题时重写
    public static boolean isWriteHeader(Session session){
        // A file counts as valid only if the header reads successfully, starts "RIFF", carries
        // "WAVE", and getSubchunk2size equals the file length. Anything else is rewritten with the
        // session's format. A missing file or an exception returns false and writes nothing.
        try {
            File audioFile = new File(session.getTemFile());
            errorlog.writelog("音频头文件问题");
            if (audioFile.exists()) {
                ReadAudioHeader header = new ReadAudioHeader(session.getTemFile());
                if (header.isSuccess()) {
                    if (header.getChunkdescriptor().equals("RIFF")) {
                        if (header.getWaveflag().equals("WAVE") && header.getSubchunk2size() == audioFile.length()) {
                            return true;
                        }
                        errorlog.writelog("音频头文件有问题");
                        return writeWavHeader(session);
                    }
                    errorlog.writelog("音频没有头文件");
                    return writeWavHeader(session);
                }
                errorlog.writelog("音频没有头文件");
                return writeWavHeader(session);
            }
            errorlog.writelog("音频文件不存在");
            return false;
        } catch (Exception e) {
            Log.d("isWriteHeader", e.toString());
            errorlog.writelog("isWriteHeader" + e);
            return false;
        }
    }

    public static boolean writeWavHeader(Session session){
        // Recording is stopped before anything else, even for sessions not in Aio mode, which then
        // return true without touching the file.
        AudioRecorder.getInstance().stopRecord();
        if (session.isAioMode()) {
            RandomAccessFile wavFile;
            try {
                // Opened "rw" and positioned at offset 0, so whatever Utility.writeWavHeader
                // writes replaces the first bytes in place rather than being inserted. The size it
                // receives is the whole current file length.
                wavFile = new RandomAccessFile(session.getTemFile(), "rw");
            } catch (FileNotFoundException e) {
                errorlog.writelog("sessionaconSessionFinished---" + e);
                return false;
            }
            try {
                wavFile.seek(0);
            } catch (IOException e) {
                errorlog.writelog("sessionaconSessionFinished2---" + e);
                return false;
            }
            try {
                Utility.writeWavHeader(wavFile, wavFile.length(), session.getSampleRate(), 16, session.getChannels());
            } catch (IOException e) {
                errorlog.writelog("sessionaconSessionFinished3---" + e);
                return false;
            }
            try {
                wavFile.close();
                return true;
            } catch (IOException e) {
                errorlog.writelog("sessionaconSessionFinished4---" + e);
                return false;
            }
        }
        return true;
    }

    public static boolean isWriteHeader(File audioFile){
        // Same validity test as the Session overload, but any rewrite uses the global StaticConfig
        // audio format.
        try {
            errorlog.writelog("音频头文件问题");
            if (audioFile.exists()) {
                ReadAudioHeader header = new ReadAudioHeader(audioFile.getAbsolutePath());
                if (header.isSuccess()) {
                    if (header.getChunkdescriptor().equals("RIFF")) {
                        header.getSubchunk2size();
                        audioFile.length();
                        if (header.getWaveflag().equals("WAVE") && header.getSubchunk2size() == audioFile.length()) {
                            return true;
                        }
                        errorlog.writelog("音频头文件有问题");
                        return writeWavHeader(audioFile);
                    }
                    errorlog.writelog("音频没有头文件");
                    return writeWavHeader(audioFile);
                }
                errorlog.writelog("音频没有头文件");
                return writeWavHeader(audioFile);
            }
            errorlog.writelog("音频文件不存在");
            return false;
        } catch (Exception e) {
            Log.d("isWriteHeader", e.toString());
            errorlog.writelog("isWriteHeader" + e);
            return false;
        }
    }

    public static boolean writeWavHeader(File audioFile){
        // Always rewrites, using StaticConfig.SAMPLE_RATE, AUDIO_BPP and CHANNELS_IN instead of
        // per-session values. Each failing stage is logged under its own numbered tag and returns
        // false.
        AudioRecorder.getInstance().stopRecord();
        RandomAccessFile wavFile;
        try {
            wavFile = new RandomAccessFile(audioFile.getAbsolutePath(), "rw");
        } catch (FileNotFoundException e) {
            errorlog.writelog("sessionaconSessionFinished---" + e);
            return false;
        }
        try {
            wavFile.seek(0);
        } catch (IOException e) {
            errorlog.writelog("sessionaconSessionFinished2---" + e);
            return false;
        }
        try {
            Utility.writeWavHeader(wavFile, wavFile.length(), StaticConfig.SAMPLE_RATE, StaticConfig.AUDIO_BPP,
                    StaticConfig.CHANNELS_IN);
        } catch (IOException e) {
            errorlog.writelog("sessionaconSessionFinished3---" + e);
            return false;
        }
        try {
            wavFile.close();
            return true;
        } catch (IOException e) {
            errorlog.writelog("sessionaconSessionFinished4---" + e);
            return false;
        }
    }

    public static void setAuthCharSequence(CharSequence inputCharSequence, TextView inputTextview, ArrayList<String> urllinklist, final Context context){
        // Makes the links in inputCharSequence open policyBook inside the app instead of a
        // browser. When the text is not Spannable, only the text and movement method are set.
        inputTextview.setText(inputCharSequence);
        inputTextview.setMovementMethod(LinkMovementMethod.getInstance());
        if (inputCharSequence instanceof Spannable) {

            int end = inputCharSequence.length();
            Spannable authSpan = (Spannable) inputTextview.getText();
            final URLSpan[] urls = authSpan.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style=new SpannableStringBuilder(inputCharSequence);
            // Removing every original span, including the URLSpans, stops the default handler from
            // launching a browser. Only the clickable spans added below remain.
            style.clearSpans();//should clear old spans
            for(int i=0;i<urls.length;i++){
                final int finalI = i;
                ClickableSpan clickable = new ClickableSpan() {
                    public void onClick(View view) {
                        // Links are matched by position: the i-th URL opens only if it equals the
                        // i-th entry of urllinklist. The list therefore needs at least as many
                        // entries as there are links.
                        if(urls[finalI].getURL().equals(urllinklist.get(finalI))){
                            Intent intent = new Intent(context, policyBook.class);
                            intent.putExtra("url",urls[finalI].getURL());
                            context.startActivity(intent);
                        }

                    }

                    @Override
                    public void updateDrawState (TextPaint ds) {
                        super.updateDrawState(ds);
                        // Links are drawn in main_blue with no underline, and the link and
                        // background highlight colours are set to clear_color.
                        ds.setColor(context.getColor(R.color.main_blue));
                        ds.setUnderlineText(false);
                        ds.linkColor=context.getColor(R.color.clear_color);
                        ds.bgColor=context.getColor(R.color.clear_color);
                    }
                };
                // Ranges come from the TextView's copy of the same text, so they line up with the
                // rebuilt builder.
                style.setSpan(clickable, authSpan.getSpanStart(urls[i]), authSpan.getSpanEnd(urls[i]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            inputTextview.setText(style);
        }
    }


    //根据正则表达式检测用户姓名，不通过时返回对应提示信息
    public static String checkName(String nameStr){
        // Returns "" for an acceptable name or the first failing rule's message, checked in this
        // order: empty (a379), length outside 2–50 (a438), only digits (a439), contains two spaces
        // in a row (a440), any character outside letters, marks, whitespace, "·", "-", apostrophes
        // or "." (a441). For example, "12" gives a439 and "Ann3" gives a441.
        String matcherStr = "^[\\p{L}\\p{M}\\s·\\-'’.]+$";
        if(nameStr.equals("")){
            return StaticConfig.langMap.get("a379");
        }else if(nameStr.length()<2 || nameStr.length()>50){
            return StaticConfig.langMap.get("a438");
        }else if(nameStr.matches("^[0-9]+$")){
            return StaticConfig.langMap.get("a439");
        }else if(nameStr.contains("  ")){
            return StaticConfig.langMap.get("a440");
        }else if(!nameStr.matches(matcherStr)) {
            return StaticConfig.langMap.get("a441");
        }else{
            return "";
        }
    }
}
