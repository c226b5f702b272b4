package com.calnotix.audiorecord;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.calnotix.audiorecord.activity.SignatureDetailedActivity;
import com.calnotix.audiorecord.common.fileDir;
import com.calnotix.audiorecord.component.ComponentManager;
import com.calnotix.audiorecord.network.NetWorkModle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.inject.Inject;

/**
 * The task file steps of a project: the next script to record, the sign step after a finished
 * project or before an upload, and the start file turned into the end file once all is recorded.
 */
public class toRecordnext {
    /**
     * Request code used when ToSign starts SignatureDetailedActivity.
     */
    public static final int SIGN_REQUEST = 14;

    /**
     * Package-private because toRecordnext_MembersInjector assigns this field directly.
     */
    @Inject
    NetWorkModle netWorkModle;
    private Context mContext;
    private toRecordnextListener mListener;

    public interface toRecordnextListener {
        void toRecordnextComplete(boolean isOK);
    }

    public toRecordnext(Context context) {
        mContext = context;
        // netWorkModle stays null until this injection has run.
        ComponentManager.getAppComponent(context).inject(this);
    }

    public void seToRecordnextListener(toRecordnextListener listener) {
        mListener = listener;
    }

    /**
     * The script to record next from a task file: the one left in "recording", else the first in
     * "start"; "" when there is none.
     */
    public String readSignfile(String projectNo, File taskFile) {
        // An empty string means nothing is left to record, and changesignfileend renames the file
        // only on that answer.
        String next = "";
        if (taskFile == null || !taskFile.exists()) {
            return next;
        }
        try {
            BufferedReader br = new BufferedReader(new FileReader(taskFile));
            String line;
            while ((line = br.readLine()) != null) {
                // Each line is name, count and state, split by tabs, as in
                // "P001_a_S1.txt\t0\tstart". Lines with fewer than three fields are skipped.
                String[] to = line.trim().split("\t");
                if (to.length < 3) {
                    continue;
                }
                // A "recording" line ends the search and wins over any earlier "start" line.
                if (to[2].trim().equals("recording")) {
                    next = to[0].trim();
                    break;
                }
                // Only the first "start" line is kept, and only while no "recording" line has been
                // seen.
                if (next.equals("") && to[2].trim().equals("start")) {
                    next = to[0].trim();
                }
            }
            br.close();
        } catch (IOException e) {
            // On a read error the result is whatever was found before the error.
            errorlog.writelog("readSignfile---" + e);
        }
        return next;
    }

    /**
     * Opens the authorization signing of the project for the tab shown now; a signed book answers
     * it with result 44. When that tab is back in front the listener gets true.
     */
    public void ToSign(boolean forUpload, String projectNo) {
        // A null or empty projectNo keeps the current StaticConfig.ProjectNUM.
        if (projectNo != null && !projectNo.equals("")) {
            StaticConfig.ProjectNUM = projectNo;
        }
        errorlog.writelog("ToSign---" + forUpload + "---" + StaticConfig.ProjectNUM);
        Intent intent = new Intent(mContext, SignatureDetailedActivity.class);
        intent.putExtra("projectNum", StaticConfig.ProjectNUM);
        intent.putExtra("projectPlatNo", StaticConfig.ProjectNUM);
        // The shown fragment is preferred, then the context. With neither, the listener is never
        // called.
        Fragment fragment = AlertDialogUtils.shownFragment(mContext);
        LifecycleOwner owner = fragment != null ? fragment
                : (mContext instanceof LifecycleOwner ? (LifecycleOwner) mContext : null);
        if (owner != null) {
            owner.getLifecycle().addObserver(new LifecycleEventObserver() {
                // Adding an observer to an owner that is already resumed replays ON_RESUME at
                // once. Only a resume that follows a pause counts as a return from signing.
                private boolean left = false;

                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_PAUSE) {
                        left = true;
                    } else if (event == Lifecycle.Event.ON_RESUME && left) {
                        // Removed before the call so the listener fires only once.
                        source.getLifecycle().removeObserver(this);
                        if (mListener != null) {
                            // True is passed whatever result the signing screen gave.
                            mListener.toRecordnextComplete(true);
                        }
                    } else if (event == Lifecycle.Event.ON_DESTROY) {
                        // A destroyed owner drops the observer without calling the listener.
                        source.getLifecycle().removeObserver(this);
                    }
                }
            });
        }
        // The observer is added before the start so the pause caused by leaving is seen.
        AlertDialogUtils.startForResult(mContext, intent, SIGN_REQUEST);
    }

    /**
     * Renames the start task file to the end file once none of its scripts is left to record.
     */
    public void changesignfileend() {
        // For example, "<uid>_P001_start.txt" becomes "<uid>_P001_end.txt" in USERTASK_DIR.
        File start = new File(fileDir.USERTASK_DIR + "/" + StaticConfig.speakeruid + "_" + StaticConfig.ProjectNUM + "_start.txt");
        File end = new File(fileDir.USERTASK_DIR + "/" + StaticConfig.speakeruid + "_" + StaticConfig.ProjectNUM + "_end.txt");
        if (!start.exists()) {
            return;
        }
        // A single "recording" or "start" line keeps the file as a start file.
        if (!readSignfile(StaticConfig.ProjectNUM, start).equals("")) {
            return;
        }
        // A failed rename is only logged, so the start file remains and a later call tries again.
        if (!start.renameTo(end)) {
            errorlog.writelog("changesignfileend---rename failed");
        }
    }
}
