/*
 * Shows one gallery image, loaded with Picasso from the images URL plus the filename of the
 * ImageInfo in its arguments. onCreateView only builds a bare ImageView. onActivityCreated runs
 * after it, reads the argument and starts the load into that view, so the view always exists
 * before the load starts.
 */
package afb.expco.job.vakil.gallery;

import afb.expco.job.vakil.classes.ImageInfo;
import afb.expco.job.vakil.classes.URLs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

public class GalleryFragment extends Fragment implements LoaderManager.LoaderCallbacks<String> {

    ImageView imageView;

    /**
     * Argument key read in onActivityCreated. If the argument is absent, imageInfo stays null and
     * building the URL throws.
     */
    public static String EXTRA_IMAGE = "extra_url";
    ImageInfo imageInfo = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageView = new ImageView(getActivity());
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The margins are in pixels: 10 on the left and right, 20 on the top and bottom.
        param.setMargins(10, 20, 10, 20);
        imageView.setLayoutParams(param);
        return imageView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The argument stored under EXTRA_IMAGE is an ImageInfo, and the URL is built from its
        // filename.
        imageInfo = (ImageInfo) getArguments().getSerializable(EXTRA_IMAGE);

        // By this point onCreateView has run, so imageView exists as the target for the image.
        Picasso.with(getActivity())
                .load(URLs.imagesUrl + imageInfo.filename)
                .into(imageView);
    }


    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String data) {

    }

    @Override
    public void onLoaderReset(Loader<String> loader) {

    }

}
