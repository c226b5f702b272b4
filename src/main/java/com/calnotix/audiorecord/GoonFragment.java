/*
 * Shows the speaker's unfinished projects as a list and lets each row continue recording or
 * download lead-reading audio or pictures. getProjectInfo reads a cached JSON project list and
 * keeps projects with status "0" that also have a local start marker file; UpListViewAdapter
 * renders them from mList. The network check and the zip downloads run on their own threads and
 * report back through reflushUiHandler by message code: 1 loaded, 2 load failed, 3 close the
 * progress dialog, 4 download progress, 6 download failed. reloadDialog must create the progress
 * dialog before any code writes to dialogMessage. Results from the more_select screen choose the
 * next step by result code.
 */
package com.calnotix.audiorecord;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnotix.audiorecord.app.MyApplication;
import com.calnotix.audiorecord.common.fileDir;
import com.calnotix.audiorecord.common.fileUtil;
import com.calnotix.audiorecord.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements toRecordnextListener so that toRecordnext instances created in onActivityResult can
 * report back through toRecordnextComplete.
 */
public class GoonFragment extends BaseFragment implements toRecordnext.toRecordnextListener {
    /**
     * Rows backing the adapter. getProjectInfo fills it, and the adapter reads it live, so it must
     * be filled before message 1 installs a new adapter.
     */
    private ArrayList<ListItem> mList;
    /**
     * Every getView call appends its holder, so the list can hold the same recycled holder more
     * than once. Message 1 empties it before a new adapter is set.
     */
    private ArrayList<ListItemView> muploadsList;
    private UpListViewAdapter adapter;
    private ListView uplistView;
    private TextView goontitle;
    private View rootView;
    /**
     * One progress dialog shared by list loading and by both download kinds. dialogMessage points
     * at the text view inside its window.
     */
    private AlertDialog dialog;
    private AlertDialog loadfaildialog;
    /**
     * Static, so every instance of this fragment shares the one helper used to delete old download
     * folders.
     */
    private static DeleteFiles delE = new DeleteFiles();
    /**
     * Assigned only in reloadDialog, and only when the dialog window is not null. Code that writes
     * to it assumes reloadDialog has already run.
     */
    private TextView dialogMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused across view recreation. A reused view is first
        // detached from its old parent, because a view can have only one parent and adding it
        // again would throw.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_goon, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Clearing the view here makes the next onCreateView inflate a fresh layout.
        rootView = null;
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        errorlog.writelog("onCreate--GoonFragment");
        goontitle = (TextView) rootView.findViewById(R.id.goontitle);
        uplistView = (ListView) rootView.findViewById(R.id.goonlist);
        TextView versiontextView = (TextView) rootView.findViewById(R.id.versiongoonnum);
        // The label joins the system version, the area version, an underscore and the package
        // version.
        versiontextView.setText(StaticConfig.personSystemVersion + StaticConfig.areaVerson + "_" + StaticConfig.packageVERSION);
        mList = new ArrayList<ListItem>();
        muploadsList = new ArrayList<ListItemView>();
        // inintUIBtntext needs goontitle, and initListview needs both lists, so both calls stay
        // after the findViewById and list setup above.
        inintUIBtntext();
        initListview();
        //更多
        final Button moreSelectbtn = (Button) rootView.findViewById(R.id.more_select_gbtn);
        moreSelectbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(rootView.getContext(), more_select.class);
                // onActivityResult acts on the result code only, so request code 11 is never
                // checked there.
                startActivityForResult(intent, 11);
            }
        });

    }

    /**
     * Runs reloadDialog and then getProjectInfo inside a single UI-thread runnable, so the project
     * file is read on the main thread. Handler messages that getProjectInfo sends are handled only
     * after this runnable returns.
     */
    private void initListview() {
        ((Activity) rootView.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reloadDialog();
                getProjectInfo();
            }
        });
    }

    /**
     * Offline mode adds the a233 text in parentheses after the a064 title.
     */
    private void inintUIBtntext() {
        //刷新UI相关
        if (StaticConfig.isOfflineStatus) {
            goontitle.setText(StaticConfig.langMap.get("a064") + "(" + StaticConfig.langMap.get("a233") + ")");
        } else {
            goontitle.setText(StaticConfig.langMap.get("a064"));
        }

    }

    /**
     * A Handler built without a Looper binds to the thread that creates the fragment, here the
     * main thread, so worker threads reach the views only through the messages below.
     */
    private Handler reflushUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //加载成功
                case 1:
                    // Success shows the "loaded" text and queues message 3, which closes the
                    // dialog one second later, so the user sees the result before it goes away.
                    if (dialog != null && dialog.isShowing()) {
                        dialogMessage.setText(StaticConfig.langMap.get("a010"));
                        delaydissDialog();
                    }
                    errorlog.writelog("加载成功");
                    muploadsList.clear();
                    // A new adapter is built from the current mList each time instead of notifying
                    // the old one.
                    adapter = new UpListViewAdapter();
                    uplistView.setAdapter(adapter);
                    break;
                //加载失败
                case 2:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    errorlog.writelog("loadfailDialog");
                    loadfailDialog("reloadList");
                    break;
                // Sent only by delaydissDialog. It closes the progress dialog if that dialog is
                // still open.
                case 3:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                // msg.obj holds an Integer percent. Any parse or view error is swallowed, so that
                // progress update is skipped.
                case 4:
                    if (dialog != null && dialog.isShowing()) {
                        try {
                            final int progress = Integer.parseInt(msg.obj.toString());
                            ((Activity) rootView.getContext()).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // The count is of unzipped bytes while the total is the
                                    // response's content length, so the value can pass 100. For
                                    // example, a 200 KB download that unzips to 300 KB reaches 100
                                    // when 200 KB have been written, and past that the text
                                    // switches to the unzipping message a290.
                                    if (progress > 100) {
                                        //解压中
                                        dialogMessage.setText(StaticConfig.langMap.get("a290"));
                                    } else {
                                        //下载中
                                        dialogMessage.setText(StaticConfig.langMap.get("a281") + " " + progress + "%");
                                    }
                                }
                            });
                        } catch (Exception e) {

                        }

                    }
                    break;
                // Download failure. The retry dialog shown here only closes itself and does not
                // start the download again.
                case 6:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    loadfailDialog("retryDownload");
                    break;
            }
        }
    };

    /**
     * Closes the progress dialog by sending message 3 with a 1000 ms delay, not by dismissing it
     * directly.
     */
    private void delaydissDialog() {
        Message msg = Message.obtain();
        msg.what = 3;
        reflushUiHandler.sendMessageDelayed(msg, 1000);
    }

    /**
     * Reads CONFIGDIR/projectlist_<area>_<speakeruid>.txt. Each line is parsed as a JSONArray, and
     * mList is cleared for every line, so only the last line's projects remain. A missing file
     * still sends message 1 and shows an empty list. IO, JSON or other exceptions show the a211
     * toast and send message 2, which opens the reload dialog.
     */
    private void getProjectInfo() {
        try {
            errorlog.writelog("getProjectInfo()");
            File projectFile = new File(fileDir.CONFIGDIR + "projectlist_" + StaticConfig.areaVerson + "_" + StaticConfig.speakeruid + ".txt");
            if (projectFile.exists()) {
                errorlog.writelog("getProjectInfo() file exist");
                try {
                    FileReader file = new FileReader(projectFile);
                    BufferedReader br = new BufferedReader(file);
                    String str = null;
                    while ((str = br.readLine()) != null) {
                        JSONArray arr = new JSONArray(str);
                        mList.clear();
                        for (int i = 0; i < arr.length(); i++) {
                            ListItem detail = new ListItem();
                            // get throws JSONException when a key is absent, and the outer catch
                            // then turns the whole load into message 2.
                            String projectName = arr.getJSONObject(i).get("project_name").toString().trim();
                            String projectnum = arr.getJSONObject(i).get("project_no").toString().trim();
                            String projectstatus = arr.getJSONObject(i).get("project_status").toString().trim();
                            //只要没完成的任务，完成的就不显示了
                            if (projectstatus.equals("0")) {
                                // Projects with status "0" but no start marker file are logged and
                                // skipped.
                                if (checkLocalProject(projectnum)) {
                                    try {
                                        String[] mPicAndLeadReadString = Utils.getProjectInfoFormFile(projectnum);
                                        // A non-empty result is read as three flags: picture, lead
                                        // reading and choose order. A shorter array throws, and
                                        // the catch below falls back to "0" for all three.
                                        if (mPicAndLeadReadString.length > 0) {
                                            detail.setIsShowPicture(mPicAndLeadReadString[0]);
                                            detail.setIsShowLeadReading(mPicAndLeadReadString[1]);
                                            detail.setCanChooseOrder(mPicAndLeadReadString[2]);
                                        } else {
                                            detail.setIsShowPicture("0");
                                            detail.setIsShowLeadReading("0");
                                            detail.setCanChooseOrder("0");
                                        }
                                    } catch (Exception e) {

                                        // "0" hides the matching download button in getView, which
                                        // checks only for "1".
                                        detail.setIsShowPicture("0");
                                        detail.setIsShowLeadReading("0");
                                        detail.setCanChooseOrder("0");
                                    }
                                    detail.setTitle(projectName);
                                    // Each setter also writes a StaticConfig global, so after the
                                    // loop those globals hold the values of the last project
                                    // added.
                                    detail.setProjectNum(projectnum);
                                    mList.add(detail);
                                }
                                Log.d("getProjectInfo", "---" + projectnum);
                                errorlog.writelog("getProjectInfo----" + projectnum);
                            }
                        }
                    }

                    Message msg = Message.obtain();
                    msg.what = 1;
                    reflushUiHandler.sendMessage(msg);
                } catch (IOException e) {
                    Log.d("获取失败---", "" + e);
                    errorlog.writelog("获取失败----" + e);
                    Toast.makeText(rootView.getContext(), StaticConfig.langMap.get("a211"), Toast.LENGTH_LONG).show();
                    Message msg = Message.obtain();
                    msg.what = 2;
                    reflushUiHandler.sendMessage(msg);
                }
            } else {
                // A missing list file is not an error here. The empty list is shown with the
                // normal success message.
                Log.d("getProjectInfo", "---");
                errorlog.writelog("getProjectInfo---- file is not exist");
                Message msg = Message.obtain();
                msg.what = 1;
                reflushUiHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            Log.d("获取失败---", "" + e);
            errorlog.writelog("获取失败----" + e);
            Toast.makeText(rootView.getContext(), StaticConfig.langMap.get("a211"), Toast.LENGTH_LONG).show();
            Message msg = Message.obtain();
            msg.what = 2;
            reflushUiHandler.sendMessage(msg);
        }
    }

    /**
     * Checks for USERTASK_DIR/<speakeruid>_<projectnum>_start.txt. For example, speaker "u1" and
     * project "P9" give "u1_P9_start.txt".
     */
    private boolean checkLocalProject(String projectnum) {
        String localfile = fileDir.USERTASK_DIR + "/" + StaticConfig.speakeruid + "_" + projectnum + "_start.txt";
        if (new File(localfile).exists()) {
            return true;
        }
        return false;
    }

    /**
     * Binds mList rows to the goonitems layout. It reads the fragment's list directly and keeps no
     * copy of its own.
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
            // The row id is just its position, so ids are not stable if mList changes.
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ListItemView listItemView;
            // Holder pattern: a new view stores its widgets in a ListItemView tag, and a recycled
            // view reuses that tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.goonitems, null);
                listItemView = new ListItemView();
                listItemView.textView = (TextView) convertView.findViewById(R.id.goontitle);
                listItemView.goonbtn = (Button) convertView.findViewById(R.id.goonbtn);
                listItemView.downloadReadBtn = (Button) convertView.findViewById(R.id.downloadReadBtn);
                listItemView.downloadPicBtn = (Button) convertView.findViewById(R.id.downloadPicBtn);
                convertView.setTag(listItemView);

            } else {
                listItemView = (ListItemView) convertView.getTag();
            }

            // mPosition holds the row's title, not its index.
            final String mPosition = mList.get(position).getTitle();
            final String mProjectNum = mList.get(position).getProjectNum();
            String timeoutWarning = "";
            // Preference key of project number and speaker uid. For example, "P9" and "u1" give
            // "P9_u1".
            String timeoutKey = mProjectNum + "_" + StaticConfig.speakeruid;
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // A stored timeout warning for this project and speaker is prefixed in red. The
            // title after it is coloured black starting at that prefix's length.
            if (MyApplication.getInstance().getPrefsManager().containsWithKey(timeoutKey)) {
                timeoutWarning = MyApplication.getInstance().getPrefsManager().getString(timeoutKey);
                builder.append(timeoutWarning);
                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                builder.setSpan(redSpan, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            builder.append(mPosition);
            ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.BLACK);
            builder.setSpan(blackSpan, timeoutWarning.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            listItemView.Lposition = position;
            listItemView.textView.setText(builder);
            listItemView.goonbtn.setTag("goon");
            listItemView.downloadReadBtn.setTag("downloadRead");
            listItemView.downloadPicBtn.setTag("downloadPic");
            //Button语言设置
            listItemView.goonbtn.setText(StaticConfig.langMap.get("a069"));
            listItemView.downloadReadBtn.setText(StaticConfig.langMap.get("a279"));
            listItemView.downloadPicBtn.setText(StaticConfig.langMap.get("a280"));

            // Both branches set visibility because recycled rows keep the state of the row they
            // showed before.
            if (mList.get(position).getIsShowLeadReading().equals("1")) {
                listItemView.downloadReadBtn.setVisibility(View.VISIBLE);
            } else {
                listItemView.downloadReadBtn.setVisibility(View.GONE);
            }
            if (mList.get(position).getIsShowPicture().equals("1")) {
                listItemView.downloadPicBtn.setVisibility(View.VISIBLE);
            } else {
                listItemView.downloadPicBtn.setVisibility(View.GONE);
            }

            // New listeners are attached on every bind, so a recycled row's buttons act on the
            // current row's project and not on the earlier one.
            listItemView.goonbtn.setOnClickListener(new MyListener(mPosition, mProjectNum));
            listItemView.downloadReadBtn.setOnClickListener(new downloadLeadReadListener(mPosition, mProjectNum));
            listItemView.downloadPicBtn.setOnClickListener(new downloadPicListener(mPosition, mProjectNum));
            muploadsList.add(listItemView);

            Log.d("ahandleMessage：", mPosition);
            Log.d("ahandleMessage：", String.valueOf(muploadsList.size()));
            return convertView;
        }

    }

    /**
     * View holder stored as the row view's tag.
     */
    private class ListItemView {
        int Lposition;
        Button goonbtn;
        Button downloadReadBtn;
        Button downloadPicBtn;
        TextView textView;
    }

    /**
     * Opens the progress dialog, then starts the picture zip download on a worker thread.
     */
    private class downloadPicListener implements View.OnClickListener {
        private String mPosition;
        private String mProjectNum;

        public downloadPicListener(String position, String projectNum) {
            this.mPosition = position;
            this.mProjectNum = projectNum;
        }

        @Override
        public void onClick(View v) {
            // reloadDialog has to come first because it creates dialogMessage, which the next line
            // writes to.
            reloadDialog();
            dialogMessage.setText(StaticConfig.langMap.get("a281"));
            downloadPicPackage(mProjectNum);
        }
    }

    /**
     * Same as the picture listener, but downloads the lead-reading audio package.
     */
    private class downloadLeadReadListener implements View.OnClickListener {
        private String mPosition;
        private String mProjectNum;

        public downloadLeadReadListener(String position, String projectNum) {
            this.mPosition = position;
            this.mProjectNum = projectNum;
        }

        @Override
        public void onClick(View v) {
            reloadDialog();
            dialogMessage.setText(StaticConfig.langMap.get("a281"));
            downloadPackage(mProjectNum);
        }
    }

    /**
     * Continue button. It hands the title and project number to goonclick.
     */
    private class MyListener implements View.OnClickListener {
        private String mPosition;
        private String mProjectNum;

        public MyListener(String position, String projectNum) {
            this.mPosition = position;
            this.mProjectNum = projectNum;
        }

        @Override
        public void onClick(View v) {
            goonclick(mPosition, mProjectNum);
        }
    }

    /**
     * Row model. Its setters also copy each value into StaticConfig session globals, so building a
     * row changes global state.
     */
    private class ListItem {
        private String title;
        private String projectnum;
        private String isShowPicture;
        private String isShowLeadReading;
        private String canChooseOrder;
        private Button goonbtn;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getProjectNum() {
            return projectnum;
        }

        public void setProjectNum(String projectnum) {
            this.projectnum = projectnum;
            StaticConfig.ProjectNUM = projectnum;
        }

        public String getIsShowPicture() {
            return isShowPicture;
        }

        public void setIsShowPicture(String isShowPicture) {
            this.isShowPicture = isShowPicture;
            StaticConfig.currentSessionIsShowPicture = isShowPicture;
        }

        public String getIsShowLeadReading() {
            return isShowLeadReading;
        }

        public void setIsShowLeadReading(String isShowLeadReading) {
            this.isShowLeadReading = isShowLeadReading;
            StaticConfig.currentSessionIsShowLeadReading = isShowLeadReading;
        }

        public String getCanChooseOrder() {
            return canChooseOrder;
        }

        public void setCanChooseOrder(String canChooseOrder) {
            this.canChooseOrder = canChooseOrder;
            StaticConfig.isCanChooseOrder = canChooseOrder;
        }
    }

    /**
     * Lets worker threads show a toast by posting it to the UI thread.
     */
    private void showToastDialog(Context mContext, String toastMessage, final int duration) {
        final Context context = mContext;
        final String msg = toastMessage;
        ((Activity) rootView.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, duration).show();
            }
        });
    }

    /**
     * Checks on a worker thread, because of the network call, whether the speaker can continue the
     * project. An empty local speaker code shows a316. An empty response, "result" false, or a
     * JSON error shows a084. When "result" is true and data.speaker.isDelete is true, it shows
     * a315. Otherwise it opens the project info dialog on the UI thread. The global ProjectNUM is
     * overwritten before the request.
     */
    private void goonclick(String position, String projectNum) {
        Log.d(position, "onClick: " + position + "---" + projectNum);
        errorlog.writelog("goonclick: " + position + "---" + projectNum);
        final String mProjectNum;
        mProjectNum = projectNum;
        new Thread(new Runnable() {
            @Override
            public void run() {
                //当前页面中，将项目号替换
                StaticConfig.ProjectNUM = mProjectNum;
                String SpeakerCode = fileUtil.getMySpeakerCode();

                if (!SpeakerCode.equals("")) {
                    //发请求检查注册码是否可用
                    String responstr = get_network.checkTimeOutUnbind(StaticConfig.verurl, StaticConfig.ProjectNUM,
                            StaticConfig.speakeruid, SpeakerCode);

                    LogUtils.e("response", responstr);
                    if (!responstr.equals("")) {
                        try {
                            JSONObject jsonMain = new JSONObject(responstr);
                            // The response is expected as
                            // {"result":bool,"data":{"speaker":{"isDelete":bool}}}. A missing key
                            // throws JSONException, which ends in a084.
                            if (jsonMain.getBoolean("result")) {
                                // 获取子对象 speaker
                                JSONObject speakerObj = jsonMain.getJSONObject("data").getJSONObject("speaker");
                                if (speakerObj.getBoolean("isDelete")) {//检查到被解绑了
                                    showToastDialog(rootView.getContext(), StaticConfig.langMap.get("a315"), Toast.LENGTH_SHORT);
                                } else {
                                    //显示项目信息对话框
                                    ((Activity) rootView.getContext()).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AlertDialogUtils.projectINofDialog(rootView.getContext());
                                        }
                                    });
                                }
                            } else {
                                //注册码不可用
                                showToastDialog(rootView.getContext(), StaticConfig.langMap.get("a084"), Toast.LENGTH_SHORT);
                            }
                        } catch (JSONException e) {
                            showToastDialog(rootView.getContext(), StaticConfig.langMap.get("a084"), Toast.LENGTH_SHORT);
                        }
                    } else {
                        //注册码获取失败
                        showToastDialog(rootView.getContext(), StaticConfig.langMap.get("a084"), Toast.LENGTH_SHORT);
                    }
                } else {
                    //本地说话人注册码不存在
                    showToastDialog(rootView.getContext(), StaticConfig.langMap.get("a316"), Toast.LENGTH_SHORT);
                }
            }
        }).start();
    }

    /**
     * Builds the lead-in reading download URL for this speaker and project. It unpacks the result
     * into SOUNDPACKAGE/<speakeruid>_<projectNO> as type "read" on a worker thread.
     */
    private void downloadPackage(String projectNum) {
        final String projectNO = projectNum;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String requestURL = StaticConfig.verurl + "api/AsrFile/DownloadLeadInReadData?Uid=" + StaticConfig.speakeruid + "&ProjectNO=" + projectNO;
                File sdCardDir = new File(fileDir.SOUNDPACKAGE);  //得到一个文件的对象
                if (!sdCardDir.exists()) {
                    sdCardDir.mkdirs();
                }
                String targetPath = sdCardDir + "/" + StaticConfig.speakeruid + "_" + projectNO;//定义输出的文件路径
                downloadZipFile(requestURL, targetPath, "read", projectNO);
            }
        }).start();
    }

    /**
     * Same as downloadPackage, but the picture endpoint unpacks into
     * IMAGES_DIR/<speakeruid>_<projectNO> as type "pic".
     */
    private void downloadPicPackage(String projectNum) {
        final String projectNO = projectNum;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String requestURL = StaticConfig.verurl + "api/AsrFile/DownloadPicture?Uid=" + StaticConfig.speakeruid + "&ProjectNO=" + projectNO;
                File sdCardDir = new File(fileDir.IMAGES_DIR);  //得到一个文件的对象
                if (!sdCardDir.exists()) {
                    sdCardDir.mkdirs();
                }
                String targetPath = sdCardDir + "/" + StaticConfig.speakeruid + "_" + projectNO;//定义输出的文件路径
                downloadZipFile(requestURL, targetPath, "pic", projectNO);
            }
        }).start();
    }

    /**
     * Must run off the main thread, because it opens a network stream. It deletes and recreates
     * the target folder first, so an earlier package is gone even if this download fails. The zip
     * is unpacked straight from the response stream with no temp file. The run ends with message
     * 1, which also rebuilds the list, or with message 6 on an IOException.
     */
    public void downloadZipFile(String URL, String targetPath, String type, String projectNO) {
        File ext = new File(targetPath);
        if (ext.exists()) {
            delE.deleteDirectory(ext.toString());
        }
        ext.mkdirs();
        int count = 0;
        byte[] buffer = new byte[1024];
        try {
            URL link = new URL(URL);
            URLConnection connection = link.openConnection();
            ZipInputStream zin = new ZipInputStream(connection.getInputStream());
            // This is the compressed size from the response header, used only as the progress
            // denominator. URLConnection returns -1 when the length is unknown.
            int fileTotalLength = connection.getContentLength();
            // Before the entries are read, the type's subfolder is emptied and recreated:
            // leadinread/waves for "read", images for "pic".
            if(type.equals("read")){
                File temFile = new File(targetPath +"/leadinread/waves");
                if(ext.exists()){
                    if(temFile.exists()){
                        delE.deleteDirectory(temFile.toString());
                    }
                    temFile.mkdirs();
                }
            }
            if(type.equals("pic")){
                File temFile = new File(targetPath +"/images");
                if(ext.exists()){
                    if(temFile.exists()){
                        delE.deleteDirectory(temFile.toString());
                    }
                    temFile.mkdirs();
                }
            }
            ZipEntry zipEntry = null;
            while ((zipEntry = zin.getNextEntry()) != null) {
                String fileName = zipEntry.getName();
                // The regex matches one backslash and replaces it with "/", so "images\a.png"
                // becomes "images/a.png".
                fileName = fileName.replaceAll("\\\\", "\\/");
                if (!zipEntry.isDirectory()) {
                    // entryFile rejects entry paths that resolve outside targetPath.
                    File file = entryFile(targetPath, fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    // createNewFile needs the parent directory. It exists when a directory entry
                    // came earlier or the type's subfolder was created above. Otherwise this
                    // throws IOException and the download ends with message 6.
                    file.createNewFile();
                    FileOutputStream fout = new FileOutputStream(file);
                    int len;
                    while ((len = zin.read(buffer)) > 0) {
                        //download progress
                        count += len;
                        // One progress message is sent per buffer read of up to 1024 bytes.
                        Message msg = Message.obtain();
                        msg.what = 4;
                        // count is the running total over all entries. For example, 51200 bytes
                        // written of a 102400-byte response gives 50.
                        msg.obj = (int) ((float) count / fileTotalLength * 100);
                        reflushUiHandler.sendMessage(msg);
                        //write file
                        fout.write(buffer, 0, len);
                    }
                    fout.close();
                } else {
                    // Directory entry names end with "/", so the last character is dropped:
                    // "images/" becomes "images".
                    fileName = fileName.substring(0, fileName.length() - 1);
                    File file = entryFile(targetPath, fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    file.mkdirs();
                }
                zin.closeEntry();
            }
            zin.close();
            Message msg = Message.obtain();
            msg.what = 1;
            reflushUiHandler.sendMessage(msg);
        } catch (IOException e) {
            Log.e("downloadZipFile", String.valueOf(e.getMessage()), e);
            Message msg = Message.obtain();
            msg.what = 6;
            reflushUiHandler.sendMessage(msg);
        }

    }

    /**
     * Resolves the entry against the target folder and compares canonical paths. The result must
     * equal the base or start with the base plus a separator. For example, base "/x/u1_P9" and
     * entry "../evil" resolve to "/x/evil", which fails the check and throws.
     */
    private static File entryFile(String targetPath, String fileName) throws IOException {
        String basePath = new File(targetPath).getCanonicalPath();
        File file = new File(targetPath + File.separator + fileName);
        String filePath = file.getCanonicalPath();
        if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
            throw new IOException("Zip entry outside target directory: " + fileName);
        }
        return file;
    }

    /**
     * Only the result code decides what happens. 22 opens the project info dialog, 33 starts
     * signing, 44 finishes the sign file and reloads the list, and 66 only reloads. Any other code
     * is just logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 22) {
            Log.d("StartNextRecord", "准备进入");
            errorlog.writelog("StartNextRecord: 准备进入");
            //弹出项目信息提示框
            AlertDialogUtils.projectINofDialog(rootView.getContext());
        } else if (resultCode == 33) {
            Log.d("ToSign", "准备进入");
            errorlog.writelog("ToSign: 准备进入");
            toRecordnext torecordnext = new toRecordnext(rootView.getContext());
            // The method reference routes toRecordnext's completion to toRecordnextComplete below.
            torecordnext.seToRecordnextListener(this::toRecordnextComplete);
            torecordnext.ToSign(false, "");
        } else if (resultCode == 44) {
            errorlog.writelog("changesignfileend: " + resultCode);
            toRecordnext torecordnext = new toRecordnext(rootView.getContext());
            torecordnext.seToRecordnextListener(this::toRecordnextComplete);
            torecordnext.changesignfileend();
            // The list reloads right after changesignfileend returns. It reloads again from
            // toRecordnextComplete if that callback reports a file.
            initListview();
        } else if (resultCode == 66) {
            initListview();
        } else {
            errorlog.writelog("onActivityResult: 异常处理---" + resultCode);
            Log.d("onActivityResult", "异常处理---" + resultCode);
        }
    }

    @Override
    public void toRecordnextComplete(boolean havefile) {
        errorlog.writelog("toRecordnextComplete:");
        if (havefile) {
            errorlog.writelog("toRecordnextComplete:true ");
            ((Utils.recordDoneListener) rootView.getContext()).recordComplete(true);
            initListview();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        inintUIBtntext();
    }

    /**
     * Closes any open progress dialog and builds a new, non-cancelable one. The custom layout is
     * set after show(), so it replaces the dialog's default content. Its size is screen width /
     * 1.4 by height / 6; for example, 1080x1920 gives 771x320 px.
     */
    private void reloadDialog() {

        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        // Returns without a dialog, so dialogMessage keeps its old reference.
        if (rootView.getContext() == null) {
            return;
        }

        if (dialog == null || (dialog != null && !dialog.isShowing())) {
            dialog = new AlertDialog.Builder(rootView.getContext()).create();
            dialog.show();
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setContentView(R.layout.reloaddialog);
                DisplayMetrics dm = rootView.getContext().getResources().getDisplayMetrics();
                window.setLayout((int) (dm.widthPixels / 1.4), dm.heightPixels / 6);
                // Callers write progress and status text into this view.
                dialogMessage = (TextView) window.findViewById(R.id.reloadText);
                dialogMessage.setText(StaticConfig.langMap.get("a077"));
            }
        }
    }

    /**
     * Builds the load-failure dialog in the same way as reloadDialog, but 1/4 of the screen tall,
     * for example 480 px on a 1920 px screen. With "retryDownload" the button only closes the
     * dialog. Any other type, such as "reloadList", reloads the list first, and that opens the
     * progress dialog again.
     */
    private void loadfailDialog(String typestr) {
        if (loadfaildialog != null) {
            if (loadfaildialog.isShowing()) {
                loadfaildialog.dismiss();
            }
        }
        if (rootView.getContext() == null) {
            return;
        }
        if (loadfaildialog == null || (loadfaildialog != null && !loadfaildialog.isShowing())) {
            loadfaildialog = new AlertDialog.Builder(rootView.getContext()).create();
            loadfaildialog.show();
            loadfaildialog.setCancelable(false);
            Window window = loadfaildialog.getWindow();
            if (window != null) {
                window.setContentView(R.layout.loadfaildialog);
                DisplayMetrics dm = rootView.getContext().getResources().getDisplayMetrics();
                window.setLayout((int) (dm.widthPixels / 1.4), dm.heightPixels / 4);
                TextView textView = (TextView) window.findViewById(R.id.loadfailText);
                textView.setText(StaticConfig.langMap.get("a073"));
                Button loadfailBtn = (Button) window.findViewById(R.id.loadfailBtn);
                if (typestr.equals("retryDownload")) {
                    loadfailBtn.setText(StaticConfig.langMap.get("a062"));
                    loadfailBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadfaildialog.dismiss();
                        }
                    });
                } else {
                    loadfailBtn.setText(StaticConfig.langMap.get("a074"));
                    loadfailBtn.setOnClickListener(new View.OnClickListener() {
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
}
