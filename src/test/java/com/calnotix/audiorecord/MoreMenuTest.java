/*
 * Robolectric tests that drive the more-menu screen, the settings screen and the self-check screen
 * against a StubServer started in a temporary folder. setUp registers account alice, points the
 * app at the server, fills the static URL maps, creates the external folders, loads the English
 * string table and marks alice as signed in, all through StaticConfig statics. Because that state
 * is static, setUp resets it for every test, and tearDown stops the server. Tests seed task,
 * script and session files with seedEndedScript, click through dialogs using the TestSupport wait
 * helpers, then check the server's recorded calls and uploads, the files on disk, toasts and
 * status images.
 */
package com.calnotix.audiorecord;

import static com.calnotix.audiorecord.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnotix.audiorecord.common.CommonFunction;
import com.calnotix.audiorecord.common.fileDir;
import com.calnotix.audiorecord.stub.StubServer;
import com.calnotix.audiorecord.utils.ProjectTryUseUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

/** More menu, settings and self-check, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest {
    /**
     * TemporaryFolder gives each test a fresh server directory and deletes it after the test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer srv;
    private StubServer.Account alice;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server keeps its data under the test's own folder, so no test sees another test's
        // accounts or projects.
        srv = StubServer.start(tmp.newFolder("server"));
        alice = srv.addAccount("alice", "secret");
        srv.pointApp();
        CommonFunction.SetPeopleurlMap();
        CommonFunction.SetServiceMap();
        // Order matters: both maps are filled first, and signurl and verurl are then read from
        // them by the current areaVerson.
        StaticConfig.signurl = StaticConfig.PeopleurlMap.get(StaticConfig.areaVerson);
        StaticConfig.verurl = StaticConfig.SeveviceMap.get(StaticConfig.areaVerson);
        // the folders MainActivity makes at the start
        fileDir.tryCreateExtDir(Robolectric.buildActivity(android.app.Activity.class).get());
        // Setting EN and loading en.txt fills langMap with the same table the app reads, so the
        // expected toast and log texts below come from it.
        StaticConfig.lauguage = "EN";
        ProjectTryUseUtil.readlang("en.txt", app);
        // Alice counts as signed in and online, so the screens behave as they do after sign-in
        // without running that flow.
        StaticConfig.speakeruid = alice.uid;
        StaticConfig.isSignin = true;
        StaticConfig.isOfflineStatus = false;
    }

    @After
    public void tearDown() {
        srv.stop();
    }

    // a task file with one ended script: script, session xml/seg/wav
    private File seedEndedScript(String proj, String script, boolean withRecordings) throws Exception {
        // The script holds a header line and one "u1<->first sentence" line.
        write(fileDir.SCRIPTS_DIR + "/" + script, "header\nu1<->first sentence\n");
        if (withRecordings) {
            // Session files sit in a folder named after the script, .txt included; the seg and wav
            // names swap the extension, so "P001_a_S1.txt" gives
            // SESSIONS_DIR/P001_a_S1.txt/P001_a_S1.seg.
            String base = fileDir.SESSIONS_DIR + "/" + script + "/";
            write(base + script + ".xml", "<session/>");
            write(base + script.replace(".txt", ".seg"), "u1\t0\t100\n");
            write(base + script.replace(".txt", ".wav"), "RIFF....WAVE");
        }
        // The task file is named uid_project_start.txt and holds one tab-separated line: script,
        // 0, end. It is returned so a test can watch it being deleted.
        return write(fileDir.USERTASK_DIR + "/" + alice.uid + "_" + proj + "_start.txt", script + "\t0\tend\n");
    }

    @Test
    public void leaveProject_tellsServerAndRemovesLocalFiles() throws Exception {
        StubServer.Project p = srv.addProject("P001", "Demo project");
        // Status "0" with a binding to alice puts the project in the leave dialog's list.
        p.status = "0";
        srv.bind(alice, p);
        File task = seedEndedScript("P001", "P001_a_S1.txt", true);
        // The setting, redo and zip files for P001 must all be gone after leaving.
        File settingJson = write(fileDir.SETTING_DIR + alice.uid + "_P001_setting.json", "{}");
        File redo = write(fileDir.CONFIGDIR + alice.uid + "_P001_redo.txt", "u1\n");
        File zip = write(fileDir.ZIP_DIR + "/P001_a_S1.txt", "zip");

        more_select act = Robolectric.buildActivity(more_select.class).setup().get();
        act.findViewById(R.id.tuichubtn).performClick();
        ListView list = waitFor(200, () -> dialogView(R.id.selectuserlist));
        assertEquals("Demo project", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        waitFor(200, () -> (View) dialogView(R.id.attentionBtn)).performClick();
        // Deletion of the task file marks the end of the leave flow, so the server and file checks
        // below run only after it.
        waitFor(200, () -> !task.exists());

        // Exactly one unbind request, carrying the project number and alice's uid.
        List<Map<String, String>> calls = srv.calls("UnbindSpeakerCode");
        assertEquals(1, calls.size());
        assertEquals("P001", calls.get(0).get("ProjectNO"));
        assertEquals(alice.uid, calls.get(0).get("Uid"));
        assertFalse(new File(fileDir.SCRIPTS_DIR + "/P001_a_S1.txt").exists());
        assertFalse(new File(fileDir.SESSIONS_DIR + "/P001_a_S1.txt").exists());
        assertFalse(zip.exists() || settingJson.exists() || redo.exists());
        assertEquals(StaticConfig.langMap.get("a093"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOut_returnsToSignIn() {
        // MainActivity is built first so it exists behind more_select when the user logs out.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<more_select> more = Robolectric.buildActivity(more_select.class).setup();
        more.get().findViewById(R.id.zhuxiaobtn).performClick();
        assertTrue(more.get().isFinishing());
        assertFalse(StaticConfig.isSignin);
        // Earlier starts are cleared so the next started activity seen is the one caused by
        // resuming.
        shadowOf(main.get()).clearNextStartedActivities();
        // Pausing and resuming makes the main screen react to isSignin being false by starting the
        // sign-in screen.
        main.pause().resume();
        Intent signIn = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(signin.class.getName(), signIn.getComponent().getClassName());
        // Back without signing in closes the signed-out main screen as well
        signin s = Robolectric.buildActivity(signin.class, signIn).setup().get();
        s.onBackPressed();
        // Lets queued finish calls run before both activities are checked.
        idle();
        assertTrue(s.isFinishing() && main.get().isFinishing());
    }

    @Test
    public void settings_languageAndFontSizeAreKeptAndReadBack() throws Exception {
        setting act = Robolectric.buildActivity(setting.class).setup().get();
        TextView title = act.findViewById(R.id.setting_title);
        // The English title is kept so the change of language can be compared against it.
        String enTitle = title.getText().toString();
        act.findViewById(R.id.setLanguage).performClick();
        ListView list = waitFor(200, () -> dialogView(R.id.selectuserlist));
        shadowOf(list).performItemClick(0); // 中文
        idleFor(200);
        // The chosen language is stored as "ZH" in CONFIGDIR/language.txt.
        assertEquals("ZH", read(new File(fileDir.CONFIGDIR + "language.txt")));
        // Loading cn.txt into langMap lets the test look up the Chinese title a235 that the screen
        // should now show.
        ProjectTryUseUtil.readlang("cn.txt", app);
        assertEquals(StaticConfig.langMap.get("a235"), title.getText().toString());
        assertNotEquals(enTitle, title.getText().toString());

        act.findViewById(R.id.setFontSize).performClick();
        list = waitFor(200, () -> dialogView(R.id.selectuserlist));
        shadowOf(list).performItemClick(4); // 12 + 2 * 4
        idleFor(200);
        // Font settings go to a file per areaVerson and uid, holding tab-separated key and value
        // lines.
        File conf = new File(fileDir.CONFIGDIR + "setting_" + StaticConfig.areaVerson + "_" + alice.uid + ".txt");
        assertEquals("fontSize\t20\n", read(conf));

        // A new instance must read the stored size back into both the button label and the example
        // text.
        setting again = Robolectric.buildActivity(setting.class).setup().get();
        assertEquals("20", ((Button) again.findViewById(R.id.setFontSize)).getText().toString());
        // getTextSize returns pixels; dividing by scaledDensity gives sp, which must be 20.
        assertEquals(20f, ((Button) again.findViewById(R.id.example)).getTextSize()
                / app.getResources().getDisplayMetrics().scaledDensity, 0.01f);
    }

    @Test
    public void settings_dataCheckListsEachTaskOnce() throws Exception {
        seedEndedScript("P001", "P001_a.txt", true);
        setting act = Robolectric.buildActivity(setting.class).setup().get();
        act.findViewById(R.id.btn_deletedata).performClick();
        String report = waitFor(() -> TestSupport.<TextView>dialogView(R.id.attentionText)).getText().toString();
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one equals
        // the number of times the a127 text followed by P001 occurs; it must be exactly one. The
        // report is the failure message.
        assertEquals(report, 1, report.split(StaticConfig.langMap.get("a127") + "P001", -1).length - 1);
    }

    private debugpage runSelfCheck() throws Exception {
        // RECORD_AUDIO is granted so the recording check can run.
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        debugpage act = Robolectric.buildActivity(debugpage.class).setup().get();
        act.findViewById(R.id.startdebugbtn).performClick();
        Button redo = act.findViewById(R.id.redebugbtn);
        // The redo button being visible and enabled is taken as the end of the self-check.
        waitFor(200, () -> redo.getVisibility() == View.VISIBLE && redo.isEnabled());
        return act;
    }

    private static int light(debugpage act, int id) {
        // getCreatedFromResId gives the drawable resource the status image was made from, compared
        // below with debuggreen or debugred.
        return shadowOf(((ImageView) act.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void selfCheck_runsThroughToUpload() throws Exception {
        seedEndedScript("P001", "P001_a_S1.txt", true);
        debugpage act = runSelfCheck();

        // All six checks, from storage to upload, must show green.
        for (int id : new int[]{R.id.cunchuimg, R.id.luyinimg, R.id.wenjianimg, R.id.luinwenjianimg, R.id.pingimg, R.id.upimg}) {
            assertEquals(R.drawable.debuggreen, light(act, id));
        }
        StubServer.Upload up = srv.uploads().get(0);
        assertEquals("api/Asrdebug/Upload", up.path);
        assertEquals(alice.uid, up.fields.get("Uid"));
        // The Md5 field sent with the upload must match up.md5.
        assertEquals(up.md5, up.fields.get("Md5"));
        // ZipName is "debugcheck_" plus 14 digits plus ".zip".
        assertTrue(up.fields.get("ZipName").matches("debugcheck_\\d{14}\\.zip"));
        try (ZipFile z = new ZipFile(up.file)) {
            assertTrue(z.getEntry("USERTASK_DIR.zip") != null && z.getEntry("debuglog.txt") != null);
        }
    }

    @Test
    public void selfCheck_missingRecordingsShownAsFailed() throws Exception {
        // Without recordings only the task and script files exist.
        seedEndedScript("P001", "P001_a_S1.txt", false);
        debugpage act = runSelfCheck();

        // The recording-files check fails while the storage check still passes.
        assertEquals(R.drawable.debugred, light(act, R.id.luinwenjianimg));
        assertEquals(R.drawable.debuggreen, light(act, R.id.cunchuimg));
        String log = ((TextView) act.findViewById(R.id.debuginfo)).getText().toString();
        // The log names the script followed by the a140 text.
        assertTrue(log.contains("P001_a_S1.txt" + StaticConfig.langMap.get("a140")));
    }
}
