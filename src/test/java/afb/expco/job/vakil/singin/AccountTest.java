/*
 * Robolectric tests that drive the account screens (login, guest entry, password recovery and
 * change, logout, the three-page signup with bank payment, and judge login) against the in-process
 * TestServer, whose shared Data object both the app and these tests read. Before each test, setUp
 * adds a private copy of a seed expert to that data and restores the bundled local database;
 * tearDown removes the expert again. The helpers type into fields, click, idle the main looper and
 * chain screens together: they take the intent an activity started from its shadow and build the
 * next activity from it. Results between activities are handed back by hand, since separately
 * built activities do not deliver them to each other.
 */
package afb.expco.job.vakil.singin;

import afb.expco.job.vakil.R;
import afb.expco.job.vakil.TabbedActivity;
import afb.expco.job.vakil.TestServer;
import afb.expco.job.vakil.classes.AesCipher;
import afb.expco.job.vakil.classes.City;
import afb.expco.job.vakil.classes.Field;
import afb.expco.job.vakil.classes.JavaEncryption;
import afb.expco.job.vakil.classes.Utils;
import afb.expco.job.vakil.pay.Pay;
import afb.expco.job.vakil.pay.PayActivity;
import afb.expco.job.vakil.profile.Profile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account: log in, guest, forgotten and changed password, log out, signup with payment, judge login. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Counter that gives each test's expert a distinct id: 700, then 701, and so on. It is static
     * because JUnit creates a new instance of the class for every test.
     */
    private static int seq = 0;
    /**
     * Server data shared with the server's threads, so every read or write of its lists here
     * happens inside synchronized(d).
     */
    private Data d;
    /**
     * The same object is placed in d.experts, so when the server changes this expert's password,
     * the change shows up on this field directly.
     */
    private Data.Expert me;
    private Application app;

    /** An expert of this test alone (a copy of seed expert 21, numeric password) and the bundled experts.db. */
    @Before
    public void setUp() throws Exception {
        d = TestServer.get().data;
        app = RuntimeEnvironment.getApplication();
        // Gives the app a fixed device id before any activity reads it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-account");
        synchronized (d) {
            me = new Data.Expert();
            // Copies every public field of seed expert 21 by reflection, so the new expert has
            // complete profile data. Only the fields overwritten below differ from the seed.
            for (java.lang.reflect.Field f : Data.Expert.class.getFields()) f.set(me, f.get(d.expert(21)));
            // For example, the first test gets id 700, mobile "9127000700" and password "5570055",
            // a numeric seven-digit password.
            me.id = 700 + seq++;
            me.mobile = "9127000" + me.id;
            me.password = "55" + me.id + "55";
            d.experts.add(me);
        }
        // Overwrites the app's experts.db with the bundled asset, so every test starts from the
        // same local database. mkdirs is needed because the databases directory may not exist yet
        // in a fresh sandbox.
        File db = app.getDatabasePath("experts.db");
        db.getParentFile().mkdirs();
        InputStream in = app.getAssets().open("experts.db");
        Files.copy(in, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        in.close();
    }

    /** Other tests count the experts the server lists: take this test's expert away again. */
    @After
    public void tearDown() {
        // Only this test's expert is removed. A test that creates another expert must remove that
        // one itself.
        synchronized (d) {
            d.experts.remove(me);
        }
    }

    /**
     * Mode 0 is private mode; the tests read session_expert_id and session_key from this file.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("loginData", 0);
    }

    /**
     * True if any server session belongs to the given expert.
     */
    private boolean hasSession(int expertId) {
        synchronized (d) {
            for (Data.Session s : d.sessions) if (s.expert_id == expertId) return true;
            return false;
        }
    }

    /**
     * setup() runs create, start and resume, so the returned activity is live and has already read
     * the extras in the intent.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent i) {
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    private TabbedActivity guestMain() {
        // The guest extra opens the main screen as someone who is not signed in.
        return open(TabbedActivity.class, new Intent(app, TabbedActivity.class).putExtra("guest", true));
    }

    private static void drawer(TabbedActivity t, int item) {
        // Calls the activity's navigation listener directly with the menu item, without opening
        // the drawer.
        t.onNavigationItemSelected(((NavigationView) t.findViewById(R.id.nav_view)).getMenu().findItem(item));
    }

    private static void text(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static void click(Activity a, int id) {
        // The 150 ms idle lets delayed posts run, such as page flips and dialogs, before the
        // caller asserts.
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    /**
     * Assumes the newest dialog is a MaterialDialog; any other dialog type fails with a
     * ClassCastException.
     */
    private static void positive() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static CharSequence error(Activity a, int layout) {
        // Null when the layout shows no error.
        return ((TextInputLayout) a.findViewById(layout)).getError();
    }

    /** Types the mobile into the recovery dialog on screen and sends it. */
    private static void forgotDialog(String mobile) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().setText(mobile);
        positive();
    }

    /** Logs in on the Login screen; the activity it starts (null when refused). */
    private static Intent login(final Login l, String mobile, String password) {
        text(l, R.id.etMobile, mobile);
        text(l, R.id.etPassword, password);
        l.findViewById(R.id.bt_login).performClick();
        // Returns once the login either finishes the screen (accepted) or shows a toast (refused).
        // The idle then runs what was posted before the result is read.
        TestServer.waitFor(() -> l.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity is null if nothing was started, which is how a refusal shows.
        return shadowOf(l).getNextStartedActivity();
    }

    private static void changePass(ChangePass c, String code, String password) {
        text(c, R.id.etCode, code);
        text(c, R.id.etPassword, password);
        // Confirm gets the same value as the password, so only the code can make the change fail.
        text(c, R.id.etConfirm, password);
        click(c, R.id.bOk);
    }

    /** Fills the three signup pages with valid values; the last click goes to payment (or a saved slip). */
    private static void fillSignup(Signup s, String mobile, String password) {
        // Page one takes the mobile, name and family name, and the rules box must be checked to
        // leave it. Page two takes the file number, and page three the password and its
        // confirmation.
        text(s, R.id.etMobile, mobile);
        text(s, R.id.etName, "نگار");
        text(s, R.id.etFamily, "امینی");
        ((CompoundButton) s.findViewById(R.id.check_rules)).setChecked(true);
        click(s, R.id.bOk);
        text(s, R.id.etFileno, "7788");
        click(s, R.id.bOk);
        text(s, R.id.etPassword, password);
        text(s, R.id.etConfirm, password);
        click(s, R.id.bOk);
    }

    /** Runs PayActivity and Pay as Signup started them; answer null = the bank page as served, else the test's paid answer. */
    private static void pay(Signup s, String answer) throws Exception {
        // Takes the for-result intent Signup issued and checks that it is of the signup payment
        // type.
        ShadowActivity.IntentForResult started = shadowOf(s).getNextStartedActivityForResult();
        assertEquals("signup0", started.intent.getStringExtra("type"));
        PayActivity pa = open(PayActivity.class, started.intent);
        // Waits for PayActivity's confirmation dialog; confirming it starts Pay.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        positive();
        Intent payIntent = shadowOf(pa).getNextStartedActivityForResult().intent;
        final Pay pay = open(Pay.class, payIntent);
        WebView web = (WebView) pay.findViewById(R.id.web1);
        if (answer == null) {
            // With no answer given, the whole body of the page the WebView loaded becomes the
            // answer. The "\\A" delimiter makes Scanner read the stream as one token.
            InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream();
            answer = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
        }
        // The bridge is registered under "droid". print is called by reflection, and setAccessible
        // allows the call even if the bridge class is not public.
        Object bridge = shadowOf(web).getJavascriptInterface("droid");
        Method print = bridge.getClass().getMethod("print", String.class);
        print.setAccessible(true);
        print.invoke(bridge, answer);
        TestServer.waitFor(pay::isFinishing);
        // Results travel by hand: from Pay to PayActivity, then from PayActivity to Signup, and
        // the idle lets Signup act on its result.
        shadowOf(pa).receiveResult(payIntent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        shadowOf(s).receiveResult(started.intent, shadowOf(pa).getResultCode(), shadowOf(pa).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginFromTheDrawerOpensTheMainScreenSignedIn() throws Exception {
        // Seeds one message addressed to this expert, so the main intent should carry a message
        // count of 1.
        synchronized (d) {
            Data.Message m = new Data.Message();
            // nextId picks a free id from the existing messages, using the given key.
            m.message_id = Data.nextId(d.messages, x -> x.message_id);
            m.sender_id = 7;
            m.receaver_id = me.id;
            m.title = m.message = "سلام";
            m.image = "";
            m.date_created = "1402/01/01";
            d.messages.add(m);
        }
        TabbedActivity guest = guestMain();
        drawer(guest, R.id.nav_login);
        Login l = open(Login.class, shadowOf(guest).getNextStartedActivity());
        Intent main = login(l, me.mobile, me.password);
        // An accepted login finishes both the Login screen and the guest main screen behind it.
        assertTrue(l.isFinishing());
        assertTrue(guest.isFinishing());
        assertFalse(main.getBooleanExtra("guest", true));
        assertEquals(1, main.getIntExtra("messages_count", 0));
        assertEquals(me.id, prefs().getInt("session_expert_id", 0));
        assertTrue(hasSession(me.id));
        // The stored value decrypts back to the plain password.
        assertEquals(me.password, new AesCipher().decrypt(Utils.getOwnLastErrorCode(app)));
        // Opening the returned intent shows a signed-in drawer: logout is visible and login is
        // hidden.
        TabbedActivity t = open(TabbedActivity.class, main);
        NavigationView nav = (NavigationView) t.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_logout).isVisible());
        assertFalse(nav.getMenu().findItem(R.id.nav_login).isVisible());
    }

    @Test
    public void signInHelperSavesTheSessionForTheSessionCheck() throws Exception {
        // signIn takes the AES-encrypted password and reports LOGIN_TO_MAIN. The session it saves
        // is then found by checkIfLoggined.
        assertEquals(LoginUtils.LOGIN_TO_MAIN, LoginUtils.signIn(app, me.mobile, new JavaEncryption().encrypt(me.password, "AES")));
        assertEquals(me.id, LoginUtils.checkIfLoggined(app).id);
    }

    @Test
    public void wrongPasswordIsRefused() {
        Login l = open(Login.class, new Intent(app, Login.class));
        // Appending "9" gives a wrong password such as "55700559". Nothing is started, so login
        // returns null.
        assertNull(login(l, me.mobile, me.password + "9"));
        assertEquals("شماره همراه یا رمز عبور اشتباه است", ShadowToast.getTextOfLatestToast());
        assertFalse(l.isFinishing());
        assertFalse(hasSession(me.id));
    }

    @Test
    public void guestButtonOpensTheMainScreenAsGuest() {
        Login l = open(Login.class, new Intent(app, Login.class));
        click(l, R.id.b_guest);
        assertTrue(shadowOf(l).getNextStartedActivity().getBooleanExtra("guest", false));
        assertTrue(l.isFinishing());
    }

    @Test
    public void forgottenPasswordIsReplacedWithTheSentCode() {
        Login l = open(Login.class, new Intent(app, Login.class));
        click(l, R.id.tv_forgot);
        // Replacing the leading 9 with 1 (for example "1127000700") is refused as an invalid
        // mobile before any screen opens.
        forgotDialog("1" + me.mobile.substring(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("شماره تلفن همراه معتبر نیست", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(l).getNextStartedActivity());

        click(l, R.id.tv_forgot);
        forgotDialog(me.mobile);
        // The recovery request is asynchronous, so the test waits for the ChangePass intent. It
        // must carry the same code the server stored for this mobile.
        TestServer.waitFor(() -> shadowOf(l).peekNextStartedActivity() != null);
        Intent i = shadowOf(l).getNextStartedActivity();
        String code = d.forgotCodes.get(me.mobile);
        assertEquals(code, i.getStringExtra("code"));
        ChangePass c = open(ChangePass.class, i);
        // A wrong code sets the error on the code field and keeps the screen open. The correct
        // code then changes the password on the server's expert object.
        changePass(c, code + "1", "7654321");
        assertEquals("رمز یا کد وارد شده اشتباه است", error(c, R.id.inputlayoutCode));
        changePass(c, code, "7654321");
        TestServer.waitFor(c::isFinishing);
        assertEquals("رمز عبور شما با موفقیت تغییر پیدا کرد", ShadowToast.getTextOfLatestToast());
        assertEquals("7654321", me.password);
    }

    @Test
    public void signedInExpertChangesPasswordFromProfile() {
        // The returned intent is not used; this call only creates the session that Profile needs.
        login(open(Login.class, new Intent(app, Login.class)), me.mobile, me.password);
        Profile p = open(Profile.class, new Intent(app, Profile.class).putExtra("expert_type", 0).putExtra("page", 0));
        click(p, R.id.bChagePass);
        Intent i = shadowOf(p).getNextStartedActivity();
        // The manual extra marks a change started by the expert. In that mode, the code field
        // takes the current password.
        assertTrue(i.getBooleanExtra("manual", false));
        ChangePass c = open(ChangePass.class, i);
        changePass(c, me.password, "8765432");
        TestServer.waitFor(c::isFinishing);
        assertEquals("8765432", me.password);
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() {
        Intent main = login(open(Login.class, new Intent(app, Login.class)), me.mobile, me.password);
        TabbedActivity t = open(TabbedActivity.class, main);
        drawer(t, R.id.nav_logout);
        // Logout asks for confirmation first.
        positive();
        TestServer.waitFor(t::isFinishing);
        assertEquals(Login.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
        assertFalse(hasSession(me.id));
        // The key is set to an empty string and the id to 0, not removed: removal would have
        // returned the defaults of null and -1.
        assertEquals("", prefs().getString("session_key", null));
        assertEquals(0, prefs().getInt("session_expert_id", -1));
    }

    @Test
    public void signupPagesCheckTheirFields() {
        Signup s = open(Signup.class, new Intent(app, Signup.class));
        ViewFlipper vf = (ViewFlipper) s.findViewById(R.id.viewFlipper);
        // Nine digits is too short.
        text(s, R.id.etMobile, "912700070");
        click(s, R.id.bOk);
        assertEquals(s.getString(R.string.wrong_mobile_number), error(s, R.id.inputlayoutMobile));
        // Ten digits starting with 8 is refused.
        text(s, R.id.etMobile, "8127000700");
        click(s, R.id.bOk);
        assertEquals(s.getString(R.string.wrong_mobile_number), error(s, R.id.inputlayoutMobile));
        text(s, R.id.etMobile, "9127000799");
        click(s, R.id.bOk);
        assertEquals(s.getString(R.string.cannot_be_empty), error(s, R.id.inputlayoutName));
        text(s, R.id.etName, "نگار");
        click(s, R.id.bOk);
        assertEquals(s.getString(R.string.cannot_be_empty), error(s, R.id.inputlayoutFamily));
        text(s, R.id.etFamily, "امینی");
        click(s, R.id.bOk);
        // Without the rules box checked, a dialog is shown and the page stays at 0.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, vf.getDisplayedChild());
        ((CompoundButton) s.findViewById(R.id.check_rules)).setChecked(true);
        click(s, R.id.bOk);
        assertEquals(1, vf.getDisplayedChild());
        click(s, R.id.bOk);
        assertEquals(s.getString(R.string.cannot_be_empty), error(s, R.id.inputlayoutFileno));
        text(s, R.id.etFileno, "7788");
        click(s, R.id.bOk);
        assertEquals(2, vf.getDisplayedChild());
        // Five characters are refused, thirteen are refused, and six are accepted. A confirmation
        // that differs is then refused on its own field.
        text(s, R.id.etPassword, "12345");
        click(s, R.id.bOk);
        assertEquals(s.getString(R.string.wrong_password), error(s, R.id.inputlayoutPassword));
        text(s, R.id.etPassword, "1234567890123");
        click(s, R.id.bOk);
        assertEquals(s.getString(R.string.wrong_password), error(s, R.id.inputlayoutPassword));
        text(s, R.id.etPassword, "123456");
        text(s, R.id.etConfirm, "123465");
        click(s, R.id.bOk);
        assertEquals(s.getString(R.string.wrong_password2), error(s, R.id.inputlayoutPassword2));
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    private static void select(Spinner sp, int position) {
        // Idling lets the spinner's selection listener run before the caller asserts.
        sp.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    @Test
    public void signupKeepsTheCityAndFieldItShowsWhenTheirListChanges() {
        Signup s = open(Signup.class, new Intent(app, Signup.class));
        Spinner province = (Spinner) s.findViewById(R.id.sp_provinces), city = (Spinner) s.findViewById(R.id.sp_cities);
        // Picks a city in province 8 and then switches to province 1. The city spinner and
        // selectedCityId must then agree on city 102.
        select(province, 8);
        select(city, 1);
        select(province, 1);
        assertEquals(102, ((City) city.getSelectedItem()).city_id);
        assertEquals(102, s.selectedCityId);
        text(s, R.id.etMobile, "9127100004");
        text(s, R.id.etName, "نگار");
        text(s, R.id.etFamily, "امینی");
        ((CompoundButton) s.findViewById(R.id.check_rules)).setChecked(true);
        click(s, R.id.bOk);
        Spinner group = (Spinner) s.findViewById(R.id.sp_fieldgroup), field = (Spinner) s.findViewById(R.id.sp_field);
        // The same check for the field list: after the group changes, the shown field and
        // selectedFieldId agree on 202.
        select(field, 1);
        select(group, 1);
        assertEquals(202, ((Field) field.getSelectedItem()).id);
        assertEquals(202, s.selectedFieldId);
    }

    @Test
    public void unpaidSignupStopsAndCreatesNoExpert() throws Exception {
        Signup s = open(Signup.class, new Intent(app, Signup.class));
        fillSignup(s, "9127100001", "7001234");
        // The page as served is not a paid answer, so the failure toast appears, no expert is
        // created and signup stays open.
        pay(s, null);
        assertEquals("تراکنش موفقیت امیز نبود", ShadowToast.getTextOfLatestToast());
        assertNull(d.expertByMobile("9127100001"));
        assertFalse(s.isFinishing());
    }

    @Test
    public void paidSignupCreatesTheExpertAndSignsIn() throws Exception {
        Login l = open(Login.class, new Intent(app, Login.class));
        click(l, R.id.b_signup);
        Signup s = open(Signup.class, shadowOf(l).getNextStartedActivity());
        fillSignup(s, "9127100002", "7001234");
        // The paid answer "ok-SLIP7002" is recorded as the slip "SLIP7002", so the transaction is
        // looked up without the prefix.
        pay(s, "ok-SLIP7002");
        TestServer.waitFor(s::isFinishing);
        Data.Expert e = d.expertByMobile("9127100002");
        assertEquals("7001234", e.password);
        assertEquals("نگار", e.name);
        Data.Transaction paid = null;
        // Keeps the last match. If none matches, paid stays null and the next line throws.
        for (Data.Transaction t : d.transactions) if (t.slip.equals("SLIP7002")) paid = t;
        assertTrue(paid.signup);
        assertEquals(e.id, paid.expert_id);
        assertEquals(150000, paid.price);
        Intent main = shadowOf(s).getNextStartedActivity();
        assertEquals(TabbedActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(main.getBooleanExtra("guest", true));
        // Finishing signup also finishes the Login screen that opened it.
        assertTrue(l.isFinishing());
        assertEquals(e.id, prefs().getInt("session_expert_id", 0));
        assertEquals("7001234", new AesCipher().decrypt(Utils.getOwnLastErrorCode(app)));
        // tearDown removes only this test's expert, so the expert created by signup is removed
        // here.
        synchronized (d) {
            d.experts.remove(e);
        }
    }

    /** On a device the bank page calls the bridge on the WebView's own thread, not the main one. */
    @Test
    public void paidAnswerOnTheBridgeThreadEndsThePayment() throws Exception {
        // Pay is opened directly, with the extras that PayActivity would pass.
        final Pay pay = open(Pay.class, new Intent(app, Pay.class).putExtra("type", "signup0")
                .putExtra("tran_discp", "ثبت نام").putExtra("price", 150000));
        final Object bridge = shadowOf((WebView) pay.findViewById(R.id.web1)).getJavascriptInterface("droid");
        final Method print = bridge.getClass().getMethod("print", String.class);
        print.setAccessible(true);
        // A lambda cannot assign a local variable, so a one-element array carries any failure out
        // of the thread. The cause of the reflective wrapper is kept.
        final Throwable[] thrown = new Throwable[1];
        Thread bridgeThread = new Thread(() -> {
            try {
                print.invoke(bridge, "ok-SLIP7004");
            } catch (Exception e) {
                thrown[0] = e.getCause() != null ? e.getCause() : e;
            }
        });
        bridgeThread.start();
        // join makes sure the call has ended before thrown is checked.
        bridgeThread.join();
        assertNull(thrown[0]);
        TestServer.waitFor(pay::isFinishing);
        assertEquals(Pay.PAY_WAS_SUCCESS, shadowOf(pay).getResultCode());
        assertEquals("SLIP7004", shadowOf(pay).getResultIntent().getStringExtra("tran_bank_slip"));
    }

    @Test
    public void savedSlipResumesSignupAndARegisteredMobileIsRefused() {
        // A saved paid slip, with its description, price and the current time, makes Signup resume
        // with it instead of paying. commit writes it before Signup opens.
        app.getSharedPreferences("lasttran", 0).edit().putString("tran_bank_slip", "SLIP7003")
                .putString("tran_discp", "ثبت نام").putInt("tran_price", 150000)
                .putLong("date", System.currentTimeMillis()).commit();
        Signup s = open(Signup.class, new Intent(app, Signup.class));
        fillSignup(s, me.mobile, "7001234");
        // No payment activity starts because the saved slip is used.
        assertNull(shadowOf(s).getNextStartedActivityForResult());
        // Waits for the dialog naming the expert who already owns this mobile.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().contains(me.name));
        // The saved slip is cleared once it has been used.
        assertNull(app.getSharedPreferences("lasttran", 0).getString("tran_bank_slip", null));
        positive();
        // Confirming returns to the first page, with the error set on the mobile field.
        assertEquals(0, ((ViewFlipper) s.findViewById(R.id.viewFlipper)).getDisplayedChild());
        assertEquals("این شماره همراه از قبل ثبت شده است", error(s, R.id.inputlayoutMobile));
        assertFalse(s.isFinishing());
    }

    @Test
    public void judgeLoginRefusesAccessAndItsButtonsWorkAsWritten() {
        TabbedActivity guest = guestMain();
        drawer(guest, R.id.nav_login_judge);
        Login_Judge j = open(Login_Judge.class, shadowOf(guest).getNextStartedActivity());
        text(j, R.id.etMobile, me.mobile);
        text(j, R.id.etPassword, me.password);
        j.findViewById(R.id.bt_login).performClick();
        // A fixed one-second idle gives the refusal time to show. Afterwards, no session may exist
        // for the expert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("شما به این بخش دسترسی ندارید", ShadowToast.getTextOfLatestToast());
        assertFalse(hasSession(me.id));
        click(j, R.id.b_signup);
        assertEquals(Signup.class.getName(), shadowOf(j).getNextStartedActivity().getComponent().getClassName());
        click(j, R.id.tv_forgot);
        forgotDialog(me.mobile);
        TestServer.waitFor(() -> shadowOf(j).peekNextStartedActivity() != null);
        assertEquals(d.forgotCodes.get(me.mobile), shadowOf(j).getNextStartedActivity().getStringExtra("code"));
        // Unlike an accepted normal login, the guest button finishes only the judge screen and
        // leaves the guest main screen open.
        click(j, R.id.b_guest);
        assertTrue(j.isFinishing());
        assertFalse(guest.isFinishing());
        Intent main = shadowOf(j).getNextStartedActivity();
        assertEquals(TabbedActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("guest", false));
    }
}
