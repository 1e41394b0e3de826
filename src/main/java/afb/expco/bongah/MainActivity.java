/*
 * Hosts two tabbed calculators, RahnFragment first and BuyFragment second, in a ViewPager linked
 * to a TabLayout, after colouring the status bar. When the launching intent carries disallow=true,
 * a dialog blocks use. Its positive button opens Login and closes this screen, while the negative
 * button and cancelling only close it. The nested adapter serves fragments and titles from two
 * parallel lists, and MakeToast shows a custom-layout toast in the yekan font.
 */
package afb.expco.bongah;

import afb.expco.job.vakil.R;
import afb.expco.job.vakil.singin.Login;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity  implements ActionBar.TabListener, View.OnClickListener {

    Typeface yekan ;
    ViewPager mViewPager;
    private int checkLicense =0;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_kara);

        // Window.setStatusBarColor exists only from API 21, so older devices keep the default bar
        // colour.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.darkred));
        }

        mViewPager = (ViewPager) findViewById(R.id.pager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);
        // Forcing left-to-right (API 17+) keeps the tabs in addFrag order even under a
        // right-to-left locale.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            tabLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR); }
        tabLayout.setupWithViewPager(mViewPager);

        yekan = Typeface.createFromAsset(getAssets(),  "fonts/yekan.ttf");

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        RahnFragment rahn = new RahnFragment();
        BuyFragment buy = new BuyFragment();


        // Tab order follows addFrag order: position 0 is rahn and position 1 is buy. Both are
        // added before setAdapter, so the pager's first count is 2.
        adapter.addFrag(rahn,getString(R.string.rahn_ejare));
        adapter.addFrag(buy, getString(R.string.kharid));
        // A limit of 2 covers both pages, so swiping away does not destroy either fragment's view
        // and typed values survive.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The extra defaults to false, so a launch without it skips the dialog.
        boolean disallow = getIntent().getBooleanExtra("disallow",false);
        if(disallow){
            // The pager is already built behind this dialog. Every outcome finishes the activity,
            // and only the positive button first starts Login.
            new MaterialDialog.Builder(this)
                    .title("کاربر مهمان")
                    .content("به منظور بهره بردای از این ابزار لطفا با اکانت خود به برنامه وارد شوید")
                    .positiveText("ورود")
                    .negativeText("بازگشت")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                            Intent intent = new Intent(MainActivity.this, Login.class);
                            MainActivity.this.startActivity(intent);
                            MainActivity.this.finish();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                            MainActivity.this.finish();
                        }
                    })
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            MainActivity.this.finish();
                        }
                    })
                    .show();
            return;
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added; returning true reports the menu as created.
        return true;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // Keeps the pager in step with an ActionBar tab selection by matching index.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }


    /**
     * Entry i of each list describes page i, and addFrag appends to both so they keep the same
     * length. getItem and getPageTitle throw for a position outside them.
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
     * Shows the image only for a positive resource id; otherwise the layout's own visibility
     * stands. Show_Delay goes straight to Toast.setDuration, so it should be Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    public void MakeToast(int img, String strMassage, int Show_Delay) {
        LayoutInflater inflater = getLayoutInflater();
        View toastLayout = inflater.inflate(R.layout.customtoast, (ViewGroup) findViewById(R.id.llToast));
        ImageView imageToast = (ImageView) toastLayout.findViewById(R.id.tvImageToast);
        TextView message = (TextView) toastLayout.findViewById(R.id.tvTextToast);
        message.setTypeface(yekan);

        if (img > 0) {
            imageToast.setImageResource(img);
            imageToast.setVisibility(View.VISIBLE);
        }

        message.setText((strMassage));
        Toast toast = new Toast(MainActivity.this);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.setDuration(Show_Delay);
        toast.setView(toastLayout);
        toast.show();
    }

    @Override
    public void onClick(View v) {

    }
}
