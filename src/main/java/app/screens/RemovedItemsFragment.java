/*
 * Shows the removed items in a vertical list and puts each item's action menu behind the parental
 * password. A tap or menu press enables security and either opens the menu at once or stores the
 * item and anchor until onPasswordVerified. onCancelled drops the pending item and turns security
 * off again. When the menu reports an item marked safe or blocked, the adapter drops that row.
 */
package app.screens;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.Content;

import java.util.ArrayList;
import java.util.List;

import app.callbacks.ProgressViewHolder;
import app.ui.ContentPopupMenu;
import app.ui.adapters.RestrictedContentAdapter;
import app.ui.adapters.SearchResultAdapter;
import app.util.SoundEffects;

/**
 * Lists the items a search removed, handed in under "extra.content.list" with the query under
 * "extra.search.text". Behind the parent's password, an item's menu allows it (off the blocked
 * list, or onto the safe list) or marks it unsafe.
 */
public class RemovedItemsFragment extends NavigationFragment implements SearchResultAdapter.OnItemClickListener,
        ContentPopupMenu.ContentActionListener {
    private Toolbar toolbar;
    private RestrictedContentAdapter adapter;
    private ContentPopupMenu popupMenu;
    private String query;
    private List<Content> contents;
    /**
     * The item whose menu waits for the password, with the view the menu opens at.
     */
    private Content pendingContent;
    /**
     * Both pending fields are set together and cleared together, so pendingContent alone decides
     * whether a menu is still owed.
     */
    private View pendingAnchor;

    public static RemovedItemsFragment newInstance(Bundle args) {
        RemovedItemsFragment fragment = new RemovedItemsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showItemMenu(View anchor, Content content) {
        // A new menu is built for every open; the field keeps only the latest one, so onPause can
        // close it.
        popupMenu = new ContentPopupMenu(getActivity(), anchor, Gravity.CENTER_VERTICAL);
        popupMenu.setContent(content);
        popupMenu.setListener(this);
        // The menu's own dismiss handling clears the Unity HUD's pending flag; the launcher has no
        // HUD, and the menu's dialog is closed in onPause.
        popupMenu.setOnDismissListener(null);
        popupMenu.inflate(R.menu.video_option_menu);
        // Hides the block action and shows mark-unsafe, whatever the menu resource sets by
        // default.
        popupMenu.getMenu().findItem(R.id.block).setVisible(false);
        popupMenu.getMenu().findItem(R.id.menu_item_mark_unsafe).setVisible(true);
        popupMenu.show();
    }

    /**
     * Inside a parental session the menu opens at once; otherwise enableSecurity asks for the
     * password and the menu opens once it is verified.
     */
    @Override
    public void onItemMenu(View view, int position, ProgressViewHolder holder) {
        SoundEffects.playClick(requireContext());
        Content content = adapter.getItem(position);
        // Security is enabled on every menu request; isAwaitingSession is read after that, and its
        // result alone decides whether the menu opens now or waits.
        enableSecurity();
        if (isAwaitingSession()) {
            showItemMenu(view, content);
        } else {
            pendingContent = content;
            pendingAnchor = view;
        }
    }

    @Override
    public void onItemClick(View view, int position, ProgressViewHolder holder) {
        // A plain tap on a row behaves exactly like the menu button.
        onItemMenu(view, position, holder);
    }

    @Override
    public void onPasswordVerified() {
        super.onPasswordVerified();
        // A verification with nothing pending opens no menu.
        if (pendingContent != null) {
            showItemMenu(pendingAnchor, pendingContent);
        }
        // Cleared in every case, so a later verification cannot reopen an old item's menu.
        pendingContent = null;
        pendingAnchor = null;
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        // Cancelling turns security back off, leaving the list open to the child as it was after
        // onCreate.
        disableSecurity();
        pendingContent = null;
        pendingAnchor = null;
    }

    @Override
    public void onSafeMarked(String contentId) {
        // Safe-marking and blocking end the same way: the row with that content id leaves the
        // list.
        adapter.removeContent(contentId);
    }

    @Override
    public void onBlocked(String contentId) {
        adapter.removeContent(contentId);
    }

    @Override
    protected ActionBar setupActionBar(@NonNull View view, @Nullable Bundle savedInstanceState) {
        toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // The toolbar is installed as the activity's action bar before the base class sets it up.
        return super.setupActionBar(view, savedInstanceState);
    }

    @Override
    protected String getScreenTag() {
        return "Removed Items View";
    }

    /**
     * Overridden with an empty body, so base-class calls to hideProgress do nothing on this
     * screen.
     */
    @Override
    protected void hideProgress() {
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh screen is open to the child; only the item menu asks for the password.
        if (savedInstanceState == null) {
            disableSecurity();
        }
        query = getArguments().getString("extra.search.text");
        // Both arguments are required; the list is copied into a new ArrayList, and a missing list
        // makes that constructor throw.
        contents = new ArrayList<>((List<Content>) getArguments().getSerializable("extra.content.list"));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_removed_items, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Goes back through the dashboard activity and still lets the base class see the item.
            getDashboardActivity().goBack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Closes an open menu dialog so it does not stay up once the screen is paused.
        if (popupMenu != null) {
            popupMenu.dismissDialog();
        }
        super.onPause();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.title)).setText(getString(R.string.restricted_list_title, query));
        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new RestrictedContentAdapter(recyclerView, contents, null, getActivity());
        adapter.setItemListener(this);
        recyclerView.setAdapter(adapter);
    }
}
