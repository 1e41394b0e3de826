// Stand-in for the Google Maps fragment (com.google.android.gms.maps.SupportMapFragment):
// play-services-maps is served only in an AndroidX build, whose fragment the app's support
// FragmentManager cannot hold. This one is a support-library fragment whose view is a plain
// text panel on which its GoogleMap shows its camera and markers.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setBackgroundColor(Color.rgb(232, 240, 224));
        view.setTextColor(Color.rgb(40, 40, 40));
        view.setPadding(16, 16, 16, 16);
        map.setView(view);
        return view;
    }

    /** Hands the map to callback on the main thread, after the current message. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
