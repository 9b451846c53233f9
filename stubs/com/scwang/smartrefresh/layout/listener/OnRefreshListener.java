// Stand-in for the SmartRefreshLayout library (not served in a support-era form): called when the
// user asks a SmartRefreshLayout to refresh.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
