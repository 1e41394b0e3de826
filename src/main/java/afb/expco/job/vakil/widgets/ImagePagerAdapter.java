/*
 * A pager adapter that shows one centre-cropped picture per page, loaded with Picasso from
 * URLs.imagesUrl followed by a filename. Page 0 takes the profile image filename, and each later
 * page takes the list entry one position back, so the count is always one more than the list's
 * size. Each page is a single ImageView added to the container at full size. Because the page is
 * its own key, isViewFromObject compares by identity and destroyItem only removes the view.
 */
package afb.expco.job.vakil.widgets;

import afb.expco.job.vakil.classes.ImageInfo;
import afb.expco.job.vakil.classes.URLs;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Pages of an expert's pictures: the profile image first, then the given images.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private Context context;
    private String profileImage;
    private ArrayList<ImageInfo> images;

    public ImagePagerAdapter(Context context, String profileImage, ArrayList<ImageInfo> images) {
        this.context = context;
        this.profileImage = profileImage;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size() + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // For example, with three images the pages run from 0 to 3, and page 2 loads
        // images.get(1).
        String filename = position == 0 ? profileImage : images.get(position - 1).filename;
        Picasso.with(context).load(URLs.imagesUrl + filename).into(imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
