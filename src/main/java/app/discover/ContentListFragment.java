/*
 * Shows a vertical list of content sections, one per lookup passed in the arguments, and turns
 * taps in that list into menus and screen changes. onCreate reads the arguments and builds the
 * adapter. onViewCreated attaches that adapter to the list, and onActivityCreated fills it once
 * and registers with the host fragment. A tap on an item opens a block/browser popup: at once when
 * the host visible flag is set, otherwise only after the host's password prompt is verified. Item
 * actions are routed by content type to dashboard screens, and a conversation waits for
 * record-audio permission before it opens. A local broadcast receiver is active only between
 * onStart and onStop.
 */
package app.discover;

import app.screens.SearchResultFragment;
import app.screens.TrackedFragment;

import android.app.AlertDialog;
import android.app.Dialog;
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

import app.ui2.PasswordPromptFragment;

import app.ui.ToastHelper;

import app.util.ContentUtils;
import app.util.SoundEffects;

import app.viewmodels.ContentPageState;

import app.ui.adapters.ContentSectionAdapter;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

/**
 * Implements the adapter's item and action callbacks and the content delete, update and click
 * listeners, so both the section adapter and the host fragment deliver events into this one class.
 */
public class ContentListFragment extends TrackedFragment implements ContentSectionAdapter.ItemListener,
    ContentDeleteListener, ContentUpdateListener,
    ContentClickListener,
    ContentSectionAdapter.ContentActionListener
{
    //region Members
    private MyRecyclerView recyclerView;
    /**
     * Created in onCreate, so it belongs to the fragment instance rather than to the view;
     * onViewCreated attaches it to each new list view.
     */
    private ContentSectionAdapter adapter;
    private RequestDispatcher contentFilter;
    /**
     * Holds the most recently shown item menu so that onPause and onVisibilityChanged can dismiss
     * it.
     */
    private PopupMenu popupMenu;
    /**
     * The permission rationale dialog, kept so it can be dismissed when the fragment becomes
     * hidden.
     */
    private AlertDialog permissionDialog;
    /**
     * At most one pending conversation opener; it is removed before a new one is registered, and
     * it clears itself after it fires.
     */
    private Observer<Boolean> convoObserver;
    private List<BaseLookup> lookups;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set on the first onActivityCreated call so a later call on the same instance neither
     * re-registers listeners nor adds the sections again.
     */
    private boolean sectionsAdded;
    /**
     * Registered in onStart and unregistered in onStop, so favorite updates are only handled while
     * the fragment is started.
     */
    private BroadcastReceiver favoriteReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The adapter is always set here because onCreate runs before onStart registers this
            // receiver.
            adapter.removeEmptyPlaceholder();
        }
    };
    //endregion

    public static ContentListFragment newInstance(List<BaseLookup> lookups, int type, String title)
    {
        // The list is cast to Serializable to fit in the Bundle, so callers must pass a list
        // implementation that is Serializable or the cast throws ClassCastException.
        ContentListFragment fragment = new ContentListFragment();
        Bundle args = new Bundle();
        args.putInt("view_type", type);
        args.putSerializable("lookups", (Serializable) lookups);
        args.putString("tabTitle", title);
        fragment.setArguments(args);
        return fragment;
    }

    private int getViewType()
    {
        // Returns -1 when no view type was stored, and getScreenTag maps that to its default tag.
        return getArguments().getInt("view_type", -1);
    }

    /**
     * Returns true only when RECORD_AUDIO is already granted. Otherwise it starts a request, first
     * through a rationale dialog when the system asks for one, and returns false; the outcome
     * arrives later in onRequestPermissionsResult.
     */
    private boolean requestRecordAudioPermission()
    {
        if (ContextCompat.checkSelfPermission(getActivity(), RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), RECORD_AUDIO))
            {
                permissionDialog = new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.permission_rationale)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            // The system request is made only after the user acknowledges the
                            // rationale, using the same request code as the direct branch below.
                            requestPermissions(new String[] { RECORD_AUDIO }, 2349);
                        }
                    }).create();
                permissionDialog.show();
            }
            else
            {
                requestPermissions(new String[] { RECORD_AUDIO }, 2349);
            }

            // Returning false tells onItemAction to defer opening the conversation.
            return false;
        }

        return true;
    }

    private void showItemMenu(View anchor, Content content, int position, int adapterItemPosition)
    {
        // A fresh menu is built on each tap and replaces the stored reference, so only the latest
        // menu can be dismissed later.
        popupMenu = new PopupMenu(getActivity(), anchor, Gravity.CENTER_VERTICAL);
        popupMenu.inflate(R.menu.search_item_menu);
        // Only the block item's title changes by content type. Conversations and mini-games also
        // hide the browser item. Other types keep the menu's default titles.
        if (content.isArticle())
        {
            popupMenu.getMenu().findItem(R.id.block).setTitle(getString(R.string.block_item));
        }
        else if (content.isVideo())
        {
            popupMenu.getMenu().findItem(R.id.block).setTitle(getString(R.string.block_video));
        }
        else if (content.isConvo())
        {
            popupMenu.getMenu().findItem(R.id.block).setTitle(getString(R.string.block_item));
            popupMenu.getMenu().findItem(R.id.browser).setVisible(false);
        }
        else if (content.isGame())
        {
            popupMenu.getMenu().findItem(R.id.block).setTitle(getString(R.string.block_game));
        }
        else if (content.isMiniGame())
        {
            popupMenu.getMenu().findItem(R.id.block).setTitle(getString(R.string.block_game));
            popupMenu.getMenu().findItem(R.id.browser).setVisible(false);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                switch (item.getItemId())
                {
                    // Blocking marks the content unsafe, queues the block with the background
                    // service, drops the row at once, and then tells the host about the content.
                    case R.id.block:
                        if (content != null)
                        {
                            content.setSafe(false);
                            KaiContentActionIntentService.enqueueBlock(getActivity(), content);
                            // Both the section-level position and the adapter item position are
                            // passed so the adapter can find the row inside its section.
                            adapter.removeContentAt(position, adapterItemPosition);
                            getHostFragment().notifyContentSelected(content);
                        }
                        break;
                    case R.id.browser:
                        if (content != null)
                        {
                            ContentUtils.openUri(getActivity(), content.getContentUrl());
                        }
                        break;
                }
                return false;
            }
        });
        popupMenu.show();
    }

    @Override
    public void onContentDeleted(Content content)
    {
        adapter.removeContent(content);
    }

    @Override
    protected void onVisibilityChanged(boolean visible)
    {
        super.onVisibilityChanged(visible);
        // Leaving a popup or the rationale dialog open over a hidden fragment is avoided by
        // dismissing both whenever visibility turns false.
        if (!visible)
        {
            if (popupMenu != null)
            {
                popupMenu.dismiss();
            }

            if (permissionDialog != null && permissionDialog.isShowing())
            {
                permissionDialog.dismiss();
            }
        }
    }

    @Override
    public void onContentClicked(View view, Content content, int contentPosition)
    {

    }

    @Override
    public void onContentSelected(Content content, int contentPosition)
    {

    }

    @Override
    public String getScreenTag()
    {
        // Any unlisted view type, including the -1 default from getViewType, reports the generic
        // channel tag.
        switch (getViewType())
        {
            case 2: return "Video Channels View";
            case 3: return "Learning Channels View";
            case 4: return "Activities and How-to's Channel View";
            case 5: return "Maths Page View";
            case 6: return "Recently Watched and Favorites View";
            case 7: return "Games Page View";
            default: return "Channel View";
        }
    }

    @Override
    protected void hideProgress()
    {

    }

    /**
     * The menu opens at once when the host visible flag is set. Otherwise the static back-pressed
     * flag is reset and a password callback is installed on the host, and only a verified password
     * opens the same menu for the same row.
     */
    @Override
    public void onItemClick(View view, final Content content, final int position, final int adapaterItemPosition)
    {
        SoundEffects.playClick(requireContext());
        if (isHostVisibleFlag())
        {
            showItemMenu(view, content, position, adapaterItemPosition);
        }
        else
        {
            SearchResultFragment.backPressed = false;
            getHostFragment().setCallback(new PasswordPromptFragment.Callbacks()
            {
                @Override
                public void onCancelled()
                {

                }

                @Override
                public void onPasswordVerified()
                {
                    showItemMenu(view, content, position, adapaterItemPosition);
                }
            });
        }
    }

    /**
     * Opens the safe channel screen for the content and records under "extra.from.parental"
     * whether the host visible flag was set.
     */
    @Override
    public void onContentAction(final Content content, int position, int adapaterItemPosition)
    {
        SoundEffects.playClick(requireContext());
        Bundle args = new Bundle();
        args.putSerializable("extra.content", content);
        args.putBoolean("extra.from.parental", isHostVisibleFlag());
        getDashboardActivity().showSafeChannelFragment(args);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle)
    {
        super.onActivityCreated(bundle);
        // Guards the one-time setup below; see sectionsAdded.
        if (sectionsAdded)
        {
            return;
        }
        sectionsAdded = true;
        // These registrations are undone in onDestroy, so the host does not keep calling into a
        // destroyed fragment.
        getHostFragment().addContentListener(this);
        getHostFragment().addSelectionListener(this);
        contentFilter = getHostFragment().getObserver();

        // Adds one ContentPageState per lookup in list order; an empty list adds no sections.
        for (BaseLookup item : lookups)
        {
            adapter.add(new ContentPageState((item)));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Unchecked cast of the list stored by newInstance; it must run before onActivityCreated
        // iterates the lookups.
        lookups = (List<BaseLookup>) getArguments().getSerializable("lookups");
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // This fragment is passed as both the item listener and the action listener, and the tab
        // title from the arguments goes to the adapter.
        adapter = new ContentSectionAdapter(getActivity(), this, this, getArguments().getString("tabTitle"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.layout_contentview, container, false);
    }

    @Override
    public void onDestroy()
    {
        // Mirrors the registrations made in onActivityCreated.
        getHostFragment().removeContentListener(this);
        getHostFragment().removeSelectionListener(this);
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        // Dismissed before pausing so the popup does not outlive the visible screen.
        if (popupMenu != null)
        {
            popupMenu.dismiss();
        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults)
    {
        // Only the first grant result is read. Both branches apply the same host security step
        // when the host visible flag is set; they differ in the visibility value posted and the
        // denial toast.
        if (grantResults.length > 0 && grantResults[0] == PERMISSION_GRANTED)
        {
            if (isHostVisibleFlag())
            {
                getHostFragment().disableSecurity();
                getHostFragment().setSecurityEnabledOnDemand(true, true);
            }
            // true is the value the conversation observer registered in onItemAction acts on, so a
            // grant lets a pending conversation open.
            postVisibility(true);
        }
        else
        {
            if (isHostVisibleFlag())
            {
                getHostFragment().disableSecurity();
                getHostFragment().setSecurityEnabledOnDemand(true, true);
            }
            // false is ignored by the conversation observer, so a denied request does not open the
            // conversation.
            postVisibility(false);
            ToastHelper.showShortToast(getActivity(), getString(R.string.permission_already_denied));
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Paired with the unregister in onStop; the receiver reacts only to the favorite update
        // action.
        broadcastManager.registerReceiver(favoriteReceiver, new IntentFilter("action.update.favorite"));
    }

    @Override
    public void onStop()
    {
        super.onStop();
        broadcastManager.unregisterReceiver(favoriteReceiver);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.place_holder);
        // Fixed size is declared because row changes do not resize the list view itself; the list
        // scrolls vertically with the shared adapter.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Insets may arrive before the view or adapter exist, hence the null checks. The bottom inset
     * becomes the list's bottom padding, and all insets are passed on to the adapter.
     */
    @Override
    protected void logWindowInsets(int statusHeight, int top, int right, int bottom, int navHeight)
    {
        super.logWindowInsets(statusHeight, top, right, bottom, navHeight);
        if (recyclerView != null)
        {
            recyclerView.setPadding(0, 0, 0, bottom);
        }

        if (adapter != null)
        {
            adapter.setMargins(statusHeight, top, right, bottom, navHeight);
        }
    }

    @Override
    public void onItemAction(Content item, int position, int adapaterItemPosition)
    {
        SoundEffects.playClick(requireContext());
        // Only videos whose source equals "youtube", ignoring case, open the preview. This branch
        // stores its flag under "extra.from.parent" and stores it only when isHostVisible is true.
        if (item.isVideo() && item.getSource().equalsIgnoreCase("youtube"))
        {
            Bundle args = new Bundle();
            args.putSerializable("extra.content", item);
            if (isHostVisible())
            {
                args.putBoolean("extra.from.parent", true);
            }
            getDashboardActivity().showContentPreviewFragment(args);
        }
        else if (item.isArticle())
        {
            // Articles are not opened; the user only gets a toast.
            ToastHelper.showShortToast(getContext(), getString(R.string.lesson_no_longer_available));
        }
        else if (item.isConvo())
        {
            // With permission already granted, any pending observer is dropped and the
            // conversation opens at once. Otherwise an observer is registered to open it later.
            if (requestRecordAudioPermission())
            {
                if (convoObserver != null)
                {
                    removeVisibilityObserver(convoObserver);
                }
                convoObserver = null;

                getDashboardActivity().openConvoContent(item, isHostActive());
            }
            else
            {
                if (convoObserver != null)
                {
                    removeVisibilityObserver(convoObserver);
                }

                // Open the conversation once the screen becomes visible again after the permission request
                observeVisibility(convoObserver = new Observer<Boolean>()
                {
                    @Override
                    public void onChanged(@Nullable Boolean hostVisible)
                    {
                        // Null or false values are ignored, so the observer keeps waiting; the
                        // first true value opens the conversation once and then unregisters the
                        // observer.
                        if (hostVisible != null && hostVisible)
                        {
                            getDashboardActivity().openConvoContent(item, isHostActive());
                            if (convoObserver != null)
                            {
                                removeVisibilityObserver(convoObserver);
                                convoObserver = null;
                            }
                        }
                    }
                });
            }
        }
        else if (item.isGame())
        {
            // Games do not open directly; they go to the dashboard's no-games dialog with the same
            // content and parental flag extras as a safe channel.
            Bundle args = new Bundle();
            args.putSerializable("extra.content", item);
            args.putBoolean("extra.from.parental", isHostVisibleFlag());
            getDashboardActivity().showNoGamesDialog(args);
        }
        else if (item.isSafeChannel())
        {
            Bundle args = new Bundle();
            args.putSerializable("extra.content", item);
            args.putBoolean("extra.from.parental", isHostVisibleFlag());
            getDashboardActivity().showSafeChannelFragment(args);
        }
        else if (item.isMiniGame())
        {
            // Mini-games open directly, passing whether the host is active.
            getDashboardActivity().openMiniGameContent(item, isHostActive());
        }
    }

    @Override
    public void onContentUpdated(Content content)
    {
        // Keeps the shown rows in step when the host reports a changed content.
        adapter.updateContent(content);
    }
}
