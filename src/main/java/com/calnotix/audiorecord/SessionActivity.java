/*
 * Runs one recording session screen: it loads the Session named by the ID extra, shows its current
 * script line as HTML or as tappable word tiles, and hands record, stop, replay, skip and finish
 * actions to RecordController's current step. A take is a timed chain on mHandler: record queues
 * "green", then "second", then "one", where counting starts; stop queues "stop", which calls
 * handleStop. Recorder callbacks drive the level bar, waveforms, a stereo check and the time
 * readout, while a one-second Timer counts take seconds. Tab-separated files under fileDir supply
 * word sounds, images, settings and the task list, which is rewritten to mark this session
 * recording or end.
 */
package com.calnotix.audiorecord;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.calnotix.audiorecord.common.CommonFunction;
import com.calnotix.audiorecord.common.fileDir;
import com.calnotix.audiorecord.interfacepackage.DialogClickListener;
import com.calnotix.audiorecord.listenr.deviceChangeListener;
import com.calnotix.audiorecord.utils.AdvancedAudioDeviceMonitor;
import com.calnotix.audiorecord.utils.BluetoothUtil;
import com.calnotix.audiorecord.utils.CommonDialog;
import com.calnotix.audiorecord.utils.HeadsetPlugReceiver;
import com.calnotix.audiorecord.utils.ToastUtils;
import com.calnotix.audiorecord.utils.Utils;
import com.calnotix.audiorecord.view.reRecordhintDialog;
import com.calnotix.audiorecord.view.waveformChannelsSurfaceView;
import com.calnotix.audiorecord.view.waveformSurfaceView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Implements CommonDialog.itemDialogListener so the skip/finish item dialog opened from
 * btntoerrorjmp reports the picked key back through selectComplete. State is shared through fields
 * touched by main-thread handlers, the per-second Timer thread and the AudioRecorder callbacks;
 * StaticConfig carries values that outlive the screen, such as the skip count, the replay range
 * and the recording-mode keys.
 */
public class SessionActivity extends Activity implements CommonDialog.itemDialogListener {
    private final static String TAG = "SessionActivity";
    /**
     * Never assigned, so it holds the int default 0; onResume sends it as the what of the delayed
     * dismiss message and SeHandler compares incoming what values against it.
     */
    private static int MSG_DISMISS_mProgressDialog_DIALOG;
    /**
     * Assigned only through setSession in checkSessionId, and null when SessionManager has no
     * session for the ID. Most methods dereference it without a null check, so they rely on
     * checkSessionId having found a session before they run.
     */
    private Session mSession;
    /**
     * Helper used to delete the replay temp file, the unfinished task list after it was merged,
     * and the whole session folder when the user accepts the wav-error dialog.
     */
    private DeleteFiles deleteFiles = new DeleteFiles();
    private Button mBtnPre;
    private Button mBtnNext;
    private Button mBtnRecord;
    private ImageButton btntoreplay;
    private Button btntoerrorjmp;
    private Button comprehenBtn;
    private Button recordImgButton;
    private TextView mRecordInfo;
    private TextView mInstruction;
    private HtmlTextView mhtmlText;
    private TextView mText;
    private ProgressDialog mProgressDialog = null;
    private ScrollView textListWrap;
    private LinearLayout textList;
    /**
     * While true, onPause arms the three-minute exit timer. Each deliberate exit path shown here
     * (back press, finished session, bad session id, directory or task-file failure) sets it false
     * first, so the pause that follows finishing does not schedule a second shutdown.
     */
    private boolean isrunpasusetimer= true;
    private TextView mCount;
    private TextView mTextScript;
    private TextView mRecordingHint;
    private TextView recordTime;
    private ProgressBar mProgressBar;
    private TableRow mTbrWaveForm;
    private waveformSurfaceView mWsfWaveForm;
    private waveformChannelsSurfaceView mWsfWaveForm2;
    private Button mBtnBack;
    private Button mBtnStop;
    private Button btnPause;
    private Button mBtnComplete;
    private Button btntostop;
    /**
     * Created together by startRecordTimer and cleared together by stopRecordTimer; because
     * startRecordTimer only builds a task when this pair is null, calling it twice does not
     * schedule a second counting task.
     */
    private Timer recordTimer = null;
    private TimerTask recordTimerTask = null;
    TextView defaultHolder;
    LinearLayout signinHolder;
    private FrameLayout mFrameLayout;
    private DrawView mDrawView;
    private WebView wv_produce;
    /**
     * Milliseconds between handleRecord and the "green" message; it is also added to the session
     * head silence to size the "second" and "one" countdown steps.
     */
    private static final int HEAD_DELAY = 300;
    /**
     * Added to the session tail silence to delay the "stop" message after a stop click, so
     * recording continues for tailSilence + 500 ms before handleStop runs.
     */
    private static final int TAIL_DELAY = 500;
    boolean notice;
    private float nowScale;
    /**
     * Player for lead-reading word sounds; stopWordPlayer stops and releases it before a new word
     * starts, so at most one word sound plays at a time.
     */
    private MediaPlayer wordPlayer;
    /**
     * Set in the complete-session confirm path when endsignfile succeeded and isTaskend found
     * every task line finished; it makes onSessionFinished report result 33 instead of 22 and
     * switches the next-record dialog to its final message.
     */
    private boolean isTaskendsign;
    /**
     * True when endsignfile rewrote the task list with this session marked end. The next-record
     * dialog offers finishing only when it is true, and onPause uses it to put the entry back to
     * recording when the session did not finish normally.
     */
    private boolean isensigfileok;
    /**
     * True from the "one" message until a stop click. While it is true the Timer task formats and
     * increments recordSecond; while false each tick resets recordSecond to 0, so every take
     * counts from zero.
     */
    private boolean recordsign;
    /**
     * Checked by onResume before acquiring the newly created partial wake lock; it starts true and
     * nothing in this class changes it.
     */
    private boolean isWakeLock=true;
    private String instruction="";
    /**
     * Minimum take length in seconds from the fileMinLength setting; 0 disables the check. A stop
     * click is refused while recordSecond is still at or below it, and the Timer paints recordTime
     * red until recordSecond passes minLength + 1.
     */
    private int minLength=0;
    /**
     * "1"/"0" strings from the per-session settings file. higilightTime "1" makes recordTime
     * visible while recording; canTextFlash "1" hides the script when a take starts counting and
     * shows it again on the next "green" or text refresh.
     */
    private String higilightTime="0";
    private String canTextFlash="0";
    private String mustLeadReading="0";
    private String mustPicture="0";
    /**
     * With lead reading on, "0" renders the script as word tiles in textList and plays one sound
     * per token; "1" keeps the HTML view and looks up a single sound for the whole text.
     * getProjectSetting sets it to "1" when serverType equals asrServer.
     */
    private String showNormalText="0";
    /**
     * True once the picture popup showed an image, or when the session has no images at all
     * (isNeedCheckPic); a failed first image load sets it back to false.
     */
    private boolean isCheckPicture=false;
    /**
     * Set true when a word sound finished playing or no sound exists for the text, and false when
     * the lead-reading folder or word table is missing.
     */
    private boolean isEndAudio=false;
    /**
     * isAllowSkip enables the skip item and canForcedBreak the finish item of the btntoerrorjmp
     * menu. sessionCanSkipCount is how many skips skipBtnClick allows, counted in
     * StaticConfig.skipCount, which onCreate resets to 0.
     */
    private String isAllowSkip="0";
    private String canForcedBreak="0";
    private int sessionCanSkipCount = 0;
    /**
     * Set by the SCO connect callbacks in startBlueDevice and isConnectBlueTooth. When the
     * settings force a bluetooth headset, a take starts only if this is true and
     * Utils.isConnectWried also reports a connection.
     */
    private boolean isOpenSco=false;
    /**
     * Set at the start of onSessionFinished; it keeps onPause from rewriting the task entry back
     * to recording after the session was marked end.
     */
    private boolean isFinishNormal=false;
    /**
     * Parallel lists rebuilt by isShowSkipOrEndSessionList: the array holds the translated labels
     * shown in the item dialog and the list holds the matching keys ("skipSession",
     * "finishSession") that selectComplete receives.
     */
    private String[] endOrSkipSessionList = new String[0];
    private ArrayList endOrSkipSessionListArgs= new ArrayList();
    private boolean isOpenBlueTooth=false;  //当前是否有蓝牙耳机
    private boolean isOpenHeadSet=false;    //当前是否有线耳机
    /**
     * These three flags are tested by the record click against audioInputSourceKey. onCreate, the
     * headset receiver, startBlueDevice's callbacks and the device monitor all overwrite them, so
     * whichever event arrives last decides the state the record click sees.
     */
    private boolean isExternalDevices=false;  //当前是否有外接设备
    private AdvancedAudioDeviceMonitor advancedAudioMonitor;  //设备变化监听对象
    /**
     * Per-channel sample buffers for the stereo check in onChannelsSampleValueUpdated; both are
     * cleared after every five samples, so each check compares two five-sample averages.
     */
    private ArrayList<Integer> saveLeftSampleArr = new ArrayList();
    private ArrayList<Integer> saveRightSampleArr = new ArrayList();
    /**
     * True from a record click until a stop click, or until a short-mode stereo check fails. While
     * false the level bar stays at 0, short-mode waveforms ignore samples, and the six-second
     * reminder keeps repeating.
     */
    private boolean volumeSign;
    /**
     * Label for the latest route text from the device monitor or headset receiver; it is looked up
     * in init, so writes to it from those callbacks depend on init having run.
     */
    private TextView routedevice;

    /**
     * Handles the delayed message that onResume queues after opening its progress dialog.
     */
    private Handler SeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (MSG_DISMISS_mProgressDialog_DIALOG == msg.what) {
                // Dismissal happens only while the screen is not finishing; dismiss errors are
                // swallowed, and the reference is nulled after a successful dismiss, which lets
                // the next onResume open a new dialog.
                if (mProgressDialog !=null && !isFinishing() && mProgressDialog.isShowing()) {
                    try {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    } catch (Exception e){

                    }
                }
                // Installs a fresh RecordStepInit whether or not the dialog was still up, so the
                // step is re-created about three seconds after every re-initialising resume.
                RecordController.getInstance().setStep(new RecordStepInit(mSession));
                // The session name is toString() cut just before ".txt", so toString() must
                // contain ".txt" or substring throws; for "abc_S1.txt" the file becomes
                // SESSIONS_DIR/<sessionId>/abc_S1.time.
                String sessionname = mSession.toString()
                        .substring(0, mSession.toString().indexOf(".txt"));
                File file = new File(fileDir.SESSIONS_DIR + "/" + mSession.getSessionId() + "/" + sessionname + ".time");
                try {
                    // Opened in append mode, so each such resume adds one line holding the current
                    // epoch milliseconds; write failures are ignored.
                    final FileWriter writer = new FileWriter(file,true);
                    writer.write(Calendar.getInstance().getTimeInMillis() + "\n");
                    writer.close();
                } catch (IOException e) {

                }
            }
        }
    };

    /**
     * Stop-control style from initStopButton: true for the click style (mBtnStop kept INVISIBLE
     * while idle), false for "slide" (mBtnStop GONE).
     */
    private boolean isClick = true;
    public static String WakeLockTAG = "WakeLockTAG";  //唤醒标签
    /**
     * Partial wake lock re-created on each re-initialising resume; it is released before
     * replacement, by the exit timer and in onDestroy.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Guards the set-up in onResume. It is forced false on every resume when backgroundRecordOnKey
     * is "0", so the set-up runs just once per screen only when background recording is enabled.
     */
    private boolean isInited = false;
    /**
     * Elapsed-time text built on the Timer thread and read by the UI runnable it posts; the
     * trailing "s" is added at display time.
     */
    private String showTime="0";

    ProgressDialog pd = null;
    Intent intent = null;
    /**
     * Word-player state: only "default" lets a tapped word tile play. stopWordPlayer sets
     * "comprehen" while the whole text plays, "replay" during a replay and "read" when a take
     * starts.
     */
    private String currentStatus = "default";
    /**
     * Filled by setupView from word2index.txt: key is the trimmed word, value the file name under
     * leadinread/waves.
     */
    private Map<String, String> wavesMap = new HashMap<String, String>();// 词典表
    /**
     * Filled by setupView from imgtable.table: key is columns 1 and 2 joined by "_", value columns
     * 3 and 4 joined by "_", which checkImageDir reads as an image count and a file extension.
     */
    private Map<String, String> imagesMap = new HashMap<String, String>();// 图片表
    /**
     * Index into the token array comprehensionWord is playing; stopCurrentPlay advances it, and
     * stopWordPlayer with resetIndex true puts it back to 0.
     */
    private int playIndex = 0;
    /**
     * Long-mode pause state, mirrored to AudioRecorder.setPauseAu. While true, long-mode level,
     * sample and channel callbacks are ignored; replay sets it during playback and a failed
     * long-mode stereo check sets it too.
     */
    private boolean pauseAu=false;
    private Handler mRecordHintMinHandel = new Handler();
    /**
     * Posted for every long-mode sample under 1642. It acts only when the info line is blank: it
     * shows langMap a427 and clears the line three seconds later, so repeated posts while the hint
     * is showing do nothing.
     */
    private Runnable mRecordHintMinRunnable = new Runnable() {
        @Override
        public void run() {
            if(mRecordInfo.getText().toString().trim().equals("")) {
                mRecordInfo.setText(StaticConfig.langMap.get("a427"));
                mRecordHintMinHandel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecordInfo.setText("");
                    }
                }, 3000);
            }
        }
    };
    private Handler mRecordHintMaxHandel = new Handler();
    /**
     * Posted for every long-mode sample over 30930. It acts when the info line is blank or shows
     * the a427 hint, so it replaces the low-level hint; it shows a428 and clears the line after
     * five seconds.
     */
    private Runnable mRecordHintMaxRunnable = new Runnable() {
        @Override
        public void run() {
            if(mRecordInfo.getText().toString().trim().equals("") || mRecordInfo.getText().toString().trim().equals(StaticConfig.langMap.get("a427"))) {
                mRecordInfo.setText(StaticConfig.langMap.get("a428"));
                mRecordHintMaxHandel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecordInfo.setText("");
                    }
                }, 5000);
            }
        }
    };
    private Handler mDisplayHandel = new Handler();
    /**
     * Runs six seconds after displayToRecordHint. If no take is active it shows a429 and calls
     * displayToRecordHint again, so the reminder repeats every six seconds until a record click or
     * onDestroy removes the callback, or the screen is finishing.
     */
    private Runnable mDisplayRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "run: displayToRecordHint");
            if(!volumeSign){
                Toast.makeText(SessionActivity.this, StaticConfig.langMap.get("a429"), Toast.LENGTH_SHORT).show();
                displayToRecordHint();
            }
        }
    };
    private Handler mChannedErrorHandel = new Handler();
    /**
     * Posted by the stereo check when both channel averages match; it does nothing once the screen
     * is finishing, otherwise shows a dialog whose only button leaves through onBackPressed.
     */
    private Runnable mChannedErrorRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "run: mChannedErrorHandel");
            if(isFinishing()){
                return;
            }
            showChannelErrorDialog(SessionActivity.this,  getString(R.string.此设备无法录制双通道立体声请更换设备后尝试));
        }
    };
    private View.OnClickListener comprehenBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Replay, record, the skip/finish menu, previous, next and this button are disabled at
            // 0.4 alpha while words play; stopCurrentPlay or comprehensionWord's failure paths
            // enable them again. With showNormalText "1" the whole text is one item, otherwise
            // replaceText splits it into tokens played one after another.
            if(mSession.getText() !=null) {
                stopWordPlayer("comprehen", true);
                btntoreplay.setEnabled(false);
                mBtnRecord.setEnabled(false);
                isShowSkipOrEndSessionList(false,false);
                mBtnPre.setEnabled(false);
                mBtnNext.setEnabled(false);
                comprehenBtn.setEnabled(false);
                btntoreplay.setAlpha((float) 0.4);
                mBtnRecord.setAlpha((float) 0.4);
                mBtnPre.setAlpha((float) 0.4);
                mBtnNext.setAlpha((float) 0.4);
                comprehenBtn.setAlpha((float) 0.4);
                if(showNormalText.equals("1")){
                    String[] txtArr = {mSession.getText()};
                    comprehensionWord(txtArr, true);
                }else {
                    String[] txtArr = replaceText(mSession.getText());
                    comprehensionWord(txtArr, true);
                }
            }else{
                // With no text it logs, toasts a156 and sets isEndAudio true; no control was
                // disabled yet, so nothing needs restoring.
                errorlog.writelog("GetText is null");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SessionActivity.this, StaticConfig.langMap.get("a156"), Toast.LENGTH_SHORT).show();
                    }
                });
                isEndAudio=true;
            }
        }
    };

    //重放
    private View.OnClickListener mRePlaySoundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Replay, record, the menu and previous stay locked at 0.4 alpha until playback ends;
            // playreplaysound's completion and failure paths enable them again.
            btntoreplay.setEnabled(false);
            mBtnRecord.setEnabled(false);
            isShowSkipOrEndSessionList(false,false);
            mBtnPre.setEnabled(false);
            btntoreplay.setAlpha((float) 0.4);
            mBtnRecord.setAlpha((float) 0.4);
            mBtnPre.setAlpha((float) 0.4);
            // In lead-reading mode any word sound stops and the player state becomes "replay", so
            // word tiles ignore taps during the replay.
            if(StaticConfig.currentSessionIsShowLeadReading.equals("1")){
                stopWordPlayer("replay", true);
                comprehenBtn.setEnabled(false);
                comprehenBtn.setAlpha((float) 0.4);
            }
            // A zero in either bound means there is no range to cut (setupView and each record
            // click zero both), so the controls are restored, a156 is shown and nothing plays.
            if(StaticConfig.starttimetemp==0||StaticConfig.stoptimetemp==0){
                btntoreplay.setEnabled(true);
                mBtnRecord.setEnabled(true);
                isShowSkipOrEndSessionList(true,true);
                mBtnPre.setEnabled(true);
                btntoreplay.setAlpha((float) 1.0);
                mBtnRecord.setAlpha((float) 1.0);
                mBtnPre.setAlpha((float) 1.0);
                if(StaticConfig.currentSessionIsShowLeadReading.equals("1")) {
                    stopWordPlayer("default", true);
                    comprehenBtn.setEnabled(true);
                    comprehenBtn.setAlpha((float) 1.0);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SessionActivity.this, StaticConfig.langMap.get("a156"), Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            // Playback starts one second later; the controls stay locked during the wait.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playreplaysound();
                }
            }, 1000);

        }
    };

    private boolean isShowRecordInfoDialog = false;

    /**
     * Session callbacks: info changes refresh the screen through updateSessionInfo, and finishing
     * the session goes through onSessionFinished(true), which reports result 33 or 22.
     */
    private Session.SessionListener mSessionListener = new Session.SessionListener() {

        @Override
        public void onInfoUpdate() {
            updateSessionInfo();
        }

        @Override
        public void onFinished() {
            onSessionFinished(true);
        }
    };


    /**
     * Called by RecordController when its step changes; the step itself is only logged, and the
     * screen refresh is queued through updateStepState.
     */
    private RecordController.StepListener mStepListener = new RecordController.StepListener() {

        @Override
        public void onStepChanged() {
            RecordStep step = RecordController.getInstance().getCurrentStep();
            updateStepState(step);
        }
    };

    private View.OnClickListener mErrorjumpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the item dialog with the labels and keys last built by
            // isShowSkipOrEndSessionList; the picked key comes back through selectComplete with
            // type "chooseSkipOrEndSession".
            CommonDialog.showItemDialog(true, SessionActivity.this,
                    StaticConfig.langMap.get("a291"),
                    endOrSkipSessionList,endOrSkipSessionListArgs,
                    "chooseSkipOrEndSession");

        }
    };


    //结束
    private View.OnClickListener mStopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Queued on the main looper so the checks run after the click handler returns.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Stopping is refused while recordSecond <= minLength; the toast shows
                    // minLength as h/m/s, e.g. 3725 gives "1h2m5s". With minLength 30, the first
                    // accepted stop comes once recordSecond reaches 31.
                    if(minLength!=0&&recordSecond<=minLength){
                        Toast.makeText(SessionActivity.this,StaticConfig.langMap.get("a260")+" "
                                +minLength/3600+"h"+minLength%3600/60+"m"+minLength%3600%60+"s "+StaticConfig.langMap.get("a261"),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Time since the take started counting (recordMillSecond was set by the "one"
                    // message), divided by 1000 to give seconds.
                    StaticConfig.currentTextSecond = (System.currentTimeMillis() - recordMillSecond) / 1000;
                    // Clearing recordsign makes the next Timer tick reset recordSecond to 0;
                    // clearing volumeSign freezes the level bar and short-mode waveform while the
                    // tail silence records.
                    recordsign=false;
                    volumeSign=false;
                    // Restarts the six-second reminder only when showWaitRecordHintKey is "1".
                    if(StaticConfig.showWaitRecordHintKey.equals("1")) {
                        displayToRecordHint();
                    }
                    // Stop is dimmed and disabled during the tail silence; the "stop" message
                    // later restores the idle controls through showRedLamp.
                    showRedWaitLamp();
                    mRecordingHint.setText(StaticConfig.WaitingMessageStr);
                    if (StaticConfig.currentSessionIsShowLeadReading.equals("1")) {
                        stopWordPlayer("default", true);
                        comprehenBtn.setVisibility(View.VISIBLE);
                        comprehenBtn.setEnabled(true);
                        comprehenBtn.setAlpha((float) 1.0);
                        btntoreplay.setEnabled(true);
                        btntoreplay.setAlpha((float) 1.0);
                    }else{
                        mhtmlText.setTextColor(Color.BLUE);
                    }
                    mhtmlText.scrollTo(0,0);
                    // 倒计时
                    Message m = Message.obtain();
                    // Message.obtain leaves what at 0, like every countdown message, so
                    // removeMessages(0) drops any pending step before "stop" is queued after
                    // tailSilence + TAIL_DELAY; a 700 ms tail silence stops recording 1200 ms
                    // after the click.
                    m.obj = "stop";
                    mHandler.removeMessages(0);
                    mHandler.sendMessageDelayed(m, mSession.getTailSilence() + TAIL_DELAY);
                }
            });

        }
    };

    //返回
    private View.OnClickListener mBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    //完成sig文件录制
    private View.OnClickListener mStopSIGClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Asks for confirmation before completing the session; the cancel button does nothing,
            // and the dialog cannot be dismissed by touching outside it.
            reRecordhintDialog reDialog = new reRecordhintDialog(
            		SessionActivity.this);
            reDialog.setTitleStr("");
            reDialog.setCancelable(false);
            reDialog.setCanceledOnTouchOutside(false);
            reDialog.setMessageStr(StaticConfig.langMap.get("a424"));
            reDialog.setOkBtnStr(StaticConfig.langMap.get("a172"));
            reDialog.setCancelBtnStr(StaticConfig.langMap.get("a277"));
            reDialog.setOnDialogClickListener(new DialogClickListener() {

                @Override
                public void onConfirmClick(View v) {
                    // On confirm the counter stops first, then checkWavStatus must return 0; a
                    // missing or short wav instead shows the error dialog, which can delete the
                    // session folder.
                    stopRecordTimer();
                    if(checkWavStatus() == 0) {
                        if (StaticConfig.currentSessionIsShowLeadReading.equals("1")) {
                            stopWordPlayer("default", true);
                        }
                        // endsignfile marks this session end in the task list; only when that
                        // worked is isTaskend asked whether every session is finished, which
                        // decides the dialog text and later the result code.
                        if (endsignfile()) {
                            isensigfileok = true;
                            if (isTaskend()) {
                                isTaskendsign = true;
                            }
                        } else {
                            isensigfileok = false;
                        }
                        isNextRecordDialog(StaticConfig.langMap.get("a044") + "\n\n\n" + "\n   " + StaticConfig.langMap.get("a045"));
                    }else{
                        errorlog.writelog("complete wav音频存在问题");
                        showRecordErrorDialog(SessionActivity.this,  StaticConfig.langMap.get("a200"),"wav");
                    }
                }

                @Override
                public void onCanCleClick(View v) {

                }

            });
            reDialog.show();
        }
    };

    private View.OnClickListener mPreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Moves back only when not already on item 0; updateSessionInfo then redraws text and
            // buttons. With pictures on, the image list is rebuilt for the session id minus its
            // last four characters ("abc.txt" becomes "abc"), and failures there are ignored.
            if (mSession.getCurNumber() > 0) {
                if (StaticConfig.currentSessionIsShowLeadReading.equals("1")) {
                    comprehenBtn.setVisibility(View.VISIBLE);
                    comprehenBtn.setEnabled(true);
                    comprehenBtn.setAlpha((float) 1.0);
                    btntoreplay.setEnabled(true);
                    btntoreplay.setAlpha((float) 1.0);
                    stopWordPlayer("default", true);
                }
                mhtmlText.scrollTo(0, 0);
                mSession.SubCurNumber();
                updateSessionInfo();
                if(StaticConfig.currentSessionIsShowPicture.equals("1")) {
                    try {
                        String pictureStr = mSession.getSessionId().subSequence(0, mSession.getSessionId().length() - 4).toString();
                        checkImageDir(pictureStr);
                        isNeedCheckPic();
                    } catch (Exception e) {
                    }
                }
            }
            Log.d("xxx", "onClick: prebtn===" + mSession.getCurNumber());
            errorlog.writelog("onClick: prebtn===" + mSession.getCurNumber());
        }
    };

    private View.OnClickListener mNextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Moves forward only while the current index is below getAllNumber() - 1, so with
            // getAllNumber() 11 the last reachable index is 10, the one updatebutton treats as the
            // last item.
            if (mSession.getCurNumber() < mSession.getAllNumber() - 1) {
                if (StaticConfig.currentSessionIsShowLeadReading.equals("1")) {
                    comprehenBtn.setVisibility(View.VISIBLE);
                    comprehenBtn.setEnabled(true);
                    comprehenBtn.setAlpha((float) 1.0);
                    btntoreplay.setEnabled(true);
                    btntoreplay.setAlpha((float) 1.0);
                    stopWordPlayer("default", true);
                }
                mhtmlText.scrollTo(0,0);
                mSession.AddCurNumber();
                updateSessionInfo();
                if(StaticConfig.currentSessionIsShowPicture.equals("1")){
                    try {
                        String pictureStr = mSession.getSessionId().subSequence(0, mSession.getSessionId().length() - 4).toString();
                        checkImageDir(pictureStr);
                        isNeedCheckPic();
                    }catch (Exception e){

                    }
                }
            }
            Log.d("xxx", "onClick: nextbtn===" + mSession.getCurNumber());
            errorlog.writelog("onClick: nextbtn===" + mSession.getCurNumber());
        }
    };

    private View.OnClickListener recordImgBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The popup always opens on the first image of the list.
            imageIndex=0;
            showPic(v);
        }
    };

    private float beforeScale = 1;
    /**
     * Position of the shown image within StaticConfig.imagesName; the popup's previous and next
     * buttons keep it inside 0..size-1, and getBitmapImage loads the file for it.
     */
    private int imageIndex = 0;


    private Button nextButton;
    private Button preButton;
    private Button noButton;
    /**
     * Length in ms of SUP_OUT_FILE when "green" arrived; getRecordlongtime subtracts it so the
     * long-mode readout adds only audio written since this take to the earlier total.
     */
    long startlongtime = 0;
    private String Filejpgname;
    /**
     * Seconds counted by the Timer while recordsign is true; compared with minLength on stop and
     * with StaticConfig.MaxRecordLength for the readout colour.
     */
    private int recordSecond = 0;
    /**
     * Wall-clock milliseconds at the "one" message, kept as a double; the stop click turns the
     * difference into seconds.
     */
    private double recordMillSecond = 0.0;

    /**
     * Returns false for every touch, so touches that reach the activity itself are reported as not
     * handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Countdown handler keyed by the msg.obj string: "green" shows the text and queues "second",
     * "second" queues "one", "one" starts counting, and "stop" ends the take. Each sender clears
     * pending what-0 messages first, so at most one countdown step is pending.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            String notify = (String) msg.obj;
            Log.d("xxx", "handleMessage: " + notify);
            if (notify.equalsIgnoreCase("green")) {
                String sessionname = mSession.toString()
                        .substring(0, mSession.toString().indexOf(".txt"));
                File file = new File(fileDir.SESSIONS_DIR + "/" + mSession.getSessionId() + "/" + sessionname + StaticConfig.SUP_OUT_FILE);

                // Converts the file length from bytes to milliseconds. Example at 16000 Hz, 1
                // channel, 16 bits: 64000 * 1000 / 16000 / 1 / 2 = 2000 ms. Integer division drops
                // any partial millisecond.
                startlongtime = file.length()*1000/StaticConfig.SAMPLE_RATE/StaticConfig.CONFIG_CHANNELS/(StaticConfig.AUDIO_BPP/8);

                // Clears the record-info line so the long-mode level hints can use it during the
                // take.
                mRecordInfo.setText("");
                try {
                    // In word-tile mode the tiles are redrawn red; otherwise the HTML view is made
                    // visible again when canTextFlash hid it, and painted red. Exceptions here are
                    // only logged, so the countdown still reaches showGreenLamp.
                    if(StaticConfig.currentSessionIsShowLeadReading.equals("1")&&
                            showNormalText.equals("0")){
                        setTextContent(mSession.getText(),"red");
                    }else {
                        if (mSession.getText() != null) {
                            if(StaticConfig.currentSessionIsShowLeadReading.equals("1")&&
                                    showNormalText.equals("0")) {
                                if (canTextFlash.equals("1")) {
                                    textListWrap.setVisibility(View.VISIBLE);
                                }
                                setTextContent(mSession.getText(),"blue");
                            }else{
                                if (canTextFlash.equals("1")) {
                                    mhtmlText.setVisibility(View.VISIBLE);
                                }
                                mhtmlText.setHtml("<h5>" + mSession.getText() + "</h5>");
                                if (mSession.getInstruction().contains(StaticConfig.HIDE_STR)) {
                                    mhtmlText.setTextColor(Color.RED);
                                }else{
                                    mhtmlText.setTextColor(Color.RED);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("SessionActivity", "getText最后一句" + e);
                }
                // Switches to the recording controls and starts the "second"/"one" countdown.
                showGreenLamp();
            } else if (notify.equalsIgnoreCase("stop")) {
                // Ends the take in the current step and restores the idle controls and empty
                // status text.
                RecordController.getInstance().getCurrentStep().handleStop();
                showRedLamp();
                mRecordingHint.setText("");
            }else if(notify.equalsIgnoreCase("second")){
                // Queues "one" after the second half of HEAD_DELAY + head silence; with a 500 ms
                // head silence the total is 800 ms, split 400 + 400.
                tostopbtn(HEAD_DELAY+mSession.getHeadSilence());
            }else if(notify.equalsIgnoreCase("one")){
                // From here the take counts: the Timer starts incrementing recordSecond, the
                // script hides when canTextFlash is "1", and the countdown image gives way to the
                // enabled stop button.
                recordsign=true;
                if (canTextFlash.equals("1")) {
                    if(StaticConfig.currentSessionIsShowLeadReading.equals("1")&&
                            showNormalText.equals("0")) {
                        textListWrap.setVisibility(View.GONE);
                    }else {
                        mhtmlText.setVisibility(View.GONE);
                    }
                }
                btntostop.setVisibility(View.GONE);
                mBtnStop.setVisibility(View.VISIBLE);
                mBtnStop.setEnabled(true);
                // In long mode the pause toggle appears here, labelled from the current pauseAu.
                if(StaticConfig.isLongRecmodeKey.equals("1")){
                    btnPause.setText(pauseAu?StaticConfig.langMap.get("a426"):StaticConfig.langMap.get("a425"));
                    btnPause.setVisibility(View.VISIBLE);
                    btnPause.setEnabled(true);
                }
                // Start time for the seconds value the stop click stores in
                // StaticConfig.currentTextSecond.
                recordMillSecond = System.currentTimeMillis();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recording);
        try {
            getActionBar().hide();
        }catch (Exception e){
            errorlog.writelog("SessionActivitygetActionBar:隐藏失败---"+e);
        }
        // Per-session statics are reset before init reads the settings file: skip count 0,
        // MaxRecordLength 0 and forced bluetooth "0", so values from an earlier session do not
        // carry over.
        StaticConfig.currentPage = "SessionActivity";
        StaticConfig.skipCount=0;
        StaticConfig.MaxRecordLength=0;//每个session限制可录制时长，0为无限制
        StaticConfig.isForceUseBlueToothHeadset = "0";
        // Cancels any counter left over; onResume starts a new one.
        stopRecordTimer();
        isTaskendsign = false;
        // setupView binds the views and loads the word and image tables; init and everything below
        // rely on it having run.
        setupView();
        // Starts the repeating six-second reminder that runs until the first record click.
        displayToRecordHint();
        // Word tiles for lead reading with showNormalText "0", otherwise the HTML view.
        // showNormalText still has its initial "0" here because getProjectSetting runs inside init
        // afterwards.
        if (StaticConfig.currentSessionIsShowLeadReading.equals("1") && showNormalText.equals("0")) {
            mhtmlText.setVisibility(View.GONE);
            textListWrap.setVisibility(View.VISIBLE);
        } else {
            mhtmlText.setVisibility(View.VISIBLE);
            textListWrap.setVisibility(View.GONE);
        }
        init();
        // Initial route guess from AudioManager: a wired headset counts only when an input wired
        // device exists, SCO or A2DP counts as bluetooth, and with neither isExternalDevices is
        // set true and startBlueDevice tries SCO. Later receiver and monitor events overwrite
        // these flags.
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        //判断耳机是不是连接
        if(mAudioManager.isWiredHeadsetOn()){
            //当前耳机是有线耳机
            // 判断是否有麦克风
            if(isHeadSetWithMic(mAudioManager)){ //true有麦克风
                isOpenHeadSet = true;
                StaticConfig.currectInputDevice = "有线耳机" + "_" + "有线耳机";
            }else{
                isOpenHeadSet = false;
                StaticConfig.currectInputDevice = "手机麦克" + "_" + "手机麦克";
            }
            isOpenBlueTooth = false;
            isExternalDevices=false;
        }else if(mAudioManager.isBluetoothScoOn()||mAudioManager.isBluetoothA2dpOn()) {
            //当前耳机是蓝牙耳机
            isOpenHeadSet = false;
            isOpenBlueTooth = true;
            isExternalDevices=false;
            StaticConfig.currectInputDevice = "蓝牙耳机" + "_" + "蓝牙耳机";
        }else{
            //当前没耳机连接 则是手机麦克风
            isOpenHeadSet = false;
            isOpenBlueTooth = false;
            isExternalDevices=true;
            StaticConfig.currectInputDevice = "手机麦克" + "_" + "手机麦克";
            startBlueDevice(getString(R.string.手机麦克));
        }
        //注册广播接收器
        registerHeadsetPlugReceiver();
        // The monitor reports a state string and a device type; the state is matched against
        // string resources to set the three flags and currectInputDevice as a prefix plus type.
        // Any unmatched state clears all three flags, unlike the no-headset branch above, which
        // sets isExternalDevices.
        advancedAudioMonitor = new AdvancedAudioDeviceMonitor(this);
        advancedAudioMonitor.startMonitoring(new deviceChangeListener() {
            @Override
            public void change(String state,String type) {
                routedevice.setText(state);
                if(state.equals(getString(R.string.外接设备已连接))){
                    StaticConfig.currectInputDevice = "外接设备_"+type;
                    isOpenBlueTooth = false;
                    isOpenHeadSet = false;
                    isExternalDevices = true;
                }else if(state.equals(getString(R.string.有线耳机已连接))){
                    StaticConfig.currectInputDevice = "有线耳机_" + type;
                    isOpenBlueTooth = false;
                    isOpenHeadSet = true;
                    isExternalDevices = false;
                }else if(state.equals(getString(R.string.蓝牙耳机已连接))){
                    StaticConfig.currectInputDevice = "蓝牙耳机_" + type;
                    isOpenBlueTooth = true;
                    isOpenHeadSet = false;
                    isExternalDevices = false;
                }else{
                    StaticConfig.currectInputDevice = "手机麦克_" + type;
                    isOpenBlueTooth = false;
                    isOpenHeadSet = false;
                    isExternalDevices = false;
                }
            }
        });
    }


    //是否带麦克风
    private boolean isHeadSetWithMic(AudioManager audioManager) {
        // Scans input devices for a wired headset or wired headphones that is a source; the first
        // match returns true, and an empty list gives false.
        AudioDeviceInfo[] inputDevices = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
        for (AudioDeviceInfo deviceInfo : inputDevices) {
            if ((deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                    deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) && deviceInfo.isSource()) {
                return true;
            }
        }
        return false;
    }



    //监听设备变化广播接收器
    private HeadsetPlugReceiver headsetPlugReceiver;
    /**
     * Listens for wired plug and bluetooth-headset connection changes. The receiver's type ("mic",
     * "head", "blue", anything else) sets the flags, then startBlueDevice retries SCO, whose
     * callbacks can overwrite them again. onDestroy unregisters the receiver.
     */
    private void registerHeadsetPlugReceiver() {
        // 初始化广播接收器
        headsetPlugReceiver = new HeadsetPlugReceiver(new HeadsetPlugReceiver.HeadsetPlugListener() {
            @Override
            public void onSuccess(String type) {
                if(type.equals("mic")){
                    Log.d(TAG, "手机麦克");
                    isOpenBlueTooth = false;
                    isOpenHeadSet = false;
                    isExternalDevices = false;
                    startBlueDevice(getString(R.string.手机麦克));
                }else if(type.equals("head")){
                    Log.d(TAG, "有线耳机");
                    routedevice.setText(R.string.有线耳机);
                    isOpenBlueTooth = false;
                    isOpenHeadSet = true;
                    isExternalDevices = false;
                    startBlueDevice(getString(R.string.有线耳机));
                }else if(type.equals("blue")){
                    Log.d(TAG, "蓝牙耳机");
                    isOpenBlueTooth = true;
                    isOpenHeadSet = false;
                    isExternalDevices = false;
                    startBlueDevice(getString(R.string.蓝牙耳机));
                }else{
                    Log.d(TAG, "未知设备");
                    isOpenBlueTooth = false;
                    isOpenHeadSet = false;
                    isExternalDevices = true;
                    startBlueDevice(getString(R.string.外接设备已连接));
                }
            }
        });
        // 注册广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(headsetPlugReceiver, filter);
    }

    //如果为有线耳机-- 需要判断是否带麦克风
    // 如果是蓝牙耳机 --需要打开蓝牙之后 再去判断是否可以录音
    private void startBlueDevice(String str) {
        // 关闭蓝牙耳机
        BluetoothUtil.getInstance(SessionActivity.this).closeSco();
        // Closes SCO, then reopens it. Success marks a bluetooth route whatever str was; failure
        // clears bluetooth and, only when str is the wired-headset label, re-checks for a headset
        // microphone to decide isOpenHeadSet and show the label.
        BluetoothUtil.getInstance(SessionActivity.this).openSco(new BluetoothUtil.IBluetoothConnectListener() {

            @Override
            public void onSuccess() {
                //蓝牙
                isOpenBlueTooth = true;
                isOpenHeadSet = false;
                isOpenSco = true;
            }

            @Override
            public void onError(String error) {
                isOpenBlueTooth = false;
                isOpenSco = false;
                if (str.equals(getString(R.string.有线耳机))) {
                    AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                    if(isHeadSetWithMic(mAudioManager)){
                        //有线耳机带麦克可以使用
                        Log.d("startBlueDevice", "有线耳机带麦克风");
                        routedevice.setText(str);
                        isOpenHeadSet = true;
                    }else{
                        Log.d("startBlueDevice", "有线耳机不带麦克风");
                        isOpenHeadSet = false;
                    }
                }  else {
                    isOpenHeadSet = false;
                }
            }
        });

    }
    private boolean hasOverlayPermission(Context context) {
        // Wraps Settings.canDrawOverlays for the given context.
        return Settings.canDrawOverlays(context);
    }

    //弹窗的相关操作
    private void showIsOpenOverlayPermission(final Context context) {
        // Shows the overlay notice at 1/1.2 of screen width and 1/1.5 of height (900 x 1280 px on
        // a 1080 x 1920 screen). The OK button opens the permission screen, ignoring any failure;
        // both buttons dismiss the dialog.
        if (context != null) {
            final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.show();
            alertDialog.setCancelable(false);
            final Window window = alertDialog.getWindow();
            if (window != null) {
                window.setContentView(R.layout.instruction);
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                window.setLayout((int)(metrics.widthPixels/1.2), (int)(metrics.heightPixels/1.5));
                TextView attentionText = (TextView)window.findViewById(R.id.attentionText);
                attentionText.setText("Notice:\n" +
                            "1.While in the conversation recording, quitting the app, having a call or instant message notification " +
                                "will make the timer reset and you will be asked to record whole session again.\n" +
                            "2.If prompted permission enabled, a sudden notification will not make the timer" +
                                " reset anymore, it is suggested to enable it. But be remember, answering the call, replying the message operation" +
                                " will also reset the timer.");
                Button attentionBtn = (Button)window.findViewById(R.id.attentionBtn);
                attentionBtn.setText(StaticConfig.langMap.get("a172"));
                attentionBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            getOverlayPermission();
                        } catch (Exception e) {
                        }
                        alertDialog.dismiss();
                    }
                });
                Button dissattentionBtn = (Button)window.findViewById(R.id.dissattentionBtn);
                dissattentionBtn.setText(StaticConfig.langMap.get("a078"));
                dissattentionBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
            }
        }

    }

    private void getOverlayPermission() {
        // Opens the system overlay-permission screen for this package with request code 0.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 0);
    }

    private void initStopButton() {
        // STOP_BOTTON "slide" (any case) selects slide style; empty, null, "click", any other
        // value or an exception selects click style. Exceptions are logged.
        try {
            if(StaticConfig.STOP_BOTTON.equals("")){
                isClick = true;
            }else {
                String mChecked = StaticConfig.STOP_BOTTON;
                if (mChecked != null) {
                    if ("click".equalsIgnoreCase(mChecked)) {
                        isClick = true;
                    } else if ("slide".equalsIgnoreCase(mChecked)) {
                        isClick = false;
                    } else {
                        isClick = true;
                    }
                } else {
                    isClick = true;
                }
            }
            checkStopButton(isClick);
        } catch (Exception e) {
            isClick = true;
            checkStopButton(true);
            errorlog.writelog("sessionacinitStopButton---"+e);
        }
    }

    private void checkStopButton(boolean flag) {
        // Both styles leave the stop button disabled while idle; click style keeps its layout
        // space (INVISIBLE), slide style removes it (GONE).
        if (flag) {
            mBtnStop.setVisibility(View.INVISIBLE);
            mBtnStop.setEnabled(false);
        } else {
            mBtnStop.setVisibility(View.GONE);
            mBtnStop.setEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        Log.d("onResume", "onResume");
        errorlog.writelog("onResume onResume");
        StaticConfig.currentPage="SessionActivity";
        // With background recording off, every resume redoes the set-up below; otherwise it runs
        // only on the first resume.
        if (StaticConfig.backgroundRecordOnKey.equals("0")) {
            isInited = false;
        }
        if (!isInited) {
            if (StaticConfig.currentSessionIsShowLeadReading.equals("1") && showNormalText.equals("0")) {
                mhtmlText.setVisibility(View.GONE);
                textListWrap.setVisibility(View.VISIBLE);
            } else {
                mhtmlText.setVisibility(View.VISIBLE);
                textListWrap.setVisibility(View.GONE);
            }
            if (StaticConfig.currentSessionIsShowPicture.equals("1")) {
                try {
                    checkImageDir(mSession.getSessionId().
                            subSequence(0, mSession.getSessionId().length() - 4).toString());
                    isNeedCheckPic();
                } catch (Exception e) {
                }
            }
            if (StaticConfig.currentSessionIsShowLeadReading.equals("1")) {
                comprehenBtn.setVisibility(View.VISIBLE);
            }
            isShowSkipOrEndSessionList(true, true);
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // The old wake lock is released before a new one is made, so repeated resumes do not
            // leave several held.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = pm
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WakeLockTAG);
            if (isWakeLock)
                wakeLock.acquire();
            // Cancels the exit timer onPause armed, then restarts the per-second counter from a
            // clean state.
            stopExittimer();
            stopRecordTimer();
            startRecordTimer();

            Log.d("onResume", "onResume current: " + RecordController.getInstance().getCurrentStep());
            errorlog.writelog("onResume current: " + RecordController.getInstance().getCurrentStep());

            // A dialog is opened only when none is pending; SeHandler dismisses it after 3000 ms
            // and installs RecordStepInit.
            if (mProgressDialog == null) {
                //回到前台
                mProgressDialog = new ProgressDialog(SessionActivity.this);
                mProgressDialog.setMessage(StaticConfig.langMap.get("a042"));
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                SeHandler.sendEmptyMessageDelayed(MSG_DISMISS_mProgressDialog_DIALOG, 3000);
            }

            isInited = true;
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the screen first; clearing isrunpasusetimer keeps the
        // following onPause from arming the exit timer, and the current step is aborted.
        super.onBackPressed();
        stopRecordTimer();
        isrunpasusetimer=false;
        rungetCurrentStepHandler("onBackPressed current:");
    }

    private void stopExittimer() {
        // Cancels the shared exit task and timer held in CommonFunction statics and nulls them, so
        // onPause can create fresh ones later.
        if (CommonFunction.exitapptimertask != null) {
            CommonFunction.exitapptimertask.cancel();
            CommonFunction.exitapptimertask = null;
        }
        if (CommonFunction.exitapptimer != null) {
            CommonFunction.exitapptimer.purge();
            CommonFunction.exitapptimer.cancel();
            CommonFunction.exitapptimer = null;
        }
    }

    private void startRecordTimer() {
        // Reuses existing objects and schedules only when it built a new task, firing immediately
        // and then every 1000 ms.
        if (recordTimer == null) {
            recordTimer = new Timer();
        }
        if (recordTimerTask == null) {
            recordTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Long-recording mode skips this counter; its readout comes from
                    // getRecordlongtime instead.
                    if (!StaticConfig.isLongRecmodeKey.equals("1")) {
                        if (recordsign) {
                            if (recordSecond >=60) {
                                if(recordSecond>=3600){
                                    // Formats hours, minutes and seconds without padding: 3725
                                    // gives "1h2m5", 125 gives "0h2m5", 45 gives "0h0m45"; the "s"
                                    // is appended when shown.
                                    showTime = recordSecond/3600+"h"+recordSecond%3600/60+"m"+recordSecond%3600%60;
                                }else {
                                    showTime = "0h" + recordSecond / 60 + "m" + recordSecond % 60;
                                }
                            } else {
                                showTime = "0h"+"0m"+recordSecond ;
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mRecordingHint.setText(StaticConfig.RecordingMessageStr
                                            + ":" + showTime + "s");
                                    recordTime.setText("" + showTime + "s");
                                    // With a minimum set the time stays red until recordSecond
                                    // exceeds minLength + 1, then turns green; a set maximum turns
                                    // it red again once reached, without stopping the take.
                                    if(minLength!=0){
                                        recordTime.setTextColor(Color.RED);
                                        if(recordSecond>minLength+1) {
                                            recordTime.setTextColor(Color.GREEN);
                                        }
                                    }
                                    if(StaticConfig.MaxRecordLength!=0&&(recordSecond>=StaticConfig.MaxRecordLength)){
                                        recordTime.setTextColor(Color.RED);
                                    }
                                }
                            });
                            // Incremented after the UI runnable was posted with showTime already
                            // set, so the first counting tick shows 0s and each later tick one
                            // second more.
                            recordSecond++;
                        } else {
                            recordSecond = 0;
                        }
                    }
                }
            };

            recordTimer.schedule(recordTimerTask, 0, 1000);
        }
    }

    private void stopRecordTimer() {
        // Cancels and nulls task and timer so startRecordTimer builds new ones.
        if (recordTimerTask != null) {
            recordTimerTask.cancel();
            recordTimerTask = null;
        }
        if (recordTimer != null) {
            recordTimer.purge();
            recordTimer.cancel();
            recordTimer = null;
        }

    }

    @Override
    protected void onPause() {
        Log.d("onPause", "onpause");
        errorlog.writelog("onPause onpause");
        // Everything here runs only when background recording is off; otherwise pausing leaves the
        // take running.
        if (StaticConfig.backgroundRecordOnKey.equals("0")) {
            stopRecordTimer();

            // Any replay in progress is stopped and released.
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
            }

            // If the session was marked end but did not finish normally, its task entry goes back
            // to recording.
            if (isensigfileok && !isFinishNormal && !mSession.getSessionId().equals("")) {

                uptatasignfiletorecording(mSession.getSessionId());
            }

            if (isensigfileok && !isFinishNormal && mSession.getSessionId().equals("")) {
                Utils.writeWavHeader(mSession);
            }

            // The exit task cancels itself, aborts the step, releases the wake lock and finishes
            // the screen on the UI thread.
            if(isrunpasusetimer) {
                if (CommonFunction.exitapptimer == null) {
                    CommonFunction.exitapptimer = new Timer();
                }
                if (CommonFunction.exitapptimertask == null) {
                    CommonFunction.exitapptimertask = new TimerTask() {
                        @Override
                        public void run() {
                            Log.d("onPause", "TimerTask");
                            errorlog.writelog("onPause TimerTask");
                            stopExittimer();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("onPause", "runOnUiThread");
                                    errorlog.writelog("onPause runOnUiThread");
                                    rungetCurrentStepHandler("onPauseTime current:");
                                    if (wakeLock != null) {
                                        if (wakeLock.isHeld()) {
                                            wakeLock.release();
                                        }
                                    }
                                    finish();
                                }
                            });
                        }
                    };
                }
                // Fires once, 3*60*1000 = 180000 ms after the pause; onResume cancels it through
                // stopExittimer if the user returns in time.
                CommonFunction.exitapptimer.schedule(CommonFunction.exitapptimertask, 3*60*1000);
            }
            // Rebinds views and resets the controls, then the step is aborted and replaced by
            // RecordStepDeinit until onResume's delayed handler installs RecordStepInit.
            initButtonStatus();
            rungetCurrentStepHandler("onPause current:");
        }

        super.onPause();
    }



    // like init数据
    private void initButtonStatus() {
        // Repeats most of init for a paused screen, but without reading project settings, showing
        // the instruction or writing the task list. setupView runs again, reloading the tables,
        // re-finding views, re-attaching listeners and zeroing pauseAu and the replay range.
        setupView();
        checkDir();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        notice = false;
        showRedLamp();
        mRecordingHint.setText("");
        checkSessionId();
        if (null != mSession) {
            mSession.setInfoUpdateListener(mSessionListener);
            updateSessionInfo();
            updatebutton();
            Log.d("mSession.getSessionId()", mSession.getSessionId());
            String scriptname = mSession.getSessionId()
                    .subSequence(0, mSession.getSessionId().length() - 4).toString();
            mTextScript.setText(scriptname);
            AudioRecorder.getInstance().setListener(mRecListener);
            RecordController.getInstance().setListener(mStepListener);
            if (mSession.isSigMode()) {
                mBtnPre.setVisibility(View.INVISIBLE);
                mBtnNext.setVisibility(View.INVISIBLE);
                mBtnRecord.setVisibility(View.INVISIBLE);
                mBtnPre.setEnabled(false);
                mBtnNext.setEnabled(false);
                mBtnRecord.setEnabled(false);
                if (isClick) mBtnStop.setVisibility(View.INVISIBLE);
                    else mBtnStop.setVisibility(View.GONE);
                mBtnStop.setEnabled(false);
                mTextScript.setVisibility(View.INVISIBLE);
                mInstruction.setVisibility(View.INVISIBLE);
                mCount.setVisibility(View.INVISIBLE);
            }
            // 加时间
            mSession.addAioLength();
            // Snapshot of the session's all-in-one length after addAioLength; each record click
            // takes it again.
            StaticConfig.oldwavlength = mSession.getAioLength();
        } else {
            errorlog.writelog("session error");
            Toast.makeText(SessionActivity.this, StaticConfig.langMap.get("a307"), Toast.LENGTH_LONG).show();
        }
    }

    // 重置音频
    private void rungetCurrentStepHandler(final String logstring) {
        // Aborts whatever the current step is doing, leaves a RecordStepDeinit, and drops any
        // pending countdown message. Exceptions, such as there being no current step, are
        // swallowed so lifecycle paths still complete.
        try {
            Log.d("rungetCurrentStep", logstring + RecordController.getInstance().getCurrentStep());
            errorlog.writelog("rungetCurrentStep" + logstring + RecordController.getInstance().getCurrentStep());
            RecordController.getInstance().getCurrentStep().handleAbort();
            RecordController.getInstance().setStep(new RecordStepDeinit(mSession));
            mHandler.removeMessages(0);
        } catch (Exception e) {

        }
    }

    private void setupView() {
        if (StaticConfig.currentSessionIsShowLeadReading.equals("1")) {
            // Any word sound is stopped and its index reset before the tables are reloaded.
            stopWordPlayer("default", true);
            File listenwordsPath = new File(fileDir.SOUNDPACKAGE + File.separator + StaticConfig.speakeruid + "_" + StaticConfig.ProjectNUM + "/leadinread");
            File wordtxt = new File(listenwordsPath + File.separator + "word2index.txt");
            // word2index.txt holds word<TAB>file lines. The map is replaced before reading, and a
            // line without a tab throws, ending the read but keeping entries read so far.
            if (listenwordsPath.exists() && wordtxt.exists()) {
                try {
                    FileReader reader = new FileReader(wordtxt);
                    BufferedReader br = new BufferedReader(reader);
                    String str = null;
                    wavesMap = new HashMap<String, String>();
                    while ((str = br.readLine()) != null) {
                        String[] array = str.trim().split("\t");
                        wavesMap.put(array[0].trim(), array[1]);
                    }
                } catch (Exception e) {
                }
            }
        }
        if (StaticConfig.currentSessionIsShowPicture.equals("1")) {
            // imgtable.table needs four tab-separated columns per line; a shorter line ends the
            // read the same way, keeping earlier entries.
            File imageRootPath = new File(fileDir.IMAGES_DIR + StaticConfig.speakeruid + "_" + StaticConfig.ProjectNUM + "/images");
            File imagetxt = new File(imageRootPath + File.separator + "imgtable.table");
            if (imageRootPath.exists() && imagetxt.exists()) {
                try {
                    FileReader reader = new FileReader(imagetxt);
                    BufferedReader br = new BufferedReader(reader);
                    String str = null;
                    imagesMap = new HashMap<String, String>();
                    while ((str = br.readLine()) != null) {
                        String[] array = str.trim().split("\t");
                        imagesMap.put(array[0].trim() + "_" + array[1],
                                array[2] + "_" + array[3]);
                    }
                } catch (Exception e) {
                }
            }
        }
        // Zeroing both bounds makes replay report nothing to play until a new range is recorded.
        StaticConfig.starttimetemp = StaticConfig.stoptimetemp = 0;
        errorlog.writelog("SessionActivity");
        recordsign = false;
        volumeSign=false;
        btnPause = (Button)findViewById(R.id.btnpause);
        pauseAu = false;
        btnPause.setSelected(pauseAu);
        btnPause.setText(pauseAu?StaticConfig.langMap.get("a426"):StaticConfig.langMap.get("a425"));
        // The button's selected state is the source: pauseAu mirrors it and AudioRecorder is told
        // directly.
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnPause.setSelected(!btnPause.isSelected());
                pauseAu = btnPause.isSelected();
                btnPause.setText(pauseAu?StaticConfig.langMap.get("a426"):StaticConfig.langMap.get("a425"));
                AudioRecorder.getInstance().setPauseAu(pauseAu);
            }
        });
        // The pause toggle stays hidden until showGreenLamp or "one" shows it in long mode.
        btnPause.setVisibility(View.GONE);
        btnPause.setEnabled(false);
        mBtnBack = (Button) findViewById(R.id.backBtn);
        btntoerrorjmp = (Button) findViewById(R.id.btnError);
        btntostop = (Button) findViewById(R.id.btntostop);
        btntostop.setVisibility(View.GONE);
        btntostop.setEnabled(false);
        mBtnRecord = (Button) findViewById(R.id.btnRecord);
        mBtnPre = (Button) findViewById(R.id.btnPre);
        mBtnNext = (Button) findViewById(R.id.btnNext);
        comprehenBtn = (Button) findViewById(R.id.comprehenBtn);
        recordImgButton = (Button) findViewById(R.id.showRecordImage);
        btntoreplay = (ImageButton) findViewById(R.id.replay);

        mWsfWaveForm = (waveformSurfaceView) findViewById(R.id.id_wsf_waveform);
        mTbrWaveForm = (TableRow) findViewById(R.id.id_tabr_waveform2);
        mWsfWaveForm2 = (waveformChannelsSurfaceView) findViewById(R.id.id_wsf_waveform2);

        mBtnComplete = (Button) findViewById(R.id.btnComplete);
        mBtnStop = (Button) findViewById(R.id.btnStop);
        mInstruction = ((TextView) findViewById(R.id.instruction));
        mInstruction.setMovementMethod(ScrollingMovementMethod.getInstance());

        mhtmlText = (HtmlTextView) findViewById(R.id.html_text);//脚本
        textListWrap = (ScrollView) findViewById(R.id.textListWrap);
        textList = (LinearLayout)findViewById(R.id.textList);
        mhtmlText.setTextSize(26);
        mhtmlText.setMovementMethod(ScrollingMovementMethod.getInstance());

        mTextScript = (TextView) findViewById(R.id.scriptname);
        recordTime = (TextView) findViewById(R.id.recordTime);

        mCount = (TextView) findViewById(R.id.count);
        mRecordingHint = (TextView) findViewById(R.id.recording);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mRecordInfo = (TextView) findViewById(R.id.recordInfo);

        btntoerrorjmp.setOnClickListener(mErrorjumpClickListener);
        mBtnRecord.setOnClickListener(mRecordClickListener);
        mBtnStop.setOnClickListener(mStopClickListener);
        mBtnPre.setOnClickListener(mPreClickListener);
        mBtnNext.setOnClickListener(mNextClickListener);
        comprehenBtn.setOnClickListener(comprehenBtnClickListener);
        recordImgButton.setOnClickListener(recordImgBtnClickListener);
        btntoreplay.setOnClickListener(mRePlaySoundClickListener);

        mBtnComplete.setOnClickListener(mStopSIGClickListener);
        mBtnBack.setOnClickListener(mBackClickListener);

        //非双通道时隐藏双通道波形框
        if (StaticConfig.CHANNELS_IN == AudioFormat.CHANNEL_IN_STEREO){
            mTbrWaveForm.setVisibility(View.VISIBLE);
        }else{
            mTbrWaveForm.setVisibility(View.GONE);
        }

        // Optional per-speaker settings: "fontFamily" loads /system/fonts/<name>.ttf into the
        // script view, and "fontSize" sets its size, replacing the default 26.
        File settingfile = new File(fileDir.CONFIGDIR + "setting_" + StaticConfig.areaVerson + "_" + StaticConfig.speakeruid + ".txt");
        try {
            if (settingfile.exists()) {
                FileReader reader = new FileReader(settingfile);
                BufferedReader br1 = new BufferedReader(reader);
                String strr = null;
                while ((strr = br1.readLine()) != null) {
                    String[] array = strr.trim().split("\t");
                    if (array[0].equals("fontFamily")) {
                        Typeface typeFace = Typeface.createFromFile(new File("/system/fonts/" + array[1] + ".ttf"));
                        mhtmlText.setTypeface(typeFace);
                    }
                    if (array[0].equals("fontSize")) {
                        mhtmlText.setTextSize(Integer.parseInt(array[1]));
                    }
                }
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Stop-button style is applied last, after mBtnStop has been found.
        initStopButton();
    }

    private MediaPlayer mPlayer;

    private void playreplaysound() {
        // The previous item's text is shown in green while it replays, as tiles or as HTML to
        // match the current text mode.
        if (StaticConfig.currentSessionIsShowLeadReading.equals("1") && showNormalText.equals("0")) {
            if (canTextFlash.equals("1")) {
                textListWrap.setVisibility(View.VISIBLE);
            }
            setTextContent(mSession.getPreText(),"green");
        } else {
            if (canTextFlash.equals("1")) {
                mhtmlText.setVisibility(View.VISIBLE);
            }
            mhtmlText.setHtml("<h5>" + mSession.getPreText() + "</h5>");
            mhtmlText.setTextColor(Color.GREEN);
        }
        // The temp file is deleted first, so when the cut fails there is no older file for the
        // player to open.
        final String replaytemppath = fileDir.REPLAYDIR + "temp.wav";
        deleteFiles.DeleteFolder(replaytemppath);
        // Built from the script name shown in mTextScript: script "abc_S1" gives
        // SESSIONS_DIR/abc_S1.txt/abc_S1.wav.
        String sessionpath=fileDir.SESSIONS_DIR + "/"+mTextScript.getText()+".txt"+"/"+mTextScript.getText()+".wav";
        Log.d("replaypath----",sessionpath);
        Log.d("replaypathlength----",new File(sessionpath).length()+"");
        Log.d("starttimetemp----",StaticConfig.starttimetemp+"");
        Log.d("stoptimetemp----",StaticConfig.stoptimetemp+"");
        long returnlong = -1;
        // Short mode cuts from starttimetemp to stoptimetemp; long mode from 0. Mono input writes
        // a 1-channel header, anything else 2.
        if (StaticConfig.isLongRecmodeKey.equals("0")) {
            returnlong = savereplaywav(sessionpath, StaticConfig.starttimetemp, StaticConfig.stoptimetemp, replaytemppath, StaticConfig.SAMPLE_RATE, StaticConfig.AUDIO_BPP, StaticConfig.CHANNELS_IN == AudioFormat.CHANNEL_IN_MONO ? 1 : 2);
        }else{
            returnlong = savereplaywav(sessionpath, 0, StaticConfig.stoptimetemp, replaytemppath, StaticConfig.SAMPLE_RATE, StaticConfig.AUDIO_BPP, StaticConfig.CHANNELS_IN == AudioFormat.CHANNEL_IN_MONO ? 1 : 2);
        }
        Log.d("returnlong----",returnlong+"");
        if(new File(replaytemppath).exists()){
            Log.d("replaytemppath----","true");

        }else{
            Log.d("replaytemppath----","false");
        }
        // In long mode recording is paused during playback and resumed in the completion or
        // failure path.
        if(StaticConfig.isLongRecmodeKey.equals("1")) {
            AudioRecorder.getInstance().setPauseAu(true);
            pauseAu = true;
        }
        try {
            File file = new File(replaytemppath);
            FileInputStream fis = new FileInputStream(file);
            // A fresh player reads the cut file through its descriptor and is prepared
            // synchronously; any exception jumps to the restore path below.
            mPlayer = new MediaPlayer();
            mPlayer.reset();
            mPlayer.setDataSource(fis.getFD());
            mPlayer.prepare();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    mp.start();
                }
            });
            // On completion the player is released, the controls come back, the current text
            // returns in blue, and long mode resumes recording.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    Log.d("tag", "播放完毕");
                    mp.stop();
                    mp.release();
                    mPlayer = null;
                    btntoreplay.setEnabled(true);
                    mBtnRecord.setEnabled(true);
                    isShowSkipOrEndSessionList(true,true);
                    mBtnPre.setEnabled(true);
                    btntoreplay.setAlpha((float) 1.0);
                    mBtnRecord.setAlpha((float) 1.0);
                    mBtnPre.setAlpha((float) 1.0);
                    if(StaticConfig.currentSessionIsShowLeadReading.equals("1")&&
                            showNormalText.equals("0")) {
                        comprehenBtn.setEnabled(true);
                        comprehenBtn.setAlpha((float) 1.0);
                        stopWordPlayer("default", true);
                        setTextContent(mSession.getText(),"blue");
                    }else{
                        mhtmlText.setHtml("<h5>" + mSession.getText() + "</h5>");
                        mhtmlText.setTextColor(Color.BLUE);
                    }
                    if(StaticConfig.isLongRecmodeKey.equals("1")) {
                        AudioRecorder.getInstance().setPauseAu(false);
                        pauseAu = false;
                    }
                }
            });
        } catch (Exception e) {
            // Failure restores the same state as completion, toasts a156 and, in long mode,
            // resumes recording.
            mPlayer = null;
            btntoreplay.setEnabled(true);
            mBtnRecord.setEnabled(true);
            isShowSkipOrEndSessionList(true,true);
            mBtnPre.setEnabled(true);
            btntoreplay.setAlpha((float) 1.0);
            mBtnRecord.setAlpha((float) 1.0);
            mBtnPre.setAlpha((float) 1.0);
            if(StaticConfig.currentSessionIsShowLeadReading.equals("1")&&
                    showNormalText.equals("0")) {
                stopWordPlayer("default", true);
                comprehenBtn.setEnabled(true);
                comprehenBtn.setAlpha((float) 1.0);
                setTextContent(mSession.getText(),"blue");
            }else{
                mhtmlText.setHtml("<h5>" + mSession.getText() + "</h5>");
                mhtmlText.setTextColor(Color.BLUE);
            }
            Log.d("MediaPlayercrate----",String.valueOf(e));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SessionActivity.this, StaticConfig.langMap.get("a156"), Toast.LENGTH_SHORT).show();
                }
            });
            if(StaticConfig.isLongRecmodeKey.equals("1")) {
                AudioRecorder.getInstance().setPauseAu(false);
                pauseAu = false;
            }
        }

    }

    /**
     * Writes a 44-byte PCM WAV header sized from stoptime - starttime into temppath, then copies
     * the source after the skipped prefix. Returns the declared data length, or -1 after any
     * exception, which is logged.
     */
    private long savereplaywav(String srcpath, long starttime, long stoptime, String temppath, int samplerate, int sampleBits, int crntChannels) {
        try {
            FileInputStream in = new FileInputStream(srcpath);//文件输入流
            FileOutputStream out = new FileOutputStream(temppath);

            // starttime is passed to skip as a byte count, so the copy begins starttime bytes into
            // the source file.
            in.skip(starttime);

            long datalength = stoptime - starttime;

            long totalAudioLen = datalength;
            // The RIFF size is the data length plus 36: the 44-byte header minus the 8 bytes of
            // "RIFF" and this size field.
            long totalDataLen = totalAudioLen + 36;
            long longSampleRate = samplerate;
            // Bytes per second; 16000 Hz, 16 bits, 2 channels gives 16 * 16000 * 2 / 8 = 64000.
            long byteRate = sampleBits * samplerate * crntChannels / 8;
            byte[] word = new byte[44];

            word[0] = 'R';
            word[1] = 'I';
            word[2] = 'F';
            word[3] = 'F';
            // Multi-byte fields are little-endian, low byte first; 16000 Hz is 0x3E80, stored as
            // 0x80, 0x3E, 0, 0.
            word[4] = (byte) (totalDataLen & 0xff);//数据大小
            word[5] = (byte) ((totalDataLen >> 8) & 0xff);
            word[6] = (byte) ((totalDataLen >> 16) & 0xff);
            word[7] = (byte) ((totalDataLen >> 24) & 0xff);
            word[8] = 'W';//WAVE
            word[9] = 'A';
            word[10] = 'V';
            word[11] = 'E';
            word[12] = 'f';//'fmt '
            word[13] = 'm';
            word[14] = 't';
            word[15] = ' ';
            word[16] = 16;//fmt块大小
            word[17] = 0;
            word[18] = 0;
            word[19] = 0;
            word[20] = 1; //数据格式，pcm=1
            word[21] = 0;
            word[22] = (byte) crntChannels; //声道数目(单声道=1；立体声=2)
            word[23] = 0;
            word[24] = (byte) (longSampleRate & 0xff);//采样率
            word[25] = (byte) ((longSampleRate >> 8) & 0xff);
            word[26] = (byte) ((longSampleRate >> 16) & 0xff);
            word[27] = (byte) ((longSampleRate >> 24) & 0xff);
            word[28] = (byte) (byteRate & 0xff); //字数据速率byteRate
            word[29] = (byte) ((byteRate >> 8) & 0xff);
            word[30] = (byte) ((byteRate >> 16) & 0xff);
            word[31] = (byte) ((byteRate >> 24) & 0xff);
            // Block align is bytes per sample frame: 2 channels * 16 bits / 8 = 4.
            word[32] = (byte) (crntChannels * sampleBits / 8);//字节对齐
            word[33] = 0;
            word[34] = (byte) sampleBits;//采样精度
            word[35] = 0;
            word[36] = 'd';//data
            word[37] = 'a';
            word[38] = 't';
            word[39] = 'a';
            word[40] = (byte) (totalAudioLen & 0xff);//数据大小
            word[41] = (byte) ((totalAudioLen >> 8) & 0xff);
            word[42] = (byte) ((totalAudioLen >> 16) & 0xff);
            word[43] = (byte) ((totalAudioLen >> 24) & 0xff);
            out.write(word, 0, 44);

            // Copies every byte left in the source in 1024-byte chunks.
            byte[] data = new byte[1024];
            int n = 0;
            while ((n = in.read(data)) != -1) {
                out.write(data, 0, n);
            }

            out.flush();
            in.close();
            out.close();

            return datalength;
        } catch (Exception e) {
            errorlog.writelog("untilitypcmtowave---" + e);
            return -1;
        }
    }

    private void savesignfile() {
        File file = new File(fileDir.USERTASK_DIR + "/" + StaticConfig.speakeruid + "_" + StaticConfig.ProjectNUM + "_start.txt");
        try {
            // An empty session id ends the screen through ToastlangMapMessage.
            if (mSession.getSessionId().trim().equals("")) {
                ToastlangMapMessage();
            } else {
                if (file.exists()) {
                    FileReader reader = new FileReader(file);
                    BufferedReader br = new BufferedReader(reader);
                    String str = null;
                    Map<String, String> tasksigMap = new HashMap<String, String>();
                    while ((str = br.readLine()) != null) {
                        String[] array = str.trim().split("\t");
                        // Each line is id<TAB>channel<TAB>status; the map keys on the trimmed id,
                        // so a repeated id keeps only its last line. The file is reopened for
                        // overwrite only after the whole read.
                        tasksigMap.put(array[0].trim(), array[1] + "\t" + array[2]);
                    }
                    FileWriter writer = new FileWriter(file, false);

                    ArrayList<String> list = new ArrayList<String>();
                    for (String key : tasksigMap.keySet()) {
                        list.add(key);
                    }
                    // Keys are ordered by the number between the last "_S" and the last ".txt",
                    // then by string order on ties. "p_S3.txt" and "p_S12.txt" give 3 and 12, so
                    // S3 comes first where string order would put S12 first; no "_S" or an
                    // unparsable slice counts as 0.
                    if (list.size() > 1) {
                        Collections.sort(list, new Comparator<String>() {
                            @Override
                            public int compare(String s1, String s2) {
                                int num1 = extractNumberAfterS(s1);
                                int num2 = extractNumberAfterS(s2);
                                if (num1 != num2) {
                                    return Integer.compare(num1, num2);
                                }
                                return s1.compareTo(s2);
                            }
                            private int extractNumberAfterS(String s) {
                                try {
                                    int sIndex = s.lastIndexOf("_S");
                                    if (sIndex == -1) return 0;
                                    int startIndex = sIndex + 2;
                                    int endIndex = s.lastIndexOf(".txt");
                                    return Integer.parseInt(s.substring(startIndex, endIndex));
                                } catch (Exception e) {
                                    return 0;
                                }
                            }
                        });
                    }
                    for (String key : list) {
                        if (key.equals(mSession.getSessionId().trim())) {
                            // Only this session's line changes: its middle field becomes
                            // StaticConfig.CHANNEL_NUM and its status "recording"; the others are
                            // rewritten from the map.
                            writer.write(key + "\t" + StaticConfig.CHANNEL_NUM + "\t" + "recording" + "\n");
                        } else {
                            writer.write(key + "\t" + tasksigMap.get(key) + "\n");
                        }
                    }
                    writer.close();
                } else {
                    // A missing task list ends the screen through ToastlangMapMessage.
                    ToastlangMapMessage();
                }
            }
        } catch (IOException e) {
            ToastlangMapMessage();
        }
    }

    private void ToastlangMapMessage() {
        // Runs on the UI thread: toasts a043, disarms the exit timer, aborts the step and finishes
        // the screen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SessionActivity.this, StaticConfig.langMap.get("a043"), Toast.LENGTH_SHORT).show();
                isrunpasusetimer = false;
                rungetCurrentStepHandler("savesignfile:");
                errorlog.writelog("ToastlangMapMessage savesignfile");
                finish();
            }
        });
    }



    void pasrebatch(){
        // Reads the batch file named from the second "_" part of the script name ("p_12_x" gives
        // <uid>_<project>_12_Batch.txt) and only logs the batch entry for this script; nothing
        // else uses the result.
        try{
            String scriptname = mTextScript.getText().toString().trim();
            String str[] = scriptname.split("_");
            File batchfile = new File(fileDir.SETTING_DIR + StaticConfig.speakeruid + "_" + StaticConfig.ProjectNUM + "_" + str[1] + "_Batch.txt");
            if (batchfile.exists() && batchfile.length() > 0) {
                FileReader reader = new FileReader(fileDir.SETTING_DIR + StaticConfig.speakeruid + "_" + StaticConfig.ProjectNUM + "_" + str[1] + "_Batch.txt");
                BufferedReader br = new BufferedReader(reader);
                String line = null;
                Map<String, String> batchMap = new HashMap<String, String>();
                while ((line = br.readLine()) != null) {
                    String[] stringarr = line.split("\t");
                    if (stringarr.length > 1) {
                        String keyscript = stringarr[0].replace(".txt", "").trim();
                        String valuebatch = stringarr[1].replace(".txt", "").trim();
                        batchMap.put(keyscript, valuebatch);
                        System.out.println("pasrebatch0: " + keyscript );
                        System.out.println("pasrebatch0: " + valuebatch );
                    }
                }
                for (String keysetstr : batchMap.keySet()) {
                    System.out.println("keysetstr: " + keysetstr);
                }
                System.out.println("currectscriptname: " + scriptname);
                if (batchMap.containsKey(scriptname)) {
                    String batchtext = batchMap.get(scriptname);
                    System.out.println("batchtext: " + batchtext);
                    errorlog.writelog("batchtext: "+ "\t" + batchtext );
                } else {
                    System.out.println("batchtext:无批次信息");
                    errorlog.writelog("batchtext:无批次信息" );
                }
            }
        }catch (IOException e){
            errorlog.writelog("pasrebatch:"+e);
        }
    }

    private void init() {

        // Order matters: the directory check and session lookup come first, the picture list and
        // overlay prompt next, then settings, buttons, task-list marking, instruction and time
        // readout.
        checkDir();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        notice = false;
        showRedLamp();
        mRecordingHint.setText("");
        // routedevice is found here, after which device callbacks can write to it.
        routedevice = (TextView) findViewById(R.id.routedevice);
        checkSessionId();
        // With pictures on, the image list for this session is built and isCheckPicture set from
        // it.
        if(null != mSession && StaticConfig.currentSessionIsShowPicture.equals("1")) {
            String pictureStr = mSession.getSessionId().subSequence(0, mSession.getSessionId().length() - 4).toString();
            checkImageDir(pictureStr);
            isNeedCheckPic();
        }
        try {
            // Sessions whose show-code is "1" prompt for the overlay permission when it is
            // missing; errors are ignored.
            String showCode = Utils.getSessionIsShowCode(mSession.getSessionId());
            if (showCode.equals("1")) {
                if (!hasOverlayPermission(this)) {
                    showIsOpenOverlayPermission(this);
                }
            }
        } catch (Exception e) {

        }
        if (null != mSession) {
            mSession.setInfoUpdateListener(mSessionListener);
            updateSessionInfo();

            // Settings are read after the first updateSessionInfo, so flags such as isAllowSkip,
            // canTextFlash and minLength take effect from here; updatebutton below redraws the
            // buttons with them.
            getProjectSetting(mSession.getSessionId());
            // A forced bluetooth headset starts SCO right away, with a loading dialog until it
            // answers.
            if (StaticConfig.isForceUseBlueToothHeadset.equals("1")) {
                isConnectBlueTooth();
            }
            updatebutton();
            Log.d("mSession.getSessionId()", mSession.getSessionId());
            String scriptname = mSession.getSessionId()
                    .subSequence(0, mSession.getSessionId().length() - 4).toString();
            mTextScript.setText(scriptname);
            AudioRecorder.getInstance().setListener(mRecListener);
            RecordController.getInstance().setListener(mStepListener);
            if (mSession.isSigMode()) {
                mBtnPre.setVisibility(View.INVISIBLE);
                mBtnNext.setVisibility(View.INVISIBLE);
                mBtnRecord.setVisibility(View.INVISIBLE);
                mBtnPre.setEnabled(false);
                mBtnNext.setEnabled(false);
                mBtnRecord.setEnabled(false);
                if (isClick) mBtnStop.setVisibility(View.INVISIBLE);
                else mBtnStop.setVisibility(View.GONE);
                mBtnStop.setEnabled(false);
                mTextScript.setVisibility(View.INVISIBLE);
                mInstruction.setVisibility(View.INVISIBLE);
                mCount.setVisibility(View.INVISIBLE);
            }
            // 加时间
            mSession.addAioLength();
            StaticConfig.oldwavlength = mSession.getAioLength();
            pasrebatch();
            // Marks this session recording in the task list; failure finishes the screen.
            savesignfile();
        } else {
            errorlog.writelog("session error");
            Toast.makeText(SessionActivity.this, StaticConfig.langMap.get("a307"), Toast.LENGTH_LONG).show();
        }

        // The fileTopic setting, when present, is shown as an instruction dialog.
        if (null != instruction && !instruction.equals("")) {
            showInstruction(SessionActivity.this, instruction);
        }
        if (StaticConfig.currentSessionIsShowLeadReading.equals("1")) {
            comprehenBtn.setVisibility(View.VISIBLE);
        }

        isShowSkipOrEndSessionList(true,true);

        // Loads the total of earlier segments and shows it as the starting time readout.
        if (null != mSession) {
            getStartLongTime();
            setHighlightTime(baselongtime);
        }


    }

    private void getProjectSetting(String sessionId) {
        // Reads CONFIGDIR/<sessionId> as key<TAB>value lines and copies known keys into fields and
        // StaticConfig; an absent file leaves every default.
        File f=new File(fileDir.CONFIGDIR + "/" + sessionId);
        if(f.exists()) {
            try {
                FileReader fr = new FileReader(f);
                BufferedReader br = new BufferedReader(fr);
                String line = null;
                while ((line = br.readLine()) != null){
                    line = line.trim();
                    String[] arr = line.split("\t");
                    // Lines without a value are skipped; a non-numeric length or count throws, and
                    // the catch ends reading of the rest of the file.
                    if(arr.length <= 1){continue;}
                    if (arr[0].equals("fileTopic") && !arr[1].equals("")) {
                        instruction = arr[1];
                    }
                    if (arr[0].equals("fileMinLength") && !arr[1].equals("")) {
                        minLength = Integer.parseInt(arr[1]);
                    }
                    if (arr[0].equals("fileMaxLength") && !arr[1].equals("")) {
                        StaticConfig.MaxRecordLength = Integer.parseInt(arr[1]);
                    }
                    if (arr[0].equals("fileForceUseBlueToothHeadset") && !arr[1].equals("")) {
                        StaticConfig.isForceUseBlueToothHeadset = arr[1];
                    }
                    if (arr[0].equals("fileCanForceBreak") && !arr[1].equals("")) {
                        canForcedBreak = arr[1];
                    }
                    if (arr[0].equals("fileIsAllowSkip") && !arr[1].equals("")) {
                        isAllowSkip =  arr[1];
                    }
                    if (arr[0].equals("fileIsAllowSkipCount") && !arr[1].equals("")) {
                        sessionCanSkipCount = Integer.parseInt(arr[1]);
                    }
                    if (arr[0].equals("highlightTime") && !arr[1].equals("")) {
                        higilightTime = arr[1];
                    }
                    if (arr[0].equals("canTextFlash") && !arr[1].equals("")) {
                        canTextFlash = arr[1];
                    }
                    // These three flags are set per value line when serverType equals asrServer,
                    // so they change only if the file has at least one such line.
                    if (StaticConfig.serverType.equals(StaticConfig.asrServer)){
                        mustLeadReading="1";
                    }
                    if (StaticConfig.serverType.equals(StaticConfig.asrServer)){
                        mustPicture="1";
                    }
                    if (StaticConfig.serverType.equals(StaticConfig.asrServer)){
                        showNormalText="1";
                    }
                }
                fr.close();
            } catch (Exception e) {
                Log.d("exception", e.toString());
                errorlog.writelog("sessionActivity" + e);
            }
        }
    }


    private void isConnectBlueTooth() {
        // Shows a loading dialog and starts SCO; success sets isOpenSco, failure toasts a288 and
        // clears it.
        AlertDialogUtils.showLoadDialog(SessionActivity.this,StaticConfig.langMap.get("a287"));
        BluetoothUtil.getInstance(SessionActivity.this).openSco(new BluetoothUtil.IBluetoothConnectListener() {
            @Override
            public void onSuccess() {
                AlertDialogUtils.hideLoadDialog();
                isOpenSco = true;
            }

            @Override
            public void onError(String error) {
                AlertDialogUtils.hideLoadDialog();
                Log.e("sss", "openSco onError  error=" + error);
                Toast.makeText(SessionActivity.this, "error：" + StaticConfig.langMap.get("a288"), Toast.LENGTH_SHORT).show();
                isOpenSco = false;
            }
        });
    }

    private void isNeedCheckPic() {
        // A session with images must have them viewed, so isCheckPicture starts false; a session
        // without images counts as checked.
        if (StaticConfig.imagesName.size()>0){
            isCheckPicture=false;
        }else{
            isCheckPicture=true;
        }
    }


    private void checkImageDir(String sessionName) {
        // Rebuilds StaticConfig.imagesName from imagesMap and shows the picture button only when
        // the result is non-empty.
        StaticConfig.imagesName.clear();
        int imagesize=0;
        if(imagesMap.size()>0) {
            try {
                for (String sessionval : imagesMap.keySet()) {
                    imagesize = Integer.parseInt(mSession.getUid());
                    // A key matches when it contains sessionName and its fourth "_" part equals
                    // the session uid. Example: key "p_S1_x_7" with uid 7 and value "3_jpg" adds
                    // p_S1_x_7_1.jpg, _2.jpg and _3.jpg. Any exception ends the scan with the
                    // names added so far.
                    if (sessionval.contains(sessionName) && sessionval.split("_")[3].equals(imagesize + "")) {
                        imagesize = Integer.parseInt(imagesMap.get(sessionval).split("_")[0]);
                        for (int i = 0; i < imagesize; i++) {
                            StaticConfig.imagesName.add(sessionval + "_" + (i + 1) + "." + imagesMap.get(sessionval).split("_")[1]);
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        if (StaticConfig.imagesName.size() > 0) {
            recordImgButton.setVisibility(View.VISIBLE);
        }else {
            recordImgButton.setVisibility(View.GONE);
        }
    }


    private void displayToRecordHint(){
        // Queues the reminder runnable unless the screen is finishing; the runnable re-queues
        // itself through this method.
        if(isFinishing()){
            return;
        }
        mDisplayHandel.postDelayed(mDisplayRunnable,6000);
    }

    private void updatebutton() {
        int mCur = mSession.getCurNumber();
        int mFinish = mSession.getFinishedNumber();
        int mAllnumer = mSession.getAllNumber() - 1;

        // Button labels are clamped indices: with getAllNumber() 10 and mCur 3, prenumber is 2,
        // precurnumber 5 and nextnumber 4; with mCur 8, precurnumber is clamped to 9.
        int prenumber = mCur - 1;
        prenumber = prenumber <= 0 ? 0 : prenumber;
        int precurnumber = mCur + 2;
        precurnumber = precurnumber >= mSession.getAllNumber() - 1 ? mSession.getAllNumber() - 1 : precurnumber;
        int nextnumber = mCur + 1;
        nextnumber = nextnumber >= mSession.getAllNumber() - 1 ? mSession.getAllNumber() - 1 : nextnumber;
        // Any refresh resets the long-mode pause toggle to not paused and hides it.
        pauseAu=false;
        btnPause.setSelected(pauseAu);
        btnPause.setText(pauseAu?StaticConfig.langMap.get("a426"):StaticConfig.langMap.get("a425"));
        btnPause.setVisibility(View.GONE);
        btnPause.setEnabled(false);
        // Short mode shows "0" in the status line; long mode shows the total of earlier segments.
        if(StaticConfig.isLongRecmodeKey.equals("0")) {
            mRecordingHint.setText("0");
        }else{
            getStartLongTime();
            setHighlightTime(baselongtime);
        }
        // Finishing is offered once something is finished. In short mode, an item other than the
        // finished count (mCur != mFinish) hides replay and drops the skip item; on it, replay
        // shows and skip is offered while mFinish < mAllnumer.
        if(mFinish>0){
            isShowSkipOrEndSessionList(true,true);
        }else{
            isShowSkipOrEndSessionList(true,false);
        }
        if(StaticConfig.isLongRecmodeKey.equals("0")) {
            if (mCur != mFinish) {
                btntoreplay.setEnabled(false);
                btntoreplay.setVisibility(View.INVISIBLE);
                isShowSkipOrEndSessionList(false,mFinish>0);
            } else {
                btntoreplay.setEnabled(true);
                btntoreplay.setVisibility(View.VISIBLE);
                isShowSkipOrEndSessionList(mFinish<mAllnumer,mFinish>0);
            }
        }else{
            btntoreplay.setEnabled(false);
            btntoreplay.setVisibility(View.INVISIBLE);
        }
        mBtnPre.setTextColor(Color.BLACK);
        mBtnNext.setTextColor(Color.BLACK);
        // Cases by position: first item with nothing finished disables both arrows; first item
        // after progress enables next; between 0 and mFinish both are enabled; at mFinish only
        // previous is. Other combinations keep the earlier enabled state.
        if (mCur == 0 && mFinish == 0) {
            Log.d("updatebutton", "1");
            mBtnPre.setEnabled(false);
            mBtnPre.setAlpha((float) 0.4);
            try {
                mBtnPre.setText("" + mCur);
                mBtnNext.setText("" + precurnumber);
            } catch (Exception e) {
                Log.d("updatebutton", "设置按钮无session1");
                errorlog.writelog("updatebutton 设置按钮无session1");
            }

            mBtnNext.setEnabled(false);
            mBtnNext.setAlpha((float) 0.4);
        } else if (mCur == 0 && mFinish > 0) {
            Log.d("updatebutton", "2");
            mBtnPre.setEnabled(false);
            mBtnPre.setAlpha((float) 0.4);
            mBtnNext.setEnabled(true);
            mBtnNext.setAlpha((float) 1.0);
            try {
                mBtnPre.setText("" + prenumber);
                mBtnNext.setText("" + precurnumber);
            } catch (Exception e) {
                Log.d("updatebutton", "设置按钮无session2");
                errorlog.writelog("updatebutton 设置按钮无session2");
            }
        } else if (mCur > 0 && mCur < mFinish) {
            Log.d("updatebutton", "3");
            mBtnPre.setEnabled(true);
            mBtnNext.setEnabled(true);
            mBtnPre.setAlpha((float) 1.0);
            mBtnNext.setAlpha((float) 1.0);
            try {
                mBtnPre.setText("" + mCur);
                mBtnNext.setText("" + precurnumber);
            } catch (Exception e) {
                Log.d("updatebutton", "设置按钮无session3");
                errorlog.writelog("updatebutton 设置按钮无session3");
            }
        } else if (mCur > 0 && mCur == mFinish) {
            Log.d("updatebutton", "4");
            mBtnPre.setEnabled(true);
            mBtnNext.setEnabled(false);
            mBtnPre.setAlpha((float) 1.0);
            mBtnNext.setAlpha((float) 0.4);
            try {
                mBtnPre.setText("" + mCur);
                mBtnNext.setText("" + precurnumber);
            } catch (Exception e) {
                Log.d("updatebutton", "设置按钮无session4");
                errorlog.writelog("updatebutton 设置按钮无session4");
            }
        }
        // On the last item previous stays enabled, record is replaced by the complete button, and
        // long mode shows replay there.
        if (mCur > 0 && mCur == mAllnumer) {
            Log.d("updatebutton", "5");
            mBtnPre.setEnabled(true);
            mBtnNext.setEnabled(false);
            mBtnPre.setAlpha((float) 1.0);
            mBtnNext.setAlpha((float) 0.4);
            try {
                mBtnPre.setText("" + mCur);
                mBtnNext.setText("" + nextnumber);
            } catch (Exception e) {
                Log.d("updatebutton", "设置按钮无session5");
                errorlog.writelog("updatebutton 设置按钮无session5");
            }
            mBtnRecord.setVisibility(View.GONE);
            mBtnComplete.setVisibility(View.VISIBLE);
            mBtnRecord.setEnabled(false);
            mBtnComplete.setEnabled(true);
            if(!StaticConfig.isLongRecmodeKey.equals("0")) {
                btntoreplay.setEnabled(true);
                btntoreplay.setVisibility(View.VISIBLE);
            }
        }else {
            Log.d("updatebutton", "6");
            mBtnRecord.setEnabled(true);
            mBtnRecord.setVisibility(View.VISIBLE);
            mBtnComplete.setVisibility(View.GONE);
            mBtnComplete.setEnabled(false);
        }
    }

    // 检查目录的逻辑
    private void checkDir() {
        // Creates fileDir.DIR with mkdir, one level only; failure toasts, disarms the exit timer
        // and finishes.
        File file = new File(fileDir.DIR);
        errorlog.writelog("checkDir" + fileDir.DIR);
        if (!file.exists()) {
            boolean mkres = file.mkdir();
            if (mkres != true) {
                errorlog.writelog("checkDir" + !mkres);
                Toast.makeText(SessionActivity.this, StaticConfig.CannotcreatedirMessageStr + fileDir.DIR + StaticConfig.unabletostartrecordMessageStr, Toast.LENGTH_SHORT).show();
                isrunpasusetimer = false;
                finish();
            }
        }
    }

    private void isShowSkipOrEndSessionList(final boolean isShowSkipOrEndSession, final boolean isShowEndSession) {
        // Queued on a new Handler, so the change lands after the current message. Neither config
        // flag on hides the button. Both on: (false,false) hides it, one false keeps only the
        // other item, both true offers skip then finish. Finish-only uses the second argument,
        // skip-only the first.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                endOrSkipSessionListArgs.clear();
                endOrSkipSessionList = new String[1];
                if(!canForcedBreak.equals("1")&&!isAllowSkip.equals("1")){
                    btntoerrorjmp.setVisibility(View.INVISIBLE);
                    btntoerrorjmp.setEnabled(false);
                    return;
                }
                if(!isShowSkipOrEndSession&&!isShowEndSession){
                    btntoerrorjmp.setVisibility(View.INVISIBLE);
                    btntoerrorjmp.setEnabled(false);
                }else if(canForcedBreak.equals("1")&&isAllowSkip.equals("1")){
                    btntoerrorjmp.setVisibility(View.VISIBLE);
                    btntoerrorjmp.setEnabled(true);
                    if(!isShowSkipOrEndSession){
                        endOrSkipSessionList[0]=StaticConfig.langMap.get("finishSession");
                        endOrSkipSessionListArgs.add("finishSession");
                    }else if(!isShowEndSession){
                        endOrSkipSessionList[0]=StaticConfig.langMap.get("skipSession");
                        endOrSkipSessionListArgs.add("skipSession");
                    }else{
                        endOrSkipSessionList = new String[2];
                        endOrSkipSessionList[0]=StaticConfig.langMap.get("skipSession");
                        endOrSkipSessionList[1]=StaticConfig.langMap.get("finishSession");
                        endOrSkipSessionListArgs.add("skipSession");
                        endOrSkipSessionListArgs.add("finishSession");
                    }
                }else if(canForcedBreak.equals("1")){
                    if(!isShowEndSession){
                        btntoerrorjmp.setVisibility(View.INVISIBLE);
                        btntoerrorjmp.setEnabled(false);
                    }else {
                        btntoerrorjmp.setVisibility(View.VISIBLE);
                        btntoerrorjmp.setEnabled(true);
                        endOrSkipSessionList[0] = StaticConfig.langMap.get("finishSession");
                        endOrSkipSessionListArgs.add("finishSession");
                    }
                }else if(isAllowSkip.equals("1")){
                    if(!isShowSkipOrEndSession){
                        btntoerrorjmp.setVisibility(View.INVISIBLE);
                        btntoerrorjmp.setEnabled(false);
                    }else {
                        btntoerrorjmp.setVisibility(View.VISIBLE);
                        btntoerrorjmp.setEnabled(true);
                        endOrSkipSessionList[0] = StaticConfig.langMap.get("skipSession");
                        endOrSkipSessionListArgs.add("skipSession");
                    }
                }
            }
        });
    }

    private void checkSessionId() {
        errorlog.writelog("checkSessionId");
        // Without an ID extra the screen finishes. A session that cannot resume also finishes the
        // screen but is still stored; a null lookup stores null.
        if (getIntent().hasExtra("ID")) {
            String sessionId = getIntent().getExtras().getString("ID");
            errorlog.writelog("checkSessionId" + sessionId);
            Log.d("checkSessionId", "sessionId: " + sessionId);
            errorlog.writelog("checkSessionId sessionId" + sessionId);
            Session session = SessionManager.getInstance().getSession(sessionId);
            if (null != session) {
                if (!session.couldResume()) {
                    errorlog.writelog("checkSessionId sessionId couldResume false");
                    Toast.makeText(SessionActivity.this, StaticConfig.unabletostartsessionMessageStr, Toast.LENGTH_LONG).show();
                    isrunpasusetimer = false;
                    finish();
                }
            }
            setSession(session);
        } else {
            errorlog.writelog("checkSessionId sessionId null");
            Toast.makeText(SessionActivity.this, StaticConfig.noidunabletostartsessionMessageStr, Toast.LENGTH_LONG).show();
            isrunpasusetimer = false;
            finish();
        }
    }

    private void updateStepState(final RecordStep step) {
        Log.d("updateStepState", "updateRecordState: " + step);
        // The step is only logged; a refresh is queued and mSession is published through
        // Utility.mUSession.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                updateSessionInfo();
            }
        });
        Utility.mUSession = mSession;
    }

    private void updateRecordState(final boolean isRecording) {
        // Queued UI update: the status text shows while recording, recordTime only when
        // higilightTime is also "1", and the level bar is reset to 0 of 100.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mRecordingHint.setVisibility(isRecording ? View.VISIBLE : View.INVISIBLE);
                recordTime.setVisibility(isRecording && higilightTime.equals("1")?View.VISIBLE:View.INVISIBLE);
                mProgressBar.setProgress(0);
                mProgressBar.setMax(100);
            }
        });
    }

    private void setSession(Session session) {
        mSession = session;
    }

    private void updateSessionInfo() {
        try {
            // HIDE_STR is stripped from the instruction before display; any exception leaves it
            // empty.
            mInstruction.setText(mSession.getInstruction().replace(StaticConfig.HIDE_STR, ""));
        } catch (Exception e) {
            mInstruction.setText("");
        }
        mInstruction.scrollTo(0, 0);
        try {
            if (StaticConfig.currentSessionIsShowLeadReading.equals("1") && showNormalText.equals("0")) {
                if (canTextFlash.equals("1")) {
                    textListWrap.setVisibility(View.VISIBLE);
                }
                setTextContent(mSession.getText(), "blue");
            } else if (mSession.getText() != null) {
                if (canTextFlash.equals("1")) {
                    mhtmlText.setVisibility(View.VISIBLE);
                }
                mhtmlText.setHtml("<h5>" + mSession.getText() + "</h5>");
                mhtmlText.setTextColor(Color.BLUE);
            }
        } catch (Exception e) {
            Log.d("updateSessionInfo", "mText :" + e);
            errorlog.writelog("updateSessionInfo" + e);
        }
        // The counter shows min(cur + 1, getAllNumber() - 1) over getAllNumber() - 1; with 11
        // items, index 0 shows "1/10" and indices 9 and 10 both show "10/10".
        int current = mSession.getCurNumber() + 1 >= mSession.getAllNumber() - 1 ? mSession.getAllNumber() - 1
                : mSession.getCurNumber() + 1;
        mCount.setText(current + "/" + (mSession.getAllNumber() - 1));
        mRecordInfo.setText(mSession.getLastRecordInfo());
        Log.d("asd", mSession.getRecordStatus());
        // A "success" status clears the picture and audio flags and recomputes isCheckPicture;
        // otherwise a non-empty last record info is shown once, isShowRecordInfoDialog preventing
        // a second dialog.
        if (mSession.getRecordStatus().equalsIgnoreCase("success")) {
            isCheckPicture = false;
            isEndAudio = false;
            isNeedCheckPic();
        } else if (!mRecordInfo.getText().toString().trim().equals("") && !isShowRecordInfoDialog) {
            showRecordInfoDialog(SessionActivity.this, mRecordInfo.getText().toString());
        }
        updatebutton();
    }

    private void showRecordInfoDialog(Context context, String msg) {
        // Non-cancellable dialog at 1/1.2 width and half height with one button; it clears the
        // session's last record info and the info line, so the message is not shown again.
        if (context != null) {
            isShowRecordInfoDialog = true;
            final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.show();
            alertDialog.setCancelable(false);
            final Window window = alertDialog.getWindow();
            if (window != null) {
                window.setContentView(R.layout.attentiondialog);
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                int deviceWidth = metrics.widthPixels;
                int deviceHeight = metrics.heightPixels;
                window.setLayout((int) (deviceWidth / 1.2), deviceHeight / 2);
                TextView getmsg = (TextView) window.findViewById(R.id.attentionText);
                getmsg.setText(msg);
                Button notgettoservice = (Button) window.findViewById(R.id.dissattentionBtn);
                notgettoservice.setVisibility(View.GONE);
                Button gettoservice = (Button) window.findViewById(R.id.attentionBtn);
                gettoservice.setText(StaticConfig.langMap.get("a172"));
                gettoservice.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        isShowRecordInfoDialog = false;
                        mSession.setLastRecordInfo("");
                        mRecordInfo.setText("");
                        alertDialog.dismiss();
                    }
                });
            }
        }
    }

    // 录音回调函数
    private AudioRecorder.AudioRecordListener mRecListener = new AudioRecorder.AudioRecordListener() {

        // Recorder callbacks; each returns early once the screen is finishing, and long-mode
        // handling is skipped entirely while pauseAu is true.
        @Override
        public void onStateChanged(boolean isRecording) {
            Log.d("onStateChanged", "AudioRecordListener isrecording:" + isRecording);
            errorlog.writelog("onStateChanged AudioRecordListener" + isRecording);
            updateRecordState(isRecording);
        }

        @Override
        public void onValueUpdated(Object value) {
            if(isFinishing()){
                return;
            }
            if (StaticConfig.isLongRecmodeKey.equals("0")) {
                if (volumeSign) {
                    // Values of 200 or more have 200 subtracted before reaching the bar (245 shows
                    // as 45). In short mode the bar moves only during a take; outside one it is
                    // held at 0.
                    if (((Integer) value) >= 200) {
                        value = (Integer) value - 200;
                        mProgressBar.setProgress((Integer) value);
                    } else {
                        mProgressBar.setProgress((Integer) value);
                    }
                } else {
                    Toast.makeText(SessionActivity.this, StaticConfig.langMap.get("a199"), 1);
                    mProgressBar.setProgress(0);
                }
            } else {
                if (!pauseAu) {
                    if(volumeSign){
                        // In long mode the time readout is recomputed from the growing output file
                        // on every level update during a take.
                        long longtime = getRecordlongtime();
                        setHighlightTime(longtime);
                    }
                    if (((Integer) value) >= 200) {
                        value = (Integer) value - 200;
                        mProgressBar.setProgress((Integer) value);
                    } else {
                        mProgressBar.setProgress((Integer) value);
                    }

                }
            }
        }

        @Override
        public void onSampleValueUpdated(Integer value) {
            if(isFinishing()){
                return;
            }
            if (StaticConfig.isLongRecmodeKey.equals("0")) {
                if(volumeSign) {
                    // Short mode draws samples only during a take; long mode draws every sample
                    // and posts the level hints below 1642 or above 30930.
                    mWsfWaveForm.addAvgSample(value);
                }
            } else {
                if (!pauseAu) {
                    mWsfWaveForm.addAvgSample(value);
                    if (value < 1642) {
                        mRecordHintMinHandel.post(mRecordHintMinRunnable);
                    }
                    if (value > 30930) {
                        mRecordHintMaxHandel.post(mRecordHintMaxRunnable);
                    }
                }
            }
        }

        //双通道波形展示
        @Override
        public void onChannelsSampleValueUpdated(final int[] values) {
            if(isFinishing()){
                return;
            }
            if (StaticConfig.isLongRecmodeKey.equals("0")) {
                if(volumeSign) {
                    // With twoChannelCheckOnKey "1", five samples per channel are averaged; two
                    // positive, identical averages (left 10,20,30,40,50 and right the same both
                    // give 30) are taken as not real stereo.
                    if(StaticConfig.twoChannelCheckOnKey.equals("1")) {
                        saveLeftSampleArr.add(values[0]);
                        saveRightSampleArr.add(values[1]);
                        if (saveLeftSampleArr.size() >= 5) {
                            int leftAverage = calculateAverage(saveLeftSampleArr);
                            int rightAverage = calculateAverage(saveRightSampleArr);
                            // 左右声道平均值完全相同，视为非真实双通道
                            if (leftAverage > 0 && rightAverage > 0 && leftAverage == rightAverage) {
                                // In short mode the failed check clears volumeSign, freezing bar
                                // and waveforms, and the queued dialog leaves through
                                // onBackPressed.
                                volumeSign = false;
                                mChannedErrorHandel.post(mChannedErrorRunnable);
                            }
                            saveLeftSampleArr.clear();
                            saveRightSampleArr.clear();
                        }
                    }
                    mWsfWaveForm.addAvgSample(values[0]);
                    mWsfWaveForm2.addAvgSample(values[1]);
                }
            } else {
                if (!pauseAu) {
                    if(StaticConfig.twoChannelCheckOnKey.equals("1")) {
                        saveLeftSampleArr.add(values[0]);
                        saveRightSampleArr.add(values[1]);
                        if (saveLeftSampleArr.size() >= 5) {
                            int leftAverage = calculateAverage(saveLeftSampleArr);
                            int rightAverage = calculateAverage(saveRightSampleArr);
                            if (leftAverage > 0 && rightAverage > 0 && leftAverage == rightAverage) {
                                // In long mode the failed check pauses handling through pauseAu
                                // instead.
                                pauseAu = true;
                                mChannedErrorHandel.post(mChannedErrorRunnable);
                            }
                            saveLeftSampleArr.clear();
                            saveRightSampleArr.clear();
                        }
                    }
                    mWsfWaveForm.addAvgSample(values[0]);
                    mWsfWaveForm2.addAvgSample(values[1]);
                    // In long mode either channel below 1642 or above 30930 posts the matching
                    // hint.
                    if (values[0] < 1642 || values[1] < 1642) {
                        mRecordHintMinHandel.post(mRecordHintMinRunnable);
                    }
                    if (values[0] > 30930 || values[1] > 30930) {
                        mRecordHintMaxHandel.post(mRecordHintMaxRunnable);
                    }
                }
            }

        }
    };
    /**
     * Milliseconds of earlier segments summed from AIO_SEG_FILE by getStartLongTime.
     */
    private long baselongtime = 0;

    // 开始录音按钮clicklister
    private View.OnClickListener mRecordClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Queued so the checks run after the click returns; every check below that fails
            // returns early and leaves the controls as they were.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    //判断wav是否正常
                    if (checkWavStatus() == 0) {
                        // Short mode clears both waveforms for each take; long mode keeps drawing
                        // onto the same canvas.
                        if (StaticConfig.isLongRecmodeKey.equals("0")) {
                            mWsfWaveForm.clearCanvas();
                            mWsfWaveForm2.clearCanvas();
                        }

                        // 判断录音设备是否符合audioInputSourceKey的要求
                        if (StaticConfig.audioInputSourceKey.equals("1") && (isOpenHeadSet || isOpenBlueTooth || isExternalDevices)) {
                            // audioInputSourceKey "1" allows a take only with none of the three
                            // device flags set, "2" needs a wired or bluetooth headset, "3" needs
                            // an external device, "4" needs any of the three; a mismatch toasts
                            // and aborts.
                            Toast.makeText(SessionActivity.this, "error：" + StaticConfig.langMap.get("a432"), Toast.LENGTH_LONG).show();
                            return;
                        } else if (StaticConfig.audioInputSourceKey.equals("2") && !isOpenHeadSet && !isOpenBlueTooth) {
                            Toast.makeText(SessionActivity.this, "error：" + StaticConfig.langMap.get("a430"), Toast.LENGTH_LONG).show();
                            return;
                        } else if (StaticConfig.audioInputSourceKey.equals("3") && !isExternalDevices) {
                            Toast.makeText(SessionActivity.this, "error：" + StaticConfig.langMap.get("a431"), Toast.LENGTH_LONG).show();
                            return;
                        } else if (StaticConfig.audioInputSourceKey.equals("4") && !isExternalDevices && !isOpenHeadSet  && !isOpenBlueTooth) {//有线耳机、 蓝牙耳机、外接设备
                            Toast.makeText(SessionActivity.this, "error：" + StaticConfig.langMap.get("a431"), Toast.LENGTH_LONG).show();
                            return;
                        }

                        //判断音频文件是否存在
                        File audiosPath1 = new File(fileDir.SOUNDPACKAGE + File.separator + StaticConfig.speakeruid + "_" + StaticConfig.ProjectNUM + "/leadinread");
                        // A missing lead-reading or image folder for an enabled feature toasts and
                        // finishes the screen.
                        if (StaticConfig.currentSessionIsShowLeadReading.equals("1") && !audiosPath1.exists()) {
                            Toast.makeText(SessionActivity.this, "error：" + StaticConfig.langMap.get("a282"), Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }
                        File picturePath1 = new File(fileDir.IMAGES_DIR + StaticConfig.speakeruid + "_" + StaticConfig.ProjectNUM + "/images");
                        if (StaticConfig.currentSessionIsShowPicture.equals("1") && !picturePath1.exists()) {
                            Toast.makeText(SessionActivity.this, "error：" + StaticConfig.langMap.get("a283"), Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }
                        if (StaticConfig.currentSessionIsShowLeadReading.equals("1")) {
                            // Any word sound stops and the player state becomes "read", so tiles
                            // ignore taps during the take.
                            stopWordPlayer("read", true);
                        }
                        mustPicture = "0";
                        mustLeadReading = "0";
                        if (StaticConfig.currentSessionIsShowPicture.equals("1")
                                && mustPicture.equals("1") && !isCheckPicture) {
                            Toast.makeText(SessionActivity.this, StaticConfig.langMap.get("a304"), Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (StaticConfig.currentSessionIsShowLeadReading.equals("1")
                                && mustLeadReading.equals("1") && showNormalText.equals("1")) {
                            if (audiosPath1.exists() && wavesMap.size() > 0) {
                                File f;
                                String path = "";
                                for (String str : wavesMap.keySet()) {
                                    try {
                                        if (str.equals(mSession.getText())) {
                                            f = new File(audiosPath1 + File.separator + "waves" + File.separator + wavesMap.get(mSession.getText()));
                                            if (f.exists()) {
                                                path = f.toString();
                                                break;
                                            }
                                        }
                                    } catch (Exception e) {
                                        errorlog.writelog("play error comprehensionWord" + e.toString());
                                    }
                                }
                                if (path.equals("")) {
                                    isEndAudio = true;
                                }
                            }
                            if (!isEndAudio) {
                                Toast.makeText(SessionActivity.this, StaticConfig.langMap.get("a305"), Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        // The whole-text play button hides for the take; the stop click shows it
                        // again in lead-reading mode.
                        comprehenBtn.setVisibility(View.GONE);

                        if (StaticConfig.isForceUseBlueToothHeadset.equals("1")) {
                            if (isOpenSco && Utils.isConnectWried(SessionActivity.this)) {
                                // Start sequence: clear the replay range, lock record and the
                                // menu, mark the take active, cancel the reminder, tell the step
                                // to record, snapshot the aio length, show the waiting text in red
                                // and queue "green" after HEAD_DELAY.
                                StaticConfig.starttimetemp = 0;
                                StaticConfig.stoptimetemp = 0;
                                showGreenWaitLamp();
                                volumeSign = true;
                                mDisplayHandel.removeCallbacks(mDisplayRunnable);
                                Log.d("RecordController:", "-----RecordController.getInstance().getCurrentStep(): "
                                        + RecordController.getInstance().getCurrentStep());
                                RecordController.getInstance().getCurrentStep().handleRecord();
                                StaticConfig.oldwavlength = mSession.getAioLength();
                                mRecordingHint.setText(StaticConfig.WaitingMessageStr);
                                mhtmlText.setTextColor(Color.RED);
                                // 倒计时
                                Message m = Message.obtain();
                                m.obj = "green";
                                mHandler.removeMessages(0);
                                mHandler.sendMessageDelayed(m, HEAD_DELAY);
                            } else {
                                Toast.makeText(SessionActivity.this, "error：" + StaticConfig.langMap.get("a288"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Same start sequence as the forced-bluetooth branch, without its
                            // connection check.
                            StaticConfig.starttimetemp = 0;
                            StaticConfig.stoptimetemp = 0;
                            showGreenWaitLamp();
                            volumeSign = true;
                            mDisplayHandel.removeCallbacks(mDisplayRunnable);
                            Log.d("RecordController:", "-----RecordController.getInstance().getCurrentStep(): "
                                    + RecordController.getInstance().getCurrentStep());
                            errorlog.writelog("RecordController.getInstance().getCurrentStep(): "
                                    + RecordController.getInstance().getCurrentStep());
                            RecordController.getInstance().getCurrentStep().handleRecord();
                            errorlog.writelog("RecordController.getInstance().getCurrentStep(): "
                                    + RecordController.getInstance().getCurrentStep());
                            // 加时间
                            StaticConfig.oldwavlength = mSession.getAioLength();
                            mRecordingHint.setText(StaticConfig.WaitingMessageStr);
                            mhtmlText.setTextColor(Color.RED);
                            // 倒计时
                            Message m = Message.obtain();
                            m.obj = "green";
                            mHandler.removeMessages(0);
                            mHandler.sendMessageDelayed(m, HEAD_DELAY);
                        }
                    } else {
                        errorlog.writelog("wav音频存在问题");
                        // A bad wav or seg file opens the error dialog instead of recording; its
                        // confirm button deletes the session folder.
                        showRecordErrorDialog(SessionActivity.this,StaticConfig.langMap.get("a200"),"wav");
                    }
                }
            });
        }
    };

    private void showPic(View v){
        // Loads the first image before building the popup; no image means no popup.
        imageIndex=0;
        View parent = LayoutInflater.from(this).inflate(R.layout.activity_record_image, null);
        final ImageView img = (ImageView)parent.findViewById(R.id.recordimg);
        noButton = (Button)parent.findViewById(R.id.endteachbtn);
        nextButton = (Button)parent.findViewById(R.id.nextteachbtn);
        preButton = (Button)parent.findViewById(R.id.preteachbtn);
        noButton.setText(StaticConfig.langMap.get("a095"));
        nextButton.setText(StaticConfig.langMap.get("a061"));
        preButton.setText(StaticConfig.langMap.get("a060"));
        Bitmap bitmap=getBitmapImage();
        // A missing first image marks the pictures unchecked and toasts a283.
        if(bitmap==null) {
            isCheckPicture = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SessionActivity.this, StaticConfig.langMap.get("a283"), Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }else{
            isCheckPicture=true;
        }
        if (bitmap != null)
            img.setImageBitmap(bitmap);
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        int deviceWidth = metrics.widthPixels;
        int deviceHeight = metrics.heightPixels;
        // The popup takes 1/1.2 of width and 1/1.4 of height (900 x 1371 px on 1080 x 1920) and is
        // focusable, so outside taps reach it first.
        final PopupWindow popupWindow = new PopupWindow(parent, (int) (deviceWidth / 1.2), (int) (deviceHeight / 1.4), true);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next stops at the last image and recolours the close button on reaching it; an
                // unreadable file leaves the previous picture shown.
                if (imageIndex < StaticConfig.imagesName.size() - 1) {
                    imageIndex = imageIndex + 1;
                    if (imageIndex >= StaticConfig.imagesName.size() - 1) {
                        noButton.setText(StaticConfig.langMap.get("a095"));
                        noButton.setBackgroundColor(Color.rgb(110, 131, 92));
                    }
                    Bitmap bitmap = getBitmapImage();
                    if (bitmap != null)
                        img.setImageBitmap(bitmap);
                }
            }
        });
        preButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous stops at the first image and recolours the close button.
                if (imageIndex > 0) {
                    imageIndex = imageIndex - 1;
                    if (imageIndex < StaticConfig.imagesName.size()) {
                        noButton.setText(StaticConfig.langMap.get("a095"));
                        noButton.setBackgroundColor(Color.rgb(235, 81, 105));
                    }
                    Bitmap bitmap = getBitmapImage();
                    if (bitmap != null)
                        img.setImageBitmap(bitmap);
                }
            }
        });
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    private Bitmap getBitmapImage() {
        // Rebuilds the file path from the stored name: "p_S1_x_7_2.jpg" at index 1 gives suffix
        // ".jpg" and prefix "p_S1_x_7", so it loads p_S1_x_7_2.jpg. Missing files and read errors
        // return null.
        String fileSuffix=StaticConfig.imagesName.get(imageIndex).toString().substring
                (StaticConfig.imagesName.get(imageIndex).toString().lastIndexOf("."));
        String fileName=StaticConfig.imagesName.get(imageIndex).toString().substring
                (0, StaticConfig.imagesName.get(imageIndex).toString().lastIndexOf("_"));
        File f=new File(fileDir.IMAGES_DIR + StaticConfig.speakeruid + "_" + StaticConfig.ProjectNUM
                + "/images/"+fileName+"_"+(imageIndex+1)+fileSuffix);
        if(f.exists()) {
            try {
                URL picurl = new URL("file://" + f.toString());
                return BitmapFactory.decodeStream(new BufferedInputStream(picurl.openStream()));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }else{
            return null;
        }
    }

    private void skipBtnClick(){
        // Skipping is refused once skipCount reaches sessionCanSkipCount: with 2, skips are
        // allowed at counts 0 and 1; with 0, never.
        if (StaticConfig.skipCount > sessionCanSkipCount - 1){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SessionActivity.this, StaticConfig.langMap.get("a289"), Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            StaticConfig.skipCount++;
            // A skip installs a RecordStepValidate built with 0, 0 and true.
            RecordController.getInstance().setStep(new RecordStepValidate(mSession, 0, 0, true));
        }
    }

    private void onSessionFinished(boolean isScan) {
        // Writes the wav header and marks the task end before stopping the counter, then picks the
        // result: 33 when every task is finished, 22 otherwise, and 55 when isScan is false.
        isFinishNormal=true;
        Utils.writeWavHeader(mSession);
        endsignfile();
        errorlog.writelog("完成录音");
        stopRecordTimer();
        if (isScan) {
            if (isTaskendsign) {
                setResult(33);
                Log.d("onSessionFinished", "resultCode: 33");
                isrunpasusetimer = false;
                errorlog.writelog("onSessionFinished isTaskendsign" + isTaskendsign);
                finish();
            } else {
                setResult(22);
                Log.d("onSessionFinished", "resultCode: 22");
                isrunpasusetimer = false;
                errorlog.writelog("onSessionFinished resultCode22");
                finish();
            }
        } else {
            setResult(55);
            Log.d("onSessionFinished", "resultCode: 55");
            isrunpasusetimer = false;
            errorlog.writelog("onSessionFinished resultCode55");
            finish();
        }
    }



    private void showRedWaitLamp() {

        // Stop is dimmed and disabled while the tail silence records.
        mBtnStop.setAlpha((float) 0.4);
        mBtnStop.setEnabled(false);
    }

    private void showRedLamp() {
        // Idle controls: record, arrows and replay are visible and enabled, stop and complete
        // hidden, and with pictures on the image list is rebuilt.
        mBtnStop.setVisibility(View.GONE);
        mBtnComplete.setVisibility(View.GONE);
        mBtnStop.setEnabled(false);
        mBtnComplete.setEnabled(false);
        mBtnRecord.setVisibility(View.VISIBLE);
        isShowSkipOrEndSessionList(true,true);
        mBtnNext.setVisibility(View.VISIBLE);
        mBtnPre.setVisibility(View.VISIBLE);
        mBtnRecord.setAlpha((float) 1.0);
        mBtnRecord.setEnabled(true);
        mBtnNext.setEnabled(true);
        mBtnPre.setEnabled(true);
        btntoreplay.setVisibility(View.VISIBLE);
        btntoreplay.setEnabled(true);
        if(StaticConfig.currentSessionIsShowPicture.equals("1")) {
            try {
                String pictureStr = mSession.getSessionId().subSequence(0, mSession.getSessionId().length() - 4).toString();
                checkImageDir(pictureStr);
            } catch (Exception e) {
            }
        }
    }


    private void showGreenWaitLamp() {
        // Record is dimmed and the menu hidden between the record click and "green".
        mBtnRecord.setAlpha((float) 0.4);
        mBtnRecord.setEnabled(false);
        isShowSkipOrEndSessionList(false,false);
    }

    private void showGreenLamp() {
        // Recording controls: the countdown image replaces record, arrows and replay hide, stop is
        // enabled; the countdown starts at the end.
        Log.d("showstop", "---");
        btntostop.setBackgroundResource(R.drawable.threetostop);
        btntostop.setVisibility(View.VISIBLE);
        mBtnRecord.setVisibility(View.GONE);
        mBtnNext.setVisibility(View.INVISIBLE);
        mBtnPre.setVisibility(View.INVISIBLE);
        isShowSkipOrEndSessionList(false,false);
        btntoreplay.setVisibility(View.INVISIBLE);
        mBtnStop.setAlpha((float) 1.0);
        mBtnRecord.setEnabled(false);
        mBtnNext.setEnabled(false);
        mBtnPre.setEnabled(false);
        btntoreplay.setEnabled(false);
        mBtnStop.setEnabled(true);
        if(StaticConfig.isLongRecmodeKey.equals("1")){
            btnPause.setText(pauseAu?StaticConfig.langMap.get("a426"):StaticConfig.langMap.get("a425"));
            btnPause.setVisibility(View.VISIBLE);
            btnPause.setEnabled(true);
        }
        tosecondbtn(HEAD_DELAY+mSession.getHeadSilence());
    }

    private void showInstruction(Context context,String msg) {
        if (context != null) {
            // Non-cancellable dialog at 1/1.2 width and 1/1.5 height; "<br/>" in the text becomes
            // a line break and a single button dismisses it.
            final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.show();
            alertDialog.setCancelable(false);
            final Window window = alertDialog.getWindow();
            if (window != null) {
                window.setContentView(R.layout.instruction);
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                int deviceWidth = metrics.widthPixels;
                int deviceHeight = metrics.heightPixels;
				window.setLayout((int) (deviceWidth/1.2), (int) (deviceHeight/1.5));
				TextView getmsg = (TextView) window.findViewById(R.id.attentionText);
				getmsg.setText(msg.replaceAll("<br/>","\n"));
				Button gettoservice = (Button) window.findViewById(R.id.attentionBtn);
				gettoservice.setText(StaticConfig.langMap.get("a062"));
				gettoservice.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
                Button notgettoservice = (Button) window.findViewById(R.id.dissattentionBtn);
                notgettoservice.setVisibility(View.GONE);
			}
		}
		
	}

    private void tosecondbtn(int millisecond){
        // Queues "second" after half the sum; integer division loses 1 ms on odd sums (801 gives
        // 400 + 400).
        Message m = Message.obtain();
        m.obj = "second";
        mHandler.removeMessages(0);
        mHandler.sendMessageDelayed(m, millisecond/2);
    }

    private void tostopbtn(int millisecond){
        // Shows the second countdown image and queues "one" after the other half.
        btntostop.setBackgroundResource(R.drawable.secondtostop);
        Message m = Message.obtain();
        m.obj = "one";
        mHandler.removeMessages(0);
        mHandler.sendMessageDelayed(m, millisecond/2);
    }

    @Override
    public void selectComplete(String args,String type) {
        // Only "chooseSkipOrEndSession" is handled: "finishSession" opens the code dialog and
        // "skipSession" tries a skip; exceptions are logged.
        Log.d("selectComplete---", "type---" + type);
        Log.d("selectComplete---", "args---" + args.toString());
        try{
            if(type.equals("chooseSkipOrEndSession") ) {
                if(args.equals("finishSession")){
                    errorjumpdialog();
                }
                if(args.equals("skipSession")){
                    skipBtnClick();
                }
            }
        }catch (Exception e){
            Log.d("sessionActivity S",e.toString());
            errorlog.writelog("sessionActivity-----selectComplete()-----"+e.toString());
        }  }

	private void setWebViewSettings() {
		// Clears cookies, WebView databases and cache, then enables DOM storage and JavaScript at
		// 100% text zoom before the authorisation page loads.
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().removeAllCookie();
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().removeAllCookie();
		this.deleteDatabase("webview.db");
		this.deleteDatabase("webviewCache.db");
		wv_produce.clearCache(true);
		WebSettings settings = wv_produce.getSettings();
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptEnabled(true);
		settings.setTextZoom(100);
	}

    private void isNextRecordDialog(String msg) {
        // Full-screen dialog after completing; the signature pad is a DrawView spanning the width
        // and a third of the height.
        final AlertDialog alertDialog = new AlertDialog.Builder(SessionActivity.this).create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        final Window window = alertDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.isrecordnextdialog);
            DisplayMetrics metrics = this.getResources().getDisplayMetrics();
            int deviceWidth = metrics.widthPixels;
            int deviceHeight = metrics.heightPixels;

            window.setLayout(deviceWidth, deviceHeight);
            mFrameLayout = (FrameLayout) window.findViewById(R.id.tablet_write);
            TextView signinTitle = (TextView) window.findViewById(R.id.signinTitle);
            TextView attetionmsg = (TextView) window.findViewById(R.id.attetionmsg);
            Button nextrecordbtn = (Button) window.findViewById(R.id.nextrecordbtn);
            nextrecordbtn.setText(StaticConfig.langMap.get("a070"));
            Button restrecordBTN = (Button) window.findViewById(R.id.restrecordBTN);
            signinHolder = (LinearLayout) window.findViewById(R.id.signinHolder);
            defaultHolder = (TextView) window.findViewById(R.id.defaultHolder);
            mDrawView = new DrawView(SessionActivity.this, deviceWidth, deviceHeight/3);
            mFrameLayout.addView(mDrawView);
            mDrawView.requestFocus();
            Button clear = (Button) window.findViewById(R.id.clear);
            Button showcontract = (Button) window.findViewById(R.id.signinContent);
            clear.setText(StaticConfig.langMap.get("a212"));
            showcontract.setText(StaticConfig.langMap.get("a214"));
            signinTitle.setText(StaticConfig.langMap.get("a213"));
            restrecordBTN.setText(StaticConfig.langMap.get("a071"));
            // The signature area shows only when offline and offlineIsNeedToSign returned false;
            // otherwise the default text shows.
            if (StaticConfig.isOfflineStatus && !offlineIsNeedToSign()) {
                defaultHolder.setVisibility(View.GONE);
                signinHolder.setVisibility(View.VISIBLE);
            } else {
                defaultHolder.setVisibility(View.VISIBLE);
                signinHolder.setVisibility(View.GONE);
            }
            // If the task list was updated and every task is done, the message changes, next is
            // relabelled a011 and restart hidden. If the update failed, the signature area hides
            // and only the restart button remains, labelled a095.
            if (isensigfileok) {
                if (isTaskendsign) {
                    msg = StaticConfig.langMap.get("a046");
                    nextrecordbtn.setText(StaticConfig.langMap.get("a011"));
                    restrecordBTN.setVisibility(View.GONE);
                }
            } else {
                signinHolder.setVisibility(View.GONE);
                defaultHolder.setVisibility(View.VISIBLE);
                msg = StaticConfig.langMap.get("a047") + "\n" + StaticConfig.langMap.get("a048");
                restrecordBTN.setText(StaticConfig.langMap.get("a095"));
                nextrecordbtn.setVisibility(View.GONE);
            }
            attetionmsg.setText(msg);
            clear.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    mDrawView.clear();
				}
			});
            showcontract.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					if(SessionActivity.this != null){
						final AlertDialog alertDialog = new AlertDialog.Builder(SessionActivity.this).create();
						alertDialog.show();
						alertDialog.setCancelable(true);
						final Window window = alertDialog.getWindow();
						if (window != null) {
							window.setContentView(R.layout.activity_authbook);
			                DisplayMetrics metrics = SessionActivity.this.getResources().getDisplayMetrics();
			                int deviceWidth = metrics.widthPixels;
			                int deviceHeight = metrics.heightPixels;
							window.setLayout((int) (deviceWidth/1.2), (int) (deviceHeight/1.2));
							wv_produce = (WebView)window.findViewById(R.id.webViewContent);
							setWebViewSettings();
							File indexfile = new File(fileDir.CONFIGDIR+StaticConfig.ProjectNUM+"_authBook.html");
							if(indexfile.exists()){ 
								wv_produce.loadUrl("file://" + indexfile.getAbsolutePath());
							}
							Button gettoservice = (Button) window.findViewById(R.id.submitBtn);
							gettoservice.setText(StaticConfig.langMap.get("a172"));
							gettoservice.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									alertDialog.dismiss();
								}
							});
                            Button notgettoservice = (Button) window.findViewById(R.id.cancelBtn);
                            notgettoservice.setVisibility(View.GONE);
						}									
					}
				}
			});
            nextrecordbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// When signing is required, a failed save keeps the dialog open with a toast.
					if (StaticConfig.isOfflineStatus && !offlineIsNeedToSign()) {
						if (!offlineToSign()) {
                            Toast.makeText(SessionActivity.this, StaticConfig.langMap.get("a213"), Toast.LENGTH_SHORT).show();
							return;
						}
					}
                    // Next finishes with result 33 or 22 after cutting the signature segment;
                    // without a task-list update it only closes the dialog.
                    if(isensigfileok) {
						mSession.makeSigSeg();
						onSessionFinished(true);
                    }
					alertDialog.dismiss();
				}
			});
            restrecordBTN.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (StaticConfig.isOfflineStatus && !offlineIsNeedToSign()) {
						if (!offlineToSign()) {
                            Toast.makeText(SessionActivity.this, StaticConfig.langMap.get("a213"), Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// Restart finishes with result 55, or when the task list was not updated, puts
					// this session back to recording.
					if(isensigfileok) {
						mSession.makeSigSeg();
						onSessionFinished(false);
					}else{
						uptatasignfiletorecording(mSession.getSessionId());
					}
					alertDialog.dismiss();
				}
			});
        }
    }

    private boolean offlineIsNeedToSign() {
        // Returns true only when offline and the issign file has a line whose first column occurs
        // in the session id with "YES" in the second; read errors give false.
        if (StaticConfig.isOfflineStatus) {
            File offlinefile = new File(fileDir.CONFIGDIR+"issign_"+StaticConfig.areaVerson+"_"+StaticConfig.speakeruid+".txt");
            if(offlinefile.exists()){
                try {
                    FileReader reader = new FileReader(offlinefile);
                    BufferedReader br = new BufferedReader(reader);
                    String str = null;
                    while ((str = br.readLine()) != null) {
                        String[] array = str.trim().split("\t");
                        if (mSession.getSessionId().contains(array[0])&&array[1].equals("YES")) {
                            return true;
                        }
                    }
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }


	private boolean offlineToSign() {
		// Saves the drawing as <sessionId>.jpg in the session folder, then appends the id part
		// before the first "_" with "YES" ("abc_S1.txt" writes "abc<TAB>YES"). An id without "_"
		// makes substring throw, returning false.
		Filejpgname = fileDir.SESSIONS_DIR + "/" + mSession.getSessionId() + "/" + mSession.getSessionId();	
		int result = mDrawView.save(Filejpgname);
        if (result == 1 && new File(Filejpgname+".jpg").exists()) {
        	File offlinefile = new File(fileDir.CONFIGDIR+"issign_"+StaticConfig.areaVerson+"_"+StaticConfig.speakeruid+".txt");
        	try {
				FileWriter offwWriter = new FileWriter(offlinefile,true);
				offwWriter.write(mSession.getSessionId().substring(0,mSession.getSessionId().indexOf("_"))+"\tYES\n");
				offwWriter.close();
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
    }

    private String checkuasetaskfile(File taskfile, File unfinishtaskfile) {
        // Prefers the start list, then the end list, and returns "" when neither exists.
        if (taskfile.exists()) {
            return taskfile.toString();
        } else if (unfinishtaskfile.exists()) {
            return unfinishtaskfile.toString();
        }
        return "";
    }

    private void uptatasignfiletorecording(String tmpid) {
        // Merges the start list, or the end list when the start list is absent, into the start
        // list with tmpid marked recording, then deletes the end list. Every exception is
        // swallowed.
        File taskfile = new File(fileDir.USERTASK_DIR + "/"
                + StaticConfig.speakeruid + "_" + StaticConfig.ProjectNUM + "_start.txt");
        File unfinishtaskfile = new File(fileDir.USERTASK_DIR + "/"
                + StaticConfig.speakeruid + "_" + StaticConfig.ProjectNUM + "_end.txt");
        String checkext = checkuasetaskfile(taskfile, unfinishtaskfile);
        try {
            if (!checkext.equals("")) {
                File file = new File(checkext);
                FileReader reader = new FileReader(file);
                BufferedReader br = new BufferedReader(reader);
                String str = null;
                Map<String, String> tasksigMap = new HashMap<String, String>();
                while ((str = br.readLine()) != null) {
                    String[] array = str.trim().split("\t");
                    tasksigMap.put(array[0].trim(), array[1] + "\t" + array[2]);
                }
                FileWriter writer = new FileWriter(taskfile, false);
                String b = "";
                ArrayList<String> list = new ArrayList<String>();
                for (String key : tasksigMap.keySet()) {
                    list.add(key);
                }
                if (list.size() > 1) {
                    Collections.sort(list, new Comparator<String>() {
                        @Override
                        public int compare(String s1, String s2) {
                            int num1 = extractNumberAfterS(s1);
                            int num2 = extractNumberAfterS(s2);
                            if (num1 != num2) {
                                return Integer.compare(num1, num2);
                            }
                            return s1.compareTo(s2);
                        }
                        private int extractNumberAfterS(String s) {
                            try {
                                int sIndex = s.lastIndexOf("_S");
                                if (sIndex == -1) return 0;
                                int startIndex = sIndex + 2;
                                int endIndex = s.lastIndexOf(".txt");
                                return Integer.parseInt(s.substring(startIndex, endIndex));
                            } catch (Exception e) {
                                return 0;
                            }
                        }
                    });
                }
                for (String key : list) {
                    if (key.equals(tmpid)) {
                        // For tmpid the stored channel field is kept and the status set to
                        // "recording"; other lines keep their trimmed fields.
                        b = key + "\t" + (tasksigMap.get(key)).trim().split("\t")[0] + "\t" + "recording" + "\n";
                    } else {
                        b = key + "\t" + (tasksigMap.get(key)).trim() + "\n";
                    }
                    writer.write(b);
                }
                writer.close();
                deleteFiles.deleteFile(unfinishtaskfile.toString());
            }
        } catch (Exception e) {
        }
    }

    //将当前session在任务文件中标记为end
    private boolean endsignfile() {
        // Returns true only after rewriting the start list with this session's status set to "end"
        // and its channel field to StaticConfig.CHANNEL_NUM; an empty id, a missing file or an I/O
        // error toasts a049 and returns false.
        File file = new File(fileDir.USERTASK_DIR + "/" + StaticConfig.speakeruid + "_" + StaticConfig.ProjectNUM + "_start.txt");
        try {
            if (mSession.getSessionId().trim().equals("")) {
                Toast.makeText(SessionActivity.this, StaticConfig.langMap.get("a049"), Toast.LENGTH_SHORT).show();
                return false;
            } else {
                if (file.exists()) {
                    FileReader reader = new FileReader(file);
                    BufferedReader br = new BufferedReader(reader);
                    String str = null;
                    Map<String, String> tasksigMap = new HashMap<String, String>();
                    while ((str = br.readLine()) != null) {
                        String[] array = str.trim().split("\t");
                        tasksigMap.put(array[0].trim(), array[1] + "\t" + array[2]);
                    }
                    FileWriter writer = new FileWriter(file, false);
                    String b = "";
                    ArrayList<String> list = new ArrayList<String>();
                    for (String key : tasksigMap.keySet()) {
                        list.add(key);
                    }
                    if (list.size() > 1) {
                        Collections.sort(list, new Comparator<String>() {
                            @Override
                            public int compare(String s1, String s2) {
                                int num1 = extractNumberAfterS(s1);
                                int num2 = extractNumberAfterS(s2);
                                if (num1 != num2) {
                                    return Integer.compare(num1, num2);
                                }
                                return s1.compareTo(s2);
                            }
                            private int extractNumberAfterS(String s) {
                                try {
                                    int sIndex = s.lastIndexOf("_S");
                                    if (sIndex == -1) return 0;
                                    int startIndex = sIndex + 2;
                                    int endIndex = s.lastIndexOf(".txt");
                                    return Integer.parseInt(s.substring(startIndex, endIndex));
                                } catch (Exception e) {
                                    return 0;
                                }
                            }
                        });
                    }
                    for (String key : list) {
                        if (key.equals(mSession.getSessionId().trim())) {
                            b = key + "\t" + StaticConfig.CHANNEL_NUM + "\t" + "end" + "\n";
                        } else {
                            b = key + "\t" + (tasksigMap.get(key)) + "\n";
                        }
                        writer.write(b);
                    }
                    writer.close();
                    return true;
                } else {
                    Toast.makeText(SessionActivity.this, StaticConfig.langMap.get("a049"), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        } catch (IOException e) {
            Toast.makeText(SessionActivity.this, StaticConfig.langMap.get("a049"), Toast.LENGTH_SHORT).show();
            return false;
        }
    }


    private boolean isTaskend() {
        // True when every line's third field is "end", "uploaded" or "compress"; an empty list
        // also gives true. A missing file or I/O error toasts a050 and returns false.
        File file = new File(fileDir.USERTASK_DIR + "/" + StaticConfig.speakeruid + "_" + StaticConfig.ProjectNUM + "_start.txt");
        try {
            if (file.exists()) {
                FileReader reader = new FileReader(file);
                BufferedReader br = new BufferedReader(reader);
                String str = null;
                boolean boo = true;
                Map<String, String> tasksigMap = new HashMap<String, String>();
                while ((str = br.readLine()) != null) {
                    String[] array = str.trim().split("\t");
                    tasksigMap.put(array[0].trim(), array[1] + "\t" + array[2]);
                    // Example: statuses end, uploaded, recording give false; end, compress give
                    // true.
                    if (array[2].equals("end") || array[2].equals("uploaded") || array[2].equals("compress")) {
                    } else {
                        boo = false;
                    }
                }
                return boo;
            } else
                Toast.makeText(SessionActivity.this, StaticConfig.langMap.get("a050"), Toast.LENGTH_SHORT).show();
            return false;
        } catch (IOException e) {
            Toast.makeText(SessionActivity.this, StaticConfig.langMap.get("a050"), Toast.LENGTH_SHORT).show();
            return false;
        }
    }


    private void errorjumpdialog() {
        // Non-cancellable dialog asking for a code; the entry is uppercased and trimmed before
        // comparison, so case and surrounding spaces are ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (SessionActivity.this != null) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(SessionActivity.this).create();
                    alertDialog.show();
                    alertDialog.setCancelable(false);
                    final Window window = alertDialog.getWindow();
                    if (window != null) {
                        window.setContentView(R.layout.errorjumpdialog);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        DisplayMetrics metrics = SessionActivity.this.getResources().getDisplayMetrics();
                        int deviceWidth = metrics.widthPixels;
                        int deviceHeight = metrics.heightPixels;
                        window.setLayout((int) (deviceWidth / 1.4), (int) (deviceHeight / 2.8));
                        final TextView dialogMessage = (TextView) window.findViewById(R.id.errormsgText);
                        dialogMessage.setText(StaticConfig.langMap.get("a278"));
                        final EditText inputtext = (EditText) window.findViewById(R.id.errorpwd);
                        inputtext.setHint(StaticConfig.langMap.get("a054"));
                        Button yesButton = (Button) window.findViewById(R.id.erroryesBtn);
                        yesButton.setText(StaticConfig.langMap.get("a062"));
                        yesButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A match finishes the session with result 55; a mismatch shows
                                // langMap "100" and keeps the dialog open.
                                if (inputtext.getText().toString().toUpperCase().trim().equals("PASSWORD_PLACEHOLDER")) {
                                    onSessionFinished(false);
                                    alertDialog.dismiss();
                                } else {
                                    dialogMessage.setText(StaticConfig.langMap.get("100"));
                                }
                            }
                        });
                        Button notButton = (Button) window.findViewById(R.id.errornoBtn);
                        notButton.setText(StaticConfig.langMap.get("a078"));
                        notButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                    }
                }
            }
        });
    }

    public float getCharacterWidth(String text, float size) {
        // Measured width plus one average character width: a 5-character string measuring 100 px
        // gives 120. Empty or null text gives 0.
        if (null == text || "".equals(text)) return 0;
        float width = 0;
        Paint paint = new Paint();
        paint.setTextSize(size);
        width = paint.measureText(text);//得到总体长度
        return width + width / text.length();//每一个字符的长度后，加1/n，n是字符的长度
    }
    private void setTextContent(String textStr, String flg){
        // Rebuilds textList from the tokens of replaceText, wrapping into rows no wider than the
        // screen minus 180 px (900 px on 1080). Tiles with a known sound get a background; "blue"
        // and "green" tiles play their word on tap.
        if (textStr == null) {
            return;
        }
        if (textList != null){
            textList.removeAllViews();
        }
        String[] textArr = replaceText(textStr);
        int screenW = getResources().getDisplayMetrics().widthPixels;
        int currText = 0;
        LinearLayout textRow = new LinearLayout(this);
        textList.addView(textRow);
        for (int i = 0; i < textArr.length; i++) {
            final TextView textView = new TextView(this);
            textView.setText(textArr[i].replaceAll("<br/>", ""));
            textView.setTextSize(26);
            textView.getPaint().setFakeBoldText(true);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(5, 0, 5, 0);
            // A tile's lookup word is its lowercased text before the first , . ! or ?; "Hello,"
            // looks up "hello".
            String[] words = textView.getText().toString().toLowerCase().split("[,.!?]");
            String wordPath = fileDir.SOUNDPACKAGE + File.separator
                    + StaticConfig.speakeruid + "_" + StaticConfig.ProjectNUM + "/leadinread";
            File f = new File(wordPath);
            // Tile width is measured text width times scaleX plus 10 px padding; "hello" measuring
            // 100 px becomes 130.
            float wordW = getCharacterWidth(textView.getText().toString(), textView.getTextSize()) * textView.getScaleX()  + textView.getPaddingLeft() + textView.getPaddingRight();
            textView.setWidth((int)wordW);
            // A tile wider than the row limit gets a border background; one with a sound gets
            // border_bg if too wide, else color_bg.
            if (wordW > screenW - 180 ){
                textView.setBackground(getResources().getDrawable(R.drawable.border));
            }
            if(f.exists() && wavesMap.size() > 0) {
                for (String str : wavesMap.keySet()) {
                    try {
                        if (str.equals(words[0])) {
                            File audioPath = new File(wordPath + File.separator + "waves" + File.separator + wavesMap.get(words[0]));
                            if (audioPath.exists()) {
                                if (wordW > screenW - 180 ){
                                    textView.setBackground(getResources().getDrawable(R.drawable.border_bg));
                                }else{
                                    textView.setBackground(getResources().getDrawable(R.drawable.color_bg));
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
            // Red tiles get no tap handler; blue and green ones do.
            if (flg.equals("red")){
                textView.setTextColor(Color.RED);
            }else if(flg.equals("blue")||flg.equals("green")){
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (currentStatus.equals("default")) {
                            btntoreplay.setEnabled(false);
                            mBtnRecord.setEnabled(false);
                            mBtnPre.setEnabled(false);
                            mBtnNext.setEnabled(false);
                            comprehenBtn.setEnabled(false);
                            btntoreplay.setAlpha((float) 0.4);
                            mBtnRecord.setAlpha((float) 0.4);
                            mBtnPre.setAlpha((float) 0.4);
                            mBtnNext.setAlpha((float) 0.4);
                            comprehenBtn.setAlpha((float) 0.4);
                            String[] txtArr = {textView.getText().toString()};
                            comprehensionWord(txtArr, true);
                        }
                    }
                });
                if(flg.equals("blue")) {
                    textView.setTextColor(Color.BLUE);
                }else if(flg.equals("green")){
                    textView.setTextColor(Color.GREEN);
                }
            }
            // A tile joins the row when it fits and carries no "<br/>"; otherwise it starts a new
            // row, so "<br/>Go" always begins a line.
            if((currText + wordW <= screenW - 180)&&!textArr[i].contains("<br/>")){
                currText += wordW;
                textRow.addView(textView);
            }else{
                currText = 0;
                textRow = new LinearLayout(this);
                textList.addView(textRow);
                currText += wordW;
                textRow.addView(textView);
            }
        }
    }
    private void stopWordPlayer(String status, boolean resetIndex){
        // Stops and releases the word player, records status as the new player state, and
        // optionally restarts from the first token.
        if(wordPlayer != null){
            wordPlayer.stop();
            wordPlayer.release();
            wordPlayer = null;
        }
        currentStatus = status;
        //从第一个从新开始
        if (resetIndex){
            playIndex = 0;
        }
    }
    private void stopCurrentPlay(String[] txtArr){
        // After the last token it resets the player, re-enables the controls and redraws the
        // buttons; otherwise it advances playIndex and plays the next token.
        if (playIndex == txtArr.length-1){
            stopWordPlayer("default", true);
            btntoreplay.setEnabled(true);
            mBtnRecord.setEnabled(true);
            mBtnPre.setEnabled(true);
            comprehenBtn.setEnabled(true);
            btntoreplay.setAlpha((float) 1.0);
            mBtnRecord.setAlpha((float) 1.0);
            mBtnPre.setAlpha((float) 1.0);
            comprehenBtn.setAlpha((float) 1.0);
            updatebutton();
        }else{
            playIndex ++;
            comprehensionWord(txtArr, true);
        }
    }
    private void comprehensionWord(final String[] txtArr, boolean isInit){
        // Plays txtArr[playIndex]; each completed word calls stopCurrentPlay, which advances to
        // the next. An empty array does nothing.
        if (txtArr.length > 0) {
            final String word;
            if(showNormalText.equals("0")) {
                // In tile mode the word is the lowercased part before the first punctuation; a
                // token of only punctuation splits to nothing and counts as empty.
                String[] parts = txtArr[playIndex].toLowerCase().split("[,.!?]");
                word = parts.length > 0 ? parts[0] : "";
            }else{
                word = txtArr[playIndex];
            }
            if (word.equals("")){
                // An empty word is skipped by moving on to the next index, or ending after the last.
                stopCurrentPlay(txtArr);
            }else{
                File audiosPath = new File(fileDir.SOUNDPACKAGE + File.separator + StaticConfig.speakeruid + "_" + StaticConfig.ProjectNUM + "/leadinread");
                if(audiosPath.exists() && wavesMap.size() > 0) {
                    String path = "";
                    File f;
                    for (String str : wavesMap.keySet()) {
                        try {
                            if (str.equals(word)) {
                                f= new File(audiosPath + File.separator + "waves" + File.separator + wavesMap.get(word));
                                if (f.exists()){
                                    path=f.toString();
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            errorlog.writelog("play error comprehensionWord" + e.toString());
                        }
                    }
                    // No sound for a word stops the whole sequence, toasts a306, marks isEndAudio
                    // and restores the controls.
                    if (path.equals("")) {
                        stopWordPlayer("default", true);
                        isEndAudio = true;
                        Toast.makeText(SessionActivity.this, StaticConfig.langMap.get("a306"), Toast.LENGTH_SHORT).show();
                        btntoreplay.setEnabled(true);
                        mBtnRecord.setEnabled(true);
                        mBtnPre.setEnabled(true);
                        comprehenBtn.setEnabled(true);
                        btntoreplay.setAlpha((float) 1.0);
                        mBtnRecord.setAlpha((float) 1.0);
                        mBtnPre.setAlpha((float) 1.0);
                        comprehenBtn.setAlpha((float) 1.0);
                        updatebutton();
                        return;
                    }
                    // The index is kept here so the sequence continues; a whole-text play marks
                    // "comprehen" to block tile taps.
                    if (isInit) {
                        stopWordPlayer("comprehen", false);
                    } else {
                        stopWordPlayer("default", false);
                    }
                    try {
                        File file = new File(path);
                        FileInputStream fis = new FileInputStream(file);
                        wordPlayer = new MediaPlayer();
                        wordPlayer.reset();
                        wordPlayer.setDataSource(fis.getFD());
                        wordPlayer.prepare();
                        wordPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                mediaPlayer.start();
                            }
                        });
                        wordPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                Log.d("tag", "word播放完毕");
                                isEndAudio = true;
                                stopCurrentPlay(txtArr);
                            }
                        });
                    } catch (Exception e) {
                        // A word that fails to play is skipped; a single-item play also toasts
                        // a156.
                        stopCurrentPlay(txtArr);
                        if (txtArr.length==1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SessionActivity.this, StaticConfig.langMap.get("a156"), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                    return;
                }
                // A missing folder or empty word table stops everything, toasts a282 and clears
                // isEndAudio.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isEndAudio=false;
                        Toast.makeText(SessionActivity.this, StaticConfig.langMap.get("a282"), Toast.LENGTH_SHORT).show();
                    }
                });
                stopWordPlayer("default", true);
                btntoreplay.setEnabled(true);
                mBtnRecord.setEnabled(true);
                mBtnPre.setEnabled(true);
                comprehenBtn.setEnabled(true);
                btntoreplay.setAlpha((float) 1.0);
                mBtnRecord.setAlpha((float) 1.0);
                mBtnPre.setAlpha((float) 1.0);
                comprehenBtn.setAlpha((float) 1.0);
                updatebutton();
            }
        }
    }
    private String[] replaceText(String str){
        // Adds a space after , . ? ! and before "<br/>", then splits on single spaces. "Hi,you.Go"
        // gives "Hi,", "you.", "Go"; "Hi, you." gives "Hi,", "", "you." because of the doubled
        // space. Empty input gives an empty array.
        if (str.equals("")) return new String[0];
        String newText = str.replace(",", ", ")
                .replace(".", ". ")
                .replace("?", "? ")
                .replace("!", "! ")
                .replace("<br/>", " <br/>");
        return newText.split(" ");
    }

    public int calculateAverage(ArrayList<Integer> numbers) {
        // Integer mean; null or empty gives 0. 10, 20, 30, 40, 50 gives 30.
        if (numbers == null || numbers.isEmpty()) {
            return 0;
        }
        int sum = 0;
        for (int number : numbers) {
            sum += number;
        }
        return sum / numbers.size();
    }

    private void showChannelErrorDialog(Context context,String msg) {
        // Non-cancellable dialog at 1/1.2 width and half height; its button dismisses it and
        // leaves the screen through onBackPressed.
        if (context != null) {
            final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.show();
            alertDialog.setCancelable(false);
            final Window window = alertDialog.getWindow();
            if (window != null) {
                window.setContentView(R.layout.attentiondialog);
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                int deviceWidth = metrics.widthPixels;
                int deviceHeight = metrics.heightPixels;
                window.setLayout((int) (deviceWidth/1.2), deviceHeight/2);
                TextView getmsg = (TextView) window.findViewById(R.id.attentionText);
                getmsg.setText(msg);
                Button gettoservice = (Button) window.findViewById(R.id.attentionBtn);
                gettoservice.setText(StaticConfig.langMap.get("a172"));
                gettoservice.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        errorlog.writelog("showChannelErrorDialog yesButton");
                        alertDialog.dismiss();
                        onBackPressed();
                    }
                });
            }
        }

    }

    // 读取 录音总时长
    private void getStartLongTime() {
        baselongtime = 0;
        String sessionname = mSession.toString().substring(0, mSession.toString().indexOf(".txt"));
        File file = new File(fileDir.SESSIONS_DIR + "/" + mSession.getSessionId() + "/" + sessionname + StaticConfig.AIO_SEG_FILE);
        if (file.exists()) {
            try (FileReader reader = new FileReader(file); 
                 Scanner scanner = new Scanner(reader)) {
                String segLine = "";
                int lineCount = 0;
                while (scanner.hasNextLine()) {
                    segLine = scanner.nextLine();
                    Log.d("segLine", segLine);
                    // 跳过标题行
                    if (lineCount == 0) {
                        lineCount++;
                        continue;
                    }
                    try {
                        String[] segArr = segLine.split(StaticConfig.SCRIPTS_SPERATOR);
                        if (segArr.length >= 6) {
                            long startInt = Long.parseLong(segArr[4]);
                            long endInt = Long.parseLong(segArr[5]);
                            baselongtime += (endInt - startInt);
                        }
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        Log.e("ParseError", "解析行数据出错: " + segLine, e);
                    }
                    lineCount++;
                }
            } catch (IOException e) {
                Log.e("IOError", "读取文件出错", e);
            }
        }
    }

    private long getRecordlongtime(){
        String sessionname = mSession.toString().substring(0, mSession.toString().indexOf(".txt"));
        File file = new File(fileDir.SESSIONS_DIR + "/" + mSession.getSessionId() + "/" + sessionname + StaticConfig.SUP_OUT_FILE);
        // File duration now, minus startlongtime, plus baselongtime: 5000 - 2000 + 4500 = 7500 ms.
        // Negative results clamp to 0.
        long longtime = file.length()*1000/StaticConfig.SAMPLE_RATE/StaticConfig.CONFIG_CHANNELS/(StaticConfig.AUDIO_BPP/8)-startlongtime + baselongtime;
        return longtime <= 0 ? 0 : longtime;
    }

    private void setHighlightTime(final long longtime) {
        if(isFinishing()){
            return;
        }
        // Posted on mHandler so recorder-thread callers update the label on the main thread; 7500
        // ms shows "0h0m7s", 3725000 ms "1h2m5s".
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int longH = (int) longtime / 1000 / 3600;
                int longM = (int) longtime / 1000 % 3600 / 60;
                int longS = (int) longtime / 1000 % 3600 % 60;
                mRecordingHint.setText(longH + "h" + longM + "m" + longS + "s");
            }
        });
    }

    private int checkWavStatus(){
        // Returns 0 when nothing is finished. Otherwise 1 if the wav or seg file is missing, 2 if
        // the last seg line ends after the wav's duration, else 0.
        String sessionname = mSession.toString().substring(0, mSession.toString().indexOf(".txt"));
        File wavfile = new File(fileDir.SESSIONS_DIR + "/" + mSession.getSessionId() + "/" + sessionname + StaticConfig.SUP_OUT_FILE);
        File segfile = new File(fileDir.SESSIONS_DIR + "/" + mSession.getSessionId() + "/" + sessionname + StaticConfig.AIO_SEG_FILE);
        if(mSession.getFinishedNumber() > 0){
            if(!segfile.exists() || !wavfile.exists()) {
                errorlog.writelog("wav音频或seg文件异常！");
                return 1;
            }
            long wavlength = wavfile.length();
            // Example at 16000 Hz mono 16-bit: 96000 bytes are 3000 ms; a last end of 3200 returns
            // 2, 2800 returns 0.
            long wavlongtime = wavlength*1000/StaticConfig.SAMPLE_RATE/StaticConfig.CONFIG_CHANNELS/(StaticConfig.AUDIO_BPP/8);
            String segLine=null;
            try {
                FileReader reader = new FileReader(segfile);
                Scanner scanner = new Scanner(reader);
                BufferedReader br = new BufferedReader(reader);
                while (scanner.hasNextLine()) {
                    segLine = scanner.nextLine();
                    if (segLine == null) {
                        continue;
                    }else{
                        // Only the last line is checked, since each earlier line continues; an
                        // empty seg file falls through and returns 0.
                        if(scanner.hasNextLine()){
                            continue;
                        }else{
                            // 最后一行的结束时间不能超过wav实际时长
                            String[] segArr = segLine.split(StaticConfig.SCRIPTS_SPERATOR);
                            if (wavlongtime < Integer.parseInt(segArr[5])){
                                errorlog.writelog("wav音频大小异常！");
                                return 2;
                            }else{
                                return 0;
                            }
                        }
                    }
                }
            }catch (IOException e) {

            }
            return 0;
        }
        return 0;
    }

    private void showRecordErrorDialog(Context context,String msg,final String type) {
            // Non-cancellable dialog; both buttons finish the screen, and for type "wav" the
            // confirm button, labelled a165, first deletes SESSIONS_DIR/<sessionId>.
            if (context != null) {
                final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.show();
                alertDialog.setCancelable(false);
                final Window window = alertDialog.getWindow();
                if (window != null) {
                    window.setContentView(R.layout.attentiondialog);
                    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                    int deviceWidth = metrics.widthPixels;
                    int deviceHeight = metrics.heightPixels;
                    window.setLayout((int) (deviceWidth / 1.2), deviceHeight / 2);
                    TextView getmsg = (TextView) window.findViewById(R.id.attentionText);
                    getmsg.setText(msg);
                    Button gettoservice = (Button) window.findViewById(R.id.attentionBtn);
                    if(type.equals("wav")) {
                        gettoservice.setText(StaticConfig.langMap.get("a165"));
                    }else{
                        gettoservice.setText(StaticConfig.langMap.get("a172"));
                    }
                    gettoservice.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            errorlog.writelog("showRecordErrorDialog yesButton");
                            if(type.equals("wav")) {
                                String path = fileDir.SESSIONS_DIR + "/" + mSession.getSessionId();
                                deleteFiles.DeleteFolder(path);
                            }
                            alertDialog.dismiss();
                            finish();
                        }
                    });
                    Button notgettoservice = (Button) window.findViewById(R.id.dissattentionBtn);
                    notgettoservice.setText(StaticConfig.langMap.get("a078"));
                    notgettoservice.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            errorlog.writelog("showRecordErrorDialog dissButton");
                            finish();
                        }
                    });
                }
            }


    }

	@Override
	public void onDestroy() {
        // Releases what this screen set up: SCO, the headset receiver, the reminder callback, the
        // device monitor and a held wake lock.
        BluetoothUtil.getInstance(SessionActivity.this).closeSco();
        if (headsetPlugReceiver != null) {
            unregisterReceiver(headsetPlugReceiver);
        }
        mDisplayHandel.removeCallbacks(mDisplayRunnable);
        if (advancedAudioMonitor != null) {
            advancedAudioMonitor.stopMonitoring();
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
		super.onDestroy();
	}

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to a stopped screen shows the session_rerecording toast.
        ToastUtils.showToast(this, getString(R.string.session_rerecording));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
