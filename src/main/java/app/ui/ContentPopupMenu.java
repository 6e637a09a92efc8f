/*
 * Shows a popup menu of actions for one Content item and carries out the chosen one: mark it
 * unsafe, open its URL in another app, block it, or mark it safe after a confirmation dialog. The
 * caller sets the item with setContent before the menu is used. While content is null, every
 * action does nothing except the allow item, which still shows its warning. Safe and block results
 * go to an optional ContentActionListener by content id. The current alert dialog is kept in a
 * field so that closing the menu can also close the dialog.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;

import app.resources.ResourceLookup;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.game.GameConvoScreen;
import com.belvilio.kai.services.KaiContentActionIntentService;

public class ContentPopupMenu extends PopupMenu implements PopupMenu.OnMenuItemClickListener, PopupMenu.OnDismissListener {

    private Context context;
    private Content content;
    /**
     * Holds whichever dialog was created last, either the safe warning or the empty-URL notice.
     * Creating a new dialog replaces the reference to the old one.
     */
    private AlertDialog dialog;
    private ContentActionListener listener;

    public ContentPopupMenu(@NonNull Context context, @NonNull View anchor, int position) {
        super(context, anchor, position);
        this.context = context;

        setOnMenuItemClickListener(this);
        setOnDismissListener(this);
    }

    /**
     * Acts only when the content has at least one filter note; with a null or empty note list
     * nothing changes and the listener is not told. A list containing the exact string BLOCKED
     * leads to the safe-list removal call, and any other notes lead to the safe-list add call. The
     * safe flag is set to true in both branches.
     */
    private void markContentSafe() {
        if(null != content && content.getFilterNotes() != null && content.getFilterNotes().size() > 0) {
            if(content.getFilterNotes().contains("BLOCKED")) {
                content.setSafe(true);
                KaiContentActionIntentService.enqueueSafeListRemove(context, content);
            } else {
                content.setSafe(true);
                KaiContentActionIntentService.enqueueSafeListAdd(context, content);
            }

            if (listener != null) listener.onSafeMarked(content.getContentId());
        }

    }

    private void showSafeWarning() {

        String markSafeWarning = context.getResources().getString(R.string.allow_content_safe_warning);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable, so the dialog closes only through one of its two buttons. The negative
        // button confirms and marks the content; the positive button just closes.
        builder.setMessage(markSafeWarning).setCancelable(false)
                .setNegativeButton(context.getResources().getString(R.string.content_is_safe), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        markContentSafe();
                    }
                }).setPositiveButton(context.getResources().getString(R.string.cancel_action), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // Stored so that onDismiss or dismissDialog can close the warning later.
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_mark_unsafe:
                if(content != null){
                    KaiContentActionIntentService.enqueueMarkUnsafe(context, content);
                }
                break;

            case R.id.allow:
                // The menu is closed first, and that runs onDismiss, before the warning dialog is
                // created and stored.
                dismiss();
                showSafeWarning();
                break;

            case R.id.browser:
                if(null != content) {
                    String contentUrl = content.getContentUrl();
                    // An empty URL shows a notice, and a null URL matches neither branch, so
                    // nothing happens. A URL made only of spaces is not empty, so it reaches the
                    // viewer branch and is trimmed to an empty string before parsing.
                    if (contentUrl != null && contentUrl.isEmpty()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(ResourceLookup.getInstance().getStringByName("no_content_uri")).setCancelable(false)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    // The listener is empty; the standard AlertDialog button
                                    // closes the dialog by itself.
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });

                        dialog = builder.create();
                        dialog.show();
                    } else if (contentUrl != null) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(contentUrl.trim()));
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(context, context.getString(R.string.no_app_found), Toast.LENGTH_LONG).show();
                        }
                    }
                }

                break;

            case R.id.block:
                if(null != content) {
                    // Clears the in-memory safe flag before queuing the block, so the local
                    // Content matches at once.
                    content.setSafe(false);
                    KaiContentActionIntentService.enqueueBlock(context, content);
                    if (listener != null) listener.onBlocked(content.getContentId());
                }
                break;
        }

        return false;
    }

    @Override
    public void onDismiss(PopupMenu menu) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        GameConvoScreen.getInstance().clearPendingFlag();
    }

    public void dismissDialog() {
        dismiss();
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Must be called before an item is chosen. Calling it again points the same menu at another
     * item.
     */
    public void setContent(Content content) {
        this.content = content;
    }

    public void setListener(ContentActionListener listener) {
        this.listener = listener;
    }

    public interface ContentActionListener {
        void onSafeMarked(String contentId);
        void onBlocked(String contentId);
    }
}
