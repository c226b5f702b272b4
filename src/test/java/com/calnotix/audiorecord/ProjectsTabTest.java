/*
 * Robolectric tests of the projects tab in MainActivity and of signing and viewing a project's
 * authorization book, against a StubServer in a temporary folder. setUp starts the server with
 * account alice, sets name and birthday statics, starts MainActivity signed in and stores alice's
 * uid and token in preferences; tearDown runs the activity through destroy and stops the server.
 * openTab opens the tab; page switches its ViewPager2 and waits for that page's fragment; rows
 * lays a page's RecyclerView out and collects the project rows. addProject fills the add dialog,
 * and drawSignature and signFromList walk the signature pad and the detail screen. Tests set
 * bindings and statuses on srv, then check rows, dialogs, toasts and what the server recorded.
 */
package com.calnotix.audiorecord;

import static com.calnotix.audiorecord.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calnotix.audiorecord.activity.AuthBookActivity;
import com.calnotix.audiorecord.activity.SignatureActivity;
import com.calnotix.audiorecord.activity.SignatureDetailedActivity;
import com.calnotix.audiorecord.common.fileDir;
import com.calnotix.audiorecord.fragment.ProjectItemFragment;
import com.calnotix.audiorecord.stub.StubServer;
import com.calnotix.audiorecord.utils.PreferencesUtil;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Projects tab and binding, and authorization (sign and view), against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ProjectsTabTest {
    /** pages of the projects tab, in ProjectFragment's order */
    private static final int[] STATUS = {0, 1, 3, 2, 50, 4};
    /**
     * TemporaryFolder gives each test a fresh server directory and deletes it after the test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer srv;
    private StubServer.Account alice;
    private ActivityController<MainActivity> controller;
    private MainActivity act;
    /**
     * Null until openTab runs, so each test must open the tab before using page.
     */
    private ProjectFragment tab;

    @Before
    public void setUp() throws Exception {
        srv = StubServer.start(tmp.newFolder("server"));
        alice = srv.addAccount("alice", "secret");
        // Name and birthday are set in static config before the main screen starts.
        StaticConfig.nameedittext = "Alice";
        StaticConfig.birthdayedittext = "1990-05-01";
        controller = startSignedIn(srv, alice);
        act = controller.get();
        // Alice's uid and token are also kept in PreferencesUtil, so screens that read them from
        // there see alice.
        PreferencesUtil.setUserId(act, alice.uid);
        PreferencesUtil.setToken(act, alice.token);
        idle();
    }

    @After
    public void tearDown() {
        // The activity runs through its full lifecycle before the server stops, so no request is
        // left reaching a stopped server.
        controller.pause().stop().destroy();
        srv.stop();
    }

    /** opens the projects tab from the bottom bar */
    private void openTab() {
        act.findViewById(R.id.fenxiang_page).performClick();
        idle();
        // The projects tab is the fragment placed in main_layout after the bottom-bar click.
        tab = (ProjectFragment) act.getSupportFragmentManager().findFragmentById(R.id.main_layout);
    }

    /** the list page at the given position, shown */
    private ProjectItemFragment page(int position) throws InterruptedException {
        ((androidx.viewpager2.widget.ViewPager2) tab.getView().findViewById(R.id.vp_content)).setCurrentItem(position, false);
        // Returns null until the page fragment exists and has a view, so waitFor keeps polling.
        return waitFor(() -> {
            // ViewPager2's FragmentStateAdapter tags page fragments "f" plus the item id, which by
            // default is the position.
            Fragment f = tab.getChildFragmentManager().findFragmentByTag("f" + position);
            return f != null && f.getView() != null ? (ProjectItemFragment) f : null;
        });
    }

    /** rows of a page: the project-name views of its list, laid out */
    private static List<View> rows(ProjectItemFragment page) {
        // The default height of 800 counts only the rows that fit on one screen.
        return rows(page, 800);
    }

    private static List<View> rows(ProjectItemFragment page, int height) {
        RecyclerView rv = page.getView().findViewById(R.id.rv_content);
        // Layout at 480 by height attaches only the rows that fit, so the height decides how many
        // rows are collected.
        layOut(rv, 480, height);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Children without a project-name view, such as a footer or tip, are skipped.
            if (rv.getChildAt(i).findViewById(R.id.tv_project_name) != null) {
                out.add(rv.getChildAt(i));
            }
        }
        return out;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_project_name)).getText().toString();
    }

    private Dialog addProject(String no, String referrer) {
        tab.getView().findViewById(R.id.tv_add).performClick();
        // The latest dialog is the add dialog the click has just opened.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.ed_project)).setText(no);
        ((EditText) d.findViewById(R.id.ed_referrer)).setText(referrer);
        d.findViewById(R.id.tv_add_project).performClick();
        return d;
    }

    @Test
    public void listsShowProjectsOfEachStatus() throws Exception {
        // One project per status; only status 3 carries a rejection reason.
        for (int s : STATUS) {
            StubServer.Binding b = srv.bind(alice, srv.addProject("S" + s, "Project " + s));
            b.status = s;
            b.rejectReason = s == 3 ? "signature unclear" : "";
        }
        openTab();
        for (int i = 0; i < STATUS.length; i++) {
            int s = STATUS[i];
            ProjectItemFragment page = page(i);
            // Polls until the page holds rows, building the list a second time when it is not
            // empty.
            List<View> rows = waitFor(() -> rows(page).isEmpty() ? null : rows(page));
            assertEquals(1, rows.size());
            assertEquals("Project " + s, name(rows.get(0)));
            View sign = rows.get(0).findViewById(R.id.btn_signature);
            // The sign button is shown only for statuses 0, 1 and 3.
            assertEquals("status " + s, s == 0 || s == 1 || s == 3, sign.getVisibility() == View.VISIBLE);
            TextView reason = rows.get(0).findViewById(R.id.reject_reason);
            // A hidden reason view counts as empty text, so only status 3 must show "signature
            // unclear".
            assertEquals(s == 3 ? "signature unclear" : "", reason.getVisibility() == View.VISIBLE ? reason.getText().toString() : "");
        }
    }

    @Test
    public void bindProjectThenListed() throws Exception {
        srv.addProject("P002", "Second project");
        openTab();
        ProjectItemFragment page = page(0);
        // The no_more tip shows that the first load has ended with an empty list.
        waitFor(() -> ((TextView) page.getView().findViewById(R.id.tips)).getText().toString().equals(act.getString(R.string.no_more)));
        assertTrue(rows(page).isEmpty());
        // The number and referrer are typed in lower case: the number still matches P002, and the
        // referrer is stored as "REF1".
        addProject("p002", "ref1");
        List<View> rows = waitFor(() -> rows(page).isEmpty() ? null : rows(page));
        assertEquals("Second project", name(rows.get(0)));
        assertEquals("REF1", srv.binding(alice, srv.project("P002")).referrer);
    }

    @Test
    public void wrongProjectNumberRefused() throws Exception {
        openTab();
        ProjectItemFragment page = page(0);
        // an empty number stays in the dialog
        Dialog d = addProject("", "");
        // With an empty number a toast asks for it and the dialog stays open.
        assertEquals(act.getString(R.string.write_project_num), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        // Dismissing it makes the next addProject find its own new dialog.
        d.dismiss();
        addProject("NOPE", "");
        // The server's refusal text is shown as a toast, and no binding or row appears.
        waitFor(() -> "no such project".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(srv.bindings(alice).isEmpty());
        assertTrue(rows(page).isEmpty());
    }

    /** draws a stroke on the signature pad and confirms it; returns the result */
    private Intent drawSignature(Intent started) {
        SignatureActivity pad = Robolectric.buildActivity(SignatureActivity.class, started).setup().get();
        View line = pad.findViewById(R.id.tpv_sign);
        // The pad is laid out at 400 by 200 so the touch points below land inside it.
        layOut(line, 400, 200);
        long t = SystemClock.uptimeMillis();
        // Down, move and up across three points make one stroke before confirming.
        line.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        line.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 120, 0));
        line.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 380, 60, 0));
        pad.findViewById(R.id.btn_confirm).performClick();
        assertTrue(pad.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        // The pad's result intent is handed back for the detail screen to receive.
        return shadowOf(pad).getResultIntent();
    }

    /** signs the project's book from its row on the first page, up to the server's answer */
    private SignatureDetailedActivity signFromList(StubServer.Project p) throws Exception {
        openTab();
        ProjectItemFragment page = page(0);
        // The first row's sign button opens the detail screen.
        waitFor(() -> rows(page).isEmpty() ? null : rows(page)).get(0).findViewById(R.id.btn_signature).performClick();
        Intent open = shadowOf(act).getNextStartedActivity();
        assertEquals(SignatureDetailedActivity.class.getName(), open.getComponent().getClassName());
        SignatureDetailedActivity detail = Robolectric.buildActivity(SignatureDetailedActivity.class, open).setup().get();
        TextView title = detail.findViewById(R.id.tv_title);
        // The title changes to the project name once the detail screen has loaded the project.
        waitFor(() -> p.name.equals(title.getText().toString()));
        detail.findViewById(R.id.btn_protocol).performClick();
        // The protocol button starts the signature pad for a result.
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(SignatureActivity.class.getName(), started.intent.getComponent().getClassName());
        // The pad's result is fed back to the detail screen as if the pad had returned.
        shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, drawSignature(started.intent));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_sign).getVisibility());
        ((CheckBox) detail.findViewById(R.id.cb_protocol)).setChecked(true);
        ((CheckBox) detail.findViewById(R.id.cb_more18)).setChecked(true);
        detail.findViewById(R.id.btn_submit).performClick();
        return detail;
    }

    @Test
    public void signBookThenViewIt() throws Exception {
        // The project carries a book with a title and HTML body.
        StubServer.Project p = srv.addProject("P001", "Demo project").authBook("Voice authorization", "<p>I agree.</p>");
        srv.bind(alice, p);
        SignatureDetailedActivity detail = signFromList(p);
        // The book is saved as P001_authBook.html under CONFIGDIR.
        File book = new File(fileDir.CONFIGDIR + "P001_authBook.html");
        assertTrue(read(book).contains("I agree."));
        // the server checks first, then the confirmation saves the signature
        Dialog confirm = waitFor(() -> dialogWith(R.id.tv_dialog_content));
        // No signature is stored on the account before the confirmation.
        assertNull(alice.signature);
        confirm.findViewById(R.id.btn_confirm).performClick();
        waitFor(detail::isFinishing);
        StubServer.Binding b = srv.binding(alice, p);
        // After confirming, the binding moves to status 1 and its signature file decodes as a
        // bitmap.
        assertEquals(1, b.status);
        assertNotNull(BitmapFactory.decodeFile(b.signFile.getPath()));

        // the book now stands on the authorized page, and opens with its signature
        ProjectItemFragment signed = page(1);
        // Refreshing reloads the authorized page so the newly signed project shows on it.
        signed.onRefresh();
        waitFor(() -> rows(signed).isEmpty() ? null : rows(signed)).get(0).findViewById(R.id.ll_container).performClick();
        Intent view = shadowOf(act).getNextStartedActivity();
        assertEquals(AuthBookActivity.class.getName(), view.getComponent().getClassName());
        // The row passes the binding's signature image address as the signUrl extra.
        assertEquals(b.signImg, view.getStringExtra("signUrl"));
        AuthBookActivity shown = Robolectric.buildActivity(AuthBookActivity.class, view).setup().get();
        assertEquals("file://" + book.getPath(), shadowOf((WebView) shown.findViewById(R.id.wv_view)).getLastLoadedUrl());
        ImageView sign = shown.findViewById(R.id.iv_sign);
        // Polls until the signature image has been loaded into the view.
        waitFor(() -> sign.getDrawable());
    }

    @Test
    public void signatureOnFileIsReused() throws Exception {
        StubServer.Project p = srv.addProject("P003", "Third project");
        srv.bind(alice, p);
        // The account already has a signature stored under the server's address.
        alice.signature = srv.url() + "/signs/old.png";
        SignatureDetailedActivity detail = signFromList(p);
        // a signature on file: the server offers it, and the confirmation puts it on this project
        Dialog replace = waitFor(() -> dialogWith(R.id.tv_dialog_content));
        // The dialog text says a signature already exists.
        assertTrue(((TextView) replace.findViewById(R.id.tv_dialog_content)).getText().toString().contains("already"));
        replace.findViewById(R.id.btn_confirm).performClick();
        waitFor(detail::isFinishing);
        // The binding takes the existing signature as its image.
        assertEquals(alice.signature, srv.binding(alice, p).signImg);
    }

    @Test
    public void everyPageIsListed_aRefusedPageAskedAgain() throws Exception {
        List<String> all = new ArrayList<>();
        // Twenty-five projects with the default status, all listed on the first page.
        for (int i = 1; i <= 25; i++) {
            srv.bind(alice, srv.addProject("Q" + i, "Project " + i));
            all.add("Project " + i);
        }
        openTab();
        ProjectItemFragment page = page(0);
        RecyclerView rv = page.getView().findViewById(R.id.rv_content);
        // Waits until at least three list requests for status 0 have been made.
        waitFor(() -> srv.calls("project/list").stream().filter(c -> "0".equals(c.get("status"))).count() >= 3);
        waitFor(() -> rv.getAdapter().getItemCount() > 1);
        // Lets pending loads and callbacks settle before the token is changed.
        idleFor(500);
        // the list's end comes into view while the server refuses, then again
        String token = alice.token;
        // With the wrong token the server refuses, and the tall layout brings the list's end into
        // view so the next page is requested.
        alice.token = "expired";
        layOut(rv, 480, 20000);
        waitFor(() -> "token invalid, please sign in again".equals(ShadowToast.getTextOfLatestToast()));
        // The real token is restored before loading again.
        alice.token = token;
        // the footer binds again while the next page loads
        page.onUpLoad();
        page.onUpLoad();
        // Lays the list out on every poll until the tip shows no_more, meaning the last page has
        // loaded.
        waitFor(() -> {
            layOut(rv, 480, 20000);
            TextView tips = page.getView().findViewById(R.id.tips);
            return tips != null && tips.getText().toString().equals(act.getString(R.string.no_more));
        });
        List<String> names = new ArrayList<>();
        rows(page, 20000).forEach(row -> names.add(name(row)));
        // The names must equal Project 1 to 25 in order, with no gap and no repeat.
        assertEquals(all, names);
    }

    @Test
    public void listPagesKeepTheirStatusWhenRecreated() throws Exception {
        // The project is bound with status 1, so it belongs on the authorized page.
        srv.bind(alice, srv.addProject("P002", "Second project")).status = 1;
        openTab();
        // Showing page 1 creates fragment f1, so it exists before recreate.
        page(1);
        controller.recreate();
        act = controller.get();
        // After recreate, the first fragment of the new activity is taken as the projects tab.
        tab = (ProjectFragment) act.getSupportFragmentManager().getFragments().get(0);
        // the restored authorized page, as well as the new one, lists the authorized project
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            // Only fragments tagged f1, the authorized page, are checked.
            if ("f1".equals(f.getTag())) {
                assertEquals("Second project", name(waitFor(() -> rows((ProjectItemFragment) f).isEmpty() ? null : rows((ProjectItemFragment) f)).get(0)));
            }
        }
    }
}
