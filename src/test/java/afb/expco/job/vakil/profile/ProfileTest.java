/*
 * Drives the signed-in expert's own profile screens under Robolectric against the shared stub
 * server: tabs, publishing, contacts, abilities, images, base details, field change, support
 * tickets and the shop. signIn builds a fresh expert with one session, one contact, two abilities,
 * a confirmed image and a ticket, and writes matching login preferences. removeExpert deletes
 * those rows, plus any transactions, by expert id. open starts Profile while holding the Data
 * lock, so the server answers only after the first layout, then waits for the expert to load. pay
 * walks a payment through PayActivity and Pay's JavaScript bridge and hands each result back up to
 * the screen that asked for it.
 */
package afb.expco.job.vakil.profile;

import afb.expco.job.vakil.R;
import afb.expco.job.vakil.Shopping;
import afb.expco.job.vakil.TabbedActivity;
import afb.expco.job.vakil.TestServer;
import afb.expco.job.vakil.classes.Field;
import afb.expco.job.vakil.classes.Utils;
import afb.expco.job.vakil.gallery.GalleryActivity;
import afb.expco.job.vakil.pay.Pay;
import afb.expco.job.vakil.pay.PayActivity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.mikelau.croperino.CroperinoFileUtil;

import java.io.File;
import java.io.FileOutputStream;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Own profile: each job from the screens that open it, through the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Static, so each test in one run gets its own expert id: the first 860, the next 861.
     */
    private static int seq = 0;
    private Data d;
    private Data.Expert me;
    private Application app;

    /** A fresh signed-in expert of its own id, with a contact, two abilities, an image and a ticket. */
    @Before
    public void signIn() throws Exception {
        d = TestServer.get().data;
        app = RuntimeEnvironment.getApplication();
        // Matches the device_id on the session row made below.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-profile");
        // the bundled database, copied as SplashActivity does at the start
        File db = app.getDatabasePath("experts.db");
        // The databases directory may not exist yet. REPLACE_EXISTING lets each test copy over the
        // previous test's file.
        db.getParentFile().mkdirs();
        Files.copy(app.getAssets().open("experts.db"), db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        synchronized (d) {
            me = new Data.Expert();
            me.id = 860 + seq++;
            me.mobile = "9128600" + me.id;
            me.name = "علی";
            me.family = "رضایی";
            me.file_no = 2101;
            // The abilities below use qual ids derived from this field: field_code * 10 + n, so
            // 101 gives 1011 and 1012. changeOfFieldIsPaid checks the first switch by the same
            // rule.
            me.field_code = 101;
            me.city_id = 801;
            me.province_id = 8;
            me.date_start = "1392/06/10";
            me.location = "تهران";
            me.location_latlong = "35.75,51.41";
            me.explan = "";
            me.image = "e21.png";
            // Confirmed, so publishing is allowed unless a test clears this before opening.
            me.expert_confirmed = 1;
            d.experts.add(me);
            Data.Session s = new Data.Session();
            s.expert_id = me.id;
            s.mobile = me.mobile;
            s.device_id = "dev-profile";
            // The preferences written after the lock carry this same key, which is how the server
            // matches the app's requests to the session.
            s.key = "key" + me.id;
            d.sessions.add(s);
            Data.Contact c = new Data.Contact();
            c.contact_id = Data.nextId(d.contacts, x -> x.contact_id);
            c.expert_id = me.id;
            c.contact_name = "دفتر";
            c.contact_value = "2188776655";
            d.contacts.add(c);
            // Two ability rows, which become the ability tab's switches in the order added.
            for (int q : new int[]{1011, 1012}) {
                Data.Ability a = new Data.Ability();
                a.abilities_id = Data.nextId(d.abilities, x -> x.abilities_id);
                a.expert_id = me.id;
                a.qual_id = q;
                d.abilities.add(a);
            }
            Data.Image i = new Data.Image();
            i.image_id = Data.nextId(d.images, x -> x.image_id);
            i.expert_id = me.id;
            i.filename = "g21a.png";
            i.comment = "";
            // Confirmed, so it counts as a shown picture.
            i.image_confirmed = 1;
            d.images.add(i);
            Data.Support t = new Data.Support();
            t.support_id = Data.nextId(d.supports, x -> x.support_id);
            t.expert_id = me.id;
            t.subject = "پرداخت";
            t.message = "رسید ثبت نشده";
            t.date = "1402/05/05";
            d.supports.add(t);
        }
        // Tests replace session_key with another value to make the server refuse requests, and put
        // this key back to recover.
        app.getSharedPreferences("loginData", 0).edit().putInt("session_expert_id", me.id)
                .putString("session_mobile", me.mobile).putString("session_key", "key" + me.id).commit();
    }

    /** Takes the expert and all it made out of the server again, so other tests see the seed data. */
    @After
    public void removeExpert() {
        synchronized (d) {
            d.experts.remove(me);
            d.sessions.removeIf(x -> x.expert_id == me.id);
            d.contacts.removeIf(x -> x.expert_id == me.id);
            d.abilities.removeIf(x -> x.expert_id == me.id);
            d.images.removeIf(x -> x.expert_id == me.id);
            d.supports.removeIf(x -> x.expert_id == me.id);
            // Transactions are added by paid payments during a test, so they are removed here too.
            d.transactions.removeIf(x -> x.expert_id == me.id);
        }
    }

    private Profile open(int type, int page) {
        // The extras tell Profile the expert type and which tab to start on.
        return open(new Intent(app, Profile.class).putExtra("expert_type", type).putExtra("page", page));
    }

    private Profile open(Intent intent) {
        final Profile p;
        synchronized (d) { // the server answers after the first layout, as over a phone's network
            p = Robolectric.buildActivity(Profile.class, intent).setup().get();
        }
        // Profile sets expert once the server's reply is applied, so tests start on a loaded
        // screen.
        TestServer.waitFor(() -> p.expert != null);
        return p;
    }

    private static void positive() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Waits until the most recent dialog closes. A dialog must have been shown, or getLatestDialog
     * returns null.
     */
    private static void waitDialogs() {
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Runs the payment the caller started (PayActivity, or Pay straight away) and hands the result back.
     * answer null: the bank page as the server serves it; else the paid answer the test gives Pay's JS bridge.
     */
    private void pay(Activity caller, String answer) throws Exception {
        // The caller's request carries the request code, so the final result is delivered against
        // this intent.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        Intent payIntent = started.intent;
        PayActivity pa = null;
        // Screens that go through PayActivity first answer its confirmation dialog, which then
        // starts Pay for a result.
        if (payIntent.getComponent().getClassName().equals(PayActivity.class.getName())) {
            pa = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
            TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
            positive();
            payIntent = shadowOf(pa).getNextStartedActivityForResult().intent;
        }
        final Pay pay = Robolectric.buildActivity(Pay.class, payIntent).setup().get();
        WebView web = (WebView) pay.findViewById(R.id.web1);
        // The URL Pay loaded into its WebView: the stub server's bank page.
        String page = shadowOf(web).getLastLoadedUrl();
        if (answer == null) {
            // With no answer given, the page is fetched over the stub server. The "\\A" delimiter
            // makes the Scanner return the whole body as one token.
            InputStream in = new URL(page).openStream();
            answer = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
        }
        // The interface Pay registers under "droid". setAccessible lets the reflective call reach
        // print even when the bridge class is not public.
        Object bridge = shadowOf(web).getJavascriptInterface("droid");
        Method print = bridge.getClass().getMethod("print", String.class);
        print.setAccessible(true);
        print.invoke(bridge, answer);
        TestServer.waitFor(pay::isFinishing);
        if (pa != null) {
            // Results are passed up one step at a time: Pay's to PayActivity, then PayActivity's
            // to the caller under the caller's original intent.
            shadowOf(pa).receiveResult(payIntent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
            shadowOf(caller).receiveResult(started.intent, shadowOf(pa).getResultCode(), shadowOf(pa).getResultIntent());
        } else
            shadowOf(caller).receiveResult(payIntent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        // Runs the caller's result handling, which posts to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int transactions() {
        synchronized (d) {
            int n = 0;
            for (Data.Transaction t : d.transactions) if (t.expert_id == me.id) n++;
            return n;
        }
    }

    @Test
    public void drawerAndHeaderOpenTheProfileTabs() {
        me.expert_type = 1;
        Intent main = new Intent(app, TabbedActivity.class).putExtra("guest", false).putExtra("expert_type", 1)
                .putExtra("expert_confirmed", 1).putExtra("expert_publishing_status", 1);
        TabbedActivity t = Robolectric.buildActivity(TabbedActivity.class, main).setup().get();
        NavigationView nav = (NavigationView) t.findViewById(R.id.nav_view);
        // The drawer's profile entry opens six tabs, starting on the last tab for this expert
        // type.
        t.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_profile));
        Profile p = open(shadowOf(t).getNextStartedActivity());
        assertEquals(6, p.viewPager.getAdapter().getCount());
        assertEquals(5, p.viewPager.getCurrentItem());
        assertEquals("علی", p.profile_base.etName.getText().toString());
        assertTrue(p.profile_transactions.isAdded());
        // The header picture opens the same screen on tab 4.
        t.onClick(nav.getHeaderView(0).findViewById(R.id.circleImageView));
        p = open(shadowOf(t).getNextStartedActivity());
        assertEquals(4, p.viewPager.getCurrentItem());
    }

    @Test
    public void publishingIsPaidAndUnpublishingFree() throws Exception {
        Profile p = open(0, 0);
        p.profile_policy.switchPublishing.setChecked(true);
        // The bank page itself is not a paid answer: the switch turns back off and no transaction
        // is recorded.
        pay(p, null);
        assertFalse(p.profile_policy.switchPublishing.isChecked());
        assertEquals(0, me.expert_publishing_status);
        assertEquals(0, transactions());

        p.profile_policy.switchPublishing.setChecked(true);
        // A paid answer publishes the expert and records one transaction.
        pay(p, "ok-4711");
        TestServer.waitFor(() -> me.expert_publishing_status == 1);
        assertEquals(1, transactions());

        // Turning publishing off needs no payment step.
        p.profile_policy.switchPublishing.setChecked(false);
        TestServer.waitFor(() -> me.expert_publishing_status == 0);
    }

    @Test
    public void unconfirmedExpertCannotPublish() {
        me.expert_confirmed = 0;
        Profile p = open(0, 0);
        // An unconfirmed expert cannot touch the switch, and tv_publish shows instead.
        assertFalse(p.profile_policy.switchPublishing.isEnabled());
        assertEquals(View.VISIBLE, p.findViewById(R.id.tv_publish).getVisibility());
    }

    private Data.Contact serverContact(String value) {
        synchronized (d) {
            // Matches by value within the test expert's contacts; returns null if none is left.
            for (Data.Contact c : d.contacts) if (c.expert_id == me.id && c.contact_value.equals(value)) return c;
            return null;
        }
    }

    private static void fill(Dialog dg, String title, String value) {
        ((EditText) dg.findViewById(R.id.etTitle)).setText(title);
        ((EditText) dg.findViewById(R.id.etValue)).setText(value);
    }

    @Test
    public void contactsAreAddedWithTheirTypeAndDeleted() {
        final Profile p = open(0, 1);
        p.fab_mail.performClick();
        Dialog dg = ShadowDialog.getLatestDialog();
        fill(dg, "ایمیل", "me@example.com");
        dg.findViewById(R.id.bSave).performClick();
        // The mail button adds a contact of type 1 with the email icon as the second row.
        TestServer.waitFor(() -> p.profile_contact.contacts.size() == 2);
        assertEquals(1, serverContact("me@example.com").contact_type);
        View row = p.profile_contact.contacts.get(1);
        assertEquals(R.drawable.cls_contact_email,
                shadowOf(((ImageView) row.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());

        // Deleting the first row removes it on the server but only hides the row, so the list
        // keeps its size.
        p.profile_contact.contacts.get(0).findViewById(R.id.delete).performClick();
        positive();
        TestServer.waitFor(() -> serverContact("2188776655") == null);
        assertNotNull(serverContact("me@example.com"));
        TestServer.waitFor(() -> p.profile_contact.contacts.get(0).getVisibility() == View.GONE);
    }

    @Test
    public void contactDialogCancelSendsNothing() {
        Profile p = open(0, 1);
        p.fab_tel.performClick();
        Dialog dg = ShadowDialog.getLatestDialog();
        fill(dg, "همراه", "9351112233");
        // Cancel closes the dialog without a request, leaving only the seed contact.
        dg.findViewById(R.id.bCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dg.isShowing());
        assertNull(serverContact("9351112233"));
        assertEquals(1, p.profile_contact.contacts.size());
    }

    @Test
    public void refusedSessionChangesNothing() {
        // A key the server has no session for, so the add is refused.
        app.getSharedPreferences("loginData", 0).edit().putString("session_key", "stale").commit();
        final Profile p = open(0, 1);
        p.fab_tel.performClick();
        Dialog dg = ShadowDialog.getLatestDialog();
        fill(dg, "همراه", "9351112233");
        dg.findViewById(R.id.bSave).performClick();
        // The wait on the last dialog stands in for the refused reply before checking that nothing
        // changed.
        waitDialogs();
        assertNull(serverContact("9351112233"));
        assertEquals(1, p.profile_contact.contacts.size());
    }

    /** A delete the server refuses (expired session) keeps the row, of a loaded and of a newly added contact. */
    @Test
    public void refusedDeletesKeepTheContacts() {
        final Profile p = open(0, 1);
        p.fab_tel.performClick();
        Dialog dg = ShadowDialog.getLatestDialog();
        fill(dg, "همراه", "9351112233");
        dg.findViewById(R.id.bSave).performClick();
        TestServer.waitFor(() -> p.profile_contact.contacts.size() == 2);
        // Made stale only after the add succeeds, so one loaded and one newly added contact both
        // face a refused delete.
        app.getSharedPreferences("loginData", 0).edit().putString("session_key", "stale").commit();
        for (int i = 0; i < 2; i++) {
            p.profile_contact.contacts.get(i).findViewById(R.id.delete).performClick();
            positive();
            waitDialogs();
            // Lets delayed work after the reply run before checking that the row is still visible.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.VISIBLE, p.profile_contact.contacts.get(i).getVisibility());
            assertEquals("عملیات موفق نبود", ShadowToast.getTextOfLatestToast());
        }
        assertNotNull(serverContact("2188776655"));
        assertNotNull(serverContact("9351112233"));
    }

    /** Loads the server refuses (session gone, expert rejected meanwhile) end their loading overlays with the failure toast. */
    @Test
    public void refusedLoadsEndTheirLoading() {
        me.expert_type = 1;
        synchronized (d) {
            // Without a session, every load the screens start is refused.
            d.sessions.removeIf(x -> x.expert_id == me.id);
        }
        final Profile p = open(1, 3);
        TestServer.waitFor(() -> "عملیات موفق نبود".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, p.profile_transactions.ll_loading.getVisibility());

        ShadowToast.reset();
        // Started without an intent; its load fails too, yet the add button stays.
        final Profile_Support s = Robolectric.buildActivity(Profile_Support.class).setup().get();
        TestServer.waitFor(() -> "عملیات موفق نبود".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, s.ll_loading.getVisibility());
        assertEquals(View.VISIBLE, s.fab.getVisibility());

        ShadowToast.reset();
        synchronized (d) {
            // With the expert gone, the ability reload that follows an OK field change fails.
            d.experts.remove(me);
        }
        p.findViewById(R.id.changefield).performClick();
        // The field-change request is answered OK with no data, which makes the ability tab
        // reload.
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        TestServer.waitFor(() -> "عملیات موفق نبود".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, p.abilityFragment.loading.getVisibility());
    }

    @Test
    public void abilitySwitchesUpdateTheServer() {
        Profile p = open(0, 2);
        // The last ability row is the test expert's second one, added last in signIn, and
        // switches[1] is its switch.
        final Data.Ability a = d.abilities.get(d.abilities.size() - 1);
        p.abilityFragment.switches[1].setChecked(true);
        TestServer.waitFor(() -> a.abilities_value == 1);
        p.abilityFragment.switches[1].setChecked(false);
        TestServer.waitFor(() -> a.abilities_value == 0);
    }

    @Test
    public void transactionsAndBalanceAreShown() {
        me.expert_type = 1;
        me.weight = 3;
        // Credit 1500 is shown grouped as "1,500" on the VIP value.
        me.credit = 1500;
        synchronized (d) {
            Data.Transaction t = new Data.Transaction();
            t.id = Data.nextId(d.transactions, x -> x.id);
            t.expert_id = me.id;
            t.slip = "998877";
            t.price = 500000;
            t.discp = "اشتراک ویژه";
            t.date = "1402/01/01";
            d.transactions.add(t);
        }
        final Profile p = open(1, 3);
        TestServer.waitFor(() -> p.profile_transactions.ll_transactions.getChildCount() > 0);
        // The last row of the list holds the transaction added above.
        View row = p.profile_transactions.ll_transactions.getChildAt(p.profile_transactions.ll_transactions.getChildCount() - 1);
        assertEquals("998877", ((TextView) row.findViewById(R.id.tv_tran_bankslip)).getText().toString());
        assertEquals("1,500", ((TextView) p.findViewById(R.id.tv_vip_search_val)).getText().toString());
    }

    @Test
    public void amountsAreGroupedByTheirWholeDigits() {
        // Digits left of the point are grouped by threes and the fraction is kept, e.g. 12345678.0
        // gives "12,345,678" with no decimals.
        assertEquals("1,234.5", Utils.myDecimalFormat(1234.5));
        assertEquals("12,345,678", Utils.myDecimalFormat(12345678.0));
    }

    @Test
    public void emailOfADomainWithSeveralDotsIsValid() {
        assertTrue(Utils.isValidEmailAddress("ali@mail.example.ir"));
    }

    /** Writes a small picture where the picker / camera would leave it and answers the started request. */
    private void answerPicture(Activity a, File file) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private int images() {
        synchronized (d) {
            int n = 0;
            for (Data.Image i : d.images) if (i.expert_id == me.id) n++;
            return n;
        }
    }

    @Test
    public void gridImagesAreUploadedViewedAndDeleted() throws Exception {
        final Profile p = open(0, 3);
        final Profile_Images pi = p.profile_images;
        GridView grid = pi.grid;
        // With one picture, position 1 starts a picture request. After the upload the same
        // position opens the gallery with both pictures.
        grid.performItemClick(null, 1, 1);
        answerPicture(p, new File(app.getCacheDir(), "pick.png"));
        TestServer.waitFor(() -> pi.nodes.size() == 3);
        assertEquals(2, images());
        String file = pi.nodes.get(1).filename;
        // The uploaded file is stored on the server under the name the grid now shows.
        assertNotNull(d.files.get(file));

        grid.performItemClick(null, 1, 1);
        Intent gallery = shadowOf(p).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(2, gallery.getParcelableArrayListExtra("pics").size());

        // Builds the cell for position 0 and clicks its close button; confirming deletes that
        // picture on the server.
        View cell = pi.adapter.getView(0, null, grid);
        cell.findViewById(R.id.im_close).performClick();
        positive();
        TestServer.waitFor(() -> pi.nodes.size() == 2);
        assertEquals(1, images());
    }

    /**
     * The popup menu is a ListView in a PopupWindow. This clicks the item with the given id, or
     * nothing if no item has it.
     */
    private static void pickMenu(int id) {
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView l = (ListView) w.getContentView();
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            if (((MenuItem) l.getAdapter().getItem(i)).getItemId() == id) l.performItemClick(null, i, i);
    }

    @Test
    public void cameraPhotoGoesToTheProfileAfterTheGridWasUsed() throws Exception {
        final Profile p = open(0, 3);
        final Profile_Images pi = p.profile_images;
        // The grid's picture request is cancelled first, so the later camera answer must go to the
        // profile picture, not the grid.
        pi.grid.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult grid = shadowOf(p).getNextStartedActivityForResult();
        shadowOf(p).receiveResult(grid.intent, Activity.RESULT_CANCELED, null);

        pi.civ.performClick();
        pickMenu(R.id.action_loadcamera);
        // The camera writes to Croperino's temp file, so the picture is written there before the
        // request is answered.
        answerPicture(p, CroperinoFileUtil.getTempFile());
        TestServer.waitFor(() -> app.getSharedPreferences("loginData", 0).getString("expert_image", null) != null);
        assertEquals(me.image, app.getSharedPreferences("loginData", 0).getString("expert_image", null));
        // A profile picture does not add a grid image; the count stays at the seed's one.
        assertEquals(1, images());

        pi.civ.performClick();
        pickMenu(R.id.action_removephoto);
        // Removing the photo sets the server's image to blank_user.png.
        TestServer.waitFor(() -> me.image.equals("blank_user.png"));
    }

    @Test
    public void baseDetailsAreSaved() {
        final Profile p = open(0, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Profile_Base b = p.profile_base;
        b.etExplan.setText("وکیل پایه یک");
        b.tvDate.performClick();
        Dialog date = ShadowDialog.getLatestDialog();
        ((NumberPicker) date.findViewById(R.id.np_year)).setValue(1395);
        date.findViewById(R.id.bSubmit).performClick();
        b.sp_province.setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        b.placePicker.performClick();
        // With no app resolving the place-picker action, the click starts nothing and no location
        // is set.
        assertNull(b.locationlatlong);
        ResolveInfo picker = new ResolveInfo(); // a places app on the phone
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "places.app";
        picker.activityInfo.name = "places.app.Pick";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(PlacePicker.ACTION_PICK_PLACE), picker);
        b.placePicker.performClick();
        Intent place = shadowOf(p).getNextStartedActivityForResult().intent;
        shadowOf(p).receiveResult(place, Activity.RESULT_OK, new Intent().putExtra("latitude", 32.6).putExtra("longitude", 51.6));
        // Finishing with unsaved changes brings a prompt. Its Save sends the changes and keeps the
        // screen open.
        p.finish(); // unsaved changes: the prompt's Save sends them and stays
        positive();
        assertFalse(p.isFinishing());
        TestServer.waitFor(() -> "اطلاعات با موقیت ذخیره شد".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("وکیل پایه یک", me.explan);
        assertEquals("1395/06/10", me.date_start);
        assertEquals("32.6,51.6", me.location_latlong);
        assertEquals(401, me.city_id);
        // After the save the save menu item is hidden again.
        assertFalse(p.isOptionVisibled(R.id.action_save));
    }

    @Test
    public void unconfirmedExpertMustGiveNameFamilyAndFileNumber() {
        me.expert_confirmed = 0;
        Profile p = open(0, 0);
        // Name and file number are emptied while family keeps its value, so only the first two get
        // errors.
        p.profile_base.etName.setText("");
        p.profile_base.etFileno.setText("");
        shadowOf(p).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(p.profile_base.etName.getError());
        assertNull(p.profile_base.etFamily.getError());
        assertNotNull(p.profile_base.etFileno.getError());
        // The failed check moves the pager to tab 4, and the server keeps the old name.
        assertEquals(4, p.viewPager.getCurrentItem());
        assertEquals("علی", me.name);
    }

    @Test
    public void changeOfFieldIsPaid() throws Exception {
        Profile p = open(0, 2);
        p.findViewById(R.id.changefield).performClick();
        ShadowActivity.IntentForResult started = shadowOf(p).getNextStartedActivityForResult();
        ChangeFieldActivity c = Robolectric.buildActivity(ChangeFieldActivity.class, started.intent).setup().get();
        c.sp_field.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        c.sp_fieldgroup.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Checks that the sent field id is the one the field spinner shows after both selections.
        assertEquals(((Field) c.sp_field.getSelectedItem()).id, c.selectedFieldId); // the field shown is the one sent
        c.findViewById(R.id.bSave).performClick();
        // The bank page is not a paid answer: the field stays 101 and no transaction is recorded.
        pay(c, null);
        assertEquals("عملیات موفق نبود", ShadowToast.getTextOfLatestToast());
        assertEquals(101, me.field_code);
        assertEquals(0, transactions());

        app.getSharedPreferences("loginData", 0).edit().putString("session_key", "stale").commit();
        c.findViewById(R.id.bSave).performClick();
        // A paid answer with a stale session: the server refuses, so the screen stays open and the
        // field is unchanged.
        pay(c, "ok-5149"); // paid, but the server refuses the expired session
        waitDialogs();
        assertEquals("عملیات موفق نبود", ShadowToast.getTextOfLatestToast());
        assertFalse(c.isFinishing());
        assertEquals(101, me.field_code);
        app.getSharedPreferences("loginData", 0).edit().putString("session_key", "key" + me.id).commit();

        c.findViewById(R.id.bSave).performClick();
        pay(c, "ok-5150");
        // With the key restored, a paid answer changes the field and the screen finishes.
        TestServer.waitFor(c::isFinishing);
        assertEquals(c.selectedFieldId, me.field_code);
        shadowOf(p).receiveResult(started.intent, shadowOf(c).getResultCode(), null);
        // The ability tab reloads for the new field. Its first switch bears the name of qual
        // field_code * 10 + 1, e.g. field 102 would give qual 1021.
        TestServer.waitFor(() -> p.abilityFragment.switches != null
                && p.abilityFragment.switches[0].getText().toString().equals(d.qualName(me.field_code * 10 + 1)));
    }

    @Test
    public void supportTicketsAreListedOpenedAndAnswered() {
        Profile p = open(0, 0);
        p.findViewById(R.id.bSupport).performClick();
        final Profile_Support s = Robolectric.buildActivity(Profile_Support.class, shadowOf(p).getNextStartedActivity()).setup().get();
        // The list starts with the seed ticket; the add button's dialog sends a second.
        TestServer.waitFor(() -> s.supports != null && s.supports.size() == 1);
        s.fab.performClick();
        Dialog dg = ShadowDialog.getLatestDialog();
        fill(dg, "تایید", "پروفایل من کی تایید می شود؟");
        dg.findViewById(R.id.bSave).performClick();
        TestServer.waitFor(() -> s.supports.size() == 2);

        s.supports_view.get(1).findViewById(R.id.root).performClick();
        final ViewSupport v = Robolectric.buildActivity(ViewSupport.class, shadowOf(s).getNextStartedActivity()).setup().get();
        TestServer.waitFor(() -> v.loadingLayout.getVisibility() == View.GONE);
        final int shown = v.chat_layout.getChildCount();
        v.findViewById(R.id.bSave).performClick();
        // Save with an empty input adds nothing to the chat.
        assertEquals(shown, v.chat_layout.getChildCount());
        v.etValue.setText("پیگیری");
        v.findViewById(R.id.bSave).performClick();
        TestServer.waitFor(() -> v.chat_layout.getChildCount() == shown + 1);
        Data.Support reply = d.supports.get(d.supports.size() - 1);
        assertEquals("پیگیری", reply.message);
        // The reply is stored as a new support row whose parent is the ticket's id.
        assertEquals(s.supports.get(0).id, reply.parent_id);
    }

    @Test
    public void shopItemsArePaidBeforeTheProfileChanges() throws Exception {
        me.expert_type = 1;
        Profile p = open(1, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // For this expert type, the transactions tab shows the add button, which opens the shop.
        assertEquals(View.VISIBLE, p.fab_add.getVisibility());
        p.fab_add.performClick();
        final Shopping shop = Robolectric.buildActivity(Shopping.class, shadowOf(p).getNextStartedActivity()).setup().get();
        TestServer.waitFor(() -> ((GridView) shop.findViewById(R.id.gridView1)).getAdapter() != null
                && ((GridView) shop.findViewById(R.id.gridView1)).getAdapter().getCount() > 0);
        GridView grid = (GridView) shop.findViewById(R.id.gridView1);
        grid.performItemClick(null, 0, 0);
        pay(shop, null);
        // The bank page is not a paid answer, so nothing is bought and no transaction is recorded.
        assertEquals(0, me.weight);
        assertEquals(0, transactions());

        grid.performItemClick(null, 0, 0);
        pay(shop, "ok-6001");
        TestServer.waitFor(() -> "عملیات خرید تکمیل شد و پروفایل شما با موفقیت بروزرسانی گردید".equals(ShadowToast.getTextOfLatestToast()));
        // A paid answer raises the weight by one, shown with the success toast.
        assertEquals(1, me.weight);
    }
}
