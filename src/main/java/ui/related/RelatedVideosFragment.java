/*
 * Lists videos related to one given content, which the base list class loads in pages from the
 * explore video URL. The search parameters come from the stored query, the device's region and the
 * "all" domain, and they are built only when none exist yet. The first response gets the given
 * content inserted at the top, and the first load marks it as selected. A tap on a row moves the
 * selection and passes that content to the registered listener. setContent and setQuery must be
 * called before the view is created and loading starts in onStart.
 */
package ui.related;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.corella.models.contents.SearchParams;
import com.belvilio.kai.corella.responses.ContentResponse;
import com.belvilio.kai.ui.fragments.list.BaseContentListFragment;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.api.ContentApi;
import app.callbacks.ProgressViewHolder;
import app.ui.adapters.RelatedVideosAdapter2;

public class RelatedVideosFragment extends BaseContentListFragment
{
    private OnVideoClickListener listener;

    private String query;
    private Content content;

    private int layoutResId;

    @Override
    public Fragment getHostFragment()
    {
        // The fragment serves as its own host for the base list class.
        return this;
    }

    public void setContent(Content content)
    {
        this.content = content;
    }

    public void setListener(OnVideoClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public String getRequestPath()
    {
        return ContentApi.getExploreVideoAsyncUrl();
    }

    public void setQuery(String query)
    {
        this.query = query;
    }

    @Override
    public boolean supportsGrid()
    {
        return false;
    }

    @Override
    public String getListType()
    {
        return "related_videos_content";
    }

    @Override
    public void onInitialResponse(ContentResponse response)
    {
        List<Content> contentList = response.getContentStorage().getContentList();
        // The source content is prepended, so 20 fetched results become 21 rows with the given
        // content at position 0.
        contentList.add(0, content);

        setupAdapter(contentList);

    }

    @Override
    public void onContentLoaded()
    {
        // Selection is set only while it is not yet active, so only the first load selects the
        // source content, and later page loads keep whatever the user tapped.
        if (getContentAdapter() != null && !((RelatedVideosAdapter2) getContentAdapter()).isSelectionActive())
        {
            ((RelatedVideosAdapter2) getContentAdapter()).setSelectedContentId(content.getContentId());
            ((RelatedVideosAdapter2) getContentAdapter()).setSelectionActive(true);
        }
    }

    @Override
    public void onRetry()
    {
        // Once the adapter holds 60 or more items a retry ends paging instead: the load-more
        // listener is cleared, a null item is removed, and the adapter is marked as having no
        // more. Smaller lists retry through the base class.
        if (getContentAdapter() != null && getContentAdapter().getItems().size() >= 60)
        {
            getContentAdapter().setLoadMoreListener(null);
            getContentAdapter().removeItem(null);
            // The position given is the item count read after removeItem.
            getContentAdapter().notifyItemRemoved(getContentAdapter().getItemCount());
            getContentAdapter().setNoMore(true);
        }
        else
        {
            super.onRetry();
        }
    }

    @Override
    public String getScreenTag()
    {
        return "Related Video Subview";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A layout resource id of 0 means none was set, so the default related-videos layout is
        // used.
        return layoutResId != 0 ? inflater.inflate(layoutResId, container, false) :
                inflater.inflate(R.layout.fragment_related_videos, container, false);
    }

    @Override
    public void onParentScreenReturnFromBackground()
    {

    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Loading runs on each start, with the search parameters set in onViewCreated, which runs
        // before onStart.
        loadContentOrFetch();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        setRecyclerView((RecyclerView) view.findViewById(R.id.recycler));
        setMessageView((TextView) view.findViewById(R.id.message));
        setContentView(view, R.id.recycler);
        setupRecyclerView();
        // Disables stat sending and keeps requests running through onPause.
        shouldSendStat(false);
        shouldCaneclRequestOnPause(false);
        // Parameters already present are kept, so the query and region are applied only on first
        // setup.
        if (getSearchParams() == null)
        {
            SearchParams params = new SearchParams();
            params.setQuery(query);
            // The region code is the country of the device's default locale.
            params.setRegionCode(Locale.getDefault().getCountry());
            params.setSearchDomains(Collections.singletonList("all"));

            setSearchParams(params);
        }
        getRecyclerView().setVisibility(View.VISIBLE);
    }

    @Override
    public void showProgress()
    {
    }

    @Override
    public void startEnterAnimation()
    {

    }

    @Override
    public void startExitAnimation()
    {

    }

    @Override
    public void onItemClick(View v, int position, ProgressViewHolder viewHolder)
    {
        // A related row has only its thumb, whose tap the adapter hands on here.
        // Marks the tapped row selected and redraws everything so the previous highlight clears.
        // Only then is the listener told, and a null listener is ignored.
        Content content = getContentAdapter().getItem(position);
        ((RelativeLayout) v.getParent()).setSelected(true);
        ((RelatedVideosAdapter2) getContentAdapter()).setSelectedContentId(content.getContentId());
        getContentAdapter().notifyDataSetChanged();
        if (listener != null)
        {
            listener.onVideoClick(content);
        }
    }

    /**
     * Implemented by whoever hosts this list to receive the content of a tapped row.
     */
    public interface OnVideoClickListener
    {
        void onVideoClick(Content content);
    }
}
