/*
 * Tests the tools grid on the main screen, the gate that stops guests on tools that need a login,
 * the currency and gold rates pages, and the push message that marks the reference tables for
 * reloading. Screens are reached by starting the splash with start and building each intent it
 * produces with open. Tests that change the server's shared data restore it in finally while
 * holding a lock on that data. Every wait goes through until, which also moves the main looper's
 * clock forward. page plays the part of the WebView, because Robolectric neither renders pages nor
 * runs a find.
 */
package afb.expco.job.vakil;

import afb.expco.job.vakil.singin.Login;
import afb.expco.job.vakil.singin.SplashActivity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tools tab, its guest gate, currency and gold pages, push-triggered refresh of the reference tables. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    /**
     * The toast text the gold page is expected to show when the server lists no gold rates.
     */
    private static final String BUSY = "سرور بسیار شلوغ و یا درحال بروزرسانی قیمت هاست لطفا با زدن کلید رفرش مجددا بارگذاری نمایید";
    private Data d;
    private Application app;

    @Before
    public void setUp() {
        d = TestServer.get().data;
        app = RuntimeEnvironment.getApplication();
        // Gives every test in this class the same device id for the app to read.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-tools");
    }

    /** Waits for cond while the main looper's clock runs (the splash posts delayed steps). */
    private static void until(BooleanSupplier cond) {
        TestServer.waitFor(() -> {
            // Moving the clock 50 ms per check, rather than only idling, lets delayed steps come
            // due. TestServer.waitFor still caps the whole wait at 30 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return cond.getAsBoolean();
        });
    }

    private static <T extends Activity> T open(Class<T> cls, Intent i) {
        // A wrong intent fails here with both class names, before any activity is built.
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Starts the app at the splash, passes the what's-new dialog and returns the screen the splash starts. */
    private static Intent start() {
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits for the first MaterialDialog to appear. Its negative button dismisses it so the
        // splash can continue.
        until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // peek leaves the intent in the queue and get then removes it, so later checks on the
        // splash see only newer starts.
        until(() -> shadowOf(s).peekNextStartedActivity() != null);
        return shadowOf(s).getNextStartedActivity();
    }

    /** The tools tab's grid once it shows every tool the server lists. */
    private GridView grid(TabbedActivity t) {
        // The adapter fills only after the server replies, so the wait compares its count with the
        // size of the server's tool list. A count that never matches fails after 30 s.
        until(() -> t.tools_Fragment.grid.getAdapter() != null && t.tools_Fragment.grid.getAdapter().getCount() == d.tools.size());
        return t.tools_Fragment.grid;
    }

    private static int position(GridView g, String caption) {
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            // A fresh cell is built for each position and matched by its caption text. If two
            // tiles share a caption, the first position is returned.
            View cell = g.getAdapter().getView(i, null, g);
            if (caption.equals(((TextView) cell.findViewById(R.id.textView1)).getText().toString())) return i;
        }
        throw new AssertionError("no tile " + caption);
    }

    private static View tile(GridView g, String caption) {
        return g.getAdapter().getView(position(g, caption), null, g);
    }

    /** Taps the tile of a tool and returns the activity it starts. */
    private static Intent tap(TabbedActivity t, GridView g, String caption) {
        int i = position(g, caption);
        // The grid's item listener receives the cell, its position and an id equal to the
        // position. The started intent is then taken from the main screen.
        g.performItemClick(g.getAdapter().getView(i, null, g), i, i);
        return shadowOf(t).getNextStartedActivity();
    }

    private Data.Tool tool(String pkg) {
        // Tools are found by package, and an unknown package fails the test with the package as
        // the message.
        for (Data.Tool x : d.tools) if (x.pkg.equals(pkg)) return x;
        throw new AssertionError(pkg);
    }

    private static Data.Tool newTool(String caption, String pkg) {
        Data.Tool x = new Data.Tool();
        x.caption = caption;
        x.pkg = pkg;
        // A tool added by a test gets a link under localhost built from its package, and a fixed
        // image name.
        x.directlink = "https://localhost/tools/" + pkg;
        x.image = "tool_money.png";
        return x;
    }

    @Test
    public void toolsTabOpensEachToolByItsPackage() {
        String x = ExchangeActivity.class.getName();
        // Each row holds the tool's package, the activity class its tile must start, and the
        // expected type extra. The money and gold tools open the same rates page and differ only
        // by type, 1 or 2.
        String[][] builtIn = {{"afb.expco.com.takhir.tadie", "afb.expco.takhir.tadie.Main", "0"}, {"afb.expco.com", "afb.expco.com.Main", "0"},
                {"afb.expco.mohandes", "afb.expco.mohandes.Main", "0"}, {"afb.expco.bongah", "afb.expco.bongah.MainActivity", "0"},
                {"afb.expco.ejare", "afb.expco.ejare.Main", "0"}, {"afb.expco.vakil", "afb.expco.vakil.Main", "0"},
                {"afb.expco.tambr", "afb.expco.tambr.Main", "0"}, {"afb.expco.davar", "afb.expco.davar.Main", "0"},
                {"afb.expco.money", x, "1"}, {"afb.expco.gold", x, "2"}};
        ComponentName notes = new ComponentName("org.example.notes", "org.example.notes.Start");
        // Registers a launcher activity under a package outside the app, so the package manager
        // reports that package as launchable.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(notes);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(notes, launcher);
        // One added tool's package is installed and the other is not, which covers both paths for
        // tools outside the built-in list.
        Data.Tool installed = newTool("یادداشت", notes.getPackageName()), web = newTool("سامانه", "org.example.web");
        synchronized (d) {
            d.tools.add(installed);
            d.tools.add(web);
        }
        try {
            TabbedActivity t = open(TabbedActivity.class, start());
            GridView g = grid(t);
            for (String[] b : builtIn) {
                Intent i = tap(t, g, tool(b[0]).caption);
                // The package is used as the assertion message, so a failure names the tool.
                assertEquals(b[0], b[1], i.getComponent().getClassName());
                assertEquals(b[0], Integer.parseInt(b[2]), i.getIntExtra("type", 0));
                // disallow must be true exactly when the tool's needlogin is 1, because start
                // leaves the main screen as a guest.
                assertEquals(b[0], tool(b[0]).needlogin == 1, i.getBooleanExtra("disallow", false));
            }
            // An installed package opens its launcher activity. A package that is not installed
            // opens the tool's direct link as a VIEW intent.
            assertEquals(notes, tap(t, g, installed.caption).getComponent());
            Intent link = tap(t, g, web.caption);
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(web.directlink, link.getDataString());
        } finally {
            synchronized (d) {
                d.tools.remove(installed);
                d.tools.remove(web);
            }
        }
    }

    @Test
    public void guestIsGatedOnLoginToolAndSignedInUserIsNot() {
        Intent first = start();
        assertTrue(first.getBooleanExtra("guest", false));
        TabbedActivity t = open(TabbedActivity.class, first);
        String caption = tool("afb.expco.vakil").caption;
        assertEquals(1, tool("afb.expco.vakil").needlogin);
        GridView g = grid(t);
        // For a guest, a tool that needs a login is drawn at half opacity. After sign-in it is
        // drawn fully opaque.
        assertEquals(0.5f, tile(g, caption).findViewById(R.id.imageView1).getAlpha(), 0.001f);
        afb.expco.vakil.Main calc = open(afb.expco.vakil.Main.class, tap(t, g, caption));
        MaterialDialog gate = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(gate.isShowing());
        assertEquals("کاربر مهمان", gate.getTitleView().getText().toString());
        // While the gate is showing, the calculator's guide list has no click listener.
        assertNull(shadowOf((View) calc.findViewById(R.id.lv_guide)).getOnClickListener());
        gate.getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button closes the calculator. The Login screen it starts is then taken from
        // its queue.
        assertTrue(calc.isFinishing());

        Login l = open(Login.class, shadowOf(calc).getNextStartedActivity());
        Data.Expert me = d.expert(21);
        ((EditText) l.findViewById(R.id.etMobile)).setText(me.mobile);
        ((EditText) l.findViewById(R.id.etPassword)).setText(me.password);
        // Signs in with expert 21's stored mobile and password. Login finishes and starts a main
        // screen that is not a guest's.
        l.findViewById(R.id.bt_login).performClick();
        until(l::isFinishing);
        TabbedActivity signedIn = open(TabbedActivity.class, shadowOf(l).getNextStartedActivity());
        g = grid(signedIn);
        assertEquals(1f, tile(g, caption).findViewById(R.id.imageView1).getAlpha(), 0.001f);
        Intent i = tap(signedIn, g, caption);
        assertFalse(i.getBooleanExtra("disallow", true));
        // The latest dialog is kept from before the calculator opens, to show that no new gate
        // appears for a signed-in user.
        Dialog last = ShadowDialog.getLatestDialog();
        calc = open(afb.expco.vakil.Main.class, i);
        assertFalse(calc.isFinishing());
        assertNotNull(shadowOf((View) calc.findViewById(R.id.lv_guide)).getOnClickListener());
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    /** Opens the rates page with the intent the tools tab builds for its tile. */
    private ExchangeActivity exchange(int type) {
        // Builds the same intent a tile sends: type chooses currency or gold, and disallow is
        // false.
        return Robolectric.buildActivity(ExchangeActivity.class, new Intent(app, ExchangeActivity.class)
                .putExtra("type", type).putExtra("disallow", false)).setup().get();
    }

    /**
     * Waits for a page other than the one shown before, given as text the WebView takes as it is (loadData would
     * read it URL-encoded), then plays the WebView: the page finishes loading and the search the app starts then
     * reports how often the page holds the word. Returns the page.
     */
    private static String page(ExchangeActivity a, ShadowWebView.LoadDataWithBaseURL before) {
        WebView wv = a.findViewById(R.id.wv_rule);
        // The earlier load is compared by reference, not by content, so a reload counts even when
        // it shows the same page.
        until(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null && shadowOf(wv).getLastLoadDataWithBaseURL() != before);
        String html = shadowOf(wv).getLastLoadDataWithBaseURL().data;
        assertEquals("text/html", shadowOf(wv).getLastLoadDataWithBaseURL().mimeType);
        // Calling onPageFinished runs the app's WebViewClient, which is the step that starts the
        // search.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, null);
        // The listener the app installed is read by reflection from the WebView's private field,
        // because WebView offers no getter for it.
        WebView.FindListener find = ReflectionHelpers.getField(wv, "mFindListener");
        // Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // equals the number of matches even when the page ends with the word. For example, two
        // matches give 3 pieces, and 2 is reported.
        find.onFindResultReceived(0, html.split("زنده", -1).length - 1, true);
        return html;
    }

    @Test
    public void currencyPageShowsStoredRates() {
        Data.Rate sign = new Data.Rate();
        sign.kind = "currency";
        // The '#' and '%' in the name show that the page is passed as plain text, since
        // URL-encoded data would read these characters specially.
        sign.name = "دلار #2 (کارمزد 1%)";
        synchronized (d) {
            d.rates.add(sign);
        }
        try {
            ExchangeActivity a = exchange(ExchangeActivity.E_CURRENCY);
            String html = page(a, null);
            for (Data.Rate r : d.rates)
                assertEquals(r.name, r.kind.equals("currency"), html.contains(r.name));
            // After a successful load, the loading layout is hidden and no toast has been shown.
            assertEquals(View.GONE, a.findViewById(R.id.loadingLayout).getVisibility());
            assertNull(ShadowToast.getTextOfLatestToast());
        } finally {
            synchronized (d) {
                d.rates.remove(sign);
            }
        }
    }

    @Test
    public void goldPageWithoutLiveRatesToastsBusyAndRefreshReloads() {
        List<Data.Rate> gold = new ArrayList<Data.Rate>();
        synchronized (d) {
            // The gold rates are removed before the page opens and kept in a list, so finally can
            // add them back.
            for (Data.Rate r : d.rates) if (r.kind.equals("gold")) gold.add(r);
            d.rates.removeAll(gold);
        }
        ExchangeActivity a;
        try {
            a = exchange(ExchangeActivity.E_GOLD);
            // This needs at least one gold rate in the data, or get(0) throws.
            assertFalse(page(a, null).contains(gold.get(0).name));
            assertEquals(BUSY, ShadowToast.getTextOfLatestToast());
        } finally {
            synchronized (d) {
                d.rates.addAll(gold);
            }
        }
        // The gold rates are back in the server data at this point, so the refresh below should
        // load them.
        WebView wv = a.findViewById(R.id.wv_rule);
        // The busy page's load is kept so that page waits for a newer load.
        ShadowWebView.LoadDataWithBaseURL busy = shadowOf(wv).getLastLoadDataWithBaseURL();
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_refresh, 0);
        // The refresh shows the loading layout again until the reply arrives.
        assertEquals(View.VISIBLE, a.findViewById(R.id.loadingLayout).getVisibility());
        assertTrue(page(a, busy).contains(gold.get(0).name));
        // Only the busy toast from the first load has been shown. The successful reload adds none.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    private SharedPreferences loginData() {
        return app.getSharedPreferences("loginData", 0);
    }

    private static void push(String json) {
        // Passes the JSON in the content extra. create runs before startCommand, as the service
        // lifecycle requires.
        Robolectric.buildService(MyPushListener.class, new Intent().putExtra("content", json)).create().startCommand(0, 1);
    }

    private static String rows(SQLiteDatabase db, String table, String id, String name) {
        // group_concat joins all rows into one string of id:name pairs separated by commas. A
        // table holding one row gives just that pair, for example 9001 followed by a colon and the
        // name.
        Cursor c = db.rawQuery("SELECT group_concat(" + id + " || ':' || " + name + ") FROM " + table, null);
        try {
            c.moveToFirst();
            return c.getString(0);
        } finally {
            c.close();
        }
    }

    @Test
    public void pushMakesNextStartReplaceReferenceTables() {
        // Copies of the three lists let finally restore them after each is replaced by a single
        // new row.
        List<Data.FieldGroup> groups = new ArrayList<Data.FieldGroup>(d.groups);
        List<Data.Field> fields = new ArrayList<Data.Field>(d.fields);
        List<Data.Qual> quals = new ArrayList<Data.Qual>(d.quals);
        Data.FieldGroup g = new Data.FieldGroup();
        g.id = 9001;
        // The new rows form a chain: group 9001, field 9002 whose parent is 9001, and
        // qualification 9003 on field 9002.
        g.parent = 100003;
        g.name = "گروه تازه";
        Data.Field f = new Data.Field();
        f.id = 9002;
        f.parent_id = 9001;
        f.name = "رشته تازه";
        Data.Qual q = new Data.Qual();
        q.id = 9003;
        q.field_id = 9002;
        q.name = "صلاحیت تازه";
        synchronized (d) {
            d.groups.clear();
            d.groups.add(g);
            d.fields.clear();
            d.fields.add(f);
            d.quals.clear();
            d.quals.add(q);
        }
        try {
            // The push stores each positive count under its own key in loginData, before any
            // screen starts.
            push("{\"fields_group\":2,\"fields\":1,\"qualifications\":5}");
            assertEquals(2, loginData().getInt("fields_group", 0));
            assertEquals(1, loginData().getInt("fields", 0));
            assertEquals(5, loginData().getInt("qualifications", 0));
            // Starting the app must use up the flags: each is reset to 0 and its local table is
            // reloaded from the server.
            assertEquals(TabbedActivity.class.getName(), start().getComponent().getClassName());
            for (String flag : new String[]{"fields_group", "fields", "qualifications"})
                assertEquals(flag, 0, loginData().getInt(flag, -1));
            // The app's database is opened read-only to check that each table now holds only the
            // new row.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("experts.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
            try {
                assertEquals("9001:گروه تازه", rows(db, "fields_group", "fields_group_id", "fields_group_name"));
                assertEquals("9002:رشته تازه", rows(db, "fields", "field_id", "field_name"));
                assertEquals("9003:صلاحیت تازه", rows(db, "qualifications", "qual_id", "qual_name"));
            } finally {
                db.close();
            }
        } finally {
            synchronized (d) {
                d.groups.clear();
                d.groups.addAll(groups);
                d.fields.clear();
                d.fields.addAll(fields);
                d.quals.clear();
                d.quals.addAll(quals);
            }
        }
    }

    @Test
    public void nonPositivePushValueSetsNoFlag() {
        // 0 and -3 leave no key at all, while 4 is stored as it is.
        push("{\"fields_group\":0,\"fields\":-3,\"qualifications\":4}");
        assertFalse(loginData().contains("fields_group"));
        assertFalse(loginData().contains("fields"));
        assertEquals(4, loginData().getInt("qualifications", 0));
    }
}
