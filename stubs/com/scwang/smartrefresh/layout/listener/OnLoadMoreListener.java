// Stand-in for the SmartRefreshLayout library (not served in a support-era form): called when the
// user asks a SmartRefreshLayout to load more.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
