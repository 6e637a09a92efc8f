/*
 * A RecyclerView adapter base that pages a list. A scroll listener notices when the last row comes
 * into view, appends a null entry that renders as a progress footer, and asks the RetryListener
 * for more data. The shared loading flag blocks further requests until the subclass calls
 * finishLoading, clearLoading or setNoMore once its page arrives. setNoMore also makes the footer
 * show its end-of-list view. Subclasses supply ordinary rows through createItemViewHolder and
 * bindItem, while the base routes null entries to the footer holder.
 */
package app.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvilio.kai.R;

import java.util.List;

public abstract class PagingAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final static int DEFAULT_POSITION = 0;
    private final int defaultPage = 0;
    private final int minPage = 0;
    private final int pageIncrement = 1;
    /**
     * The scroll counts are refreshed on every onScrolled call. previousTotal keeps the item count
     * recorded the last time the request check ran with loading off.
     */
    private int firstVisibleItem, visibleItemCount, totalItemCount, previousTotal = 0;
    /**
     * Set once a page is requested. It stays true until finishLoading, clearLoading, loadMore or
     * setNoMore clears it, and while it is true scrolling requests nothing.
     */
    private boolean loading = false;
    private boolean noMore = false;
    private RecyclerView recyclerView;
    /**
     * Held by reference, not copied, so addItem and removeItem change the caller's list too.
     */
    private List<T> items;
    private RetryListener loadMoreListener;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Assumes a LinearLayoutManager or a subclass of it; any other layout manager makes
            // this cast throw.
            LinearLayoutManager mLayoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
            totalItemCount = mLayoutManager.getItemCount();
            visibleItemCount = mLayoutManager.getChildCount();
            firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
            if (noMore) {
                return;
            }
            if (totalItemCount < visibleItemCount) {
                return;
            }
            if (loading) {
                return;
            }
            // Only reached when loading is false, so in practice this just records the latest
            // count in previousTotal.
            if (totalItemCount >= previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
            // reached the end of the list: show the footer and request the next page
            if (!loading && (totalItemCount - visibleItemCount) <= firstVisibleItem && loadMoreListener != null) {
                // A request fires once the last row is visible: with 20 items, 5 visible and the
                // first visible at 15, 20 - 5 = 15 <= 15. The footer is added in a posted Runnable
                // so the adapter is not changed inside the scroll callback. It is skipped when the
                // last entry is already null, which keeps a single footer.
                recyclerView.post(new Runnable() {
                    public void run() {
                        if (getItems() != null && getItems().size() - 1 >= 0 && getItems().get(getItems().size() - 1) != null) {
                            addItem(null);
                        }
                    }
                });
                if (loadMoreListener != null) {
                    int currentPage = DEFAULT_POSITION;
                    loadMoreListener.onRetry();
                }
                // Set after onRetry so later scroll events return early until the page result
                // clears the flag.
                loading = true;
            }
        }
    };

    /**
     * The scroll listener is registered only when a load-more listener is given; without one the
     * list never pages by scrolling.
     */
    public PagingAdapter(RecyclerView recyclerView, List<T> recyclerViewValue, RetryListener loadMore) {
        items = recyclerViewValue;
        this.recyclerView = recyclerView;
        loadMoreListener = loadMore;
        if (loadMoreListener != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    /**
     * Clears the loading flag so the next scroll to the bottom can request another page.
     */
    public void finishLoading(boolean isNullItem) {
        this.loading = false;
    }

    /**
     * Passing null detaches the scroll listener so paging stops; a non-null listener attaches it.
     */
    public void setLoadMoreListener(RetryListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        if (loadMoreListener == null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        } else {
            this.recyclerView.addOnScrollListener(scrollListener);
        }
    }

    /**
     * Manual retry: makes sure a footer entry exists, clears loading and calls onRetry directly
     * without setting loading again. If items is null the size call throws, the exception is
     * printed and onRetry is not reached.
     */
    public void loadMore() {
        try {
            if (getItems().size() - 1 >= 0
                    && getItems().get(getItems().size() - 1) != null) {
                addItem(null);
            }
            finishLoading(true);
            if (loadMoreListener != null) {
                loadMoreListener.onRetry();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Footer entries count as missing: a null list or a null entry throws
     * IllegalArgumentException, and an index out of range throws from List.get.
     */
    public T getItem(int position) {
        if (items == null || items.get(position) == null) {
            throw new IllegalArgumentException("Item with index " + position + " doesn't exist, dataSet is " + items);
        }
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    // null entries stand for the progress footer
    @Override
    public int getItemViewType(int position) {
        // Type 0 is a normal row and type 1 is the footer; onCreateViewHolder and onBindViewHolder
        // branch on the same values.
        return items.get(position) != null ? 0 : 1;
    }

    /**
     * Appends at the end, so addItem(null) is how a footer entry is created.
     */
    public void addItem(T item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    public void addItems(@NonNull List<T> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != 1) {
            bindItem(holder, position);
        } else {
            bindFooter(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return createFooterViewHolder(parent, viewType);
        }
        return createItemViewHolder(parent, viewType);
    }

    public boolean isNoMore() {
        return noMore;
    }

    /**
     * Scans backwards past footer entries. Returns null when the list is null or empty, or holds
     * only nulls.
     */
    public T getLastItem() {
        if (items != null) {
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i) != null) {
                    return items.get(i);
                }
            }
        }
        return null;
    }

    public int getPosition(View view) {
        return recyclerView.getChildLayoutPosition(view);
    }

    public boolean isLoading() {
        return loading;
    }

    public void bindFooter(RecyclerView.ViewHolder holder, int position) {
        FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
        if (noMore) {
            footerViewHolder.loadingView.setVisibility(View.GONE);
            footerViewHolder.noMoreView.setVisibility(View.VISIBLE);
        } else {
            footerViewHolder.loadingView.setVisibility(View.VISIBLE);
            footerViewHolder.noMoreView.setVisibility(View.GONE);
        }
    }

    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.adapter_progress_footer, viewGroup, false);
        return new FooterViewHolder(view);
    }

    /**
     * Matches with equals and removes only the first hit, so removeItem(null) removes the first
     * footer entry.
     */
    public void removeItem(T item) {
        if (items != null) {
            int pos = items.indexOf(item);
            if (pos != -1) {
                items.remove(pos);
                notifyItemRemoved(pos);
            }
        }
    }

    /**
     * Ends loading and makes sure a footer reflects noMore. It appends a footer if the last entry
     * is a real item, otherwise it rebinds the existing one. An empty or null list gets no footer.
     */
    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        loading = false;
        try {
            if (getItems() != null && getItems().size() > 0) {
                if (getItems().get(getItems().size() - 1) != null) {
                    addItem(null);
                } else {
                    // The footer already exists, so it is rebound to show the "no more" view.
                    notifyItemChanged(getItemCount() - 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void clearLoading() {
        loading = false;
    }

    public abstract void bindItem(RecyclerView.ViewHolder holder, int position);

    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup, int type);

    /**
     * Any footer layout used with this holder needs views with the adapter_loading and noMore ids,
     * which bindFooter toggles.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public View loadingView;
        public View noMoreView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            loadingView = itemView.findViewById(R.id.adapter_loading);
            noMoreView = itemView.findViewById(R.id.noMore);
        }
    }
}
