// Stand-in for Google Maps' GoogleMap: no map is drawn; it keeps the markers that SupportMapFragment lists.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    final List<Marker> markers = new ArrayList<>();
    Runnable onChange;
    private int nextId;
    private OnInfoWindowClickListener infoWindowClickListener;

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** No map is drawn, so there is no camera to move. */
    public void animateCamera(CameraUpdate update) {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextId++, options);
        markers.add(marker);
        changed();
        return marker;
    }

    public void clear() {
        markers.clear();
        changed();
    }

    void clickInfoWindow(Marker marker) {
        if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
    }

    private void changed() {
        if (onChange != null) onChange.run();
    }
}
