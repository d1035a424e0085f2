/*
 * Extends the map fragment with a transparent full-size overlay that calls a registered listener
 * when a finger goes down or comes up. Every touch is still passed through to the map. setListener
 * must be called before the first touch, because the overlay calls the listener without a null
 * check.
 */
package com.ralsatia.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.MapFragment;

public class WorkaroundMapFragment extends MapFragment {

        public interface OnTouchListener {
            void onTouch();
        }

        private OnTouchListener mListener;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
            View layout = super.onCreateView(inflater, parent, savedInstanceState);
            // The overlay is added last, so it sits above the map and sees touches first. The cast
            // assumes the map's root view is a ViewGroup.
            View interceptOverlay = new TouchableWrapper(getActivity());
            interceptOverlay.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            ((ViewGroup) layout).addView(interceptOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return layout;
        }

        public void setListener(OnTouchListener listener) {
            mListener = listener;
        }

        // Transparent overlay that reports touches on the map to the listener
        public class TouchableWrapper extends FrameLayout {

            public TouchableWrapper(Context context) {
                super(context);
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mListener.onTouch();
                        break;

                    case MotionEvent.ACTION_UP:
                        mListener.onTouch();
                        break;
                }
                // Returning the parent's result keeps the overlay from consuming the event, so
                // panning and zooming still work.
                return super.dispatchTouchEvent(event);
            }
        }
    }
