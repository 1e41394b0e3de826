/*
 * Robolectric tests drive the app's main tabbed screen and the screens reachable from it, against
 * a shared test server whose Data model each test reads and edits. Setup fixes the device id, so
 * view records planted with that same id count as this device's history. Helpers sign a cloned
 * expert in through the real Login screen, pick drawer or toolbar items and capture the intent
 * each one starts, then open that intent's activity so a test can follow a chain of screens. Edits
 * to the shared data are made inside blocks synchronized on it. Main-looper idling and
 * TestServer.waitFor let asynchronous loads finish before anything is asserted.
 */
package afb.expco.job.vakil;

import afb.expco.job.vakil.classes.BadgeDrawable;
import afb.expco.job.vakil.classes.ServiceHandler;
import afb.expco.job.vakil.classes.URLs;
import afb.expco.job.vakil.singin.Login;
import afb.expco.job.vakil.singin.Signup;
import afb.expco.job.vakil.singin.SplashActivity;
import afb.expco.job.vakil.test.AnimatedVector;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main screen and content: tabs, toolbar, drawer, home tab, news, pages, sharing, badge. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Static and never reset, so each signIn call in the same JVM gets a new expert id: 900, then
     * 901, and so on.
     */
    private static int seq = 0;
    /**
     * Refreshed in every setUp from the shared test server, so all tests see and change the same
     * data object.
     */
    private Data d;
    private Application app;

    @Before
    public void setUp() {
        d = TestServer.get().data;
        app = RuntimeEnvironment.getApplication();
        // Every Data.View planted by these tests uses this same device id, so the app treats those
        // views as this device's recently seen history.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-main");
    }

    /**
     * Advances the main looper's clock by ms and runs every task that falls due in that span;
     * tests use it to get past the two-second back window and to let layout settle.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Signs a new expert (a copy of seed expert 21) in on the Login screen, with unread messages. */
    private Data.Expert signIn(int unread) {
        // The new expert starts empty and is filled from seed expert 21, so it carries that
        // expert's profile and status fields and only its login details differ.
        Data.Expert me = new Data.Expert();
        synchronized (d) {
            try {
                // Reflection copies only public fields, because getFields returns just those; a
                // field that cannot be accessed turns into a test failure.
                for (Field f : Data.Expert.class.getFields()) f.set(me, f.get(d.expert(21)));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            // The first call gives id 900, mobile "91290" + "10900" = "9129010900" and password
            // "77900", so accounts never collide across tests.
            me.id = 900 + seq++;
            me.mobile = "91290" + (10000 + me.id);
            me.password = "77" + me.id;
            // Added to the shared experts list so that the server can find this account when the
            // Login screen submits it.
            d.experts.add(me);
            for (int n = 0; n < unread; n++) {
                Data.Message m = new Data.Message();
                // Each message takes its id from Data.nextId, worked out from the ids already in
                // the messages list, and is addressed to the new expert through receaver_id.
                m.message_id = Data.nextId(d.messages, x -> x.message_id);
                m.sender_id = 7;
                m.receaver_id = me.id;
                m.title = m.message = "پیام " + n;
                m.image = "";
                m.date_created = "1402/01/01";
                d.messages.add(m);
            }
        }
        // setup() runs the activity through create, start and resume, so its views exist before
        // the fields are filled and the button is clicked.
        final Login l = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) l.findViewById(R.id.etMobile)).setText(me.mobile);
        ((EditText) l.findViewById(R.id.etPassword)).setText(me.password);
        l.findViewById(R.id.bt_login).performClick();
        // The login request runs asynchronously; the Login screen finishing itself is the signal
        // that the request is done.
        TestServer.waitFor(l::isFinishing);
        // Pops the intent Login started, so later calls to getNextStartedActivity on other
        // activities do not see it; this fails if Login started nothing.
        assertEquals(TabbedActivity.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
        return me;
    }

    private static Menu drawerMenu(TabbedActivity t) {
        return ((NavigationView) t.findViewById(R.id.nav_view)).getMenu();
    }

    /** Picks a drawer item as the NavigationView does and returns the activity it starts. */
    private static Intent drawer(TabbedActivity t, int item) {
        // Calls the activity's listener directly with the menu item, just as the NavigationView
        // would when that row is tapped.
        t.onNavigationItemSelected(drawerMenu(t).findItem(item));
        // getNextStartedActivity removes the intent it returns, so each helper call consumes the
        // intent its own action produced.
        return shadowOf(t).getNextStartedActivity();
    }

    /** Taps a toolbar menu item and returns the activity it starts. */
    private static Intent toolbar(TabbedActivity t, int item) {
        ((Toolbar) t.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        // performIdentifierAction with flag 0 sends the item through the activity's menu
        // callbacks, the same way a tap on the toolbar does.
        return shadowOf(t).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> cls, Intent i) {
        // Checking the target first turns a wrong destination into a clear class-name mismatch
        // instead of a failure deep inside activity setup.
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    private static String fetch(String url) throws Exception {
        // Reads the URL directly, without any WebView, to check what the test server really serves
        // for a page.
        InputStream in = new URL(url).openStream();
        try {
            // The delimiter \A matches only at the start of input, so next() returns the whole
            // body as one token; an empty body makes next() throw.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            // The stream is closed in finally, even when the read fails.
            in.close();
        }
    }

    /**
     * Casts to TextView, so the id must name a text view inside v.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenShowsFourTabsAndLeavesOnlyOnASecondBackWithinTwoSeconds() {
        TabbedActivity t = TestServer.startApp();
        TabLayout tabs = (TabLayout) t.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        // Labels are checked in tab order, from positions 0 to 3, against each tab's custom view.
        String[] labels = {"وکیل", "جستجو", "ابزار", "اطلاعیه ها"};
        for (int i = 0; i < 4; i++)
            assertEquals(labels[i], ((TextView) tabs.getTabAt(i).getCustomView()).getText().toString());
        ViewPager pager = (ViewPager) t.findViewById(R.id.mviewpager);
        // Selecting tab 3 must move the pager to the same index, which shows that tabs and pages
        // are linked.
        tabs.getTabAt(3).select();
        assertEquals(3, pager.getCurrentItem());

        Intent random = toolbar(t, R.id.action_random);
        assertEquals(SearchFilterActivity.class.getName(), random.getComponent().getClassName());
        // The random action opens the search filter screen with the boolean extra "random" set to
        // true.
        assertTrue(random.getBooleanExtra("random", false));

        DrawerLayout drawer = (DrawerLayout) t.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // A back press while the drawer is open only closes the drawer, so no exit toast appears
        // yet.
        t.onBackPressed();
        assertNull(ShadowToast.getTextOfLatestToast());
        drawer.closeDrawer(GravityCompat.START, false);
        t.onBackPressed();
        // The first back press with the drawer closed shows the exit toast and leaves the activity
        // running.
        assertEquals("برای خروج دوباره کلیک کنید", ShadowToast.getTextOfLatestToast());
        assertFalse(t.isFinishing());
        // Waiting 2100 ms, just past two seconds, makes the next back press count as a fresh first
        // press rather than a second one.
        idle(2100);
        t.onBackPressed();
        assertFalse(t.isFinishing());
        // This second press comes right after the first one, within the window, so the activity
        // finishes.
        t.onBackPressed();
        assertTrue(t.isFinishing());
    }

    @Test
    public void drawerOfAGuestOffersLoginAndOfASignedInExpertShowsTheAccount() {
        TabbedActivity guest = TestServer.startApp();
        // With no stored session, startApp opens in guest mode: logout and shopping are hidden,
        // both login items show, and the messages action is hidden.
        assertTrue(guest.guest);
        Menu m = drawerMenu(guest);
        assertFalse(m.findItem(R.id.nav_logout).isVisible());
        assertFalse(m.findItem(R.id.nav_shopping).isVisible());
        assertTrue(m.findItem(R.id.nav_login).isVisible());
        assertTrue(m.findItem(R.id.nav_login_judge).isVisible());
        assertFalse(((Toolbar) guest.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_message).isVisible());
        View header = ((NavigationView) guest.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("کاربر مهمان", text(header, R.id.textView1));
        // The guest header hides the mobile field completely, and tapping the avatar shows a
        // dialog titled with the guest name instead of opening a profile.
        assertEquals(View.GONE, header.findViewById(R.id.tvmobile).getVisibility());
        header.findViewById(R.id.circleImageView).performClick();
        assertEquals("کاربر مهمان", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        assertEquals(Login.class.getName(), drawer(guest, R.id.nav_login).getComponent().getClassName());

        Data.Expert me = signIn(0);
        // Restarting after signIn picks up the saved session, so this instance is not a guest.
        TabbedActivity t = TestServer.startApp();
        assertFalse(t.guest);
        m = drawerMenu(t);
        assertTrue(m.findItem(R.id.nav_logout).isVisible());
        assertFalse(m.findItem(R.id.nav_login).isVisible());
        assertFalse(m.findItem(R.id.nav_login_judge).isVisible());
        assertTrue(((Toolbar) t.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_message).isVisible());
        View signedIn = ((NavigationView) t.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals(me.name + " " + me.family, text(signedIn, R.id.textView1));
        assertEquals(me.mobile, text(signedIn, R.id.tvmobile));
        ImageView picture = (ImageView) signedIn.findViewById(R.id.circleImageView);
        // Waits until the image loader has placed its own drawable, which shows that the profile
        // picture request finished, before tapping it to open the profile screen.
        TestServer.waitFor(() -> picture.getDrawable() != null && picture.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        picture.performClick();
        Intent profile = shadowOf(t).getNextStartedActivity();
        assertEquals("afb.expco.job.vakil.profile.Profile", profile.getComponent().getClassName());
    }

    @Test
    public void homeTabShowsVipsBannersRecentlySeenAndNewestMembersAndOpensThem() {
        // Counts the experts that are both confirmed and published; newest ends up as the last
        // such expert in list order, and vip as the first one with positive weight.
        int vipCount = 0, members = 0;
        Data.Expert vip = null, newest = null;
        synchronized (d) {
            for (Data.Expert e : d.experts)
                if (e.expert_confirmed > 0 && e.expert_publishing_status == 1) {
                    members++;
                    newest = e;
                    // vipCount++ == 0 holds only for the first weighted match, so later matches
                    // raise the count without replacing vip.
                    if (e.weight > 0 && vipCount++ == 0) vip = e;
                }
            // Plants views of expert 26 and of the VIP for this device; vip.id needs the seed data
            // to contain at least one weighted, published expert.
            for (int id : new int[]{26, vip.id}) {
                Data.View v = new Data.View();
                v.device_id = "dev-main";
                v.dest_id = id;
                v.time = System.currentTimeMillis();
                d.views.add(v);
            }
        }
        TabbedActivity t = TestServer.startApp();
        Expert_Fragment_Javadi home = t.expert_Fragment_javadi;
        View root = home.getView();
        LinearLayout vips = (LinearLayout) root.findViewById(R.id.ll_vip), general = (LinearLayout) root.findViewById(R.id.ll_general);
        RecyclerView seen = (RecyclerView) root.findViewById(R.id.recycler_view);
        final int vc = vipCount;
        // VIP rows come from an asynchronous load, so the test waits for exactly vipCount children
        // and for the loading layout to be hidden.
        TestServer.waitFor(() -> vips.getChildCount() == vc && root.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
        idle(100);
        assertEquals(vip.name + " " + vip.family, text(vips.getChildAt(0), R.id.title));
        // The VIP row shows the stored mobile with a "0" put in front.
        assertEquals("0" + vip.mobile, text(vips.getChildAt(0), R.id.tv_mobile));
        vips.getChildAt(0).performClick();
        assertEquals("jobvakil://www.company.example/proview/?id=" + vip.id, shadowOf(t).getNextStartedActivity().getDataString());

        root.findViewById(R.id.iv_advertise1).performClick();
        assertEquals("https://localhost/ads/1", shadowOf(t).getNextStartedActivity().getDataString());
        // The third advertising slot holds exactly one child view.
        assertEquals(1, ((ViewGroup) root.findViewById(R.id.ll_advertise3)).getChildCount());

        // The recently seen list has one row for each planted view, and both the adapter and the
        // fragment's totalItemCount agree on 2.
        assertEquals(2, seen.getAdapter().getItemCount());
        assertEquals(2, home.totalItemCount);
        View first = seen.getChildAt(0);
        assertEquals(vip.name + " " + vip.family, text(first, R.id.title));
        // A down and up pair sent at the centre of the first row goes through the list's touch
        // handling the same way a real tap would.
        float x = first.getLeft() + first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        seen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        seen.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        Intent view = shadowOf(t).getNextStartedActivity();
        assertEquals(View_Expert.class.getName(), view.getComponent().getClassName());
        assertEquals(vip.id, view.getIntExtra("dest_id", 0));

        // The general list shows at most 15 members; with 20 eligible it still has 15 rows, and
        // with 10 it has 10.
        assertEquals(Math.min(15, members), general.getChildCount());
        assertEquals(newest.name + " " + newest.family, text(general.getChildAt(0), R.id.name));
        general.getChildAt(0).performClick();
        assertEquals("jobvakil://www.company.example/view/?id=" + newest.id, shadowOf(t).getNextStartedActivity().getDataString());

        root.findViewById(R.id.tv_vip_all).performClick();
        Intent all = shadowOf(t).getNextStartedActivity();
        assertEquals(Show_Experts.class.getName(), all.getComponent().getClassName());
        assertEquals(URLs.vip_all, all.getStringExtra("url"));
        // View-all for VIPs passes the VIP list URL together with a serialized filter whose group
        // is 0.
        assertEquals(0, ((SearchFilterActivity.Filter) all.getSerializableExtra("filter")).group);
        root.findViewById(R.id.tv_general_all).performClick();
        assertEquals(URLs.show_experts, shadowOf(t).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void newsTabListsEachItemWithTitleTextDateAndIcon() {
        TabbedActivity t = TestServer.startApp();
        RecyclerView list = (RecyclerView) t.news_Fragment.getView().findViewById(R.id.recycler_view);
        // News loads asynchronously, so the test waits until the adapter holds one row for every
        // news item in the data.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == d.news.size());
        ((TabLayout) t.findViewById(R.id.tabs)).getTabAt(3).select();
        // Selecting the news tab and idling lets the list lay out its rows, which
        // findViewHolderForAdapterPosition needs.
        idle(100);
        // The last item in the data is expected at position 0, so the newest appended item shows
        // first.
        Data.News n = d.news.get(d.news.size() - 1);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(n.title, text(row, R.id.tvTitle));
        assertEquals(n.explan, text(row, R.id.tvExplan));
        assertEquals(n.date, text(row, R.id.tvDate));
        ImageView icon = (ImageView) row.findViewById(R.id.imageView1);
        TestServer.waitFor(() -> icon.getDrawable() != null && icon.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
    }

    @Test
    public void homeAndNewsShowTheirRowsOnceWhenTheirViewsAreMadeAgain() {
        // A planted view makes sure the home tab's recently seen list has at least one row.
        synchronized (d) {
            Data.View v = new Data.View();
            v.device_id = "dev-main";
            v.dest_id = 26;
            v.time = System.currentTimeMillis();
            d.views.add(v);
        }
        TabbedActivity t = TestServer.startApp();
        for (Fragment f : new Fragment[]{t.expert_Fragment_javadi, t.news_Fragment}) {
            TestServer.waitFor(() -> f.getView().findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
            int rows = ((RecyclerView) f.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount();
            assertTrue(rows > 0);
            // Detaching and then attaching with commitNow rebuilds each fragment's view at once;
            // the row count must stay the same, so reloading replaces rows rather than adding a
            // second copy.
            t.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
            t.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
            // The view is fetched again after attach because the old view no longer belongs to the
            // fragment.
            View again = f.getView();
            TestServer.waitFor(() -> again.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
            assertEquals(rows, ((RecyclerView) again.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        }
    }

    @Test
    public void rulesAndTariffsLoadTheirPagesFromTheDrawerAndFromSignup() throws Exception {
        TabbedActivity t = TestServer.startApp();
        RulesActivity rules = open(RulesActivity.class, drawer(t, R.id.nav_rules));
        String url = shadowOf((WebView) rules.findViewById(R.id.wv_rule)).getLastLoadedUrl();
        assertEquals(URLs.rules, url);
        // The served rules page must contain the stored rules.htm content.
        assertTrue(fetch(url).contains(d.pages.get("rules.htm")));

        PriceActivity prices = open(PriceActivity.class, drawer(t, R.id.nav_taerefe));
        url = shadowOf((WebView) prices.findViewById(R.id.wv_rule)).getLastLoadedUrl();
        assertEquals(URLs.taerefe_url, url);
        // The tariff page is checked for a fixed phrase instead of a stored page.
        assertTrue(fetch(url).contains("تغییر رشته"));

        Login login = open(Login.class, drawer(t, R.id.nav_login));
        login.findViewById(R.id.b_signup).performClick();
        Signup signup = open(Signup.class, shadowOf(login).getNextStartedActivity());
        // The Signup screen's bBack button leads to the rules screen, which loads the same rules
        // URL.
        signup.findViewById(R.id.bBack).performClick();
        rules = open(RulesActivity.class, shadowOf(signup).getNextStartedActivity());
        assertEquals(URLs.rules, shadowOf((WebView) rules.findViewById(R.id.wv_rule)).getLastLoadedUrl());
    }

    @Test
    public void aFailedRequestAnswersNothingRatherThanTheLastReply() throws Exception {
        // A first call gets a real reply, so a stale reply would be there to leak into the next
        // call.
        assertTrue(new ServiceHandler().makeServiceCall(URLs.rules, ServiceHandler.GET).contains(d.pages.get("rules.htm")));
        // Binding to port 0 and then closing gives a port with nothing listening; a request to it
        // has to fail and return null, not the earlier reply.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        assertNull(new ServiceHandler().makeServiceCall("https://localhost:" + closed.getLocalPort() + "/", ServiceHandler.GET));
    }

    @Test
    public void guideButtonsSwitchBetweenItsTwoPages() throws Exception {
        GuideActivity g = open(GuideActivity.class, drawer(TestServer.startApp(), R.id.nav_guide));
        WebView web = (WebView) g.findViewById(R.id.wv_rule);
        // The guide opens on its base page; the two buttons switch the same WebView between the
        // usage page and the base page.
        assertEquals(URLs.guide_base, shadowOf(web).getLastLoadedUrl());
        g.findViewById(R.id.bGuide2).performClick();
        assertEquals(URLs.guide_usage, shadowOf(web).getLastLoadedUrl());
        assertTrue(fetch(URLs.guide_usage).contains(d.pages.get("guide_usage.htm")));
        g.findViewById(R.id.bGuide1).performClick();
        assertEquals(URLs.guide_base, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void shareSendsTheTextWithTheDownloadLink() {
        TabbedActivity t = TestServer.startApp();
        Intent chooser = drawer(t, R.id.nav_share_app);
        // Sharing wraps an ACTION_SEND intent in a chooser, and its text must end with a newline
        // followed by the download link.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + URLs.app_download_link));
    }

    @Test
    public void socialIconsOpenTheirLinksOrToastWhenTheAppIsMissing() {
        TabbedActivity t = TestServer.startApp();
        View header = ((NavigationView) t.findViewById(R.id.nav_view)).getHeaderView(0);
        header.findViewById(R.id.whatsapp).performClick();
        // With the chat app's package absent, the icon only shows a toast and starts nothing.
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(t).getNextStartedActivity());
        PackageInfo wa = new PackageInfo();
        wa.packageName = "com.whatsapp";
        // Registering the package with the shadow package manager makes the app's installed check
        // pass, so the next tap starts a chat intent pinned to that package.
        shadowOf(app.getPackageManager()).installPackage(wa);
        header.findViewById(R.id.whatsapp).performClick();
        Intent chat = shadowOf(t).getNextStartedActivity();
        assertEquals("com.whatsapp", chat.getPackage());
        assertEquals("https://chat.whatsapp.com/EXAMPLE_INVITE_CODE", chat.getDataString());
        header.findViewById(R.id.telegram).performClick();
        assertEquals("https://t.me/joinchat/EXAMPLE_INVITE_CODE", shadowOf(t).getNextStartedActivity().getDataString());
    }

    @Test
    public void animatedScreenShowsItsAnimatedVector() {
        AnimatedVector a = open(AnimatedVector.class, toolbar(TestServer.startApp(), R.id.action_animated));
        Object drawable = ((ImageView) a.findViewById(R.id.iv_animated)).getDrawable();
        // The animated screen's image must hold the compat animated vector drawable.
        assertTrue(drawable instanceof AnimatedVectorDrawableCompat);
    }

    @Test
    public void unreadCountFromTheSessionCheckBadgesTheMessagesIconUntilItIsTapped() throws Exception {
        ComponentName launcher = new ComponentName("home.launcher", "home.launcher.Badges");
        // Registers a receiver for the badge action, so the device appears to have a launcher able
        // to receive badge updates.
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(launcher, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        signIn(2);
        TabbedActivity t = TestServer.startApp();
        // The session check passes the unread count to TabbedActivity as the messages_count extra,
        // here 2 for two planted messages.
        assertEquals(2, t.getIntent().getIntExtra("messages_count", 0));
        LayerDrawable icon = (LayerDrawable) ((Toolbar) t.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_message).getIcon();
        // count is private in BadgeDrawable, so it is read by reflection; it holds a String, which
        // is why it is compared with "2".
        Field count = BadgeDrawable.class.getDeclaredField("count");
        count.setAccessible(true);
        assertEquals("2", count.get(icon.findDrawableByLayerId(R.id.ic_badge)));
        assertEquals(2, launcherBadge());
        Intent messages = toolbar(t, R.id.action_message);
        assertEquals(Messages_Activity.class.getName(), messages.getComponent().getClassName());
        // The icon is fetched again from the menu, so the check sees the badge as it is after the
        // tap, when it must show "0" and the launcher badge must be 0.
        icon = (LayerDrawable) ((Toolbar) t.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_message).getIcon();
        assertEquals("0", count.get(icon.findDrawableByLayerId(R.id.ic_badge)));
        assertEquals(0, launcherBadge());
    }

    /** The count of the last badge broadcast to the launcher. */
    private int launcherBadge() {
        // Scans the broadcasts from newest to oldest and returns the badge_count of the latest
        // badge update; for example, a badge 2 followed by a badge 0 gives 0.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--)
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.get(i).getAction()))
                return sent.get(i).getIntExtra("badge_count", -1);
        // The result is -1 when no badge update was sent.
        return -1;
    }
}
