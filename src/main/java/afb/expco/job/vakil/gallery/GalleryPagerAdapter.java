/*
 * Feeds a ViewPager from an array of images. FragmentStatePagerAdapter may destroy pages away from
 * the current one and call getItem again later, so each call builds a fresh fragment from the
 * array.
 */
package afb.expco.job.vakil.gallery;

import afb.expco.job.vakil.classes.ImageInfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * One GalleryFragment a picture; each gets its ImageInfo under GalleryFragment.EXTRA_IMAGE.
 */
public class GalleryPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Stored as given. Positions run from 0 to length-1, and getCount reads the length on each
     * call.
     */
    private ImageInfo[] images;

    public GalleryPagerAdapter(FragmentManager fm, ImageInfo[] images) {
        super(fm);
        this.images = images;
    }

    @Override
    public Fragment getItem(int position) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putSerializable(GalleryFragment.EXTRA_IMAGE, images[position]);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return images.length;
    }
}
