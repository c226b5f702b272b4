package com.calnotix.audiorecord;

import static com.calnotix.audiorecord.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calnotix.audiorecord.activity.AccountSettingsActivity;
import com.calnotix.audiorecord.activity.AdditionalInformationActivity;
import com.calnotix.audiorecord.activity.CancelEmailActivity;
import com.calnotix.audiorecord.activity.FinishActivity;
import com.calnotix.audiorecord.activity.RegisterActivity;
import com.calnotix.audiorecord.activity.VerificationCodeActivity;
import com.calnotix.audiorecord.common.fileDir;
import com.calnotix.audiorecord.stub.StubServer;
import com.calnotix.audiorecord.utils.PreferencesUtil;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

/** Start, sign-in, registration, personal information and account, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class StartAccountTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer srv;
    private StubServer.Account alice;

    @Before
    public void setUp() throws Exception {
        // The server keeps its files in a temporary folder the rule deletes after each test.
        srv = StubServer.start(tmp.newFolder("server"));
        alice = srv.addAccount("alice", "secret");
        alice.name = "Alice Li";
        // Gender "2" and city "10101" are what the information tests expect to see back.
        alice.gender = "2";
        alice.birthday = "1990-01-01";
        alice.countryId = "1";
        alice.stateId = "101";
        alice.cityId = "10101";
        srv.bind(alice, srv.addProject("P001", "Demo project"));
        // StaticConfig is static and outlives a single test, so sign-in flags left by an earlier
        // test are reset before each one.
        StaticConfig.isSignin = false;
        StaticConfig.isIntoSignTag = false;
        StaticConfig.isIntoMainFg = false;
        srv.pointApp();
        // the folders, address and language MainActivity sets at start, for screens started alone
        fileDir.tryCreateExtDir(Robolectric.buildActivity(Activity.class).get());
        StaticConfig.signurl = srv.url();
        StaticConfig.lauguage = "EN";
        ProjectTryUseUtil.readlang("en.txt", RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Stops the server so no server from one test is still running in the next.
        srv.stop();
    }

    private static View view(Object in, int id) {
        // The target must be an Activity or a Dialog, or the cast fails.
        return in instanceof Activity ? ((Activity) in).findViewById(id) : ((Dialog) in).findViewById(id);
    }

    private static void type(Object in, int id, String text) {
        ((EditText) view(in, id)).setText(text);
    }

    private static void click(Object in, int id) {
        view(in, id).performClick();
        // Runs posted main-looper work so the next assertion sees the click's effect.
        idle();
    }

    /**
     * Idles first so a toast posted to the main looper is shown; gives null if no toast has
     * appeared.
     */
    private static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void waitToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(toast()));
    }

    private static <A extends Activity> A start(Class<A> screen, Intent intent) {
        // Robolectric does not launch started screens, so tests build each one from the recorded
        // intent; setup() drives it to resumed and visible.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent started(Activity from, Class<?> screen) throws InterruptedException {
        // getNextStartedActivity consumes the intent, so each start is checked once; a wrong
        // screen fails the assertion.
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
        // Item index maps to child 3 + index, so pickPlace(0) taps the fourth child and
        // pickPlace(1) the fifth.
        wheel.getChildAt(3 + index).performClick();
        popup.getContentView().findViewById(R.id.tv_sure).performClick();
        idle();
    }

    /**
     * Only submits; the caller waits for the screen to finish when sign-in must complete.
     */
    private signin signIn(Intent intent, String user, String password) throws InterruptedException {
        signin s = start(signin.class, intent);
        type(s, R.id.ed_account, user);
        click(s, R.id.btn_signin);
        // The password field only shows once the account step succeeds, so the second tap on the
        // same button submits the password.
        waitFor(() -> s.findViewById(R.id.ll_password).getVisibility() == View.VISIBLE);
        type(s, R.id.ed_password, password);
        click(s, R.id.btn_signin);
        return s;
    }

    @Test
    public void startOpensSignInThenTheTabs() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity act = main.get();
        click(act, R.id.goon_page);
        assertTrue(act.getSupportFragmentManager().findFragmentById(R.id.main_layout) instanceof MainPageFragment);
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
        String line = read(new File(fileDir.CONFIGDIR, "signuser_hk3.txt")).trim();
        // The saved line is tab separated: account first, then uid and name last.
        assertTrue(line.startsWith("alice\t") && line.endsWith("\t" + alice.uid + "\tAlice Li"));
        // The same goon_page tap gave MainPageFragment before sign-in and must give GoonFragment
        // after it; the pause and resume come between the two.
        main.pause().resume();
        click(act, R.id.goon_page);
        assertTrue(act.getSupportFragmentManager().findFragmentById(R.id.main_layout) instanceof GoonFragment);
        click(act, R.id.fenxiang_page);
        assertTrue(act.getSupportFragmentManager().findFragmentById(R.id.main_layout) instanceof ProjectFragment);
    }

    @Test
    public void signInRefusesEmptyAccountAndWrongPassword() throws Exception {
        signin s = start(signin.class, null);
        click(s, R.id.btn_signin);
        assertEquals(s.getString(R.string.signin_empty_account), toast());
        signIn(null, "alice", "wrong");
        waitToast("wrong password");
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
        // The country list arrives from the stub server, so the tap is repeated until a popup
        // exists.
        waitFor(() -> {
            reg.findViewById(R.id.tv_country).performClick();
            return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        });
        pickPlace(1);
        waitFor(() -> ((TextView) reg.findViewById(R.id.tv_country)).getText().toString().endsWith("United States"));
        for (int place : new int[]{R.id.tv_state, R.id.tv_city}) {
            waitFor(() -> {
                reg.findViewById(place).performClick();
                // The country popup stays the latest one after it closes, so its mere presence
                // proves nothing here; waiting for isShowing is what shows the state or city popup
                // has opened.
                return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing();
            });
            pickPlace(0);
        }
        type(reg, R.id.ed_password, "pass1");
        type(reg, R.id.ed_confirm_password, "pass2");
        click(reg, R.id.btn_register);
        // Mismatched passwords must leave no account on the server.
        assertNull(srv.account("bob@x.com"));
        type(reg, R.id.ed_confirm_password, "pass1");
        click(reg, R.id.btn_register);
        AdditionalInformationActivity info = start(AdditionalInformationActivity.class, started(reg, AdditionalInformationActivity.class));
        type(info, R.id.ed_name, "Bob Smith");
        click(info, R.id.tv_gender);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        click(info, R.id.tv_birthday);
        // DatePickerDialog months count from zero, so (1990, 4, 1) is 1 May 1990.
        pickDate(1990, 4, 1);
        type(info, R.id.ed_email, "bob@x.com");
        click(info, R.id.tv_send);
        String code = waitFor(() -> srv.lastCode("bob@x.com"));
        click(info, R.id.btn_submit);
        // Submitting before the emailed code is typed is refused with the a339 text.
        assertEquals(StaticConfig.langMap.get("a339"), toast());
        type(info, R.id.ed_verification_code, code);
        click(info, R.id.btn_submit);
        dialogView(R.id.id_btn_ok).performClick();
        waitFor(s::isFinishing);
        StubServer.Account bob = srv.account("bob@x.com");
        assertEquals("Bob Smith", bob.name);
        assertEquals("1", bob.gender);
        assertEquals("1", bob.countryId);
        assertEquals("101", bob.stateId);
        assertEquals("10101", bob.cityId);
        assertTrue(info.isFinishing() && StaticConfig.isSignin);
        assertEquals(bob.uid, StaticConfig.speakeruid);
    }

    private AdditionalInformationActivity information() throws InterruptedException {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AdditionalInformationActivity.class);
        // With "information" set the screen loads the existing profile; the city text appearing
        // marks that load as done.
        AdditionalInformationActivity info = start(AdditionalInformationActivity.class, i.putExtra("information", true));
        waitFor(() -> ((TextView) info.findViewById(R.id.tv_city)).getText().length() > 0);
        return info;
    }

    @Test
    public void personalInformationIsEditedAndAChildBound() throws Exception {
        waitFor(signIn(null, "alice", "secret")::isFinishing);
        AdditionalInformationActivity info = information();
        assertEquals("Alice Li", ((TextView) info.findViewById(R.id.ed_name)).getText().toString());
        assertEquals("Los Angeles", ((TextView) info.findViewById(R.id.tv_city)).getText().toString());
        type(info, R.id.ed_name, "Alice Wang");
        click(info, R.id.btn_submit);
        dialogView(R.id.id_btn_ok).performClick();
        waitFor(info::isFinishing);
        assertEquals("Alice Wang", alice.name);
        // Gender was not touched, so the fixture's "2" must survive the submit.
        assertEquals("2", alice.gender);
        assertEquals("Alice Wang", StaticConfig.nameedittext);

        info = information();
        click(info, R.id.btn_linksun);
        Dialog child = ShadowDialog.getLatestDialog();
        click(child, R.id.id_btn_male);
        click(child, R.id.id_et_birthday);
        // Month 0 is January; the child is born on 1 January ten years before the current year.
        pickDate(Calendar.getInstance().get(Calendar.YEAR) - 10, 0, 1);
        type(child, R.id.id_et_name, "Tom Wang");
        click(child, R.id.id_btn_ok);
        // OK is refused until the child protection rules are agreed.
        assertEquals(info.getString(R.string.请您阅读并同意儿童个人信息保护规则), toast());
        click(child, R.id.btn_agree_protocol);
        click(child, R.id.id_btn_ok);
        waitFor(() -> alice.children.size() == 1);
        assertEquals("Tom Wang", alice.children.get(0).get("sonName"));
        assertEquals("1", alice.children.get(0).get("sonGender"));
    }

    @Test
    public void aCameraPhotoIsAskedPermittedAndUploaded() throws Exception {
        waitFor(signIn(null, "alice", "secret")::isFinishing);
        AdditionalInformationActivity info = information();
        // Permissions are granted before the tap so no permission prompt interrupts the camera
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the screen keeps the photo row hidden; its views are tapped directly
        click(info, R.id.iv_photo);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_camera).performClick();
        Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap shot = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The 8 by 8 bitmap goes back as the "data" extra, the way the camera action returns a
        // thumbnail.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        waitFor(() -> srv.uploads().size() == 1);
        // The confirmation dialog only appears after the upload reply, so it is waited for.
        waitFor(() -> (View) dialogView(R.id.id_btn_ok)).performClick();
        waitFor(info::isFinishing);
        assertEquals(srv.url() + "/files/photo.jpg", alice.pic);
    }

    @Test
    public void aMinorBindsAGuardianWithTheEmailedCode() throws Exception {
        StubServer.Account kid = srv.addAccount("kid", "pw");
        kid.name = "Kid Li";
        // Born twelve years ago, the account is a minor and may bind a guardian.
        kid.birthday = (Calendar.getInstance().get(Calendar.YEAR) - 12) + "-01-01";
        kid.countryId = "44";
        kid.stateId = "4401";
        kid.cityId = "440101";
        waitFor(signIn(null, "kid", "pw")::isFinishing);
        AdditionalInformationActivity info = information();
        click(info, R.id.btn_linkfather);
        Dialog d = ShadowDialog.getLatestDialog();
        click(d, R.id.id_btn_email);
        type(d, R.id.id_et_contact, "mom@x.com");
        type(d, R.id.id_et_name, "Mom Li");
        click(d, R.id.id_btn_vercode);
        String code = waitFor(() -> srv.lastCode("mom@x.com"));
        type(d, R.id.id_et_vercode, "000000");
        click(d, R.id.id_btn_ok);
        // The server, not the screen, refuses the wrong code, hence the wait for its toast.
        waitToast("verification code wrong");
        type(d, R.id.id_et_vercode, code);
        click(d, R.id.id_btn_ok);
        // guardian turns 1 only after the server accepts the binding.
        waitFor(() -> StaticConfig.guardian == 1);
        assertEquals("Mom Li", kid.parentName);
        assertEquals("mom@x.com", kid.parentContact);
    }

    /** account settings -> email -> emailed code -> confirm -> finish screen */
    private void closeAccount(int row, String buttonKey, String finishTextKey) throws Exception {
        waitFor(signIn(null, "alice", "secret")::isFinishing);
        AccountSettingsActivity settings = start(AccountSettingsActivity.class, null);
        click(settings, row);
        Activity mail = start(CancelEmailActivity.class, started(settings, CancelEmailActivity.class));
        click(mail, R.id.btn_logout);
        // An empty email is refused with the a323 text before any screen opens.
        assertEquals(StaticConfig.langMap.get("a323"), toast());
        type(mail, R.id.ed_email, "alice@x.com");
        type(mail, R.id.ed_reason, "moving away");
        click(mail, R.id.btn_logout);
        Activity verify = start(VerificationCodeActivity.class, started(mail, VerificationCodeActivity.class));
        assertEquals(StaticConfig.langMap.get(buttonKey), ((TextView) verify.findViewById(R.id.btn_logout)).getText().toString());
        click(verify, R.id.btn_logout);
        assertEquals(StaticConfig.langMap.get("a339"), toast());
        type(verify, R.id.ed_verificationcode, "000000");
        click(verify, R.id.btn_logout);
        // Every submit asks for confirmation before the code is sent to the server.
        click(ShadowDialog.getLatestDialog(), R.id.btn_confirm);
        waitToast("verification code wrong");
        type(verify, R.id.ed_verificationcode, srv.lastCode("alice@x.com"));
        click(verify, R.id.btn_logout);
        click(ShadowDialog.getLatestDialog(), R.id.btn_confirm);
        Activity done = start(FinishActivity.class, started(verify, FinishActivity.class));
        assertEquals(StaticConfig.langMap.get(finishTextKey), ((TextView) done.findViewById(R.id.tv_logout_title)).getText().toString());
    }

    @Test
    public void accountIsCancelledWithTheEmailedCode() throws Exception {
        closeAccount(R.id.tv_logout_title, "a326", "a327");
        assertTrue(alice.cancelled);
        // A cancelled account can no longer be looked up by name.
        assertNull(srv.account("alice"));
    }

    @Test
    public void personalDataIsDeletedWithTheEmailedCode() throws Exception {
        closeAccount(R.id.ll_deletedata, "a408", "a409");
        assertTrue(alice.dataDeleted);
        // Deleting data removes the project bindings as well.
        assertTrue(srv.bindings(alice).isEmpty());
    }

    @Test
    public void anUncaughtExceptionOpensTheCrashScreen() {
        // The handler is called directly so the test thread itself never dies; the app's handler
        // must answer with the crash screen intent.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CrashDialog crash = start(CrashDialog.class, i);
        // The crash text is "program error", a newline, then the exception's toString.
        assertTrue(((TextView) crash.findViewById(R.id.cash_errtext)).getText().toString().startsWith("program error\njava.lang.IllegalStateException: boom"));
    }
}
