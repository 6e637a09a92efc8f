/*
 * A RecyclerView that asks a listener for more items as the user nears the end of the list. While
 * a load is running it shows a loading row, represented by a null item appended to the
 * BaseListAdapter. enableLoadMore installs the scroll listener, checkLoadMore fires one load and
 * sets the loading flag, and loadingDone or finishLoad clears the flag and removes the trailing
 * null. noMoreToLoad stops loading until enableLoadMore is called again, and finishLoad blocks
 * further loads until the next idle or dragging scroll state.
 */
package com.belvilio.kai.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapters.BaseListAdapter;

public class MyRecyclerView extends RecyclerView {
    private LoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled;
    private boolean loading;
    private boolean loadBlocked;

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Scrolling and settling both run the load check, while idle and dragging lift the block set
     * by finishLoad.
     */
    private OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            checkLoadMore();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                case RecyclerView.SCROLL_STATE_DRAGGING: {
                    loadBlocked = false;
                    break;
                }
                case RecyclerView.SCROLL_STATE_SETTLING: {
                    checkLoadMore();
                    break;
                }
            }
        }
    };

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public void setLoadMoreResolver(LoadMoreListener resolver) {
        this.loadMoreListener = resolver;
    }

    public void setAdapter(BaseListAdapter adapter) {
        super.setAdapter(adapter);

    }

    private void addLoadingItem(BaseListAdapter adapter) {
        adapter.add(null);
        adapter.notifyItemInserted(getAdapter().getItemCount() - 1);
    }

    public void enableLoadMore() {
        loadMoreEnabled = true;

        // Removing the listener before adding it keeps repeated enableLoadMore calls from
        // registering it twice.
        removeOnScrollListener(scrollListener);
        addOnScrollListener(scrollListener);
    }

    public boolean checkLoadMore() {
        int totalItemCount = getLayoutManager().getItemCount();
        // This cast requires a LinearLayoutManager or a subclass of it to be set before any
        // scrolling happens.
        int lastVisibleItem = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        int visibleThreshold = 3;

        // A load fires when the last visible position is within 6 of the item count. For example,
        // with 20 items, a last visible position of 14 gives 20 <= 20 and fires, while 13 gives 19
        // and does not.
        if (!loadBlocked && loadMoreEnabled && !loading && totalItemCount > 0 && (totalItemCount <= (lastVisibleItem + visibleThreshold * 2))) {
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
                final BaseListAdapter adapter = (BaseListAdapter)getAdapter();
                // The loading row is added only if the list is empty or does not already end with
                // null, which keeps it to a single row. The change is posted so that it runs after
                // the current scroll callback, not inside it.
                if (adapter != null && (adapter.getItemCount() == 0 || adapter.getItem(adapter.getItemCount() - 1) != null)) {
                    getHandler().post(() -> {
                        addLoadingItem(adapter);
                    });

                }
                // Loading is set only when a listener exists, so without one the check keeps
                // firing and keeps returning false.
                loading = true;
            }
        }

        return loading;
    }

    public void finishLoad() {
        loadBlocked = true;
        loadingDone();
    }

    public void loadingDone() {
        if (getAdapter() != null) {
            // Only a trailing null, meaning the loading row, is removed; real items are never
            // touched.
            if(getAdapter().getItemCount() > 0 && ((BaseListAdapter)getAdapter()).getItem(getAdapter().getItemCount() - 1) == null) {
                int index = getAdapter().getItemCount() - 1;
                ((BaseListAdapter)getAdapter()).removeAt(index);
                getAdapter().notifyItemRemoved(index);
                // The positions from the removed index onward are marked changed so that their
                // rows rebind.
                getAdapter().notifyItemRangeChanged(index, getAdapter().getItemCount());
            }
        }

        loading = false;
    }

    public void noMoreToLoad() {
        loadMoreEnabled = false;

        removeOnScrollListener(scrollListener);
    }
}
