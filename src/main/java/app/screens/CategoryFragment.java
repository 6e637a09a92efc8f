/*
 * Shows a vertical list of content sections, one per lookup passed in the arguments, through a
 * ContentSectionAdapter built in onCreate and attached to the RecyclerView each time the view is
 * created. Taps from the adapter open a popup menu that opens content in a browser or blocks it,
 * and item actions send each content type to its own screen on the dashboard activity. The
 * discover parent supplies listener registration, the password callback and the visibility state;
 * listeners are added once in onActivityCreated and removed in onDestroy. Conversations need the
 * record-audio permission, and when it is missing an observer waits for the visibility posted from
 * the permission result before opening one.
 */
package app.screens;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.corella.models.lookups.BaseLookup;
import com.belvilio.kai.services.KaiContentActionIntentService;
import com.belvilio.kai.ui.utils.RequestDispatcher;
import com.belvilio.kai.ui.views.MyRecyclerView;

import java.io.Serializable;
import java.util.List;

import app.image.ContentClickListener;
import app.image.ContentDeleteListener;
import app.image.ContentUpdateListener;
import app.ui.ToastHelper;
import app.ui.adapters.ContentSectionAdapter;
import app.ui2.PasswordPromptFragment;
import app.util.ContentUtils;
import app.viewmodels.ContentPageState;

public class CategoryFragment extends TrackedFragment implements
        ContentSectionAdapter.ItemListener, ContentDeleteListener, ContentUpdateListener, ContentClickListener, ContentSectionAdapter.ContentActionListener {
    private MyRecyclerView recyclerView;
    /**
     * Read from the arguments in onCreate; each lookup becomes one ContentPageState section in
     * onActivityCreated.
     */
    private List<BaseLookup> lookups;
    private LocalBroadcastManager localBroadcastManager;
    private ContentSectionAdapter adapter;
    private RequestDispatcher contentMenuHelper;
    /**
     * Latest popup, kept so onPause and hiding the screen can dismiss it.
     */
    private PopupMenu popupMenu;
    /**
     * Pending observer for opening a conversation after a permission result; at most one is
     * registered, because each new one removes the previous one first.
     */
    private Observer<Boolean> visibilityObserver;
    /**
     * Rationale dialog from ensureRecordAudioPermission, kept so hiding the screen can dismiss it.
     */
    private AlertDialog dialog;
    /**
     * Set on the first onActivityCreated so sections and listeners are added once per instance,
     * even when the view is rebuilt.
     */
    private boolean sectionsAdded;
    /**
     * Registered only between onStart and onStop; an action.update.favorite local broadcast makes
     * it remove the adapter's empty placeholder.
     */
    private BroadcastReceiver favoriteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.removeEmptyPlaceholder();
        }
    };

    public CategoryFragment() {
    }

    /**
     * The list is cast to Serializable, so a list type that does not implement it throws
     * ClassCastException here, before the fragment exists.
     */
    public static CategoryFragment newInstance(List<BaseLookup> lookups, int viewType) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putInt("view_type", viewType);
        args.putSerializable("lookups", (Serializable) lookups);
        fragment.setArguments(args);
        return fragment;
    }

    private int getViewType() {
        // Gives -1 when the argument is absent, which getScreenTag maps to its default tag.
        return getArguments().getInt("view_type", -1);
    }

    @Override
    protected void hideProgress() {

    }

    @Override
    public void onItemClick(final View view, final Content content, final int sellSection, final int position) {
        // When discover is not visible, the menu waits for the parent's pending callback; nothing
        // happens on cancel, and the view, section and position captured at click time are the
        // ones used.
        if (isDiscoverVisible()) {
            showContentMenu(view, content, sellSection, position);
        } else {
            getDiscoverParent().setPendingListener(new PasswordPromptFragment.Callbacks() {
                @Override
                public void onPasswordVerified() {
                    showContentMenu(view, content, sellSection, position);
                }

                @Override
                public void onCancelled() {

                }
            });
        }

    }

    private void showContentMenu(View view, final Content content, final int sellSection, final int position) {
        // The block item's title depends on the content type, and a type matching none of these
        // checks keeps the menu's own titles; conversations also hide the browser item.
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
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.browser:
                        if (content != null) {
                            ContentUtils.openUri(getActivity(), content.getContentUrl());
                        }
                        break;
                    case R.id.block:
                        // Blocking marks the content unsafe, queues the block in the background
                        // service, removes the row at the clicked section and position, then tells
                        // the discover parent.
                        if (content != null) {
                            content.setSafe(false);
                            KaiContentActionIntentService.enqueueBlock(getActivity(), content);
                            adapter.removeContentAt(sellSection, position);
                            getDiscoverParent().notifyContentSelected(content);
                        }
                        break;
                }

                // Reports the click as not consumed for both items.
                return false;
            }
        });
        popupMenu.show();
    }

    @Override
    public void onContentDeleted(Content content) {
        adapter.removeContent(content);
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (!visible) {
            if (popupMenu != null) {
                popupMenu.dismiss();
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onContentClicked(View v, Content content, int position) {

    }

    @Override
    public void onContentSelected(Content content, int position) {

    }

    @Override
    public void onContentAction(Content content, int position, int section) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra.content", content);
        bundle.putBoolean("extra.from.parental", isDiscoverVisible());
        getDashboardActivity().showSafeChannelFragment(bundle);
    }

    @Override
    public String getScreenTag() {
        // View types 1 to 5 map to fixed tags; any other value, including the -1 returned when the
        // argument is missing, gives Channel View.
        int viewType = getViewType();
        switch (viewType) {
            case 1:
                return "Video Channels View";
            case 2:
                return "Learning Channels View";
            case 3:
                return "Activities and How-to's Channel View";
            case 4:
                return "Games Page View";
            case 5:
                return "Recently Watched and Favorites View";
            default:
                return "Channel View";

        }
    }

    @Override
    public void onItemAction(Content content, int position, int selectSction) {
        // Only YouTube videos open the preview; a video from another source fails this check and
        // falls through to the later type checks. extra.from.parent is put only when discover is
        // visible.
        if (content.isVideo() && content.getSource().equalsIgnoreCase("youtube")) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra.content", content);
            if (isDiscoverVisible()) {
                bundle.putBoolean("extra.from.parent", true);
            }
            getDashboardActivity().showContentPreviewFragment(bundle);
        } else if (content.isArticle()) {
            ToastHelper.showShortToast(getContext(), getString(R.string.lesson_no_longer_available));
        } else if (content.isConvo()) {
                // With permission already granted the conversation opens at once, and an observer
                // left from an earlier denied attempt is removed first so it cannot open a second
                // conversation later.
                if (ensureRecordAudioPermission()) {
                    if (visibilityObserver != null) {
                        removeVisibilityObserver(visibilityObserver);
                    }
                    visibilityObserver = null;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(ConversationFragment.EXTRA_CONTENT, content);
                    bundle.putBoolean(ConversationFragment.EXTRA_FROM_PARENTAL, isDiscoverVisible());
                    getDashboardActivity().showAuthFragment(bundle);
                } else {
                    // Replaces any earlier pending observer so only the newest conversation is
                    // waiting.
                    if (visibilityObserver != null) {
                        removeVisibilityObserver(visibilityObserver);
                    }
                    // opens the conversation once the permission result makes the screen visible again
                    visibilityObserver = new Observer<Boolean>() {
                        @Override
                        public void onChanged(@Nullable Boolean aBoolean) {
                            // A null or false visibility leaves the observer waiting.
                            if (aBoolean != null && aBoolean) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable(ConversationFragment.EXTRA_CONTENT, content);
                                bundle.putBoolean(ConversationFragment.EXTRA_FROM_PARENTAL, isDiscoverVisible());
                                getDashboardActivity().showAuthFragment(bundle);
                                // Removes itself after one use so later visibility changes do not
                                // reopen the conversation.
                                if (visibilityObserver != null) {
                                    removeVisibilityObserver(visibilityObserver);
                                    visibilityObserver = null;
                                }
                            }
                        }
                    };
                    observeVisibility(visibilityObserver);
                }

        } else if (content.isGame()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra.content", content);
            bundle.putBoolean("extra.from.parental", isDiscoverVisible());
            getDashboardActivity().showNoGamesDialog(bundle);
        } else if (content.isSafeChannel()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra.content", content);
            bundle.putBoolean("extra.from.parental", isDiscoverVisible());
            getDashboardActivity().showSafeChannelFragment(bundle);
        }
    }

    @Override
    protected void logWindowInsets(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, int paddingInner) {
        super.logWindowInsets(paddingLeft, paddingTop, paddingRight, paddingBottom, paddingInner);
        // The null checks cover insets arriving before the view or adapter exist; the list takes
        // only the bottom inset as padding, while the adapter gets every inset for its items.
        if (recyclerView != null) {
            recyclerView.setPadding(0, 0, 0, paddingBottom);
        }
        if (adapter != null) {
            adapter.setMargins(paddingLeft, paddingTop, paddingRight, paddingBottom, paddingInner);
        }
    }

    @Override
    public void onContentUpdated(Content content) {
        adapter.updateContent(content);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter outlives the view, so its sections must not be added again; the listener
        // additions are paired with the removals in onDestroy.
        if (sectionsAdded) {
            return;
        }
        sectionsAdded = true;
        getDiscoverParent().addListener(this);
        getDiscoverParent().addContentListener(this);
        contentMenuHelper = getDiscoverParent().getContentObserver();
        for (BaseLookup lookup : lookups) {
            adapter.add(new ContentPageState(lookup));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unchecked cast; a missing lookups entry leaves the list null, and the loop in
        // onActivityCreated then throws NullPointerException.
        lookups = (List<BaseLookup>) getArguments().getSerializable("lookups");
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Created here rather than with the view, so onViewCreated can reattach the same adapter
        // and its sections to each new RecyclerView.
        adapter = new ContentSectionAdapter(getActivity(), this, this, "");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_contentview, container, false);
    }

    @Override
    public void onDestroy() {
        getDiscoverParent().removeListener(this);
        getDiscoverParent().removeContentListener(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is read, so an empty array, as when the request is
        // cancelled, counts as denial. Both branches reset security on the discover parent when it
        // is visible, then the posted visibility drives the observer from onItemAction: true opens
        // the conversation, false leaves it waiting.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // recordAudio permission has been granted.
            if (isDiscoverVisible()) {
                getDiscoverParent().disableSecurity();
                getDiscoverParent().setSecurityEnabledOnDemand(true, true);
            }
            postVisibility(true);
        } else {
            // recordAudio permission request was denied.
            if (isDiscoverVisible()) {
                getDiscoverParent().disableSecurity();
                getDiscoverParent().setSecurityEnabledOnDemand(true, true);
            }
            postVisibility(false);
            ToastHelper.showShortToast(getActivity(), getString(R.string.permission_already_denied));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so broadcasts reach the adapter only while the
        // fragment is started.
        localBroadcastManager.registerReceiver(favoriteReceiver, new IntentFilter("action.update.favorite"));
    }

    @Override
    public void onStop() {
        super.onStop();
        localBroadcastManager.unregisterReceiver(favoriteReceiver);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.place_holder);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    private boolean ensureRecordAudioPermission() {
        // Returns true only when RECORD_AUDIO is already granted. Otherwise it shows a rationale
        // dialog whose OK button makes the request, or requests at once, and returns false; the
        // fragment's requestPermissions delivers the answer to onRequestPermissionsResult, which
        // reads only the grant results.
        if (ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    android.Manifest.permission.RECORD_AUDIO)) {
                // The dialog has only a positive button, so closing it any other way sends no
                // permission request.
                dialog = new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.permission_rationale)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                requestPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO}, 2349);
                            }
                        })
                        .create();
                dialog.show();
            } else {
                requestPermissions(
                        new String[]{android.Manifest.permission.RECORD_AUDIO},
                        2349);
            }
            return false;
        } else {
            return true;
        }
    }
}
