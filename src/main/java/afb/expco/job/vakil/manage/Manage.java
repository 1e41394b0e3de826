/*
 * Admin activity with a toolbar, a ViewPager and tabs. onCreate fills a local adapter with three
 * fragments and their titles, gives it to the pager, then links the TabLayout, which takes each
 * label from getPageTitle. The up arrow finishes the activity.
 */
package afb.expco.job.vakil.manage;

import afb.expco.job.vakil.R;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The admin screen: tabs for reviewing new experts, uploaded photos and support tickets.
 */
public class Manage extends AppCompatActivity {

    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        setTitle("مدیریت");

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Tabs appear in the order they are added. Each title is stored at the same index as its
        // fragment.
        adapter.addFrag(Experts.newInstance(), "کاربران");
        adapter.addFrag(Photos.newInstance(), "تصاویر");
        adapter.addFrag(Supports.newInstance(), "پشتیبانی");
        // A limit of 3 covers all three pages, so no tab is destroyed and rebuilt while swiping.
        viewPager.setOffscreenPageLimit(3);
        // The adapter is filled before it is attached, so the pager reads the final count of 3
        // from the start.
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);
        // setupWithViewPager needs the adapter already set, because it creates the tabs from it.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finish closes the screen, and the super call still runs for every item.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fragments and titles are kept in parallel lists, as in Profile.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Index i of both lists belongs to page i. addFrag is the only method that adds to them,
         * and it adds to both, so they keep the same length.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance added in onCreate rather than creating a new one.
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
