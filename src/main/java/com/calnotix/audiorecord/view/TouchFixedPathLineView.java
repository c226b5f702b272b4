/*
 * Extends LinePathView to tell an optional OnLineListener when a touch stroke starts and ends,
 * while the parent class still handles all drawing. On a press it also asks ancestor views not to
 * intercept the gesture, so a scrolling container cannot take over the stroke while it is being
 * drawn.
 */
package com.calnotix.audiorecord.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TouchFixedPathLineView extends LinePathView {

    private OnLineListener onLineListener;

    public TouchFixedPathLineView(Context context) {
        super(context);
    }

    public TouchFixedPathLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchFixedPathLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only ACTION_DOWN and ACTION_UP are matched, so a cancelled gesture or a secondary
        // pointer never reports onStop or onStart.
        int action = event.getAction() ;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // This is requested again on each press because Android clears the flag at the
                // start of every new gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (onLineListener != null) {
                    onLineListener.onStart();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (onLineListener != null) {
                    onLineListener.onStop();
                }
                break;
        }

        // Every event, including unmatched actions, still reaches LinePathView, whose return value
        // decides whether this view keeps the rest of the gesture.
        return super.onTouchEvent(event);
    }

    public void setOnLineListener(OnLineListener onLineListener) {
        this.onLineListener = onLineListener;
    }

    public interface OnLineListener {
        void onStart();
        void onStop();
    }
}
