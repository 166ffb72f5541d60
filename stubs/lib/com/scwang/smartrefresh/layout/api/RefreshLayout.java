// Stand-in for SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.api.RefreshLayout (library not served by any registry).
package com.scwang.smartrefresh.layout.api;

/** The refresh container as its listeners see it. */
public interface RefreshLayout {
    /** Starts a refresh as if pulled down; false when a refresh or load is already running. */
    boolean autoRefresh();

    /** Starts loading more as if pulled up; false when busy or there is no more data. */
    boolean autoLoadMore();

    /** Ends the refresh after delayed ms; a non-null noMoreData sets the no-more-data state. */
    RefreshLayout finishRefresh(int delayed, boolean success, Boolean noMoreData);

    /** Ends the load after delayed ms and sets the no-more-data state. */
    RefreshLayout finishLoadMore(int delayed, boolean success, boolean noMoreData);

    boolean isRefreshing();

    boolean isLoading();
}
