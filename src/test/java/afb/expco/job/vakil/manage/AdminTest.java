/*
 * Drives the app's messaging and administration screens under Robolectric against the shared stub
 * server data. Each test checks both what the screens show and which rows the server holds
 * afterwards. setUp snapshots six of the server's lists and tearDown trims each back to its
 * snapshot, so tests can add experts, sessions, messages, images and tickets freely. Helpers copy
 * a seed expert, plant a session with matching login preferences, start activities, and drive
 * rows, long presses and dialog buttons. Tests wait on server replies with TestServer.waitFor and
 * advance the paused main looper with idle, so each assert follows the server's answer rather than
 * the click.
 */
package afb.expco.job.vakil.manage;

import afb.expco.job.vakil.Messages_Activity;
import afb.expco.job.vakil.R;
import afb.expco.job.vakil.SearchFilterActivity;
import afb.expco.job.vakil.Show_Experts;
import afb.expco.job.vakil.TabbedActivity;
import afb.expco.job.vakil.TestServer;
import afb.expco.job.vakil.View_Expert;
import afb.expco.job.vakil.classes.URLs;
import afb.expco.job.vakil.profile.ViewSupport;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages and administration: each job from the screen that opens it, through the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {
    /**
     * Expert id used for every admin action and as the sender of the inbox message. Signed in as
     * this id, the header picture opens Manage and profiles show the message button; another
     * expert gets neither (adminEntriesStayHiddenForOthers).
     */
    private static final int ADMIN = 7;
    /**
     * Static, so it keeps counting across the tests in one run and new expert ids keep moving past
     * those already used.
     */
    private static int seq = 0;
    private Data d;
    private Application app;
    /**
     * Parallel to saved: saved.get(i) is the copy of lists.get(i) taken in setUp, so tearDown
     * pairs them by index.
     */
    private List<List<?>> lists;
    private final List<List<?>> saved = new ArrayList<List<?>>();

    @Before
    public void setUp() {
        d = TestServer.get().data;
        app = RuntimeEnvironment.getApplication();
        // Matches the device_id that signIn writes into each session row.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-admin");
        // The stub server works on the same Data from its own thread, so every read or write of
        // its lists holds this lock.
        synchronized (d) {
            lists = Arrays.<List<?>>asList(d.experts, d.sessions, d.views, d.images, d.messages, d.supports);
            // The copies hold the rows present before the test. retainAll in tearDown drops every
            // element absent from its copy.
            for (List<?> l : lists) saved.add(new ArrayList<Object>(l));
        }
    }

    /**
     * Lets image loads under way end on this test's clock (Picasso delays its deliveries on it, and
     * the next test's clock starts again), then takes out the rows the test added.
     */
    @After
    public void tearDown() throws Exception {
        // The sleeps give background threads time to post their results, and idle runs those posts
        // on the paused main looper before the clock resets.
        Thread.sleep(300);
        idle(500);
        Thread.sleep(100);
        synchronized (d) {
            // Only added rows go. Rows edited in place, such as a message's read flag, keep their
            // edits.
            for (int i = 0; i < lists.size(); i++) lists.get(i).retainAll(saved.get(i));
        }
    }

    /** A new published expert (a copy of seed expert 21 under its own id and name). */
    private Data.Expert expert(int confirmed) throws Exception {
        synchronized (d) {
            Data.Expert e = new Data.Expert();
            // Reflection copies every public field of seed expert 21, so the new row carries 21's
            // values. This includes the family name the tests expect after the new name.
            for (java.lang.reflect.Field f : Data.Expert.class.getFields()) f.set(e, f.get(d.expert(21)));
            // Takes 940 plus the counter and advances until no expert holds the id. For example,
            // if 940 is taken and 941 free on the first call, the id is 941 and seq ends at 2.
            do e.id = 940 + seq++; while (d.expert(e.id) != null);
            // Derived from the id so each test expert has its own mobile, e.g. id 941 gives
            // "9129400941".
            e.mobile = "9129400" + e.id;
            e.name = "آزمون" + e.id;
            // A value below 1 puts the expert in the review list that unconfirmedExperts reads; 1
            // leaves it out.
            e.expert_confirmed = confirmed;
            d.experts.add(e);
            return e;
        }
    }

    /** Signs the expert in on this device, as login leaves the session. */
    private void signIn(int id) {
        synchronized (d) {
            Data.Session s = new Data.Session();
            s.expert_id = id;
            s.mobile = d.expert(id).mobile;
            s.device_id = "dev-admin";
            s.key = "key-admin" + id;
            d.sessions.add(s);
            // The key and mobile equal the session row's, so the server matches the app's requests
            // to it. commit writes synchronously, so the activity started next already reads them.
            app.getSharedPreferences("loginData", 0).edit().putInt("session_expert_id", id)
                    .putString("session_mobile", s.mobile).putString("session_key", s.key).commit();
        }
    }

    private static <T extends Activity> T start(Class<T> c, Intent i) {
        // setup runs the activity through create, start, resume and into a visible window before
        // returning it.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private TabbedActivity main() {
        // The extras present the user to TabbedActivity as a signed-in, confirmed, published
        // member.
        return start(TabbedActivity.class, new Intent(app, TabbedActivity.class).putExtra("guest", false)
                .putExtra("expert_confirmed", 1).putExtra("expert_publishing_status", 1));
    }

    private static void idle(long ms) {
        // The main looper is paused, so posted and delayed work runs only when this advances the
        // clock by the given span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The row view at an adapter position, after the list has laid it out. */
    private static View row(RecyclerView rv, int pos) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out. Scrolling
        // and then idling lays the row out first.
        rv.scrollToPosition(pos);
        idle(100);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A finger held on the row until it counts as a long press. */
    private static void longPress(RecyclerView rv, int pos) {
        View r = row(rv, pos);
        // The row's left and top are relative to the RecyclerView, so this is the row's centre in
        // the coordinates the list's touch events use.
        float x = r.getLeft() + r.getWidth() / 2f, y = r.getTop() + r.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A second of clock passes the long-press timeout while the finger is down, so the long
        // click fires before the up. The up reuses the down time so both belong to one gesture.
        idle(1000);
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    /**
     * Clicks the positive button of the most recent dialog, which must be a MaterialDialog or the
     * cast fails.
     */
    private static void positive() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static <T extends Fragment> T fragment(AppCompatActivity a, Class<T> c) {
        // Returns the first attached fragment of the class. With none, it fails with the class
        // name.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return c.cast(f);
        throw new AssertionError(c.getName());
    }

    /** The ids the server's review lists hold, in its order. */
    private List<Integer> unconfirmedExperts() {
        List<Integer> l = new ArrayList<Integer>();
        synchronized (d) {
            // A value below 1 means awaiting review. Tests use an id's index here as its adapter
            // position, so this relies on the screen listing rows in d.experts order.
            for (Data.Expert e : d.experts) if (e.expert_confirmed < 1) l.add(e.id);
        }
        return l;
    }

    private List<Integer> unconfirmedImages() {
        List<Integer> l = new ArrayList<Integer>();
        synchronized (d) {
            // Images awaiting review are exactly those with image_confirmed equal to 0.
            for (Data.Image i : d.images) if (i.image_confirmed == 0) l.add(i.image_id);
        }
        return l;
    }

    private View_Expert profile(int id) {
        final View_Expert v = start(View_Expert.class, new Intent(app, View_Expert.class).putExtra("dest_id", id));
        // Waits until the name is filled in or the activity finishes; finishing is how a profile
        // the server no longer knows ends.
        TestServer.waitFor(() -> v.isFinishing() || !text(v, R.id.tv_name).isEmpty());
        return v;
    }

    @Test
    public void inboxShowsTitleTextAndDateOrTheEmptyText() throws Exception {
        Data.Expert e = expert(1);
        Data.Message m = new Data.Message();
        synchronized (d) {
            // nextId gives an id not yet used among the messages.
            m.message_id = Data.nextId(d.messages, x -> x.message_id);
            m.sender_id = ADMIN;
            m.receaver_id = e.id;
            m.title = "خوش آمدید";
            m.message = "پروفایل شما تایید شد";
            m.date_created = "1402/09/09";
            d.messages.add(m);
        }
        signIn(e.id);
        TabbedActivity t = main();
        shadowOf(t).clickMenuItem(R.id.action_message);
        final Messages_Activity a = start(Messages_Activity.class, shadowOf(t).getNextStartedActivity());
        final RecyclerView rv = (RecyclerView) a.findViewById(R.id.recycler_view);
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        View r = row(rv, 0);
        assertEquals("خوش آمدید", text(r, R.id.tvTitle));
        assertEquals("پروفایل شما تایید شد", text(r, R.id.tvExplan));
        assertEquals("1402/09/09", text(r, R.id.tvDate));
        // Opening the inbox marks the server's row as read.
        assertTrue(m.read);
        assertEquals(View.GONE, a.findViewById(R.id.loadingLayout).getVisibility());

        // A second new expert with no messages: once loading hides, the empty-list text must show.
        signIn(expert(1).id);
        final Messages_Activity empty = start(Messages_Activity.class, new Intent(app, Messages_Activity.class));
        TestServer.waitFor(() -> empty.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.textView1).getVisibility());
    }

    @Test
    public void adminSendsAMessageFromTheProfile() throws Exception {
        Data.Expert e = expert(1);
        signIn(ADMIN);
        View_Expert v = profile(e.id);
        v.findViewById(R.id.bMessage).performClick();
        // The message button starts the admin's message list for this expert; the same intent is
        // reused to reopen it.
        Intent open = shadowOf(v).getNextStartedActivity();
        final Messages list = start(Messages.class, open);
        TestServer.waitFor(() -> list.findViewById(R.id.fab_add).getVisibility() == View.VISIBLE);
        // textView1 is the empty-list text: the new expert has no messages yet.
        assertEquals(View.VISIBLE, list.findViewById(R.id.textView1).getVisibility());

        list.findViewById(R.id.fab_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etValue)).setText("مدارک خود را بفرستید");
        dialog.findViewById(R.id.bSave).performClick();
        // After Save, the latest dialog is the loading dialog. Waiting for it to close waits for
        // the server's reply.
        final Dialog loading = ShadowDialog.getLatestDialog();
        TestServer.waitFor(() -> !loading.isShowing());
        idle(200);
        assertFalse(dialog.isShowing());

        // A fresh screen from the same intent reloads the list, which now holds the sent message
        // dated with Data.today().
        final Messages again = start(Messages.class, open);
        final RecyclerView rv = (RecyclerView) again.findViewById(R.id.recycler_view);
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("مدارک خود را بفرستید", text(row(rv, 0), R.id.tvExplan));
        assertEquals(Data.today(), text(row(rv, 0), R.id.tvDate));
    }

    @Test
    public void adminEntriesStayHiddenForOthers() throws Exception {
        Data.Expert e = expert(1);
        signIn(e.id);
        TabbedActivity t = main();
        NavigationView nav = (NavigationView) t.findViewById(R.id.nav_view);
        // For a non-admin, a long press on the header picture starts nothing.
        nav.getHeaderView(0).findViewById(R.id.circleImageView).performLongClick();
        assertNull(shadowOf(t).getNextStartedActivity());
        assertEquals(View.GONE, profile(21).findViewById(R.id.bMessage).getVisibility());
    }

    @Test
    public void adminsLongPressOnThePictureOpensManageAlone() {
        signIn(ADMIN);
        TabbedActivity t = main();
        View picture = ((NavigationView) t.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.circleImageView);
        long time = SystemClock.uptimeMillis();
        // Real touch events instead of performLongClick, so both the long-press and the click
        // paths run.
        picture.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(1000);
        picture.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle(100);
        assertEquals(Manage.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
        // A second started activity would mean the release also fired a click action; none must
        // follow Manage.
        assertNull(shadowOf(t).getNextStartedActivity());
    }

    @Test
    public void acceptAndRejectNewExperts() throws Exception {
        final Data.Expert ok = expert(0), bad = expert(0);
        signIn(ADMIN);
        TabbedActivity t = main();
        NavigationView nav = (NavigationView) t.findViewById(R.id.nav_view);
        nav.getHeaderView(0).findViewById(R.id.circleImageView).performLongClick();
        Manage m = start(Manage.class, shadowOf(t).getNextStartedActivity());
        final Experts f = fragment(m, Experts.class);
        final RecyclerView rv = (RecyclerView) f.getView().findViewById(R.id.recycler_view);
        // Row positions are indexes into this snapshot, taken once both new experts are on the
        // server.
        final List<Integer> before = unconfirmedExperts();
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == before.size());
        assertEquals("آزمون" + ok.id + " رضایی", text(row(rv, before.indexOf(ok.id)), R.id.title));

        longPress(rv, before.indexOf(ok.id));
        // The selection counter shows one row picked.
        assertEquals("1", text(f.getView(), R.id.count));
        f.getView().findViewById(R.id.accept).performClick();
        positive();
        // The accepted expert leaves the list and its row is now confirmed.
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == before.size() - 1);
        assertEquals(1, ok.expert_confirmed);

        // The position is recomputed, because the accepted expert left the review list and rows
        // after it moved up.
        longPress(rv, unconfirmedExperts().indexOf(bad.id));
        ((EditText) f.getView().findViewById(R.id.editText1)).setText("مدارک ناقص");
        f.getView().findViewById(R.id.reject).performClick();
        positive();
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == before.size() - 2);
        assertNull(d.expert(bad.id));
        // The rejected expert's row is deleted, and the typed reason is stored under its id.
        assertEquals("مدارک ناقص", d.rejections.get(bad.id));

        // the accepted expert now heads the newest members; the rejected one's profile closes
        Intent newest = new Intent(app, Show_Experts.class).putExtra("url", URLs.show_experts)
                .putExtra("filter", new SearchFilterActivity.Filter());
        // An empty filter on the experts URL lists newest members first.
        Show_Experts s = start(Show_Experts.class, newest);
        final RecyclerView found = (RecyclerView) s.findViewById(R.id.recycler_view);
        TestServer.waitFor(() -> found.getAdapter().getItemCount() > 0);
        assertEquals("آزمون" + ok.id + " رضایی", text(row(found, 0), R.id.name));
        // The rejected expert is gone from the server, so its profile finishes instead of showing.
        assertTrue(profile(bad.id).isFinishing());
    }

    @Test
    public void acceptAndRejectPhotos() throws Exception {
        Data.Expert e = expert(1);
        final Data.Image ok = new Data.Image(), bad = new Data.Image();
        synchronized (d) {
            for (Data.Image i : new Data.Image[]{ok, bad}) {
                i.image_id = Data.nextId(d.images, x -> x.image_id);
                i.expert_id = e.id;
                // Both photos are new rows of the test expert. The test then finds both in the
                // review list.
                i.filename = "g" + i.image_id + ".png";
                i.comment = "";
                d.images.add(i);
            }
        }
        signIn(ADMIN);
        Manage m = start(Manage.class, new Intent(app, Manage.class));
        final Photos f = fragment(m, Photos.class);
        final RecyclerView rv = (RecyclerView) f.getView().findViewById(R.id.recycler_view);
        final List<Integer> before = unconfirmedImages();
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == before.size());

        // The photo is first accepted and then rejected, each followed by waiting for the list to
        // shrink by one.
        longPress(rv, before.indexOf(ok.image_id));
        f.getView().findViewById(R.id.accept).performClick();
        positive();
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == before.size() - 1);
        longPress(rv, unconfirmedImages().indexOf(bad.image_id));
        f.getView().findViewById(R.id.reject).performClick();
        positive();
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == before.size() - 2);
        assertEquals(1, ok.image_confirmed);
        // Acceptance confirms the row in place; rejection deletes it.
        assertFalse(d.images.contains(bad));

        // the profile shows its picture and the accepted photo
        ViewPager pager = (ViewPager) profile(e.id).findViewById(R.id.viewpager);
        // Two pages: the profile picture copied from expert 21 and the accepted photo. The
        // rejected photo does not appear.
        assertEquals(2, pager.getAdapter().getCount());
    }

    /** The server no longer knows the admin's session and answers the lists with an error: their loading layers go. */
    @Test
    public void errorRepliesTakeTheLoadingLayersDown() {
        signIn(ADMIN);
        synchronized (d) {
            // Without the admin's session the server answers the list requests with errors.
            d.sessions.removeIf(s -> s.key.equals("key-admin" + ADMIN));
        }
        Manage m = start(Manage.class, new Intent(app, Manage.class));
        final Experts experts = fragment(m, Experts.class);
        final Photos photos = fragment(m, Photos.class);
        // Passes only when both tabs hide their loading layers after the error replies.
        TestServer.waitFor(() -> experts.loadinglayout.getVisibility() == View.GONE
                && photos.loadinglayout.getVisibility() == View.GONE);
    }

    @Test
    public void answerAndCloseATicket() throws Exception {
        Data.Expert e = expert(1);
        final Data.Support t = new Data.Support();
        synchronized (d) {
            t.support_id = Data.nextId(d.supports, x -> x.support_id);
            t.expert_id = e.id;
            t.subject = "پرداخت";
            t.message = "رسید ثبت نشده";
            t.date = "1402/05/05";
            d.supports.add(t);
        }
        signIn(ADMIN);
        final ViewSupport v = openTicket(t);
        // For an open ticket the admin sees the close button.
        assertEquals(View.VISIBLE, v.findViewById(R.id.bFinish).getVisibility());
        ((EditText) v.findViewById(R.id.etValue)).setText("بررسی می شود");
        v.findViewById(R.id.bSave).performClick();
        // Answering marks the ticket checked as 1 and clears the input.
        TestServer.waitFor(() -> t.checked == 1 && ((EditText) v.findViewById(R.id.etValue)).getText().length() == 0);
        v.findViewById(R.id.bFinish).performClick();
        // Closing hides the reply box and sets checked to 2.
        TestServer.waitFor(() -> v.findViewById(R.id.relativeLayout1).getVisibility() == View.GONE);
        assertEquals(2, t.checked);

        // opened again from the list, the closed ticket offers no reply box
        ViewSupport closed = openTicket(t);
        assertEquals(View.GONE, closed.findViewById(R.id.relativeLayout1).getVisibility());
        assertEquals(View.GONE, closed.findViewById(R.id.bFinish).getVisibility());
    }

    /** The admin screen's support tab, then the ticket's row. */
    private ViewSupport openTicket(final Data.Support t) {
        Manage m = start(Manage.class, new Intent(app, Manage.class));
        final View list = fragment(m, Supports.class).getView();
        // Each ticket row carries the support_id as its view id, so the wait ends once the
        // ticket's row is built.
        TestServer.waitFor(() -> list.findViewById(t.support_id) != null);
        // The click goes to the row's inner root view, which starts ViewSupport.
        list.findViewById(t.support_id).findViewById(R.id.root).performClick();
        final ViewSupport v = start(ViewSupport.class, shadowOf(m).getNextStartedActivity());
        TestServer.waitFor(() -> v.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
        return v;
    }
}
