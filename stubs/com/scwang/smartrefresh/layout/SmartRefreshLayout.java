// Stand-in for the SmartRefreshLayout library (not served in a support-era form): a vertical
// LinearLayout whose XML children are [ClassicsHeader], content, [ClassicsFooter]. It never adds or
// reorders children. The user refreshes by tapping the header or dragging down with the content at
// its top, and loads more by tapping the footer or dragging up with the content at its bottom.
// Once no-more-data is set, load-more is not triggered until it is reset.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    public static final String TEXT_REFRESH_IDLE = "下拉或点击刷新";
    public static final String TEXT_LOAD_IDLE = "上拉或点击加载更多";
    public static final String TEXT_NO_MORE = "没有更多数据了";

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean refreshing;
    private boolean loading;
    private volatile boolean noMoreData;
    private int reboundDuration = 300;
    private float downX;
    private float downY;
    private int dragDirection; // 1 = pulling down (refresh), -1 = pulling up (load more)

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof ClassicsHeader) {
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    refresh();
                }
            });
        } else if (child instanceof ClassicsFooter) {
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMore();
                }
            });
        }
        sync();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content takes the height left between header and footer.
        View content = content();
        if (content != null && content.getLayoutParams() instanceof LayoutParams) {
            LayoutParams lp = (LayoutParams) content.getLayoutParams();
            lp.height = 0;
            lp.weight = 1;
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        ui(syncTask, 0);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        ui(syncTask, 0);
    }

    public void setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        ui(syncTask, 0);
    }

    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        ui(syncTask, 0);
    }

    // This layout never loads more on its own; load-more is always the user's gesture or tap.
    public void setEnableAutoLoadMore(boolean enabled) {
    }

    // The footer is an ordinary child below the content, so it always follows the content.
    public void setEnableFooterFollowWhenLoadFinished(boolean enabled) {
    }

    // How long "done"/"failed" stays in the header or footer before it returns to its idle text.
    public void setReboundDuration(int duration) {
        reboundDuration = duration;
    }

    public void finishRefresh(boolean success) {
        finishRefresh(0, success);
    }

    public void finishRefresh(int delayed, final boolean success) {
        ui(new Runnable() {
            @Override
            public void run() {
                if (!refreshing) return;
                refreshing = false;
                View header = find(ClassicsHeader.class);
                if (header != null) ((ClassicsHeader) header).setText(success ? "刷新完成" : "刷新失败");
                ui(syncTask, reboundDuration);
            }
        }, delayed);
    }

    public void finishLoadMore() {
        finishLoadMore(0, true, false);
    }

    public void finishLoadMore(int delayed) {
        finishLoadMore(delayed, true, false);
    }

    public void finishLoadMore(boolean success) {
        finishLoadMore(0, success, false);
    }

    public void finishLoadMoreWithNoMoreData() {
        finishLoadMore(0, true, true);
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        ui(syncTask, 0);
    }

    private void finishLoadMore(int delayed, final boolean success, final boolean noMore) {
        ui(new Runnable() {
            @Override
            public void run() {
                if (noMore) noMoreData = true;
                if (!loading) {
                    sync();
                    return;
                }
                loading = false;
                View footer = find(ClassicsFooter.class);
                if (footer == null || noMoreData) {
                    sync();
                    return;
                }
                ((ClassicsFooter) footer).setText(success ? "加载完成" : "加载失败");
                ui(syncTask, reboundDuration);
            }
        }, delayed);
    }

    private boolean canRefresh() {
        return enableRefresh && refreshListener != null && !refreshing && !loading;
    }

    private boolean canLoadMore() {
        return enableLoadMore && loadMoreListener != null && !noMoreData && !refreshing && !loading;
    }

    private void refresh() {
        if (!canRefresh()) return;
        refreshing = true;
        sync();
        refreshListener.onRefresh(this);
    }

    private void loadMore() {
        if (!canLoadMore()) return;
        loading = true;
        sync();
        loadMoreListener.onLoadMore(this);
    }

    // Drag gesture: a vertical drag that the content cannot scroll any further is taken over here.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        track(e);
        return dragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        track(e);
        if (e.getActionMasked() == MotionEvent.ACTION_UP && dragDirection != 0) {
            float distance = Math.abs(e.getY() - downY);
            int direction = dragDirection;
            dragDirection = 0;
            if (distance > 48 * getResources().getDisplayMetrics().density) {
                if (direction > 0) refresh(); else loadMore();
            }
        }
        return true;
    }

    private void track(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
            dragDirection = 0;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && dragDirection == 0) {
            float dy = e.getY() - downY;
            if (Math.abs(dy) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()
                    || Math.abs(dy) < Math.abs(e.getX() - downX)) return;
            View content = content();
            if (dy > 0 && canRefresh() && (content == null || !content.canScrollVertically(-1))) dragDirection = 1;
            if (dy < 0 && canLoadMore() && (content == null || !content.canScrollVertically(1))) dragDirection = -1;
        } else if (e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragDirection = 0;
        }
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof ClassicsHeader) && !(child instanceof ClassicsFooter)) return child;
        }
        return null;
    }

    private View find(Class<?> type) {
        for (int i = 0; i < getChildCount(); i++) {
            if (type.isInstance(getChildAt(i))) return getChildAt(i);
        }
        return null;
    }

    // Shows the current state in the header and footer; each is visible only while usable.
    private void sync() {
        View header = find(ClassicsHeader.class);
        if (header != null) {
            header.setVisibility(enableRefresh && refreshListener != null ? VISIBLE : GONE);
            ((ClassicsHeader) header).setText(refreshing ? "正在刷新..." : TEXT_REFRESH_IDLE);
        }
        View footer = find(ClassicsFooter.class);
        if (footer != null) {
            footer.setVisibility(enableLoadMore && loadMoreListener != null ? VISIBLE : GONE);
            ((ClassicsFooter) footer).setText(loading ? "正在加载..." : noMoreData ? TEXT_NO_MORE : TEXT_LOAD_IDLE);
        }
    }

    private final Runnable syncTask = new Runnable() {
        @Override
        public void run() {
            sync();
        }
    };

    // The app calls the finish methods from network threads too, so view work goes to the UI thread.
    private void ui(Runnable task, int delayed) {
        if (delayed <= 0 && Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            postDelayed(task, delayed);
        }
    }
}
