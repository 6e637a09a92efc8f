/*
 * Wraps AlertDialog.Builder into a non-cancelable message dialog with an OK button that closes it.
 * The factories set the message and, optionally, the title, and show builds and displays a dialog
 * from the builder's current state.
 */
package app.screens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentManager;

import com.belvilio.kai.R;

/**
 * Simplifies creation of message dialogs
 */
public class MessageDialog {

    /**
     * Built only in show; until then dismiss() does nothing.
     */
    private AlertDialog dialog;
    private AlertDialog.Builder dialogBuilder;
    private String title;
    private String message;

    /**
     * With setCancelable(false), back presses and outside taps don't close the dialog; only OK
     * does.
     */
    private MessageDialog(Context context) {
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
    }

    public static MessageDialog create(Context context, String message) {
        MessageDialog dialog = new MessageDialog(context);
        dialog.setMessage(message);

        return dialog;
    }

    public static MessageDialog createWithTitle(Context context, String message, String title) {
        MessageDialog dialog = new MessageDialog(context);
        dialog.setMessage(message);
        dialog.setTitle(title);

        return dialog;
    }

    public void dismiss() {
        Dialog dialog = this.dialog;
        if (dialog != null && dialog.isShowing())
            this.dialog.dismiss();
    }

    /**
     * Builder changes apply only to dialogs built by later show calls, not to one already showing.
     */
    public void setMessage(String message) {
        this.message = message;
        dialogBuilder.setMessage(message);
    }

    public void setTitle(String title) {
        this.title = title;
        dialogBuilder.setTitle(title);
    }

    /**
     * Each call builds a new dialog and overwrites the field, so dismiss reaches only the latest
     * one.
     */
    public void show(FragmentManager fm, String tag) {
        dialog = dialogBuilder.create();
        dialog.show();
    }
}
