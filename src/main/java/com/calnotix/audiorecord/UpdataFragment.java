/*
 * Lists the speaker's active projects from a local JSON project list. For each project it drives
 * the recording pipeline kept in tab-separated task files, where the third column moves a script
 * through start, recording, end, compress and uploaded. Long-form projects zip each finished
 * session folder, check the zip by extracting it, then upload the zips one by one. Short-audio
 * projects send each segment separately and reconcile with server status. Worker threads and
 * network callbacks change the UI only through reflushUiHandler, and each compress or upload step
 * polls a queue and then calls the next step itself.
 */
package com.calnotix.audiorecord;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnotix.audiorecord.bean.GetStatusBean;
import com.calnotix.audiorecord.bean.GetStatusBeanListItem;
import com.calnotix.audiorecord.bean.ResponseBean;
import com.calnotix.audiorecord.bean.SettingBean;
import com.calnotix.audiorecord.bean.ShortAudioBean;
import com.calnotix.audiorecord.common.fileDir;
import com.calnotix.audiorecord.component.ComponentManager;
import com.calnotix.audiorecord.network.NetWorkModle;
import com.calnotix.audiorecord.utils.Constants;
import com.calnotix.audiorecord.utils.PreferencesUtil;
import com.calnotix.audiorecord.utils.ProjectTryUseUtil;
import com.calnotix.audiorecord.utils.ToastUtils;
import com.calnotix.audiorecord.utils.Tools;
import com.calnotix.audiorecord.utils.Utils;
import com.calnotix.audiorecord.utils.ZipUtils;
import com.calnotix.audiorecord.view.ShortAudioUpLoadDialog;

import io.reactivex.functions.Consumer;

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
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the retry callback so the upload dialog built by AlertDialogUtils can restart a
 * project's upload through toStartReTryUpload. Most per-run state lives in fields rather than
 * parameters: counters, message buffers, queues of single-entry maps and the scan maps. Only one
 * upload run per fragment is expected at a time.
 */
public class UpdataFragment extends BaseFragment implements AlertDialogUtils.toReTryUpload{
    /**
     * Kept across onCreateView calls, so the same inflated layout is returned again when the
     * fragment's view is recreated.
     */
    private View rootView;
    private UpListViewAdapter adapter;
    /**
     * Rows built by getProjectInfo and read by UpListViewAdapter; each row is one project that is
     * either finished or has local recordings.
     */
    private ArrayList<ListItem> mList;
    /**
     * View holders appended by getView each time a row is bound; only handler case 1 clears it,
     * just before a new adapter is set.
     */
    private ArrayList<ListItemView> muploadsList;
    private ListView uplistView;
    private TextView updatatitle;
    private Button uploadButton;
    /**
     * Script names whose status was compress when getUpdataList last ran; uploadfiles checks them
     * against the start file once the upload queue is empty.
     */
    private ArrayList<String> checkEndFileLineToUploaded;
    /**
     * Image file names found by the most recent checkImageDir call, which createZip copies into
     * the session folder.
     */
    private ArrayList imagesName;

    /**
     * On the first call, dependencies are injected and the layout is inflated. Later calls detach
     * the cached view from its old parent first, because Android throws IllegalStateException when
     * a view that already has a parent is added again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            ComponentManager.getAppComponent(getActivity()).inject(UpdataFragment.this);
            rootView = inflater.inflate(R.layout.fragment_updata, container, false);
        }else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Clearing rootView makes the next onCreateView inject and inflate afresh instead of reusing a
     * view from the destroyed instance.
     */
    @Override
    public void onDestroy() {
        rootView = null;
        super.onDestroy();
    }

    /**
     * Injected in onCreateView, so it is null until that first call; all status, re-record,
     * short-audio and log requests go through it.
     */
    @Inject
    NetWorkModle netWorkModle;

    /**
     * Set to true on the UI thread once the upload dialog is shown, and back to false by
     * dissdialog. Makezip and uploadfiles return at once while it is false, which also stops a
     * running chain after the dialog closes.
     */
    private boolean isdialogshow;
    private AlertDialog dialog, loadfaildialog;
    private ShortAudioUpLoadDialog shortAudioUpLoadDialog;
    /**
     * Static because the static zip timer task reads them to build its progress text;
     * compressCurrNum counts items taken from the compress queue so far.
     */
    private static int compressAllNum, compressCurrNum;
    /**
     * Reset to zero at the start of every startUpload run; the finish and fail counts go into the
     * summary text once each queue is drained.
     */
    private int compressfailNum, compressfinishNum, uploadfinishNum, uploadfailNum, uploadAllNum, uploadCurrNum;
    private Gson gson;
    public static Handler mHandler;
    /**
     * Reset to false when an upload run starts; onFail only continues with the next zip while it
     * stays false.
     */
    public static boolean isCloseDialog;
    /**
     * Seconds shown next to the compress progress. The static timer adds one each second and
     * Makezip resets it to zero for every new script.
     */
    private static int waitSecond = 0;
    /**
     * Full running log shown in the dialog, including server response bodies; one branch in
     * uploadclick replaces it instead of appending.
     */
    private String WarnMassage;
    /**
     * Shorter copy of the same log without most response bodies; it is passed to uploadAlertDialog
     * when the dialog opens.
     */
    private String WarnAndErrorMassage;
    private static Timer zipTimer = null;
    private static TimerTask zipTimertask = null;
    /**
     * Two separate DeleteFiles instances: one only clears the unzip scratch folder, the other
     * handles task, script, session and zip deletions.
     */
    private static DeleteFiles unzipDeleter = new DeleteFiles();
    private static DeleteFiles fileDeleter = new DeleteFiles();
    /**
     * Shared result maps. Each scan method clears its map and returns that same object, so a
     * caller must finish reading it before the next scan of the same kind.
     */
    private Map<String, Session> mSessions = new HashMap<>();
    private Map<String, String> mZips = new HashMap<>();
    private Map<String, String> mShortredos = new HashMap<>();
    /**
     * Re-entry guard for uploadBtnClick. Taps are ignored while it is true, and the retry
     * callback, the memory dialog's OK button and onActivityResult reset it.
     */
    private boolean isShowUploadDialog = false;
    /**
     * Message view of the loading dialog, captured in reloadDialog so handler case 1 can replace
     * its text before the delayed dismiss.
     */
    private TextView dialogMessage;
    /**
     * Fills the title and version label, creates the row lists and starts the first load. The
     * more-select button starts an activity with request code 11; onActivityResult only looks at
     * the result code (66 reloads the list, 44 reports a successful sign).
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        errorlog.writelog("UpdataFragment");
        gson = new Gson();
        updatatitle = (TextView) getActivity().findViewById(R.id.updatatitle);
        uplistView = (ListView) getActivity().findViewById(R.id.uploadlist);
        TextView versionupdatenum = (TextView)getActivity().findViewById(R.id.versionupdatenum);
        // The version label joins system version, area version and package version, in the same
        // order as the receipt built by getencryfileString.
        versionupdatenum.setText(StaticConfig.personSystemVersion+StaticConfig.areaVerson+"_"+StaticConfig.packageVERSION);
        mList = new ArrayList<>();
        muploadsList = new ArrayList<>();
        inintUIBtntext();
        initListview();

        Button more_select_ubtn  = (Button) getActivity().findViewById(R.id.more_select_ubtn);
        more_select_ubtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(rootView.getContext(), more_select.class);
                startActivityForResult(intent, 11);

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the offline suffix in the title. It also empties the receipt prefix cache,
        // which getencryfileString fills again when rows are bound.
        inintUIBtntext();
        try{
            if(textNumList!=null){
                textNumList.clear();
            }
        }catch (Exception e){
        }
    }

    /**
     * Posts to the UI thread so it can be called from worker threads and network callbacks. The
     * loading dialog is shown before the project list is read, and handler case 1 or 2 later
     * closes it.
     */
    private void initListview(){

        getActivity().runOnUiThread( new Runnable() {
            @Override
            public void run() {
                reloadDialog();
                getProjectInfo();
            }
        });
    }

    /**
     * Appends the text under key a233 in parentheses while StaticConfig.isOfflineStatus is set.
     */
    private void inintUIBtntext() {
        if (StaticConfig.isOfflineStatus) {
            updatatitle.setText(StaticConfig.langMap.get("a068")+"("+StaticConfig.langMap.get("a233")+")");
        }else {
            updatatitle.setText(StaticConfig.langMap.get("a068"));
        }
    }

    /**
     * The only path by which worker threads and network callbacks change views. what selects the
     * action: 1 list loaded, 2 load failed, 3 and 4 set button state, 5 mark a button finished, 6
     * dismiss the loading dialog, 7 set an EditText, 8 toast. For codes 3 to 7, obj is a
     * two-element list of view and value.
     */
    private Handler reflushUiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            ArrayList changelist =new ArrayList();
            // Code 8 carries a plain String in obj, so it is excluded from the cast to ArrayList,
            // which would throw ClassCastException.
            if(msg.obj!=null&&msg.what!=8){
                changelist=(ArrayList)msg.obj;
            }
            switch (msg.what){
                case 1:
                    // The loaded text stays visible for one second, because the dialog is
                    // dismissed through a delayed code 6 message rather than here.
                    if(dialog!=null && dialog.isShowing()){
                        dialogMessage.setText(StaticConfig.langMap.get("a010"));

                        delaydissDialog();
                    }
                    Collections.sort(mList,new Comparator<ListItem>() {
                        @Override
                        public int compare(ListItem lhs, ListItem rhs) {
                            return lhs.getfinishtag() < rhs.getfinishtag()?lhs.getfinishtag():rhs.getfinishtag();
                        }
                    });
                    // A new adapter makes the ListView rebind every row from mList. muploadsList
                    // is emptied first because getView adds each bound holder again.
                    muploadsList.clear();
                    adapter =new UpListViewAdapter();
                    uplistView.setAdapter(adapter);
                    break;
                case 2:
                    if(dialog!=null && dialog.isShowing()){
                        dialog.dismiss();
                    }

                    // Any error while reading the project list ends here; the failure dialog's
                    // button calls initListview to try again.
                    loadfailDialog();
                    break;
                case 3:
                    setbutton((Button)changelist.get(0),(Boolean) changelist.get(1));
                    break;
                case 4:
                    // Unlike code 3, errors are caught and logged. onActivityResult posts
                    // uploadButton, which stays null until getView has built a row, and setbutton
                    // would then throw.
                    try{
                        setbutton((Button)changelist.get(0),(Boolean) changelist.get(1));
                    }catch (Exception e){
                        errorlog.writelog("UpdataFragment" + "reflushUiHandler"+e.toString());
                    }

                    break;
                // Tag "finish" makes startUpload skip this button, because it only acts on the tag
                // "upload".
                case 5:
                    ((Button)changelist.get(0)).setTag("finish");
                    String finishBTN = StaticConfig.langMap.get("a011");
                    ((Button)changelist.get(0)).setText(finishBTN);
                    setbutton((Button)changelist.get(0),(Boolean) changelist.get(1));
                    break;
                case 6:
                    if(dialog!=null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    break;
                // Writes the receipt string into the row's read-only field once an upload run
                // finishes.
                case 7:
                    ((EditText)changelist.get(0)).setText((String)changelist.get(1));
                    break;
                case 8:
                    // Code 8 only; obj is the toast text itself.
                    Toast.makeText(rootView.getContext(), (String)msg.obj,Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Code 6 one second later closes the loading dialog, so handler case 1 can show its loaded
     * message briefly.
     */
    private void delaydissDialog(){
        Message dismsg = Message.obtain();
        dismsg.what = 6;
        reflushUiHandler.sendMessageDelayed(dismsg,1000);
    }
    /**
     * Resetting isdialogshow also stops an upload chain, since Makezip and uploadfiles return at
     * once while it is false.
     */
    private void dissdialog(){
        isdialogshow=false;
        AlertDialogUtils.dissupdialog();
    }
    private void showsharedialog(){
        AlertDialogUtils.setvisibility();
    }
    private void showdissdialog(){
        AlertDialogUtils.setdissvisibility();
    }
    
    /**
     * Callable from any thread: the toast is shown when reflushUiHandler processes the message;
     * flags should be 8.
     */
    private void postTextchange(String text,int flags){
        Message msg = Message.obtain();
        msg.what = flags;
        msg.obj = text;
        reflushUiHandler.sendMessage(msg);
    }

    /**
     * Pairs the field and its new text in a list at indexes 0 and 1, as handler code 7 expects.
     */
    private void postTextchange(EditText editText, String text,int flags){
        ArrayList msglist = new ArrayList();
        msglist.add(0,editText);
        msglist.add(1,text);
        Message msg = Message.obtain();
        msg.what = flags;
        msg.obj = msglist;
        reflushUiHandler.sendMessage(msg);
    }

    /**
     * flags picks the handler action: 3 applies the state, 4 does the same but logs errors, 5 also
     * tags the button finished.
     */
    private void postbtnchange(Button uploadbtn, boolean isable,int flags){
        ArrayList msglist = new ArrayList();
        msglist.add(0,uploadbtn);
        msglist.add(1,isable);

        Message msg = Message.obtain();
        msg.what = flags;
        msg.obj = msglist;
        reflushUiHandler.sendMessage(msg);
    }

    /**
     * Enabled buttons get full opacity and the goonrecord background; disabled ones get 40 percent
     * opacity and the uploadbtn background.
     */
    private void setbutton(Button uploadbtn,boolean isable){
        uploadbtn.setEnabled(isable);
        if(isable){
            uploadbtn.setAlpha(1.0f);
            uploadbtn.setBackgroundResource(R.drawable.goonrecord);
        }else{
            uploadbtn.setAlpha(0.4f);
            uploadbtn.setBackgroundResource(R.drawable.uploadbtn);
        }
    }

    /**
     * Returns true when the start or end task file has a line in end or compress state, meaning
     * something is left to zip or upload. Example: lines "P7_B2_S1.txt\t2\tuploaded" and
     * "P7_B2_S2.txt\t2\tend" give true at the second line. A line with fewer than three fields
     * throws ArrayIndexOutOfBoundsException, which is swallowed, so the scan ends with false.
     */
    private boolean checkFileStatus(String projectnumber){
        File endFile = new File(fileDir.USERTASK_DIR + "/" + StaticConfig.speakeruid + "_" + projectnumber + "_end.txt");
        File startFile = new File(fileDir.USERTASK_DIR + "/" + StaticConfig.speakeruid + "_" + projectnumber + "_start.txt");
        String filename = ProjectTryUseUtil.checkuasetaskfile(startFile, endFile, null);
        if (filename == null || filename.length() == 0) {
            return false;
        }

        String line = "";
        boolean isFinish = false;
        String[] linetextArr;
        try {
            FileReader Fr = new FileReader(filename);
            BufferedReader br = new BufferedReader(Fr);
            while ((line = br.readLine()) != null) {
                linetextArr = line.trim().split("\t");
                if (linetextArr[2].equals("end") || linetextArr[2].equals("compress")) {
                    isFinish = true;
                    break;
                }
            }
        } catch (Exception e) {

        }
        return isFinish;
    }

    /**
     * Each line of the project list file is parsed as a whole JSON array, and mList is cleared per
     * line, so only the last line's projects remain. Any parse or field error skips to the catch,
     * which shows a toast and posts code 2. A missing file just posts code 1.
     */
    private void getProjectInfo(){
        File filedir = new File(fileDir.CONFIGDIR +"projectlist_"+StaticConfig.areaVerson+"_"+StaticConfig.speakeruid+".txt");
        String line = "";

        if(filedir.exists()){
            try {
                FileReader Fr = new FileReader(filedir);
                BufferedReader br= new BufferedReader(Fr);

                while((line = br.readLine()) != null){
                    JSONArray projectdata = new JSONArray(line);
                    mList.clear();
                    for(int i=0; i<projectdata.length(); i++){
                        ListItem listItem = new ListItem();

                        String projectName = projectdata.getJSONObject(i).get("project_name").toString().trim();
                        String projectNo = projectdata.getJSONObject(i).get("project_no").toString().trim();
                        String projectStatus = projectdata.getJSONObject(i).get("project_status").toString().trim();

                        // Only projects whose project_status is "0" are listed; every other status
                        // is skipped.
                        if(!projectStatus.equals("0")){
                            continue;
                        }
                        // Runs before the finished check, so a project whose end file became fully
                        // uploaded is renamed now and shown as finished in this same pass.
                        changeendfiletouploaded(projectNo);
                        if (checkLocalfinishProject(projectNo)){
                            listItem.setBtnTag("finish");
                            listItem.setBtnTitle(StaticConfig.langMap.get("a011"));
                            listItem.setTitle(projectName);
                            listItem.setProjectNum(projectNo);
                            // finishtag 1 makes the adapter disable the upload button, so a
                            // finished project cannot be uploaded again from this list.
                            listItem.setfinishtag(1);
                            // Records the finished project number, name and speaker through
                            // ProjectTryUseUtil each time the list loads.
                            ProjectTryUseUtil.savefinishprojectNO(projectNo,projectName,StaticConfig.speakeruid);
                            mList.add(listItem);
                        }else if (checkLocalProject(projectNo)){
                            listItem.setBtnTag("upload");
                            listItem.setBtnTitle(getUpdateButtonText(projectNo));
                            listItem.setTitle(projectName);
                            listItem.setProjectNum(projectNo);

                            // The upload button is enabled (finishtag 0) only when at least one
                            // script is in end or compress state.
                            if (checkFileStatus(projectNo)) {
                                listItem.setfinishtag(0);
                            }else{
                                listItem.setfinishtag(1);
                            }
                            mList.add(listItem);
                        }
                    }
                }
                Message msg = Message.obtain();
                msg.what = 1;
                reflushUiHandler.sendMessage(msg);

            }catch (Exception e){

                Toast.makeText(rootView.getContext(), StaticConfig.langMap.get("a211"),  Toast.LENGTH_LONG).show();
                Message msg = Message.obtain();
                msg.what = 2;
                reflushUiHandler.sendMessage(msg);
            }
        }else{
            Message msg = Message.obtain();
            msg.what = 1;
            reflushUiHandler.sendMessage(msg);
        }

    }

    /**
     * True when the end task file exists, or when the start file has any line whose status is
     * neither start nor recording. Example: start file lines "S1 recording" then "S2 end" returns
     * true at S2. Only IOException is caught, so a short line's ArrayIndexOutOfBoundsException
     * reaches getProjectInfo's catch and shows the load-failed dialog.
     */
    private boolean checkLocalProject(String projectNo){
        File checkendfiledir = new File(fileDir.USERTASK_DIR +"/"+ StaticConfig.speakeruid+"_"+projectNo+"_end.txt");
        File checkstartfiledir = new File(fileDir.USERTASK_DIR +"/"+ StaticConfig.speakeruid+"_"+projectNo+"_start.txt");

        if(checkendfiledir.exists()){
            return true;
        }else{
            String line = "";
            try{
                if(checkstartfiledir.exists()){
                    FileReader Fr = new FileReader(checkstartfiledir);
                    BufferedReader br= new BufferedReader(Fr);

                    Map<String,String> checkmap = new HashMap<>();
                    String[] linetextArr;
                    while((line = br.readLine()) != null){
                        linetextArr=line.trim().split("\t");
                        checkmap.put(linetextArr[0].trim(),linetextArr[1]+"\t"+linetextArr[2]);
                        if(linetextArr[2].equals("start") || linetextArr[2].equals("recording")){
                            continue;
                        }else{
                            return true;
                        }
                    }
                }
            }catch (IOException e){

            }

        }
        return false;
    }

    /**
     * A project counts as finished only when its uploaded task file exists; its contents are not
     * read.
     */
    private boolean checkLocalfinishProject(String projectNo){
        boolean finishproject =false;
        File checkuploadedfile = new File(fileDir.USERTASK_DIR +"/"+ StaticConfig.speakeruid+"_"+projectNo+"_uploaded.txt");
        if(checkuploadedfile.exists()){
            finishproject = true;
        }
        return finishproject;
    }

    // Renames the end file to the uploaded file once every line of it is marked "uploaded"
    private boolean changeendfiletouploaded(String projectNumber){
        // An end file with no lines keeps isFinish true and is renamed. Any line whose third field
        // is not "uploaded" stops the scan with false.
        File checkendfiledir = new File(fileDir.USERTASK_DIR +"/"+ StaticConfig.speakeruid+"_"+projectNumber+"_end.txt");
        boolean isFinish = false;
        if (checkendfiledir.exists()) {
            isFinish = true;
            try {
                FileReader Fr = new FileReader(checkendfiledir);
                BufferedReader br= new BufferedReader(Fr);
                String line = "";
                ArrayList sme = new ArrayList();
                while((line = br.readLine()) != null) {
                    sme.add(line.trim());
                    String[] linetextArr = line.trim().split("\t");
                    if (linetextArr[2].trim().equals("uploaded")) {
                        continue;
                    }else{
                        isFinish = false;
                        break;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                // A read error or short line returns true without renaming, so the caller goes on
                // as if all lines were uploaded.
                return true;
            }

            if (isFinish) {
                try{
                    // renameTo reports failure through its return value, not an exception, so the
                    // method still returns true if the rename did not happen.
                    checkendfiledir.renameTo(new File(
                            fileDir.USERTASK_DIR + "/" + StaticConfig.speakeruid + "_" + projectNumber + "_uploaded.txt"));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        return isFinish;
    }

    /**
     * Clears the re-entry guard first, because uploadBtnClick ignores taps while it is set.
     */
    @Override
    public void toStartReTryUpload(String Position, String ProjectNum, Button uploadbtn, Button uploadnumbtn, EditText uploadnum) {
        isShowUploadDialog = false;
        uploadBtnClick(Position, ProjectNum, uploadbtn, uploadnumbtn, uploadnum);
    }


    /**
     * Built in getView for every bound row. Its constructor also stores the row's upload button in
     * the fragment field uploadButton, so that field always holds the button of the most recently
     * bound row, which onActivityResult re-enables.
     */
    private class MyListener implements View.OnClickListener {
        private String mPosition;
        private String mProjectNum;
        private Button uploadbtn,uploadnumbtn;
        private EditText uploadnum;
        public MyListener(String title,String projectNum,ListItemView mlistItemView){
            mPosition = title;
            uploadbtn = mlistItemView.uploadbtn;
            uploadnum = mlistItemView.uploadnum;
            uploadnumbtn = mlistItemView.uploadnumbtn;
            uploadButton = mlistItemView.uploadbtn;
            mProjectNum = projectNum;
        }
        public void onClick(View v) {
            uploadBtnClick(mPosition, mProjectNum, uploadbtn, uploadnumbtn, uploadnum);
        }
    }

    /**
     * Copies the row's receipt to the clipboard, then opens the share dialog with the task-file
     * diagnostics for that project.
     */
    private void uploadnumclick(String position, String mProjectNum, Button uploadbtn, Button uploadnumbtn, EditText uploadnum, ListItemView listItemView){
        paserProjectnum(uploadnum);
        fenxangdialog(mProjectNum, uploadnum.getText().toString());
    }

    private void paserProjectnum(EditText uploadnum) {
        ClipboardManager cbm = (ClipboardManager) rootView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("simple text copy", uploadnum.getText());
        cbm.setPrimaryClip(clipData);
        Toast.makeText(rootView.getContext(), StaticConfig.langMap.get("a013"),Toast.LENGTH_SHORT).show();
    }

    /**
     * Picks the start, end or uploaded task file through ProjectTryUseUtil, then adds every
     * subdirectory of SESSIONS_DIR whose name contains a listed script name, keyed by directory
     * name. Example: line "P7_B2_S3.txt\t2\tend" matches directory "P7_B2_S3.txt". A null or empty
     * file choice, a missing directory or a null listing returns the cleared map.
     */
    private Map scanSessionDir(String name) {
        mSessions.clear();
        String filename = ProjectTryUseUtil.checkuasetaskfile(new File(fileDir.USERTASK_DIR +"/"+ StaticConfig.speakeruid+"_"+name+"_start.txt"),
                new File(fileDir.USERTASK_DIR +"/"+ StaticConfig.speakeruid+"_"+name+"_end.txt"),
                new File(fileDir.USERTASK_DIR +"/"+ StaticConfig.speakeruid+"_"+name+"_uploaded.txt"));
        if (filename == null || filename.length() == 0) {
            return mSessions;
        }

        File dir = new File(fileDir.SESSIONS_DIR);
        if (!dir.exists() || !dir.isDirectory()) {
            return mSessions;
        }

        File[] filelist = dir.listFiles();
        errorlog.writelog("xxxscan sessions dir:"+filelist);
        if (filelist == null) {
            return mSessions;
        }

        String line = "";
        try {
            String[] linetextArr;
            FileReader Fr = new FileReader(filename);
            BufferedReader br= new BufferedReader(Fr);

            ArrayList sme = new ArrayList();
            while((line = br.readLine()) != null){
                sme.add(line.trim());
                linetextArr=line.trim().split("\t");
                // Each line overwrites the global channel, so it ends as the last line's value;
                // delDataRecord and deleteItem build zip names from it.
                StaticConfig.CHANNEL_NUM = linetextArr[1];

                for (File file : filelist) {

                    if (file.isDirectory()) {

                        String fileTemp = file.getName();
                        errorlog.writelog("xxxscanSessionDir"+" fileName" + fileTemp);
                        if(fileTemp.contains(linetextArr[0])){
                            Session session = new Session(fileTemp);
                            mSessions.put(fileTemp, session);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mSessions;
    }


    /**
     * Keys are script names whose status is end or uploaded, and values are that status; redoClick
     * and delClick offer these names for short-audio projects.
     */
    private Map scanShortTask(String name) {
        mShortredos.clear();
        String filename = ProjectTryUseUtil.checkuasetaskfile(new File(fileDir.USERTASK_DIR +"/"+ StaticConfig.speakeruid+"_"+name+"_start.txt"),
                new File(fileDir.USERTASK_DIR +"/"+ StaticConfig.speakeruid+"_"+name+"_end.txt"),
                new File(fileDir.USERTASK_DIR +"/"+ StaticConfig.speakeruid+"_"+name+"_uploaded.txt"));

        if (filename == null || filename.length() == 0) {
            return mShortredos;
        }

        String line = "";
        try {
            String[] linetextArr;
            FileReader Fr = new FileReader(filename);
            BufferedReader br= new BufferedReader(Fr);

            ArrayList sme = new ArrayList();
            while((line = br.readLine()) != null){
                sme.add(line.trim());
                linetextArr=line.trim().split("\t");
                StaticConfig.CHANNEL_NUM = linetextArr[1];
                if (linetextArr[2].equals("end") || linetextArr[2].equals("uploaded")) {
                    mShortredos.put(linetextArr[0], linetextArr[2]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mShortredos;
    }

    /**
     * Entries of ZIP_DIR that are directories are matched against each script name after cutting
     * their name at the last dot. Example: "P7_B2_S3.txt.2.zip" becomes "P7_B2_S3.txt.2", which
     * contains "P7_B2_S3.txt". A name without a dot makes substring throw, and the catch ends the
     * scan with the matches found so far.
     */
    private Map scanZipDir(String name) {
        mZips.clear();
        String filename = ProjectTryUseUtil.checkuasetaskfile(new File(fileDir.USERTASK_DIR +"/"+ StaticConfig.speakeruid+"_"+name+"_start.txt"),
                new File(fileDir.USERTASK_DIR +"/"+ StaticConfig.speakeruid+"_"+name+"_end.txt"),
                new File(fileDir.USERTASK_DIR +"/"+ StaticConfig.speakeruid+"_"+name+"_uploaded.txt"));
        if (filename == null || filename.length() == 0) {
            return mZips;
        }

        File dir = new File(fileDir.ZIP_DIR);
        if (!dir.exists() || !dir.isDirectory()) {
            return mZips;
        }

        File[] filelist = dir.listFiles();
        errorlog.writelog("xxxscan zips dir:"+filelist);
        if (filelist == null) {
            return mZips;
        }

        String line = "";
        String[] linetextArr;

        try {
            FileReader Fr = new FileReader(filename);
            BufferedReader br= new BufferedReader(Fr);

            ArrayList sme = new ArrayList();
            while((line = br.readLine()) != null){
                sme.add(line.trim());
                linetextArr=line.trim().split("\t");
                StaticConfig.CHANNEL_NUM = linetextArr[1];
                for (File file : filelist) {
                    if (file.isDirectory()) {
                        String fileTemp = file.getName().substring(0, file.getName().lastIndexOf("."));
                        errorlog.writelog("xxxscanZipDir" + " fileName" + fileTemp);
                        if(fileTemp.contains(linetextArr[0])){
                            String filepath = file.getAbsolutePath();
                            mZips.put(fileTemp, filepath);
                        }

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mZips;
    }

    /**
     * Builds the choices for deletion. Long-form projects merge zip and session names, drop
     * duplicates through a HashSet and sort them. When more than one name remains, the text under
     * key a449 is appended last as the delete-all choice. Short-audio projects list end or
     * uploaded scripts. An empty list shows a toast instead of the dialog.
     */
    private void delClick(String position,String ProjectNum){
        SettingBean settingBean = getSettingBean(ProjectNum);
        errorlog.writelog("redoClick mProjectNum onClick: "+ProjectNum);
        ArrayList list = new ArrayList();
        list.clear();
        if(settingBean.getIsshort().equals("NO")){
            errorlog.writelog("delList"+scanZipDir(ProjectNum).toString());
            for (Object  object: scanZipDir(ProjectNum).keySet()) {
                list.add(object.toString()) ;
            }
            Log.d("TAG", "delClick: ");
            // Both scans reuse shared maps, and the zip keys are copied into the list before
            // scanSessionDir clears and refills its map.
            Set<String> sessionds =scanSessionDir(ProjectNum).keySet();
            for (Object object: sessionds) {
                list.add(object.toString()) ;
            }
            Set<String> stringSet = new HashSet<>();
            stringSet.addAll(list);
            list.clear();
            list.addAll(stringSet);
            Collections.sort(list);
            if (list.size() > 1) {
                if(settingBean.getIsshort().equals("NO")) {
                    list.add(StaticConfig.langMap.get("a449"));
                }
            }
        }else{
            for (Object  object: scanShortTask(ProjectNum).keySet()) {
                list.add(object.toString()) ;
            }
            Set<String> stringSet = new HashSet<>();
            stringSet.addAll(list);
            list.clear();
            list.addAll(stringSet);
            Collections.sort(list);
        }
        errorlog.writelog("delList"+list.toString());
        if (list.size() > 0) {
            showDelSelectDialog(rootView.getContext(), list,ProjectNum);
        }else{
            Toast.makeText(rootView.getContext(), StaticConfig.langMap.get("a447"),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same list building as delClick, but the appended all-entry uses key a171. redoRecord treats
     * a choice of the last index as "all", which depends on that entry being appended after
     * sorting.
     */
    private void redoClick(String position,String ProjectNum){
        SettingBean settingBean = getSettingBean(ProjectNum);
        errorlog.writelog("redoClick mProjectNum onClick: "+ProjectNum);
        ArrayList list = new ArrayList();
        list.clear();
        if(settingBean.getIsshort().equals("NO")){
            errorlog.writelog("redoList"+scanZipDir(ProjectNum).toString());
            for (Object  object: scanZipDir(ProjectNum).keySet()) {
                list.add(object.toString()) ;
            }
            Log.d("TAG", "redoClick: ");
            Set<String> sessionds =scanSessionDir(ProjectNum).keySet();
            for (Object object: sessionds) {
                list.add(object.toString()) ;
            }
            Set<String> stringSet = new HashSet<>();
            stringSet.addAll(list);
            list.clear();
            list.addAll(stringSet);
            Collections.sort(list);
            if (list.size() > 1) {
                if(settingBean.getIsshort().equals("NO")) {
                    list.add(StaticConfig.langMap.get("a171"));
                }
            }
        }else{
            for (Object  object: scanShortTask(ProjectNum).keySet()) {
                list.add(object.toString()) ;
            }
            Set<String> stringSet = new HashSet<>();
            stringSet.addAll(list);
            list.clear();
            list.addAll(stringSet);
            Collections.sort(list);
        }
        errorlog.writelog("redoList"+list.toString());
        if (list.size() > 0) {
            showRedoSelectDialog(rootView.getContext(), list,ProjectNum);
        }else{
            Toast.makeText(rootView.getContext(), StaticConfig.langMap.get("a168"),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the chosen task file into a map of script to "channel\tstatus", then rewrites it
     * without the deleted scripts and removes each one's script file, session folder and zip.
     * Choosing the all-entry removes every name in alist, the label itself included. The remaining
     * names are written back in session-number order.
     */
    private void delDataRecord(final Context context, final ArrayList alist, int position, String ProjectNum) {
        errorlog.writelog("delDataRecord true");
        final File endFile = new File(fileDir.USERTASK_DIR + "/" + StaticConfig.speakeruid + "_" + ProjectNum + "_end.txt");
        File uploadedFile = new File(fileDir.USERTASK_DIR + "/" + StaticConfig.speakeruid + "_" + ProjectNum + "_uploaded.txt");
        File startFile = new File(fileDir.USERTASK_DIR + "/" + StaticConfig.speakeruid + "_" + ProjectNum + "_start.txt");

        final String filename = ProjectTryUseUtil.checkuasetaskfile(startFile, endFile, uploadedFile);
        if (filename == null || filename.length() == 0) {
            return;
        }
        try {
            String[] linetextArr;
            String str;
            FileReader Fr = new FileReader(filename);
            BufferedReader br= new BufferedReader(Fr);
            Map<String,String> endTxtMap = new HashMap<>();
            while((str = br.readLine()) != null){
                linetextArr=str.trim().split("\t");
                endTxtMap.put(linetextArr[0].trim(),linetextArr[1]+"\t"+linetextArr[2]);
            }
            Fr.close();
            // Opening the writer without append empties the file at once, so the whole file must
            // already be in endTxtMap; the reader is closed just before.
            FileWriter fileWriter = new FileWriter(filename, false);
            ArrayList slist = new ArrayList();
            if(alist.get(position).equals(StaticConfig.langMap.get("a449"))) {
                Map<String, String> redoEndTxtMap = new HashMap<>(endTxtMap);
                for (String keys : (ArrayList<String>) alist) {
                    if(redoEndTxtMap.containsKey(keys)){
                        redoEndTxtMap.remove(keys);
                    }
                    File DelIssignFile = new File(fileDir.DIR + "script/" + keys);
                    // Zip names follow script.channel.zip; the channel comes from the global
                    // CHANNEL_NUM set by the most recent scan.
                    File DelzipFile = new File(fileDir.DIR + "zip/" + keys +"."+StaticConfig.CHANNEL_NUM+".zip");
                    File DelsessionFile = new File(fileDir.DIR + "session/" + keys);
                    if(DelIssignFile.exists()){
                        fileDeleter.deleteFile(DelIssignFile.getAbsolutePath());
                    }
                    if(DelsessionFile.exists()){
                        fileDeleter.deleteDirectory(DelsessionFile.getAbsolutePath());
                    }
                    if(DelzipFile.exists()){
                        fileDeleter.DeleteFolder(DelzipFile.getAbsolutePath());
                    }
                }
                for (String keys : redoEndTxtMap.keySet()) {
                    slist.add(keys);
                }
            }else{
                for (String keys : endTxtMap.keySet()) {
                    if(!keys.equals(alist.get(position))){
                        slist.add(keys);
                    }
                }
                File DelIssignFile = new File(fileDir.DIR + "script/" + alist.get(position));
                File DelzipFile = new File(fileDir.DIR + "zip/" + alist.get(position) +"."+StaticConfig.CHANNEL_NUM+".zip");
                File DelsessionFile = new File(fileDir.DIR + "session/" + alist.get(position));
                if(DelIssignFile.exists()){
                    fileDeleter.deleteFile(DelIssignFile.getAbsolutePath());
                }
                if(DelsessionFile.exists()){
                    fileDeleter.deleteDirectory(DelsessionFile.getAbsolutePath());
                }
                if(DelzipFile.exists()){
                    fileDeleter.DeleteFolder(DelzipFile.getAbsolutePath());
                }
            }

            // With no scripts left, the task file itself is deleted before the write loop, which
            // then has nothing to write.
            if (slist.size() <= 0) {
                fileDeleter.deleteFile(filename);
                Toast.makeText(context, StaticConfig.langMap.get("a166"), Toast.LENGTH_SHORT).show();
                initListview();
            } else {
                // Order by the session number after "_S", then by name
                Collections.sort(slist,new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        int num1 = extractNumberAfterS(o1);
                        int num2 = extractNumberAfterS(o2);
                        if (num1 != num2) {
                            return Integer.compare(num1, num2);
                        } else {
                            return o1.compareTo(o2);
                        }
                    }
                    // Takes the digits between the last "_S" and the last ".txt". Example:
                    // "P7_B2_S12.txt" gives 12, so S2 sorts before S10, unlike plain string order.
                    // A name without "_S" gives 0, and a name without ".txt" makes substring
                    // throw, which also gives 0.
                    private int extractNumberAfterS(String s) {
                        try {
                            int startIndex = s.lastIndexOf("_S");
                            if (startIndex == -1) {
                                return 0;
                            }
                            startIndex += 2;
                            int endIndex = s.lastIndexOf(".txt");
                            return Integer.parseInt(s.substring(startIndex, endIndex));
                        } catch (Exception e) {
                            return 0;
                        }
                    }
                });
            }
            for (String key: (ArrayList<String>) slist) {
                // Map values already hold "channel\tstatus", so every kept line is written back
                // unchanged apart from its order.
                fileWriter.write(""+key + "\t" + endTxtMap.get(key)+"\n");
            }
            fileWriter.close();
            Toast.makeText(context, StaticConfig.langMap.get("a166"), Toast.LENGTH_SHORT).show();
            initListview();
        } catch (IOException e) {
            errorlog.writelog("redochangetaskfile error---" + e);
            Toast.makeText(context, StaticConfig.langMap.get("a167"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves the end or uploaded task file back to the start name, then rewrites the statuses: the
     * chosen script becomes recording and any other recording line becomes start. For the redo-all
     * texts, every line becomes start. It then drops this project's line from the issign file and
     * deletes local zips and session folders. It always returns false.
     */
    private boolean redoRecord(final Context context, final ArrayList alist, int position, final String ProjectNum) {
        errorlog.writelog("redoRecord true");
        File startFile = null;
        boolean isDelete = true;
        final File endFile = new File(fileDir.USERTASK_DIR + "/" + StaticConfig.speakeruid + "_" + ProjectNum + "_end.txt");
        File uploadedFile = new File(fileDir.USERTASK_DIR + "/" + StaticConfig.speakeruid + "_" + ProjectNum + "_uploaded.txt");
        startFile = new File(fileDir.USERTASK_DIR + "/" + StaticConfig.speakeruid + "_" + ProjectNum + "_start.txt");

        // The uploaded file is renamed after the end file; if neither file exists and there is no
        // start file, nothing changes and false is returned.
        if (endFile.exists()) {
            endFile.renameTo(startFile);
        }
        if (uploadedFile.exists()) {
            uploadedFile.renameTo(startFile);
        }
        if (!startFile.exists()) {
            return false;
        }
        FileReader Fr = null;
        BufferedReader br = null;
        String line = "";
        try {
            Fr = new FileReader(startFile);
            br= new BufferedReader(Fr);
            Map<String,String> dataMap = new HashMap<>();
            while((line = br.readLine()) != null){
                String[] linetextArr=line.trim().split("\t");
                dataMap.put(linetextArr[0].trim(),linetextArr[1]+"\t"+linetextArr[2]);
            }
            Fr.close();

            FileWriter fileWriter = new FileWriter(startFile, false);
            ArrayList slist = new ArrayList();
            for (String keys : dataMap.keySet()) {
                slist.add(keys);
            }
            if (slist.size() > 1) {
                Collections.sort(slist,new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        int num1 = extractNumberAfterS(o1);
                        int num2 = extractNumberAfterS(o2);
                        if (num1 != num2) {
                            return Integer.compare(num1, num2);
                        } else {
                            return o1.compareTo(o2);
                        }
                    }
                    private int extractNumberAfterS(String s) {
                        try {
                            int startIndex = s.lastIndexOf("_S");
                            if (startIndex == -1) {
                                return 0;
                            }
                            startIndex += 2;
                            int endIndex = s.lastIndexOf(".txt");
                            return Integer.parseInt(s.substring(startIndex, endIndex));
                        } catch (Exception e) {
                            return 0;
                        }
                    }
                });
            }
            for (String key: (ArrayList<String>) slist) {
                // The all-option is recognised by two fixed label texts, not by the a171 key used
                // when the list was built.
                if(!alist.get(position).equals("全部重录")&&!alist.get(position).equals("Redo all files")){
                    String[] statusArr = dataMap.get(key).split("\t");
                    if (key.equals(alist.get(position))) {
                        // Example: choosing "P7_B2_S3.txt" turns "P7_B2_S3.txt\t2\tuploaded" into
                        // "P7_B2_S3.txt\t2\trecording", and an earlier
                        // "P7_B2_S1.txt\t2\trecording" becomes start, so only one script is left
                        // in recording.
                        fileWriter.write(""+key + "\t" + statusArr[0] + "\trecording" + "\n");
                    } else {
                        if(statusArr[1].equals("recording")){
                            fileWriter.write(""+key + "\t" + statusArr[0] + "\tstart" + "\n");
                        }else{
                            fileWriter.write(""+key + "\t" + dataMap.get(key) +"\n");
                        }
                    }
                }else{
                    String[] statusArr = dataMap.get(key).split("\t");
                    fileWriter.write(""+key + "\t"+statusArr[0] + "\tstart" + "\n");
                }
            }
            fileWriter.close();

        } catch (IOException e) {
            errorlog.writelog("redochangetaskfile error---" + e);
            return false;
        }

        Map<String,String> issignMap = new HashMap<>();
        // The issign file maps project to value, one tab-separated pair per line; it is rewritten
        // without this project's line. Read and write errors are ignored.
        File issignFile = new File(fileDir.CONFIGDIR + "issign_"+StaticConfig.areaVerson+"_" + StaticConfig.speakeruid+".txt");
        if (issignFile.exists()) {
            String strs;
            try {
                FileReader issignReader = new FileReader(issignFile);
                BufferedReader issignBr= new BufferedReader(issignReader);

                while((strs = issignBr.readLine()) != null) {
                    String[] linetextArr=strs.trim().split("\t");
                    issignMap.put(linetextArr[0],linetextArr[1]);
                }
                issignReader.close();

                FileWriter fileWriter = new FileWriter(issignFile, false);
                for (String key : issignMap.keySet()) {
                    if(!key.equals(ProjectNum)){
                        fileWriter.write(""+key + "\t" + issignMap.get(key) +"\n");
                    }
                }

                fileWriter.close();
            }catch (Exception e){

            }
        }

        // Choosing the last index takes the all-items branch. In long-form lists that index is the
        // appended redo-all label, so deleteItem also runs once for the label itself.
        if(alist.size()-1 == position) {
            for (int i = 0; i < alist.size(); i++) {
                if(!deleteItem(context, alist,i)){
                    isDelete = false;
                }
            }
            if(isDelete){
                Toast.makeText(context, StaticConfig.langMap.get("a166"), Toast.LENGTH_SHORT).show();
            }
            initListview();
        } else {
            if(deleteItem(context, alist, position)){
                Toast.makeText(context, StaticConfig.langMap.get("a166"), Toast.LENGTH_SHORT).show();
            }
            initListview();
        }
        return false;
    }

    /**
     * Deletes the session folder and the script.channel.zip for one list entry; missing files
     * count as success. Any failed deletion shows the a167 toast and returns false.
     */
    private boolean deleteItem(Context context, ArrayList alist, int i) {
        boolean isDelete = true;
        File DelzipFile = new File(fileDir.DIR + "zip/" + alist.get(i) +"."+StaticConfig.CHANNEL_NUM+".zip");
        File DelsessionFile = new File(fileDir.DIR + "session/" + alist.get(i));
        if(DelsessionFile.exists()
                && !fileDeleter.deleteDirectory(fileDir.DIR + "session/" + alist.get(i))){
            isDelete = false;
        }
        if(DelzipFile.exists()
                && !fileDeleter.DeleteFolder(fileDir.DIR + "zip/" + alist.get(i) +"."+StaticConfig.CHANNEL_NUM+".zip")){
            isDelete = false;
        }
        if(isDelete){
            return true;
        }else{
            Toast.makeText(context, StaticConfig.langMap.get("a167"), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Two-step confirmation: OK on the first dialog ("confirm") opens a second one typed
     * "doubleConfirm" with the a448 text. Only OK there deletes, through delRecord for short-audio
     * projects and delDataRecord otherwise. Both dialogs cannot be cancelled by back or outside
     * taps.
     */
    private void delAlertDialog(final Context context, String message, final ArrayList args, final int position, final String mProjectNum, final String type) {

        if (context != null) {
            final AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.show();
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setContentView(R.layout.attentiondialog);
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                // The dialog is sized to about 83 percent of the screen width (width divided by
                // 1.2) and half its height.
                int width = (int) (dm.widthPixels / 1.2);
                int height = dm.heightPixels / 2;
                window.setLayout(width, height);
                TextView text = (TextView) window.findViewById(R.id.attentionText);
                text.setText(message);

                Button okbtn = (Button) window.findViewById(R.id.attentionBtn);
                okbtn.setText(StaticConfig.langMap.get("a172"));
                okbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (type.equals("confirm")) {
                            delAlertDialog(context, StaticConfig.langMap.get("a448"), args, position, mProjectNum, "doubleConfirm");
                        }
                        if (type.equals("doubleConfirm")) {
                            if (getSettingBean(mProjectNum).getIsshort().equals("YES")) {
                                delRecord(context, args, position, mProjectNum);
                            } else {
                                delDataRecord(context, args, position, mProjectNum);
                            }
                        }
                        dialog.dismiss();

                    }
                });

                Button CanclebackBtn = (Button) window.findViewById(R.id.dissattentionBtn);
                CanclebackBtn.setText(StaticConfig.langMap.get("a078"));
                CanclebackBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Same two-step flow as delAlertDialog, but for re-recording. Short-audio projects go through
     * reRecord, which asks the server first; others go straight to redoRecord.
     */
    private void alertDialog(final Context context, String message, final ArrayList args, final int position, final String mProjectNum, final String type) {

        if (context != null) {
            final AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.show();
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setContentView(R.layout.attentiondialog);
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                int width = (int) (dm.widthPixels / 1.2);
                int height = dm.heightPixels / 2;
                window.setLayout(width, height);
                TextView text = (TextView) window.findViewById(R.id.attentionText);
                text.setText(message);

                Button okbtn = (Button) window.findViewById(R.id.attentionBtn);
                okbtn.setText(StaticConfig.langMap.get("a172"));
                okbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (type.equals("confirm")) {
                            alertDialog(context, StaticConfig.langMap.get("a170"), args, position,mProjectNum,"doubleConfirm");

                        }
                        if (type.equals("doubleConfirm")) {
                            if (getSettingBean(mProjectNum).getIsshort().equals("YES")) {
                                reRecord(context, args, position, mProjectNum);
                            } else {
                                redoRecord(context, args, position, mProjectNum);
                            }
                        }
                        dialog.dismiss();
                    }
                });

                Button CanclebackBtn = (Button) window.findViewById(R.id.dissattentionBtn);
                CanclebackBtn.setText(StaticConfig.langMap.get("a078"));
                CanclebackBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Shows args as a tappable list; the tapped index, not the text, is passed on, so args must
     * not change before the confirmation finishes.
     */
    public void showDelSelectDialog(final Context context, final ArrayList args, final String mProjectNum) {
        if (context != null) {
            final AlertDialog dialogA = new AlertDialog.Builder(context).create();
            dialogA.setCancelable(true);
            dialogA.show();
            Window window = dialogA.getWindow();
            if (window != null) {
                window.setContentView(R.layout.usertabledialog);

                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                window.setLayout((int) (width / 1.3), height / 2);
                TextView attentionTextTile = (TextView) window.findViewById(R.id.selectusertitle);
                attentionTextTile.setHeight(height / 15);
                ListView lv = (ListView) window.findViewById(R.id.selectuserlist);
                attentionTextTile.setText(StaticConfig.langMap.get("a445"));
                lv.setAdapter(new ArrayAdapter(context, R.layout.usertablilistview, R.id.usertableText, args));
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        delAlertDialog(context, StaticConfig.langMap.get("a446"), args, position,mProjectNum,"confirm");
                        dialogA.dismiss();
                    }
                });
            }

        }
    }

    /**
     * Like showDelSelectDialog, but the confirmation uses the a169 text and leads to re-recording.
     */
    public void showRedoSelectDialog(final Context context, final ArrayList args, final String mProjectNum) {
        if (context != null) {
            final AlertDialog dialogA = new AlertDialog.Builder(context).create();
            dialogA.setCancelable(true);
            dialogA.show();
            Window window = dialogA.getWindow();
            if (window != null) {
                window.setContentView(R.layout.usertabledialog);

                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                window.setLayout((int) (width / 1.3), height / 2);
                TextView attentionTextTile = (TextView) window.findViewById(R.id.selectusertitle);
                attentionTextTile.setHeight(height / 15);
                ListView lv = (ListView) window.findViewById(R.id.selectuserlist);
                attentionTextTile.setText(StaticConfig.langMap.get("a165"));
                lv.setAdapter(new ArrayAdapter(context, R.layout.usertablilistview, R.id.usertableText, args));
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        alertDialog(context, StaticConfig.langMap.get("a169"), args, position,mProjectNum,"confirm");
                        dialogA.dismiss();
                    }
                });
            }

        }
    }

    /**
     * Row listener for the receipt button; it keeps the row's views so the copy and share use that
     * row's receipt text.
     */
    private class MyUploadnumListener implements View.OnClickListener {
        private String mPosition;
        private String mProjectNum;
        private Button uploadbtn,uploadnumbtn;
        private EditText uploadnum;
        private ListItemView mlistItemView;
        public MyUploadnumListener(String title,String projectNum,ListItemView mlistItemView){
            mPosition = title;
            uploadbtn = mlistItemView.uploadbtn;
            uploadnum = mlistItemView.uploadnum;
            uploadnumbtn = mlistItemView.uploadnumbtn;
            this.mlistItemView = mlistItemView;
            mProjectNum = projectNum;
        }
        public void onClick(View v) {
            uploadnumclick(mPosition, mProjectNum, uploadbtn, uploadnumbtn, uploadnum, mlistItemView);
        }
    }

    /**
     * Single-button notice used when storage is too small; OK also clears the re-entry guard, and
     * the cancel button is hidden.
     */
    private void showMemoryErrorDialog(final Context context,String tips) {
        if (context != null) {
            final AlertDialog addxunfeicloudyesdialog = new AlertDialog.Builder(context).create();
            addxunfeicloudyesdialog.show();
            addxunfeicloudyesdialog.setCancelable(false);
            Window window = addxunfeicloudyesdialog.getWindow();
            if (window != null) {
                window.setContentView(R.layout.attentiondialog);
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                int width = (int) (dm.widthPixels / 1.2);
                int height = dm.heightPixels / 2;
                window.setLayout(width, height);

                TextView dialogMessage = (TextView) window.findViewById(R.id.attentionText);
                dialogMessage.setText(tips);

                Button addxunfeicloudyesBtn = (Button) window.findViewById(R.id.attentionBtn);
                addxunfeicloudyesBtn.setText(StaticConfig.langMap.get("a172"));
                addxunfeicloudyesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View viewurl) {
                        isShowUploadDialog = false;
                        addxunfeicloudyesdialog.dismiss();
                    }
                });
                Button CancelBtn = (Button) window.findViewById(R.id.dissattentionBtn);
                CancelBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Takes the session number from the third underscore field without its S: "P7_B2_S3" gives
     * "3". The server's status list is compared with the local .seg list. Items not reported as
     * uploaded are queued again, and items that failed before get finish reset to false. If none
     * remain, the logs are sent and the session is closed. The error consumer only logs, which
     * ends the queue.
     */
    private void GetStatus(String ProjectNo,String Scriptname,BlockingQueue<Map<String, String>> allTaskQueue) {

        netWorkModle.getStatus(ProjectNo,PreferencesUtil.getUserId(getActivity()),
                Scriptname.split("_")[2].replace("S","")).subscribe(new Consumer<ResponseBean<GetStatusBean>>() {
            @Override
            public void accept(ResponseBean<GetStatusBean> getStatusModelResponseBean) throws Exception {
                if (getStatusModelResponseBean.isResult()){
                    ArrayList<GetStatusBeanListItem> datas
                            = getStatusModelResponseBean.getData().getStatus().get(0).getDatas();
                    String path = fileDir.SHORTAUDIO + File.separator + Scriptname + ".seg";
                    ArrayList<ShortAudioBean> list = readSession(path);

                    ArrayList<ShortAudioBean> NeedUploadList = new ArrayList<>();

                    for (int k = 0; k < list.size(); k++) {
                        ShortAudioBean bean = list.get(k);
                        // The sentence id is the first element of the item's script strings,
                        // parsed as int; a non-numeric value throws inside the consumer.
                        boolean isUploaded = findAudioIsUpload(Integer.parseInt(list.get(k).getScriptString()[0]), datas);
                        String s = bean.getScriptString()[0];
                        Log.d(s, "accept: "+s);
                        if (!isUploaded){
                            if (!bean.isSuccess()){
                                bean.setFinish(false);
                            }
                            NeedUploadList.add(bean);
                        }

                    }
                    Log.d("size()", "accept: "+NeedUploadList.size());
                    if (NeedUploadList.size()>0) {
                        UploadData(NeedUploadList, allTaskQueue);
                    }else {
                        errorlog.writelog("GetStatus: UploadLogs");
                        // The session passed on is the first item's script name without ".txt".
                        UploadLogs(list.get(0).getScriptName().replace(".txt", ""), list.get(0).getScriptName(),allTaskQueue);
                    }

                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.d("TAG", "Exception: " );

            }
        });
    }

    /**
     * The .seg file holds the whole list as JSON on its first line. A missing or unreadable file
     * returns null.
     */
    private ArrayList<ShortAudioBean> readSession(String path) {
        ArrayList<ShortAudioBean> list = null;
        BufferedReader reader;
        try {
            File file = new File(path);
            Gson gson = new Gson();
            FileReader fileReader = new FileReader(file);
            reader = new BufferedReader(fileReader);
            list = gson.fromJson(reader.readLine(), new TypeToken<ArrayList<ShortAudioBean>>() {
            }.getType());
            return list;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True only when an item with this sentence id has the success status; matching items with any
     * other status are skipped, and later duplicates are still checked.
     */
    private boolean findAudioIsUpload(int scriptId,ArrayList<GetStatusBeanListItem> list){
        for (int i = 0; i < list.size(); i++) {
            GetStatusBeanListItem item = list.get(i);
            if (item.getSentenceId() == scriptId ){
                if (item.getStatus() == Constants.SHORT_AUDIO_UPLOAD_SUCCESS){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Short-audio projects sign through toRecordnext and then upload the end scripts as sessions.
     * Long-form projects first check free storage, then sign, and call startUpload only when
     * StaticConfig.isSignSuccess is set. The button stays disabled while signing.
     */
    private void uploadBtnClick(final String position, final String mProjectNum, final Button uploadbtn, final Button uploadnumbtn, final EditText uploadnum) {
        if(!isShowUploadDialog){
            Map datalist = getCompressList(mProjectNum);
            SettingBean settingBean = getSettingBean(mProjectNum);
            if(settingBean.getIsshort().equals("YES")) {
                // The global project number is what the task file updates use during this run.
                StaticConfig.ProjectNUM = mProjectNum;
                StaticConfig.isSignSuccess = false;
                toRecordnext toRecordnext = new toRecordnext(rootView.getContext());
                toRecordnext.seToRecordnextListener(new toRecordnext.toRecordnextListener() {
                    @Override
                    public void toRecordnextComplete(boolean isbacktp) {
                        Log.e("updata", "toRecordnextComplete");
                        if (isbacktp) {
                            isShowUploadDialog = false;
                            if (StaticConfig.isSignSuccess) {
                                BlockingQueue<Map<String, String>> allTaskQueue = getTaskQueue(datalist);
                                shortAudioUpload(allTaskQueue);
                            }

                        }
                    }
                });
                toRecordnext.ToSign(true, mProjectNum);
            }else{
                double allzipsize = 0;
                if(datalist.size()>0) {
                    for (String item : (Set<String>) datalist.keySet()) {
                        // Example: item "P7_B2_S3.txt" gives "P7_B2_S3", so the file read is
                        // SESSIONS_DIR/P7_B2_S3.txt/P7_B2_S3 plus SUP_OUT_FILE; a missing file has
                        // length 0.
                        String zipScriptName = item.substring(0, item.lastIndexOf("."));
                        File soxsSession = new File(fileDir.SESSIONS_DIR + "/" + item+"/"+zipScriptName+StaticConfig.SUP_OUT_FILE);
                        allzipsize = allzipsize + soxsSession.length();
                    }
                }
                Map updataList = getUpdataList(mProjectNum);
                if (updataList.size() > 0) {
                    for (Object item : updataList.keySet()) {
                        File zip = new File(fileDir.ZIP_DIR + "/" + item);
                        allzipsize = allzipsize +zip.length();
                    }
                }
                // Twice the data size in MB must fit into free storage
                allzipsize = Math.ceil((allzipsize*2)/1024/1024);
                // Example: 300 MB of session audio plus 200 MB of zips is 524,288,000 bytes,
                // doubled and divided by 1024 twice gives 1000 MB, which is compared with
                // Utils.getAvailMemory.
                if(allzipsize>Utils.getAvailMemory()&&!isShowUploadDialog){
                    showMemoryErrorDialog(rootView.getContext(), StaticConfig.langMap.get("a204")
                            +allzipsize+"MB,"+StaticConfig.langMap.get("a205")+"("+Utils.getAvailMemory()+"MB)\n\n"+StaticConfig.langMap.get("a206"));
                }else {
                    isShowUploadDialog = true;
                    postbtnchange(uploadbtn, false, 3);

                    Log.d(position, "onClick: " + position);
                    Log.d("ToSign", "准备进入");
                    errorlog.writelog("ToSign: 准备进入");
                    StaticConfig.ProjectNUM = mProjectNum;

                    StaticConfig.isSignSuccess = false;
                    toRecordnext toRecordnext = new toRecordnext(rootView.getContext());
                    toRecordnext.seToRecordnextListener(new toRecordnext.toRecordnextListener() {
                        @Override
                        public void toRecordnextComplete(boolean isbacktp) {
                            Log.e("updata", "toRecordnextComplete");
                            if (isbacktp) {
                                isShowUploadDialog = false;
                                // Runs when signing returns: the guard is cleared and the button
                                // re-enabled before upload starts, so a failed sign leaves the row
                                // usable.
                                postbtnchange(uploadbtn, true, 4);
                                if (StaticConfig.isSignSuccess) {
                                    startUpload(position, mProjectNum, uploadbtn, uploadnumbtn, uploadnum);
                                }
                            }
                        }
                    });
                    toRecordnext.ToSign(true, mProjectNum);
                }
            }
        }
    }

    /**
     * Needs an upload URL for the project from ProjectTryUseUtil, otherwise it toasts and stops.
     * Counters and messages are reset, and only buttons tagged "upload" proceed. End scripts are
     * compressed first and Makezip then uploads all compress zips. Without end scripts, existing
     * compress zips are uploaded directly. Both paths run on a new thread.
     */
    private void startUpload(String position, final String mProjectNum, final Button uploadbtn, Button uploadnumbtn, EditText uploadnum){
        errorlog.writelog("uploadclick---onClick: "+position);
        boolean isUploadUrl = ProjectTryUseUtil.getUploadUrl(mProjectNum);
        if(!isUploadUrl){
            postTextchange(StaticConfig.langMap.get("a097"),8);
            return;
        }

        WarnMassage = "";
        WarnAndErrorMassage = "";
        compressfailNum=0; compressfinishNum=0; compressCurrNum=0;
        uploadfailNum=0; uploadfinishNum=0; uploadCurrNum=0;
        isCloseDialog = false;

        if(uploadbtn.getTag().equals("upload")) {
            Map<String, String> compresslist = getCompressList(mProjectNum);
            if (compresslist.size() > 0) {
                errorlog.writelog("Compresslist");
                new Thread() {
                    @Override
                    public void run() {
                        isdialogshow = false;
                        // The total is fixed before compression starts; Makezip and the zip timer
                        // show compressCurrNum out of this value.
                        compressAllNum = compresslist.size();
                        final BlockingQueue<Map<String, String>> allTaskQueue = getTaskQueue(compresslist);
                        isShowUploadDialog = true;
                        postbtnchange(uploadbtn, false, 3);
                        if(getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new AlertDialogUtils(UpdataFragment.this).uploadAlertDialog(
                                            position, mProjectNum, uploadbtn, uploadnumbtn, uploadnum,
                                            rootView.getContext(), getActivity(),WarnAndErrorMassage);
                                    // The dialog is created on the UI thread, and the worker waits
                                    // for isdialogshow below because Makezip returns immediately
                                    // while it is false.
                                    AlertDialogUtils.upcircleprogressbar(0, StaticConfig.langMap.get("a014")+"｜"+waitSecond+"s");
                                    isdialogshow = true;
                                }
                            });
                            // Wait until the progress dialog is shown on the UI thread
                            while (!isdialogshow) {
                                // Polls once a second until the UI thread has shown the dialog.
                                // When getActivity is null this wait is skipped and isdialogshow
                                // stays false, so Makezip returns without doing anything.
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                }
                            }
                        }
                        isShowUploadDialog = false;
                        // The button is re-enabled before compression starts; the guard against a
                        // second run is then only isShowUploadDialog being false again.
                        postbtnchange(uploadbtn, true, 4);
                        StaticConfig.iscompresserror=false;
                        Makezip(allTaskQueue, uploadbtn, uploadnumbtn, uploadnum, mProjectNum);

                    }
                }.start();
            } else {
                Map updataList = getUpdataList(mProjectNum);
                if (updataList.size() > 0) {
                    errorlog.writelog("Updatalist");
                    new Thread() {
                        @Override
                        public void run() {
                            isdialogshow = false;
                            uploadAllNum = updataList.size();
                            final BlockingQueue<Map<String, String>> allTaskQueue = getTaskQueue(updataList);
                            isShowUploadDialog = true;
                            postbtnchange(uploadbtn, false, 3);
                            if(getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new AlertDialogUtils(UpdataFragment.this).uploadAlertDialog(
                                                position, mProjectNum, uploadbtn, uploadnumbtn, uploadnum,
                                                rootView.getContext(), getActivity(), WarnAndErrorMassage);
                                        AlertDialogUtils.upcircleprogressbar(0, StaticConfig.langMap.get("a015"));
                                        isdialogshow = true;
                                    }
                                });
                                while (!isdialogshow) {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                    }
                                }
                            }
                            isShowUploadDialog = false;
                            postbtnchange(uploadbtn, true, 4);
                            StaticConfig.iscompresserror=false;
                            // This path starts uploads directly on the worker thread, with the
                            // total taken from the compress entries.
                            showdissdialog();
                            uploadfiles(allTaskQueue, uploadbtn, uploadnumbtn, uploadnum, mProjectNum);
                        }
                    }.start();
                }
            }
        }
    }
    /**
     * Capacity equals the map size, so every offer succeeds and each element is a single-entry
     * map. An empty map gives capacity zero, which ArrayBlockingQueue rejects with
     * IllegalArgumentException, so the map must not be empty.
     */
    private BlockingQueue<Map<String, String>> getTaskQueue(Map<String,String> datalist){
        BlockingQueue<Map<String, String>> allTaskQueue = new ArrayBlockingQueue<Map<String, String>>(datalist.size());
        for (String key : datalist.keySet()) {
            Map<String, String> zipmap = new HashMap<>();
            zipmap.put(key, datalist.get(key));
            allTaskQueue.offer(zipmap);
        }
        return allTaskQueue;
    }

    /**
     * Maps each script in end state to its channel, read from the start or end file only. Example:
     * "P7_B2_S3.txt\t2\tend" gives P7_B2_S3.txt mapped to 2. Read errors keep what was collected
     * so far.
     */
    private Map<String,String> getCompressList(String ProjectNum) {
        Map<String,String> compresslist = new HashMap<>();
        File endFile = new File(fileDir.USERTASK_DIR + "/" + StaticConfig.speakeruid + "_" + ProjectNum + "_end.txt");
        File startFile = new File(fileDir.USERTASK_DIR + "/" + StaticConfig.speakeruid + "_" + ProjectNum + "_start.txt");

        String filename=ProjectTryUseUtil.checkuasetaskfile(startFile, endFile, null);
        if(filename==null||filename.length()==0){
            return compresslist;
        }

        String line = "";
        try {
            FileReader Fr = new FileReader(filename);
            BufferedReader br = new BufferedReader(Fr);

            String[] linetextArr;
            while ((line = br.readLine()) != null) {
                linetextArr = line.trim().split("\t");
                if (linetextArr[2].equals("end")) {
                    compresslist.put(linetextArr[0].trim(), linetextArr[1]);
                }
            }
        } catch (Exception e) {
        }
        return compresslist;
    }

    /**
     * Label text followed by uploaded/total lines. Example: five lines with two uploaded gives
     * "... 2/5". Without a task file it is 0/0, and a short line stops the count at the lines read
     * before it.
     */
    private String getUpdateButtonText(String ProjectNum) {
        File endFile = new File(fileDir.USERTASK_DIR + "/" + StaticConfig.speakeruid + "_" + ProjectNum + "_end.txt");
        File startFile = new File(fileDir.USERTASK_DIR + "/" + StaticConfig.speakeruid + "_" + ProjectNum + "_start.txt");
        String filename = ProjectTryUseUtil.checkuasetaskfile(startFile, endFile, null);

        if(filename==null||filename.length()==0){
            return  StaticConfig.langMap.get("a012") + " " + 0 + "/" + 0;
        }

        String line = "";
        int uploadNum=0;
        int sumNum=0;
        try {
            FileReader Fr = new FileReader(filename);
            BufferedReader br = new BufferedReader(Fr);

            String[] linetextArr;
            while ((line = br.readLine()) != null) {
                sumNum=sumNum+1;
                linetextArr = line.trim().split("\t");
                if(linetextArr[2].equals("uploaded")){
                    uploadNum=uploadNum+1;
                }
            }
        } catch (Exception e) {
        }
        return StaticConfig.langMap.get("a012") + " " + uploadNum + "/" + sumNum;
    }

    /**
     * Keys are the zip names of scripts in compress state: "P7_B2_S3.txt\t2\tcompress" gives
     * "P7_B2_S3.txt.2.zip", with value "1". It also replaces checkEndFileLineToUploaded with those
     * script names.
     */
    private Map<String,String> getUpdataList(String ProjectNum) {
        Map<String,String> uploadlist = new HashMap<>();
        File endFile =  new File(fileDir.USERTASK_DIR +"/"+ StaticConfig.speakeruid+"_"+ ProjectNum+"_end.txt");
        File startFile = new File(fileDir.USERTASK_DIR +"/"+ StaticConfig.speakeruid+"_"+ ProjectNum+"_start.txt");
        String filename = ProjectTryUseUtil.checkuasetaskfile(startFile, endFile, null);

        if (filename==null||filename.length()==0){
            return uploadlist;
        }

        String line = "";
        String[] linetextArr;
        try {
            FileReader Fr = new FileReader(filename);
            BufferedReader br= new BufferedReader(Fr);

            checkEndFileLineToUploaded = new ArrayList<>();
            while((line = br.readLine()) != null){
                linetextArr=line.trim().split("\t");
                if (linetextArr[2].equals("compress"))
                {
                    uploadlist.put(linetextArr[0].trim()+"."+linetextArr[1]+".zip", "1");
                    checkEndFileLineToUploaded.add(linetextArr[0].trim());
                }
            }
        } catch (Exception e) {
        }
        return uploadlist;
    }

    /**
     * Sets one script's status in the current project's start or end file, using
     * StaticConfig.ProjectNUM, not a parameter. The whole file is rewritten in session-number
     * order. A missing name still rewrites the file unchanged and returns true; duplicate names
     * collapse to their last line. Returns false only when there is no file or an IOException
     * occurs.
     */
    private boolean changesigntaskfile(String fileName, String type) {
        File endFile = new File(fileDir.USERTASK_DIR + "/" + StaticConfig.speakeruid + "_" + StaticConfig.ProjectNUM + "_end.txt");
        File startFile = new File(fileDir.USERTASK_DIR + "/" + StaticConfig.speakeruid + "_" + StaticConfig.ProjectNUM + "_start.txt");

        String filename = ProjectTryUseUtil.checkuasetaskfile(startFile, endFile, null);

        if (filename == null || filename.length() == 0) {
            return false;
        }
        boolean issuccess = false;
        String line = "";

        try {
            FileReader Fr = new FileReader(filename);
            BufferedReader br= new BufferedReader(Fr);

            Map<String,String> updateMap = new HashMap<>();
            String[] linetextArr;
            while((line = br.readLine()) != null){
                linetextArr=line.trim().split("\t");
                updateMap.put(linetextArr[0].trim(),linetextArr[1]+"\t"+linetextArr[2]);
            }
            Fr.close();

            FileWriter fileWriter = new FileWriter(filename, false);
            ArrayList alist = new ArrayList();
            for (String key : updateMap.keySet()) {
                alist.add(key);
            }
            if (alist.size() > 1) {
                Collections.sort(alist,new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        int num1 = extractNumberAfterS(o1);
                        int num2 = extractNumberAfterS(o2);
                        if (num1 != num2) {
                            return Integer.compare(num1, num2);
                        } else {
                            return o1.compareTo(o2);
                        }
                    }
                    private int extractNumberAfterS(String s) {
                        try {
                            int startIndex = s.lastIndexOf("_S");
                            if (startIndex == -1) {
                                return 0;
                            }
                            startIndex += 2;
                            int endIndex = s.lastIndexOf(".txt");
                            return Integer.parseInt(s.substring(startIndex, endIndex));
                        } catch (Exception e) {
                            return 0;
                        }
                    }
                });
            }

            for (String key : (ArrayList<String>) alist) {
                if (key.equals(fileName)) {
                    // Keeps the channel, the first of the two stored fields, and puts the new
                    // status after it.
                    fileWriter.write("" + key + "\t" + updateMap.get(key).split("\t")[0] + "\t" + type + "\n");
                } else {
                    fileWriter.write("" + key + "\t" + updateMap.get(key) + "\n");

                }
            }
            fileWriter.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return issuccess;
    }

    /**
     * A cancelled Timer cannot schedule again, so both are nulled and startZipTimer creates new
     * ones.
     */
    public static void stopZipTimer() {
        if (zipTimertask != null) {
            zipTimertask.cancel();
            zipTimertask=null;
        }

        if(zipTimer !=null){
            zipTimer.purge();
            zipTimer.cancel();
            zipTimer = null;
        }

    }

    /**
     * Ticks every second from the moment it is scheduled, adding to waitSecond and refreshing the
     * compress progress text; errors from AlertDialogUtils are only printed.
     */
    private static void startZipTimer() {
        if(zipTimer ==null){
            zipTimer = new Timer();
        }
        if (zipTimertask == null) {
            zipTimertask =  new TimerTask() {
                public void run() {
                    waitSecond = waitSecond + 1;
                    try {
                        AlertDialogUtils.upcircleprogressbar(0, StaticConfig.langMap.get("a020")+compressCurrNum+"/"+compressAllNum+"｜"+waitSecond+"s");
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }
            };
            zipTimer.schedule(zipTimertask, 0, 1000);
        }

    }

    /**
     * Takes one compress entry, zips and checks its session folder, and marks it compress. It then
     * calls itself for the next entry, so stack depth grows with the queue size. When the queue is
     * empty it stops the timer, writes the summary and uploads every compress zip. Failures are
     * counted and the chain continues.
     */
    public void Makezip(BlockingQueue<Map<String, String>> allTaskQueue, Button uploadbtn, Button uploadnumbtn, EditText uploadnum,String mProjectNum) {
        if(!isdialogshow){
            return;
        }
        try {
            String zipfolderpath = "";
            String targetFilePath = "";
            Map compressMap = allTaskQueue.poll();
            if (compressMap != null) {
                compressCurrNum = compressCurrNum + 1;
                try {
                    AlertDialogUtils.upcircleprogressbar(0, StaticConfig.langMap.get("a020")+compressCurrNum+"/"+compressAllNum+"｜"+waitSecond+"s");
                }catch (Exception e){
                    e.printStackTrace();
                }
                String names = "";
                for (Object item : compressMap.keySet()) {
                    names = item.toString();
                    zipfolderpath = fileDir.SESSIONS_DIR + "/" + names;
                    // The map holds one entry; example: key "P7_B2_S3.txt" with channel 2 gives
                    // SESSIONS_DIR/P7_B2_S3.txt as source and ZIP_DIR/P7_B2_S3.txt.2.zip as
                    // target.
                    targetFilePath = fileDir.ZIP_DIR + "/" + (names + "." + compressMap.get(names) + ".zip").trim();
                }
                WarnMassage = WarnMassage + StaticConfig.langMap.get("a091") + names + "\n";
                WarnMassage = WarnMassage + StaticConfig.langMap.get("a190") + "\n";

                WarnAndErrorMassage = WarnAndErrorMassage + StaticConfig.langMap.get("a091") + names + "\n";
                WarnAndErrorMassage = WarnAndErrorMassage + StaticConfig.langMap.get("a190") + "\n";

                try {
                    AlertDialogUtils.setWranmsg(WarnMassage);
                }catch (Exception e){
                    e.printStackTrace();
                }

                stopZipTimer();
                // Restarting the timer per script and then zeroing waitSecond makes the shown
                // seconds count from the start of each script.
                startZipTimer();
                waitSecond=0;
                if(zipfolderpath.equals("")){
                    errorlog.writelog("MakezipMakezip: 压缩失败：文件名为空");
                    WarnMassage = WarnMassage + StaticConfig.langMap.get("a023") + compressCurrNum + "---" + StaticConfig.langMap.get("a021") +"\n";
                    WarnAndErrorMassage = WarnAndErrorMassage + StaticConfig.langMap.get("a023")
                            + compressCurrNum + "---" + StaticConfig.langMap.get("a021") +"\n";
                    compressfailNum = compressfailNum + 1;
                    Makezip(allTaskQueue, uploadbtn, uploadnumbtn, uploadnum, mProjectNum);
                }
                errorlog.writelog("Makezip");
                if (createZip(zipfolderpath, targetFilePath, names)) {
                    // A script is marked compress only after its zip passed the extraction check;
                    // if the task file cannot be updated, the zip stays but the step counts
                    // neither as finished nor as failed.
                    if (changesigntaskfile(names, "compress")) {
                        compressfinishNum = compressfinishNum + 1;
                        Makezip(allTaskQueue, uploadbtn, uploadnumbtn, uploadnum, mProjectNum);
                    } else {
                        WarnMassage = WarnMassage + StaticConfig.langMap.get("a022") + "\n";
                        WarnAndErrorMassage = WarnAndErrorMassage + StaticConfig.langMap.get("a022") + "\n";
                        Makezip(allTaskQueue, uploadbtn, uploadnumbtn, uploadnum, mProjectNum);
                    }
                } else {
                    WarnMassage = WarnMassage + StaticConfig.langMap.get("a023") + compressCurrNum + "---" + StaticConfig.langMap.get("a024") +"\n";
                    WarnAndErrorMassage = WarnAndErrorMassage + StaticConfig.langMap.get("a023") + compressCurrNum + "---" + StaticConfig.langMap.get("a024") +"\n";
                    compressfailNum = compressfailNum + 1;
                    Makezip(allTaskQueue, uploadbtn, uploadnumbtn, uploadnum, mProjectNum);
                }
            } else {
                showdissdialog();
                stopZipTimer();
                WarnMassage = WarnMassage + StaticConfig.langMap.get("a016") + compressfinishNum
                        + "\n" + StaticConfig.langMap.get("a017") + compressfailNum + "\n";
                WarnAndErrorMassage = WarnAndErrorMassage + StaticConfig.langMap.get("a016") + compressfinishNum
                        + "\n" + StaticConfig.langMap.get("a017") + compressfailNum + "\n";

                try {
                    AlertDialogUtils.setWranmsg(WarnMassage);
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Uploads every compress entry in the task file, including zips left from earlier
                // runs, not only those made in this run.
                Map updataList = getUpdataList(mProjectNum);
                if (updataList.size() > 0) {
                    uploadAllNum = updataList.size();
                    try {
                        AlertDialogUtils.upcircleprogressbar(0, StaticConfig.langMap.get("a015"));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    final BlockingQueue<Map<String, String>> allTaskQueue1 = getTaskQueue(updataList);
                    uploadfiles(allTaskQueue1, uploadbtn, uploadnumbtn, uploadnum, mProjectNum);
                }else{
                    WarnMassage = WarnMassage + StaticConfig.langMap.get("a019") + "\n";
                    WarnAndErrorMassage = WarnAndErrorMassage + StaticConfig.langMap.get("a019") + "\n";
                }
                errorlog.writelog("Makezip"+WarnMassage);
                showsharedialog();
            }
        }catch (Exception e){
            e.printStackTrace();
            errorlog.writelog("beforeMakezip---"+e);
            // Any exception counts as one failed compression and the chain moves on to the next
            // queue entry.
            WarnMassage = WarnMassage + StaticConfig.langMap.get("a023") + compressCurrNum + "---"+StaticConfig.langMap.get("a024") +"\n";
            WarnAndErrorMassage = WarnAndErrorMassage + StaticConfig.langMap.get("a023") + compressCurrNum + "---"+StaticConfig.langMap.get("a024") +"\n";
            compressfailNum = compressfailNum + 1;
            Makezip(allTaskQueue, uploadbtn, uploadnumbtn, uploadnum, mProjectNum);
        }

    }

    /**
     * Moves every file from LOG_DIR into a log subfolder of the session, which leaves LOG_DIR
     * empty for the next session.
     */
    private void moveLogfiles(String path) {
        File logfiledir = new File(path+"/log");
        if(!logfiledir.exists()){
            logfiledir.mkdir();
        }
        File filesdir = new File(fileDir.LOG_DIR + "/");
        if(filesdir.exists()){
            File[] filelist = filesdir.listFiles();
            if(filelist!=null && filelist.length > 0) {
                for (File file : filelist) {
                    file.renameTo(new File(logfiledir + "/" + file.getName()));
                }
            }
        }
    }

    /**
     * Copies in 1 KB chunks. A missing source makes it throw, and createZip catches that for both
     * the script copy and the image copies.
     */
    private static void copyFile(File source, File dest) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(source);
            os = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        } finally {
            is.close();
            os.close();
        }
    }

    /**
     * Collects the regular files under baseDir at any depth. A directory that cannot be listed
     * gives a null array and throws NullPointerException.
     */
    private List getSubFiles(File baseDir) {
        List filelist = new ArrayList();
        File[] files = baseDir.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                filelist.add(files[i]);
            }
            if (files[i].isDirectory()) {
                List files2 = getSubFiles(files[i]);
                filelist.addAll(files2);
            }
        }
        return filelist;
    }

    /**
     * Builds the path of a file relative to baseDir. Example: base "/a/s" and file
     * "/a/s/log/x.txt" give "log/x.txt". If base is not an ancestor, the walk reaches the root,
     * whose empty name yields the full path "/x/y.txt" for "/x/y.txt".
     */
    private String getAbsFileName(String baseDir, File realFileName) {
        File real = realFileName;
        File base = new File(baseDir);
        String ret = real.getName();
        while (true) {
            real = real.getParentFile();
            if (real == null) {
                break;
            }
            if (real.equals(base)) {
                break;
            } else {
                ret = real.getName() + "/" + ret;
            }
        }
        return ret;
    }

    /**
     * Writes every file under folderPath into one zip, each entry named by its path relative to
     * the folder; returns false without writing when the folder does not exist.
     */
    private boolean createTempZip(String folderPath, String filePath) throws Exception {
        ZipOutputStream zos;
        File Folder = new File(folderPath);
        if (Folder.exists()) {
            List fileList = getSubFiles(new File(folderPath));
            zos = new ZipOutputStream(new FileOutputStream(filePath));
            ZipEntry ze;
            byte[] buf = new byte[1024];
            for (int i = 0; i < fileList.size(); i++) {
                File file = (File) fileList.get(i);
                System.out.println("Adding: " + file.getPath() + "\n" + file.getName());
                errorlog.writelog("Adding: " + file.toString());
                ze = new ZipEntry(getAbsFileName(folderPath, file));
                ze.setSize(file.length());
                ze.setTime(file.lastModified());
                zos.putNextEntry(ze);
                InputStream is = new BufferedInputStream(new FileInputStream(file));
                int readLen;
                while ((readLen = is.read(buf, 0, 1024)) != -1) {
                    zos.write(buf, 0, readLen);
                }
                is.close();
            }
            zos.close();
            return true;
        }
        return false;
    }

    /**
     * Copies the script text into the session folder, requires at least four non-log, non-image
     * files, copies matching images, and checks the audio header. It then moves the logs in, zips
     * the log folder to log.zip and the whole session folder to filePath, and accepts the result
     * only if extraction matches the recorded sizes.
     */
    private boolean createZip(String folderPath, String filePath, String indexname) throws Exception {
        errorlog.writelog("createZip: into---"+folderPath);
        File folderObject = new File(folderPath);

        try {
            copyFile(new File(fileDir.SCRIPTS_DIR + "/" + indexname),
                    new File(folderPath + "/" + indexname));
        } catch (Exception ex) {
            ex.printStackTrace();
            errorlog.writelog("copyFile---" + fileDir.DIR + "---拷贝文件失败");
        }

        if (folderObject.exists()) {

            getSubFiles(new File(folderPath));
            File[] files = folderObject.listFiles();
            // Sizes of the session files (logs and images excluded), used to verify the zip
            Map<String, Long> folderMap = new HashMap<>();
            for (int i = 0; i < files.length; i++) {

                String fileTemp = files[i].getName();
                String suffix = fileTemp.substring(fileTemp.lastIndexOf(".") + 1);
                long size = files[i].length();

                // Any name containing "log" is excluded, which already covers the first clause,
                // and png or jpg files are excluded in any case. Example: "log.zip" is excluded,
                // "P7_B2_S3.wav" is kept.
                if (suffix.equals("txt") && fileTemp.contains("log") || fileTemp.contains("log") || suffix.toLowerCase().equals("png") || suffix.toLowerCase().equals("jpg")) {

                } else {
                    folderMap.put(fileTemp, size);
                }
            }
            // Counts only top-level files. For example, the copied script plus the .xml, .seg and
            // .wav files that checkrecordingfile looks for make four.
            if(folderMap.size()<4){
                WarnMassage = WarnMassage+"count<4\n";
                StaticConfig.iscompresserror=true;
                return false;
            }

            try {
                // Images whose names contain the script name without its extension are copied in;
                // copy errors are logged and do not stop the zip.
                if(checkImageDir(indexname.substring(0, indexname.lastIndexOf(".")))){
                    for(int m = 0; m<imagesName.size();m++){
                        copyFile(new File(fileDir.IMAGES_DIR + imagesName.get(m)),
                                new File(folderPath + "/" + imagesName.get(m)));
                    }
                }
            } catch (Exception ex) {
                errorlog.writelog("copyFile---" + fileDir.IMAGES_DIR + "---拷贝文件失败");
            }

            // Asks Utils.isWriteHeader about the session that SessionManager holds under this
            // script name; a false result fails the script without setting iscompresserror.
            if(!Utils.isWriteHeader(SessionManager.getInstance().getSession(indexname))){
                WarnMassage = WarnMassage+"audio header error\n";
                WarnAndErrorMassage = WarnAndErrorMassage+"audio header error\n";
                errorlog.writelog("音频头文件问题");
                return false;
            }
            moveLogfiles(folderPath);
            File logdir = new File(folderPath + "/log");
            File outzipfile = new File(folderPath + "/log.zip");
            // log.zip is written into the session folder before that folder itself is zipped.
            ZipUtils.ZipFolder(logdir.toString(), outzipfile.toString());
            ZipUtils.ZipFolder(folderPath, filePath);

            // Passes the sizes taken before the images and logs were added, and unzipFile skips
            // those kinds of files in the same way.
            if (unzipFile(filePath,folderMap)) {
                Log.d("createZip", "createZip: zip"+ "---" + "true");
                errorlog.writelog("reateZip: zip"+ "---" + "true");
                StaticConfig.iscompresserror=false;
                return true;
                }
                else
                {
                    Log.d("createZip", "createZip: zip"+ "---" + "false");
                    WarnMassage = WarnMassage+"zip error\n";
                    WarnAndErrorMassage = WarnAndErrorMassage+"zip error\n";
                    StaticConfig.iscompresserror=true;
                    return false;
                }

        } else {
            errorlog.writelog("createZip: 文件不存在");
            WarnMassage = WarnMassage+"folderObject is not exist\n";
            WarnAndErrorMassage = WarnAndErrorMassage+"folderObject is not exist\n";
            errorlog.writelog("folderObject is not exist\n");
            return false;
        }
    }

    /**
     * Resets imagesName on every call and fills it with IMAGES_DIR names containing the given
     * text; listing errors leave it empty, so the result is false.
     */
    private boolean checkImageDir(String indexname){
        File folderObject = new File(fileDir.IMAGES_DIR);
        imagesName = new ArrayList();
        if(folderObject.exists()) {
            try {
                File[] imagefiles = folderObject.listFiles();
                for (int i = 0; i < imagefiles.length; i++) {
                    String image = imagefiles[i].getName();
                    if(image.contains(indexname)){
                        imagesName.add(image);
                    }
                }
            }catch (Exception e){

            }
        }
        return imagesName.size()>0?true:false;
    }

    // Extracts the zip into a scratch folder and compares file sizes with the source folder
    private boolean unzipFile(String zipFilePath, Map<String, Long> folderMap) {
        FileInputStream fis;
        try{
            errorlog.writelog("unzipFile 开始解压的文件： "+zipFilePath+"\n"+"解压的目标路径："+"unziptest");
            File f = new File(fileDir.DIR + "unziptest");
            File unziptestdir = new File(fileDir.DIR + "unziptest");
            // The scratch folder is cleared first so files from an earlier check cannot make a bad
            // zip pass.
            unzipDeleter.DeleteFolder(f.toString());
            if (!f.exists()) {
                f.mkdirs();
            }
            fis =new FileInputStream(zipFilePath);
            ZipInputStream zis= new ZipInputStream(fis);
            ZipEntry ze = zis.getNextEntry();
            byte[] buf = new byte[1024*1024*1];
            int len = -1;
            while (ze != null){
                if(ze.isDirectory()) {

                }else{
                    String fileName = ze.getName();
                    // Entries are flattened to their base names, so files with the same name in
                    // different zip folders overwrite each other; only top-level names are
                    // compared later.
                    fileName =fileName.substring(fileName.lastIndexOf("/")+1);
                    File newFile = new File(fileDir.DIR + "unziptest" + File.separator + fileName);

                    newFile.createNewFile();
                    FileOutputStream output = new FileOutputStream(newFile);
                    while ((len = zis.read(buf)) > 0) {
                        output.write(buf,0,len);
                    }
                    output.close();
                }

                ze = zis.getNextEntry();
            }
            zis.close();
            errorlog.writelog("unzipFile 解压完成");

            File filesdir = new File(fileDir.DIR + "unziptest");
            if (filesdir.exists()) {
                File[] filelist = filesdir.listFiles();
                String filename="";
                Map folderUntzipMap = new HashMap();
                for (int i = 0; i < filelist.length; i++) {
                    filename = filelist[i].getName();
                    String suffix = filename.substring(filename.lastIndexOf(".") + 1);

                    long size = filelist[i].length();

                    // Uses the same exclusion rule as createZip, so logs and images play no part
                    // in the size comparison.
                    if (suffix.equals("txt") && filename.contains("log") || filename.contains("log") || suffix.toLowerCase().equals("png") || suffix.toLowerCase().equals("jpg")) {

                    } else {
                        folderUntzipMap.put(filename, size);
                    }
                }
                errorlog.writelog("unzipFile files length"+folderUntzipMap);
                errorlog.writelog("zipFiles"+folderMap);
                
                boolean zipBoolean = true;
                // Every source file must be present with exactly the same length; extra extracted
                // files are ignored. Example: source wav of 1,048,620 bytes passes only if the
                // extracted copy is also 1,048,620 bytes.
                for (Object key : folderMap.keySet()) {
                    if (folderUntzipMap.containsKey(key) && (long)folderMap.get(key) == (long)folderUntzipMap.get(key)) {

                    } else {
                        zipBoolean = false;
                        break;
                    }
                }
                // The scratch folder is removed after a match, but after a mismatch it is left
                // until the next call clears it.
                if (zipBoolean){
                    unzipDeleter.DeleteFolder(unziptestdir.toString());
                    return true;
                }else {
                    return false;
                }
            }else{
                errorlog.writelog("unzip 文件夹不存在");
                unzipDeleter.DeleteFolder(unziptestdir.toString());
                return false;
            }
        }catch (Exception e){
            errorlog.writelog("unzipFile---error---"+e);
            File unziptestdir = new File(fileDir.DIR + "unziptest");
            unzipDeleter.DeleteFolder(unziptestdir.toString());
            return false;
        }

    }

    // Character substitution table used to encode the upload receipt
    private static Map<String, String> buildDic() {
        // The character at each index of the first string maps to the character at the same index
        // of the second string; the loop length comes from the first string.
        String orignalStr = "1234567890qwertyuiopasdfghjklzxcvbnm._+-QWERTYUIOPASDFGHJKLZXCVBNM";
        String expectStr = "zxcvbnmasdfghjklqwertyuiopASDFGHJKLPOIUYTREWQZXCVBNM0987654321-_+.";
        Map<String, String> buildDic = new HashMap<String, String>();
        for (int i = 0; i < orignalStr.length(); i++) {
            buildDic.put(String.valueOf(orignalStr.charAt(i)),
                    String.valueOf(expectStr.charAt(i)));
        }
        return buildDic;
    }

    /**
     * Replaces each character through the table. A character missing from the table appends the
     * four letters "null", because StringBuilder.append does that with a null String.
     */
    private static String encryDic(String text) {
        Map<String, String> buildDic = buildDic();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            String string = String.valueOf(text.charAt(i));
            string = buildDic.get(string);
            sb.append(string);
        }
        return sb.toString();
    }

    /**
     * Reverse lookup by scanning every entry's value for each character; characters matching no
     * value are dropped.
     */
    private static String decryDic(String encryText) {
        Map<String, String> buildDic = buildDic();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < encryText.length(); i++) {
            String string = String.valueOf(encryText.charAt(i));
            for (Map.Entry<String, String> en : buildDic.entrySet()) {
                String value = en.getValue();
                if (value.equals(string)) {
                    sb.append(en.getKey());
                }
            }
        }
        return sb.toString();
    }

    /**
     * Project number to "batch_sessions" prefix text, filled by getencryfileString and read by
     * getuploadnumhash; onResume clears it.
     */
    private Map<String,String> textNumList=new HashMap<>();
    /**
     * For every uploaded line whose zip still exists, appends "script+zipSize+redo+". Example:
     * "P7_B2_S3.txt\t2\tuploaded" with a 2048-byte zip and redo 1 gives "P7_B2_S3.txt+2048+1+".
     * Project, speaker, user name, version, model and system version follow, joined by plus signs,
     * and all spaces are removed. It stays empty when nothing was uploaded.
     */
    private String getencryfileString(String ProjectNum){
        String resultTest="";
        File uploadedFile = new File(fileDir.USERTASK_DIR + "/" + StaticConfig.speakeruid + "_" + ProjectNum + "_uploaded.txt");
        File endFile = new File(fileDir.USERTASK_DIR + "/" + StaticConfig.speakeruid + "_" + ProjectNum + "_end.txt");
        File startFile = new File(fileDir.USERTASK_DIR + "/" + StaticConfig.speakeruid + "_" + ProjectNum + "_start.txt");
        String filename = ProjectTryUseUtil.checkuasetaskfile(startFile, endFile, uploadedFile);

        if(filename == null || filename.length() == 0){
            return resultTest;
        }

        String line="";
        try {
            String[] linetextArr;
            FileReader Fr = new FileReader(filename);
            BufferedReader br = new BufferedReader(Fr);

            String textnum="";
            while ((line = br.readLine()) != null) {
                linetextArr = line.trim().split("\t");
                // The second underscore field of the script name is its batch, which goes into
                // the receipt prefix.
                String batchname = linetextArr[0].split("_")[1];
                // The batch is taken for every line before the status check, so a script name
                // without a second underscore field throws and the outer catch returns the partial
                // text.
                if (linetextArr[2].equals("uploaded")) {
                    File uploadedzipfile = new File(fileDir.ZIP_DIR + "/" + linetextArr[0] + "." + linetextArr[1] + ".zip");
                    if (uploadedzipfile.exists()) {
                        String ScriptName = linetextArr[0];
                        // Example: "P7_B2_S3.txt" gives project "P7", which selects that project's
                        // redo file.
                        String projectNo = ScriptName.substring(0, ScriptName.indexOf("_"));
                        String redoNum = getRedoNum(linetextArr[0], projectNo);
                        try{
                            // Example: "P7_B2_S3.txt" with redo 1 appends "S3+1+", and textNumList
                            // then maps "P7" to "B2_S3+1+"; each later uploaded line extends the
                            // same text.
                            textnum+=linetextArr[0].split("_")[2].split("\\.")[0]+"+"+redoNum+"+";
                            textNumList.put(linetextArr[0].split("_")[0],batchname+"_"+textnum);
                        }catch (Exception e){
                        }
                        resultTest += linetextArr[0] + "+" + uploadedzipfile.length() + "+" + redoNum + "+";
                    }
                }
            }
            if(!resultTest.equals("")){
                resultTest+=ProjectNum+"+"+ StaticConfig.speakeruid+"+"+StaticConfig.usernametemp+"+"+StaticConfig.personSystemVersion+StaticConfig.areaVerson+"_"+StaticConfig.packageVERSION
                        +"+"+ StaticConfig.systemModel+"+"+StaticConfig.systemVersion;
                resultTest = resultTest.replaceAll(" ", "");
                Log.d("requestStr", resultTest);
                errorlog.writelog("requestStr"+resultTest);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return resultTest;
    }

    /**
     * Reads CONFIGDIR/uid_project_redo.txt, with lines of script name and count separated by a
     * tab. The first matching line's count is returned; a missing file, no match or a read error
     * gives "0".
     */
    private String getRedoNum(String scriptName, String projectNo) {
        File signtaskfile = new File(fileDir.CONFIGDIR + "/"+StaticConfig.speakeruid +"_"+ projectNo + "_redo.txt");
        String redoNum ="";
        if (signtaskfile.exists()) {

            FileReader Fr = null;
            BufferedReader br = null;
            String line = "";
            try {
                Fr = new FileReader(signtaskfile);
                br = new BufferedReader(Fr);
                String[] linetextArr;
                while ((line = br.readLine()) != null) {
                    linetextArr = line.trim().split("\t");
                    if(scriptName.equals(linetextArr[0])){
                        redoNum = linetextArr[1];
                        return redoNum;
                    }
                }
            } catch (IOException e) {

            }
        }
        return "0";
    }

    /**
     * Encodes the receipt and, when textNumList holds the project, prefixes it. Example:
     * "B2_S3+1+" splits at "_" into "[B2][S3+1+]@" before the encoded text. If the lookup fails,
     * the exception is swallowed and the result has no prefix.
     */
    private String getuploadnumhash(String ProjectNum){
        String encrayResult=getencryfileString(ProjectNum);
        encrayResult=encryDic(encrayResult);

        decryDic(encrayResult);
        try{
            if(!encrayResult.equals("")){
                String [] s=textNumList.get(ProjectNum).split("_");
                encrayResult = "["+s[0]+"]"+"["+s[1]+"]"+"@"+encrayResult;
            }
        }catch (Exception e){
        }
        return encrayResult;
    }

    /**
     * One upload step per call: takes the next zip and hands it to uploadclick, whose callbacks
     * call back here. On an empty queue it checks whether the end file became fully uploaded, or
     * whether every name from checkEndFileLineToUploaded is uploaded in the start file. In that
     * case it shows the receipt, enables the receipt button, marks the upload button finished and
     * reloads the list.
     */
    private void uploadfiles(BlockingQueue<Map<String, String>> allTaskQueue,Button uploadbtn,
                             Button uploadnumbtn, EditText uploadnum,String mProjectNum){
        if(!isdialogshow){
            return;
        }
        Map updateMap = allTaskQueue.poll();
        if (updateMap == null) {
            showsharedialog();
            // Returns false when there is no end file, so projects still on their start file take
            // the second branch.
            if(changeendfiletouploaded(mProjectNum)){
                WarnMassage = WarnMassage +StaticConfig.langMap.get("a025")+"\n";
                WarnAndErrorMassage = WarnAndErrorMassage +StaticConfig.langMap.get("a025")+"\n";
                if(checkLocalfinishProject(mProjectNum)){
                    try{
                        AlertDialogUtils.upcircleprogressbar(0,StaticConfig.langMap.get("a030"));
                        String hashnum = getuploadnumhash(mProjectNum);
                        postTextchange(uploadnum,hashnum, 7);
                        postbtnchange(uploadnumbtn, true, 4);
                        postbtnchange(uploadbtn, false, 5);
                        dissdialog();
                        initListview();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    dissdialog();
                }
            }else {
                File filename = new File(fileDir.USERTASK_DIR + "/" + StaticConfig.speakeruid + "_" + mProjectNum + "_start.txt");
                if (filename.exists()) {
                    Map statusMap = new HashMap();
                    FileReader Fr = null;
                    BufferedReader br = null;
                    String line = "";
                    try {
                        Fr = new FileReader(filename);
                        br = new BufferedReader(Fr);
                        while ((line = br.readLine()) != null) {
                            String[] linetextArr = line.trim().split("\t");
                            statusMap.put(linetextArr[0].trim(), linetextArr[2]);
                        }
                    } catch (Exception e) {
                    }

                    boolean uploadflag = true;
                    for (int i = 0; i < checkEndFileLineToUploaded.size(); i++) {
                        Object key = checkEndFileLineToUploaded.get(i);
                        if(!statusMap.get(key).equals("uploaded")){
                            uploadflag = false;
                        }
                    }
                    if(uploadflag){
                        WarnMassage = WarnMassage +StaticConfig.langMap.get("a025")+"\n";
                        WarnAndErrorMassage = WarnAndErrorMassage +StaticConfig.langMap.get("a025")+"\n";
                        try {
                            AlertDialogUtils.upcircleprogressbar(0, StaticConfig.langMap.get("a030"));
                            String hashnum = getuploadnumhash(mProjectNum);
                            postTextchange(uploadnum, hashnum, 7);
                            postbtnchange(uploadnumbtn, true, 4);
                            postbtnchange(uploadbtn, false, 5);
                            dissdialog();
                            initListview();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        dissdialog();
                    }else {
                        WarnMassage = WarnMassage +StaticConfig.langMap.get("a026")+"\n";
                        WarnAndErrorMassage = WarnAndErrorMassage +StaticConfig.langMap.get("a026")+"\n";
                    }
                }
            }
            // The counters are appended to WarnMassage only; the shorter buffer does not get this
            // summary.
            WarnMassage = WarnMassage +StaticConfig.langMap.get("a027") + uploadfinishNum+"\n"+StaticConfig.langMap.get("a028") + uploadfailNum+"\n";
            try {
                AlertDialogUtils.upcircleprogressbar(0,StaticConfig.langMap.get("a029"));
                AlertDialogUtils.setWranmsg(WarnMassage);
            }catch (Exception e){
                e.printStackTrace();
            }
            return;
        } else {
            uploadCurrNum = uploadCurrNum+1;
            try {
                AlertDialogUtils.upcircleprogressbar(0, StaticConfig.langMap.get("a031")+uploadCurrNum+"/"+uploadAllNum);
            }catch (Exception e){
                e.printStackTrace();
            }
            String zipfilepath = "";
            String names = "";
            for (Object item : updateMap.keySet()) {
                names = item.toString();
            }

            WarnMassage = WarnMassage +StaticConfig.langMap.get("a032")+names+"\n";
            WarnAndErrorMassage = WarnAndErrorMassage +StaticConfig.langMap.get("a032")+names+"\n";
            try {
                AlertDialogUtils.setWranmsg(WarnMassage);
            }catch (Exception e){
                e.printStackTrace();
            }
            // Example: key "P7_B2_S3.txt.2.zip" becomes ZIP_DIR/P7_B2_S3.txt.2.zip.
            zipfilepath=fileDir.ZIP_DIR+"/"+names;

            if(names.equals("")){
                WarnMassage = WarnMassage + StaticConfig.langMap.get("a023") + uploadCurrNum + "---" + StaticConfig.langMap.get("a033") +"\n";
                WarnAndErrorMassage = WarnAndErrorMassage + StaticConfig.langMap.get("a023") + uploadCurrNum + "---" + StaticConfig.langMap.get("a033") +"\n";
                uploadclick("",allTaskQueue,uploadbtn,uploadnumbtn,uploadnum,mProjectNum);
            }
            uploadclick(zipfilepath,allTaskQueue,uploadbtn,uploadnumbtn,uploadnum,mProjectNum);

        }
    }

    private Timer timer = null;
    private TimerTask task = null;
    private int timeTag = 0;
    /**
     * Each stall detected by the timer adds 15; any progress callback resets it to zero.
     */
    public void setTimeTag(boolean type){
        if(type) {
            timeTag = timeTag + 1*15;
        }else{
            timeTag=0;
        }
    }
    /**
     * Progress in 360ths of the file, as sent to the circular progress bar, not bytes.
     */
    private int uploadedSize = 0, lastUploadedSize = 0;

    // Aborts the upload connection when no progress was made within 15 minutes
    private void startTimer(){
        // Starts counting from zero per zip; the first check runs 15 minutes after the upload
        // starts, then every 15 minutes.
        uploadedSize = 0;
        lastUploadedSize = 0;
        if (timer == null) {
            // A daemon Timer, so its thread does not keep the process alive.
            timer = new Timer(true);
        }
        if (task == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    // Progress in 360ths means a 360 MB zip must advance at least about 1 MB per
                    // 15-minute window. Otherwise the timer stops itself and calls
                    // FileUploader.dissupconn.
                    if (uploadedSize-lastUploadedSize>0){
                        lastUploadedSize = uploadedSize;
                        errorlog.writelog("upload startTimer");
                    }else{
                        setTimeTag(true);
                        errorlog.writelog("onPause startTimer");
                        stopTimer();
                        FileUploader.dissupconn();
                    }
                }
            };
            timer.schedule(task, 1000 * 15 * 60,1000 * 15 * 60);
        }
    }

    /**
     * Called from both onFinish and onFail, so no stall check can fire after a zip's upload has
     * ended.
     */
    private void stopTimer() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }
    
    /**
     * Pads the MD5 string to 32 characters and asks the server through CheckProfile; only a
     * positive answer leads to UploadProfile. Empty paths and missing files count as failures and
     * continue the queue through uploadfiles.
     */
    private  void BreakpointUploadclick(final String uploadzipfilepath,final BlockingQueue<Map<String, String>> allTaskQueue,
                         final Button uploadbtn, final Button uploadnumbtn, final EditText uploadnum,final String mProjectNum){
        if(uploadzipfilepath.equals("")){
            uploadfailNum=uploadfailNum+1;
            uploadfiles(allTaskQueue,uploadbtn,uploadnumbtn,uploadnum,mProjectNum);
        }else{
            File uploadzipfile = new File(uploadzipfilepath);
            if(!uploadzipfile.exists()){
                WarnMassage = WarnMassage +StaticConfig.langMap.get("a019")+"\n";
                WarnAndErrorMassage = WarnAndErrorMassage +StaticConfig.langMap.get("a019")+"\n";
                uploadfailNum=uploadfailNum+1;
                uploadfiles(allTaskQueue,uploadbtn,uploadnumbtn,uploadnum,mProjectNum);
            }else {
                MD5tools md5tools=new MD5tools();

                String md5str=md5tools.runMD5tool(uploadzipfilepath);
                int cl=md5str.length();
                // Left-pads with '0' up to 32 characters; for example a 30-character result gets
                // two zeros.
                for(int i=0;i<32-cl;i++){
                    md5str ="0"+ md5str;
                }
                final String finalMD5str = md5str;
                // Splits at every dot, so "P7_B2_S3.txt.2.zip" gives "P7_B2_S3" and the script
                // name sent is "P7_B2_S3.txt".
                final String[] ss = uploadzipfile.getName().split("\\.");

                netWorkModle.CheckProfile(StaticConfig.ProjectNUM,StaticConfig.speakeruid,uploadzipfile.getName(), finalMD5str,ss[0]+".txt").subscribe(new Consumer<ResponseBean>() {
                    @Override
                    public void accept(ResponseBean responseBean) throws Exception {
                        if (responseBean.isResult()){
                            UploadProfile(uploadzipfilepath,allTaskQueue,uploadbtn,uploadnumbtn,uploadnum,mProjectNum, finalMD5str);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
            }
        }
    }

    /**
     * Sends the profile record; the response result is read but nothing depends on it, and errors
     * are only printed.
     */
    private void UploadProfile(String uploadzipfilepath,BlockingQueue<Map<String, String>> allTaskQueue, Button uploadbtn,
                               Button uploadnumbtn, EditText uploadnum, String mProjectNum, String md5str){
        final File uploadzipfile = new File(uploadzipfilepath);
        String[] ss = uploadzipfile.getName().split("\\.");

        netWorkModle.UploadProfile(StaticConfig.ProjectNUM,StaticConfig.speakeruid,uploadzipfile.getName(), md5str,ss[0]+".txt").subscribe(new Consumer<ResponseBean>() {
            @Override
            public void accept(ResponseBean responseBean) throws Exception {
                responseBean.isResult();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Uploads one zip with MD5, script name, project and speaker, both in the query string and as
     * parameters. A missing path or file counts as a failure and continues the queue. Every
     * outcome of the callbacks calls uploadfiles for the next zip, except onFail once the dialog
     * has been closed.
     */
    private void uploadclick(final String uploadzipfilepath,final BlockingQueue<Map<String, String>> allTaskQueue,
                             final Button uploadbtn, final Button uploadnumbtn, final EditText uploadnum,final String mProjectNum) {
        if (uploadzipfilepath.equals("")) {
            uploadfailNum = uploadfailNum + 1;
            uploadfiles(allTaskQueue,uploadbtn,uploadnumbtn,uploadnum,mProjectNum);
        } else {
            final File uploadzipfile = new File(uploadzipfilepath);
            if(!uploadzipfile.exists()){
                WarnMassage = WarnMassage +StaticConfig.langMap.get("a019")+"\n";
                WarnAndErrorMassage = WarnAndErrorMassage +StaticConfig.langMap.get("a019")+"\n";
                uploadfailNum=uploadfailNum+1;
                uploadfiles(allTaskQueue,uploadbtn,uploadnumbtn,uploadnum,mProjectNum);
            }else {

                MD5tools md5tools = new MD5tools();

                String md5str = md5tools.runMD5tool(uploadzipfilepath);
                int cl = md5str.length();
                for (int i = 0; i < 32 - cl; i++) {
                    md5str = "0" + md5str;
                }
                Map<String, String> parms = new HashMap<>();
                parms.put("ProjectNo", StaticConfig.ProjectNUM);
                parms.put("ZipName", uploadzipfile.getName());
                parms.put("Md5", md5str);
                String[] ScriptName = uploadzipfile.getName().split("\\.");
                parms.put("ScriptName", ScriptName[0] + ".txt");
                parms.put("Uid", StaticConfig.speakeruid);

                final String finalMd5str = md5str;

                // The stall timer must run before the upload starts, and both onFinish and onFail
                // stop it.
                startTimer();
                FileUploader.upload(StaticConfig.verurl+"api/AsrFile/Upload?ProjectNo="+StaticConfig.ProjectNUM+"&ZipName="+uploadzipfile.getName()
                        +"&Md5="+finalMd5str+"&ScriptName="+ScriptName[0]+".txt&Uid="+StaticConfig.speakeruid, uploadzipfile, parms, new FileUploader.FileUploadListener() {
                    @Override
                    public void onProgress(long progress, double percent) {
                        setTimeTag(false);
                        // percent is a fraction of the file. Example: 0.25 gives 90 of 360;
                        // 90*100/360 rounded to two places with mode 4 (ROUND_HALF_UP) shows 25.0
                        // percent.
                        final int progress1 = (int)(percent*360);
                        uploadedSize = progress1;
                        try {
                            double showpro = (new BigDecimal(Double.toString(progress1 * 100)).divide(new BigDecimal(Double.toString(360)), 2, 4)).doubleValue();
                            AlertDialogUtils.upcircleprogressbar(progress1, StaticConfig.langMap.get("a034")+uploadCurrNum+"/"+uploadAllNum+"："+showpro+"%");

                            // 100 is shown only once progress reaches the full 360; the a192 line
                            // is added each time a callback reports it.
                            if (showpro==100){
                                WarnMassage = WarnMassage +StaticConfig.langMap.get("a192")+"\n";
                                WarnAndErrorMassage = WarnAndErrorMassage +StaticConfig.langMap.get("a192")+"\n";
                                try {
                                    AlertDialogUtils.setWranmsg(WarnMassage);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish(int statusCode, String response, Map<String, List<String>> headers, String resultBody) {
                        File redoSignFile = new File(fileDir.CONFIGDIR + "/"+StaticConfig.speakeruid+"_"+mProjectNum+"_redo.txt");
                        stopTimer();
                        // HTTP 200 alone is not enough; the JSON code must be "0", result must be
                        // true and the reported fileSize must equal the local zip length.
                        if (statusCode==200){
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.getString("code");
                                if (code.equals("0")) {
                                    FileReader Fr = null;
                                    BufferedReader br = null;
                                    String line = "";
                                    // Increase the redo counter of the uploaded script
                                    try {
                                        // A missing redo file throws FileNotFoundException, which
                                        // is swallowed here, so no counter is created and the
                                        // upload result is still evaluated. Example:
                                        // "P7_B2_S3.txt\t1" is rewritten as "P7_B2_S3.txt\t2".
                                        Fr = new FileReader(redoSignFile);
                                        br = new BufferedReader(Fr);
                                        Map<String,String> redoSignMap = new HashMap<>();
                                        String[] linetextArr;
                                        while ((line = br.readLine()) != null) {
                                            linetextArr = line.trim().split("\t");
                                            redoSignMap.put(linetextArr[0].trim(), linetextArr[1]);
                                        }
                                        FileWriter fileWriter1 = new FileWriter(redoSignFile, false);
                                        ArrayList list = new ArrayList();
                                        for (String key : redoSignMap.keySet()) {
                                            list.add(key);
                                        }
                                        if (list.size() > 1) {
                                            Collections.sort(list,new Comparator<String>() {
                                                @Override
                                                public int compare(String o1, String o2) {
                                                    int num1 = extractNumberAfterS(o1);
                                                    int num2 = extractNumberAfterS(o2);
                                                    if (num1 != num2) {
                                                        return Integer.compare(num1, num2);
                                                    } else {
                                                        return o1.compareTo(o2);
                                                    }
                                                }
                                                private int extractNumberAfterS(String s) {
                                                    try {
                                                        int startIndex = s.lastIndexOf("_S");
                                                        if (startIndex == -1) {
                                                            return 0;
                                                        }
                                                        startIndex += 2;
                                                        int endIndex = s.lastIndexOf(".txt");
                                                        return Integer.parseInt(s.substring(startIndex, endIndex));
                                                    } catch (Exception e) {
                                                        return 0;
                                                    }
                                                }
                                            });
                                        }
                                        for (String key : (ArrayList<String>) list) {
                                            if (key.equals(ScriptName[0] + ".txt")) {
                                                // A non-numeric count throws NumberFormatException,
                                                // which is not an IOException, so it reaches the
                                                // outer catch and the zip counts as failed.
                                                fileWriter1.write("" + key + "\t" + (Integer.parseInt(redoSignMap.get(key)) + 1) + "\n");
                                            } else {
                                                fileWriter1.write("" + key + "\t" + redoSignMap.get(key) + "\n");
                                            }
                                        }
                                        fileWriter1.close();
                                    } catch (IOException e) {
                                    }
                                    boolean flags = false;
                                    // A response without "result" or "fileSize" throws
                                    // JSONException, handled by the outer catch as a failure with
                                    // the a080 text.
                                    flags = jsonObject.getBoolean("result");
                                    long datalen = 0;
                                    if (flags) {
                                        datalen = jsonObject.getLong("fileSize");
                                        if (uploadzipfile.length() == datalen) {
                                            String[] ScriptName = uploadzipfile.getName().split("\\.");
                                            // Only after the server confirmed the full size does
                                            // the script become uploaded in the current project's
                                            // task file.
                                            boolean issucc = changesigntaskfile(ScriptName[0] + ".txt", "uploaded");
                                            if (issucc) {
                                                WarnMassage = WarnMassage +StaticConfig.langMap.get("a030") +"\n"+ resultBody+"\n";
                                                WarnAndErrorMassage = WarnAndErrorMassage +StaticConfig.langMap.get("a030") +"\n";

                                                uploadfinishNum = uploadfinishNum + 1;
                                                uploadfiles(allTaskQueue, uploadbtn, uploadnumbtn, uploadnum, mProjectNum);
                                            }else{
                                                WarnMassage = WarnMassage +StaticConfig.langMap.get("a035")+"\n"+resultBody+"\n";
                                                WarnAndErrorMassage = WarnAndErrorMassage +StaticConfig.langMap.get("a035")+"\n";
                                                uploadfailNum = uploadfailNum + 1;
                                                uploadfiles(allTaskQueue, uploadbtn, uploadnumbtn, uploadnum, mProjectNum);
                                            }

                                        } else {
                                            WarnMassage = WarnMassage +StaticConfig.langMap.get("a036")+"\n"+resultBody+"\n";
                                            WarnAndErrorMassage = WarnAndErrorMassage +StaticConfig.langMap.get("a036")+"\n";
                                            uploadfailNum = uploadfailNum + 1;
                                            uploadfiles(allTaskQueue, uploadbtn, uploadnumbtn, uploadnum, mProjectNum);
                                        }

                                    } else {
                                        // This branch replaces both message buffers with the
                                        // server's message instead of appending to them.
                                        WarnMassage = jsonObject.getString("message") + "\n"+resultBody+"\n";
                                        WarnAndErrorMassage = jsonObject.getString("message") + "\n";
                                        uploadfailNum = uploadfailNum + 1;
                                        uploadfiles(allTaskQueue, uploadbtn, uploadnumbtn, uploadnum, mProjectNum);
                                    }
                                } else {
                                    WarnMassage = WarnMassage +StaticConfig.langMap.get("a092")+"code:"+code+"\n"+resultBody+"\n";
                                    WarnAndErrorMassage = WarnAndErrorMassage +StaticConfig.langMap.get("a092")+"code:"+code+"\n";
                                    uploadfailNum = uploadfailNum + 1;
                                    uploadfiles(allTaskQueue, uploadbtn, uploadnumbtn, uploadnum, mProjectNum);
                                }

                            }  catch (Exception e) {
                                e.printStackTrace();
                                WarnMassage = WarnMassage +StaticConfig.langMap.get("a080")+e.toString()+"\n"+resultBody+"\n";
                                WarnAndErrorMassage = WarnAndErrorMassage +StaticConfig.langMap.get("a080")+e.toString()+"\n";
                                uploadfailNum = uploadfailNum + 1;
                                uploadfiles(allTaskQueue, uploadbtn, uploadnumbtn, uploadnum, mProjectNum);
                            }
                        }else{
                            WarnMassage = WarnMassage +StaticConfig.langMap.get("a037")+"\n"+"code:"+statusCode+"\n"+resultBody+"\n";
                            WarnAndErrorMassage = WarnAndErrorMassage +StaticConfig.langMap.get("a037")+"\n"+"code:"+statusCode+"\n";
                            uploadfailNum = uploadfailNum + 1;
                            uploadfiles(allTaskQueue,uploadbtn,uploadnumbtn,uploadnum,mProjectNum);
                        }
                    }

                    @Override
                    public void onFail(int statusCode, String message, String resultBody) {
                        stopTimer();
                        WarnMassage = WarnMassage +StaticConfig.langMap.get("a037")+"\n"+"code:"+statusCode+"\n"+resultBody+"\n";
                        WarnAndErrorMassage = WarnAndErrorMassage +StaticConfig.langMap.get("a037")+"\n"+"code:"+statusCode+"\n"+"error:"+message+"\n";
                        uploadfailNum = uploadfailNum + 1;
                        // A closed dialog ends the queue here; the failure is still counted.
                        if(!isCloseDialog){
                            uploadfiles(allTaskQueue,uploadbtn,uploadnumbtn,uploadnum,mProjectNum);
                        }
                    }
                });
            }
        }
    }

    /**
     * Any visible loading dialog is dismissed and a new non-cancellable one is built, and its text
     * view is stored for handler case 1.
     */
    private void reloadDialog() {
        if(dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }
        if(rootView.getContext() != null) {
            if(dialog == null || (dialog!= null && !dialog.isShowing())){
                dialog = new AlertDialog.Builder(rootView.getContext()).create();
                dialog.show();
                dialog.setCancelable(false);
                Window window = dialog.getWindow();
                if(window != null){
                    window.setContentView(R.layout.reloaddialog);
                    DisplayMetrics dm = rootView.getContext().getResources().getDisplayMetrics();
                    int width = (int)(dm.widthPixels/1.4);
                    int height = dm.heightPixels/6;
                    window.setLayout(width,height);
                    dialogMessage =(TextView)window.findViewById(R.id.reloadText);
                    String reloadData = StaticConfig.langMap.get("a077");
                    dialogMessage.setText(reloadData);
                }
            }
        }
    }

    /**
     * The failure dialog's only button reloads the list through initListview and then closes
     * itself.
     */
    private void loadfailDialog() {
        if(loadfaildialog!=null && loadfaildialog.isShowing()){
            loadfaildialog.dismiss();
        }

        if(rootView.getContext() != null) {
            if(loadfaildialog == null || (loadfaildialog!= null && !loadfaildialog.isShowing())){
                loadfaildialog = new AlertDialog.Builder(rootView.getContext()).create();
                loadfaildialog.show();
                loadfaildialog.setCancelable(false);
                Window window = loadfaildialog.getWindow();
                if(window != null){
                    window.setContentView(R.layout.loadfaildialog);
                    DisplayMetrics dm = rootView.getContext().getResources().getDisplayMetrics();
                    int width = (int)(dm.widthPixels/1.4);
                    int height = dm.heightPixels/6;
                    window.setLayout(width,height);
                    TextView dialogLoadfailMessage =(TextView)window.findViewById(R.id.loadfailText);
                    String loadfailData = StaticConfig.langMap.get("a073");
                    dialogLoadfailMessage.setText(loadfailData);

                    Button okbtn = (Button)window.findViewById(R.id.loadfailBtn);
                    String reloadText = StaticConfig.langMap.get("a074");
                    okbtn.setText(reloadText);
                    okbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initListview();
                            loadfaildialog.dismiss();
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows key a013's text followed by the project's task-file diagnostics in a scrolling view;
     * the button shares the receipt text, not the diagnostics.
     */
    private void fenxangdialog(final String projectnum,final String shareText){
        if(rootView.getContext() != null){
            final AlertDialog fenxangokdialog = new AlertDialog.Builder(rootView.getContext()).create();
            fenxangokdialog.show();
            Window window = fenxangokdialog.getWindow();
            if(window != null) {
                window.setContentView(R.layout.fenxiangdailog);
                DisplayMetrics dm = rootView.getContext().getResources().getDisplayMetrics();
                int width = (int) (dm.widthPixels / 1.2);
                int height = dm.heightPixels / 2;
                window.setLayout(width, height);
                TextView messageText = (TextView) window.findViewById(R.id.fenxiangtagText);

                messageText.setMovementMethod(new ScrollingMovementMethod());
                String fenxiangcheckup = checkuidandprojects(projectnum);
                String fenxiangmsg = StaticConfig.langMap.get("a013") + "\n" + fenxiangcheckup;
                messageText.setText(fenxiangmsg);

                Button fenxiangBtn = (Button) window.findViewById(R.id.fenxiangtagBtn);
                String copyText = StaticConfig.langMap.get("a115");
                fenxiangBtn.setText(copyText);

                fenxiangBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareuploadTag(rootView.getContext(), shareText);
                        fenxangokdialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * The pattern is built from speaker id and project as regex text. Example: speaker "u1" and
     * project "P7" match "u1_P7_end.txt", and also "u1_P70_end.txt", because anything may follow
     * the project before ".txt".
     */
    private boolean isMyProjectNum(String filename,String projectnum) {
        Pattern pattern = Pattern.compile("^" + StaticConfig.speakeruid + "_" + projectnum + ".*?\\.txt$");
        Matcher matcher = pattern.matcher(filename);
        return matcher.matches();
    }

    /**
     * Returns the trimmed lines of the file, or an empty list when it is missing; read errors keep
     * the lines read so far.
     */
    private ArrayList<String> getcheckfilelist(File filename) {
        ArrayList<String> lineArray = new ArrayList<>();
        if (filename.exists()) {
            try {
                FileReader Fr = new FileReader(filename);
                BufferedReader br = new BufferedReader(Fr);
                String line = "";
                while ((line = br.readLine()) != null) {
                    lineArray.add(line.trim());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return lineArray;
    }
    /**
     * Turns one task-file line into a status line. For start, recording and end it adds
     * missing-file notes from checkrecordingfile. A line with fewer than three fields throws, and
     * nothing here catches it.
     */
    private String getsignfiletag(String line) {
        String tag = "";
        String[] linetextArr = line.trim().split("\t");
        if (linetextArr[2].equals("uploaded")) {
            tag = "—" + linetextArr[0] + StaticConfig.langMap.get("a128") + "\n";
        } else if (linetextArr[2].equals("recording")) {
            tag = "—" + linetextArr[0] + StaticConfig.langMap.get("a132") + "\n";
            tag += "\n" + checkrecordingfile(linetextArr[0], "recording");
        } else if (linetextArr[2].equals("start")) {
            tag = "—" + linetextArr[0] + StaticConfig.langMap.get("a133") + "\n";
            tag += "\n" + checkrecordingfile(linetextArr[0], "start");
        } else if (linetextArr[2].equals("compress")) {
            tag = "—" + linetextArr[0] + StaticConfig.langMap.get("a134") + "\n";
        } else if (linetextArr[2].equals("end")) {
            tag = "—" + linetextArr[0] + StaticConfig.langMap.get("a135") + "\n";
            tag += "\n" + checkrecordingfile(linetextArr[0], "end");
        } else {
            tag = "—" + linetextArr[0] + StaticConfig.langMap.get("a136") + "\n";
        }
        return tag;
    }
    /**
     * The script file must exist and be non-empty for every status. The session's .xml, .seg and
     * .wav files are checked only for recording and end. Example: "P7_B2_S3.txt" checks
     * P7_B2_S3.txt.xml, P7_B2_S3.seg and P7_B2_S3.wav inside SESSIONS_DIR/P7_B2_S3.txt.
     */
    private String checkrecordingfile(String ScriptName, String tag) {
        String tipinfo="";
        File ifscript = new File(fileDir.SCRIPTS_DIR + "/" + ScriptName);
        File ifxml = new File(fileDir.SESSIONS_DIR + "/" + ScriptName + "/" + ScriptName+".xml");
        File ifseg = new File(fileDir.SESSIONS_DIR + "/" + ScriptName + "/" + ScriptName.replace(".txt",".seg"));
        File ifwav = new File(fileDir.SESSIONS_DIR + "/" + ScriptName + "/" + ScriptName.replace(".txt",".wav"));
        if(!(ifscript.exists() && ifscript.length()>0)){
            tipinfo +="\u2014\u2014" + ScriptName + StaticConfig.langMap.get("a137") + "\n";
        }
        if(tag.equals("recording") || tag.equals("end") ){
            if(!(ifxml.exists() && ifxml.length()>0)){
                tipinfo +="\u2014\u2014" + ScriptName + StaticConfig.langMap.get("a138") + "\n";
            }
            if(!(ifseg.exists() && ifseg.length()>0)){
                tipinfo +="\u2014\u2014" + ScriptName + StaticConfig.langMap.get("a139") + "\n";
            }
            if(!(ifwav.exists() && ifwav.length()>0)){
                tipinfo +="\u2014\u2014" + ScriptName + StaticConfig.langMap.get("a140") + "\n";
            }
        }
        return tipinfo;
    }
    /**
     * Lists every task file of this speaker and project with its line statuses. Example:
     * "u1_P7_end.txt" splits into "u1", "P7", "end.txt". The a131 text gets a different suffix for
     * no matching file, an empty folder or a null listing, so the case can be told apart.
     */
    private String checkuidandprojects(String projectnum) {
        String tipinfo="";
        File userTasklistdir = new File(fileDir.USERTASK_DIR + "/");
        boolean ifProjectNum = false;

        if(userTasklistdir.exists()){
            File[] tasklist = userTasklistdir.listFiles();
            if(tasklist!=null){
                if(tasklist.length>0){
                    tipinfo =StaticConfig.langMap.get("a148") + "\n";
                    for(File ufile : tasklist){
                        if (isMyProjectNum(ufile.getName(), projectnum)) {
                            String [] uploadedfileArr = ufile.getName().split("_");
                            // Uploaded files are only named; their lines are not listed.
                            if(uploadedfileArr[2].equals("uploaded.txt")){
                                tipinfo += uploadedfileArr[1] + StaticConfig.langMap.get("a128") + "\n";
                            }else if(uploadedfileArr[2].equals("end.txt")){
                                tipinfo +=uploadedfileArr[1] + StaticConfig.langMap.get("a129")+ "\n";
                                ArrayList<String> sendmsglist = getcheckfilelist(ufile);
                                for(String line:sendmsglist) {
                                    tipinfo += getsignfiletag(line)+ "\n";
                                }
                            }else{
                                tipinfo +=uploadedfileArr[1] + StaticConfig.langMap.get("a130") + "\n";
                                ArrayList<String> sendmsglist = getcheckfilelist(ufile);
                                for(String line:sendmsglist) {
                                    tipinfo +=getsignfiletag(line)+ "\n";
                                }
                            }
                            ifProjectNum = true;
                        }
                    }
                    if(!ifProjectNum){
                        tipinfo +=StaticConfig.langMap.get("a131")+ "-a131-up1" + "\n";
                    }
                }else{
                    tipinfo = StaticConfig.langMap.get("a131")+ "-a131-up2"+ "\n";
                }
            }else{
                tipinfo = StaticConfig.langMap.get("a131")+ "-a131-up3"+ "\n";
            }
        }
        return tipinfo;
    }

    /**
     * Sends the text through the system share chooser titled with key a115; the context must be
     * able to start activities.
     */
    public static  void shareuploadTag(Context context,String tipinfo){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT,tipinfo);
        intent.setType("text/plain");
        context.startActivity(Intent.createChooser(intent, StaticConfig.langMap.get("a115")));
    }

    /**
     * Always clears the re-entry guard and re-enables uploadButton through code 4, which tolerates
     * a null button. Result 66 reloads the list. Result 44 sets isSignSuccess and calls
     * changesignfileend only when the start file has no start or recording lines. Other codes are
     * only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        isShowUploadDialog = false;
        postbtnchange(uploadButton, true, 4);
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 66){
            initListview();
        }else if(resultCode == 44){
            StaticConfig.isSignSuccess = true;
            errorlog.writelog("onActivityResult+changesignfileend: "+resultCode);
            // A missing start file keeps the flag true, while a read error or short line clears
            // it.
            boolean isert = true;
            File startFile = new File(fileDir.USERTASK_DIR + "/" + StaticConfig.speakeruid + "_" + StaticConfig.ProjectNUM + "_start.txt");
            if(startFile.exists()){
                FileReader Fr = null;
                BufferedReader br = null;
                String strb = "";
                try {
                    Fr = new FileReader(startFile);
                    br = new BufferedReader(Fr);
                    while ((strb = br.readLine()) != null) {
                        String[] linetextArr = strb.trim().split("\t");
                        if(linetextArr[2].equals("start") || linetextArr[2].equals("recording")){
                            isert = false;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    isert = false;
                }
            }
            if(isert){
                toRecordnext toRecordnext = new toRecordnext(rootView.getContext());
                toRecordnext.changesignfileend();
            }

        }
        else{
            errorlog.writelog("onActivityResult: 异常处理---" + resultCode);
        }
    }

    /**
     * Short-audio deletion: removes the files directly inside SHORTAUDIO/session and its .seg
     * file, then runs delDataRecord for the task file and the long-form files. Example:
     * "P7_B2_S3.txt" gives session "P7_B2_S3".
     */
    private void delRecord(Context context, ArrayList alist, int position, String ProjectNum) {
        String[] sessionSplit = ((String) alist.get(position)).split("\\.");
        sessionSplit[0].split("_");
        String sessionPath = fileDir.SHORTAUDIO + File.separator + sessionSplit[0];
        String segPath = fileDir.SHORTAUDIO + File.separator + sessionSplit[0] + StaticConfig.AIO_SEG_FILE;
        File sessionFile = new File(sessionPath);
        if (sessionFile.exists()) {
            deleteDir(sessionFile);
        }
        File segFile = new File(segPath);
        if (segFile.exists()) {
            segFile.delete();
        }
        delDataRecord(context, alist, position, ProjectNum);
    }

    /**
     * Example: "P7_B2_S3.txt" gives session "3", from "S3" without its first character. Local
     * short-audio files are removed and redoRecord is run only after the server accepts; a refusal
     * shows the server's message and changes nothing.
     */
    private void reRecord(final Context context, final ArrayList args, final int position, final String mProjectNum) {
        showLoadingDialog(getActivity());
        final String[] sessionSplit = ((String) args.get(position)).split("\\.");
        String sessionName = sessionSplit[0].split("_")[2];
        String session = sessionName.substring(1, sessionName.length());
        netWorkModle.reRecord(mProjectNum, PreferencesUtil.getUserId(rootView.getContext()), session)
                .subscribe(new Consumer<ResponseBean>() {
                    @Override
                    public void accept(ResponseBean responseBean) throws Exception {
                        closeLoadingDialog();
                        if (responseBean.isResult()) {
                            String sessionPath = fileDir.SHORTAUDIO + File.separator + sessionSplit[0];
                            String segPath = fileDir.SHORTAUDIO + File.separator + sessionSplit[0] + StaticConfig.AIO_SEG_FILE;
                            File sessionFile = new File(sessionPath);
                            if (sessionFile.exists()) {
                                deleteDir(sessionFile);
                            }
                            File segFile = new File(segPath);
                            if (segFile.exists()) {
                                segFile.delete();
                            }
                            redoRecord(context, args, position, mProjectNum);
                        } else {
                            ToastUtils.showToast(getActivity(), responseBean.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        netWorkFail(throwable);
                    }
                });
    }

    /**
     * Counts finished items; when all are finished the dialog is dismissed, otherwise it shows
     * finished out of total. A null list does nothing.
     */
    private void getLoadingContent(ArrayList<ShortAudioBean> listItems){
        if (listItems == null){
            return;
        }
        int upCount = 0;
        for (int i = 0; i < listItems.size(); i++) {
            if (listItems.get(i).isFinish() == true){
                upCount++;
            }
        }

        if (upCount == listItems.size()){
            shortAudioUpLoadDialog.dismiss();
            return;
        }
        shortAudioUpLoadDialog.setTvContent(upCount,listItems.size());

    }

    /**
     * Shows the progress dialog and starts one upload request per unfinished item, all at once.
     * Each response marks its item finished, records success and writes the whole list back to the
     * .seg file. When no unfinished item is left there, GetStatus runs again and queues whatever
     * the server does not report as uploaded.
     */
    private void UploadData(ArrayList<ShortAudioBean> listItems, final BlockingQueue<Map<String, String>> allTaskQueue) {
        shortAudioUpLoadDialog = new ShortAudioUpLoadDialog(getActivity());
        getLoadingContent(listItems);
        shortAudioUpLoadDialog.setTvTitle(listItems.get(0).getScriptName().split("\\.")[0]);
        shortAudioUpLoadDialog.show();

        for (int i = 0; i < listItems.size(); i++) {
            final ShortAudioBean shortAudioBean = listItems.get(i);
            if (shortAudioBean.isFinish()) {
                continue;
            }
            File file = new File(shortAudioBean.getPath());
            String ProjectNo = shortAudioBean.getScriptName().split("_")[0];
            // Example: "P7_B2_S3.txt" gives project "P7" and session "3".
            String Session = shortAudioBean.getScriptName().split("_")[2].replace("S", "").replace(".txt", "");
            String ScriptName = shortAudioBean.getScriptName();
            String md5 = MD5tools.runMD5tool(shortAudioBean.getPath());
            int cl = md5.length();
            for (int k = 0; k < 32 - cl; k++) {
                md5 = "0" + md5;
            }
            netWorkModle.uploadDatas(ProjectNo, PreferencesUtil.getUserId(getActivity()),
                    ScriptName, Session ,
                    shortAudioBean.getScriptString()[0], file.getName(), md5,
                    shortAudioBean.getSegStart(), shortAudioBean.getSegEnd(), file)
                    .subscribe(new Consumer<ResponseBean>() {
                        @Override
                        public void accept(ResponseBean responseBean) throws Exception {
                            String sessionPath = shortAudioBean.getScriptName().split("\\.")[0];
                            String path = fileDir.SHORTAUDIO + File.separator + sessionPath +StaticConfig.AIO_SEG_FILE;
                            // A rejected item is still marked finished so the all-finished check
                            // can pass; GetStatus then resets finish to false for items without
                            // success and sends them again.
                            shortAudioBean.setFinish(true);
                            if (responseBean.isResult()){
                                shortAudioBean.setSuccess(true);
                                getLoadingContent(listItems);
                            }else {
                                ToastUtils.showToast(getActivity(),  responseBean.getMessage());
                                shortAudioBean.setSuccess(false);
                            }
                            saveSessionSeg(path, listItems, sessionPath, allTaskQueue);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            netWorkFail(throwable);
                        }
                    });
        }
    }

    /**
     * Deletes only the direct children; the folder itself stays, and non-empty subfolders stay
     * because File.delete cannot remove them.
     */
    private void deleteDir(File file) {
        File[] files = file.listFiles();
        for (File f : files) {
            f.delete();
        }
    }

    /**
     * Takes one session per call from the queue; an empty queue reloads the list and toasts that
     * uploading is complete. Example: key "P7_B2_S3.txt" becomes session "P7_B2_S3".
     */
    private void shortAudioUpload(BlockingQueue<Map<String, String>> allTaskQueue) {
        Map updateMap = allTaskQueue.poll();
        if (updateMap == null) {
            initListview();
            ToastUtils.showToast(getActivity(),  getActivity().getString(R.string.upload_completed));
            return;
        }
        ArrayList<String> sessionList = new ArrayList<>();
        Set<String> scriptSet = updateMap.keySet();
        for (String scriptName : scriptSet) {
            sessionList.add(scriptName.split("\\.")[0]);
        }
        File sessionFile = new File(fileDir.SHORTAUDIO + File.separator+sessionList.get(0));
        sessionFile.exists();
        upLoadProject(sessionList.get(0), allTaskQueue);
    }

    private void upLoadProject(String session, final BlockingQueue<Map<String, String>> allTaskQueue) {
        String ProjectNo = session.split("_")[0];
        GetStatus(ProjectNo,session,allTaskQueue);
    }

    /**
     * Ignores projectNo and simply continues with the next queued session.
     */
    private void getShortAudio(String projectNo, final BlockingQueue<Map<String, String>> allTaskQueue) {
        shortAudioUpload(allTaskQueue);
    }

    /**
     * Reads the list back from the .seg file rather than the in-memory beans; an empty list counts
     * as finished.
     */
    private synchronized boolean shortAudioIsUpLoadFinish(String session){
        ArrayList<ShortAudioBean> list = getShortList(session);
        boolean isUpLoadFinish = true;
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).isFinish()){
                isUpLoadFinish = false;
                break;
            }
        }
        return isUpLoadFinish;
    }

    /**
     * True only when every item in the stored list has success set; an empty list counts as
     * success.
     */
    private synchronized boolean shortAudioIsUpLoadSuccess(String session){
        ArrayList<ShortAudioBean> list = getShortList(session);
        boolean isSuccess = true;
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).isSuccess()){
                isSuccess = false;
                break;
            }
        }
        return isSuccess;
    }

    /**
     * Overwrites the .seg file with the whole list as one JSON line, the form readSession and
     * getShortList read back, and then checks whether all items are finished.
     */
    private void saveSessionSeg(String path, ArrayList<ShortAudioBean> listItems, String Session, final BlockingQueue<Map<String, String>> allTaskQueue) {
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(path);
            Gson gson = new Gson();
            String json = gson.toJson(listItems);
            fileWriter.write(json);
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (shortAudioIsUpLoadFinish(Session)) {
            GetStatus(Session.split("_")[0],Session,allTaskQueue);
        }
    }

    /**
     * Uses the gson field created in onActivityCreated; an IOException returns null.
     */
    private ArrayList<ShortAudioBean> getShortList(String session) {
        ArrayList<ShortAudioBean> list = null;
        FileReader fileReader = null;
        BufferedReader reader = null;
        try {
            fileReader = new FileReader(fileDir.SHORTAUDIO + File.separator + session + StaticConfig.AIO_SEG_FILE);
            reader = new BufferedReader(fileReader);
            list = gson.fromJson(reader.readLine(), new TypeToken<ArrayList<ShortAudioBean>>() {
            }.getType());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads SETTING_DIR/userId_project_setting.json; getIsshort "YES" selects the short-audio
     * flow, and any other value the zip flow in the callers that compare with "NO".
     */
    private SettingBean getSettingBean(String mProjectNum){
        String s = Tools.getFileString(fileDir.SETTING_DIR +File.separator + PreferencesUtil.getUserId(getActivity())+ "_" + mProjectNum + "_setting.json");
        return new Gson().fromJson(s, SettingBean.class);
    }

    /**
     * Zips LOG_DIR/log plus AIO_OUT_FILE into ZIP_DIR/log_ with the current time in milliseconds,
     * pads its MD5 and uploads it. On any response the zip and every file in LOG_DIR are deleted.
     * Only a positive result closes the session; otherwise the dialog is dismissed and the queue
     * stops there.
     */
    private void UploadLogs(String session, String scriptName, BlockingQueue<Map<String, String>> allTaskQueue) {
        showLoadingDialog(getActivity());
        String logPath = fileDir.LOG_DIR + File.separator + "log" + StaticConfig.AIO_OUT_FILE;
        String zipName = fileDir.ZIP_DIR + File.separator + "log_" + System.currentTimeMillis() + ".zip";
        // Without a log file nothing is sent, and the queue continues with the next session.
        if (new File(logPath).exists()) {
            ZipUtils.ZipFile(logPath, zipName);
            final File zipFile = new File(zipName);
            String md5 = MD5tools.runMD5tool(zipFile.getAbsolutePath());
            int cl = md5.length();
            for (int k = 0; k < 32 - cl; k++) {
                md5 = "0" + md5;
            }
            netWorkModle.UploadLogs(session.split("_")[0], PreferencesUtil.getUserId(getActivity()),
                    zipFile.getName(), md5, zipFile)
                    .subscribe(new Consumer<ResponseBean>() {
                        @Override
                        public void accept(ResponseBean responseBean) throws Exception {
                            closeLoadingDialog();
                            zipFile.delete();
                            File Logfiles = new File(fileDir.LOG_DIR);
                            File[] logLists = Logfiles.listFiles();
                            for(File logFile : logLists){
                                logFile.delete();
                            }
                            if (responseBean.isResult()){
                                finishShortAudioSession(session, scriptName, allTaskQueue);
                            }else {
                                ToastUtils.showToast(getActivity(), responseBean.getMessage());
                                shortAudioUpLoadDialog.dismiss();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            zipFile.delete();
                            netWorkFail(throwable);
                        }
                    });
        } else {
            closeLoadingDialog();
            finishShortAudioSession(session, scriptName, allTaskQueue);
        }

    }

    /**
     * Session data is deleted only after every item succeeded and the task file was updated; the
     * queue then goes on with the next session.
     */
    private void finishShortAudioSession(String session, String scriptName, BlockingQueue<Map<String, String>> allTaskQueue) {
        // The && short-circuits, so the task file becomes uploaded only when every item in the
        // .seg list succeeded, and local files are deleted only when that update worked.
        if (shortAudioIsUpLoadSuccess(session) &&
                changesigntaskfile(scriptName, "uploaded")){
            String path = fileDir.SHORTAUDIO + File.separator + session + StaticConfig.AIO_SEG_FILE;
            String sessionPath = fileDir.SHORTAUDIO + File.separator + session;
            File file = new File(path);
            file.delete();
            fileDeleter.deleteDirectory(sessionPath);
        }
        getShortAudio(session.split("_")[0], allTaskQueue);
    }

    /**
     * Uses the view-holder pattern and attaches new listeners on every bind. Each bind also reads
     * the task files to compute the row's receipt on the UI thread.
     */
    private class UpListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItemView listItemView;
            if(convertView == null){
                convertView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.items, null);
                listItemView = new ListItemView();
                listItemView.textView = (TextView) convertView.findViewById(R.id.title);
                listItemView.uploadbtn = (Button) convertView.findViewById(R.id.uploading);
                listItemView.redoBtn = (Button)convertView.findViewById(R.id.redoBtn);
                listItemView.delBtn = (Button)convertView.findViewById(R.id.delmbtn);
                listItemView.uploadnumbtn = (Button) convertView.findViewById(R.id.uploadNumbtn);
                listItemView.uploadnum = (EditText) convertView.findViewById(R.id.uploadNum);
                convertView.setTag(listItemView);
            }else{
                listItemView = (ListItemView)convertView.getTag();
            }
            String title = mList.get(position).getTitle();
            String projectnum = mList.get(position).getProjectNum();
            String btntag = mList.get(position).getBtnTag();
            String pbtntitle = mList.get(position).getBtnTitle();
            int finishtag = mList.get(position).getfinishtag();

            listItemView.Lposition = position;
            listItemView.textView.setText(title);
            listItemView.uploadbtn.setText(pbtntitle);
            listItemView.uploadbtn.setTag(btntag);
            listItemView.uploadbtn.setOnClickListener(new MyListener(title,projectnum,listItemView));

            listItemView.uploadnumbtn.setTag("uploadnum");
            listItemView.uploadnumbtn.setText(StaticConfig.langMap.get("a072"));
            listItemView.uploadnumbtn.setOnClickListener(new MyUploadnumListener(title,projectnum,listItemView));

            listItemView.redoBtn.setText(StaticConfig.langMap.get("a165"));
            listItemView.redoBtn.setOnClickListener(new MyRedoBtnListener(title, projectnum, listItemView));

            listItemView.delBtn.setText(StaticConfig.langMap.get("a445"));
            listItemView.delBtn.setOnClickListener(new MyDelBtnListener(title, projectnum, listItemView));

            // Finished rows disable and dim the upload button and give the receipt button the
            // disabled background; the receipt branch below may change that background again.
            if(finishtag==1){
                listItemView.uploadbtn.setAlpha(0.4f);
                listItemView.uploadnumbtn.setBackgroundResource(R.drawable.uploadbtn);
                listItemView.uploadbtn.setEnabled(false);
            } else{
                listItemView.uploadbtn.setAlpha(1.0f);
                listItemView.uploadnumbtn.setBackgroundResource(R.drawable.goonrecord);
                listItemView.uploadbtn.setEnabled(true);
            }

            // A non-empty receipt means at least one zip was uploaded and still exists, so the
            // copy and share button is enabled.
            String hashnum = getuploadnumhash(projectnum);
            if(!hashnum.equals("")){
                listItemView.uploadnum.setText(hashnum);

                listItemView.uploadnumbtn.setEnabled(true);
                listItemView.uploadnumbtn.setAlpha(1.0f);
                listItemView.uploadnumbtn.setBackgroundResource(R.drawable.goonrecord);

            }else{
                listItemView.uploadnumbtn.setEnabled(false);
                listItemView.uploadnumbtn.setAlpha(0.4f);
                listItemView.uploadnumbtn.setBackgroundResource(R.drawable.uploadbtn);
                listItemView.uploadnum.setText("");
            }

            // The receipt field is never editable; it is filled only here and by handler code 7.
            listItemView.uploadnum.setEnabled(false);
            muploadsList.add(listItemView);

            return convertView;
        }
    }

    /**
     * Opens a dialog asking for a typed confirmation word before delClick builds the list of
     * deletable recordings.
     */
    private class MyDelBtnListener implements View.OnClickListener {
        private String mPosition;
        private String mProjectNum;
        public MyDelBtnListener(String position, String projectNum,ListItemView listItemView){
            mPosition = position;
            mProjectNum = projectNum;
        }

        @Override
        public void onClick(View v) {

            if(rootView.getContext() != null) {
                final AlertDialog errorjumpdialog = new AlertDialog.Builder(rootView.getContext()).create();
                errorjumpdialog.show();
                errorjumpdialog.setCancelable(false);

                Window del_userwindow = errorjumpdialog.getWindow();
                if(del_userwindow!=null) {
                    del_userwindow.setContentView(R.layout.errorjumpdialog);
                    del_userwindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    del_userwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    DisplayMetrics dm = rootView.getContext().getResources().getDisplayMetrics();
                    int width = (int) (dm.widthPixels / 1.4);
                    int height = (int) (dm.heightPixels / 2.8);
                    del_userwindow.setLayout(width, height);
                    final TextView dialogMessage = (TextView) del_userwindow.findViewById(R.id.errormsgText);
                    dialogMessage.setText(StaticConfig.langMap.get("a446"));

                    final EditText inputtext = (EditText) del_userwindow.findViewById(R.id.errorpwd);
                    inputtext.setHint(StaticConfig.langMap.get("a054"));
                    inputtext.setHintTextColor(Color.GRAY);
                    Button yesbtn = (Button) del_userwindow.findViewById(R.id.erroryesBtn);
                    yesbtn.setText(StaticConfig.langMap.get("a062"));
                    yesbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deleting requires typing the confirmation word
                            if (inputtext.getText().toString().toUpperCase().trim().equals("WAVEHARBOR")) {
                                errorjumpdialog.dismiss();
                                delClick(mPosition, mProjectNum);
                            } else {
                                // A wrong word keeps the dialog open and shows the text under key
                                // "100".
                                dialogMessage.setText(StaticConfig.langMap.get("100"));
                            }
                        }
                    });

                    Button CanclebackBtn = (Button) del_userwindow.findViewById(R.id.errornoBtn);
                    CanclebackBtn.setText(StaticConfig.langMap.get("a078"));
                    CanclebackBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            errorjumpdialog.dismiss();
                        }
                    });
                }
            }
        }
    }

    /**
     * Same typed-word gate as MyDelBtnListener, but with its own word, leading to redoClick.
     */
    private class MyRedoBtnListener implements View.OnClickListener {
        private String mPosition;
        private String mProjectNum;
        public MyRedoBtnListener(String position, String projectNum,ListItemView listItemView){
            mPosition = position;
            mProjectNum = projectNum;
        }

        @Override
        public void onClick(View v) {

            if(rootView.getContext() != null) {
                final AlertDialog errorjumpdialog = new AlertDialog.Builder(rootView.getContext()).create();
                errorjumpdialog.show();
                errorjumpdialog.setCancelable(false);

                Window changeuserwindow = errorjumpdialog.getWindow();
                if(changeuserwindow!=null) {
                    changeuserwindow.setContentView(R.layout.errorjumpdialog);
                    changeuserwindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    changeuserwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    DisplayMetrics dm = rootView.getContext().getResources().getDisplayMetrics();
                    int width = (int) (dm.widthPixels / 1.4);
                    int height = (int) (dm.heightPixels / 2.8);
                    changeuserwindow.setLayout(width, height);
                    final TextView dialogMessage = (TextView) changeuserwindow.findViewById(R.id.errormsgText);
                    dialogMessage.setText(StaticConfig.langMap.get("a169"));

                    final EditText inputtext = (EditText) changeuserwindow.findViewById(R.id.errorpwd);
                    inputtext.setHint(StaticConfig.langMap.get("a054"));
                    inputtext.setHintTextColor(Color.GRAY);
                    Button yesbtn = (Button) changeuserwindow.findViewById(R.id.erroryesBtn);
                    yesbtn.setText(StaticConfig.langMap.get("a062"));
                    yesbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Re-recording requires typing the confirmation word
                            if (inputtext.getText().toString().toUpperCase().trim().equals("HARBORWAVE")) {
                                errorjumpdialog.dismiss();
                                redoClick(mPosition, mProjectNum);
                            } else {
                                // A wrong word keeps the dialog open and shows the text under key
                                // "100".
                                dialogMessage.setText(StaticConfig.langMap.get("100"));
                            }
                        }
                    });

                    Button CanclebackBtn = (Button) changeuserwindow.findViewById(R.id.errornoBtn);
                    CanclebackBtn.setText(StaticConfig.langMap.get("a078"));
                    CanclebackBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            errorjumpdialog.dismiss();
                        }
                    });
                }
            }
        }
    }

    /**
     * Holds one row's views; UpListViewAdapter stores it as the row's tag and the listeners keep
     * references to its buttons.
     */
    private class ListItemView{
        int Lposition;
        TextView textView;
        Button uploadbtn,redoBtn,delBtn,uploadnumbtn;
        EditText uploadnum;
    }

    /**
     * Plain row data filled by getProjectInfo; finishtag 1 disables uploading and btntag decides
     * whether startUpload acts.
     */
    private class ListItem {
        private String ipbtnTitle;
        private String ipbtntag;
        private String title;
        private String projectnum;
        private Button uploadbtn,redoBtn,uploadnumbtn;
        private EditText uploadnum;
        private int isfinishtag;

        public void setfinishtag(int finishTag) {
            isfinishtag = finishTag;
        }

        public int getfinishtag() {
            return isfinishtag;
        }

        public String getBtnTitle(){
            return ipbtnTitle;
        }

        public void setBtnTitle(String title){
            ipbtnTitle = title;
        }

        public String getBtnTag(){
            return ipbtntag;
        }

        public void setBtnTag(String tag){
            ipbtntag = tag;
        }


        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getProjectNum() {
            return projectnum;
        }

        /**
         * Also overwrites the global StaticConfig.ProjectNUM, so after a list load it holds the
         * last listed project. uploadBtnClick sets it again, and task-file updates rely on it
         * staying unchanged until the run ends.
         */
        public void setProjectNum(String projectNum) {
            projectnum = projectNum;
            StaticConfig.ProjectNUM = projectNum;
        }
    }

}
