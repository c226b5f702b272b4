package com.calnotix.audiorecord;

import static com.calnotix.audiorecord.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnotix.audiorecord.activity.SignatureDetailedActivity;
import com.calnotix.audiorecord.common.fileDir;
import com.calnotix.audiorecord.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Main tab, continue tab and help pages, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    /**
     * Holds the stub server's files, new for each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer srv;
    private StubServer.Account alice;
    private StubServer.Project project;
    private ActivityController<MainActivity> controller;
    private MainActivity act;

    @Before
    public void setUp() throws Exception {
        srv = StubServer.start(tmp.newFolder("server"));
        alice = srv.addAccount("alice", "secret");
        project = srv.addProject("P001", "Demo project")
                .script("P001_a_S1.txt", "header", "1<->first sentence", "2<->second sentence")
                .script("P001_a_S2.txt", "header", "1<->third sentence");
        srv.bind(alice, project);
        // StaticConfig is static and outlives each test, so this value is reset before sign-in.
        StaticConfig.SpeakerCode = "";
        controller = startSignedIn(srv, alice);
        act = controller.get();
        StaticConfig.verurl = StaticConfig.SeveviceMap.get(StaticConfig.areaVerson);
        idle();
    }

    @After
    public void tearDown() {
        srv.stop();
    }

    /** types the number, fetches and waits for the fetch to end with the summary dialog */
    private Dialog fetch(String no) throws Exception {
        ((EditText) act.findViewById(R.id.projectid)).setText(no);
        act.findViewById(R.id.getprobtn).performClick();
        waitFor(() -> dialogWith(R.id.attentionText));
        Thread.sleep(300);
        return waitFor(() -> dialogWith(R.id.attentionText));
    }

    /** the activity started for a result by the shown tab, checked against the expected screen */
    private Intent startedFor(Class<?> screen) {
        // Each call takes the next queued start, so calls must follow the order in which
        // activities were started.
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    private void confirmProjectInfo() throws Exception {
        Dialog info = waitFor(() -> dialogWith(R.id.attentionText));
        assertTrue(((TextView) info.findViewById(R.id.attentionText)).getText().toString().contains("P001"));
        info.findViewById(R.id.attentionBtn).performClick();
        idle();
    }

    /** fetch, confirm the summary, close the recording guide and confirm the project info */
    private Intent fetchAndRecord() throws Exception {
        // A lowercase number still yields the P001 files checked by the tests.
        fetch("p001").findViewById(R.id.attentionBtn).performClick();
        idle();
        // the recording guide answers 22 to the main tab, which offers the next script
        Intent guide = startedFor(teachhelpActivity.class);
        teachhelpActivity teach = Robolectric.buildActivity(teachhelpActivity.class, guide).setup().get();
        teach.findViewById(R.id.endteachbtn).performClick();
        assertEquals(22, shadowOf(teach).getResultCode());
        // Robolectric does not pass results between activities on its own, so result 22 is
        // delivered by hand.
        shadowOf(act).receiveResult(guide, 22, null);
        confirmProjectInfo();
        return startedFor(SessionActivity.class);
    }

    @Test
    public void fetchProjectThenRecordFirstScript() throws Exception {
        Intent record = fetchAndRecord();
        String uid = alice.uid;
        assertTrue(read("script/P001_a_S1.txt").contains("first sentence"));
        assertTrue(read("userconfig/P001_a_S2.txt").startsWith("fileTopic\t"));
        assertTrue(file("userset/" + uid + "_P001_setting.json").exists());
        assertTrue(read("userconfig/P001_authBook.html").contains("Authorization"));
        assertTrue(read("userconfig/projectlist_" + StaticConfig.areaVerson + "_" + uid + ".txt").contains("P001"));
        assertTrue(read("initconfig.xml").contains("<recmode>aio</recmode>"));
        // One tab-separated line per script, in order, all in state "start", which is the format
        // readSignfile reads.
        assertEquals("P001_a_S1.txt\t0\tstart\nP001_a_S2.txt\t0\tstart\n", read("usertask/" + uid + "_P001_start.txt"));
        assertEquals("P001_a_S1.txt", record.getStringExtra("ID"));
        assertTrue(read("session/P001_a_S1.txt/P001_a_S1.txt.xml").contains("<script>P001_a_S1.txt</script>"));
    }

    @Test
    public void wrongProjectNumberIsRefused() throws Exception {
        ((EditText) act.findViewById(R.id.projectid)).setText("NOPE");
        act.findViewById(R.id.getprobtn).performClick();
        TextView status = act.findViewById(R.id.projectText);
        waitFor(() -> status.getText().toString().contains("no such project"));
        // A refused number writes neither a script nor a task file.
        assertFalse(file("script/NOPE_a_S1.txt").exists());
        assertFalse(file("usertask/" + alice.uid + "_NOPE_start.txt").exists());
    }

    @Test
    public void feedbackSendsDebugZip() throws Exception {
        act.findViewById(R.id.feedBack).performClick();
        Dialog feedback = waitFor(() -> dialogWith(R.id.errorMsgInput));
        ((EditText) feedback.findViewById(R.id.errorMsgInput)).setText("the level meter stays at zero");
        feedback.findViewById(R.id.submitBtn).performClick();
        StubServer.Upload up = waitFor(() -> srv.uploads().isEmpty() ? null : srv.uploads().get(0));
        assertEquals("api/Asrdebug/Upload", up.path);
        assertTrue(up.fileName.startsWith("debugcheck_") && up.size > 0);
    }

    @Test
    public void finishedProjectIsSignedThenShownOnUploadTab() throws Exception {
        Intent record = fetchAndRecord();
        String task = "usertask/" + alice.uid + "_P001_start.txt";
        // With every line at "end", changesignfileend finds nothing left and renames the file.
        Files.write(file(task).toPath(), "P001_a_S1.txt\t0\tend\nP001_a_S2.txt\t0\tend\n".getBytes());
        // all scripts recorded: the session screen answers 33 and the tab opens the signing
        shadowOf(act).receiveResult(record, 33, null);
        Intent sign = startedFor(SignatureDetailedActivity.class);
        assertEquals("P001", sign.getStringExtra("projectNum"));
        // The tab must pause before it resumes, because ToSign's observer only calls back on a
        // resume after a pause. Without that pause no rename happens.
        controller.pause().stop();
        shadowOf(act).receiveResult(sign, 44, null);
        controller.restart().resume();
        idle();
        // The start file is gone and the end file exists, so the rename ran.
        assertFalse(file(task).exists());
        assertTrue(file("usertask/" + alice.uid + "_P001_end.txt").exists());
        assertNotNull(act.findViewById(R.id.uploadlist));
    }

    @Test
    public void continueTabDownloadsAndResumesProject() throws Exception {
        // A picture and a lead reading give the two download buttons something to fetch.
        project.picture("images/P001_a_S1_1.jpg", new byte[]{1, 2, 3}).leadReading("leadinread/waves/1.wav", new byte[]{4, 5});
        project.timeoutHours = "48";
        // Taken before the fetch. The stored creation time falls between this and the check, and
        // the minute may roll over in that window, so either bound is accepted.
        long created = System.currentTimeMillis();
        fetch("P001").findViewById(R.id.attentionBtn).performClick();
        idle();
        String uid = alice.uid;
        // S1 done and S2 pending, so continuing must open S2.
        Files.write(file("usertask/" + uid + "_P001_start.txt").toPath(), "P001_a_S1.txt\t0\tend\nP001_a_S2.txt\t0\tstart\n".getBytes());
        // Starts queued so far are dropped, so startedFor later sees the one from the continue
        // button.
        shadowOf(act).clearNextStartedActivities();
        act.findViewById(R.id.goon_page).performClick();
        idle();
        ListView list = waitFor(() -> (ListView) act.findViewById(R.id.goonlist));
        // Robolectric does not lay out list rows by itself, so getChildAt needs this call.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        // the title carries the deadline the main tab stored from creationTime + timeoutHours
        String title = ((TextView) row.findViewById(R.id.goontitle)).getText().toString();
        assertTrue(title, title.startsWith("【") && title.endsWith("Demo project"));
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long hours48 = 48 * 3600 * 1000L;
        assertTrue(title, title.contains(minute.format(new Date(created + hours48)))
                || title.contains(minute.format(new Date(System.currentTimeMillis() + hours48))));

        row.findViewById(R.id.downloadPicBtn).performClick();
        File pic = new File(fileDir.IMAGES_DIR + uid + "_P001/images/P001_a_S1_1.jpg");
        waitFor(pic::exists);
        // The file may exist before all bytes are written, so the test also waits for the full
        // length.
        waitFor(() -> pic.length() == 3);
        row.findViewById(R.id.downloadReadBtn).performClick();
        File wav = new File(fileDir.SOUNDPACKAGE + "/" + uid + "_P001/leadinread/waves/1.wav");
        waitFor(() -> wav.length() == 2);
        assertArrayEquals(new byte[]{4, 5}, Files.readAllBytes(wav.toPath()));

        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.goonbtn).performClick();
        confirmProjectInfo();
        assertEquals("P001_a_S2.txt", startedFor(SessionActivity.class).getStringExtra("ID"));
    }

    @Test
    public void continuedSessionOpensWithItsOwnProjectFlags() throws Exception {
        project.picture("images/P001_a_S1_1.jpg", new byte[]{1}).leadReading("leadinread/waves/1.wav", new byte[]{2});
        srv.bind(alice, srv.addProject("P002", "Plain project").script("P002_a_S1.txt", "header", "1<->plain"));
        fetch("P001").findViewById(R.id.attentionBtn).performClick();
        idle();
        fetch("P002").findViewById(R.id.attentionBtn).performClick();
        idle();
        act.findViewById(R.id.goon_page).performClick();
        ListView list = waitFor(() -> (ListView) act.findViewById(R.id.goonlist));
        // Both fetched projects must be listed before rows are taken.
        waitFor(() -> list.getCount() == 2);
        shadowOf(list).populateItems();
        // Row 0 is P001. The flags must be its own even though P002 was fetched last.
        list.getChildAt(0).findViewById(R.id.goonbtn).performClick();
        confirmProjectInfo();
        // P002, listed last, has neither picture nor lead reading
        assertEquals("1", StaticConfig.currentSessionIsShowPicture);
        assertEquals("1", StaticConfig.currentSessionIsShowLeadReading);
    }

    @Test
    public void helpPagesLeadToGuideAndSelfCheck() {
        help page = Robolectric.buildActivity(help.class).setup().get();
        page.findViewById(R.id.bangzhuscriptbtn).performClick();
        Intent guide = shadowOf(page).getNextStartedActivity();
        assertEquals("recordStep", guide.getStringExtra("pageName"));
        teachhelpActivity teach = Robolectric.buildActivity(teachhelpActivity.class, guide).setup().get();
        ImageView img = teach.findViewById(R.id.helpimg);
        Button next = teach.findViewById(R.id.nextteachbtn);
        // Six clicks on next and one on previous step through the guide. The drawable ids pin the
        // page shown each time.
        for (int i = 0; i < 6; i++) {
            next.performClick();
        }
        assertEquals(R.drawable.houyitiaozhishien, shadowOf(img.getDrawable()).getCreatedFromResId());
        teach.findViewById(R.id.preteachbtn).performClick();
        assertEquals(R.drawable.qianyitiaozhidaoen, shadowOf(img.getDrawable()).getCreatedFromResId());
        teach.findViewById(R.id.endteachbtn).performClick();
        // The end button finishes the guide.
        assertTrue(teach.isFinishing());
        idle();
        page.findViewById(R.id.guzhangjiancebtn).performClick();
        assertEquals(debugpage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
