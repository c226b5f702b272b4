package com.calnotix.audiorecord;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.calnotix.audiorecord.common.fileDir;
import com.calnotix.audiorecord.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

/** Helpers the tests share: the paused main looper, polling, shown dialogs, the app's files. */
final class TestSupport {
    static void idle() {
        // Runs what is due now on the paused main looper without moving its clock, so delayed
        // posts stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        // Moves the looper's clock on by ms and runs what falls due. For example, a postDelayed of
        // 500 ms runs after idleFor(500).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static <T> T waitFor(Supplier<T> found) throws InterruptedException {
        return waitFor(0, found);
    }

    /** polls until found gives neither null nor false, idling the main looper (its clock moved on by ms) */
    static <T> T waitFor(long ms, Supplier<T> found) throws InterruptedException {
        // Gives up after 60 s of real time. The 50 ms sleeps let worker threads progress and post
        // back to the main looper, which the next round idles.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (ms > 0) {
                idleFor(ms);
            } else {
                idle();
            }
            T t = found.get();
            // A Boolean counts only when true; any other non-null value ends the wait.
            if (t != null && !Boolean.FALSE.equals(t)) {
                return t;
            }
        }
        throw new AssertionError("timed out");
    }

    /** the newest showing dialog holding the given view */
    static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks newest first. The list keeps dialogs in the order they were shown and can still
        // hold dismissed ones, hence the isShowing check.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** the given view, in the newest showing dialog holding it */
    static <V extends View> V dialogView(int id) {
        Dialog d = dialogWith(id);
        return d == null ? null : d.findViewById(id);
    }

    static void layOut(View v, int width, int height) {
        // EXACTLY forces this size whatever the view's layout params ask for.
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, width, height);
    }

    /** a file under the app's folder */
    static File file(String path) {
        // path is appended to fileDir.DIR as it stands, with no separator added.
        return new File(fileDir.DIR + path);
    }

    static String read(String path) throws Exception {
        return read(file(path));
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    static File write(String path, String text) throws Exception {
        // Unlike read(String), path is taken as given rather than under the app's folder, so
        // callers prepend fileDir.DIR. Missing folders are made, and an existing file is replaced.
        File f = new File(path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** user signed in as the app keeps it, MainActivity started against srv */
    static ActivityController<MainActivity> startSignedIn(StubServer srv, StubServer.Account user) {
        // Set before the activity is built, so its start sees a signed-in, online user.
        StaticConfig.speakeruid = user.uid;
        StaticConfig.isSignin = true;
        StaticConfig.isIntoMainFg = false;
        StaticConfig.isOfflineStatus = false;
        srv.pointApp();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Pointed again after setup, so the stub's address holds for later requests whatever setup
        // wrote to the server settings.
        srv.pointApp();
        return controller;
    }
}
