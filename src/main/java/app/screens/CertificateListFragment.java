/*
 * Shows a list of reward certificates fetched through a view model, with a loading indicator, an
 * empty-list message and a note shown when no certificate has been achieved yet. onCreate binds
 * the view model's results to one observer. onViewCreated finds the views, builds a fresh adapter,
 * shows progress and starts the fetch. The observer then hides progress, trims the list and fills
 * the adapter. Tapping a row opens that certificate's preview image in the dashboard's photo
 * viewer. The observer and progress helpers use views found in onViewCreated, so results must
 * arrive after that method runs.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.belvilio.android.framework.servicewrappers.models.ErrorResponse;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.reward.RewardItem;
import com.belvilio.kai.corella.responses.reward.AllCertificateResponse;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;
import com.belvilio.kai.ui.views.MyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.ui.adapters.BaseListAdapter;
import app.ui.adapters.RewardAdapter;
import app.viewmodels.CatalogViewModel;

public class CertificateListFragment extends DelayedProgressFragment implements BaseListAdapter.OnItemClickListener {

    private Toolbar toolbar;
    private TextView titleView;
    private MyRecyclerView recyclerView;
    private RewardAdapter adapter;
    private CatalogViewModel viewModel;
    private ProgressBar loadingView;
    private View messageView;
    private View notAchievedMessageView;
    private View notAchievedDivider;
    private View contentContainer;

    /**
     * Handles each fetch result on the fragment's lifecycle. Progress is hidden first, whether the
     * fetch succeeded or failed.
     */
    private Observer<ViewModelBaseResponse> certificateObserver = new Observer<ViewModelBaseResponse>() {
        @Override
        public void onChanged(@Nullable ViewModelBaseResponse response) {
            hideProgress();
            if (response.response != null) {
                AllCertificateResponse res = (AllCertificateResponse) response.response;
                List<RewardItem> filteredRewards = filterVisibleRewards(res.reward.certificates);
                // The trimmed list ends at the first unachieved certificate. So a single
                // unachieved entry means the first non-null certificate is not achieved. For
                // example, [C✗, D✓] trims to [C], which shows the not-achieved note and divider.
                if (filteredRewards.size() == 1 && !filteredRewards.get(0).achieved) {
                    notAchievedMessageView.setVisibility(View.VISIBLE);
                    notAchievedDivider.setVisibility(View.VISIBLE);
                }
                // The total score is handed to the adapter before the items are added.
                adapter.setRankBaseline(res.reward.totalScore);
                // Items are appended to the adapter that onViewCreated makes for each view, so a
                // view recreated on return shows the fetched list once.
                adapter.addAll(filteredRewards);
                adapter.notifyDataSetChanged();
            } else if (response.errorResponse != null) {
                ErrorResponse errorResponse = response.errorResponse;
                showErrorToast(errorResponse.errorCode, errorResponse.requestUrl);
            }
            // Checked after both branches, so an error that leaves the adapter empty also shows
            // the empty-list message.
            if (adapter.getItemCount() == 0) {
                messageView.setVisibility(View.VISIBLE);
            } else {
                messageView.setVisibility(View.GONE);
            }
        }
    };

    public static CertificateListFragment newInstance(Bundle args) {
        CertificateListFragment fragment = new CertificateListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // Keeps certificates up to and including the first one not yet achieved
    private List<RewardItem> filterVisibleRewards(List<RewardItem> certificates) {
        List<RewardItem> filteredRewards = new ArrayList<RewardItem>();
        for (RewardItem item : certificates) {
            if (item == null) {
                continue;
            }
            filteredRewards.add(item);
            if (!item.achieved) {
                break;
            }
        }
        return filteredRewards;
    }

    @Override
    protected ActionBar setupActionBar(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The toolbar is installed as the support action bar before super runs, so the action bar
        // that super returns is this toolbar's.
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.player_gray));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        return super.setupActionBar(view, savedInstanceState);
    }

    @Override
    public void onItemClick(int position) {
        // Passes a one-element URL array plus a flag that marks the photo viewer as opened for a
        // certificate.
        RewardItem item = adapter.getItem(position);
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra.certificate.view", true);
        bundle.putStringArray("extra.url", new String[] { item.previewImage });
        getDashboardActivity().showPhotoViewFragment(bundle);
    }

    @Override
    protected String getScreenTag() {
        return "List of Certificate View";
    }

    @Override
    protected void hideProgress() { loadingView.setVisibility(View.GONE); }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the parental flag from the arguments, so the fragment must be created with a
        // non-null bundle, as newInstance supplies.
        boolean parentalMode = getArguments().getBoolean("extra.parental");
        if (!parentalMode) {
            disableSecurity();
        }
        // The view model and observer are bound to the fragment itself, not to its view, so they
        // outlive a view being destroyed and recreated.
        viewModel = ViewModelProviders.of(this).get(CatalogViewModel.class);
        viewModel.getResults().observe(this, certificateObserver);
        // onViewCreated builds a new adapter for each view, replacing this one.
        adapter = new RewardAdapter(getActivity(), diManager.getImageLoader(), this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_certificate_list, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getDashboardActivity().goBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.title);
        titleView.setText(getString(R.string.certificates));
        recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RewardAdapter(getActivity(), diManager.getImageLoader(), this);
        recyclerView.setAdapter(adapter);
        loadingView = view.findViewById(R.id.loading);
        messageView = view.findViewById(R.id.message);
        notAchievedMessageView = view.findViewById(R.id.not_achieved_message);
        notAchievedDivider = view.findViewById(R.id.not_achieved_message_divider);
        contentContainer = view.findViewById(R.id.content_container);
        // Progress is shown before the fetch starts; the observer hides it when a result arrives.
        showProgress();
        viewModel.fetchItems();
    }

    @Override
    protected void logWindowInsets(int left, int top, int right, int bottom, int actionBarSize) {
        // The top inset pads the toolbar and the side insets pad the content. The null checks
        // cover insets that arrive before onViewCreated has found these views.
        super.logWindowInsets(left, top, right, bottom, actionBarSize);
        if (toolbar != null) {
            toolbar.setPadding(0, top, 0, 0);
        }

        if (contentContainer != null) {
            contentContainer.setPadding(left, 0, right, 0);
        }
    }

    protected void showProgress() { loadingView.setVisibility(View.VISIBLE); }
}
