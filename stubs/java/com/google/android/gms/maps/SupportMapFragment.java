// Stand-in for Google Maps' SupportMapFragment: draws no map but lists the markers; tapping one opens its info window.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    /**
     * Gives the same map at any time, even before the view exists, whereas Google Maps' getMap
     * returns null until the map is ready.
     */
    public GoogleMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        final ArrayAdapter<Marker> adapter = new ArrayAdapter<Marker>(inflater.getContext(),
                android.R.layout.simple_list_item_2, android.R.id.text1, map.markers) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Marker marker = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(marker.getTitle());
                ((TextView) row.findViewById(android.R.id.text2)).setText(marker.getSnippet());
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> map.clickInfoWindow(adapter.getItem(position)));
        map.onChange = adapter::notifyDataSetChanged;
        return list;
    }

    @Override
    public void onDestroyView() {
        map.onChange = null;
        super.onDestroyView();
    }
}
