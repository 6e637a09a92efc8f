/*
 * Shows short text messages as styled toasts, falling back to a Snackbar, and shows image toasts
 * loaded with Glide. One static toast is shared by all calls. Each new toast cancels the previous
 * one first, so only the latest stays on screen. Text messages appear at the top center with white
 * text on a dark red background.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.snackbar.Snackbar;
import com.belvilio.kai.R;

import me.drakeet.support.toast.ToastCompat;

public class ToastHelper {

    /**
     * Shared across all calls and contexts. It holds the most recent toast so the next call can
     * cancel it.
     */
    private static Toast toast;

    private static void showToast(final Context context, String message, final int duration, int gravity) {
        if(toast != null) {
            toast.cancel();
        }
        toast = ToastCompat.makeText(context, message, duration);

        // When the toast has no view to style, the message goes to a Snackbar instead, with the
        // same colors.
        if(toast.getView() != null) {
            toast.getView().setBackgroundColor(context.getResources().getColor(R.color.cpb_red_dark));
            TextView textView = toast.getView().findViewById(android.R.id.message);
            textView.setTextColor(context.getResources().getColor(R.color.cpb_white));
            toast.setGravity(gravity, 0, 0);
            toast.show();
        } else {
            showSnackbar(context, message, duration, gravity);
        }

    }

    private static void showImageToastWithGravity(Context context, int duration, int gravity,
                                                  String imageUrl) {

        if(toast != null) {
            toast.cancel();
        }
        // The toast object uses the application context, while inflation and the image load use
        // the context that was passed in.
        toast = new Toast(context.getApplicationContext());


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With no inflater, nothing is shown, although the previous toast has already been
        // cancelled.
        if(inflater != null){
            View layout = inflater.inflate(R.layout.toast_custom_view, null);
            ImageView image = layout.findViewById(R.id.customToastImage);
            // The image loads asynchronously into the view, and the placeholder shows until it
            // arrives. The disk cache is not used, so each call loads the image again.
            Glide.with(context).load(imageUrl)
                    .placeholder(R.drawable.ic_icon_favourite_1)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(image);
            toast.setView(layout);
            toast.setDuration(duration);
            toast.setGravity(gravity, 0, 0);
            toast.show();
        }
    }

    private static void dismissSnackbar(Snackbar snackbar, View view) {
        snackbar.dismiss();
    }

    public static void showImageToast(Context context, int duration, String imageUrl) {
        showImageToastWithGravity(context, duration, Gravity.TOP | Gravity.CENTER_HORIZONTAL, imageUrl);
    }

    public static void showShortToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    public static void showToastWithDuration(final Context context, String message, final int duration) {
        showToast(context, message, duration, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    private static void showSnackbar(final Context context, String message, int duration, int gravity) {
        // Only LENGTH_LONG maps to a long snackbar. Any other value, including a custom
        // millisecond duration, becomes short.
        int snackbarDuration = duration == Toast.LENGTH_LONG ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT;
        // Precondition: the context must be an Activity, or this cast throws. The bar attaches to
        // the activity's content view.
        final Snackbar snackbar = Snackbar.make(((Activity) context).findViewById(android.R.id.content), message, snackbarDuration);
        snackbar.setActionTextColor(Color.YELLOW);
        // The cancel action dismisses the bar early; its text is yellow.
        snackbar.setAction(R.string.cancel, view -> dismissSnackbar(snackbar, view));

        View snackbarView = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(context.getResources().getColor(R.color.cpb_white));
        snackbarView.setBackgroundColor(context.getResources().getColor(R.color.cpb_red_dark));
        snackbar.show();
    }
}
