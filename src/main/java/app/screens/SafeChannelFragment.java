/*
 * Shows one channel's contents in a horizontal grid that loads page by page through
 * ContentSourceViewModel. Each response reaches contentObserver, which drops ids already seen and
 * either replaces the list (non-flagged response) or appends to it. Tapping an item opens a
 * block/browser menu only while isAwaitingSession() is true; otherwise the menu action is parked
 * in pendingUnlockAction, security is enabled, and onPasswordVerified replays it. onCreate builds
 * the view model, layout manager and adapter, onViewCreated attaches them to the views, and
 * onActivityCreated starts the first load, so the observer only runs once the views exist.
 */
package app.screens;

import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.corella.responses.ContentResponse;
import com.belvilio.kai.services.KaiContentActionIntentService;
import com.belvilio.kai.ui.utils.UiHelper;
import com.belvilio.kai.ui.views.MyRecyclerView;

import app.image.ContentClickListener;
import app.image.ContentUpdateListener;
import app.image.RetryListener;
import app.ui.ToastHelper;
import app.ui.adapters.ContentAdapter2;
import app.ui2.PasswordPromptFragment;
import app.util.ContentUtils;
import app.viewmodels.ContentModerationViewModel;
import app.viewmodels.ContentSourceViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SafeChannelFragment extends NavigationFragment implements ContentClickListener, MyRecyclerView.LoadMoreListener, ContentUpdateListener, RetryListener {
  /**
   * Merges each page into the adapter. A response with flagged false is a fresh list and wipes
   * both the adapter and the seen-id map; a flagged one is appended after filtering.
   */
  private Observer<ContentModerationViewModel.FlaggedResponse> contentObserver = new Observer<ContentModerationViewModel.FlaggedResponse>() {
    @Override
    public void onChanged(@Nullable ContentModerationViewModel.FlaggedResponse response) {
      hideProgress();
      recyclerView.loadingDone();
      // A blocked response ends paging for this channel, while its content, if any, is still
      // shown.
      if (response.blocked) {
        recyclerView.noMoreToLoad();
      }

      if (response.response != null) {
        ContentResponse contentResponse = (ContentResponse)response.response;
        if (contentResponse != null && contentResponse.getContentStorage() != null) {
          // The map is cleared before filterNewContent runs, so a fresh list is filtered only
          // against itself and not against the previous one.
          if (!response.flagged) {
            contentById.clear();
          }
          List<Content> contents =filterNewContent(contentResponse.getContentStorage().getContentList());
          if (!response.flagged) {
            adapter.clear();
            adapter.notifyDataSetChanged();
          }

          if (contents != null && contents.size() > 0) {
            adapter.addAll(contents);
            // Equal sizes mean the adapter held nothing before addAll, so the whole list is
            // refreshed; otherwise only the appended range is announced, e.g. 10 existing plus 5
            // new gives a count of 15 and an insert at 10 of length 5.
            if (contents.size() == adapter.getItemCount()) {
              adapter.notifyDataSetChanged();
            } else {
              adapter.notifyItemRangeInserted(adapter.getItemCount() - contents.size(), contents.size());
            }
          } else {
            // A page that adds nothing to an empty list triggers the next page at once; returning
            // here skips the empty-view update below while that load runs.
            if (adapter.getItemCount() == 0 && viewModel.hasNextPage()) {
              showProgress();
              onLoadMore();
              return;
            } else {
              recyclerView.checkLoadMore();
            }
          }
        }
      } else if (response.errorResponse != null) {
        recyclerView.finishLoad();
        showErrorToast(response.errorResponse.errorCode, response.errorResponse.requestUrl);
      } else if (response.validationErrors != null) {
        recyclerView.finishLoad();
      }
      // The empty message follows the adapter's final count, including after errors.
      if (adapter.getItemCount() == 0) {
        emptyView.setVisibility(View.VISIBLE);
      } else {
        emptyView.setVisibility(View.GONE);
      }
    }
  };

  private GridLayoutManager layoutManager;
  private ContentSourceViewModel viewModel;
  private View loadingView;
  private TextView emptyView;
  private TextView titleView;
  private MyRecyclerView recyclerView;
  private Toolbar toolbar;
  private PopupMenu popupMenu;

  private ContentAdapter2 adapter;
  private Content channel;

  private Button parentEnableButton;
  /**
   * Holds every content id seen since the last fresh load. A fresh load clears it, so items seen
   * earlier can be shown again.
   */
  private HashMap<String, Content> contentById = new HashMap<>();
  /**
   * Menu action deferred until the password is verified; both onPasswordVerified and onCancelled
   * reset it to null.
   */
  private PasswordPromptFragment.Callbacks pendingUnlockAction;

  public static SafeChannelFragment newInstance(Bundle bundle) {
    SafeChannelFragment fragment = new SafeChannelFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Keeps non-null items whose id is not yet in contentById and records each kept id, so repeats
   * inside one batch are dropped too, first one winning: with a already seen, [a, b, b] becomes
   * [b].
   */
  private List<Content> filterNewContent(List<Content> newContent) {
    List<Content> semiUniqueContent = new ArrayList<>();
    for (Content content : newContent) {
      if (content != null && !contentById.containsKey(content.getContentId())) {
        semiUniqueContent.add(content);
        contentById.put(content.getContentId(), content);
      }
    }

    return semiUniqueContent;
  }

  /**
   * Only the block item's title depends on the content type; conversations and mini games also
   * hide the browser item. Returning false from the click listener leaves the event unconsumed.
   */
  private void showItemMenu(final View view, final Content content, final int position) {
    popupMenu = new PopupMenu(getActivity(), view, Gravity.CENTER_VERTICAL);
    popupMenu.inflate(R.menu.search_item_menu);
    if (content.isArticle()) {
      popupMenu.getMenu().findItem(R.id.block).setTitle(getString(R.string.block_item));
    } else if (content.isVideo()) {
      popupMenu.getMenu().findItem(R.id.block).setTitle(getString(R.string.block_video));
    } else if (content.isConvo()) {
      popupMenu.getMenu().findItem(R.id.block).setTitle(getString(R.string.block_item));
      popupMenu.getMenu().findItem(R.id.browser).setVisible(false);
    } else if (content.isGame()) {
      popupMenu.getMenu().findItem(R.id.block).setTitle(getString(R.string.block_game));
    } else if (content.isMiniGame()) {
      popupMenu.getMenu().findItem(R.id.block).setTitle(getString(R.string.block_game));
      popupMenu.getMenu().findItem(R.id.browser).setVisible(false);
    }
    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
          case R.id.block:
            if (content != null) {
              content.setSafe(false);
              // The block request is queued with the service before the item leaves the list, so
              // the local removal does not depend on that request finishing.
              KaiContentActionIntentService.enqueueBlock(getActivity(), content);
              // position is the one captured when the item was tapped; notifying the range change
              // afterwards makes the following items rebind with their shifted positions.
              adapter.removeAt(position);
              adapter.notifyItemRemoved(position);
              adapter.notifyItemRangeChanged(position, adapter.getItemCount());
            }
            break;

          case R.id.browser:
            if (content != null) {
              ContentUtils.openUri(getActivity(), content.getContentUrl());
            }
            break;
        }
        return false;
      }
    });
    popupMenu.show();
  }

  /**
   * Sets the grid's rows to as many item heights (item plus top and bottom margin) as fit under
   * the action bar, and sizes the list to exactly those rows. Example: height 1920 minus bar 168
   * leaves 1752; item 400 + 16 + 16 = 432 gives floor(4.05) = 4 rows and a height of 1728.
   */
  private void updateSpanCount() {
    if (getView() != null) {
      WindowManager wm = (WindowManager)getActivity().getWindowManager();
      Display display = wm.getDefaultDisplay();
      Point size = new Point();
      display.getSize(size);

      // Reads the theme's action bar height, 0 if the theme lacks it; recycle releases the styled
      // array.
      TypedArray ta = getActivity().obtainStyledAttributes(new int[] { R.attr.actionBarSize });
      float actionBarSize = ta.getDimension(0, 0);
      ta.recycle();

      float availableSpace = size.y - actionBarSize;

      float contentItemHeight = getResources().getDimension(R.dimen.search_result_item_height)
          + getResources().getDimension(R.dimen.search_list_margin_top)
          + getResources().getDimension(R.dimen.search_list_margin_bottom);
      // If an item is taller than the available space, at least one row is kept.
      int spanCount = Math.max(1, (int)Math.floor(availableSpace / contentItemHeight));
      layoutManager.setSpanCount(spanCount);
      recyclerView.getLayoutParams().height = (int)(spanCount * contentItemHeight);
    }
  }

  /**
   * Hiding the screen closes any open item menu; showing it again makes the relock button match
   * the current session state.
   */
  @Override
  protected void onVisibilityChanged(boolean isVisible) {
    super.onVisibilityChanged(isVisible);
    if (!isVisible) {
      if (popupMenu != null) {
        popupMenu.dismiss();
      }
    } else {
      if (parentEnableButton != null) {
        if (isAwaitingSession()) {
          parentEnableButton.setVisibility(View.VISIBLE);
        } else {
          parentEnableButton.setVisibility(View.GONE);
        }
      }
    }
  }

  /**
   * The toolbar's own title is hidden because titleView shows the channel name; the back arrow
   * goes through the dashboard's back handling.
   */
  @Override
  protected ActionBar setupActionBar(@NonNull View view, @Nullable Bundle savedInstanceState) {
    toolbar = view.findViewById(R.id.toolbar);
    ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
    ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
    toolbar.setBackgroundColor(getResources().getColor(R.color.search_title_bg));

    toolbar.setNavigationIcon(R.drawable.ic_icons_back_android_1);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getDashboardActivity().goBack();
      }
    });
    return super.setupActionBar(view, savedInstanceState);
  }

  /**
   * On a cancelled password prompt, security is switched off and the argument flag is set false,
   * so a recreated fragment also starts with security off in onCreate.
   */
  @Override
  public void onCancelled() {
    super.onCancelled();
    disableSecurity();
    getDashboardActivity().onCancel();
    getArguments().putBoolean("extra.from.parental", false);
    if (parentEnableButton != null) {
      parentEnableButton.setVisibility(View.GONE);
    }
    pendingUnlockAction = null;
  }

  @Override
  public void onRetry() {
    setSecurityEnabled(true);
  }

  /**
   * With an active session the menu opens directly; otherwise the same menu call is stored and
   * runs only after the password prompt started by enableSecurity succeeds.
   */
  @Override
  public void onContentClicked(final View view, final Content content, final int position) {
    if (isAwaitingSession()) {
      showItemMenu(view, content, position);
    } else {
      pendingUnlockAction = new PasswordPromptFragment.Callbacks() {
        @Override
        public void onPasswordVerified() {
          showItemMenu(view, content, position);
        }

        @Override
        public void onCancelled() {

        }
      };
      enableSecurity();
    }
  }

  @Override
  public void onLoadMore() {
    viewModel.loadSource(channel);
  }

  @Override
  public void onContentSelected(Content content, int position) {
    // Only YouTube videos open the preview; other content is ignored here. The extra.from.parent
    // flag is added just while security is enabled.
    if (content.isVideo() && content.getSource().equalsIgnoreCase("youtube")) {
      Bundle bundle = new Bundle();
      bundle.putSerializable("extra.content", content);
      if (isSecurityEnabled()) {
        bundle.putBoolean("extra.from.parent", true);
      }
      getDashboardActivity().showContentPreviewFragment(bundle);
    }
  }

  @Override
  protected String getScreenTag() {
    return "Safe Channel View";
  }

  @Override
  protected void hideProgress() {
    loadingView.setVisibility(View.GONE);
  }

  @Override
  public void onCancel() {
    disableSecurity();
  }

  /**
   * Starts the first page and registers this fragment with the dashboard's callbacks and playback
   * listeners; onDestroy removes both.
   */
  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    showProgress();
    viewModel.loadSource(channel);
    getDashboardActivity().addCallback(this);
    getDashboardActivity().addPlaybackListener(this);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    new StringBuilder().append("").append(newConfig.orientation);
    updateSpanCount();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Arguments must be set (see newInstance); the extra.from.parental flag is written true by
    // onPasswordVerified and false by onCancelled, so it carries the unlock state across
    // recreation.
    if (!getArguments().getBoolean("extra.from.parental")) {
      disableSecurity();
    }
    channel = (Content)getArguments().getSerializable("extra.content");
    viewModel = ViewModelProviders.of(this).get(ContentSourceViewModel.class);
    viewModel.getContentLiveData().observe(this, contentObserver);

    // Horizontal grid, so the span count is the number of rows. The orientation-based value is
    // replaced by updateSpanCount once the view exists.
    layoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false);
    if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      layoutManager.setSpanCount(getActivity().getResources().getInteger(R.integer.search_row_count_landscape));
    } else if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      layoutManager.setSpanCount(getActivity().getResources().getInteger(R.integer.search_row_count_portrait));
    }

    adapter = new ContentAdapter2(getActivity(), false);
    adapter.setSelectionListener(this);
    adapter.setProgressLayout(R.layout.content_item_progress);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_safe_video_list, container, false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    getDashboardActivity().removeCallback(this);
    getDashboardActivity().removePlaybackListener(this);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    titleView = view.findViewById(R.id.title);
    // Falls back to the plain title when the channel title is empty or null.
    if (!TextUtils.isEmpty(channel.getChannelTitle())) {
      titleView.setText(channel.getChannelTitle());
    } else {
      titleView.setText(channel.getTitle());
    }

    emptyView = view.findViewById(R.id.message);
    loadingView = view.findViewById(R.id.loading);
    recyclerView = view.findViewById(R.id.recycler);
    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(layoutManager);
    // Scrolling near the end calls back into onLoadMore, which asks the view model for the next
    // page of the same channel.
    recyclerView.setLoadMoreResolver(this);
    recyclerView.enableLoadMore();
    recyclerView.setAdapter(adapter);

    parentEnableButton = view.findViewById(R.id.fab_parent_enable);
    // Relocks: turns security off, hides itself and tells the dashboard to cancel.
    parentEnableButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        disableSecurity();
        ToastHelper.showToastWithDuration(getActivity(), getString(R.string.parental_control_lock), Toast.LENGTH_SHORT);
        parentEnableButton.setVisibility(View.GONE);
        getDashboardActivity().onCancel();
      }
    });

    updateSpanCount();
  }

  /**
   * The toolbar takes the top inset as padding and the list takes the side insets plus 8dp each; a
   * list still at its left edge is scrolled back to the first item.
   */
  @Override
  protected void logWindowInsets(int l, int t, int r, int b, int oldbottom) {
    super.logWindowInsets(l, t, r, b, oldbottom);
    if (toolbar != null) {
      toolbar.setPadding(0, t, 0, 0);
    }
    if (recyclerView != null) {
      recyclerView.setPadding((int)(l + UiHelper.dpToPx(8, getActivity())), 0, (int)(r + UiHelper.dpToPx(8, getActivity())), 0);
      if (recyclerView.computeHorizontalScrollOffset() == l) {
        recyclerView.scrollToPosition(0);
      }
    }
  }

  protected void showProgress() {
    loadingView.setVisibility(View.VISIBLE);
  }

  /**
   * Replaces the first item with a matching id in place, keeping its position; items not in the
   * adapter are ignored.
   */
  @Override
  public void onContentUpdated(Content content) {
    if (recyclerView != null && content != null) {
      int i = 0;
      for (Content contentItem : adapter.getItems()) {
        if (contentItem != null && contentItem.getContentId().equals(content.getContentId())) {
          adapter.removeAt(i);
          adapter.insert(i, content);
          adapter.notifyItemChanged(i);
          break;
        }
        i++;
      }
    }
  }

  /**
   * The pending action runs first, then the unlocked state is recorded in the arguments, the
   * relock button is shown and the dashboard is told to retry.
   */
  @Override
  public void onPasswordVerified() {
    super.onPasswordVerified();
    if (pendingUnlockAction != null) {
      pendingUnlockAction.onPasswordVerified();
    }
    getArguments().putBoolean("extra.from.parental", true);
    if (parentEnableButton != null) {
      parentEnableButton.setVisibility(View.VISIBLE);
    }
    getDashboardActivity().onRetry();
    pendingUnlockAction = null;
  }
}
