/*
 * Passes each touch on the list to one registered callbacks object before the list handles the
 * touch itself. A press marks the start point, each move reports the distance from it, and a
 * release or cancel reports the overall direction. With no callbacks set, touches go straight to
 * the list.
 */
package com.appyet.view.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/** A ListView that tells its callbacks of touch gestures and which way each one scrolled. */
public class ObservableListView extends ListView {
    ObservableScrollViewCallbacks callbacks;
    float downY;
    /**
     * True from a press until the first move after it has been reported.
     */
    boolean firstScroll;

    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (callbacks != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getY();
                    firstScroll = true;
                    callbacks.onDownMotionEvent();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Positive when the finger has moved up from the press: pressing at y=500 and
                    // moving to y=420 reports 80. The distance is measured from the press, not
                    // from the previous move.
                    callbacks.onScrollChanged((int) (downY - ev.getY()), firstScroll, true);
                    firstScroll = false;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    float moved = ev.getY() - downY;
                    // Screen y grows downward, so a negative difference means the finger went up.
                    // A release exactly at the press point gives STOP.
                    callbacks.onUpOrCancelMotionEvent(moved < 0 ? ScrollState.UP : moved > 0 ? ScrollState.DOWN : ScrollState.STOP);
                    break;
                default:
                    break;
            }
        }
        // Every touch is still handed on, so reporting never stops the list from scrolling.
        return super.dispatchTouchEvent(ev);
    }
}
