/*
 * Shows a single marker on a Google map at the position passed in the "latlong" argument, or at a
 * fixed default when none is given. onCreateView inflates the map layout, finds the
 * SupportMapFragment registered under R.id.map and asks for the map asynchronously. onMapReady
 * then sets the UI options, adds the marker and moves the camera. The loading view is created in
 * onCreateView and faded out by hideLoading, so hideLoading needs onCreateView to have run first.
 */
package afb.expco.job.vakil.profile;

import afb.expco.job.vakil.R;
import afb.expco.job.vakil.classes.Utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class MapFragment extends Fragment implements OnMapReadyCallback {
    /**
     * The default position is public and static, so other code can read or replace it.
     */
    public static LatLng iran_latlong = new LatLng(35.689,51.389);
    private GoogleMap googleMap;
    ArrayList<LatLng> latlongs;
    RelativeLayout rl;
    String key = null;
    ArrayList<MarkerOptions> markers = null;
    View loading;

    public MapFragment(){

    }
    /**
     * The framework recreates fragments through the empty constructor, so key is null after such a
     * recreation.
     */
    @SuppressLint("ValidFragment")
    public MapFragment(String key){
        this.key = key;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Arguments are required here. getParcelable returns null when "latlong" is absent, and
        // that selects the default position.
        Bundle bundle = getArguments();


        latlongs = new ArrayList<>();
        LatLng latlong =bundle.getParcelable("latlong");

        latlongs.add(latlong != null ? latlong : iran_latlong);

        // On a first call googleMap is null and the layout is built. Once onMapReady has run, a
        // later call returns the existing rl.
        if (googleMap == null) {
            rl = new RelativeLayout(getActivity());
            rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            RelativeLayout map = (RelativeLayout) vi.inflate(R.layout.map_activity, null);
            rl.addView(map);
            // The map fragment is looked up in this fragment's FragmentManager, and getMapAsync
            // calls onMapReady when the map is ready.
            SupportMapFragment mapFragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }

        loading = Utils.prepareLoadingLayout(getActivity());

        return rl;
    }

    private double[] createRandLocation(double latitude, double longitude){
        return new double[]{latitude + ((Math.random()-0.5)/500), longitude + ((Math.random()-0.5)/500), 150+((Math.random()-0.5) * 10)};
    }


    @Override
    public void onMapReady(final GoogleMap gMap) {
        googleMap = gMap;

        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // When neither location permission is granted, the my-location layer is turned off,
        // because enabling it needs one of them.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(false);
        }


        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.getUiSettings().setRotateGesturesEnabled(true);
        googleMap.getUiSettings().setZoomGesturesEnabled(true);
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        markers = new ArrayList<>();

        MarkerOptions o = new MarkerOptions().position(latlongs.get(0)).title("موقعیت جغرافیایی");
        // Sets the marker hue to 30 on the 0 to 360 degree scale that defaultMarker takes.
        o.icon(BitmapDescriptorFactory.defaultMarker(30));

        markers.add(o);
        googleMap.addMarker(o);

        // Zoom far out when no location was passed in
        float zoom = 1;
        // This is a reference comparison, so only the shared default instance gives zoom 1. A
        // passed-in location gives zoom 12, even if its coordinates equal the default.
        if(latlongs.get(0) == iran_latlong)
            zoom= 1;
        else
            zoom = 12;

        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(latlongs.get(0).latitude, latlongs.get(0).longitude), zoom));
    }

    /**
     * Needs loading from onCreateView. The view is set to GONE only when the fade ends, so it
     * stays visible while the animation runs.
     */
    public void hideLoading(){
        Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_simple);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        loading.startAnimation(a);
    }

}
