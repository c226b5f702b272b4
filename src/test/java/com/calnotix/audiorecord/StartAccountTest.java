package com.calnotix.audiorecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calnotix.audiorecord.activity.AccountSettingsActivity;
import com.calnotix.audiorecord.activity.AdditionalInformationActivity;
import com.calnotix.audiorecord.activity.RegisterActivity;
import com.calnotix.audiorecord.common.fileDir;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.function.Supplier;

/** J1 start, J2 sign-in, J3 register, J4 personal information, J12 account, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class StartAccountTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer srv;
    private StubServer.Account alice;

    @Before
    public void setUp() throws Exception {
        srv = StubServer.start(tmp.newFolder("server"));
        alice = srv.addAccount("alice", "secret");
        alice.name = "Alice Li";
        alice.gender = "2";
        alice.birthday = "1990-01-01";
        alice.countryId = "1";
        alice.stateId = "101";
        alice.cityId = "10101";
        srv.bind(alice, srv.addProject("P001", "Demo project"));
        StaticConfig.isSignin = false;
        StaticConfig.isIntoSignTag = false;
        StaticConfig.isIntoMainFg = false;
        Field f = MainActivity.class.getDeclaredField("fragments");
        f.setAccessible(true);
        ((List<?>) f.get(null)).clear();
        srv.pointApp();
    }

    @After
    public void tearDown() {
        srv.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> T waitFor(Supplier<T> found) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            idle();
            T t = found.get();
            if (t != null && !Boolean.FALSE.equals(t)) {
                return t;
            }
        }
        throw new AssertionError("timed out");
    }

    private static void type(Object in, int id, String text) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((Dialog) in).findViewById(id);
        ((EditText) v).setText(text);
    }

    private static void click(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((Dialog) in).findViewById(id);
        v.performClick();
        idle();
    }

    private static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static <A extends Activity> A start(Class<A> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent started(Activity from, Class<?> screen) throws InterruptedException {
        Intent i = waitFor(() -> shadowOf(from).getNextStartedActivity());
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /** the date picker DateSelector shows, set and confirmed */
    private static void pickDate(int year, int month, int day) {
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** picks the wheel's item in the address popup and confirms */
    private static void pickPlace(int index) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup wheel = (ViewGroup) ((ViewGroup) popup.getContentView().findViewById(R.id.wheelView)).getChildAt(0);
        wheel.getChildAt(3 + index).performClick();
        popup.getContentView().findViewById(R.id.tv_sure).performClick();
        idle();
    }

    private signin signIn(Intent intent, String user, String password) throws InterruptedException {
        signin s = start(signin.class, intent);
        type(s, R.id.ed_account, user);
        click(s, R.id.btn_signin);
        waitFor(() -> s.findViewById(R.id.ll_password).getVisibility() == View.VISIBLE);
        type(s, R.id.ed_password, password);
        click(s, R.id.btn_signin);
        return s;
    }

    @Test
    public void startOpensSignInThenTheTabs() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity act = main.get();
        assertEquals("hk3", StaticConfig.areaVerson);
        assertEquals(srv.url(), StaticConfig.signurl);
        assertTrue(new File(fileDir.CONFIGDIR).isDirectory() && new File(fileDir.SHORTAUDIO).isDirectory());
        assertFalse(StaticConfig.langMap.isEmpty());
        signin s = signIn(started(act, signin.class), "alice", "secret");
        waitFor(s::isFinishing);
        assertTrue(StaticConfig.isSignin);
        assertEquals(alice.uid, StaticConfig.speakeruid);
        assertEquals(alice.uid, PreferencesUtil.getUserId(s));
        assertEquals(alice.token, PreferencesUtil.getToken(s));
        assertEquals(alice.dotsToken, StaticConfig.laravel_session);
        assertEquals("Alice Li", StaticConfig.nameedittext);
        String line = new String(Files.readAllBytes(new File(fileDir.CONFIGDIR, "signuser_hk3.txt").toPath())).trim();
        assertTrue(line.startsWith("alice\t") && line.endsWith("\t" + alice.uid + "\tAlice Li"));
        main.pause().resume();
        idle();
        assertTrue(act.getSupportFragmentManager().findFragmentById(R.id.main_layout) instanceof MainPageFragment);
    }

    @Test
    public void signInRefusesEmptyAccountAndWrongPassword() throws Exception {
        signin s = start(signin.class, null);
        click(s, R.id.btn_signin);
        assertEquals(s.getString(R.string.signin_empty_account), toast());
        signIn(null, "alice", "wrong");
        assertEquals("wrong password", waitFor(() -> "wrong password".equals(toast()) ? toast() : null));
        assertFalse(StaticConfig.isSignin);
    }

    @Test
    public void unknownAccountRegistersFillsInformationAndSignsIn() throws Exception {
        signin s = start(signin.class, null);
        type(s, R.id.ed_account, "bob@x.com");
        click(s, R.id.btn_signin);
        Intent i = started(s, RegisterActivity.class);
        assertEquals("bob@x.com", i.getStringExtra("username"));
        RegisterActivity reg = start(RegisterActivity.class, i);
        waitFor(() -> {
            reg.findViewById(R.id.tv_country).performClick();
            return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        });
        pickPlace(1);
        waitFor(() -> ((TextView) reg.findViewById(R.id.tv_country)).getText().toString().endsWith("United States"));
        type(reg, R.id.ed_password, "pass1");
        type(reg, R.id.ed_confirm_password, "pass2");
        click(reg, R.id.btn_register);
        assertNull(srv.account("bob@x.com"));
        type(reg, R.id.ed_confirm_password, "pass1");
        click(reg, R.id.btn_register);
        AdditionalInformationActivity info = start(AdditionalInformationActivity.class, started(reg, AdditionalInformationActivity.class));
        type(info, R.id.ed_name, "Bob Smith");
        click(info, R.id.tv_gender);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        click(info, R.id.tv_birthday);
        pickDate(1990, 4, 1);
        type(info, R.id.ed_email, "bob@x.com");
        click(info, R.id.tv_send);
        String code = waitFor(() -> srv.lastCode("bob@x.com"));
        click(info, R.id.btn_submit);
        assertEquals(StaticConfig.langMap.get("a339"), toast());
        type(info, R.id.ed_verification_code, code);
        click(info, R.id.btn_submit);
        ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_ok).performClick();
        waitFor(s::isFinishing);
        StubServer.Account bob = srv.account("bob@x.com");
        assertEquals("Bob Smith", bob.name);
        assertEquals("1", bob.gender);
        assertEquals("1", bob.countryId);
        assertTrue(info.isFinishing() && StaticConfig.isSignin);
        assertEquals(bob.uid, StaticConfig.speakeruid);
    }
}
