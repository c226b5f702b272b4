/*
 * Runs a recording screen that captures one short audio clip per script sentence of a session and
 * tracks which sentences are done. initData reads a tab-separated per-session config, builds the
 * AudioRecord, derives the project number and paths, and loads sentence progress from a one-line
 * JSON seg file. It then marks sentences complete whose audio files already exist, saves that
 * state and selects the first unfinished sentence. Checking the toggle starts a WaveCanvas
 * capture. Unchecking it stops the capture, runs a head/tail silence check, writes a .wav, marks
 * the sentence complete, saves the seg file and moves on. When every sentence is complete, the
 * session's line in the user's start.txt status file is rewritten to "end". A drawer list replays
 * a finished clip on the waveform view or picks another sentence.
 */
package com.calnotix.audiorecord.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cokus.wavelibrary.draw.WaveCanvas;
import com.cokus.wavelibrary.utils.SamplePlayer;
import com.cokus.wavelibrary.utils.SoundFile;
import com.cokus.wavelibrary.view.WaveSurfaceView;
import com.cokus.wavelibrary.view.WaveformView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.calnotix.audiorecord.R;
import com.calnotix.audiorecord.Session;
import com.calnotix.audiorecord.SessionManager;
import com.calnotix.audiorecord.StaticConfig;
import com.calnotix.audiorecord.adapter.ShortAudioAdapter;
import com.calnotix.audiorecord.base.BaseActivity;
import com.calnotix.audiorecord.bean.GetStatusBean;
import com.calnotix.audiorecord.bean.GetStatusBeanListItem;
import com.calnotix.audiorecord.bean.SettingBean;
import com.calnotix.audiorecord.bean.SettingItemBean;
import com.calnotix.audiorecord.bean.ShortAudioBean;
import com.calnotix.audiorecord.common.fileDir;
import com.calnotix.audiorecord.component.ComponentManager;
import com.calnotix.audiorecord.errorlog;
import com.calnotix.audiorecord.interfacepackage.DialogClickListener;
import com.calnotix.audiorecord.interfacepackage.OnItemClickListener;
import com.calnotix.audiorecord.network.NetWorkModle;
import com.calnotix.audiorecord.utils.Constants;
import com.calnotix.audiorecord.utils.PreferencesUtil;
import com.calnotix.audiorecord.utils.ToastUtils;
import com.calnotix.audiorecord.utils.Tools;
import com.calnotix.audiorecord.utils.Utils;
import com.calnotix.audiorecord.utils.VoiceTest;
import com.calnotix.audiorecord.view.CountDownDialog;
import com.calnotix.audiorecord.view.DividerItemDecoration;
import com.calnotix.audiorecord.view.ResumeRecordingDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class ShortAudioActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DrawerLayout.DrawerListener, OnItemClickListener, DialogClickListener {
    private DrawerLayout dlLayout;
    private LinearLayout llDrawer;
    private ImageView ivOpen;
    private WaveSurfaceView waveSfv;
    private WaveformView waveView;

    private CheckBox cbBroadcast;
    private RecyclerView rvShortAudio;
    private TextView tvSchedule;
    private TextView tvProjectNumber;
    private TextView tvTips;
    private TextView tvTipsText;
    private TextView tvTextId;
    private Chronometer chronometer;
    private CountDownDialog dialog;

    /**
     * Status words written into the third tab column of the session's line in start.txt by
     * changeStatus.
     */
    private static final String RECORDING = "recording";
    private static final String END = "end";
    private Session session;

    private AudioRecord recorder;
    private int sampleRateInHz;

    private static int audioSource = MediaRecorder.AudioSource.MIC;

    /**
     * Set by setAudio from getMinBufferSize and passed to both the AudioRecord constructor and
     * WaveCanvas.Start, so the two always agree.
     */
    private int bufferSize;

    private WaveCanvas waveCanvas;
    private SoundFile mSoundFile;

    private SamplePlayer mPlayer;
    private ShortAudioAdapter adapter;

    private Gson gson;
    /**
     * One entry per script sentence, holding its isComplete flag, audio path and segment times;
     * readSession loads it from the seg file and saveSessionSeg writes it back.
     */
    private ArrayList<ShortAudioBean> shortAudioBeanList;
    private String shortAudioSegPath;
    private String shortAudioPath;
    private File shortAudioFile;

    private File shortAudioSegFile;

    /**
     * Digits of the session segment of projectNumber; joined as "_C" + projectSession into every
     * clip's file name.
     */
    private String projectSession;
    private String sessionId;
    /**
     * Index of the sentence shown and recorded next; setTipsTextView clamps it to the last index
     * before the views read it.
     */
    private int CHECK_POSITION;

    /**
     * First session entry of setting.json; its head and tail silence strings feed the silence
     * check when a recording stops.
     */
    private SettingItemBean settingItemBean;

    @Inject
    NetWorkModle netWorkModle;

    private String LogPath;
    private String projectNumber;
    private String instruction = "";
    private int minLength = 0;

    private GetStatusBean getStatusBean;
    private String canForcedBreak = "0";
    private String isAllowSkip = "0";
    private int sessionCanSkipCount = 0;
    private String higLightTime = "0";

    private String canTextFlash = "0";

    private String mustLeadReading = "0";
    private String mustPicture = "0";

    private String showNormalText = "0";


    /**
     * Message code for the playback refresh handler.
     */
    private final int UPDATE_WAV = 100;
    /**
     * Playback stop point in milliseconds; updateDisplay pauses the player once the position
     * reaches it.
     */
    private int mPlayEndMsec;
    private int mPlayStartMsec;

    @Override
    protected void initView() {
        dlLayout = findViewById(R.id.dl_layout);
        llDrawer = findViewById(R.id.ll_drawer);

        ivOpen = findViewById(R.id.iv_open);
        waveSfv = findViewById(R.id.waveSfv);
        waveView = findViewById(R.id.waveView);
        cbBroadcast = findViewById(R.id.cb_broadcast);
        rvShortAudio = findViewById(R.id.rv_short_audio);

        tvSchedule = findViewById(R.id.tv_schedule);
        tvProjectNumber = findViewById(R.id.tv_project_number);
        tvTips = findViewById(R.id.tv_tips);
        tvTipsText = findViewById(R.id.tv_tips_text);
        tvTextId = findViewById(R.id.tv_text_id);

        chronometer = findViewById(R.id.chronometer);

        ivOpen.setOnClickListener(this);
        cbBroadcast.setOnCheckedChangeListener(this);
        dlLayout.addDrawerListener(this);

        rvShortAudio.setLayoutManager(new LinearLayoutManager(this));

        // The surface view is null-checked here, but waveView below is used directly, so the
        // layout must always provide waveView.
        if (waveSfv != null) {
            waveSfv.setLine_off(42);
            //设置surfaceView透明
            waveSfv.getHolder().setFormat(PixelFormat.TRANSPARENT);
        }
        waveView.setLine_offset(42);

        ImageView ivCountDown = findViewById(R.id.iv_count_down);
        dialog = new CountDownDialog(this);

        // Enforces the maximum length. Each tick computes whole seconds since the base set when
        // recording started, and at the limit it unchecks the toggle, which runs the stop path in
        // onCheckedChanged. With MaxRecordLength 30 and the base set at start, the tick at 30 s
        // stops the take; 0 or less disables the limit.
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                if (StaticConfig.MaxRecordLength > 0) {
                    long time = (SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000;
                    if (time >= StaticConfig.MaxRecordLength) {
                        cbBroadcast.setChecked(false);
                    }
                }
            }
        });

    }

    @Override
    protected void onInitVariable() {
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_short_audio);
        // Fills the @Inject field netWorkModle from the app component.
        ComponentManager.getAppComponent(this).inject(this);
    }

    @Override
    protected void onRequestData() {

    }

    @Override
    protected void initData() {

        gson = new Gson();
        Bundle bundle = getIntent().getExtras();
        // The launching Intent must carry the session id under "ID"; everything below derives its
        // files and paths from it.
        sessionId = bundle.getString("ID");
        //读取session配置
        getProjectSetting(sessionId);

        // setSession reads the sample rate from the returned session at once, and setAudio needs
        // that rate, so this order is fixed.
        session = SessionManager.getInstance().getSession(sessionId);
        setSession(session);
        setAudio();
        // setFolder must run before readSession because it sets the seg path and creates the seg
        // file for a new session.
        setFolder();
        readSession();
        // Runs after readSession so the loaded list exists; the following saveSessionSeg persists
        // any completion flags found on disk.
        setFileComplete(shortAudioFile);
        saveSessionSeg();
        adapter = new ShortAudioAdapter(this, shortAudioBeanList);
        adapter.setOnItemClickListener(this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this);
        dividerItemDecoration.setPadding(5);
        rvShortAudio.addItemDecoration(dividerItemDecoration);
        rvShortAudio.setAdapter(adapter);

        tvProjectNumber.setText(projectNumber);
        // With true it also selects the first unfinished sentence as CHECK_POSITION.
        setScheduleView(true);
        // Must run before the first stop, which reads settingItemBean for the silence limits.
        getProjectJson();
        //修改session状态
        changeStatus(RECORDING);
    }

    //获取session信息
    private void getProjectSetting(String sessionId) {

        // Each line is "key\ttext". Lines with fewer than two tab fields, or an empty value, leave
        // the default, and unknown keys are ignored. For example "fileMaxLength\t60" sets the
        // static StaticConfig.MaxRecordLength to 60, which outlives this activity. A non-numeric
        // length throws into the catch, so later lines are not read.
        File settingFile = new File(fileDir.CONFIGDIR + "/" + sessionId);

        if (settingFile.exists()) {
            try {
                FileReader fileReader = new FileReader(settingFile);
                BufferedReader br = new BufferedReader(fileReader);
                String lineStr;
                while ((lineStr = br.readLine()) != null) {
                    String[] strS = lineStr.trim().split("\t");
                    if (strS.length > 1) {
                        if (strS[0].equals("fileTopic") && !strS[1].equals("")) {
                            instruction = strS[1];
                        }
                        if (strS[0].equals("fileMinLength") && !strS[1].equals("")) {
                            minLength = Integer.parseInt(strS[1]);
                        }
                        if (strS[0].equals("fileMaxLength") && !strS[1].equals("")) {
                            StaticConfig.MaxRecordLength = Integer.parseInt(strS[1]);
                        }

                        if (strS[0].equals("fileForceUseBlueToothHeadset") && !strS[1].equals("")) {
                            StaticConfig.isForceUseBlueToothHeadset = strS[1];
                        }
                        if (strS[0].equals("fileCanForceBreak") && !strS[1].equals("")) {
                            canForcedBreak = strS[1];
                        }
                        if (strS[0].equals("fileIsAllowSkip") && !strS[1].equals("")) {
                            isAllowSkip = strS[1];
                        }
                        if (strS[0].equals("fileIsAllowSkipCount") && !strS[1].equals("")) {
                            sessionCanSkipCount = Integer.parseInt(strS[1]);
                        }
                        if (strS[0].equals("highlightTime") && !strS[1].equals("")) {
                            higLightTime = strS[1];
                        }
                        if (strS[0].equals("canTextFlash") && !strS[1].equals("")) {
                            canTextFlash = strS[1];
                        }
                        // These three checks depend only on the server type, not on the line, so
                        // they set "1" once any line has two fields and the server type matches.
                        if (StaticConfig.serverType.equals(StaticConfig.asrServer)) {
                            mustLeadReading = "1";
                        }
                        if (StaticConfig.serverType.equals(StaticConfig.asrServer)) {
                            mustPicture = "1";
                        }

                        if (StaticConfig.serverType.equals(StaticConfig.asrServer)) {
                            showNormalText = "1";
                        }
                    }
                }
                fileReader.close();
            } catch (Exception e) {
                Log.d("exception", e.toString());
                errorlog.writelog("sessionActivity" + e);
            }

        }
    }

    private void setSession(Session session) {
        // Used both for the AudioRecord and as the rate written into the wav header.
        sampleRateInHz = session.getSampleRate();
    }

    //设置AudioRecord
    private void setAudio() {
        bufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, StaticConfig.CHANNELS_IN, StaticConfig.AUDIO_FORMAT);

        // Without the RECORD_AUDIO permission recorder stays null; onCheckedChanged calls setAudio
        // again before each start if it is still null.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        recorder = new AudioRecord(audioSource, sampleRateInHz, StaticConfig.CHANNELS_IN, StaticConfig.AUDIO_FORMAT, bufferSize);

    }

    //获取各种文件路径
    private void setFolder() {

        //获得projectNumber
        projectNumber = sessionId.subSequence(0, sessionId.length() - 4).toString();

        // projectNumber, set just above, is sessionId without its last four characters.
        // createLogString needs LogPath, so the "start" entry must come after this line.
        LogPath = fileDir.LOG_DIR + File.separator + projectNumber + "_log" + StaticConfig.AIO_OUT_FILE;
        createLogString("start", null);

        //取projectNumber第三段去掉首字符
        String[] str = projectNumber.split("_");
        // Example: sessionId "P1_U2_S3.txt" gives projectNumber "P1_U2_S3" and projectSession "3".
        // A projectNumber with fewer than three "_" segments throws here.
        projectSession = str[2].substring(1, str[2].length());

        // Recordings go into a per-project folder. The seg file is a sibling named from
        // projectNumber plus AIO_SEG_FILE, and mkdir creates only the last folder level.
        shortAudioPath = fileDir.SHORTAUDIO + File.separator + projectNumber + File.separator;
        shortAudioSegPath = fileDir.SHORTAUDIO + File.separator + projectNumber + StaticConfig.AIO_SEG_FILE;

        shortAudioFile = new File(shortAudioPath);
        if (!shortAudioFile.exists()) {
            boolean shortTemp = shortAudioFile.mkdir();
        }

        // The seg file is built from the script only once; later launches resume from the saved
        // flags in it.
        shortAudioSegFile = new File(shortAudioSegPath);
        if (!shortAudioSegFile.exists()) {
            createSessionSeg();
        }
    }

    //新session：脚本每句一项写入seg（脚本最后一项是结束标记）
    private void createSessionSeg() {
        JsonArray items = new JsonArray();
        ArrayList<String[]> scripts = session.getmScript().getScripts();
        // Each item carries scriptName and scriptString, the shape readSession deserializes into
        // ShortAudioBean; a script of 11 entries yields 10 items. The whole array is written as
        // one line.
        for (int i = 0; i < scripts.size() - 1; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("scriptName", sessionId);
            item.add("scriptString", gson.toJsonTree(scripts.get(i)));
            items.add(item);
        }
        try (FileWriter fileWriter = new FileWriter(shortAudioSegFile)) {
            fileWriter.write(items.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //设置计数器
    private void setScheduleView(boolean isLoad) {
        // Counts only the leading run of completed sentences, not all of them. Flags [T,T,F,T]
        // show "2/4" and, when isLoad is true, select index 2.
        int schedule = 0;
        for (int i = 0; i < shortAudioBeanList.size(); i++) {
            if (shortAudioBeanList.get(i).isComplete()) {
                schedule++;
            } else {
                break;
            }
        }
        tvSchedule.setText(new StringBuffer().append(schedule).append("/").append(shortAudioBeanList.size()).toString());
        if (isLoad) {
            setTipsTextView(schedule);
        }
    }

    private void setTipsTextView(int pos) {

        // Positions past the end clamp to the last index. An empty list gives -1, and the get
        // calls below then throw.
        if (pos >= shortAudioBeanList.size()) {
            CHECK_POSITION = shortAudioBeanList.size() - 1;
        } else {
            CHECK_POSITION = pos;
        }

        // Element 0 of scriptString is the sentence id, also used in file names; elements 1 and 2
        // fill the text and tips views.
        tvTextId.setText(shortAudioBeanList.get(CHECK_POSITION).getScriptString()[0]);
        tvTipsText.setText(shortAudioBeanList.get(CHECK_POSITION).getScriptString()[1]);
        tvTips.setText(shortAudioBeanList.get(CHECK_POSITION).getScriptString()[2]);
    }

    private void setFileComplete(File file) {
        // Any .pcm files left in the folder are deleted; the other names are kept without their
        // extension, split at the first dot.
        File[] fileArr = file.listFiles();
        ArrayList<String> fileNameArr = new ArrayList<>();
        for (int i = 0; i < fileArr.length; i++) {
            String fileName = fileArr[i].getName();//文件名字
            String[] fileNameStr = fileName.split("\\.");
            if (!fileName.endsWith("pcm")) {
                fileNameArr.add(fileNameStr[0]);
            } else {
                //删除pcm文件
                fileArr[i].delete();
            }
        }
        // Expected base name is projectNumber after its first "_", then "_C" + projectSession +
        // "_" + sentence id. For "P1_U2_S3" and id "0005" that is "U2_S3_C3_0005", the same name
        // onCheckedChanged gives a new recording.
        for (int i = 0; i < shortAudioBeanList.size(); i++) {
            if (fileNameArr.contains(projectNumber.substring(projectNumber.indexOf("_") + 1, projectNumber.length()) + "_C" + projectSession + "_" + shortAudioBeanList.get(i).getScriptString()[0])) {
                shortAudioBeanList.get(i).setComplete(true);
                shortAudioBeanList.get(i).setPath(shortAudioPath + projectNumber.substring(projectNumber.indexOf("_") + 1, (projectNumber.length())) + "_C" + projectSession + "_" + shortAudioBeanList.get(i).getScriptString()[0] + StaticConfig.SUP_OUT_FILE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The open icon toggles the drawer holding the sentence list.
        switch (v.getId()) {
            case R.id.iv_open:
                if (dlLayout.isDrawerOpen(llDrawer)) {
                    dlLayout.closeDrawer(llDrawer);
                } else {
                    dlLayout.openDrawer(llDrawer);
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Also runs for programmatic setChecked calls from the tick listener and from here, each
        // time the checked state actually changes.
        if (!Utils.isVoicePermission(this)) {
            cbBroadcast.setChecked(false);
            Utils.checkPermissionBack(this);
            return;
        }

        long recordTime = (SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000;

        // A stop earlier than minLength seconds after the start is refused, and the box is set
        // back to checked.
        if (!isChecked && recordTime < minLength) {
            ToastUtils.showToast(this, "录制时间太短");
            cbBroadcast.setChecked(true);
            return;
        }

        dialog.show(isChecked);

        if (isChecked) {
            dialog.animStart();
            waveView.setVisibility(View.INVISIBLE);
            // Retries creation in case permission was missing when initData ran.
            if (recorder == null) {
                setAudio();
            }
            waveCanvas = new WaveCanvas();

            // Builds the clip's base name, for example "U2_S3_C3_0005"; WaveCanvas writes it into
            // shortAudioPath.
            String child = projectNumber.substring(projectNumber.indexOf("_") + 1, projectNumber.length());
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(child).append("_").append("C").append(projectSession).append("_").append(shortAudioBeanList.get(CHECK_POSITION).getScriptString()[0]);
            waveCanvas.Start(recorder, bufferSize, waveSfv, stringBuffer.toString(), shortAudioPath, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {

                    return true;
                }
            });
            // Wall-clock milliseconds; segEnd is set only when a take is accepted, and both go
            // into the saveAudio log line.
            shortAudioBeanList.get(CHECK_POSITION).setSegStart(System.currentTimeMillis());

            // Resetting the base makes the tick limit and the minLength check measure from this
            // start.
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
            createLogString("startRecord" + shortAudioBeanList.get(CHECK_POSITION).getScriptString()[0], null);
        } else {

            try {

                // The captured samples are read before Stop so the silence check can run on them.
                ArrayList<Short> saveList = waveCanvas.getSaveList();
                String path = waveCanvas.Stop();
                clearCanvas();
                chronometer.stop();
                chronometer.setBase(SystemClock.elapsedRealtime());
                // Empty head or tail silence settings count as 0; a non-numeric value throws into
                // the catch below, which only dismisses the dialog.
                boolean silence = VoiceTest.SilenceDetection(saveList, StaticConfig.SAMPLE_RATE, TextUtils.isEmpty(settingItemBean.getHeadsilence())
                        ? 0 : Integer.parseInt(settingItemBean.getHeadsilence()), TextUtils.isEmpty(settingItemBean.getTailsilence())
                        ? 0 : Integer.parseInt(settingItemBean.getTailsilence()));
                if (silence) {
                    // Drops the last four characters of the returned path, a dot plus a
                    // three-letter extension, and appends ".wav" as the header-wrapped output.
                    String s = path.substring(0, path.length() - 4) + ".wav";
                    Tools.setWavHeader(path, s, sampleRateInHz, StaticConfig.CHANNELS_IN, 1);
                    shortAudioBeanList.get(CHECK_POSITION).setPath(s);
                    shortAudioBeanList.get(CHECK_POSITION).setComplete(true);
                    shortAudioBeanList.get(CHECK_POSITION).setSegEnd(System.currentTimeMillis());
                    createLogString("saveAudio", shortAudioBeanList.get(CHECK_POSITION));
                    adapter.notifyItemChanged(CHECK_POSITION);
                    // Progress is persisted after every accepted take, so a restart resumes from
                    // here.
                    saveSessionSeg();
                    // Moves to the next index, then skips completed ones. With 5 sentences, saving
                    // index 1 while 2 and 3 are complete lands on 4. If 2 to 4 were complete it
                    // reaches 5, which setTipsTextView clamps to 4. The last index does not move.
                    if (CHECK_POSITION < shortAudioBeanList.size() - 1) {
                        CHECK_POSITION++;
                        while (CHECK_POSITION < shortAudioBeanList.size()) {
                            //跳过已完成的句子
                            if (shortAudioBeanList.get(CHECK_POSITION).isComplete()) {
                                CHECK_POSITION++;
                            } else {
                                break;
                            }
                        }
                    }
                    setTipsTextView(CHECK_POSITION);
                    // false updates only the counter, keeping the selection chosen above.
                    setScheduleView(false);
                    dialog.dismiss();
                    // When all sentences are done the session is marked END. On success
                    // ResumeRecordingDialog offers confirm or cancel, which finish with 22 or 55;
                    // if the status file can't be updated the activity finishes with 33.
                    if (checkAudioFinish()) {
                        ToastUtils.showToast(this, "录制完成");
                        session.makeSigSeg();
                        if (changeStatus(END)) {
                            new ResumeRecordingDialog(this, this).show();
                        } else {
                            setResult(33);
                            finish();
                        }
                    }

                } else {
                    // A rejected take is not marked complete and CHECK_POSITION stays, so the same
                    // sentence is recorded again.
                    dialog.dismiss();
                    ToastUtils.showToast(this, "首尾静音检测未通过");
                }

            } catch (Exception e) {
                e.printStackTrace();
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
        // Rotates the open icon with the drawer: offset 0.5 gives 45 degrees, fully open gives 90.
        ivOpen.setRotation(slideOffset * 90);
    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public void onItemClick(View view, int position) {
        // A row has two targets: the replay icon plays its clip, and the rest of the row selects
        // it for recording.
        switch (view.getId()) {
            case R.id.iv_replay:
                try {
                    dlLayout.closeDrawer(llDrawer);

                    // Sentences with no saved path have nothing to play.
                    if (TextUtils.isEmpty(shortAudioBeanList.get(position).getPath())) {
                        ToastUtils.showToast(this, getResources().getString(R.string.no_audio_files_found));
                        return;
                    }

                    // Decodes the clip for both the player and the waveform; a null result ends
                    // the replay quietly.
                    SoundFile tempFile = SoundFile.create(shortAudioBeanList.get(position).getPath(), null);
                    if (tempFile == null) {
                        return;
                    }
                    mPlayer = new SamplePlayer(tempFile);

                    waveView.setSoundFile(tempFile);
                    onPlay(0);

                } catch (final IOException e) {
                    e.printStackTrace();
                } catch (final SoundFile.InvalidInputException e) {
                    e.printStackTrace();
                }

                break;
            case R.id.ll_container:
                // Lets any sentence, including a completed one, be chosen for the next recording.
                CHECK_POSITION = position;
                setTipsTextView(position);
                dlLayout.closeDrawer(llDrawer);
                break;
        }
    }

    @Override
    public void onConfirmClick(View v) {
        // Result codes tell the caller how the screen ended: 22 confirm, 55 cancel, 33 when the
        // end status was not saved.
        setResult(22);
        finish();
    }

    @Override
    public void onCanCleClick(View v) {
        setResult(55);
        finish();
    }

    public void clearCanvas() {
        // Uses the WaveCanvas created at the last start, so it is called only on the stop path.
        waveCanvas.drawEmpty(waveSfv);
    }

    private synchronized void onPlay(int startPosition) {
        if (mPlayer == null) {
            // Not initialized yet
            return;
        }
        waveView.setVisibility(View.VISIBLE);
        // Converts the pixel offset to milliseconds. Playback itself starts at 0 through
        // seekTo(0), and mPlayEndMsec, the whole waveform's length, is where updateDisplay stops
        // it.
        mPlayStartMsec = waveView.pixelsToMillisecs(startPosition);

        mPlayEndMsec = waveView.pixelsToMillisecsTotal();

        // On completion the cursor is set to -1, the display is refreshed and
        // removeMessages(UPDATE_WAV) is called.
        mPlayer.setOnCompletionListener(new SamplePlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                waveView.setPlayback(-1);
                updateDisplay();
                updateTime.removeMessages(UPDATE_WAV);
            }
        });
        mPlayer.seekTo(0);
        mPlayer.start();
        // Starts the refresh loop driven by the handler below.
        Message message = new Message();
        message.what = UPDATE_WAV;
        updateTime.sendMessage(message);
    }

    /**
     * Bound to the looper of the thread that builds the activity; each message calls
     * updateDisplay, which re-posts itself every 10 ms while playback is before its end.
     */
    Handler updateTime = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            updateDisplay();
        }
    };

    private void updateDisplay() {

        // Player position in milliseconds, converted to a waveform pixel for the cursor.
        int now = mPlayer.getCurrentPosition();

        int frames = waveView.millisecsToPixels(now);

        waveView.setPlayback(frames);

        // At or past the end the view is flagged finished and the player paused, and no further
        // message is posted, so the loop ends.
        if (now >= mPlayEndMsec) {
            waveView.setPlayFinish(1);
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.pause();
                updateTime.removeMessages(UPDATE_WAV);
            }
        } else {
            waveView.setPlayFinish(0);

            updateTime.sendMessageDelayed(new Message(), 10);
        }
        // Redraws the waveform so the cursor moves on screen.
        waveView.invalidate();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Playback is paused when the screen leaves the foreground.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            updateTime.removeMessages(UPDATE_WAV);
        }
    }

    private void getProjectJson() {
        String userId = PreferencesUtil.getUserId(this);
        String projectNum = StaticConfig.ProjectNUM;
        //获取setting.json文件的路径
        String path = fileDir.SETTING_DIR + userId + "_" + projectNum + "_setting.json";
        String jsonString = Tools.getFileString(path);
        SettingBean settingBean = gson.fromJson(jsonString, SettingBean.class);
        // Only the first session entry is read, so its silence limits apply to every session.
        settingItemBean = settingBean.getSession().get(0);
    }

    private boolean videoIsUpLoad(int id) {
        ArrayList<GetStatusBeanListItem> datas = getStatusBean.getStatus().get(0).getDatas();
        for (int i = 0; i < datas.size(); i++) {
            GetStatusBeanListItem item = datas.get(i);
            if (id == item.getSentenceId()) {
                if (item.getStatus() == Constants.SHORT_AUDIO_UPLOAD_SUCCESS) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when every sentence is complete; an empty list counts as finished.
     */
    private boolean checkAudioFinish() {
        for (int i = 0; i < shortAudioBeanList.size(); i++) {
            if (!shortAudioBeanList.get(i).isComplete()) {
                return false;
            }
        }
        return true;
    }

    //session状态修改
    private boolean changeStatus(String end) {

        // start.txt holds lines "sessionId\tchannel\tstatus", and each must have at least three
        // tab fields. It returns false for a blank session id or a missing file, which also shows
        // a toast.
        File start = new File(fileDir.USERTASK_DIR + "/" + PreferencesUtil.getUserId(this) + "_" + StaticConfig.ProjectNUM + "_start.txt");
        try {
            if (session.getSessionId().trim().equals("")) {
                return false;
            }
            //修改session状态
            if (start.exists()) {
                //读取原先文档内容
                FileReader fileReader = new FileReader(start);
                // Lines go into a map keyed by session id, so a duplicate id keeps only its last
                // line.
                BufferedReader br = new BufferedReader(fileReader);
                Map<String, String> contentArr = new HashMap<>();
                //原先文档信息放入contentArr
                String lineStr = "";
                while ((lineStr = br.readLine()) != null) {
                    String[] strS = lineStr.trim().split("\t");
                    contentArr.put(strS[0].trim(), strS[1] + "\t" + strS[2]);
                }
                //把原先文档排序重新写入
                ArrayList<String> sessionIDArr = new ArrayList<>();
                //重新写入文档操作
                FileWriter chapterWrite = new FileWriter(start, false);
                //把未排序的session名字放入集合
                for (String eachChapter : contentArr.keySet()) {
                    sessionIDArr.add(eachChapter);
                }
                //session名称数组排序，按照_S后面的数字由小到大排列
                if (sessionIDArr.size() > 1) {
                    // Orders by the number after the last "_S" up to ".txt", then by text.
                    // "P_U_S2.txt" sorts before "P_U_S10.txt", which plain text order would
                    // reverse.
                    Collections.sort(sessionIDArr, new Comparator<String>() {
                        public int compare(String o1, String o2) {
                            int num1 = extractNumberAfterS(o1);
                            int num2 = extractNumberAfterS(o2);
                            if (num1 != num2) {
                                return Integer.compare(num1, num2);
                            } else {
                                return o1.compareTo(o2);
                            }
                        }

                        private int extractNumberAfterS(String str) {
                            try {
                                int sIndex = str.lastIndexOf("_S");
                                // A name without "_S", or whose number won't parse, counts as 0
                                // and sorts first.
                                if (sIndex == -1) return 0;
                                String numberPart = str.substring(sIndex + 2, str.lastIndexOf(".txt"));
                                return Integer.parseInt(numberPart);
                            } catch (Exception e) {
                                return 0;
                            }
                        }
                    });
                }

                //对应按照排序把session写入，修改指定session的状态
                for (String eachChapter : sessionIDArr) {
                    // Only this session's line is replaced with the current channel count and the
                    // new status; the others are written back unchanged.
                    if (eachChapter.equals(session.getSessionId().trim())) {
                        chapterWrite.write(eachChapter + "\t" + StaticConfig.CHANNEL_NUM + "\t" + end + "\n");
                    } else {
                        chapterWrite.write(eachChapter + "\t" + contentArr.get(eachChapter) + "\n");
                    }
                }
                chapterWrite.close();
                return true;
            } else {
                Toast.makeText(this, StaticConfig.langMap.get("a049"), Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, StaticConfig.langMap.get("a049"), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private void saveSessionSeg() {
        FileWriter fileWriter = null;
        try {
            // Overwrites the whole seg file with the list as a single JSON line, the form
            // readSession expects.
            fileWriter = new FileWriter(shortAudioSegFile);
            Gson gson = new Gson();
            fileWriter.write(gson.toJson(shortAudioBeanList));
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void readSession() {

        try {
            FileReader fileReader = new FileReader(shortAudioSegPath);
            BufferedReader br = new BufferedReader(fileReader);
            // Only the first line is parsed. If the file can't be opened the list stays null and
            // later steps fail on it.
            shortAudioBeanList = gson.fromJson(br.readLine(), new TypeToken<ArrayList<ShortAudioBean>>() {
            }.getType());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //日志对应文件创建并创建内容
    public boolean addFile(String line) {
        File files = new File(LogPath);
        try {
            // Appends to the project log, ending each entry with CRLF.
            FileWriter writer = new FileWriter(files, true);
            writer.write(line);
            writer.write("\r\n");
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    //日志内容创造
    private void createLogString(String stage, ShortAudioBean shortAudioBean) {
        // Builds "time----userId----projectNumber----stage---" and, when a bean is given, adds its
        // id, text, segStart and segEnd. It needs LogPath and projectNumber, so it can run only
        // after setFolder sets them.
        StringBuffer stringBuffer = new StringBuffer();
        long x = System.currentTimeMillis();
        Date d = new Date(x);
        SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        String logTime = format.format(d);
        stringBuffer.append(logTime);
        stringBuffer.append("----");
        stringBuffer.append(PreferencesUtil.getUserId(ShortAudioActivity.this));
        stringBuffer.append("----");
        stringBuffer.append(projectNumber);
        stringBuffer.append("----");
        stringBuffer.append(stage);
        stringBuffer.append("---");
        if (shortAudioBean != null) {
            stringBuffer.append(shortAudioBean.getScriptString()[0]);
            stringBuffer.append("\t\t\t");
            stringBuffer.append(shortAudioBean.getScriptString()[1]);
            stringBuffer.append("   ");
            stringBuffer.append(shortAudioBean.getSegStart());
            stringBuffer.append(" ");
            stringBuffer.append(shortAudioBean.getSegEnd());
        }
        addFile(stringBuffer.toString());
    }


}
