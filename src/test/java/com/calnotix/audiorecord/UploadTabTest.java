package com.calnotix.audiorecord;

import static com.calnotix.audiorecord.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnotix.audiorecord.activity.SignatureDetailedActivity;
import com.calnotix.audiorecord.common.fileDir;
import com.calnotix.audiorecord.stub.StubServer;
import com.calnotix.audiorecord.utils.PreferencesUtil;
import com.calnotix.audiorecord.utils.ProjectTryUseUtil;
import com.calnotix.audiorecord.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Map;

/** Upload tab: sign, compress, upload and receipt; a refused upload; re-record and delete. */
@RunWith(RobolectricTestRunner.class)
public class UploadTabTest {
    private static final String NO = "P001", S1 = "P001_a_S1.txt", S2 = "P001_a_S2.txt";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer srv;
    private StubServer.Project project;
    private ActivityController<MainActivity> controller;
    private MainActivity act;
    private String uid;

    @Before
    public void setUp() throws Exception {
        srv = StubServer.start(tmp.newFolder("server"));
        StubServer.Account alice = srv.addAccount("alice", "secret");
        project = srv.addProject(NO, "Demo project")
                .script(S1, "header", "1<->first sentence").script(S2, "header", "1<->second sentence");
        srv.bind(alice, project);
        uid = alice.uid;
        // 4 GB free for the space check before compressing
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 20, 1 << 20);
        controller = startSignedIn(srv, alice);
        act = controller.get();
        PreferencesUtil.setUserId(act, uid);
        idle();
    }

    @After
    public void tearDown() {
        srv.stop();
    }

    private String task(String kind) {
        // The stage is part of the file name, so a change of stage shows as a rename, e.g.
        // ..._end.txt becoming ..._uploaded.txt.
        return "usertask/" + uid + "_" + NO + "_" + kind + ".txt";
    }

    /**
     * What fetching and recording leave: project list, script, settings, and per script a session
     * with its .xml, a 1 s .wav and a .seg line; the task file with every line in state.
     */
    private void recordedProject(String taskKind, String state) throws Exception {
        StaticConfig.ProjectNUM = NO;
        Utils.getProjectInfo(null);
        write(fileDir.DIR + "userset/" + uid + "_" + NO + "_setting.json", project.setting);
        assertTrue(ProjectTryUseUtil.setProConfig(NO, act));
        SessionManager.setsInstanceidnull();
        StringBuilder lines = new StringBuilder();
        StringBuilder redo = new StringBuilder();
        for (String s : new String[]{S1, S2}) {
            write(fileDir.DIR + "script/" + s, project.scripts.get(s));
            Map<String, String> config = ConfigUtility.readConfig(file("initconfig.xml"));
            config.put(Session.SCRIPT, s);
            assertNotNull(SessionManager.getInstance().createSession(s, config));
            String stem = fileDir.SESSIONS_DIR + "/" + s + "/" + s.replace(".txt", "");
            try (RandomAccessFile wav = new RandomAccessFile(stem + ".wav", "rw")) {
                // 16000 samples/s × 2 bytes × 1 channel = 32000 bytes, so the zero data below is 1
                // s of silence.
                Utility.writeWavHeader(wav, 32000, 16000, 16, 1);
                wav.write(new byte[32000]);
            }
            assertTrue(Utility.writeOffset(100, 900, stem + ".seg", s.replace(".txt", ""), "1", true) > 0);
            // A task line is script, tab, 0, tab, state.
            lines.append(s).append("\t0\t").append(state).append("\n");
            // A redo line starts at -1; a finished upload sets it to 0, as the first test checks.
            redo.append(s).append("\t-1\n");
        }
        write(fileDir.DIR + task(taskKind), lines.toString());
        write(fileDir.DIR + "userconfig/" + uid + "_" + NO + "_redo.txt", redo.toString());
    }

    /** the upload tab's first row */
    private View openTab() throws Exception {
        act.findViewById(R.id.updata_page).performClick();
        return waitFor(() -> row(null));
    }

    /** the first row, once its upload button carries the given tag (any when null) */
    private View row(String tag) {
        ListView list = act.findViewById(R.id.uploadlist);
        if (list == null || list.getAdapter() == null || list.getAdapter().getCount() == 0) {
            return null;
        }
        // The ListView has no child views until populated, so getChildAt(0) would give null.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        return tag == null || tag.equals(row.findViewById(R.id.uploading).getTag()) ? row : null;
    }

    /** the upload button leads to signing; the signed book answers 44 and the upload starts */
    private void uploadSigned(Button up) {
        // Cleared so the started activity read below is the one this click started.
        shadowOf(act).clearNextStartedActivities();
        up.performClick();
        idle();
        Intent sign = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(SignatureDetailedActivity.class.getName(), sign.getComponent().getClassName());
        // The sign screen's result arrives while the activity is stopped and is followed by
        // restart and resume, in the order a device delivers it.
        controller.pause().stop();
        shadowOf(act).receiveResult(sign, 44, null);
        controller.restart().resume();
        idle();
    }

    private void typeWord(View row, int button, String word) {
        row.findViewById(button).performClick();
        idle();
        Dialog d = dialogWith(R.id.errorpwd);
        ((EditText) d.findViewById(R.id.errorpwd)).setText(word);
        d.findViewById(R.id.erroryesBtn).performClick();
        idle();
    }

    /** picks a script in the chooser and confirms twice */
    private void chooseAndConfirm(String script) {
        ListView choices = dialogView(R.id.selectuserlist);
        shadowOf(choices).populateItems();
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            if (choices.getAdapter().getItem(i).equals(script)) {
                shadowOf(choices).performItemClick(i);
            }
        }
        idle();
        for (int i = 0; i < 2; i++) {
            dialogView(R.id.attentionBtn).performClick();
            idle();
        }
    }

    @Test
    public void twoSessionsSignedZippedUploaded_receiptShared() throws Exception {
        recordedProject("start", "end");
        View row = openTab();
        Button up = row.findViewById(R.id.uploading);
        assertTrue(up.isEnabled());
        // The count is uploaded scripts over all scripts: 0 of 2.
        assertEquals(StaticConfig.langMap.get("a012") + " 0/2", up.getText().toString());
        uploadSigned(up);

        // The upload runs off the main thread, so the test polls until the task file reaches the
        // uploaded stage.
        waitFor(() -> file(task("uploaded")).exists());
        assertFalse(file(task("end")).exists());
        assertEquals(S1 + "\t0\tuploaded\n" + S2 + "\t0\tuploaded\n", read(task("uploaded")));
        assertEquals(2, srv.uploads().size());
        for (StubServer.Upload u : srv.uploads()) {
            assertEquals("api/AsrFile/Upload", u.path);
            File zip = new File(fileDir.ZIP_DIR + "/" + u.fileName);
            // Each zip is named after its script plus ".0.zip". For example, P001_a_S1.txt.0.zip
            // is sent with ScriptName P001_a_S1.txt.
            assertEquals(u.fileName.replace(".0.zip", ""), u.fields.get("ScriptName"));
            assertEquals(zip.length(), u.size);
            // The received hash loses its leading zeros before it is compared with runMD5tool's.
            assertEquals(MD5tools.runMD5tool(zip.getPath()), u.md5.replaceFirst("^0+", ""));
        }
        assertEquals(S1 + "\t0\n" + S2 + "\t0\n", read("userconfig/" + uid + "_" + NO + "_redo.txt"));

        // the row is finished and its receipt is copied and shared
        row = waitFor(() -> row("finish"));
        assertEquals(StaticConfig.langMap.get("a011"), ((Button) row.findViewById(R.id.uploading)).getText().toString());
        String receipt = ((EditText) row.findViewById(R.id.uploadNum)).getText().toString();
        // Both scripts and their 0 column appear in the receipt's bracketed part; what follows the
        // @ is not checked.
        assertTrue(receipt, receipt.startsWith("[a][S1+0+S2+0+]@"));
        row.findViewById(R.id.uploadNumbtn).performClick();
        idle();
        ClipboardManager cb = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(receipt, cb.getPrimaryClip().getItemAt(0).getText().toString());
        Dialog share = dialogWith(R.id.fenxiangtagText);
        assertTrue(((TextView) share.findViewById(R.id.fenxiangtagText)).getText().toString().contains(NO));
        share.findViewById(R.id.fenxiangtagBtn).performClick();
        // The share button starts a chooser, and the ACTION_SEND it wraps is in EXTRA_INTENT.
        Intent chooser = shadowOf(act).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(receipt, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void refusedUploadLeavesScriptsToRetry() throws Exception {
        recordedProject("start", "end");
        Button up = openTab().findViewById(R.id.uploading);
        // the server no longer knows the project and refuses every zip
        String platNo = project.platNo;
        project.no = project.platNo = "P404";
        uploadSigned(up);
        // The retry button is found in the progress dialog only once it turns visible.
        Dialog progress = waitFor(() -> {
            Dialog d = dialogWith(R.id.upRetryBtn);
            return d != null && d.findViewById(R.id.upRetryBtn).getVisibility() == View.VISIBLE ? d : null;
        });
        assertTrue(((TextView) progress.findViewById(R.id.upWarnText)).getText().toString().contains("no such project"));
        // A refusal leaves the task in the end stage with each line at compress, and the zips
        // stay, so a retry does not rebuild them.
        assertEquals(S1 + "\t0\tcompress\n" + S2 + "\t0\tcompress\n", read(task("end")));
        assertTrue(new File(fileDir.ZIP_DIR + "/" + S1 + ".0.zip").exists());
        assertTrue(srv.uploads().isEmpty());

        // retry from the dialog, once the server takes the project again
        project.no = NO;
        project.platNo = platNo;
        // Cleared so the sign request read below comes from the retry click.
        shadowOf(act).clearNextStartedActivities();
        progress.findViewById(R.id.upRetryBtn).performClick();
        idle();
        Intent sign = shadowOf(act).getNextStartedActivityForResult().intent;
        controller.pause().stop();
        shadowOf(act).receiveResult(sign, 44, null);
        controller.restart().resume();
        waitFor(() -> file(task("uploaded")).exists());
        assertEquals(2, srv.uploads().size());
    }

    @Test
    public void reRecordAndDeleteChosenScripts() throws Exception {
        // Starts from a fully uploaded project with zips and a signing record, so the test can see
        // what re-record and delete remove.
        recordedProject("uploaded", "uploaded");
        for (String s : new String[]{S1, S2}) {
            write(fileDir.DIR + "zip/" + s + ".0.zip", "zip of " + s);
        }
        String issign = "userconfig/issign_" + StaticConfig.areaVerson + "_" + uid + ".txt";
        // The record is project, tab, YES. Re-recording empties it, as checked below.
        write(fileDir.DIR + issign, NO + "\tYES\n");
        View row = openTab();

        // a wrong word opens nothing
        typeWord(row, R.id.redoBtn, "WAVEHARBOR");
        assertTrue(dialogWith(R.id.errorpwd).isShowing());
        // The prompt stays open on a wrong word and is closed by its no button before retyping.
        dialogWith(R.id.errorpwd).findViewById(R.id.errornoBtn).performClick();
        typeWord(row, R.id.redoBtn, "harborwave");
        chooseAndConfirm(S1);
        assertFalse(file(task("uploaded")).exists());
        // Once one script goes back to recording, the task file returns to the start stage.
        assertEquals(S1 + "\t0\trecording\n" + S2 + "\t0\tuploaded\n", read(task("start")));
        assertFalse(file("session/" + S1).exists());
        assertFalse(file("zip/" + S1 + ".0.zip").exists());
        assertTrue(file("zip/" + S2 + ".0.zip").exists());
        assertEquals("", read(issign));

        // The tab reloads its list after re-recording, so the row is fetched again.
        row = waitFor(() -> row(null));
        typeWord(row, R.id.delmbtn, "WAVEHARBOR");
        chooseAndConfirm(S2);
        // Delete drops the script's line along with its script, session and zip.
        assertEquals(S1 + "\t0\trecording\n", read(task("start")));
        assertFalse(file("script/" + S2).exists());
        assertFalse(file("session/" + S2).exists());
        assertFalse(file("zip/" + S2 + ".0.zip").exists());
        assertTrue(file("script/" + S1).exists());

        // the more menu answers 66 and the list is loaded again
        act.findViewById(R.id.more_select_ubtn).performClick();
        Intent more = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(more_select.class.getName(), more.getComponent().getClassName());
        // 66 from the more menu brings up the reload dialog.
        shadowOf(act).receiveResult(more, 66, null);
        idle();
        TextView reload = dialogView(R.id.reloadText);
        assertEquals(StaticConfig.langMap.get("a010"), reload.getText().toString());
    }

    @Test
    public void shortAudioSentencesThenLogsUploaded() throws Exception {
        // Switches the project to short audio, so uploads go per sentence.
        project.setting(project.setting.replace("\"isshort\":\"NO\"", "\"isshort\":\"YES\""));
        recordedProject("start", "end");
        // as the short-audio screen leaves a script: a wav per sentence and the .seg list
        StringBuilder seg = new StringBuilder("[");
        for (int i = 1; i <= 2; i++) {
            String wav = fileDir.SHORTAUDIO + "/P001_a_S1/a_S1_C1_" + i + ".wav";
            write(wav, "RIFF wave " + i);
            seg.append(i > 1 ? "," : "").append("{\"scriptName\":\"").append(S1).append("\",\"scriptString\":[\"")
                    .append(i).append("\",\"sentence\"],\"path\":\"").append(wav)
                    .append("\",\"segStart\":1,\"segEnd\":2,\"complete\":true}");
        }
        write(fileDir.DIR + "shortaudio/P001_a_S1.seg", seg.append("]").toString());
        // Only S1 is at end, so only S1 is uploaded and S2 stays at start.
        write(fileDir.DIR + task("start"), S1 + "\t0\tend\n" + S2 + "\t0\tstart\n");
        uploadSigned(openTab().findViewById(R.id.uploading));
        // GetStatus, each sentence, GetStatus again, then the zipped log; the script is done
        waitFor(() -> act.getString(R.string.upload_completed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(S1 + "\t0\tuploaded\n" + S2 + "\t0\tstart\n", read(task("start")));
        assertFalse(file("shortaudio/P001_a_S1.seg").exists());
        assertFalse(file("shortaudio/P001_a_S1").exists());
        List<StubServer.Upload> ups = srv.uploads();
        // Two sentence uploads and one log upload; the GetStatus calls are not recorded as
        // uploads.
        assertEquals(3, ups.size());
        String ids = "";
        for (int i = 0; i < 2; i++) {
            assertEquals("api/AsrFile/UploadDatas", ups.get(i).path);
            assertEquals("1", ups.get(i).fields.get("Session"));
            ids += ups.get(i).fields.get("SentenceId");
        }
        // The sentences may arrive in either order.
        assertTrue(ids, ids.equals("12") || ids.equals("21"));
        assertEquals("api/AsrFile/UploadLogs", ups.get(2).path);
        assertTrue(ups.get(2).fileName.startsWith("log_"));
    }
}
