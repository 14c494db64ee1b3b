package com.appyet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** A SwipeRefreshLayout whose pull starts a refresh only from the children given to setSwipeableChildren. */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {
    int[] swipeableChildIds = new int[0];

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeableChildren(int... ids) {
        swipeableChildIds = ids;
    }

    /** A refresh may start when a swipeable child is on screen and at its top. */
    @Override
    public boolean canChildScrollUp() {
        for (int id : swipeableChildIds) {
            View child = findViewById(id);
            if (child != null && child.isShown() && !child.canScrollVertically(-1)) {
                return false;
            }
        }
        return true;
    }
}
