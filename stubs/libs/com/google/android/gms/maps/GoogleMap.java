// Stand-in for a Google map (com.google.android.gms.maps.GoogleMap): play-services-maps is served
// only in an AndroidX build that the app's support fragments cannot use. No tiles are drawn: the
// map keeps its camera and markers and shows them as text in the fragment's view, one line for the
// camera ("camera: lat,lng zoom z") and one per marker, its dot in the marker's colour.
package com.google.android.gms.maps;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final UiSettings uiSettings = new UiSettings();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 1;
    private TextView view;

    /** The fragment hands in its view, on which the map shows itself. */
    void setView(TextView view) {
        this.view = view;
        show();
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        show();
    }

    /** Moves the camera at once; there is no animation to see. */
    public void animateCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
        show();
    }

    private void show() {
        if (view == null)
            return;
        SpannableStringBuilder text = new SpannableStringBuilder("camera: " + cameraTarget + " zoom " + cameraZoom);
        for (MarkerOptions marker : markers) {
            text.append("\n");
            int dot = text.length();
            text.append("● ").append(String.valueOf(marker.getTitle())).append(" ").append(String.valueOf(marker.getPosition()));
            text.setSpan(new ForegroundColorSpan(marker.getIcon().getColor()), dot, dot + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(text);
    }
}
