/*
 * Drives a vertical list of content rows. Each row is a ContentPageState whose lookup id picks the
 * row's endpoint and inner adapter. Binding a row wires a horizontal list to that row's inner
 * adapter and forwards its clicks with the row and column. If the row is neither loading nor
 * ended, binding also submits a search through RequestDispatcher. ContentLoadCallback sends each
 * reply to showError, showValidationError or onContentLoaded, which append items and set the
 * loading and empty views. Paging and scroll state live on ContentPageState, so they survive
 * holder recycling, while a holder only keeps its views and the row it currently shows.
 */
package app.ui.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvilio.android.framework.servicewrappers.models.ErrorResponse;
import com.belvilio.android.framework.servicewrappers.models.PreConditionResponse;
import com.belvilio.android.framework.servicewrappers.models.ValidationError;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.corella.models.contents.PaginationDirection;
import com.belvilio.kai.corella.models.contents.SearchParams;
import com.belvilio.kai.corella.models.lookups.BaseLookup;
import com.belvilio.kai.corella.responses.ContentResponse;
import com.belvilio.kai.ui.utils.RequestDispatcher;
import com.belvilio.kai.ui.utils.UiHelper;
import com.belvilio.kai.ui.views.MyRecyclerView;

import app.api.ContentApi;
import app.image.ContentClickListener;
import app.image.ContentPositionListener;
import app.viewmodels.ContentPageState;

import java.util.List;

/**
 * Outer list of rows; each row hosts its own horizontal content list backed by an inner adapter
 * kept on the row state.
 */
public class ContentSectionAdapter extends BaseListAdapter<ContentPageState> {
    /**
     * Shown in the tab title view of row 0 only, and only when non-empty.
     */
    private String sectionTitle = "";
    /**
     * Receives the inner adapters' position-changed events, tagged with the row index from the
     * latest bind and the column.
     */
    public interface ContentActionListener {
        void onContentAction(Content content, int rowIndex, int colIndex);
    }

    /**
     * An inner click is reported through onItemClick, and an inner selection through onItemAction,
     * each with the row and column.
     */
    public interface ItemListener {
        void onItemClick(View view, Content item, int rowIndex, int colIndex);
        void onItemAction(Content item, int rowIndex, int colIndex);
    }

    private final Activity activity;
    private final ItemListener itemListener;
    private final ContentActionListener longClickListener;
    /**
     * Built on a Handler tied to the looper of the thread that constructs the adapter.
     */
    private RequestDispatcher asyncLoader;
    private ContentApi apiClient;

    /**
     * Rows of view type 12 share promoPool and all other rows share contentPool, so inner item
     * views are recycled only among rows of the same kind.
     */
    private RecyclerView.RecycledViewPool contentPool;
    private RecyclerView.RecycledViewPool promoPool;

    /**
     * Added to the title margins, the list padding and the tab title padding on every bind; they
     * change only through setMargins.
     */
    private int leftInset;
    private int rightInset;


    /**
     * The base adapter gets a null click listener; clicks arrive only through the inner adapters
     * and are forwarded to the two listeners given here.
     */
    public ContentSectionAdapter(Activity activity, ItemListener itemListener,
                                 ContentActionListener longClickListener, String title) {
        super(activity, null);

        this.activity = activity;
        this.itemListener = itemListener;
        this.longClickListener = longClickListener;

        asyncLoader = new RequestDispatcher(new Handler());
        apiClient = new ContentApi();

        contentPool = new RecyclerView.RecycledViewPool();
        promoPool = new RecyclerView.RecycledViewPool();
        sectionTitle = title;
    }

    /**
     * Rows whose lookup id is -4 get view type 12 and so use promoPool; every other row keeps the
     * base type.
     */
    @Override
    protected int getCustomViewType(int position) {
        BaseLookup cl = getItem(position).lookup;
        if(cl.getId() == -4) return 12;
        return super.getCustomViewType(position);
    }

    @Override
    protected void bindContentView(@NonNull final GroupViewHolder holder, @SuppressLint("RecyclerView") final int rowIndex) {
        final SectionViewHolder h = (SectionViewHolder) holder;
        final ContentPageState item = getItem(rowIndex);
        // Load callbacks compare against this to decide whether the holder still shows their row
        // before they touch its views.
        h.boundItem = item;

        ((ViewGroup.MarginLayoutParams) h.title.getLayoutParams()).leftMargin =
                (int) getContext().getResources().getDimension(R.dimen.channel_list_title_margin_start) + leftInset;
        ((ViewGroup.MarginLayoutParams) h.title.getLayoutParams()).rightMargin =
                (int) getContext().getResources().getDimension(R.dimen.channel_list_title_margin_start) + rightInset;
        // Setting the same params object again makes the new margins take effect; for example, a
        // 16px dimension with a 24px left inset gives a 40px left margin.
        h.title.setLayoutParams(h.title.getLayoutParams());

        // The list padding is 8dp plus the inset on each side. A list whose scroll offset equals
        // the left inset is sent back to its first item.
        if(h.list != null){
            h.list.setPadding((int) (UiHelper.dpToPx((float) 8,getContext()) + leftInset), 0,
                    (int)(UiHelper.dpToPx((float) 8,getContext()) + rightInset), 0);
            if(h.list.computeHorizontalScrollOffset() == leftInset) {
                h.list.scrollToPosition(0);
            }
        }
        h.title.setText(item.lookup.getName());
        // Sets the empty text first; which of the loading and error views shows is decided further
        // down.
        updateEmptyText(h,item);

        // The inner adapter is created only once per row state and then kept, so items already
        // loaded survive rebinding. Rows with id -4 get SafeChannelAdapter and all others get
        // ContentAdapter2; both are cast to BaseContentAdapter below.
        if(item.contentListener == null) {
            if(item.lookup.getId() == -4) {
                item.contentListener = new SafeChannelAdapter(activity);
            }else{
                item.contentListener = new ContentAdapter2(activity);
            }
        }

        ((BaseContentAdapter)item.contentListener).setSelectionListener(new ContentClickListener() {
            @Override
            public void onContentClicked(View view, Content content, int colIndex) {
                if(ContentSectionAdapter.this.itemListener != null) {
                    ContentSectionAdapter.this.itemListener.onItemClick(view,content,rowIndex,colIndex);
                }
            }

            @Override
            public void onContentSelected(Content content, int colIndex) {
                if(ContentSectionAdapter.this.itemListener != null) {
                    ContentSectionAdapter.this.itemListener.onItemAction(content, rowIndex,colIndex);
                }
            }
        });
        
        ((BaseContentAdapter)item.contentListener).setActionListener(new ContentPositionListener() {
            @Override
            public void onContentPositionChanged(Content content, int colIndex) {
                if(ContentSectionAdapter.this.longClickListener != null) {
                    ContentSectionAdapter.this.longClickListener.onContentAction(content, rowIndex,colIndex);
                }
            }
        });

        // The inner adapter's listeners are replaced on every bind, so forwarded events carry the
        // rowIndex of the latest bind, which is the adapter position at that time.
        h.list.setAdapter(item.contentListener);

        //request content
        if(!item.loading && !item.endReached) {
            // Only runs when no request is in flight and the first reply has not come in. Every
            // callback except onPreConditionFailed sets endReached, so the first page is requested
            // once per row state.
            h.loadingView.setVisibility(View.VISIBLE);
            h.errorView.setVisibility(View.GONE);

            // The lookup id selects the endpoint: -4, -3, -2 and -1 map to fixed lists, and a
            // positive id maps to that channel. For 0 or any other negative id no request is sent,
            // but loading is still set, so later binds do not try again.
            String path = null;
            if(item.lookup.getId() == -4) {
                    path = ContentApi.getSafeChannelListsUrl();
            }else if(item.lookup.getId() == -3) {
                    path = ContentApi.getRecommendedFeedsUrl();
            }else if(item.lookup.getId() == -2) { //recently watched
                    path = ContentApi.getWatchlistListUrl();
            }else if(item.lookup.getId() == -1) {
                    path = ContentApi.getFavoritesListUrl();
            }else if(item.lookup.getId() > 0) {
                    path = ContentApi.getChannelElasticUrl(item.lookup.getId());
            }

            if(path != null) {
                asyncLoader.submit(apiClient.search(path,
                        item.searchParams), new ContentLoadCallback(item,h));
            }

            item.loading = true;
        }else{
            // Covers rows that are still loading as well as finished rows; the error view shows
            // whenever the inner adapter holds no items.
            if (item.contentListener.getItemCount() == 0) {
                h.loadingView.setVisibility(View.GONE);
                h.errorView.setVisibility(View.VISIBLE);
            } else {
                h.loadingView.setVisibility(View.GONE);
                h.errorView.setVisibility(View.GONE);
            }
        }

        // hasMore is set true in onContentLoaded when the reply has no next page token, so true
        // turns load-more off here.
        if(item.hasMore){
            h.list.noMoreToLoad();
        }else{
            h.list.enableLoadMore();
        }

        // The resolver fetches the next page only when the current searchParams carry a next page
        // token. It builds the address from the fixed base plus the pagination url and reuses the
        // same row and holder in a new callback.
        h.list.setLoadMoreResolver(new MyRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if(item.searchParams.getPaginationParams() != null && item.searchParams.getPaginationParams().getNextPageToken() != null) {
                    item.searchParams.setPaginationDirection(PaginationDirection.next);
                    asyncLoader.submit(apiClient.search("https://app.example/pub" + item.searchParams.getPaginationParams().getUrl(),
                            item.searchParams), new ContentLoadCallback(item, h));
                }
            }
        });

        // Restores the horizontal scroll position saved by the scroll listener below when the row
        // last became idle.
        if(item.listState != null) {
            h.list.getLayoutManager().onRestoreInstanceState(item.listState);
        }
        // One scroll listener is kept per holder; the one from the previous bind is removed first,
        // so only the row now bound writes its state.
        if(h.scrollListener != null) {
            h.list.removeOnScrollListener(h.scrollListener);
        }
        // Captures this row's state object, so the saved position goes to the row that was bound
        // when the listener was added.
        h.scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    item.listState = recyclerView.getLayoutManager().onSaveInstanceState();
                }
            }
        };
        h.list.addOnScrollListener(h.scrollListener);
        // The explicit GONE branch is needed because holders are recycled between row 0 and the
        // other rows. The padding is the left inset plus 5, or 5 alone when there is no inset.
        if(!TextUtils.isEmpty(sectionTitle) && rowIndex == 0){
            h.tabTitlesView.setVisibility(View.VISIBLE);
            h.tabTitlesView.setText(sectionTitle);

            if(leftInset > 0) {
                h.tabTitlesView.setPadding(leftInset + 5, 0, 0, 0);
            }else{
                h.tabTitlesView.setPadding(5, 0, 0, 0);
            }
        }else{
            h.tabTitlesView.setVisibility(View.GONE);
        }
    }

    /**
     * Both view types inflate the same layout; they differ only in the view pool given to the
     * inner list.
     */
    @Override
    protected GroupViewHolder createContentViewHolder(@NonNull final ViewGroup parent, int viewType) {
        if(viewType == 12){
            return new SectionViewHolder(parent,
                    LayoutInflater.from(getContext()).inflate(R.layout.list_discovery_channel, parent, false),
                    promoPool);
        }else{
            return new SectionViewHolder(parent,
                    LayoutInflater.from(getContext()).inflate(R.layout.list_discovery_channel, parent, false),
                    contentPool);
        }
    }

    /**
     * Only start and end are stored; top, bottom and right are ignored. All rows are rebound only
     * when start or end changes: going from insets (0,0) to (24,0) rebinds every row, while
     * repeating (24,0) does nothing.
     */
    public void setMargins(int start, int top, int end, int bottom, int right) {
        boolean notif = leftInset != start || rightInset != end;

        leftInset = start;
        rightInset = end;
        if(notif) {
            notifyItemRangeChanged(0, getItemCount());
        }
    }


    private class SectionViewHolder extends GroupViewHolder {

        private TextView title;
        private MyRecyclerView list;
        private View loadingView;
        private TextView errorView;
        private AppCompatTextView tabTitlesView;
        private ContentPageState boundItem;
        private RecyclerView.OnScrollListener scrollListener;

        public SectionViewHolder(ViewGroup parent, View itemView, RecyclerView.RecycledViewPool contentPool) {
            super(parent,itemView);
            title = itemView.findViewById(R.id.title);
            list = itemView.findViewById(R.id.list);
            list.setHasFixedSize(true);
            // A grid with span count 1 in horizontal orientation lays the items out as a single
            // scrolling row.
            list.setLayoutManager(new GridLayoutManager(ContentSectionAdapter.this.getContext(),1, RecyclerView.HORIZONTAL,false));
            list.setRecycledViewPool(contentPool);

            loadingView = itemView.findViewById(R.id.loading);
            errorView = itemView.findViewById(R.id.error_view);
            tabTitlesView = itemView.findViewById(R.id.tabTitlesTextView) ;
        }
    }

    /**
     * Keeps the row state and the holder it was started from; if the holder is rebound to another
     * row before the reply arrives, only the row state is updated and the holder's list stops
     * loading; its other views are left alone.
     */
    private class ContentLoadCallback implements RequestDispatcher.ResponseCallback {
        private final ContentPageState item;
        private final SectionViewHolder holder;

        /**
         * The holder is kept so a late reply can tell whether the holder has since been rebound to
         * another row.
         */
        public ContentLoadCallback(ContentPageState item, SectionViewHolder holder) {
            this.item = item;
            this.holder = holder;

        }

        /**
         * Clears loading and sets endReached whether or not the holder still shows this row, so
         * bind will not request the row again.
         */
        @Override
        public void onValidationErrors(List<ValidationError> validationErrors) {
            item.loading = false;
            item.endReached = true;
            if(holder.boundItem == item) {
                showValidationError(holder,item);
            } else {
                holder.list.loadingDone();
                item.initialized = true;
            }
        }

        @Override
        public void onError(ErrorResponse errorResponse) {
            item.loading = false;
            item.endReached = true;
            if(holder.boundItem == item) {
                showError(holder,item);
            } else {
                holder.list.loadingDone();
                item.initialized = true;
            }
        }

        /**
         * Leaves the row state untouched, so loading stays true and bind will not start another
         * first-page request for this row.
         */
        @Override
        public void onPreConditionFailed(PreConditionResponse preConditionResponse) {

        }

        /**
         * endReached is set before the reply is checked. For an empty page with a token, this same
         * callback is resubmitted, so a run of empty pages is skipped until one has items or there
         * is no token left.
         */
        @Override
        public void onSuccess(Object o) {
            item.loading = false;
            item.endReached = true;

            if(o != null && o instanceof ContentResponse){
                ContentResponse response = (ContentResponse)o;
                SearchParams params = response.getContentStorage().getSearchParams();
                // an empty page that still has a next page token: fetch the next page right away
                if(response.getContentStorage().getContentList().size() == 0 &&
                        params.getPaginationParams() != null && params.getPaginationParams().getNextPageToken() != null) {
                    // Mutates the search params that came with the reply; they become the row's
                    // searchParams only once a non-empty page reaches onContentLoaded.
                    params.setPaginationDirection(PaginationDirection.next);
                    asyncLoader.submit(apiClient.search("https://app.example/pub" + params.getPaginationParams().getUrl(),
                                        params), this);
                    return;
                }
            }

            // Null replies and replies of other types also come here; they skip the item merge but
            // still clear the loading state.
            ContentSectionAdapter.this.onContentLoaded(o,holder,item);
        }
    }

    /**
     * Marking the row initialized makes updateEmptyText pick the no_content_uri message instead of
     * the empty-list message.
     */
    private void showValidationError(SectionViewHolder holder, ContentPageState item) {
        holder.list.finishLoad();
        holder.loadingView.setVisibility(View.GONE);
        item.initialized = true;
        updateEmptyText(holder,item);

        if (item.contentListener == null || item.contentListener.getItemCount() == 0) {
            holder.errorView.setVisibility(View.VISIBLE);
        } else {
            holder.errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Same steps as showValidationError: stop the list loading, hide the spinner, switch to the
     * initialized message, and show the error view only when the row has no items.
     */
    private void showError(SectionViewHolder holder, ContentPageState item) {
        holder.list.finishLoad();
        holder.loadingView.setVisibility(View.GONE);
        item.initialized = true;
        updateEmptyText(holder,item);

        if (item.contentListener == null || item.contentListener.getItemCount() == 0) {
            holder.errorView.setVisibility(View.VISIBLE);
        } else {
            holder.errorView.setVisibility(View.GONE);
        }
    }

    /**
     * loadingDone is called on the holder's list even when the holder now shows another row; the
     * other view changes need the holder to be bound to this row.
     */
    private void onContentLoaded(Object response, SectionViewHolder holder, ContentPageState item) {
        boolean bound = holder.boundItem == item;
        if (bound) {
            holder.loadingView.setVisibility(View.GONE);
        }
        holder.list.loadingDone();
        // A successful reply clears initialized, so the empty text becomes the list-specific empty
        // message rather than no_content_uri.
        item.initialized = false;
        if (bound) {
            updateEmptyText(holder,item);
        }

        if (response != null && response instanceof ContentResponse) {

            ContentResponse responseObject = (ContentResponse) response;
            // The row's params are replaced by those in the reply, so the next load-more uses the
            // reply's pagination token.
            item.searchParams = responseObject.getContentStorage().getSearchParams();

            List<Content> data = responseObject.getContentStorage().getContentList();
            // Only the list returned by filterNew is appended and counted for the notifications
            // below.
            data = item.filterNew(data);

            item.contentListener.addAll(data);

            // If the count equals the new data size, the adapter was empty before, so it is fully
            // refreshed. Otherwise the new range at the old end is announced; for example, 10
            // items plus 5 new gives 15 and notifyItemRangeInserted(10, 5).
            if (item.contentListener.getItemCount() == data.size()) {
                item.contentListener.notifyDataSetChanged();
            } else {
                item.contentListener.notifyItemRangeInserted(item.contentListener.getItemCount() - data.size(), data.size());
            }

            // No pagination params or no next token ends paging: hasMore becomes true, which bind
            // and this method both turn into noMoreToLoad.
            if (item.searchParams.getPaginationParams() == null || item.searchParams.getPaginationParams().getNextPageToken() == null) {
                item.hasMore = true;
                if (bound) {
                    holder.list.noMoreToLoad();
                }
            }
        }

        // The error view belongs to whatever row the holder now shows, so it is updated only when
        // the holder is still bound to this row.
        if (!bound) {
            return;
        }
        if (item.contentListener.getItemCount() == 0) {
            holder.errorView.setVisibility(View.VISIBLE);
        } else {
            holder.errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Handles only the first row with lookup id -1 that has an inner adapter: its state is reset,
     * its items are cleared and the row is rebound.
     */
    public void removeEmptyPlaceholder() {
        for(int i=0;i<getItemCount(); i++){
            BaseListAdapter<Content> contentList = getItem(i).contentListener;
            BaseLookup lookup = getItem(i).lookup;

            if (contentList != null) {
                if(lookup.getId() == -1) { //favorites
                    getItem(i).reset();
                    contentList.clear();
                    contentList.notifyDataSetChanged();
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * index is the row and colIndex the position inside that row's inner list. When the last item
     * goes, the row is rebound so bind can show the error view.
     */
    public void removeContentAt(int index, int colIndex) {
        ContentPageState cp = getItem(index);
        cp.contentListener.removeAt(colIndex);
        cp.contentListener.notifyItemRemoved(colIndex);

        cp.contentListener.notifyItemRangeChanged(colIndex, cp.contentListener.getItemCount());
        if (cp.contentListener.getItemCount() == 0) {
            notifyItemChanged(index);
        }
    }

    /**
     * Removes every item across all rows whose content id matches. Stepping j back rechecks the
     * slot the next item shifted into, so adjacent duplicates are all removed.
     */
    public void removeContent(Content content) {
        for (int i = 0; i < getItemCount(); i++) {
            BaseListAdapter<Content> contentList = getItem(i).contentListener;
            if (contentList != null) {
                for (int j = 0; j < contentList.getItemCount(); j++) {
                    Content c = contentList.getItem(j);
                    // The stored item's content id must be non-null for this equals call.
                    if (c != null && c.getContentId().equals(content.getContentId())) {
                        contentList.removeAt(j);
                        contentList.notifyItemRemoved(j);
                        contentList.notifyItemRangeChanged(j, contentList.getItemCount());
                        j--;
                        if (contentList.getItemCount() == 0) {
                            notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies an updated item to rows whose first reply has come in; rows still waiting are
     * skipped.
     */
    public void updateContent(Content content) {
        for (int i = 0; i < getItemCount(); i++) {
            ContentPageState rowContentState = getItem(i);
            if (!rowContentState.endReached) continue;
            BaseListAdapter<Content> contentList = getItem(i).contentListener;

            BaseLookup lookup = getItem(i).lookup;
            if (contentList != null) {
                // Recently watched: the item moves to the front, or is added there if it was
                // absent. The row is rebound when exactly one item remains, which covers going
                // from empty to one item.
                if (lookup.getId() == -2) { //recently watched
                    int ind = indexOfContent(contentList, content);
                    if (ind >= 0) {
                        contentList.removeAt(ind);
                        contentList.notifyItemRemoved(ind);
                        contentList.notifyItemRangeChanged(ind, contentList.getItemCount());
                    }
                    contentList.insert(0,content);
                    contentList.notifyDataSetChanged();
                    if (contentList.getItemCount() == 1) {
                        notifyItemChanged(i);
                    }
                } else
                if (lookup.getId() == -1) { //favorites
                    // Favorites: a listed item that is no longer a favorite is removed, a listed
                    // item that is still a favorite is replaced in place, and an unlisted favorite
                    // is inserted at the front.
                    int ind = indexOfContent(contentList, content);
                    if(ind >= 0) {
                        if (!content.getFavorite()) {
                            contentList.removeAt(ind);
                            contentList.notifyItemRemoved(ind);
                            contentList.notifyItemRangeChanged(ind, contentList.getItemCount());
                            if (contentList.getItemCount() == 0) {
                                notifyItemChanged(i);
                            }
                        } else {
                            contentList.removeAt(ind);
                            contentList.insert(ind, content);
                            contentList.notifyItemChanged(ind);
                        }
                    }else{
                        if(ind == -1 && content.getFavorite()) {
                            //check if it was added
                            contentList.insert(0, content);
                            contentList.notifyDataSetChanged();
                            if (contentList.getItemCount() == 1) {
                                notifyItemChanged(i);
                            }
                        }
                    }
                } else {
                    // Any other row only refreshes copies it already holds; it never adds or
                    // removes items.
                    replaceContent(contentList, content);
                }
            }
        }
    }

    /**
     * Every item with a matching content id is swapped for the new object at the same position.
     */
    private void replaceContent(BaseListAdapter<Content> contentList, Content content) {
        for (int i = 0; i < contentList.getItemCount(); i++) {
            Content c = contentList.getItem(i);
            if (c != null && c.getContentId().equals(content.getContentId())) {
                contentList.removeAt(i);
                contentList.insert(i,content);
                contentList.notifyItemChanged(i);
            }
        }
    }

    /**
     * Returns the first position whose content id matches, or -1 when there is none.
     */
    private int indexOfContent(BaseListAdapter<Content> contentList, Content content) {
        for (int i = 0; i < contentList.getItemCount(); i++) {
            Content c = contentList.getItem(i);
            if (c != null && c.getContentId().equals(content.getContentId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Text depends on the lookup id and the initialized flag. Error paths set the flag and show
     * no_content_uri; success clears it and shows the recently watched, favorites or generic empty
     * message.
     */
    private void updateEmptyText(SectionViewHolder holder, ContentPageState item) {
        if (item.lookup.getId() == -2) {
            if(item.initialized) {
                holder.errorView.setText(activity.getString(R.string.no_content_uri));
            }else {
                holder.errorView.setText(activity.getString(R.string.empty_recently_watched_txt));
            }
        }else
        if (item.lookup.getId() == -1) {
            if(item.initialized) {
                holder.errorView.setText(activity.getString(R.string.no_content_uri));
            }else {
                holder.errorView.setText(activity.getString(R.string.empty_favorites_list_txt));
            }
        }else{
            if(item.initialized) {
                holder.errorView.setText(activity.getString(R.string.no_content_uri));
            }else {
                holder.errorView.setText(activity.getString(R.string.no_content));
            }
        }
    }
}
