/*
 * A ViewPager that advances one page at a fixed interval. A Handler message with what 0 drives the
 * loop: each delivery calls slideToNext and posts the next message. scheduleNext always removes
 * any pending message first, so only one is queued at a time. slideToNext steps left or right and
 * wraps to the other end when cycling is on. Touches can pause the loop and, depending on the
 * slide-border mode, decide whether the parent may intercept drags at the first and last pages.
 */
package com.store.app.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AutoScrollViewPager extends ViewPager {

    /**
     * Created on the thread that runs the constructor, so that thread's looper runs the scroll
     * loop.
     */
    private Handler mHandler;

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int DEFAULT_INTERVAL = 1500;
    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    public static final int SLIDE_BORDER_MODE_NONE = 0; // 始终请求父控件不拦截触摸事件
    public static final int SLIDE_BORDER_MODE_TO_PARENT = 1; // 滑至边缘时跳到另一端
    public static final int SLIDE_BORDER_MODE_TO_SELF = 2; // 滑至边缘时允许父控件拦截触摸事件

    private long mInterval = DEFAULT_INTERVAL; // 滚动间隔
    private int mDirection = DIRECTION_RIGHT; // 滚动方向，默认向右
    /**
     * When false, the pager stops at the first or last page, but the timer keeps firing.
     */
    private boolean mCycle = true; // 无限循环滚动，通过重新设置item达到循环目的
    private boolean mStopScrollWhenTouch = true; // 触摸时停止滚动
    private int mSlideBorderMode = SLIDE_BORDER_MODE_NONE; // 到达边缘时的触摸处理模式

    /**
     * Set by the start and stop methods; a touch-down pauses the loop only while this is true.
     */
    private boolean mAutoScrolling = false;
    /**
     * Records that the pause came from a touch, so ACTION_UP restarts only a loop that a touch
     * stopped.
     */
    private boolean mTouchStopped = false;
    private ScrollCallBack mScrollCallBack;

    // SlideBorderMode参数需要使用的变量
    private float mCurrentX = 0F;
    /**
     * X of the last touch-down, compared with the current X to tell the drag direction.
     */
    private float mDownX = 0F;

    public AutoScrollViewPager(Context context) {
        super(context);
        initHandler();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandler();
    }

    public void setScrollCallBack(ScrollCallBack scrollCallBack) {
        mScrollCallBack = scrollCallBack;
    }

    private void initHandler() {
        mHandler = new ScrollHandler();
    }

    /**
     * 开始自动滚到使用mInterval作为间隔
     */
    public void startAutoScroll() {
        mAutoScrolling = true;
        scheduleNext(mInterval);
    }

    /**
     * 开始自动滚动
     *
     * @param interval 时间间隔
     */
    public void startAutoScroll(int interval) {
        mAutoScrolling = true;
        // The given interval applies to the first step only; the handler reschedules every later
        // step with mInterval.
        scheduleNext(interval);
    }

    /**
     * 停止自动滚动
     */
    public void stopAutoScroll() {
        mAutoScrolling = false;
        // Dropping the queued message ends the loop, because each step is posted only by the
        // previous one.
        mHandler.removeMessages(0);
    }

    private void scheduleNext(long interval) {
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, interval);
    }

    public void slideToNext() {
        PagerAdapter adapter = getAdapter();
        int curPosition = getCurrentItem();

        if (adapter != null) {
            int count = adapter.getCount();
            // With a single page or none, nothing moves, but the loop keeps running.
            if (count > 1) {
                // Any direction other than DIRECTION_LEFT counts as right.
                int nextPosition = (mDirection == DIRECTION_LEFT) ? curPosition - 1 : curPosition + 1;
                if (nextPosition < 0) {
                    if (mCycle) {
                        setCurrentItem(count - 1, true);
                        if (mScrollCallBack != null) {
                            mScrollCallBack.onScrollTo(count - 1);
                        }
                    }
                } else if (nextPosition == count) {
                    if (mCycle) {
                        setCurrentItem(0, true);
                        if (mScrollCallBack != null) {
                            mScrollCallBack.onScrollTo(0);
                        }
                    }
                } else {
                    setCurrentItem(nextPosition, true);
                    if (mScrollCallBack != null) {
                        mScrollCallBack.onScrollTo(nextPosition);
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mStopScrollWhenTouch) {
            if ((ev.getAction() == MotionEvent.ACTION_DOWN) && mAutoScrolling) {
                mTouchStopped = true;
                stopAutoScroll();
            } else if (ev.getAction() == MotionEvent.ACTION_UP && mTouchStopped) {
                mTouchStopped = false;
                // The restart uses mInterval, whatever interval was first passed to
                // startAutoScroll.
                startAutoScroll();
            }
        }
        System.out.println("curPosition:" + getCurrentItem());
        if (mSlideBorderMode == SLIDE_BORDER_MODE_TO_SELF || mSlideBorderMode == SLIDE_BORDER_MODE_TO_PARENT) {
            mCurrentX = ev.getX();
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                mDownX = mCurrentX;
            }

            int currentItem = getCurrentItem();
            PagerAdapter adapter = getAdapter();
            // With no adapter the count is 0, so the last-page test compares against -1.
            int pageCount = adapter == null ? 0 : adapter.getCount();
            // 在第一项向右滑，或在最后一项向左滑时，已到达边缘
            if ((currentItem == 0 && mDownX < mCurrentX) || (currentItem == pageCount - 1 && mDownX > mCurrentX)) {
                if (mSlideBorderMode == SLIDE_BORDER_MODE_TO_SELF) {
                    // 允许父控件拦截事件，交由外层处理
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    // 滑至边缘时跳到另一端
                    if (pageCount > 1) {
                        // Jumps to the mirrored page: with 5 pages, position 0 goes to 4 and
                        // position 4 goes to 0.
                        setCurrentItem(pageCount - currentItem - 1, true);
                    }
                    // In this mode the parent is also kept from intercepting, so the drag stays
                    // with the pager.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            } else {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        } else {
            // Outside the two border modes, the parent is always asked not to intercept, so drags
            // stay with the pager even at its ends.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(ev);
    }

    public interface ScrollCallBack {
        void onScrollTo(int position);
    }

    private class ScrollHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    slideToNext();
                    // Rescheduled after each step, so the loop runs until stopAutoScroll or a
                    // touch removes the message.
                    scheduleNext(mInterval);
                    break;
            }
        }
    }

    public long getInterval() {
        return mInterval;
    }

    /**
     * 设置滚动间隔时间
     */
    public void setInterval(long interval) {
        // The new interval takes effect from the next rescheduling; a message already queued keeps
        // its old delay.
        this.mInterval = interval;
    }

    public int getDirection() {
        // Any stored value other than DIRECTION_LEFT is reported as DIRECTION_RIGHT, matching how
        // slideToNext treats it.
        return (mDirection == DIRECTION_LEFT ? DIRECTION_LEFT : DIRECTION_RIGHT);
    }

    /**
     * 设置滚动方向
     */
    public void setDirection(int direction) {
        this.mDirection = direction;
    }

    public boolean isCycle() {
        return mCycle;
    }

    /**
     * 设置是否无限循环滚动
     */
    public void setCycle(boolean cycle) {
        this.mCycle = cycle;
    }

    public boolean isStopScrollWhenTouch() {
        return mStopScrollWhenTouch;
    }

    /**
     * 设置是否停止滚动当触摸时
     */
    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.mStopScrollWhenTouch = stopScrollWhenTouch;
    }

    public int getSlideBorderMode() {
        return mSlideBorderMode;
    }

    /**
     * 设置触摸滑至边界时的模式
     *
     * @param slideBorderMode {@link #SLIDE_BORDER_MODE_NONE}始终请求父控件不拦截触摸事件<br>
     *                        {@link #SLIDE_BORDER_MODE_TO_PARENT}滑至边缘时跳到另一端<br>
     *                        {@link #SLIDE_BORDER_MODE_TO_SELF}滑至边缘时允许父控件拦截触摸事件
     */
    public void setSlideBorderMode(int slideBorderMode) {
        this.mSlideBorderMode = slideBorderMode;
    }

}
