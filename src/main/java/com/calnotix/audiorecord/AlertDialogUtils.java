package com.calnotix.audiorecord;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calnotix.audiorecord.activity.ShortAudioActivity;
import com.calnotix.audiorecord.common.CommonDialog;
import com.calnotix.audiorecord.common.fileDir;
import com.calnotix.audiorecord.utils.ProjectTryUseUtil;
import com.calnotix.audiorecord.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Dialogs shared by the tabs: the project info dialog that starts the recording screen, the
 * upload progress dialog of the upload tab, an attention dialog and the loading dialog.
 */
public class AlertDialogUtils {
    /**
     * Request code of the recording screen; the fragment or activity that started it matches this
     * in onActivityResult.
     */
    public static final int RECORD_REQUEST = 13;

    public interface toReTryUpload {
        void toStartReTryUpload(String Position, String ProjectNum, Button uploadbtn, Button uploadnumbtn, EditText uploadnum);
    }

    /**
     * One upload dialog exists at a time. These static views always belong to the latest one built
     * by uploadAlertDialog.
     */
    private static Handler uiHandler = new Handler(Looper.getMainLooper());
    private static AlertDialog upDialog;
    private static ProgressBar upProgress;
    private static TextView upProgressText;
    private static TextView upWarnText;
    private static Button upShareBtn;
    private static Button upRetryBtn;
    private toReTryUpload reTryUpload;

    public AlertDialogUtils(toReTryUpload reTryUpload) {
        this.reTryUpload = reTryUpload;
    }

    /**
     * The tab fragment shown in the activity, so that a screen started for a result answers to
     * it; null when the context holds no such fragment.
     */
    static Fragment shownFragment(Context context) {
        // Returns the first fragment that is added, visible and has a view. If several qualify,
        // the manager's list order decides.
        if (context instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) context).getSupportFragmentManager().getFragments()) {
                if (fragment.isAdded() && !fragment.isHidden() && fragment.getView() != null) {
                    return fragment;
                }
            }
        }
        return null;
    }

    /**
     * A fragment gets the result in its own onActivityResult. With a context that is not an
     * activity, startActivity is used and no result comes back.
     */
    static void startForResult(Context context, Intent intent, int requestCode) {
        Fragment fragment = shownFragment(context);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    private static File taskFile() {
        // For example, uid "u1" and project "P7" give USERTASK_DIR/u1_P7_start.txt.
        return new File(fileDir.USERTASK_DIR + "/" + StaticConfig.speakeruid + "_" + StaticConfig.ProjectNUM + "_start.txt");
    }

    /**
     * Shows the current project and its next script. Confirm applies the script's channel
     * settings, creates or resumes the session and opens the recording screen for it.
     */
    public static void projectINofDialog(final Context context) {
        File task = taskFile();
        final String scriptname = new toRecordnext(context).readSignfile(StaticConfig.ProjectNUM, task);
        // An empty name means there is no next script, so no dialog is shown.
        if (scriptname.equals("")) {
            Toast.makeText(context, StaticConfig.langMap.get("a006"), Toast.LENGTH_SHORT).show();
            return;
        }
        // channel and progress from the task file
        String channel = StaticConfig.CHANNEL_NUM;
        int done = 0;
        int all = 0;
        try {
            BufferedReader br = new BufferedReader(new FileReader(task));
            String line;
            while ((line = br.readLine()) != null) {
                // Each line is script, channel and state, separated by tabs. Shorter lines are
                // skipped and not counted in all.
                String[] to = line.trim().split("\t");
                if (to.length < 3) {
                    continue;
                }
                all++;
                // Every state other than start and recording counts as done. For example, states
                // start, recording, end give 1 done of 3.
                if (!to[2].equals("start") && !to[2].equals("recording")) {
                    done++;
                }
                // If the script is on several lines, the last line's channel wins.
                if (to[0].trim().equals(scriptname)) {
                    channel = to[1].trim();
                }
            }
            br.close();
        } catch (IOException e) {
            errorlog.writelog("projectINofDialog---" + e);
        }
        final String finalChannel = channel;
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // The layout is set after show(), which first builds the dialog's own content into the
        // window.
        dialog.show();
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.attentiondialog);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Width is the screen width / 1.2, so 1080 px gives 900 px.
            window.setLayout((int) (dm.widthPixels / 1.2), dm.heightPixels / 2);
            TextView text = (TextView) window.findViewById(R.id.attentionText);
            text.setText(context.getString(R.string.project_info, StaticConfig.ProjectNUM, scriptname, done, all));
            Button okbtn = (Button) window.findViewById(R.id.attentionBtn);
            Button cancelbtn = (Button) window.findViewById(R.id.dissattentionBtn);
            okbtn.setText(StaticConfig.langMap.get("a069"));
            cancelbtn.setText(StaticConfig.langMap.get("a078"));
            okbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    startRecord(context, scriptname, finalChannel);
                }
            });
            cancelbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    private static void startRecord(Context context, String scriptname, String channel) {
        // If the channel settings can't be applied, no session is looked up or created.
        if (!ProjectTryUseUtil.setReProConfig(StaticConfig.ProjectNUM, channel)) {
            Toast.makeText(context, StaticConfig.langMap.get("a005"), Toast.LENGTH_SHORT).show();
            return;
        }
        // Slashes become dashes, so "a/b/c" gives session "a-b-c". The same id is passed as the ID
        // extra.
        String sessionId = scriptname.replace('/', '-');
        // scripts fetched since the last scan become known
        ScriptManager.setScriptManagerInstanceidnull();
        SessionManager.setsInstanceidnull();
        Session session = SessionManager.getInstance().getSession(sessionId);
        // A new session takes initconfig.xml with this script set under Session.SCRIPT.
        if (session == null) {
            Map<String, String> config = ConfigUtility.readConfig(new File(fileDir.DIR + "initconfig.xml"));
            config.put(Session.SCRIPT, scriptname);
            session = SessionManager.getInstance().createSession(sessionId, config);
        }
        // Creating the session can also fail and return null.
        if (session == null) {
            Toast.makeText(context, StaticConfig.langMap.get("a005"), Toast.LENGTH_SHORT).show();
            return;
        }
        // the opened project's own picture and lead-reading flags
        String[] flags = Utils.getProjectInfoFormFile(StaticConfig.ProjectNUM);
        // Fewer than two flags means both are "0", even when one flag is present.
        StaticConfig.currentSessionIsShowPicture = flags.length > 1 ? flags[0] : "0";
        StaticConfig.currentSessionIsShowLeadReading = flags.length > 1 ? flags[1] : "0";
        // Any failure reading setting.json opens SessionActivity.
        Intent intent = new Intent(context, isShortProject() ? ShortAudioActivity.class : SessionActivity.class);
        intent.putExtra("ID", sessionId);
        startForResult(context, intent, RECORD_REQUEST);
    }

    // "isshort" of the project's setting.json
    private static boolean isShortProject() {
        File setting = new File(fileDir.SETTING_DIR + StaticConfig.speakeruid + "_" + StaticConfig.ProjectNUM + "_setting.json");
        try {
            BufferedReader br = new BufferedReader(new FileReader(setting));
            StringBuilder result = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                result.append(line);
            }
            br.close();
            // Only an exact "YES" counts. A missing key gives "", which is false.
            return new JSONObject(result.toString()).optString("isshort").equals("YES");
        } catch (Exception e) {
            // A missing file, a read error or bad JSON all count as not short.
            return false;
        }
    }

    /**
     * Every file of the project's sessions and zips, for sharing when compressing failed.
     */
    public static ArrayList<String> getsharelistfile(String projectNo) {
        ArrayList<String> sharelist = new ArrayList<>();
        // Only one of the three task files is read. An empty name returns an empty list.
        String taskfile = ProjectTryUseUtil.checkuasetaskfile(
                new File(fileDir.USERTASK_DIR + "/" + StaticConfig.speakeruid + "_" + projectNo + "_start.txt"),
                new File(fileDir.USERTASK_DIR + "/" + StaticConfig.speakeruid + "_" + projectNo + "_end.txt"),
                new File(fileDir.USERTASK_DIR + "/" + StaticConfig.speakeruid + "_" + projectNo + "_uploaded.txt"));
        if (taskfile.equals("")) {
            return sharelist;
        }
        try {
            BufferedReader br = new BufferedReader(new FileReader(taskfile));
            String line;
            while ((line = br.readLine()) != null) {
                String[] to = line.trim().split("\t");
                if (to.length < 3) {
                    continue;
                }
                // Only plain files of the session directory are added, not subdirectories.
                File[] sessionfiles = new File(fileDir.SESSIONS_DIR + "/" + to[0].trim()).listFiles();
                if (sessionfiles != null) {
                    for (File file : sessionfiles) {
                        if (file.isFile()) {
                            sharelist.add(file.getAbsolutePath());
                        }
                    }
                }
                // The zip name is <script>.<channel>.zip, and it is added only when it exists.
                File zip = new File(fileDir.ZIP_DIR + "/" + to[0].trim() + "." + to[1].trim() + ".zip");
                if (zip.exists()) {
                    sharelist.add(zip.getAbsolutePath());
                }
            }
            br.close();
        } catch (IOException e) {
            errorlog.writelog("getsharelistfile---" + e);
        }
        return sharelist;
    }

    public static void showLoadDialog(Context context, String message) {
        CommonDialog.showLoadDialog(context, message);
    }

    public static void hideLoadDialog() {
        CommonDialog.hideLoadDialog();
    }

    /**
     * A message with an OK button; showCancel adds a cancel button. Both only close it.
     */
    public static void attentionAlertDialog(Context context, String message, boolean showCancel) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.attentiondialog);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            window.setLayout((int) (dm.widthPixels / 1.2), dm.heightPixels / 3);
            ((TextView) window.findViewById(R.id.attentionText)).setText(message);
            Button okbtn = (Button) window.findViewById(R.id.attentionBtn);
            Button cancelbtn = (Button) window.findViewById(R.id.dissattentionBtn);
            okbtn.setText(StaticConfig.langMap.get("a062"));
            cancelbtn.setText(StaticConfig.langMap.get("a078"));
            // GONE, so the hidden button takes no space.
            cancelbtn.setVisibility(showCancel ? View.VISIBLE : View.GONE);
            View.OnClickListener close = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            };
            okbtn.setOnClickListener(close);
            cancelbtn.setOnClickListener(close);
        }
    }

    /**
     * The upload tab's progress dialog: a ring with a text, the running log, and share and retry
     * buttons shown once a run ends. Share opens the share help (result 23 to the activity, which
     * shares the project's files); retry starts the upload again; close leaves it running.
     */
    public void uploadAlertDialog(final String position, final String projectNum, final Button uploadbtn, final Button uploadnumbtn,
                                  final EditText uploadnum, Context context, final Activity activity, String msg) {
        // The previous dialog is closed first. That sets isCloseDialog, and the next lines clear
        // it for the new dialog, so this order must be kept.
        dissupdialog();
        upDialog = new AlertDialog.Builder(context).create();
        upDialog.show();
        upDialog.setCancelable(false);
        UpdataFragment.isCloseDialog = false;
        Window window = upDialog.getWindow();
        // Without a window none of the views below are bound.
        if (window == null) {
            return;
        }
        window.setContentView(R.layout.updialog);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        window.setLayout((int) (dm.widthPixels / 1.1), (int) (dm.heightPixels / 1.5));
        upProgress = (ProgressBar) window.findViewById(R.id.upProgress);
        upProgressText = (TextView) window.findViewById(R.id.upProgressText);
        upWarnText = (TextView) window.findViewById(R.id.upWarnText);
        // The log scrolls inside its own text view.
        upWarnText.setMovementMethod(new ScrollingMovementMethod());
        upWarnText.setText(msg);
        upShareBtn = (Button) window.findViewById(R.id.upShareBtn);
        upRetryBtn = (Button) window.findViewById(R.id.upRetryBtn);
        Button upCloseBtn = (Button) window.findViewById(R.id.upCloseBtn);
        upShareBtn.setText(StaticConfig.langMap.get("a115"));
        upRetryBtn.setText(StaticConfig.langMap.get("a074"));
        upCloseBtn.setText(StaticConfig.langMap.get("a161"));
        // Share and retry stay hidden until setvisibility at the end of a run.
        upShareBtn.setVisibility(View.GONE);
        upRetryBtn.setVisibility(View.GONE);
        upShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The global project is set so the activity's result 23 handling shares this
                // project.
                StaticConfig.ProjectNUM = projectNum;
                Intent intent = new Intent(activity, teachhelpActivity.class);
                intent.putExtra("pageName", "compressError");
                activity.startActivityForResult(intent, 23);
            }
        });
        upRetryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog is closed, which sets isCloseDialog, before the callback starts the
                // upload again.
                dissupdialog();
                reTryUpload.toStartReTryUpload(position, projectNum, uploadbtn, uploadnumbtn, uploadnum);
            }
        });
        upCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissupdialog();
            }
        });
    }

    // Callers run on worker and timer threads, so views change on the main thread.
    public static void upcircleprogressbar(final int deg, final String text) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Updates that arrive after the dialog closed are dropped.
                if (upDialog != null && upDialog.isShowing()) {
                    upProgress.setProgress(deg);
                    upProgressText.setText(text);
                }
            }
        });
    }

    public static void setWranmsg(final String msg) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (upDialog != null && upDialog.isShowing()) {
                    upWarnText.setText(msg);
                }
            }
        });
    }

    public static void setvisibility() {
        setButtonsVisibility(View.VISIBLE);
    }

    public static void setdissvisibility() {
        setButtonsVisibility(View.GONE);
    }

    private static void setButtonsVisibility(final int visibility) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (upDialog != null && upDialog.isShowing()) {
                    upShareBtn.setVisibility(visibility);
                    upRetryBtn.setVisibility(visibility);
                }
            }
        });
    }

    /**
     * Closes the upload dialog; a failure after this stops the upload chain.
     */
    public static void dissupdialog() {
        // The flag is set at once on the caller's thread, before the posted dismiss runs.
        UpdataFragment.isCloseDialog = true;
        // The current dialog is captured now, so a new dialog made before the post runs is not
        // dismissed.
        final AlertDialog dialog = upDialog;
        if (dialog != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
