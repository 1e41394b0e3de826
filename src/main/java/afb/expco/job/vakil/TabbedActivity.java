/*
 * Runs the app's main screen: a four-page swipe pager with custom tab headers, a navigation drawer
 * whose header and menu depend on whether the user came in as a guest, and a toolbar options menu
 * that carries a message badge. onCreate forces a Persian locale and builds the pager and tabs. It
 * reads login state from intent extras and from the "loginData" preferences, and registers a
 * broadcast receiver that lets other screens finish this one or refresh its drawer header. That
 * receiver is released in finish() or onDestroy. Drawer items, header views and tool-grid taps
 * open other activities, and logout posts the session to the sign-out URL, clears the stored
 * session and returns to Login.
 */
package afb.expco.job.vakil;

import afb.expco.bongah.MainActivity;
import afb.expco.job.vakil.classes.BadgeDrawable;
import afb.expco.job.vakil.classes.GuideStatus;
import afb.expco.job.vakil.classes.TaskRunner;
import afb.expco.job.vakil.classes.URLs;
import afb.expco.job.vakil.classes.Utils;
import afb.expco.job.vakil.classes.Variables;
import afb.expco.job.vakil.manage.Manage;
import afb.expco.job.vakil.profile.Profile;
import afb.expco.job.vakil.singin.Login;
import afb.expco.job.vakil.singin.Login_Judge;
import afb.expco.job.vakil.test.AnimatedVector;
import afb.expco.job.vakil.widgets.FCViewPager;
import afb.expco.takhir.tadie.Main;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import co.ronash.pushe.Pushe;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TabbedActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, View.OnLongClickListener {


    /**
     * Request code whose RESULT_OK reply onActivityResult handles, by passing the returned
     * "filter" extra to the search fragment.
     */
    public static final int FILTER = 10102;
    /**
     * Request code used for every Profile launch from this screen; onActivityResult takes no
     * action for it.
     */
    public static final int PROFILE = 10101;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private FCViewPager viewPager;
    DrawerLayout drawerLayout;
    /**
     * Fragment references are filled once by setupViewPager; the search fragment is reached again
     * later by onActivityResult to apply a filter.
     */
    Expert_Fragment_Search expert_Fragment_search = null;
    Expert_Fragment_Javadi expert_Fragment_javadi = null;
    Expert_Fragment_Vertical expert_Fragment_Vertical = null;
    Expert_Fragment_Horizontal expert_fragment_horizontal = null;
    ToolsFragment tools_Fragment = null;
    News_Fragment news_Fragment = null;
    /**
     * Read from the "guest" extra early in onCreate, before setupViewPager copies it into the
     * tools fragment's arguments. It also decides the drawer header, which menu items show, the
     * guest dialogs and the "disallow" flag sent to tools.
     */
    public boolean guest = false;
    Variables variables;
    NavigationView navigationView = null;
    /**
     * Set by the first back press and cleared by a delayed runnable 2000 ms later; see
     * onBackPressed.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Taken from the "expert_type" extra (default 0), passed to Variables and forwarded to every
     * Profile launch.
     */
    int expert_type = 0;
    /**
     * Replaced in onCreate by Utils.getGuideStatus; the drawer toggle reads its navigationDrawer
     * flag.
     */
    public GuideStatus guideStatus = new GuideStatus();

    /**
     * Broadcasting this action ends the screen through the receiver, which calls finish().
     */
    public static final String FINISH_TABBEDACTIVITY = "AFB.EXPCO.JOBBANK.FINISH_TABBEDACTIVITY";
    /**
     * Broadcasting this action refreshes the drawer header; the optional int extras are
     * "publishing" and "profileimage".
     */
    public static final String UPDATE_NAVIGATION = "AFB.EXPCO.JOBBANK.UPDATE_NAVIGATION";
    /**
     * Built during static initialisation; both action strings are compile-time constants, so they
     * are already set when createIntentFilter runs.
     */
    public static final IntentFilter INTENT_FILTER = createIntentFilter();
    /**
     * A single receiver instance must be registered once and unregistered once. Android throws
     * IllegalArgumentException when unregistering a receiver that is not registered, so finish and
     * onDestroy divide this job by isFinishing().
     */
    private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver();


    private static IntentFilter createIntentFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(FINISH_TABBEDACTIVITY);
        filter.addAction(UPDATE_NAVIGATION);
        return filter;
    }

    protected void registerBaseActivityReceiver() {
        registerReceiver(baseActivityReceiver, INTENT_FILTER);
    }

    protected void unRegisterBaseActivityReceiver() {
        unregisterReceiver(baseActivityReceiver);
    }

    /**
     * Inner, non-static class, so it can call the activity's finish() and read navigationView.
     */
    public class BaseActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The registered filter lets through only the two actions above, so any other action
            // is ignored here.
            if (intent.getAction().equals(FINISH_TABBEDACTIVITY)) {
                finish();
            } else if (intent.getAction().equals(UPDATE_NAVIGATION)) {

                // The header is touched only once onCreate has assigned navigationView.
                if (navigationView != null) {
                    View headerView = navigationView.getHeaderView(0);

                    // A missing extra gives -1 and leaves the label as it is. For example,
                    // publishing=1 hides tvpublishing, and publishing=0 shows it.
                    int publishing = intent.getIntExtra("publishing", -1);
                    if (publishing >= 0) {
                        ((TextView) headerView.findViewById(R.id.tvpublishing)).setVisibility(publishing == 1 ? View.GONE : View.VISIBLE);
                    }

                    // An extra of 1 reloads the avatar from URLs.imagesUrl plus the name from
                    // Utils.getOwnImage, scaled to 256x256; any other value leaves it alone.
                    if (intent.getIntExtra("profileimage", 0) == 1) {
                        CircleImageView imageView = (CircleImageView) headerView.findViewById(R.id.circleImageView);
                        Picasso.with(TabbedActivity.this).load(URLs.imagesUrl + Utils.getOwnImage(TabbedActivity.this)).resize(256, 256).into(imageView);
                    }


                }

            }

        }
    }

    /**
     * The receiver registered in onCreate is released here, or in onDestroy when the activity is
     * destroyed without finish(), as on a configuration change.
     */
    @Override
    public void finish() {
        // Unregistering here, before super.finish(), pairs with the isFinishing() check in
        // onDestroy, so the receiver is released exactly once.
        unRegisterBaseActivityReceiver();
        super.finish();

    }

    @Override
    protected void onDestroy() {
        // When isFinishing() is true, the overridden finish() has already unregistered the
        // receiver.
        if (!isFinishing())
            unRegisterBaseActivityReceiver();
        super.onDestroy();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the Persian locale as the default and applies it to the base resources before
        // setContentView, so the layout inflates with those resources.
        Locale locale2 = new Locale("fa");
        Locale.setDefault(locale2);
        Configuration config2 = new Configuration();
        config2.locale = locale2;
        getBaseContext().getResources().updateConfiguration(config2, getBaseContext().getResources().getDisplayMetrics());
        setContentView(R.layout.tabbed_activity);
        Pushe.initialize(this, true);
        // Must run before setupViewPager, which puts this value into the tools fragment bundle.
        guest = (getIntent().getBooleanExtra("guest", false));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        viewPager = (FCViewPager) findViewById(R.id.mviewpager);
        // The adapter has to be in place before setupWithViewPager creates one tab per page, and
        // before setupTabIcons indexes tabs 0 to 3.
        setupViewPager(viewPager);


        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();

        expert_type = getIntent().getIntExtra("expert_type", 0);

        // Variables is built from expert_type, so it can only be created once that extra has been
        // read.
        variables = new Variables(expert_type);
        final int confirmed = getIntent().getIntExtra("expert_confirmed", 0);
        final int publishing = getIntent().getIntExtra("expert_publishing_status", 0);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        final View headerview = navigationView.getHeaderView(0);
        ((CircleImageView) headerview.findViewById(R.id.circleImageView)).setOnClickListener(this);
        ((CircleImageView) headerview.findViewById(R.id.circleImageView)).setOnLongClickListener(this);
        ((TextView) headerview.findViewById(R.id.tvpublishing)).setOnClickListener(this);

        navigationView.setNavigationItemSelectedListener(this);

        // Deferred to the view's message queue, so the options menu may have been created by the
        // time this runs; the field is null-checked before use.
        navigationView.post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = getSharedPreferences("loginData", 0);
                // At this point `menu` still refers to the activity field, because the local
                // variable of the same name is declared further down.
                if (menu != null) {
                    LayerDrawable icon = (LayerDrawable) menu.findItem(R.id.action_message).getIcon();
                    // A positive "messages_count" extra is written onto the toolbar message icon
                    // and the launcher badge; zero or a missing extra leaves them unchanged.
                    if (getIntent().getIntExtra("messages_count", 0) > 0) {
                        TabbedActivity.setBadgeCount(TabbedActivity.this, icon, getIntent().getIntExtra("messages_count", 0) + "");
                    }
                }
                // From here on, `menu` is the drawer's menu and shadows the field. This is why the
                // toolbar menu is reached below as TabbedActivity.this.menu.
                Menu menu = navigationView.getMenu();
                MenuItem menuItem = menu.findItem(R.id.nav_shopping);
                // Shop visibility comes from Variables first; for guests, the branch below hides
                // it again.
                menuItem.setVisible(variables.isShopEnabled());

                if (guest) {
                    ((TextView) navigationView.findViewById(R.id.textView1)).setText("کاربر مهمان");
                    ((TextView) navigationView.findViewById(R.id.tvmobile)).setVisibility(View.GONE);
                    menuItem.setVisible(false);
                    menu.findItem(R.id.nav_logout).setVisible(false);
                    menu.findItem(R.id.nav_login).setVisible(true);
                    MenuItem loginJudgeItem = menu.findItem(R.id.nav_login_judge);
                    // Colours the whole title of the judge-login item red by spanning from 0 to
                    // its full length.
                    SpannableString s = new SpannableString(loginJudgeItem.getTitle());
                    s.setSpan(new ForegroundColorSpan(Color.RED), 0, s.length(), 0);
                    loginJudgeItem.setTitle(s);
                    loginJudgeItem.setVisible(true);
                    if (TabbedActivity.this.menu != null) {
                        hideOption(R.id.action_message);
                    }
                } else {
                    ((TextView) navigationView.findViewById(R.id.textView1)).setText(prefs.getString("expert_name", "کاربر مهمان"));
                    ((TextView) navigationView.findViewById(R.id.tvmobile)).setText(prefs.getString("session_mobile", ""));
                    CircleImageView imageView = (CircleImageView) navigationView.findViewById(R.id.circleImageView);
                    Picasso.with(TabbedActivity.this).load(URLs.imagesUrl + prefs.getString("expert_image", "blank_user.png")).resize(256, 256).into(imageView);
                    // Only one status label is shown. An unconfirmed account (0) shows
                    // tvconfirmed; for example, confirmed=1 with publishing=0 shows tvpublishing
                    // instead.
                    if (confirmed == 0) {
                        ((TextView) headerview.findViewById(R.id.tvconfirmed)).setVisibility(View.VISIBLE);
                    } else if (publishing != 1) {
                        ((TextView) headerview.findViewById(R.id.tvpublishing)).setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        // Paired with the release in finish() or onDestroy.
        registerBaseActivityReceiver();


        if (getIntent().getBooleanExtra("newlogin", false)) {
            MaterialDialog.Builder builder;
            // The publish prompt appears only for a fresh login whose account is confirmed (above
            // 0) and not yet published; "Publish" opens Profile on its support page.
            if (publishing != 1 && confirmed > 0) {


                builder = new MaterialDialog.Builder(this)
                        .title("پیام")
                        .content("حساب کاربری شما آماده انتشار می باشد. با انجام این عملیات نام کاربری شما در تمامی بخش ها قابل مشاهده و جستجو خواهد بود")
                        .positiveText("انتشار")
                        .negativeText("صرف نظر")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Intent intent = new Intent(TabbedActivity.this, Profile.class);
                                intent.putExtra("expert_type", expert_type);
                                intent.putExtra("page", variables.get_profile_fragment_support_index());
                                startActivityForResult(intent, PROFILE);
                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            }
                        });
                builder.show();

            }
        }

        // Replaces the default GuideStatus created at field initialisation.
        guideStatus = Utils.getGuideStatus(this);

        // Runs after setSupportActionBar, because the toggle attaches its indicator to this
        // toolbar.
        setDrawerListener();

    }

    /**
     * Null until onCreateOptionsMenu runs. hideOption, showOption, setOptionTitle and
     * setOptionIcon dereference it, so they must not be called before the menu exists.
     */
    private Menu menu = null;

    @Override
    public boolean onCreateOptionsMenu(Menu menu1) {
        // Keeps a reference so the posted runnable and the helper methods below can change items
        // later.
        this.menu = menu1;
        getMenuInflater().inflate(R.menu.main_menu, menu1);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_animated: {
                Intent intent = new Intent(TabbedActivity.this, AnimatedVector.class);
                startActivity(intent);
                break;
            }
            case R.id.action_message: {
                Intent intent = new Intent(TabbedActivity.this, Messages_Activity.class);
                startActivity(intent);
                // Opening messages resets the badge to "0" on both the toolbar icon and the
                // launcher.
                TabbedActivity.setBadgeCount(this, (LayerDrawable) item.getIcon(), "0");
                break;
            }

            case R.id.action_random: {

                Intent intent = new Intent(TabbedActivity.this, SearchFilterActivity.class);
                intent.putExtra("random", true);
                startActivity(intent);
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Tab indices 0 to 3 must match the addFrag order in setupViewPager, because getTabAt returns
     * null past the last tab. Each custom TextView, with its top icon, replaces the title that the
     * adapter's getPageTitle supplies.
     */
    private void setupTabIcons() {
        View tabHome = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        ((TextView) tabHome).setText("وکیل");
        ((TextView) tabHome).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_account, 0, 0);
        tabLayout.getTabAt(0).setCustomView(tabHome);

        View tabSearch = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        ((TextView) tabSearch).setText("جستجو");
        ((TextView) tabSearch).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_action_search, 0, 0);
        tabLayout.getTabAt(1).setCustomView(tabSearch);

        View tabTools = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        ((TextView) tabTools).setText("ابزار");
        ((TextView) tabTools).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_action_tools, 0, 0);
        tabLayout.getTabAt(2).setCustomView(tabTools);

        View tabNews = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        ((TextView) tabNews).setText("اطلاعیه ها");
        ((TextView) tabNews).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_action_news, 0, 0);
        tabLayout.getTabAt(3).setCustomView(tabNews);
    }

    /**
     * Returns true when PackageManager knows the package, and false when it throws
     * NameNotFoundException.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        try {
            context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Creates every fragment field, gives the tools fragment its URL and guest flag, and adds four
     * pages in the order the tabs expect.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        news_Fragment = new News_Fragment();
        expert_Fragment_search = new Expert_Fragment_Search();
        expert_Fragment_javadi = new Expert_Fragment_Javadi();
        expert_Fragment_Vertical = new Expert_Fragment_Vertical();
        expert_fragment_horizontal = new Expert_Fragment_Horizontal();
        tools_Fragment = new ToolsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", URLs.tools);
        bundle.putBoolean("guest", guest);
        tools_Fragment.setArguments(bundle);
        // Maps a tapped tool to an Intent. Known package names open in-app activities (money and
        // gold both open ExchangeActivity, with different "type" extras). Any other installed
        // package gets its launch intent, and everything else opens the given url in a viewer.
        tools_Fragment.setOnGridClickedListener(new ToolsFragment.OnGridClickedListener() {
            @Override
            public void onGridClick(String packageName, String url, boolean restrictedForGuest) {


                Intent intent;
                if (packageName.equals("afb.expco.com.takhir.tadie")) {
                    intent = new Intent(TabbedActivity.this, Main.class);
                } else if (packageName.equals("afb.expco.com")) {
                    intent = new Intent(TabbedActivity.this, afb.expco.com.Main.class);
                } else if (packageName.equals("afb.expco.mohandes")) {
                    intent = new Intent(TabbedActivity.this, afb.expco.mohandes.Main.class);
                } else if (packageName.equals("afb.expco.bongah")) {
                    intent = new Intent(TabbedActivity.this, MainActivity.class);
                } else if (packageName.equals("afb.expco.ejare")) {
                    intent = new Intent(TabbedActivity.this, afb.expco.ejare.Main.class);
                } else if (packageName.equals("afb.expco.vakil")) {
                    intent = new Intent(TabbedActivity.this, afb.expco.vakil.Main.class);
                } else if (packageName.equals("afb.expco.tambr")) {
                    intent = new Intent(TabbedActivity.this, afb.expco.tambr.Main.class);
                } else if (packageName.equals("afb.expco.davar")) {
                    intent = new Intent(TabbedActivity.this, afb.expco.davar.Main.class);
                } else if (packageName.equals("afb.expco.money")) {
                    intent = new Intent(TabbedActivity.this, ExchangeActivity.class);
                    intent.putExtra("type", ExchangeActivity.E_CURRENCY);
                } else if (packageName.equals("afb.expco.gold")) {
                    intent = new Intent(TabbedActivity.this, ExchangeActivity.class);
                    intent.putExtra("type", ExchangeActivity.E_GOLD);
                } else if (isPackageInstalled(TabbedActivity.this, packageName))
                    intent = getPackageManager().getLaunchIntentForPackage(packageName);
                else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }

                // Only a guest tapping a tool marked restrictedForGuest sends true; for example,
                // restricted=true with guest=false sends false.
                intent.putExtra("disallow", (restrictedForGuest && guest));
                startActivity(intent);
            }
        });
        adapter.addFrag(expert_Fragment_javadi, "وکیل");
        adapter.addFrag(expert_Fragment_search, "جستجو");
        adapter.addFrag(tools_Fragment, "ابزار");
        adapter.addFrag(news_Fragment, "اخبار");
        // A limit of 4 keeps every page of the four alive, so switching tabs never recreates a
        // fragment.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);
    }

    /**
     * A long press on the avatar opens Manage only for a signed-in user whose own id is below 20;
     * for example, id 7 opens it and id 25 does not.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.circleImageView) {
            if (Utils.getOwnId(this) < 20) {
                if (!guest) {
                    Intent intent = new Intent(this, Manage.class);
                    startActivity(intent);
                    drawerLayout.closeDrawers();
                    return true;
                }
            }

        }
        // An unhandled long press is left unconsumed, so the ordinary click handler runs when the
        // finger lifts.
        return false;
    }

    @Override
    public void onClick(View v) {

        // Social links each give a 40 ms vibration pulse before launching.
        Vibrator vibrator= (Vibrator) getSystemService(VIBRATOR_SERVICE);
        switch (v.getId()) {
            case R.id.circleImageView: {
                // Guests get a dialog offering Login; signed-in users open Profile on the images
                // page.
                if (guest)

                    new MaterialDialog.Builder(this).title("کاربر مهمان")
                            .content("شما یک کاربر مهمان هستید. لطفا با اکانت خود به برنامه وارد شوید و یا یک اکانت ایجاد کنید")
                            .positiveText("ورود")
                            .negativeText("بازگشت")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    Intent intent = new Intent(TabbedActivity.this, Login.class);
                                    startActivity(intent);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                }
                            })
                            .show();
                else {
                    Intent intent = new Intent(this, Profile.class);
                    intent.putExtra("expert_type", expert_type);
                    intent.putExtra("page", variables.get_profile_fragment_images_index());
                    startActivityForResult(intent, PROFILE);
                    drawerLayout.closeDrawers();
                }
                break;
            }
            case R.id.whatsapp: {
                vibrator.vibrate(40);
                drawerLayout.closeDrawers();
                PackageManager pm = getPackageManager();
                try {

                    // getPackageInfo throws NameNotFoundException when the messaging app is
                    // absent, which sends control to the toast instead of the launch.
                    pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);

                    Intent whatsappIntent = new Intent(Intent.ACTION_VIEW);
                    whatsappIntent.setData(Uri.parse("https://chat.whatsapp.com/EXAMPLE_INVITE_CODE"));
                    whatsappIntent.setPackage("com.whatsapp");
                    startActivity(whatsappIntent);
                } catch (PackageManager.NameNotFoundException e) {
                    Toast.makeText(this, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.linkedin: {
                vibrator.vibrate(40);

                drawerLayout.closeDrawers();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.linkedin.com/in/sample_account")));

                break;
            }
            case R.id.twitter: {
                vibrator.vibrate(40);

                drawerLayout.closeDrawers();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/sample_account")));

                break;
            }
            case R.id.instagram: {
                vibrator.vibrate(40);

                Uri uri = Uri.parse("https://instagram.com/_u/sample_account");
                Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
                // The intent is pinned to the app's package first. When that app is missing,
                // ActivityNotFoundException triggers a second, unpinned intent to the web address.
                instagramIntent.setPackage("com.instagram.android");
                try {
                    startActivity(instagramIntent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/sample_account")));
                }
                break;
            }

            case R.id.telegram: {
                vibrator.vibrate(40);


                drawerLayout.closeDrawers();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/joinchat/EXAMPLE_INVITE_CODE")));

                break;
            }
            case R.id.tvpublishing: {
                // Tapping the publishing label does nothing for guests; others open Profile on its
                // support page.
                if (!guest) {
                    Intent intent = new Intent(this, Profile.class);
                    intent.putExtra("expert_type", expert_type);
                    intent.putExtra("page", variables.get_profile_fragment_support_index());
                    drawerLayout.closeDrawers();
                    startActivityForResult(intent, PROFILE);
                }
                break;
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem menuItem) {

        // The checks below are independent ifs rather than else-ifs, but each item id matches at
        // most one of them. Every path then closes the drawer and returns true, marking the item
        // as selected.
        int id = menuItem.getItemId();

        if (id == R.id.nav_logout) {

            // Logout goes through doLogout only after the user confirms the dialog.
            new MaterialDialog.Builder(this)
                    .content("آیا می خواهید از حساب کاربری خود خارج شوید؟")
                    .positiveText("خروج")
                    .negativeText("بازگشت")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            doLogout();

                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        }
                    })
                    .show();


        }
        if (id == R.id.nav_login) {
            Intent login = new Intent(this, Login.class);
            startActivity(login);
        }
        if (id == R.id.nav_login_judge) {
            Intent login = new Intent(this, Login_Judge.class);
            startActivity(login);
        }
        if (id == R.id.nav_profile) {


            // Guests get the same login-offer dialog that the avatar click shows.
            if (!guest) {
                Intent intent = new Intent(this, Profile.class);
                intent.putExtra("expert_type", expert_type);
                startActivityForResult(intent, PROFILE);

            } else
                new MaterialDialog.Builder(this).title("کاربر مهمان")
                        .content("شما یک کاربر مهمان هستید. لطفا با اکانت خود به برنامه وارد شوید و یا یک اکانت ایجاد کنید")
                        .positiveText("ورود")
                        .negativeText("بازگشت")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Intent intent = new Intent(TabbedActivity.this, Login.class);
                                startActivity(intent);
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            }
                        })
                        .show();


        }
        if (id == R.id.nav_random) {

                Intent intent = new Intent(TabbedActivity.this, SearchFilterActivity.class);
                intent.putExtra("random", true);
                startActivity(intent);

        }
        if (id == R.id.nav_shopping) {
            Intent intent = new Intent(TabbedActivity.this, Profile.class);
            intent.putExtra("expert_type", expert_type);
            intent.putExtra("page", variables.get_profile_fragment_shop_index());
            // The shop item opens Profile on the page index returned by Variables for the shop.
            startActivityForResult(intent, PROFILE);
        }

        if (id == R.id.nav_rules) {
            startActivity(new Intent(this, RulesActivity.class));
        }

        if (id == R.id.nav_taerefe) {
            startActivity(new Intent(this, PriceActivity.class));
        }

        if (id == R.id.nav_guide) {
            startActivity(new Intent(this, GuideActivity.class));
        }

        if (id == R.id.nav_share_app) {

            // The shared text is the fixed sentence followed by URLs.app_download_link, sent as
            // plain text through a chooser.
            String content="نرم افزار کتاب وکلای ایران را از لینک زیر دانلود نمایید:\n";
            content+= URLs.app_download_link;
            Intent intent=new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT,content);
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_using)));

        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Cancelled results are ignored. For FILTER, the reply must carry a Serializable "filter"
        // extra.
        if (resultCode == RESULT_OK) {

            if (requestCode == FILTER) {

                SearchFilterActivity.Filter filter = (SearchFilterActivity.Filter) data.getExtras().getSerializable("filter");
                expert_Fragment_search.setFilter(filter);
            }


        }
    }

    /**
     * These four helpers look an item up in the toolbar menu by id; they need onCreateOptionsMenu
     * to have run and the id to exist in main_menu.
     */
    public void hideOption(int id) {
        MenuItem item = menu.findItem(id);
        item.setVisible(false);
    }

    public void showOption(int id) {
        MenuItem item = menu.findItem(id);
        item.setVisible(true);
    }

    public void setOptionTitle(int id, String title) {
        MenuItem item = menu.findItem(id);
        item.setTitle(title);
    }

    public void setOptionIcon(int id, int resid) {
        MenuItem item = menu.findItem(id);
        item.setIcon(resid);
    }

    /**
     * Reuses the BadgeDrawable already in the ic_badge layer when there is one, otherwise creates
     * one. The icon is mutated before the layer is replaced so the change stays on this drawable's
     * own state. A null icon skips straight to the launcher badge.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, String count) {

        if (icon != null) {

            BadgeDrawable badge;

            // Reuse drawable if possible
            Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
            if (reuse != null && reuse instanceof BadgeDrawable) {
                badge = (BadgeDrawable) reuse;
            } else {
                badge = new BadgeDrawable(context);
            }

            badge.setCount(count);
            icon.mutate();
            icon.setDrawableByLayerId(R.id.ic_badge, badge);
        }


        // count must parse as a decimal integer, such as "3"; otherwise Integer.valueOf throws
        // NumberFormatException.
        ShortcutBadger.applyCount(context, Integer.valueOf(count));
    }


    /**
     * Sends session_mobile, session_key and the ANDROID_ID as device_id to URLs.signOutUrl through
     * TaskRunner, while a loading dialog is shown.
     */
    public void doLogout() {

        final SharedPreferences prefs = getSharedPreferences("loginData", 0);
        String deviceid = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        String session_mobile = prefs.getString("session_mobile", null);
        String session_key = prefs.getString("session_key", null);

        List<NameValuePair> pairList = new ArrayList<>(3);
        pairList.add(new BasicNameValuePair("session_mobile", session_mobile));
        pairList.add(new BasicNameValuePair("session_key", session_key));
        pairList.add(new BasicNameValuePair("device_id", deviceid));

        final Dialog loadingDialog = Utils.prepareLoadingDialog(this, true);
        loadingDialog.show();
        new TaskRunner(URLs.signOutUrl, 2,
                pairList, new TaskRunner.onTaskCompleteListener() {
            // The result string is not inspected. The callback clears the session fields in
            // "loginData", opens Login and finishes this screen, and finish() also unregisters the
            // receiver.
            @Override
            public void onTaskComplete(String result) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("session_mobile", "");
                editor.putString("session_key", "");
                editor.putInt("session_expert_id", 0);
                editor.putString("expert_name", "");
                // commit() writes synchronously, so Login, started next, reads the cleared
                // session.
                editor.commit();
                final Intent intent = new Intent(TabbedActivity.this, Login.class);
                startActivity(intent);
                loadingDialog.dismiss();
                finish();
            }
        }
        ).execute();
    }

    private void setDrawerListener() {

        navigationView.getMenu().findItem(R.id.nav_profile);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar's indicator. Of the overridden callbacks, only
        // onDrawerSlide passes through to the toggle.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                if (guest)
                    return;
                if (guideStatus.navigationDrawer)
                    return;
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }
        };
        drawer.setDrawerListener(toggle);
        // Aligns the indicator with the drawer's current open or closed state.
        toggle.syncState();
    }

    /**
     * Back closes an open drawer first. Otherwise the first press arms a 2000 ms window and a
     * second press inside it exits; for example, presses at 0 s and 1.5 s exit, while 0 s and 2.5
     * s only show the toast again.
     */
    @Override
    public void onBackPressed() {

        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "برای خروج دوباره کلیک کنید", Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }

    }


    /**
     * Holds two parallel lists that addFrag keeps the same length, so each position indexes a
     * fragment and its title together.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return mFragmentTitleList.get(position);
        }
    }
}
