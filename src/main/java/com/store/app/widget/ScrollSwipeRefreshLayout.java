/*
 * Swipe-to-refresh layout that stops handling its own touch events while an attached ViewGroup is
 * scrolled more than 1 pixel down, so the refresh pull works only near the top of that view. With
 * no ViewGroup set it behaves like the base class.
 */
package com.store.app.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class ScrollSwipeRefreshLayout extends SwipeRefreshLayout {
    private ViewGroup viewGroup;

    public ViewGroup getViewGroup() {
        return viewGroup;
    }

    public void setViewGroup(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    public ScrollSwipeRefreshLayout(Context context) {
        super(context);
    }

    public ScrollSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (viewGroup != null) {
            return (viewGroup.getScrollY() > 1) ? false : super.onTouchEvent(ev);
        } else {
            return super.onTouchEvent(ev);
        }
    }
}
