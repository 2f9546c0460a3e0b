/*
 * A ScrollView whose scrolling can be switched off with setScrollingEnabled. While scrolling is
 * off, onInterceptTouchEvent claims every event so children see none, and onTouchEvent declines
 * ACTION_DOWN, so the gesture is not handled here either.
 */
package com.daltedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class LockableScrollView extends ScrollView {
    private boolean scrollingEnabled = true;
    private ScrollToTopListener scrollToTopListener;

    public LockableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableScrollView(Context context) {
        super(context);
    }

    public void setScrollToTopListener(ScrollToTopListener l) {
        scrollToTopListener = l;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        getScrollY();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // getAction() is not masked, so multi-pointer actions that carry a pointer index fall into
        // the default branch.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // if we can scroll pass the event to the superclass
                if (scrollingEnabled) {
                    try {
                        return super.onTouchEvent(ev);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                // only continue to handle the touch event if scrolling enabled
                return scrollingEnabled;
            default:
                try {
                    return super.onTouchEvent(ev);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrolling is disabled, intercept every touch event
        // so that children don't receive it
        return !isScrollingEnabled() || super.onInterceptTouchEvent(ev);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    private boolean isScrollingEnabled() {
        return scrollingEnabled;
    }

    public interface ScrollToTopListener {
        public void onScrollToTop();
    }
}
