// Stand-in for Google Maps' MapFragment (needs the Google Play services app): a framework
// android.app.Fragment whose view is a plain FrameLayout with no tiles; getMapAsync hands its
// GoogleMap to the callback on the main thread, always later (posted), never inside the call.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private GoogleMap map;

    public MapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        // The land colour of a map with no tiles loaded.
        view.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        if (map == null) {
            map = new GoogleMap(inflater.getContext());
        }
        for (OnMapReadyCallback callback : pendingCallbacks) {
            deliver(callback);
        }
        pendingCallbacks.clear();
        return view;
    }

    @Override
    public void onDestroyView() {
        if (map != null) {
            map.setMyLocationEnabled(false);
        }
        super.onDestroyView();
    }

    /**
     * Any thread is accepted here, unlike Google Maps, which throws IllegalStateException off the
     * main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            pendingCallbacks.add(callback);
        } else {
            deliver(callback);
        }
    }

    private void deliver(OnMapReadyCallback callback) {
        GoogleMap readyMap = map;
        mainHandler.post(() -> callback.onMapReady(readyMap));
    }
}
