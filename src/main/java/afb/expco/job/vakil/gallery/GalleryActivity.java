/*
 * Shows a swipeable gallery of images passed in with the launching intent, with the current
 * image's comment in a text view below. onCreate reads the pics list and the index extra, gives
 * the array to a GalleryPagerAdapter, opens on that index and sets the matching comment. The page
 * listener then reads the same images array to update the comment each time a page is selected.
 */
package afb.expco.job.vakil.gallery;

import afb.expco.job.vakil.R;
import afb.expco.job.vakil.classes.ImageInfo;
import afb.expco.job.vakil.widgets.ImagePagerAdapter;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;

public class GalleryActivity extends FragmentActivity {
    ImagePagerAdapter imagePagerAdapter;
    ImageInfo[] images;
    TextView comment;
    private ViewPager tabPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_main);

        // setStatusBarColor exists only from Lollipop on, so older versions keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();
            // let the window draw the status bar background so its color can be set
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
        Bundle extras = getIntent().getExtras();
        tabPager = (ViewPager) this.findViewById(R.id.tabPager);
        comment = (TextView) this.findViewById(R.id.textView1);
        // Two pages are kept alive on each side of the current one. The 35 pixel side padding with
        // clipping turned off, plus a 20 pixel gap between pages, lets the neighbouring pages show
        // at the edges.
        tabPager.setOffscreenPageLimit(2);
        tabPager.setClipToPadding(false);
        tabPager.setPadding(35, 0, 35, 0);
        tabPager.setPageMargin(20);
        tabPager.setClipChildren(false);


        // The extras must hold the pics list and an index inside it. A missing bundle or list
        // throws here, and an out-of-range index throws when the comment is read.
        ArrayList<ImageInfo> pics = extras.getParcelableArrayList("pics");
        images = pics.toArray(new ImageInfo[pics.size()]);
        tabPager.setAdapter(new GalleryPagerAdapter(getSupportFragmentManager(), images));

        tabPager.setCurrentItem(extras.getInt("index"));
        comment.setText(images[extras.getInt("index")].comment);

        tabPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                comment.setText(images[position].comment);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


    }
}
