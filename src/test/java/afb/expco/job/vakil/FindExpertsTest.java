/*
 * Robolectric tests that run the whole app against TestServer, whose in-memory Data they seed with
 * four experts sharing one family name, plus images, an ability and a contact; tearDown removes
 * all of these after each test. Helpers drive the UI as a user would: they type and search,
 * dispatch real touch events to tap and drag lists, open the filter for a result and hand its
 * answer back. Between steps they idle the main looper or poll with TestServer.waitFor until loads
 * settle. Holding the lock on the shared Data holds back the server's answers, which lets a test
 * start new requests while others are still in flight.
 */
package afb.expco.job.vakil;

import afb.expco.job.vakil.classes.TaskRunner;
import afb.expco.job.vakil.classes.URLs;
import afb.expco.job.vakil.gallery.GalleryActivity;
import afb.expco.job.vakil.manage.Messages;
import afb.expco.job.vakil.singin.SplashActivity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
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

/** Finding experts: search, filter, random expert, lists, profiles, map, gallery and deep links. */
@RunWith(RobolectricTestRunner.class)
public class FindExpertsTest {
    /**
     * Every expert this class seeds gets this family name, so a search for it lists exactly the
     * seeded experts, as the search tests expect.
     */
    private static final String FAMILY = "جستاری";
    /**
     * The server's live data; every change this class makes to it happens while holding its lock.
     */
    private Data d;
    /**
     * Everything this class adds to the data, so that tearDown can remove exactly those objects
     * before the next test.
     */
    private final List<Object> added = new ArrayList<Object>();
    /** Own experts of family FAMILY: VIPs of group 1 and 0, normal experts of group 0 and 1. */
    private Data.Expert vipMarkaz, vipKanoon, general, generalMarkaz;

    @Before
    public void setUp() {
        d = TestServer.get().data;
        // Fixes the device id the app reads from secure settings, so the profile test can find its
        // view record by dev-find.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-find");
        // Seeding happens under the data's lock, so the server does not read the lists while they
        // change.
        synchronized (d) {
            // The arguments are name, gender, group, weight, field, city, province and location.
            // Weight 1 marks the two VIPs, and the experts at 0,0 get the fallback map camera in
            // the VIP map test.
            vipMarkaz = expert("نگار", 1, 1, 1, 502, 3001, 30, "34.8,48.51");
            vipKanoon = expert("داوود", 0, 0, 1, 401, 1701, 17, "0,0");
            general = expert("کامران", 0, 0, 0, 502, 3001, 30, "35.7,51.4");
            generalMarkaz = expert("لیلا", 1, 1, 0, 401, 1701, 17, "0,0");
            // vipMarkaz gets one confirmed image, which the gallery test captions. general gets
            // one confirmed image and one with confirmed set to 0, and its profile pager is
            // expected to hold two pages.
            image(vipMarkaz, "دفتر همدان", 1);
            image(general, "دفتر کار", 1);
            image(general, "در انتظار", 0);
            // One ability and one contact for general, which the profile test expects to see in
            // its specials rows.
            Data.Ability a = new Data.Ability();
            a.abilities_id = Data.nextId(d.abilities, x -> x.abilities_id);
            a.expert_id = general.id;
            a.qual_id = 5021;
            a.abilities_value = 1;
            Data.Contact c = new Data.Contact();
            c.contact_id = Data.nextId(d.contacts, x -> x.contact_id);
            c.expert_id = general.id;
            c.contact_name = "دفتر";
            c.contact_value = "8138001122";
            d.abilities.add(a);
            d.contacts.add(c);
            // The ability and contact are tracked as well, so tearDown removes them too.
            added.addAll(Arrays.asList(a, c));
        }
    }

    @After
    public void tearDown() {
        synchronized (d) {
            // Each list is given the whole mixed list; objects of other types match nothing in it,
            // so one list serves all four removals.
            d.experts.removeAll(added);
            d.images.removeAll(added);
            d.abilities.removeAll(added);
            d.contacts.removeAll(added);
        }
    }

    /**
     * Builds a confirmed, published expert with the given traits and adds it both to the server
     * data and to added; callers hold the data's lock.
     */
    private Data.Expert expert(String name, int gender, int group, int weight, int field, int city, int province, String latlong) {
        Data.Expert e = new Data.Expert();
        e.id = Data.nextId(d.experts, x -> x.id);
        // The mobile is built from the id, so id 7 gives 9135100007; the app shows it with a
        // leading 0.
        e.mobile = "9135" + (100000 + e.id);
        e.name = name;
        e.family = FAMILY;
        e.gender = gender;
        e.expert_group = group;
        e.weight = weight;
        e.field_code = field;
        e.city_id = city;
        e.province_id = province;
        e.location_latlong = latlong;
        e.date_start = "1399/01/01";
        e.location = "نشانی " + name;
        e.explan = "درباره " + name;
        e.image = "f" + e.id + ".png";
        e.expert_confirmed = e.expert_publishing_status = 1;
        d.experts.add(e);
        added.add(e);
        return e;
    }

    /**
     * Adds an image for e with its own id and the filename f<expertId>_<imageId>.png; confirmed 0
     * leaves it unconfirmed.
     */
    private void image(Data.Expert e, String comment, int confirmed) {
        Data.Image i = new Data.Image();
        i.image_id = Data.nextId(d.images, x -> x.image_id);
        i.expert_id = e.id;
        i.filename = "f" + e.id + "_" + i.image_id + ".png";
        i.comment = comment;
        i.image_confirmed = confirmed;
        d.images.add(i);
        added.add(i);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every message that falls due in that
        // time, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String name(Data.Expert e) {
        return e.name + " " + e.family;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static <T extends Activity> T open(Class<T> cls, Intent i) {
        // Checks that the intent names cls before building the activity, so a wrong target fails
        // here rather than as a cast error.
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Search tab: types the name, taps search and waits until the list has settled. */
    private static RecyclerView search(TabbedActivity t, String name) {
        ((ViewPager) t.findViewById(R.id.mviewpager)).setCurrentItem(1);
        View root = t.expert_Fragment_search.getView();
        ((EditText) root.findViewById(R.id.etSearch)).setText(name);
        // Tab 1 of the pager is the search tab; the click starts the first load of the results.
        root.findViewById(R.id.search).performClick();
        return settle(t, (RecyclerView) root.findViewById(R.id.recycler_view));
    }

    /** Waits for the search fragment's pending loads (page 0 and the pages the end of the list asks for). */
    private static RecyclerView settle(TabbedActivity t, RecyclerView rv) {
        View loading = t.expert_Fragment_search.getView().findViewById(R.id.loadingLayout);
        // The first idle lets the click's posted work begin. The wait then holds until the first
        // page has come back, seen as a page counter above 0 with the loading view hidden.
        idle(300);
        TestServer.waitFor(() -> loading.getVisibility() == View.GONE && t.expert_Fragment_search.page > 0);
        // A second idle lets the list lay out and ask for the next page if its end is already
        // visible; the last wait covers that load.
        idle(300);
        TestServer.waitFor(() -> loading.getVisibility() == View.GONE);
        return rv;
    }

    /** Every row of the list, bound by the list's own adapter. */
    @SuppressWarnings("unchecked")
    private static List<View> rows(RecyclerView rv) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = rv.getAdapter();
        List<View> out = new ArrayList<View>();
        for (int i = 0; i < a.getItemCount(); i++) {
            // Each position gets a fresh holder, so rows off screen are covered as well; these are
            // not the views the RecyclerView itself shows.
            RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            out.add(h.itemView);
        }
        return out;
    }

    private static List<String> names(RecyclerView rv) {
        List<String> out = new ArrayList<String>();
        // Rows come in two layouts, one with a name view and one with a title view, so the text is
        // read from whichever of the two exists.
        for (View r : rows(rv)) out.add(text(r, r.findViewById(R.id.name) != null ? R.id.name : R.id.title));
        return out;
    }

    private static void touch(View v, int action, float x, float y, long down) {
        // Every event of one gesture shares the same down time, which ties the moves and the up to
        // a single touch.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Taps row pos as a finger would. */
    private static void tap(RecyclerView rv, int pos) {
        // Scrolls first so the row has a laid-out child view; the short idle lets that layout run
        // before the child's position is read.
        rv.scrollToPosition(pos);
        idle(50);
        View c = rv.getLayoutManager().findViewByPosition(pos);
        // Centre of the child in the list's coordinates, since the touch events are dispatched to
        // the list.
        float x = c.getX() + c.getWidth() / 2f, y = c.getY() + c.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(rv, MotionEvent.ACTION_DOWN, x, y, down);
        // A down and an up at the same point with no move in between are handled by the row as a
        // tap.
        touch(rv, MotionEvent.ACTION_UP, x, y, down);
    }

    /** Drags the list a little back, then on to its end, as a finger would. */
    private static void drag(RecyclerView rv) {
        float x = rv.getWidth() / 2f, y = rv.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(rv, MotionEvent.ACTION_DOWN, x, y, down);
        // Four moves of 20 pixels downward first pull the list back towards its start; moves of 40
        // pixels upward then scroll it on.
        for (int i = 1; i <= 4; i++) touch(rv, MotionEvent.ACTION_MOVE, x, y += 20, down);
        // The loop ends when the list cannot scroll any further down, and the bound on y ends it
        // in any case.
        while (rv.canScrollVertically(1) && y > -100000) {
            idle(5);
            touch(rv, MotionEvent.ACTION_MOVE, x, y -= 40, down);
        }
        touch(rv, MotionEvent.ACTION_UP, x, y, down);
        // The long idle lets whatever the drag set off, such as a load at the list's end, start
        // before the caller checks the result.
        idle(1000);
    }

    /** Opens the filter from the search tab's filter bar (for result 10102). */
    private static SearchFilterActivity openFilter(TabbedActivity t) {
        t.expert_Fragment_search.getView().findViewById(R.id.ll_filter).performClick();
        // The filter must be started for a result with TabbedActivity.FILTER as the request code,
        // because that code routes its answer back to the main screen.
        org.robolectric.shadows.ShadowActivity.IntentForResult i = shadowOf(t).getNextStartedActivityForResult();
        assertEquals(TabbedActivity.FILTER, i.requestCode);
        SearchFilterActivity f = open(SearchFilterActivity.class, i.intent);
        // Idles 1100 ms so that work the filter screen posts when it starts has run before the
        // test touches its controls.
        idle(1100);
        return f;
    }

    /** Taps a button of the filter and hands its result back to the main screen as the system does. */
    private static Intent close(TabbedActivity t, SearchFilterActivity f, int button) {
        f.findViewById(button).performClick();
        // Every button must finish the screen. Its result code and intent are then delivered to
        // the main screen through Robolectric, which plays the system's part here.
        assertTrue(f.isFinishing());
        Intent result = shadowOf(f).getResultIntent();
        shadowOf(t).receiveResult(f.getIntent(), shadowOf(f).getResultCode(), result);
        // A delivered result can start a new search, so the list is left to settle before the
        // method returns.
        settle(t, (RecyclerView) t.expert_Fragment_search.getView().findViewById(R.id.recycler_view));
        return result;
    }

    private static void check(Activity a, int id, boolean on) {
        ((CompoundButton) a.findViewById(id)).setChecked(on);
        // The half-second idle lets work posted by the switch's listener run before the next step.
        idle(500);
    }

    private static void select(Activity a, int id, int pos) {
        ((Spinner) a.findViewById(id)).setSelection(pos);
        idle(100);
    }

    private static int filterIcon(TabbedActivity t) {
        ImageView i = (ImageView) t.expert_Fragment_search.getView().findViewById(R.id.im_filter);
        // Returns the resource id the filter icon's drawable was created from, which tells whether
        // a filter is on or off.
        return shadowOf(i.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void searchListsVipRowsFirstLabelledByGroupAndOpensEachKind() {
        TabbedActivity t = TestServer.startApp();
        // An empty search must still include all four seeded experts among its results.
        assertTrue(names(search(t, "")).containsAll(Arrays.asList(name(vipMarkaz), name(vipKanoon), name(general), name(generalMarkaz))));

        RecyclerView rv = search(t, FAMILY);
        List<View> rows = rows(rv);
        // The expected order puts the two VIPs first, and within each pair group 1 comes before
        // group 0: vipMarkaz, vipKanoon, then generalMarkaz and general.
        assertEquals(Arrays.asList(name(vipMarkaz), name(vipKanoon), name(generalMarkaz), name(general)), names(rv));
        // VIP rows are labelled by group: markaz for group 1 and kanoon for group 0.
        assertEquals(str(R.string.markaz), text(rows.get(0), R.id.tv_cat_name));
        assertEquals(str(R.string.kanoon), text(rows.get(1), R.id.tv_cat_name));
        assertEquals("0" + vipMarkaz.mobile, text(rows.get(0), R.id.tv_mobile));
        assertEquals("همدان", text(rows.get(0), R.id.city));
        // Row 2 is generalMarkaz, with field 401 and province 17; its field name comes from the
        // same data the server serves.
        assertEquals(d.fieldName(401), text(rows.get(2), R.id.field));
        assertEquals("فارس", text(rows.get(2), R.id.city));

        tap(rv, 0);
        Intent link = shadowOf(t).getNextStartedActivity();
        // A VIP row opens the proview deep link with the expert's id, and the package manager must
        // resolve that link to View_Expert_Pro.
        assertEquals("jobvakil://www.exp-co.com/proview/?id=" + vipMarkaz.id, link.getDataString());
        ResolveInfo r = t.getPackageManager().resolveActivity(link, 0);
        assertEquals(View_Expert_Pro.class.getName(), r.activityInfo.name);
        tap(rv, 3);
        // A normal row, here general at position 3, opens View_Expert directly with its id in
        // dest_id.
        Intent view = shadowOf(t).getNextStartedActivity();
        assertEquals(View_Expert.class.getName(), view.getComponent().getClassName());
        assertEquals(general.id, view.getIntExtra("dest_id", 0));

        // A name that no expert has gives an empty list and a toast.
        assertEquals(0, search(t, "نامی که نیست").getAdapter().getItemCount());
        assertEquals("نتیجه ای یافت نشد", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filterIsSentRestoredKeptOnCancelAndDroppedByClear() {
        TabbedActivity t = TestServer.startApp();
        RecyclerView rv = search(t, FAMILY);
        SearchFilterActivity f = openFilter(t);
        // With the field switch on, field group 4, field 1, ability 1 and the group switch on, the
        // list narrows to general alone, the only seeded expert with an ability.
        check(f, R.id.sc_field, true);
        select(f, R.id.sp_fieldgroup, 4);
        select(f, R.id.sp_field, 1);
        select(f, R.id.sp_ability, 1);
        check(f, R.id.sc_group, true);
        close(t, f, R.id.bOk);
        assertEquals(Arrays.asList(name(general)), names(rv));
        assertEquals(R.drawable.ab_filter_on, filterIcon(t));

        // Reopening the filter must show every control as it was left.
        f = openFilter(t);
        assertTrue(((CompoundButton) f.findViewById(R.id.sc_field)).isChecked());
        assertEquals(4, ((Spinner) f.findViewById(R.id.sp_fieldgroup)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) f.findViewById(R.id.sp_field)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) f.findViewById(R.id.sp_ability)).getSelectedItemPosition());
        assertTrue(((CompoundButton) f.findViewById(R.id.sc_group)).isChecked());
        // Cancel returns RESULT_CANCELED and must leave both the filter icon and the filtered list
        // unchanged.
        close(t, f, R.id.bCancel);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(f).getResultCode());
        assertEquals(R.drawable.ab_filter_on, filterIcon(t));
        assertEquals(Arrays.asList(name(general)), names(rv));

        // Clear drops the filter: the icon turns off and all four seeded experts come back.
        close(t, openFilter(t), R.id.bClear);
        assertEquals(R.drawable.ab_filter_off, filterIcon(t));
        assertEquals(4, rv.getAdapter().getItemCount());
    }

    @Test
    public void filterSendsLocationOnlyWhenChosenAndNothingWithEverySwitchOff() {
        TabbedActivity t = TestServer.startApp();
        RecyclerView rv = search(t, FAMILY);
        SearchFilterActivity f = openFilter(t);
        // The province and gender switches on with radio02 leave vipMarkaz and generalMarkaz, the
        // two seeded experts of gender 1. Their provinces differ, so no province is applied while
        // the province spinner is untouched.
        check(f, R.id.sc_province, true);
        check(f, R.id.sc_gender, true);
        check(f, R.id.radio02, true);
        close(t, f, R.id.bOk);
        assertEquals(Arrays.asList(name(vipMarkaz), name(generalMarkaz)), names(rv));

        f = openFilter(t);
        // Position 30 of the province spinner also fills the city spinner, and the list narrows to
        // vipMarkaz, the only one of gender 1 in province 30.
        select(f, R.id.sp_provinces, 30);
        assertEquals("همدان", ((Spinner) f.findViewById(R.id.sp_cities)).getSelectedItem().toString());
        close(t, f, R.id.bOk);
        assertEquals(Arrays.asList(name(vipMarkaz)), names(rv));

        f = openFilter(t);
        check(f, R.id.sc_province, false);
        check(f, R.id.sc_gender, false);
        // With every switch off, the result carries no filter extra at all and the list returns to
        // all four experts.
        assertNull(close(t, f, R.id.bOk).getSerializableExtra("filter"));
        assertEquals(R.drawable.ab_filter_off, filterIcon(t));
        assertEquals(4, rv.getAdapter().getItemCount());
    }

    @Test
    public void citiesAreFoundByTheirNameInTheBundledDatabase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File db = app.getDatabasePath("experts.db");
        db.getParentFile().mkdirs();
        // The bundled database asset is first copied over the app's database path, so that
        // SqlHelper opens this copy.
        Files.copy(app.getAssets().open("experts.db"), db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        SqlHelper sql = new SqlHelper(app).openDB();
        try {
            assertEquals(101, sql.getCityId("تبریز"));
            // A search by part of a name must match exactly one city here, and its first column
            // must hold the full name.
            Cursor c = sql.startReadWithSearchCity("بری");
            assertEquals(1, c.getCount());
            assertEquals("تبریز", c.getString(0));
            c.close();
        } finally {
            sql.closeDB();
        }
    }

    @Test
    public void randomExpertMatchesTheCriteriaOrSaysNothingFound() {
        TabbedActivity t = TestServer.startApp();
        // The random menu item opens the filter screen as a plain start, not for a result.
        t.onNavigationItemSelected(((NavigationView) t.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_random));
        SearchFilterActivity f = open(SearchFilterActivity.class, shadowOf(t).getNextStartedActivity());
        // In this mode the clear button is hidden and the OK button carries the random_short
        // label.
        assertEquals(View.GONE, f.findViewById(R.id.bClear).getVisibility());
        assertEquals(str(R.string.random_short), text(f.getWindow().getDecorView(), R.id.bOk));
        check(f, R.id.sc_field, true);
        select(f, R.id.sp_fieldgroup, 4);
        select(f, R.id.sp_field, 1);
        check(f, R.id.sc_gender, true);
        check(f, R.id.radio02, true);
        f.findViewById(R.id.bOk).performClick();
        // The expert comes back from the server, so the test polls until the filter screen has
        // started the profile.
        TestServer.waitFor(() -> shadowOf(f).peekNextStartedActivity() != null);
        Intent view = shadowOf(f).getNextStartedActivity();
        assertEquals(View_Expert.class.getName(), view.getComponent().getClassName());
        // The field chosen here with gender radio02 leaves vipMarkaz alone; general has the same
        // field but the other gender.
        assertEquals(vipMarkaz.id, view.getIntExtra("dest_id", 0));

        // This combination is expected to match no one, so only a toast appears and no activity is
        // started.
        check(f, R.id.radio01, true);
        check(f, R.id.sc_group, true);
        check(f, R.id.radio_group2, true);
        f.findViewById(R.id.bOk).performClick();
        TestServer.waitFor(() -> "موردی یافت نشد".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(f).getNextStartedActivity());
    }

    @Test
    public void listOfAllPagesUntilAnEmptyPageAndVipListKeepsItsGroup() {
        List<Data.Expert> more = new ArrayList<Data.Expert>();
        synchronized (d) {
            // Sixteen more experts, one more than the 15 rows the first page is expected to hold,
            // force at least a second page.
            for (int i = 0; i < 16; i++) more.add(expert("صفحه" + i, 0, 0, 0, 101, 801, 8, "0,0"));
        }
        TabbedActivity t = TestServer.startApp();
        t.expert_Fragment_javadi.getView().findViewById(R.id.tv_general_all).performClick();
        Show_Experts s = open(Show_Experts.class, shadowOf(t).getNextStartedActivity());
        assertEquals(str(R.string.newest_members), s.getTitle().toString());
        RecyclerView rv = (RecyclerView) s.findViewById(R.id.recycler_view);
        // The page counter reaches 1 once the first page is shown, and the newest expert,
        // more.get(15), must be at the top.
        TestServer.waitFor(() -> s.page == 1);
        assertEquals(15, rv.getAdapter().getItemCount());
        assertEquals(name(more.get(15)), names(rv).get(0));
        int size;
        // Drags to the end until a drag adds no rows, waiting each time for the page counter to
        // move, so every page up to the first empty one is loaded.
        do {
            size = rv.getAdapter().getItemCount();
            final int page = s.page;
            drag(rv);
            TestServer.waitFor(() -> s.page > page);
        } while (rv.getAdapter().getItemCount() > size);
        List<String> all = names(rv);
        // No name may appear twice; a duplicate would mean a page was appended twice.
        assertEquals(all.size(), new HashSet<String>(all).size());
        for (Data.Expert e : more) assertTrue(all.contains(name(e)));
        int page = s.page;
        // Once an empty page has come back, another drag to the end must not ask for more, so the
        // counter stays where it was.
        drag(rv);
        idle(1000);
        assertEquals(page, s.page);

        tap(rv, 0);
        assertEquals(more.get(15).id, shadowOf(s).getNextStartedActivity().getIntExtra("dest_id", 0));

        t.expert_Fragment_javadi.getView().findViewById(R.id.tv_vip_all).performClick();
        Show_Experts v = open(Show_Experts.class, shadowOf(t).getNextStartedActivity());
        assertEquals(str(R.string.vip), v.getTitle().toString());
        // Its few rows fit the screen, so an empty page 1 may follow at once (page 2).
        TestServer.waitFor(() -> v.page >= 1);
        // The VIP list keeps the home screen's group: it shows the group-0 VIP but not the group-1
        // one.
        List<String> vips = names((RecyclerView) v.findViewById(R.id.recycler_view));
        assertTrue(vips.contains(name(vipKanoon)));
        assertFalse(vips.contains(name(vipMarkaz)));
    }

    /** Waits until every request the app has started so far has answered (its requests run one after another). */
    private static void drain() {
        // A one-element array, because the lambda can only change state through an effectively
        // final reference.
        final boolean[] done = {false};
        // This request joins the end of the app's queue, so once it answers, everything queued
        // before it has answered too.
        new TaskRunner(URLs.show_news, 2, null, r -> done[0] = true).execute();
        TestServer.waitFor(() -> done[0]);
    }

    private List<Data.Expert> more(int n) {
        List<Data.Expert> l = new ArrayList<Data.Expert>();
        synchronized (d) {
            // The extra experts share FAMILY, so they also appear in family searches; with 16 of
            // them, a family search holds 20 rows.
            for (int i = 0; i < n; i++) l.add(expert("ردیف" + i, 0, 0, 0, 101, 801, 8, "0,0"));
        }
        return l;
    }

    @Test
    public void aPageStillOnItsWayIsAskedForOnceInTheListAndInTheSearch() {
        more(16);
        TabbedActivity t = TestServer.startApp();
        t.expert_Fragment_javadi.getView().findViewById(R.id.tv_general_all).performClick();
        Show_Experts s = open(Show_Experts.class, shadowOf(t).getNextStartedActivity());
        RecyclerView rv = (RecyclerView) s.findViewById(R.id.recycler_view);
        TestServer.waitFor(() -> s.page == 1);
        synchronized (d) { // the server answers only after both drags
            drag(rv);
            drag(rv);
        }
        drain();
        // Two drags while a page is still pending must lead to one request only: after the drain
        // the counter is 2, not 3, and no row repeats.
        assertEquals(2, s.page);
        List<String> all = names(rv);
        assertEquals(all.size(), new HashSet<String>(all).size());

        RecyclerView found = search(t, FAMILY);
        synchronized (d) {
            drag(found);
            drag(found);
        }
        drain();
        assertEquals(2, t.expert_Fragment_search.page);
        all = names(found);
        // 20 rows: the four seeded experts plus the sixteen extra ones, each shown once.
        assertEquals(20, all.size());
        assertEquals(all.size(), new HashSet<String>(all).size());
    }

    @Test
    public void aNewSearchDropsTheAnswerToTheOldOne() {
        more(16);
        TabbedActivity t = TestServer.startApp();
        RecyclerView rv = search(t, FAMILY);
        View root = t.expert_Fragment_search.getView();
        synchronized (d) { // page 1 of the old search is on its way when the new search starts
            drag(rv);
            ((EditText) root.findViewById(R.id.etSearch)).setText(name(general));
            root.findViewById(R.id.search).performClick();
            idle(300);
        }
        drain();
        // Only the answer to the newer search may reach the list, so general is the only row and
        // the page counter is 1, not advanced by the dropped page.
        assertEquals(Arrays.asList(name(general)), names(rv));
        assertEquals(1, t.expert_Fragment_search.page);
    }

    @Test
    public void verticalListReloadsForTheChosenProvince() {
        TabbedActivity t = TestServer.startApp();
        Expert_Fragment_Vertical v = new Expert_Fragment_Vertical();
        // commitNow attaches the fragment at once, so its view exists on the next line.
        t.getSupportFragmentManager().beginTransaction().add(android.R.id.content, v).commitNow();
        View loading = v.getView().findViewById(R.id.loadingLayout);
        TestServer.waitFor(() -> v.page == 1 && loading.getVisibility() == View.GONE);
        // After setProvince(30) the list reloads, and every row's city must read همدان, as
        // vipMarkaz's row from province 30 does.
        v.setProvince(30);
        TestServer.waitFor(() -> v.page > 0 && loading.getVisibility() == View.GONE);
        List<String> cities = new ArrayList<String>();
        for (View r : rows((RecyclerView) v.getView().findViewById(R.id.recycler_view))) cities.add(text(r, R.id.city));
        assertTrue(cities.contains("همدان"));
        assertEquals(new HashSet<String>(Arrays.asList("همدان")), new HashSet<String>(cities));
    }

    @Test
    public void horizontalListLoadsMoreAtItsEndAndShowsThePictures() {
        more(16);
        TabbedActivity t = TestServer.startApp();
        Expert_Fragment_Horizontal h = new Expert_Fragment_Horizontal();
        t.getSupportFragmentManager().beginTransaction().add(android.R.id.content, h).commitNow();
        RecyclerView rv = (RecyclerView) h.getView().findViewById(R.id.recycler_view);
        // First a full page of 15 rows is needed, then the first row's picture must end up drawn
        // by Picasso.
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == 15);
        idle(100);
        ImageView picture = (ImageView) rv.getChildAt(0).findViewById(R.id.circleImageView);
        TestServer.waitFor(() -> picture.getDrawable() != null && picture.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        // Bringing the last of the 15 rows into view must load more rows.
        rv.scrollToPosition(14);
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() > 15);
        t.getSupportFragmentManager().beginTransaction().remove(h).commitNow();
    }

    private View_Expert viewExpert(Intent i) {
        View_Expert v = Robolectric.buildActivity(View_Expert.class, i).setup().get();
        // The profile is filled from the server, and the hidden progress view shows that it has
        // been filled.
        TestServer.waitFor(() -> v.findViewById(R.id.ll_progress).getVisibility() == View.GONE);
        return v;
    }

    @Test
    public void profileShowsTheExpertCountsTheViewAndOffersMessagesToAdminsOnly() {
        // The stored view records are counted first, so the test can check that opening the
        // profile adds exactly one.
        int views = d.views.size();
        View_Expert v = viewExpert(new Intent(RuntimeEnvironment.getApplication(), View_Expert.class).putExtra("dest_id", general.id));
        View root = v.getWindow().getDecorView();
        assertEquals(name(general), text(root, R.id.tv_name));
        assertEquals("همدان", text(root, R.id.tv_province));
        assertEquals("0" + general.mobile, text(root, R.id.tv_mobile));
        assertEquals(general.explan, text(root, R.id.tv_discription));
        assertEquals("دیوان عدالت اداری", text(root, R.id.tv_field));
        assertEquals(str(R.string.kanoon), text(root, R.id.tv_group));
        // Two pager pages and two dots are expected for general, who has one confirmed image and
        // one unconfirmed image.
        assertEquals(2, ((ViewPager) v.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(2, ((ViewGroup) v.findViewById(R.id.layoutDots)).getChildCount());
        ViewGroup specials = (ViewGroup) v.findViewById(R.id.layout_specials);
        assertEquals("شکایت از ادارات", text(specials.getChildAt(1), R.id.tv_title));
        assertEquals("اولویت کاری", text(specials.getChildAt(1), R.id.tv_value));
        // The contact is shown as the stored number with a [+98] prefix.
        assertEquals("[+98]8138001122", text(specials.getChildAt(3), R.id.tv_value));
        Data.View last = d.views.get(d.views.size() - 1);
        assertEquals(views + 1, d.views.size());
        assertEquals(general.id, last.dest_id);
        // The view is recorded with the device id set in setUp.
        assertEquals("dev-find", last.device_id);
        // With no session stored, the message button is not shown.
        assertFalse(v.findViewById(R.id.bMessage).isShown());

        // Storing session_expert_id 7 in the loginData preferences makes the next view record
        // carry 7 as its source and lets the message button open Messages.
        RuntimeEnvironment.getApplication().getSharedPreferences("loginData", 0).edit().putInt("session_expert_id", 7).commit();
        View_Expert admin = viewExpert(new Intent(RuntimeEnvironment.getApplication(), View_Expert.class).putExtra("dest_id", general.id));
        assertEquals(7, d.views.get(d.views.size() - 1).src_id);
        admin.findViewById(R.id.bMessage).performClick();
        Intent m = shadowOf(admin).getNextStartedActivity();
        assertEquals(Messages.class.getName(), m.getComponent().getClassName());
        assertEquals(general.id, m.getIntExtra("viewing_expert_id", 0));
    }

    @Test
    public void shareSendsTheDetailsAndMapNeedsAMapsApp() {
        View_Expert v = viewExpert(new Intent(RuntimeEnvironment.getApplication(), View_Expert.class).putExtra("dest_id", general.id));
        v.findViewById(R.id.bShare).performClick();
        Intent chooser = shadowOf(v).getNextStartedActivity();
        // Sharing goes through a chooser, and the send intent inside the chooser carries the text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String body = send.getStringExtra(Intent.EXTRA_TEXT);
        for (String s : new String[]{name(general), "دیوان عدالت اداری", "همدان", "0" + general.mobile})
            assertTrue(body, body.contains(s));

        v.findViewById(R.id.im_map).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With no maps app installed, the map icon shows a dialog instead of starting anything.
        assertEquals(str(R.string.noMapsInstalled), text(dialog.getWindow().getDecorView(), android.R.id.message));
        assertNull(shadowOf(v).getNextStartedActivity());

        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        // Once the maps package is installed, im_map_fixed starts a geo intent centred at 0,0
        // whose query holds general's location and name.
        shadowOf(v.getPackageManager()).installPackage(maps);
        v.findViewById(R.id.im_map_fixed).performClick();
        Intent geo = shadowOf(v).getNextStartedActivity();
        assertEquals("geo:0,0?q=35.7,51.4(" + name(general) + ")", geo.getDataString());
    }

    /** Opens the VIP profile through its deep link, as the home and search screens send it. */
    private View_Expert_Pro openPro(Data.Expert e) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("jobvakil://www.company.example/proview/?id=" + e.id));
        ResolveInfo r = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        // Makes the intent explicit with the resolved class, so that open can check the target.
        link.setClassName(r.activityInfo.packageName, r.activityInfo.name);
        View_Expert_Pro p = open(View_Expert_Pro.class, link);
        TestServer.waitFor(() -> p.expert != null);
        // Waits for the expert data first, then for the contact pager to show, idling 100 ms on
        // each poll so that delayed work on the main looper can run.
        TestServer.waitFor(() -> {
            idle(100);
            return p.findViewById(R.id.contactPager).getVisibility() == View.VISIBLE;
        });
        return p;
    }

    @Test
    public void vipProfileShowsMapMarkerAndCallsOrTexts() {
        View_Expert_Pro p = openPro(vipMarkaz);
        assertEquals(name(vipMarkaz), text(p.getWindow().getDecorView(), R.id.tvName));
        String map = mapText((ViewGroup) p.findViewById(R.id.contactPager));
        // The map is read as the text of a TextView starting with camera:. vipMarkaz's location
        // gives a camera on that point at zoom 12, with a marker line at the same point.
        assertTrue(map, map.startsWith("camera: 34.8,48.51 zoom 12.0\n● "));
        assertTrue(map, map.endsWith(" 34.8,48.51"));

        p.findViewById(R.id.ib_call).performClick();
        Intent call = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:0" + vipMarkaz.mobile, call.getDataString());
        p.findViewById(R.id.ib_sms).performClick();
        assertEquals("sms:0" + vipMarkaz.mobile, shadowOf(p).getNextStartedActivity().getDataString());

        String noLocation = mapText((ViewGroup) openPro(vipKanoon).findViewById(R.id.contactPager));
        // An expert seeded at 0,0 gets the camera on a fixed point at zoom 1 instead.
        assertTrue(noLocation, noLocation.startsWith("camera: 35.689,51.389 zoom 1.0"));
    }

    private static String mapText(ViewGroup v) {
        for (int i = 0; i < v.getChildCount(); i++) {
            View c = v.getChildAt(i);
            if (c instanceof TextView && ((TextView) c).getText().toString().startsWith("camera:"))
                return ((TextView) c).getText().toString();
            // The search is depth-first: the first subtree that holds such a text wins and is
            // searched again to return it, and an empty string means none was found.
            if (c instanceof ViewGroup && !mapText((ViewGroup) c).isEmpty()) return mapText((ViewGroup) c);
        }
        return "";
    }

    @Test
    public void galleryPagesThroughPhotosWithTheirCaptions() {
        View_Expert_Pro p = openPro(vipMarkaz);
        p.findViewById(R.id.riv1).performClick();
        Intent i = shadowOf(p).getNextStartedActivity();
        GalleryActivity g = open(GalleryActivity.class, i);
        ViewPager pager = (ViewPager) g.findViewById(R.id.tabPager);
        // Two pages for vipMarkaz. The caption of page 0 is empty, and page 1 shows its confirmed
        // image's comment.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("", text(g.getWindow().getDecorView(), R.id.textView1));
        pager.setCurrentItem(1);
        idle(500);
        assertEquals("دفتر همدان", text(g.getWindow().getDecorView(), R.id.textView1));
        TestServer.waitFor(() -> {
            idle(50); // Picasso batches its answers on a delayed message of its own thread
            for (int n = 0; n < pager.getChildCount(); n++)
                if (((ImageView) pager.getChildAt(n)).getDrawable() == null) return false;
            // The wait ends only when both page views exist and each one has a drawable.
            return pager.getChildCount() == 2;
        });
    }

    @Test
    public void deepLinksOfEveryHostOpenTheirScreen() {
        android.app.Application a = RuntimeEnvironment.getApplication();
        for (String l : new String[]{"www.company.example/proview", "www.exp-co.com/proview", "www.company.example/view",
                "www.exp-co.com/view", "www.vendor.example/view"}) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("jobvakil://" + l + "/?id=" + general.id));
            // Each host resolves by path: proview links go to View_Expert_Pro and view links go to
            // View_Expert.
            assertEquals((l.endsWith("proview") ? View_Expert_Pro.class : View_Expert.class).getName(),
                    a.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        }
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("jobvakil://www.vendor.example/view/?id=" + general.id));
        link.setClassName(a, a.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // One resolved view link is then opened in full and must show general's name.
        assertEquals(name(general), text(viewExpert(link).getWindow().getDecorView(), R.id.tv_name));
    }
}
