// Stand-in for androidx.swiperefreshlayout.widget.SwipeRefreshLayout (androidx is not served here):
// a FrameLayout whose pull-down gesture calls OnRefreshListener.onRefresh() unless canChildScrollUp().
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    OnRefreshListener listener;
    boolean refreshing;
    float downY = -1;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Empty here; the library sets its spinner colours.
     */
    public void setColorSchemeResources(int... colorResIds) {
    }

    /**
     * Ignored here; the library moves its spinner.
     */
    public void setProgressViewOffset(boolean scale, int start, int end) {
    }

    public void setRefreshing(boolean refreshing) {
        // Only keeps the flag; the library also shows or hides its spinner.
        this.refreshing = refreshing;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Whether the content can still scroll up, in which case a pull scrolls it instead of refreshing. */
    public boolean canChildScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.isShown() && child.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = canChildScrollUp() ? -1 : ev.getY();
        } else if (action == MotionEvent.ACTION_UP && downY >= 0) {
            float pulled = ev.getY() - downY;
            downY = -1;
            if (pulled > 64 * getResources().getDisplayMetrics().density && !refreshing && listener != null) {
                refreshing = true;
                listener.onRefresh();
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            downY = -1;
        }
        return super.dispatchTouchEvent(ev);
    }
}
