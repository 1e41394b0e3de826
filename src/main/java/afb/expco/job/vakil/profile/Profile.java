/*
 * Hosts a tabbed profile editor in which each tab is a fragment. onCreate builds the pager and its
 * tabs, then init fetches the signed-in expert from the view_expert URL and passes the parsed
 * Expert to every fragment. The save menu item gathers the Profile_Base fields and session
 * credentials and posts them to update_expert. The floating menu for adding phone and email
 * contacts is shown only while the contacts tab is selected, and finish() asks whether to save
 * first while the save item is still visible. The menu must be inflated before any hide/show
 * helper or finish() runs, because they all dereference it.
 */
package afb.expco.job.vakil.profile;

import afb.expco.job.vakil.R;
import afb.expco.job.vakil.Shopping;
import afb.expco.job.vakil.classes.Contact;
import afb.expco.job.vakil.classes.Expert;
import afb.expco.job.vakil.classes.TaskRunner;
import afb.expco.job.vakil.classes.URLs;
import afb.expco.job.vakil.classes.Utils;
import afb.expco.job.vakil.classes.Variables;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.mikelau.croperino.Croperino;
import com.mikelau.croperino.CroperinoConfig;
import com.mikelau.croperino.CroperinoFileUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the three floating buttons wired in onCreate.
 */
public class Profile extends AppCompatActivity implements View.OnClickListener {

    /**
     * References to the pager's fragments, kept so init, the save action and the crop result can
     * reach them directly without going through the FragmentManager.
     */
    Profile_Base profile_base = null;
    AbilityFragment abilityFragment = null;
    Profile_Contact profile_contact = null;
    Profile_Images profile_images = null;
    Profile_Policy profile_policy = null;
    Profile_Transactions profile_transactions = null;

    /**
     * Stays null until init's view_expert response is parsed; the save path reads expert_confirmed
     * from it.
     */
    Expert expert = null;
    /**
     * First built from the intent's expert_type, then replaced in init with the server's
     * expert_type; the page-change listener reads whichever instance is current.
     */
    Variables variables = null;


    /**
     * Assigned in onCreateOptionsMenu; hideOption, showOption, setOptionTitle, setOptionIcon,
     * isOptionVisibled and finish() all dereference it.
     */
    private Menu menu = null;
    ViewPager viewPager;
    FloatingActionButton fab_add, fab_mail, fab_tel;
    FloatingActionsMenu fam;
    /**
     * Built inside init and passed to both contact dialogs; its contactType argument is the 0 or 1
     * given when the dialog is created in onClick.
     */
    Contact_Add_Phone.onButtonClickListener contact_add_listener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_fixedbar);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        fam = (FloatingActionsMenu) findViewById(R.id.fam);
        fab_tel = (FloatingActionButton) findViewById(R.id.fab_tel);
        fab_tel.setOnClickListener(this);
        fab_mail = (FloatingActionButton) findViewById(R.id.fab_mail);
        fab_add = (FloatingActionButton) findViewById(R.id.fab_add);
        fab_mail.setOnClickListener(this);
        fab_add.setOnClickListener(this);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        setTitle("پروفایل کاربری");

        // A missing expert_type extra reads as 0, which also makes setupViewPager skip the
        // transactions tab.
        variables = new Variables(getIntent().getIntExtra("expert_type", 0));
        setupViewPager(getIntent().getIntExtra("expert_type", 0));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);
        // setLayoutDirection exists only from API 17. Forcing LTR keeps the tab strip in the same
        // left-to-right order as the pager indices, whatever the locale direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            tabLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        tabLayout.setupWithViewPager(viewPager);
        // Runs after setupViewPager because its callback calls setExpert on the fragments created
        // there.
        init();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return true;
    }

    /**
     * Checks name, family and file number without short-circuiting, so every empty field gets its
     * own error marker and each filled one has an earlier marker cleared. Any empty field moves
     * the pager to the last page, which is always profile_base because it is added last. Returns
     * false if at least one field is empty.
     */
    public boolean checkBaseFieldsForUpdate() {
        boolean result = true;
        if (profile_base.etName.getText().toString().isEmpty()) {
            result = false;
            viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
            profile_base.etName.setError(getString(R.string.cannot_be_empty));
        } else {
            profile_base.etName.setError(null);
        }
        if (profile_base.etFamily.getText().toString().isEmpty()) {
            result = false;
            viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
            profile_base.etFamily.setError(getString(R.string.cannot_be_empty));
        } else {
            profile_base.etFamily.setError(null);
        }
        if (profile_base.etFileno.getText().toString().isEmpty()) {
            result = false;
            viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
            profile_base.etFileno.setError(getString(R.string.cannot_be_empty));
        } else {
            profile_base.etFileno.setError(null);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_save:
                List<NameValuePair> params = new ArrayList<NameValuePair>(20);
                // Name, family and file number are validated and sent only while expert_confirmed
                // is below 1. For example, 0 sends them, while 1 or more leaves them out of the
                // request.
                if (expert.expert_confirmed < 1) {
                    //  Check base fields and abort if any is empty

                    if (!checkBaseFieldsForUpdate())
                        return false;
                    // prepare base data and add to http params
                    params.add(new BasicNameValuePair("name", profile_base.etName.getText().toString()));
                    params.add(new BasicNameValuePair("family", profile_base.etFamily.getText().toString()));
                    params.add(new BasicNameValuePair("fileno", profile_base.etFileno.getText().toString()));
                }
                // prepare other profile data and add to http params
                int gender = profile_base.radio01.isChecked() ? 0 : 1;
                // Session values come from the "loginData" preferences. Absent strings are sent as
                // null, and an absent expert id is sent as "0".
                SharedPreferences pref = getSharedPreferences("loginData", MODE_PRIVATE);
                String device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                String session_mobile = pref.getString("session_mobile", null);
                String session_key = pref.getString("session_key", null);
                int session_expert_id = pref.getInt("session_expert_id", 0);

                params.add(new BasicNameValuePair("device_id", device_id));
                params.add(new BasicNameValuePair("expert_id", "" + session_expert_id));
                params.add(new BasicNameValuePair("session_mobile", session_mobile));
                params.add(new BasicNameValuePair("session_key", session_key));

                String date_start = profile_base.tvDate.getText().toString();
                // Only a value of exactly 10 characters is sent. A 9-character or 11-character
                // text goes out as an empty date_start.
                if (date_start.length() != 10)
                    date_start = "";

                params.add(new BasicNameValuePair("date_start", date_start));
                params.add(new BasicNameValuePair("gender", "" + gender));
                params.add(new BasicNameValuePair("city_id", "" + profile_base.selectedCityId));
                params.add(new BasicNameValuePair("location", profile_base.etAddress.getText().toString()));
                // Sent as "latitude,longitude", or "0,0" when Profile_Base holds no picked
                // location.
                String location_latlong = "0,0";
                if (profile_base.locationlatlong != null)
                    location_latlong = profile_base.locationlatlong.latitude + "," + profile_base.locationlatlong.longitude;
                params.add(new BasicNameValuePair("location_latlong", location_latlong));
                params.add(new BasicNameValuePair("explan", profile_base.etExplan.getText().toString()));
                final Dialog dg = Utils.prepareLoadingDialog(this, true);
                dg.show();
                // Only the exact reply "1" counts as success. It shows the toast and hides the
                // save item, which also stops finish() from prompting. Any other reply leaves the
                // item visible, and the loading dialog is dismissed in both cases.
                new TaskRunner(URLs.update_expert, 2, params, new TaskRunner.onTaskCompleteListener() {
                    @Override
                    public void onTaskComplete(String result) {
                        if (result.equals("1")) {
                            // Toast and menu changes go through runOnUiThread so that they touch
                            // views on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Profile.this, "اطلاعات با موقیت ذخیره شد", Toast.LENGTH_LONG).show();
                                    hideOption(R.id.action_save);
                                }
                            });
                        }

                        dg.dismiss();
                    }
                }).execute();

                break;
        }
        // Every item, including save, still reaches the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the soft keyboard for the window that the given view belongs to; any attached view of
     * the screen will do.
     */
    protected void hideKeyboard(View view) {
        InputMethodManager in = (InputMethodManager) view.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Tab order is policy, contact, ability, transactions (only when type > 0), images, base. With
     * type 0 there are 5 tabs and base sits at index 4. With type > 0 there are 6 tabs and base
     * sits at index 5.
     */
    private void setupViewPager(int type) {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        profile_base = Profile_Base.newInstance();
        profile_contact = Profile_Contact.newInstance();
        abilityFragment = new AbilityFragment();
        profile_images = new Profile_Images();
        profile_policy = new Profile_Policy();
        profile_transactions = Profile_Transactions.newInstance();

        Bundle bundle = new Bundle();
        // AbilityFragment reads its target id from the "id" argument; here it is the user's own
        // id.
        bundle.putInt("id", Utils.getOwnId(this));
        abilityFragment.setArguments(bundle);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        profile_base = Profile_Base.newInstance();
        adapter.addFrag(profile_policy, getString(R.string.profile_policy));
        adapter.addFrag(profile_contact, getString(R.string.profile_contact));
        adapter.addFrag(abilityFragment, getString(R.string.profile_field));
        short off_limit = 5;
        if (type > 0) {
            adapter.addFrag(profile_transactions, getString(R.string.profile_transactions));
            off_limit = 6;
        }
        adapter.addFrag(profile_images, getString(R.string.profile_images));
        adapter.addFrag(profile_base, getString(R.string.profile_base));

        // The limit is 5 or 6, so neighbouring pages are never destroyed and each fragment's input
        // survives tab switches until save.
        viewPager.setOffscreenPageLimit(off_limit);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Hides the keyboard on every scroll callback, so a field's keyboard never stays
                // open over another tab.
                hideKeyboard(viewPager);
            }

            @Override
            public void onPageSelected(int position) {
                // The contacts index comes from variables. The floating menu slides in and is made
                // VISIBLE only when the animation ends.
                if (position == variables.get_profile_fragment_contacts_index()) {
                    fam.clearAnimation();
                    Animation animation = AnimationUtils.loadAnimation(fam.getContext(), R.anim.slide_in_bottom);
                    animation.setDuration(400);
                    animation.setInterpolator(new FastOutSlowInInterpolator());
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            fam.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    fam.startAnimation(animation);
                } else {
                    // Slides out only when the menu is visible, so selecting one non-contacts page
                    // after another does not replay the exit animation.
                    if (fam.getVisibility() == View.VISIBLE) {
                        fam.clearAnimation();
                        Animation animation = AnimationUtils.loadAnimation(fam.getContext(), R.anim.slide_out_bottom);
                        animation.setDuration(400);
                        animation.setInterpolator(new FastOutSlowInInterpolator());
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                fam.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        fam.startAnimation(animation);
                    }
                }
                // fab_add is animated only when the shop is enabled, and it is tied to position 3.
                // That is the transactions tab when type > 0 and the images tab when type is 0.
                if (variables.isShopEnabled()) {
                    if (position == 3) {
                        fab_add.clearAnimation();
                        Animation animation = AnimationUtils.loadAnimation(fab_add.getContext(), R.anim.slide_in_bottom);
                        animation.setDuration(400);
                        animation.setInterpolator(new FastOutSlowInInterpolator());
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                fab_add.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        fab_add.startAnimation(animation);
                    } else {
                        if (fab_add.getVisibility() == View.VISIBLE) {
                            fab_add.clearAnimation();
                            Animation animation = AnimationUtils.loadAnimation(fam.getContext(), R.anim.slide_out_bottom);
                            animation.setDuration(400);
                            animation.setInterpolator(new FastOutSlowInInterpolator());
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    fab_add.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            fab_add.startAnimation(animation);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Posted so that setCurrentItem runs after the adapter is attached. The "page" extra
        // defaults to 5. ViewPager clamps an index past the end to the last page, so with 5 tabs
        // the default 5 lands on index 4 (base), and with 6 tabs it lands on index 5 (base).
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                int page = getIntent().getIntExtra("page", 5);
                viewPager.setCurrentItem(page);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The phone and email buttons first close the expanded floating menu, then open a dialog
        // with contact type 0 (phone) or 1 (email). That type returns through
        // contact_add_listener. fab_add opens the Shopping screen.
        switch (v.getId()) {
            case R.id.fab_tel:
                fam.toggle();
                new Contact_Add_Phone(this, R.style.AppTheme_Dialog_Contact, 0, contact_add_listener).show();
                break;
            case R.id.fab_add:
                startActivity(new Intent(this, Shopping.class));
                break;
            case R.id.fab_mail:
                fam.toggle();
                new Contact_Add_Email(this, R.style.AppTheme_Dialog_Contact, 1, contact_add_listener).show();
                break;
        }
    }

    /**
     * Requests the expert's own record, with src_id and dest_id both set to the user's own id. A
     * reply without a parseable "expert" object ends the activity through the overridden finish().
     */
    public void init() {
        final String device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        List<NameValuePair> params = new ArrayList<NameValuePair>(3);
        params.add(new BasicNameValuePair("src_id", "" + Utils.getOwnId(this)));
        params.add(new BasicNameValuePair("dest_id", "" + Utils.getOwnId(this)));
        params.add(new BasicNameValuePair("device_id", device_id));
        new TaskRunner(URLs.view_expert, 2, params, new TaskRunner.onTaskCompleteListener() {
            @Override
            public void onTaskComplete(String result) {
                try {
                    JSONObject jexpert = new JSONObject(result);
                    jexpert = jexpert.getJSONObject("expert");
                    expert = new Expert(jexpert);
                    // Replaces the intent-based Variables with one built from the server's
                    // expert_type for later page-change checks; the tab set built in onCreate is
                    // left as it is.
                    variables = new Variables(expert.expert_type);
                    profile_base.setExpert(expert);
                    abilityFragment.setExpert(expert);
                    profile_images.setExpert(expert);
                    profile_contact.setExpert(expert);
                    // Profile_Policy receives two flags: published when expert_publishing_status
                    // is exactly 1, and confirmed when expert_confirmed is above 0.
                    profile_policy.setExpert(expert.expert_publishing_status == 1, expert.expert_confirmed > 0);
                    profile_transactions.setExpert(expert);
                } catch (JSONException e) {
                    e.printStackTrace();
                    finish();
                }
            }
        }).execute();
        // Posts a new contact with the same session credentials as the save action. The reply is
        // read as a JSON array, and only its first object becomes the Contact added to the
        // contacts tab.
        contact_add_listener = new Contact_Add_Phone.onButtonClickListener() {
            @Override
            public void onClick(String name, String value, final int contactType) {
                SharedPreferences pref = getSharedPreferences("loginData", MODE_PRIVATE);
                final Dialog dg = Utils.prepareLoadingDialog(Profile.this, true);
                dg.show();
                String device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                String session_mobile = pref.getString("session_mobile", null);
                String session_key = pref.getString("session_key", null);
                int session_expert_id = pref.getInt("session_expert_id", 0);
                List<NameValuePair> params = new ArrayList<NameValuePair>(7);
                params.add(new BasicNameValuePair("contact_type", "" + contactType));
                params.add(new BasicNameValuePair("expert_id", "" + session_expert_id));
                params.add(new BasicNameValuePair("title", name));
                params.add(new BasicNameValuePair("value", "" + value));
                params.add(new BasicNameValuePair("device_id", device_id));
                params.add(new BasicNameValuePair("session_mobile", session_mobile));
                params.add(new BasicNameValuePair("session_key", session_key));
                new TaskRunner(URLs.contact_add, 2, params, new TaskRunner.onTaskCompleteListener() {
                    @Override
                    public void onTaskComplete(String result) {
                        // If the reply cannot be parsed, contact stays null, nothing is added, and
                        // the loading dialog is still dismissed.
                        Contact contact = null;
                        try {
                            JSONObject json = new JSONArray(result).getJSONObject(0);
                            contact = new Contact();
                            contact.id = json.getInt("contact_id");
                            contact.name = json.getString("contact_name");
                            contact.value = json.getString("contact_value");
                            contact.type = contactType;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (contact != null) {
                            profile_contact.AddContact(contact);
                        }
                        dg.dismiss();
                    }
                }).execute();
            }
        };
    }

    /**
     * Requires onCreateOptionsMenu to have run and the id to exist in menu_profile, since
     * findItem's result is used without a check.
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

    public void setOptionIcon(int id, int iconRes) {
        MenuItem item = menu.findItem(id);
        item.setIcon(iconRes);
    }

    public boolean isOptionVisibled(int id) {
        return menu.findItem(id).isVisible();
    }

    /*
    *
    * Croperino
    * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        switch (requestCode) {
            case CroperinoConfig.REQUEST_TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    Croperino.runCropImage(CroperinoFileUtil.getTempFile(), this, true, 1, 1, 0, 0);
                }
                break;
            case CroperinoConfig.REQUEST_PICK_FILE:
                if (resultCode == Activity.RESULT_OK) {
                    CroperinoFileUtil.newGalleryFile(resultData, Profile.this);
                    Croperino.runCropImage(CroperinoFileUtil.getTempFile(), this, true, 1, 1, 0, 0);
                }
                break;
            case CroperinoConfig.REQUEST_CROP_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    Uri croppedUri = Uri.fromFile(CroperinoFileUtil.getTempFile());
                    if (profile_images != null)
                        profile_images.setProfileImage(croppedUri);
                }
                break;


        }
    }

    /**
     * Holds fragments and titles in two parallel lists that share an index. addFrag must be called
     * for every page before setAdapter, because getCount and getItem read these lists and getItem
     * returns the instance that was added rather than creating a new one.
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

    /**
     * While the save item is visible, closing is replaced by a prompt. The positive button runs
     * the save action, which leaves the activity open. The negative button hides the item and
     * calls finish() again, and this time it reaches super.finish(). The home button and a failed
     * init also come through here.
     */
    @Override
    public void finish() {
        if (isOptionVisibled(R.id.action_save)) {
            new MaterialDialog.Builder(this)
                    .title("پیام")
                    .content("آخرین تغییرات اطلاعات پایه هنوز ذخیره نشده است. آیا قبل از خروج ذخیره شوند؟")
                    .positiveText("ذخیره")
                    .negativeText("صرف نظر")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            onOptionsItemSelected(menu.findItem(R.id.action_save));
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            hideOption(R.id.action_save);
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .show();
        } else
            super.finish();
    }


    /**
     * The default back handling ends in finish() when there is nothing to pop, so the back key
     * gets the same unsaved-changes prompt.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
