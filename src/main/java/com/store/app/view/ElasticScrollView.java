/*
 * Gives a ScrollView an elastic overscroll. When the content is already at its top or bottom edge,
 * dragging further shifts the single child view by half the finger distance. Lifting the finger
 * animates the child and lays it back at its resting rectangle. onLayout records that rectangle,
 * dispatchTouchEvent moves the child relative to it, and canPullDown and canPullUp decide at each
 * touch-down which directions may stretch. The normal ScrollView handling still receives every
 * event after this bookkeeping.
 */
package com.store.app.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class ElasticScrollView extends ScrollView {

    private static final String TAG = "ElasticScrollView";
    /**
     * Fraction of the finger distance applied to the child. With 0.5, a drag of 81 px gives 40.5,
     * which is truncated to 40 when stored back into the int offset.
     */
    private static final float DRAG_RATIO = 0.5f;
    // 向上弹缩动画持续的时间(ms)
    private static final int ANIM_DURATION = 300;

    // 子View
    private View mChildView;
    // 记录子View的原始矩形
    private Rect mChildRect = new Rect();
    /**
     * Y of the touch-down, or of the move event where an edge was first reached; drag offsets are
     * measured from it.
     */
    private float mDownY;
    private boolean mCanPullDown = false;
    private boolean mCanPullUp = false;
    /**
     * Set once the child has actually been shifted, so ACTION_UP runs the spring-back only after a
     * real stretch.
     */
    private boolean mIsMoved = false;

    public ElasticScrollView(Context context) {
        super(context);
    }

    public ElasticScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Only the first child is tracked. With no child, dispatchTouchEvent hands every event
        // straight to the ScrollView.
        if (getChildCount() > 0) {
            mChildView = getChildAt(0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mChildView != null) {
            // Taken after super.onLayout, so it holds the child's resting position. Every drag
            // offset and the spring-back are relative to this rectangle.
            mChildRect.set(mChildView.getLeft(), mChildView.getTop(), mChildView.getRight(), mChildView.getBottom());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mChildView == null) {
            return super.dispatchTouchEvent(ev);
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mCanPullDown = canPullDown();
                    mCanPullUp = canPullUp();
                    mDownY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mCanPullDown || mCanPullUp) {
                        int offsetY = (int) (ev.getY() - mDownY);
                        boolean move = false;

                        if (mCanPullDown && offsetY > 0) {
                            move = true;
                        } else if (mCanPullUp && offsetY < 0) {
                            move = true;
                        } else if (mCanPullUp && mCanPullDown) {
                            move = true;
                        }

                        if (move) {
                            offsetY *= DRAG_RATIO;
                            mChildView.layout(mChildRect.left, mChildRect.top + offsetY, mChildRect.right, mChildRect.bottom + offsetY);
                            mIsMoved = true;
                        }
                    } else {
                        // Neither edge was reached at touch-down, so the edges are re-checked on
                        // each move and the start Y is re-anchored. The stretch then counts only
                        // from the point where an edge is reached, not from the original
                        // touch-down.
                        mDownY = ev.getY();
                        mCanPullDown = canPullDown();
                        mCanPullUp = canPullUp();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mIsMoved) {
                        TranslateAnimation anim = new TranslateAnimation(0, 0, mChildView.getTop(), mChildRect.top);
                        anim.setDuration(ANIM_DURATION);
                        mChildView.startAnimation(anim);
                        mChildView.layout(mChildRect.left, mChildRect.top, mChildRect.right, mChildRect.bottom);

                        // Clearing the flags here makes the next gesture start fresh from its own
                        // ACTION_DOWN.
                        mCanPullDown = false;
                        mCanPullUp = false;
                        mIsMoved = false;
                    }
                    break;
            }

            return super.dispatchTouchEvent(ev);
        }
    }

    // 判断是否滚动到顶部
    private boolean canPullDown() {
        // True at the top (scrollY 0), or when the child is shorter than the visible height plus
        // the scroll offset.
        return (getScrollY() == 0 || mChildView.getHeight() < getHeight() + getScrollY());
    }

    // 判断是否滚动到底部
    private boolean canPullUp() {
        // True when the visible bottom reaches the child's bottom: a 1000 px child in a 600 px
        // view with scrollY 400 gives 1000 <= 1000.
        return mChildView.getHeight() <= getHeight() + getScrollY();
    }
}
