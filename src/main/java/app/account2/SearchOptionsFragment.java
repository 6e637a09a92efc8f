/*
 * Search options screen that shows two fixed choices in a two-column grid and stores the pick as a
 * boolean preference. loadSearchOptions builds the list and marks the current choice through
 * getSelectedOptionId. The adapter reports taps back to onRankSelected, which writes the
 * preference.
 */
package app.account2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapters.AgeRankAdapter;
import app.callbacks.ItemViewHolder;
import app.prefs.AppPreferences;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.lookups.BaseLookup;

import java.util.ArrayList;

public class SearchOptionsFragment extends OrientationAwareFragment implements AgeRankAdapter.OnRankClickListener {

    private RecyclerView recyclerView;
    private AgeRankAdapter adapter;

    /**
     * Ids for the two lookups. The preference stores only whether id 0 is chosen: true for id 0,
     * false for id 1.
     */
    private final long youtubeOptionId = 0;
    private final long belvilioOptionId = 1;

    @Override
    public String getScreenTag() {
        return "Search Control View";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_options, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setChild(true);
        initTitleBar(view);
        setTitle(getString(R.string.search_options));
        setProgressView(view, R.id.loading);
        setContentView(view, R.id.recycler);

        setupRecyclerView(view);
        loadSearchOptions();
    }

    private void setupRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
    }

    /**
     * Maps the stored boolean back to an id: true gives 0, false gives 1.
     */
    private long getSelectedOptionId() {
        if (AppPreferences.getInstance().isSearchOption()) {
            return youtubeOptionId;
        }
        return belvilioOptionId;
    }

    /**
     * Builds the list synchronously, so the progress view shown first is hidden at the end of the
     * same call. The order matters: id 1 sits at position 0 and id 0 at position 1.
     */
    public void loadSearchOptions() {
        showProgress();

        ArrayList<BaseLookup> searchOptions = new ArrayList<>();

        BaseLookup belvilioOption = new BaseLookup();
        belvilioOption.setId(belvilioOptionId);
        belvilioOption.setName(getString(R.string.belvilio));
        searchOptions.add(belvilioOption);

        BaseLookup youtubeOption = new BaseLookup();
        youtubeOption.setId(youtubeOptionId);
        youtubeOption.setName(getString(R.string.youtube));
        searchOptions.add(youtubeOption);

        // then add the items to adapter
        adapter = new AgeRankAdapter(recyclerView, searchOptions, null, getActivity());
        adapter.setOnRankClickListener(this);
        adapter.setSelectedId(getSelectedOptionId());
        recyclerView.setAdapter(adapter);
        hideProgress();
    }

    @Override
    public void onRankSelected(View view, int id, ItemViewHolder holder) {
        // The id argument is used as a list position, not a lookup id. Tapping position 1 gets the
        // lookup with id 0, so the preference becomes true; position 0 gives id 1 and false.
        long optionId = ((BaseLookup) adapter.getItems().get(id)).getId().intValue();
        boolean youtubeOption = false;
        if (optionId == youtubeOptionId) {
            youtubeOption = true;
        }
        AppPreferences.getInstance().setSearchOption(youtubeOption);
    }
}
