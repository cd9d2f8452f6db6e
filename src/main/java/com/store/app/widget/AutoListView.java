/*
 * A ListView with a pull-to-refresh header and a load-more footer. The header is measured at
 * construction and hidden by a negative top padding equal to its height. onTouchEvent and
 * handleTouchMove move mState from normal to pull to release while the padding follows the finger,
 * and lifting in the release state switches to refreshing and calls OnRefreshListener. The footer
 * calls OnLoadListener when scrolling stops with the footer as the last visible row. Callers close
 * each cycle: refreshComplete or finishRefresh hides the header, finishLoad allows the next load,
 * and setResultSize or setResultMode decides whether more loads may start.
 */
package com.store.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.store.app.R;
import com.store.app.utils.CommonUtils;

/**
 * 可以实现加载更多和下拉刷新功能的ListView
 */
public class AutoListView extends ListView implements OnScrollListener {

    /**
     * Codes accepted by setResultMode: 100 means no data, 98 means all loaded, 99 means more
     * available.
     */
    private static final int RESULT_MORE = 99;
    private static final int RESULT_FULL = 98;
    private static final int RESULT_ERROR = 97;
    private static final int RESULT_NO_DATA = 100;

    public static final int MODE_AUTO_LOAD = 0; // 自动加载
    public static final int MODE_MANUAL_LOAD = 1; // 手动加载

    /**
     * Extra pixels beyond the header height that the finger must travel before the header switches
     * to the release state.
     */
    private static final int PULL_THRESHOLD = 20; // 用于滚动刷新时使用
    private static final int STATE_NORMAL = 0; // 普通状态
    private static final int STATE_PULL = 1; // 下拉状态
    private static final int STATE_RELEASE = 2; // 释放状态
    private static final int STATE_REFRESHING = 3; // 刷新中状态
    private int mState; // 滚动状态
    /**
     * True only for a touch that began while the first visible item was position 0;
     * handleTouchMove ignores the moves of any other touch.
     */
    private boolean mIsTouching; // 是否在触屏状态

    private boolean mIsLoading; // 是否正在加载中
    private boolean mLoadEnable; // 加载使能，通过设置setLoadEnable可以来设置手动加载，或者没有更多不在加载
    /**
     * True means there is no more data. setResultSize and setResultMode set it for the empty and
     * all-loaded cases, and checkLoadMore starts a load only while it is false.
     */
    private boolean mHasResult; // 是否已无更多数据

    private OnRefreshListener mRefreshListener; // 下拉刷新监听
    private OnLoadListener mLoadListener; // 加载监听

    private View mFooterView; // 底部布局
    private ProgressBar mFooterProgress; // 底部加载圈
    private TextView mMoreView; // 继续加载
    private TextView mNoDataView; // 没有数据
    private TextView mLoadFullView; // 加载全部

    private View mHeaderView; // 头部布局
    private ImageView mArrowImage; // 下拉箭头图片
    private TextView mTipText; // 正常情况下是“下拉刷新”，释放刷新状态下是“释放以刷新”
    private TextView mLastUpdateText; // 最后更新
    private ProgressBar mHeaderProgress; // 头部刷新圈

    private RotateAnimation mRotateDown; // 下拉动画
    private RotateAnimation mRotateUp; // 上拉动画

    private LayoutInflater mInflater; // 填充器

    /**
     * Y of the touch-down that began a possible pull; realY in handleTouchMove is measured from
     * it.
     */
    private int mDownY;
    /**
     * Position 0 is the added header itself, so 0 here means the list is scrolled to its very top.
     */
    private int mFirstVisibleItem;
    /**
     * Last scroll state from onScrollStateChanged. The pull can reach the release state only while
     * this is SCROLL_STATE_TOUCH_SCROLL.
     */
    private int mScrollState;
    /**
     * The header's top padding as inflated. It is restored while refreshing so the header shows at
     * its natural height.
     */
    private int mHeaderPaddingTop; // 头部布局paddingTop，用于扩展刷新中状态的padding控制刷新区域高度
    private int mHeaderHeight; // 头部布局高度
    /**
     * A result batch of exactly this size is taken to mean that more pages remain.
     */
    private int mPageSize = 15; // 每页条数

    public AutoListView(Context context) {
        super(context);
        // Loading is enabled before initView runs, so the footer is active from the start.
        this.mLoadEnable = true;
        initView(context);
    }

    public AutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mLoadEnable = true;
        initView(context);
    }

    public AutoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mLoadEnable = true;
        initView(context);
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.mRefreshListener = refreshListener;
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        // Registering a load listener re-enables loading, even after setLoadEnable(false).
        this.mLoadEnable = true;
        this.mLoadListener = loadListener;
    }

    public boolean isLoadEnable() {
        return mLoadEnable;
    }

    public void setLoadEnable(boolean loadEnable) {
        this.mLoadEnable = loadEnable;
        // The footer is removed for either value; addFooterView is called only from initView.
        this.removeFooterView(mFooterView);
    }

    public int getPageSize() {
        return mPageSize;
    }

    public void setPageSize(int pageSize) {
        this.mPageSize = pageSize;
    }

    /**
     * 初始化界面，添加Footer和Header
     *
     * @param context
     */
    private void initView(Context context) {
        // 箭头动画定义
        mRotateUp = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // Both arrow rotations run for 100 ms about the image centre at a linear rate. Fill-after
        // keeps the arrow at its end angle once the animation finishes.
        mRotateUp.setInterpolator(new LinearInterpolator());
        mRotateUp.setDuration(100);
        mRotateUp.setFillAfter(true);
        mRotateDown = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateDown.setInterpolator(new LinearInterpolator());
        mRotateDown.setDuration(100);
        mRotateDown.setFillAfter(true);

        mInflater = LayoutInflater.from(context);

        // 初始化底部加载视图
        mFooterView = mInflater.inflate(R.layout.listview_footer, null);
        mLoadFullView = (TextView) mFooterView.findViewById(R.id.loadFull);
        mNoDataView = (TextView) mFooterView.findViewById(R.id.noData);
        mMoreView = (TextView) mFooterView.findViewById(R.id.more);
        mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.loading);

        // 初始化顶部刷新视图
        mHeaderView = mInflater.inflate(R.layout.pull_to_refresh_header, null);
        mArrowImage = (ImageView) mHeaderView.findViewById(R.id.arrow);
        mTipText = (TextView) mHeaderView.findViewById(R.id.tip);
        mLastUpdateText = (TextView) mHeaderView.findViewById(R.id.lastUpdate);
        mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.refreshing);
        // Saved before setHeaderPadding overwrites the top padding below.
        mHeaderPaddingTop = mHeaderView.getPaddingTop();

        // The header is not laid out yet, so it is measured by hand to learn its height before
        // anything is drawn.
        measureView(mHeaderView);

        mHeaderHeight = mHeaderView.getMeasuredHeight();

        // A top padding of minus the height pushes the header fully out of view; a 120 px header
        // gets -120.
        setHeaderPadding(-mHeaderHeight);

        addHeaderView(mHeaderView);
        addFooterView(mFooterView);

        // The list listens to its own scrolling. A later setOnScrollListener call would replace
        // this listener and stop both the load-more check and the first-item tracking.
        setOnScrollListener(this);
    }

    public void callRefreshListener() {
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh();
        }
    }

    public void callLoadListener() {
        if (mLoadListener != null) {
            mLoadListener.onLoad();
        }
    }

    /**
     * 完成刷新状态，更新头部状态及提示，包括刷新成功、无数据等状态改变
     */
    public void finishRefresh(String updateTime) {
        // The text is built from the current date and time through the lastUpdateTime format
        // string.
        mLastUpdateText.setText(getContext().getString(R.string.lastUpdateTime, CommonUtils.getCurrentDateTime()));
        // Returning to the normal state hides the header again through the negative padding.
        mState = STATE_NORMAL;
        updateHeaderState();
    }

    /**
     * 默认刷新完成，将会以当前时间作为刷新最后时间
     */
    public void refreshComplete() {
        finishRefresh(CommonUtils.getCurrentDateTime());
    }

    /**
     * 完成加载状态，更新底部状态及提示，包括加载成功、无数据等状态改变
     */
    public void finishLoad() {
        // This only unblocks the next load. The footer's visible state is changed by setResultSize
        // or setResultMode.
        mIsLoading = false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.mFirstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
        // Load-more is checked only on scroll-state changes, so a list that comes to rest on the
        // footer triggers it once per stop.
        checkLoadMore(view, scrollState);
    }

    /**
     * 检查是否需要加载更多
     */
    private void checkLoadMore(AbsListView view, int scrollState) {
        if (mLoadEnable) {
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                try {
                    // Matches when the footer is the last visible row and no load is already
                    // running.
                    if (!mIsLoading && view.getLastVisiblePosition() == view.getPositionForView(mFooterView)) {
                        if (!mHasResult) { // 还有更多数据
                            // The flag is set before the callback, so a finishLoad made inside
                            // onLoad is not overwritten.
                            mIsLoading = true;
                            callLoadListener();
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * 滚动刷新实现
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull can start only when the list is already at its top. Otherwise mIsTouching
                // stays false and later moves are ignored.
                if (mFirstVisibleItem == 0) {
                    mIsTouching = true;
                    mDownY = (int) ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Released before the threshold, so the header collapses without refreshing.
                if (mState == STATE_PULL) {
                    mState = STATE_NORMAL;
                    updateHeaderState();
                } else if (mState == STATE_RELEASE) {
                    // Released past the threshold, so the header stays open in the refreshing
                    // state and the refresh listener runs. The caller ends this state with
                    // refreshComplete or finishRefresh.
                    mState = STATE_REFRESHING;
                    updateHeaderState();
                    callRefreshListener();
                }
                mIsTouching = false;
                break;
            case MotionEvent.ACTION_MOVE:
                handleTouchMove(ev);
                break;
        }
        // The list always receives the event too, so normal scrolling and item clicks keep working
        // during a pull.
        return super.onTouchEvent(ev);
    }

    private void handleTouchMove(MotionEvent ev) {
        if (mIsTouching) {
            int moveY = (int) ev.getY();
            int realY = moveY - mDownY;
            // The padding follows the finger one to one. With a 120 px header and a 150 px drag,
            // the padding is 30, showing the whole header plus 30 px above it. Since 150 exceeds
            // 120 + 20, the state moves to release.
            int padding = realY - mHeaderHeight;

            switch (mState) {
                case STATE_NORMAL:
                    // Only a downward drag begins a pull; the padding starts following the finger
                    // on the next move event.
                    if (realY > 0) {
                        mState = STATE_PULL;
                        updateHeaderState();
                    }
                    break;
                case STATE_PULL:
                    setHeaderPadding(padding);
                    if (mScrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && realY > mHeaderHeight + PULL_THRESHOLD) {
                        mState = STATE_RELEASE;
                        updateHeaderState();
                    }
                    break;
                case STATE_RELEASE:
                    setHeaderPadding(padding);
                    // Moving back under the threshold returns to pull, and moving back to or above
                    // the start point ends the pull. At exactly header height plus threshold, the
                    // release state holds.
                    if (realY > 0 && realY < mHeaderHeight + PULL_THRESHOLD) {
                        mState = STATE_PULL;
                        updateHeaderState();
                    } else if (realY <= 0) {
                        mState = STATE_NORMAL;
                        updateHeaderState();
                    }
                    break;
                // While refreshing, drags do not move the header; it stays open until the state is
                // reset.
                case STATE_REFRESHING:
                    // do nothing
                    break;
            }
        }
    }

    /**
     * 设置头部布局顶部填充区域高度
     *
     * @param padding
     */
    private void setHeaderPadding(int padding) {
        // Only the top padding changes; the other three sides keep their values.
        mHeaderView.setPadding(mHeaderView.getPaddingLeft(), padding, mHeaderView.getPaddingRight(), mHeaderView.getPaddingBottom());
        mHeaderView.invalidate();
    }

    /**
     * 设置结果集大小，调整底部状态，当size﹦PAGE_SIZE时为有更多数据，否则为无更多数据状态
     *
     * @param resultSize
     */
    public void setResultSize(int resultSize) {
        // With a page size of 15: 0 shows the no-data text, 1 to 14 show the all-loaded text, and
        // 15 shows the progress and more text and allows another load. A negative size, or one
        // above the page size, leaves both the footer and the flag unchanged.
        if (resultSize == 0) {
            mHasResult = true;
            mLoadFullView.setVisibility(View.GONE);
            mFooterProgress.setVisibility(View.GONE);
            mMoreView.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.VISIBLE);
        } else if (resultSize > 0 && resultSize < mPageSize) {
            mHasResult = true;
            mLoadFullView.setVisibility(View.VISIBLE);
            mFooterProgress.setVisibility(View.GONE);
            mMoreView.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.GONE);
        } else if (resultSize == mPageSize) {
            mHasResult = false;
            mLoadFullView.setVisibility(View.GONE);
            mFooterProgress.setVisibility(View.VISIBLE);
            mMoreView.setVisibility(View.VISIBLE);
            mNoDataView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置结果模式，调整底部状态：无数据、已全部加载或有更多数据
     *
     * @param resultSize
     */
    public void setResultMode(int resultSize) {
        // Picks the same three footer states as setResultSize, but by code instead of by count.
        // Any other code, such as RESULT_ERROR, changes nothing.
        if (resultSize == RESULT_NO_DATA) {
            mHasResult = true;
            mLoadFullView.setVisibility(View.GONE);
            mFooterProgress.setVisibility(View.GONE);
            mMoreView.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.VISIBLE);
        } else if (resultSize == RESULT_FULL) {
            mHasResult = true;
            mLoadFullView.setVisibility(View.VISIBLE);
            mFooterProgress.setVisibility(View.GONE);
            mMoreView.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.GONE);
        } else if (resultSize == RESULT_MORE) {
            mHasResult = false;
            mLoadFullView.setVisibility(View.GONE);
            mFooterProgress.setVisibility(View.VISIBLE);
            mMoreView.setText("上拉加载更多");
            mMoreView.setVisibility(View.VISIBLE);
            mNoDataView.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏加载进度
     */
    public void hideFooterProgress() {
        mFooterProgress.setVisibility(View.GONE);
    }

    /**
     * 刷新头部状态
     */
    private void updateHeaderState() {
        // Shows the header parts for the current mState. The pull and release states also flip the
        // arrow with the matching rotation.
        switch (mState) {
            case STATE_PULL:
                mArrowImage.setVisibility(View.VISIBLE);
                mTipText.setVisibility(View.VISIBLE);
                mLastUpdateText.setVisibility(View.VISIBLE);
                mHeaderProgress.setVisibility(View.GONE);
                mTipText.setText(R.string.pull_to_refresh);
                mArrowImage.clearAnimation();
                mArrowImage.setAnimation(mRotateDown);
                break;
            case STATE_RELEASE:
                mArrowImage.setVisibility(View.VISIBLE);
                mTipText.setVisibility(View.VISIBLE);
                mLastUpdateText.setVisibility(View.VISIBLE);
                mHeaderProgress.setVisibility(View.GONE);
                mTipText.setText(R.string.pull_to_refresh);
                mTipText.setText(R.string.release_to_refresh);
                mArrowImage.clearAnimation();
                mArrowImage.setAnimation(mRotateUp);
                break;
            case STATE_REFRESHING:
                // Restores the inflated top padding so the header stays fully visible during the
                // refresh; the footer progress is shown at the same time.
                setHeaderPadding(mHeaderPaddingTop);
                mHeaderProgress.setVisibility(View.GONE);
                mFooterProgress.setVisibility(View.VISIBLE);
                mArrowImage.clearAnimation();
                mArrowImage.setVisibility(View.GONE);
                mTipText.setText("正在刷新数据...");
                mTipText.setVisibility(View.VISIBLE);
                mLastUpdateText.setVisibility(View.GONE);
                break;
            case STATE_NORMAL:
                // Hides the header again and resets the arrow image once its rotation has been
                // cleared.
                setHeaderPadding(-mHeaderHeight);
                mTipText.setText(R.string.pull_to_refresh);
                mHeaderProgress.setVisibility(View.GONE);
                mArrowImage.clearAnimation();
                mArrowImage.setImageResource(R.drawable.pull_to_refresh_arrow);
                break;
        }
    }

    /**
     * 测量View大小
     *
     * @param child
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            // Views inflated with a null root have no layout params, so a full-width, wrap-content
            // default is used.
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int childHeightSpec;
        int lpHeight = p.height;

        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            // With no fixed height, the header is measured unconstrained, so its content decides
            // the measured height.
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 用于下拉刷新的回调接口
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * 用于加载更多的回调接口
     */
    public interface OnLoadListener {
        void onLoad();
    }

}
