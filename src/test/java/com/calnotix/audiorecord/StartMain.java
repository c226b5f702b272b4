package com.calnotix.audiorecord;

import static com.calnotix.audiorecord.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnotix.audiorecord.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The start command (not a test; surefire runs it only when named):
 * mvn -q test -Dtest=StartMain [-Dstart.png=target/start.png]
 * Starts the stub server with a seeded account and project, points the app's server settings at
 * it, starts the launcher (the application, then MainActivity), prints the texts of the screens
 * shown and writes a PNG of the one in front.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain {

    @Test
    public void start() throws Exception {
        // A new temp folder on every run holds the stub server's data, so each run starts with
        // only what is seeded below.
        StubServer srv = StubServer.start(Files.createTempDirectory("stubserver").toFile());
        StubServer.Account account = srv.addAccount("13800000000", "secret");
        account.name = "Demo Speaker";
        account.birthday = "1990-01-01";
        srv.bind(account, srv.addProject("P001", "Demo project")
                .script("P001_a_S1.txt", "header", "1<->first sentence", "2<->second sentence"));
        // Comes after the seeding and before MainActivity is built, so the launcher's first
        // requests reach this server.
        srv.pointApp();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main looper is paused, so work the launcher posted runs only when it is idled here.
        idle();
        print("MainActivity", main);
        Activity front = main;
        // Only a hand-off to signin is followed. Any other started screen is neither printed nor
        // shot, and the screenshot is then of MainActivity.
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next != null && signin.class.getName().equals(next.getComponent().getClassName())) {
            front = Robolectric.buildActivity(signin.class, next).setup().get();
            idle();
            print("signin", front);
        }
        // Defaults to target/start.png. A relative path resolves against the working directory,
        // and its folders are created.
        File png = new File(System.getProperty("start.png", "target/start.png"));
        png.getAbsoluteFile().getParentFile().mkdirs();
        View root = front.getWindow().getDecorView();
        // The decor view was measured and laid out by setup(). A zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("stub server " + srv.url() + ", account 13800000000 / secret, project P001");
        System.out.println("screenshot " + png.getAbsolutePath());
        srv.stop();
    }

    private static void print(String screen, Activity activity) {
        System.out.println("== " + screen);
        print(activity.getWindow().getDecorView());
    }

    private static void print(View v) {
        // A hidden view is skipped together with everything inside it.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            if (tv.getText().length() > 0) {
                System.out.println("  " + tv.getText());
            } else if (tv.getHint() != null) {
                System.out.println("  [" + tv.getHint() + "]");
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
