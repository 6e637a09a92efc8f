/*
 * Shows the restricted-items list in parental mode and lets the user submit a text to block. The
 * block button opens an input dialog, and the entered text is sent as a ContentApi task. While the
 * request runs, progress is shown and the button is hidden. A BlockQueryResponse brings up a
 * confirmation dialog and leaves the button hidden, while an error shows it again.
 * ContentStatusEvents remove items from the adapter by id. The query, the recycler scroll state
 * and the adapter items are saved in the bundle and restored in onViewCreated before the views are
 * wired.
 */
package com.belvilio.kai.ui.fragments.list;

import app.log.Logger;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ContentApi;
import app.callbacks.ProgressViewHolder;
import app.events.ContentState;
import app.content.NavigationWrapper;

import com.belvilio.android.framework.SoftKeyboardManager;
import com.belvilio.android.framework.servicewrappers.models.ErrorResponse;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.corella.responses.BlockQueryResponse;
import com.belvilio.kai.events.ContentStatusEvent;
import com.belvilio.kai.game.GameConvoScreen;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;

public class RestrictedItemsFragment extends BaseContentListFragment {
    private Button blockButton;
    private String query;
    private EditText inputText;
    /**
     * Holds whichever dialog was shown last, either the input dialog or the success dialog.
     * onResume dismisses it, and the input dialog's text watcher reads its buttons.
     */
    private AlertDialog dialog4;

    /**
     * Bundle keys. onSaveInstanceState writes these values and onViewCreated reads them back, so
     * the two must stay in step.
     */
    private static String keyRemovedQuery = "key_removed_query";
    private static String keyRecyclerState = "key_recycler_state";
    private static String keyListData = "key_list_data";

    private Parcelable recyclerState;
    private ArrayList<Content> listData;

    final int maxItems = 100;


    @Override
    public String getScreenTag() {
        return "Removed Items View";
    }

    /**
     * Prefills the input with the current query and moves the cursor to the end only when there is
     * text. The keyboard is shown only after the dialog is on screen.
     */
    public void showBlockInputDialog(String desc) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_alert_dialog_with_input, null);
        inputText = dialogView.findViewById(R.id.alert_input_txt);
        inputText.setText(query);
        if (!TextUtils.isEmpty(query)){
            inputText.setSelection(inputText.getText().length());
        }
        inputText.requestFocus();
        ((TextView) dialogView.findViewById(R.id.alert_desc)).setText(desc);
        builder.setView(dialogView);
        builder.setCancelable(false)
                .setTitle(R.string.add_block_text)
                .setNegativeButton(getResources().getString(R.string.add), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Trims and collapses runs of whitespace. For example, "  bad   word "
                        // becomes "bad word". If the result is empty, nothing is submitted.
                        String input = inputText.getText().toString().trim().replaceAll("\\s+", " ");
                        if (input != null && !input.equals("")) {
                            submitBlock(input);
                            SoftKeyboardManager.getInstance().hide(inputText);
                            dialog.dismiss();
                        }
                    }
                })
                .setPositiveButton(getResources().getString(R.string.cancel_action), new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                SoftKeyboardManager.getInstance().hide(inputText);
                                dialog.dismiss();
                            }
                        });


        // The dialog is created and shown before the watcher is attached, because
        // AlertDialog.getButton returns null until show() has run.
        dialog4 = builder.create();
        dialog4.show();

        // Add input text listener
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Whitespace-only text hides the add button. Until the text first changes, the
                // button keeps its default visibility, even when the prefilled query is empty.
                if (TextUtils.isEmpty(editable.toString().trim())) {
                    dialog4.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
                } else {
                    dialog4.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                }
            }
        });
        SoftKeyboardManager.getInstance().show(inputText);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

    }

    /**
     * showProgress, which is overridden below, also hides the block button. If creating or
     * executing the task throws, only the progress view is hidden again.
     */
    private void submitBlock(String q) {
        try {
            showProgress();
            ContentApi capi = new ContentApi();
            executeTask(capi.queryBlockedText(q));
        } catch (Exception e) {
            hideProgress();
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.restricted_list_fragment, container, false);
        return rootView;
    }

    /**
     * The response fields are not read. The block button stays hidden after a successful block.
     */
    public void showBlockSuccess(BlockQueryResponse rsp) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.block_text_success_except_block_view)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        dialog4 = builder.create();
        dialog4.show();

        setButtonVisibility(View.GONE);
    }

    /**
     * Makes the block button visible again after a failed request so the user can retry.
     */
    @Override
    public void onErrorResponse(ErrorResponse response) {
        super.onErrorResponse(response);
        setButtonVisibility(View.VISIBLE);
    }

    /**
     * Removes the content with the event's id from the adapter, but only once an adapter exists.
     */
    @Override
    public void onSafeEvent(ContentStatusEvent event) {
        Logger.forClass(RestrictedItemsFragment.class).debug("CP_TEST", "safe event received. " + event.getContentId());
        String contentId = event.getContentId();
        if (getContentAdapter() != null) {
            getContentAdapter().removeContent(contentId);
        }
    }

    @Override
    public String getRequestPath() {
        return "";
    }

    @Override
    public boolean supportsGrid() {
        return true;
    }

    public void setQuery(String q) {
        this.query = q;
    }

    @Override
    public String getListType() {
        return "restricted";
    }

    @Override
    public void initTitleBar(View view) {
        super.initTitleBar(view);
    }

    /**
     * Turns on parental mode only for an uncompleted ContentState whose title matches this
     * screen's tag.
     */
    @Override
    @Subscribe
    public void onParentVerified(ContentState state) {
        if (state.getTitle() != null && !state.isCompleted() && state.getTitle().equals(getScreenTag())) {
            NavigationWrapper.getInstance().setParentalScreen(true);
            setParentalScreen(true);
        }
    }

    /**
     * Saved state is read before the views are set up, so the restored query already feeds the
     * title and the button label, and the restored list is already the content list.
     */
    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        setParentalScreen(true);
        setAttachListener(false);
        shouldBlockTimer(true);

        if (savedInstanceState != null) {
            query = savedInstanceState.getString(keyRemovedQuery);

            recyclerState = savedInstanceState.getParcelable(keyRecyclerState);
            listData = (ArrayList<Content>) savedInstanceState.getSerializable(keyListData);
            if (listData != null) {
                setContentList(listData);
            }
        }

        setRecyclerView((RecyclerView) rootView.findViewById(R.id.recycler));
        setProgressView(rootView, R.id.loading);
        setMessageView((TextView) rootView.findViewById(R.id.message));
        setContentView(rootView, R.id.recycler);
        initTitleBar(rootView);
        // The layout manager exists only after the recycler is set and set up, so the saved scroll
        // state is restored below this call.
        setupRecyclerView();
        setTitle(getString(R.string.restricted_list_title, query));
        setupBlockButton(rootView);
        Logger.forClass(RestrictedItemsFragment.class).debug("UIRESTORE", "block list size: :");

        if (savedInstanceState != null) {
            if (recyclerState != null) {
                getRecyclerView().getLayoutManager().onRestoreInstanceState(recyclerState);
            }
            if (listData != null) {
                setupAdapter(listData);
            }
        } else {
            // On a fresh creation, content is loaded only when the content list is already
            // non-empty.
            if (getContentList().size() > 0) {
                loadContentOrFetch();
            }
        }
    }


    @Override
    public void onResume() {
        // Dismisses any dialog still held from before the pause, so it is not left on screen after
        // resuming.
        if (dialog4 != null) {
            dialog4.dismiss();
        }
        super.onResume();
    }

    @Override
    public void onUp() {
        super.onUp();
    }

    @Override
    public void onPause() {
        super.onPause();
        // inputText stays null until the input dialog has been shown at least once.
        if (inputText != null) {
            SoftKeyboardManager.getInstance().hide(inputText);
        }
    }

    @Override
    public void onBeforeAnimationStart(boolean leaving) {
        // When leaving, the game screen switches to the listening UI before super runs its own
        // handling.
        if (leaving) {
            GameConvoScreen.getInstance().showListeningUi();
        }
        super.onBeforeAnimationStart(leaving);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(keyRemovedQuery, query);

        // The scroll state is saved even though the adapter items are saved only when an adapter
        // exists.
        recyclerState = getRecyclerView().getLayoutManager().onSaveInstanceState();
        outState.putParcelable(keyRecyclerState, recyclerState);

        if (getContentAdapter() != null) {
            // The items are cast to Serializable here and read back as ArrayList<Content> in
            // onViewCreated.
            outState.putSerializable(keyListData, (Serializable) getContentAdapter().getItems());
        }
    }

    /**
     * The button label is formatted with the query, so setupBlockButton must run after the query
     * is restored.
     */
    private void setupBlockButton(View rootView) {
        blockButton = rootView.findViewById(R.id.btn_block_txt);
        blockButton.setText(getString(R.string.block_text, query));

        blockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBlockInputDialog(getResources().getString(R.string.block_single_text_warning));
            }
        });
    }

    private void setButtonVisibility(int visibility) {
        blockButton.setVisibility(visibility);
    }

    /**
     * Because of this override, every call to showProgress, including the one in submitBlock, also
     * hides the block button.
     */
    @Override
    public void showProgress() {
        super.showProgress();
        setButtonVisibility(View.GONE);
    }

    /**
     * Moves this screen to the back stack before super handles the item click.
     */
    @Override
    public void onItemClick(View view, int position, ProgressViewHolder holder) {
        onPauseToBackStack();
        super.onItemClick(view, position, holder);
    }

    /**
     * Super handles the response first. The success dialog appears only for a block response, but
     * the progress view is hidden for every successful response.
     */
    @Override
    public void onSuccessfulResponse(Object response) {
        super.onSuccessfulResponse(response);

        if (response instanceof BlockQueryResponse) {
            showBlockSuccess((BlockQueryResponse) response);
        }
        hideProgress();
    }
}
