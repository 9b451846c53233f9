// Stand-in for the SmartRefreshLayout library (not served in a support-era form): the type the
// refresh and load-more listeners receive; SmartRefreshLayout implements it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
